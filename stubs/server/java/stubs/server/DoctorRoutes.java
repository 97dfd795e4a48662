package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in server's doctor endpoints: the pages of the doctors that match the list's filters,
 * a doctor's details, the picker's category lists, and the pictures.
 */
class DoctorRoutes {

    /** The lists the picker offers, each kept in the state under its own name. */
    private static final List<String> CATEGORIES = Arrays.asList("cities", "expertises", "clinicTypes", "insurances");
    private static final String[] LIST_KEYS = {"Name", "Avatar", "PolyclinicAddress", "HaveAvailableTurns",
            "ExpertiseCategory", "ServiceSupplyId", "City", "LatLang", "Expertises"};
    private static final String[] DETAIL_KEYS = {"Province", "MedicalCouncilNumber", "PolclinicDesc",
            "PolyclinicNotification", "Expertises", "HealthCenters", "Phones"};

    static void register(StubServer server) {
        // One page of the doctors that match every filter given; an empty field filters nothing.
        server.route("POST", "/api/public/doctors/{pageSize}/{page}", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : call.state.getAsJsonArray("doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                if (matches(doctor, call)) found.add(StubServer.pick(doctor, LIST_KEYS));
            }
            return reply(StubServer.page(call, found));
        });
        server.route("GET", "/api/public/doctors/{id}/details", call -> {
            for (JsonElement e : call.state.getAsJsonArray("doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                if (doctor.get("ServiceSupplyId").getAsString().equals(call.path("id"))) return reply(StubServer.pick(doctor, DETAIL_KEYS));
            }
            return new StubServer.Reply(404, "{}");
        });
        server.route("GET", "/api/public/categories/{category}", call -> {
            String category = call.path("category");
            return CATEGORIES.contains(category) ? reply(call.state.get(category)) : new StubServer.Reply(404, "{}");
        });
        // Every avatar and picture is the one placeholder image.
        server.route("GET", "/Content/images/{kind}/{file}", call -> {
            try (InputStream in = DoctorRoutes.class.getResourceAsStream("/images/placeholder.png")) {
                return StubServer.Reply.bytes(in.readAllBytes(), "image/png");
            }
        });
    }

    private static boolean matches(JsonObject doctor, StubServer.Call call) {
        String name = call.form("Name");
        return (isEmpty(name) || doctor.get("Name").getAsString().contains(name))
                && matchesId(doctor, "CityId", call.form("CityId"))
                && matchesId(doctor, "ProvinceId", call.form("ProvinceId"))
                && matchesId(doctor, "ExpertiseCatId", call.form("ExpertiseCatId"))
                && (!"true".equals(call.form("HaveAvailableTurns")) || doctor.get("HaveAvailableTurns").getAsBoolean());
    }

    private static boolean matchesId(JsonObject doctor, String key, String id) {
        return isEmpty(id) || doctor.get(key).getAsString().equals(id);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The app tells a JSON null from a missing key, so nulls are kept. */
    private static StubServer.Reply reply(JsonElement body) {
        return StubServer.Reply.ok(new GsonBuilder().serializeNulls().create().toJson(body));
    }
}
