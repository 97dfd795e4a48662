package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * The stand-in server's sign-in endpoints. A code sent to a user's mobile is kept on the user as
 * PendingCode until it is verified.
 */
class AuthRoutes {

    private static final SecureRandom random = new SecureRandom();

    static String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    static void register(StubServer server) {
        // A new code for the user's mobile; 404 for an unknown national code.
        server.route("GET", "/api/public/manage/{nc}/phoneverificationcode", call -> {
            JsonObject user = server.user(call.path("nc"));
            if (user == null) return new StubServer.Reply(404, "{}");
            String code = newCode();
            user.addProperty("PendingCode", code);
            JsonObject reply = new JsonObject();
            reply.addProperty("Mobile", user.get("Mobile").getAsString());
            reply.addProperty("Code", code);
            return StubServer.Reply.ok(reply);
        });
    }
}
