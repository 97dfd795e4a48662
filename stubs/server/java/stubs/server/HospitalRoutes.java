package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's hospital endpoints, from the seed's hospitals and hospitalClinics. A
 * clinic holds its Polyclinics, a polyclinic its HealthServices, and a service the
 * ServiceSupplyIds of its Doctors, who are the doctors of the doctors seed.
 */
class HospitalRoutes {

    static void register(StubServer server) {
        // The city's hospitals, a page at a time; an empty field filters nothing.
        server.route("POST", "/api/public/hospitals/{pageSize}/{page}", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                if (matches(call, h) && matches(call.form("IsGovernmental"), h.get("IsGovernmental").getAsString())
                        && matches(call.form("Type"), h.get("Type").getAsString())) {
                    found.add(h);
                }
            }
            return StubServer.Reply.ok(StubServer.page(call, found));
        });

        // The clinics of the city's hospitals, a page at a time, each with its hospital's name.
        server.route("POST", "/api/public/hospitals/{pageSize}/{page}/governclinics", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("hospitalClinics")) {
                JsonObject clinic = e.getAsJsonObject();
                if (!matches(call, clinic)) continue;
                JsonObject row = clinic.deepCopy();
                row.remove("Polyclinics");
                row.addProperty("HospitalName", hospital(call.state, clinic.get("HospitalId").getAsInt()).get("Name").getAsString());
                found.add(row);
            }
            return StubServer.Reply.ok(StubServer.page(call, found));
        });

        server.route("GET", "/api/public/hospitals/{h}/{c}/polyclinics", call -> {
            JsonArray polyclinics = polyclinics(call);
            if (polyclinics == null) return new StubServer.Reply(404, "{}");
            JsonArray reply = new JsonArray();
            for (JsonElement e : polyclinics) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("HealthServices");
                reply.add(row);
            }
            return StubServer.Reply.ok(reply);
        });

        server.route("GET", "/api/public/hospitals/{h}/{c}/{p}/healthservices", call -> {
            JsonObject polyclinic = StubServer.find(polyclinics(call), "Id", call.path("p"));
            if (polyclinic == null) return new StubServer.Reply(404, "{}");
            JsonArray reply = new JsonArray();
            for (JsonElement e : polyclinic.getAsJsonArray("HealthServices")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("Doctors");
                reply.add(row);
            }
            return StubServer.Reply.ok(reply);
        });

        server.route("GET", "/api/public/hospitals/{h}/{c}/{p}/{s}/doctors", call -> {
            JsonObject polyclinic = StubServer.find(polyclinics(call), "Id", call.path("p"));
            JsonObject service = polyclinic == null ? null : StubServer.find(polyclinic.getAsJsonArray("HealthServices"), "Id", call.path("s"));
            if (service == null) return new StubServer.Reply(404, "{}");
            JsonArray reply = new JsonArray();
            for (JsonElement id : service.getAsJsonArray("Doctors")) {
                for (JsonElement d : call.state.getAsJsonArray("doctors")) {
                    JsonObject doctor = d.getAsJsonObject();
                    if (doctor.get("ServiceSupplyId").getAsInt() != id.getAsInt()) continue;
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"Name", "Avatar", "ExpertiseCategory", "HaveAvailableTurns", "ServiceSupplyId", "Expertises"}) {
                        row.add(key, doctor.get(key));
                    }
                    reply.add(row);
                }
            }
            return StubServer.Reply.ok(reply);
        });
    }

    /** Whether the row is in the asked city and its name holds the asked text. */
    private static boolean matches(StubServer.Call call, JsonObject row) {
        String name = call.form("Name");
        return matches(call.form("CityId"), row.get("CityId").getAsString())
                && (name == null || row.get("Name").getAsString().contains(name));
    }

    private static boolean matches(String asked, String value) {
        return asked == null || asked.isEmpty() || asked.equalsIgnoreCase(value);
    }

    private static JsonObject hospital(JsonObject state, int id) {
        return StubServer.find(state.getAsJsonArray("hospitals"), "Id", String.valueOf(id));
    }

    /** The polyclinics of clinic {c} of hospital {h}, or null for no such clinic. */
    private static JsonArray polyclinics(StubServer.Call call) {
        JsonObject clinic = StubServer.find(call.state.getAsJsonArray("hospitalClinics"), "Id", call.path("c"));
        if (clinic == null || !clinic.get("HospitalId").getAsString().equals(call.path("h"))) return null;
        return clinic.getAsJsonArray("Polyclinics");
    }

}
