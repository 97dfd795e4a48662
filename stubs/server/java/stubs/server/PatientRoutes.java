package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's patient endpoints: my appointments (list, cancel, rate), the profile, and
 * the wallet payment page.
 *
 * An appointment is one object of the state's "appointments" list (seed/appointments.json), in
 * this shape, which the booking endpoints also use for the turns they book:
 * <pre>
 * {"Id": 101, "NationalCode": "0012345679",            the owner
 *  "ReservationDate": "1398/08/10", "Date": "1398/08/20", "DayOfWeek": "دوشنبه",
 *  "StartTime": "10:30", "EndTime": "10:45",
 *  "Status": 0,                                         0 pending, 1 done, 2 cancelled
 *  "Rate": 0,                                           0 not rated yet, else 1 to 5
 *  "DoctorName": "…", "DoctorExpertiseCategory": "…"}
 * </pre>
 * A rating adds "Comment". Each is answered as it is stored.
 */
class PatientRoutes {

    static void register(StubServer server) {
        // The user's appointments, a page of pageSize at a time; [] past the end.
        server.route("POST", "/api/patient/{pageSize}/{page}/patientappointments", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            JsonArray found = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("appointments")) {
                if (isOwner(user, e.getAsJsonObject())) found.add(e);
            }
            return StubServer.Reply.ok(StubServer.page(call, found));
        });

        // A new status for one of the user's appointments (the app sends 2, cancelled).
        server.route("POST", "/api/public/turns/setturnstatus", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            JsonObject appointment = appointment(call.state, call.form("AppointmentId"));
            if (appointment == null || !isOwner(user, appointment)) return new StubServer.Reply(404, "{}");
            appointment.addProperty("Status", Integer.parseInt(call.form("Status")));
            return StubServer.Reply.ok(appointment);
        });

        // The rate and comment of an appointment; the app compares the reply with Success.
        server.route("GET", "/api/patient/{appointmentId}/{comment}/{rate}/patientappointments", call -> {
            JsonObject appointment = appointment(call.state, call.path("appointmentId"));
            if (appointment == null) return new StubServer.Reply(404, "{}");
            appointment.addProperty("Rate", Integer.parseInt(call.path("rate")));
            appointment.addProperty("Comment", call.path("comment"));
            return StubServer.Reply.ok("Success");
        });

        // The signed-in user's profile.
        server.route("GET", "/api/public/users/{nc}/profileinfo", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            if (!user.get("NationalCode").getAsString().equals(call.path("nc"))) return new StubServer.Reply(404, "{}");
            return StubServer.Reply.ok(profile(user));
        });

        // The signed-in user's new profile; the national code stays the account's own.
        server.route("POST", "/api/public/users/updateprofileinfo", call -> {
            JsonObject user = server.userByToken(call);
            if (user == null) return new StubServer.Reply(401, "{}");
            for (String field : new String[]{"Name", "Family", "Email", "Gender", "Age"}) {
                user.addProperty(field, call.form(field));
            }
            user.addProperty("Mobile", call.form("PhoneNumber"));
            return StubServer.Reply.ok(profile(user));
        });
    }

    private static boolean isOwner(JsonObject user, JsonObject appointment) {
        return appointment.get("NationalCode").getAsString().equals(user.get("NationalCode").getAsString());
    }

    private static JsonObject appointment(JsonObject state, String id) {
        for (JsonElement e : state.getAsJsonArray("appointments")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** What the profile screen reads; a gender or age never given reads -1 and 0. */
    private static JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("Name", user.get("Name").getAsString());
        profile.addProperty("Family", user.get("Family").getAsString());
        profile.addProperty("NationalCode", user.get("NationalCode").getAsString());
        profile.addProperty("PhoneNumber", user.get("Mobile").getAsString());
        profile.addProperty("Email", user.get("Email").getAsString());
        profile.addProperty("Gender", number(user.get("Gender"), -1));
        profile.addProperty("Age", number(user.get("Age"), 0));
        return profile;
    }

    private static int number(JsonElement value, int none) {
        return value == null || value.getAsString().isEmpty() ? none : value.getAsInt();
    }
}
