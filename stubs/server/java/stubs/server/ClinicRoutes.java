package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's clinic endpoints: the pages of the clinics that match the list's filters,
 * a clinic's polyclinics, and the doctors of one of them (from the doctors in the state).
 */
class ClinicRoutes {

    private static final String[] LIST_KEYS = {"Id", "Name", "Address", "Description", "Notification", "Type",
            "GoogleMap_lat", "GoogleMap_lng", "City"};
    private static final String[] DOCTOR_KEYS = {"Name", "Avatar", "ExpertiseCategory", "HaveAvailableTurns",
            "ServiceSupplyId", "Expertises"};

    static void register(StubServer server) {
        // One page of the clinics that match every filter given; an empty field filters nothing.
        server.route("POST", "/api/public/clinics/{pageSize}/{page}", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("clinics")) {
                JsonObject clinic = e.getAsJsonObject();
                if (matches(clinic, call)) found.add(StubServer.pick(clinic, LIST_KEYS));
            }
            return StubServer.Reply.ok(StubServer.page(call, found));
        });
        server.route("GET", "/api/public/clinics/{clinicId}/polyclinics", call -> {
            JsonObject clinic = StubServer.find(call.state.getAsJsonArray("clinics"), "Id", call.path("clinicId"));
            if (clinic == null) return new StubServer.Reply(404, "{}");
            JsonArray polyclinics = new JsonArray();
            for (JsonElement e : clinic.getAsJsonArray("Polyclinics")) {
                polyclinics.add(StubServer.pick(e.getAsJsonObject(), new String[]{"Id", "Name"}));
            }
            return StubServer.Reply.ok(polyclinics);
        });
        // The polyclinic names its doctors by ServiceSupplyId.
        server.route("GET", "/api/public/clinics/{clinicId}/{polyclinicId}/doctors", call -> {
            JsonObject clinic = StubServer.find(call.state.getAsJsonArray("clinics"), "Id", call.path("clinicId"));
            JsonObject polyclinic = clinic == null ? null : StubServer.find(clinic.getAsJsonArray("Polyclinics"), "Id", call.path("polyclinicId"));
            if (polyclinic == null) return new StubServer.Reply(404, "{}");
            JsonArray doctors = new JsonArray();
            for (JsonElement id : polyclinic.getAsJsonArray("Doctors")) {
                JsonObject doctor = StubServer.find(call.state.getAsJsonArray("doctors"), "ServiceSupplyId", id.getAsString());
                if (doctor != null) doctors.add(StubServer.pick(doctor, DOCTOR_KEYS));
            }
            // The app tells a JSON null from a missing key, so nulls are kept.
            return StubServer.Reply.ok(new GsonBuilder().serializeNulls().create().toJson(doctors));
        });
    }

    private static boolean matches(JsonObject clinic, StubServer.Call call) {
        String name = call.form("Name");
        return (isEmpty(name) || clinic.get("Name").getAsString().contains(name))
                && matchesId(clinic, "CityId", call.form("CityId"))
                && matchesId(clinic, "Type", call.form("Type"));
    }

    private static boolean matchesId(JsonObject clinic, String key, String id) {
        return isEmpty(id) || clinic.get(key).getAsString().equals(id);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

}
