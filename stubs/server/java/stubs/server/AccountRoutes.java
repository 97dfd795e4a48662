package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The stand-in server's password accounts: the password grant at /token, sign-up, and a new
 * password with the code sent to the user's mobile (vccp). Every token handed out is added to the
 * user's Tokens, so it is accepted as a bearer token afterwards.
 */
class AccountRoutes {

    static void register(StubServer server) {
        // OAuth password grant: the token reply for a right user name and password, 400 otherwise.
        server.route("POST", "/token", call -> {
            for (JsonElement e : call.state.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if ("password".equals(call.form("grant_type"))
                        && user.get("UserName").getAsString().equals(call.form("username"))
                        && hasPassword(user) && user.get("Password").getAsString().equals(call.form("password"))) {
                    return tokenReply(user);
                }
            }
            return new StubServer.Reply(400, "{\"error\":\"invalid_grant\"}");
        });

        // A new user gets the token reply. A national code that has a password already answers -1
        // with the user name; one whose user has no password yet (made by the SMS sign-in) gets
        // the password and answers -4, and signs in next.
        server.route("POST", "/api/public/manage/user/signup", call -> {
            String nationalCode = call.form("NationalCode");
            if (nationalCode == null || nationalCode.isEmpty()) return new StubServer.Reply(400, "{}");
            JsonObject user = server.user(nationalCode);
            if (user != null && hasPassword(user)) {
                return StubServer.Reply.error(-1, user.get("UserName").getAsString());
            }
            boolean existed = user != null;
            if (!existed) {
                user = new JsonObject();
                user.addProperty("NationalCode", nationalCode);
                user.addProperty("UserName", nationalCode);
                user.addProperty("Email", "");
                user.addProperty("Avatar", "default.png");
                user.addProperty("IsStudent", isStudent(call.state, nationalCode));
                user.add("Tokens", new JsonArray());
                call.state.getAsJsonArray("users").add(user);
            }
            for (String field : new String[]{"Name", "Family", "Gender", "Mobile", "Password"}) {
                user.addProperty(field, call.form(field));
            }
            return existed ? StubServer.Reply.error(-4, user.get("UserName").getAsString()) : tokenReply(user);
        });

        // A new password, when the code is the one last sent to the user's mobile; the code is
        // used up.
        server.route("POST", "/api/public/manage/vccp", call -> {
            JsonObject user = server.user(call.form("NationalCode"));
            if (user == null) return new StubServer.Reply(404, "{}");
            JsonElement pending = user.get("PendingCode");
            if (pending == null || !pending.getAsString().equals(call.form("SecurityCode"))) {
                return StubServer.Reply.error(-2, "کد امنیتی وارد شده صحیح نمی باشد");
            }
            user.remove("PendingCode");
            user.addProperty("Password", call.form("NewPassword"));
            return tokenReply(user);
        });
    }

    private static boolean hasPassword(JsonObject user) {
        JsonElement password = user.get("Password");
        return password != null && !password.isJsonNull() && !password.getAsString().isEmpty();
    }

    private static boolean isStudent(JsonObject state, String nationalCode) {
        for (JsonElement e : state.getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("NationalCode").getAsString().equals(nationalCode)) return true;
        }
        return false;
    }

    /** A new access token for the user, and what the app reads of the user with it. */
    private static StubServer.Reply tokenReply(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.getAsJsonArray("Tokens").add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("userName", user.get("UserName").getAsString());
        reply.addProperty("name", user.get("Name").getAsString() + " " + user.get("Family").getAsString());
        reply.addProperty("avatar", user.get("Avatar").getAsString());
        reply.addProperty("IsStudent", user.get("IsStudent").getAsBoolean());
        reply.addProperty("NationalCode", user.get("NationalCode").getAsString());
        return StubServer.Reply.ok(reply);
    }
}
