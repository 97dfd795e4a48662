package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * The stand-in server's sign-in endpoints. A code sent to a user's mobile is kept on the user as
 * PendingCode (with PendingMobile when it went to a new number) until it is verified; a verified
 * code becomes one of the user's Tokens. Only the SMS carries the code, never a reply.
 */
class AuthRoutes {

    private static final SecureRandom random = new SecureRandom();

    /** A new code, "sent" to the mobile: the stand-in's SMS goes to its console. */
    static String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("SMS to " + mobile + ": code " + code);
        return code;
    }

    static void register(StubServer server) {
        // Whether a user has this national code, and the student record if there is one.
        server.route("GET", "/api/public/users/{nc}/status", call -> {
            String nc = call.path("nc");
            JsonObject user = server.user(nc);
            JsonObject student = student(call.state, nc);
            JsonObject reply = new JsonObject();
            reply.addProperty("ExistUser", user != null);
            reply.addProperty("UserName", user == null ? "" : user.get("UserName").getAsString());
            reply.addProperty("IsStudent", student != null || (user != null && user.get("IsStudent").getAsBoolean()));
            reply.addProperty("NAMESTUDENT", student == null ? "" : student.get("Name").getAsString());
            reply.addProperty("FAMILY", student == null ? "" : student.get("Family").getAsString());
            reply.addProperty("MOBILENO", student == null ? "" : student.get("Mobile").getAsString());
            return StubServer.Reply.ok(reply);
        });

        // A user signed in by SMS codes: no password yet; the national code is the user name.
        server.route("POST", "/api/public/manage/user/createuser", call -> {
            String nc = call.form("NationalCode");
            if (nc == null || call.form("Name") == null || call.form("Family") == null || call.form("Mobile") == null) {
                return new StubServer.Reply(400, "{}");
            }
            if (server.user(nc) != null) return StubServer.Reply.error(-1, "کاربری با این شماره ملی قبلا ثبت نام کرده است.");
            JsonObject user = new JsonObject();
            user.addProperty("NationalCode", nc);
            user.addProperty("UserName", nc);
            user.addProperty("Name", call.form("Name"));
            user.addProperty("Family", call.form("Family"));
            user.addProperty("Mobile", call.form("Mobile"));
            user.addProperty("Password", "");
            user.addProperty("Gender", "");
            user.addProperty("Email", "");
            user.addProperty("Avatar", "");
            user.addProperty("IsStudent", student(call.state, nc) != null);
            user.add("Tokens", new JsonArray());
            call.state.getAsJsonArray("users").add(user);
            return StubServer.Reply.ok(new JsonObject());
        });

        // A new code for the user's mobile; 404 for an unknown national code.
        server.route("GET", "/api/public/manage/{nc}/phoneverificationcode", call -> {
            JsonObject user = server.user(call.path("nc"));
            if (user == null) return new StubServer.Reply(404, "{}");
            String code = newCode(user.get("Mobile").getAsString());
            user.addProperty("PendingCode", code);
            user.remove("PendingMobile");
            JsonObject reply = new JsonObject();
            reply.addProperty("Mobile", user.get("Mobile").getAsString());
            return StubServer.Reply.ok(reply);
        });

        // A new code for a new mobile number, which becomes the user's on vccm.
        server.route("GET", "/api/public/manage/{nc}/{mobile}/verificationcode", call -> {
            JsonObject user = server.user(call.path("nc"));
            if (user == null) return new StubServer.Reply(404, "{}");
            String code = newCode(call.path("mobile"));
            user.addProperty("PendingCode", code);
            user.addProperty("PendingMobile", call.path("mobile"));
            return StubServer.Reply.ok(new JsonObject());
        });

        server.route("POST", "/api/public/manage/verifycode", call -> verify(server, call, false));
        server.route("POST", "/api/public/manage/vccm", call -> verify(server, call, true));
    }

    /** Checks the code (and for a new mobile, the number it was sent to) and signs the user in. */
    private static StubServer.Reply verify(StubServer server, StubServer.Call call, boolean changeMobile) {
        JsonObject user = server.user(call.form("NationalCode"));
        if (user == null) return new StubServer.Reply(404, "{}");
        String code = call.form("SecurityCode");
        boolean right = user.has("PendingCode") && user.get("PendingCode").getAsString().equals(code);
        if (changeMobile) {
            right = right && user.has("PendingMobile") && user.get("PendingMobile").getAsString().equals(call.form("MobilePhone"));
        }
        if (!right) return StubServer.Reply.error(-2, "کد امنیتی وارد شده اشتباه است.");
        if (changeMobile) user.addProperty("Mobile", call.form("MobilePhone"));
        user.remove("PendingCode");
        user.remove("PendingMobile");
        user.getAsJsonArray("Tokens").add(code);
        JsonObject reply = new JsonObject();
        reply.addProperty("Name", user.get("Name").getAsString());
        reply.addProperty("Avatar", user.get("Avatar").getAsString());
        reply.addProperty("UserName", user.get("UserName").getAsString());
        reply.addProperty("IsStudent", user.get("IsStudent").getAsBoolean());
        return StubServer.Reply.ok(reply);
    }

    /** The student record with this national code, or null. */
    private static JsonObject student(JsonObject state, String nationalCode) {
        for (JsonElement e : state.getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("NationalCode").getAsString().equals(nationalCode)) return e.getAsJsonObject();
        }
        return null;
    }
}
