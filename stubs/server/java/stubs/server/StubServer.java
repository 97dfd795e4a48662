package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST server, for the tests and the start command. It keeps its state in
 * memory, loaded from the seed files under seed/, and computes every reply from that state and the
 * request. It listens on 127.0.0.1 (port: system property stub.port, default a free one) and
 * points the app at itself through the system property banobat.host, which UrlHelper.HOST reads.
 *
 * Settings: stub.version, the version the server reports (default: the seed's; "none" for none).
 */
public class StubServer {

    /** The seed files, one per area of the app, merged into one state. */
    static final String[] SEEDS = {"start", "users", "doctors", "hospitals", "clinics", "appointments", "booking"};

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One request: its path parameters, form or query fields, and the bearer token if any. */
    public static class Call {
        public final String method;
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public String bearer;
        public final JsonObject state;

        Call(String method, JsonObject state) {
            this.method = method;
            this.state = state;
        }

        public String path(String name) {
            return path.get(name);
        }

        public String form(String name) {
            return form.get(name);
        }
    }

    public static class Reply {
        public final int status;
        public final String body;
        byte[] bytes;
        String type = "application/json; charset=utf-8";

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof String ? (String) body : new Gson().toJson(body);
        }

        public static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** A file, such as an image. */
        public static Reply bytes(byte[] bytes, String type) {
            Reply reply = new Reply(200, "");
            reply.bytes = bytes;
            reply.type = type;
            return reply;
        }

        /** The app's own error shape, answered with 200 as the app expects. */
        public static Reply error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("BanobatErrorCode", code);
            o.addProperty("BanobatErrorMessage", message);
            return ok(o);
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]*)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private JsonObject state;

    /** Starts the server once per class loader and points the app at it; later calls reuse it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(Integer.getInteger("stub.port", 0));
            System.setProperty("banobat.host", running.url());
        }
        return running;
    }

    private StubServer(int port) throws IOException {
        reset();
        route("GET", "/api/public/version/{key}", call -> {
            JsonElement version = call.state.get("version");
            // A number in place of the version is the status of a failing server, such as 503.
            if (version != null && version.isJsonPrimitive()) return new Reply(version.getAsInt(), "{}");
            return version == null || version.isJsonNull() ? new Reply(404, "{}") : Reply.ok(version);
        });
        AuthRoutes.register(this);
        AccountRoutes.register(this);
        DoctorRoutes.register(this);
        HospitalRoutes.register(this);
        ClinicRoutes.register(this);
        PatientRoutes.register(this);
        BookingRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public JsonObject state() {
        return state;
    }

    /** Loads the seed files again, dropping whatever the requests changed. */
    public synchronized void reset() {
        state = new JsonObject();
        for (String seed : SEEDS) {
            InputStream in = StubServer.class.getResourceAsStream("/seed/" + seed + ".json");
            JsonObject part = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : part.entrySet()) state.add(e.getKey(), e.getValue());
        }
        String version = System.getProperty("stub.version");
        if ("none".equals(version)) {
            state.remove("version");
        } else if (version != null && !version.isEmpty()) {
            state.getAsJsonObject("version").addProperty("Version", version);
        }
    }

    /** The version the server reports, or null for none (the endpoint then answers 404). */
    public synchronized void setVersion(String version) {
        if (version == null) {
            state.remove("version");
        } else {
            JsonObject v = new JsonObject();
            v.addProperty("Version", version);
            v.addProperty("FilePath", "/Content/apk/vendor." + version + ".apk");
            state.add("version", v);
        }
    }

    /** The first row whose key has this value, or null (also for no rows). */
    public static JsonObject find(JsonArray rows, String key, String value) {
        if (rows == null) return null;
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Rows pageSize * page on of the list, at most pageSize of them (the path's {pageSize} and {page}); none past the end. */
    public static JsonArray page(Call call, JsonArray rows) {
        int size = Integer.parseInt(call.path("pageSize"));
        JsonArray page = new JsonArray();
        for (int i = size * Integer.parseInt(call.path("page")); i < rows.size() && page.size() < size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** A copy of the item with just these keys; a key the item lacks reads as null. */
    public static JsonObject pick(JsonObject item, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) picked.add(key, item.get(key));
        return picked;
    }

    /** The user with this national code, or null. */
    public JsonObject user(String nationalCode) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("NationalCode").getAsString().equals(nationalCode)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user one of whose tokens the request carries (Authorization: Bearer), or null. */
    public JsonObject userByToken(Call call) {
        if (call.bearer == null) return null;
        for (JsonElement e : state.getAsJsonArray("users")) {
            for (JsonElement token : e.getAsJsonObject().getAsJsonArray("Tokens")) {
                if (token.getAsString().equals(call.bearer)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"Message\":\"" + e + "\"}");
        }
        byte[] body = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply dispatch(HttpExchange ex) throws Exception {
        // The app sometimes doubles a slash (turns//setturnstatus); the server accepts it.
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Call call = new Call(ex.getRequestMethod(), state);
        parseFields(ex.getRequestURI().getRawQuery(), call.form);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        parseFields(body.toString(StandardCharsets.UTF_8.name()), call.form);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) call.bearer = auth.substring(7).trim();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(call.method)) continue;
            for (int i = 0; i < route.names.size(); i++) {
                call.path.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            return route.handler.handle(call);
        }
        return new Reply(pathKnown ? 405 : 404, "{\"Message\":\"No route for " + call.method + " " + path + "\"}");
    }

    private static void parseFields(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty() || text.startsWith("{")) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
