package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A small working stand-in for the app's backend server, which can't be had here.
 *
 * It listens on 127.0.0.1 and answers the endpoints the app calls (the first path segment is the
 * endpoint name, as in Constants). The state is a JSON tree loaded from standin/seed.json at start
 * and on reset(); handlers read and change that tree, so what the app posts shows in later
 * answers. Volley endpoints answer HTTP 200 with the {"response": {"status", "message", "data"}}
 * envelope; Retrofit endpoints answer their plain JSON. It also serves /files/<name> (the image
 * files under standin/files/), /uploads/<id>.jpg (images the app posted) and the HTML pages of
 * the seed's "pages".
 *
 * Endpoints are registered by area: each area class has a static register(StandInServer) that
 * calls register(...) or registerPlain(...) here.
 */
public class StandInServer {

    /** Auth-Key value the lookups send (Constants.tempAuthKey). */
    public static final String AUTH_KEY = "customer-app-key";

    public static final String PARAMETER_MISSING = "parameter_missing";
    public static final String PARAMETERS_MISSING = "parameters_missing";

    /** Which header an endpoint checks. */
    public enum Auth { KEY, TOKEN }

    /** Computes one answer from the request's parameters. */
    public interface Handler {
        JsonObject handle(Map<String, String> params);
    }

    private static class Endpoint {
        Auth auth;
        String missingStatus;
        String[] required;
        Handler handler;
    }

    private static final String SEED = "/standin/seed.json";
    private static final String FILES = "/standin/files/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Integer> served = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final int requestedPort;
    private HttpServer httpServer;
    private JsonObject state;

    public StandInServer(int port) {
        this.requestedPort = port;
        reset();
        // One line per area.
        HomeEndpoints.register(this);
        BookingEndpoints.register(this);
        ProviderEndpoints.register(this);
        ServiceRequestEndpoints.register(this);
        InstallationEndpoints.register(this);
        ChatEndpoints.register(this);
        QueryEndpoints.register(this);
        ProductEndpoints.register(this);
        CentreEndpoints.register(this);
        ShopEndpoints.register(this);
    }

    public synchronized void start() throws IOException {
        restart(requestedPort);
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Reloads the state from the seed and forgets uploads and request counts. */
    public synchronized void reset() {
        InputStream in = StandInServer.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException("seed not on the class path: " + SEED);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        uploads.clear();
        served.clear();
    }

    // ---- registry ----

    /**
     * Registers an enveloped endpoint. required lists the parameter names that must be present;
     * a missing one answers missingStatus (PARAMETER_MISSING or PARAMETERS_MISSING).
     */
    public void register(String name, Auth auth, String missingStatus, String[] required, Handler handler) {
        Endpoint endpoint = new Endpoint();
        endpoint.auth = auth;
        endpoint.missingStatus = missingStatus;
        endpoint.required = required;
        endpoint.handler = handler;
        endpoints.put(name, endpoint);
    }

    /** Registers a Retrofit endpoint: no auth header, the handler's JSON is sent as it is. */
    public void registerPlain(String name, Handler handler) {
        register(name, null, null, new String[0], handler);
    }

    /** How many times an endpoint has been answered since start or the last reset(). */
    public synchronized int served(String name) {
        Integer count = served.get(name);
        return count == null ? 0 : count;
    }

    // ---- state ----

    public synchronized JsonObject state() {
        return state;
    }

    /** The seed array of that name (changes to it are kept until reset()). */
    public JsonArray table(String name) {
        return state.getAsJsonArray(name);
    }

    public JsonObject customer() {
        return state.getAsJsonObject("customer");
    }

    public String userId() {
        return customer().get("user_id").getAsString();
    }

    public String token() {
        return customer().get("token").getAsString();
    }

    /** True when userId is the seeded customer's. */
    public boolean isCustomer(String userId) {
        return userId().equals(userId);
    }

    /** The first row of a table whose key has that value, or null. */
    public JsonObject find(String table, String key, String value) {
        for (JsonElement row : table(table)) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && field.isJsonPrimitive() && field.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The rows of a table whose key has that value, in table order (the rows themselves). */
    public JsonArray where(String table, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : table(table)) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && field.isJsonPrimitive() && field.getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One more than the largest integer value of key in the table, as a string ("1" if empty). */
    public String nextId(String table, String key) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && field.isJsonPrimitive()) {
                try {
                    max = Math.max(max, Integer.parseInt(field.getAsString()));
                } catch (NumberFormatException ignored) {
                    // Not an integer id; it cannot collide with the new one.
                }
            }
        }
        return String.valueOf(max + 1);
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss", the format of every seed timestamp. */
    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- answers ----

    /** The language param, "en" when absent or empty. */
    public static String language(Map<String, String> params) {
        String language = params.get("language");
        return language == null || language.isEmpty() ? "en" : language;
    }

    /** A param's value, "" when absent. */
    public static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** {"response": {"status", "message"}} */
    public JsonObject answer(String status, String message) {
        return answer(status, message, null);
    }

    /** {"response": {"status", "message", "data"}}; data is left out when null. */
    public JsonObject answer(String status, String message, JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        response.addProperty("message", message);
        if (data != null) {
            response.add("data", data);
        }
        JsonObject top = new JsonObject();
        top.add("response", response);
        return top;
    }

    public JsonObject ok(String message) {
        return answer("success", message);
    }

    public JsonObject ok(String message, JsonObject data) {
        return answer("success", message, data);
    }

    /** A success whose data is {"user": rows}, the rows shown in that language. */
    public JsonObject okUsers(String message, JsonArray rows, String language) {
        JsonObject data = new JsonObject();
        data.add("user", view(rows, language));
        return ok(message, data);
    }

    public JsonObject fail(String message) {
        return answer("fail", message);
    }

    /**
     * A copy of a seed element as the app gets it: a {"en", "hi", "mr"} name becomes the text of
     * that language (English when missing), and a relative "files/..." or "uploads/..." link
     * becomes an absolute URL under baseUrl().
     */
    public JsonElement view(JsonElement element, String language) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(view(item, language));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (isLanguageName(object)) {
                return new JsonPrimitive(pick(object, language));
            }
            JsonObject copy = new JsonObject();
            for (Entry<String, JsonElement> entry : object.entrySet()) {
                copy.add(entry.getKey(), view(entry.getValue(), language));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(url(element.getAsString()));
        }
        return element.deepCopy();
    }

    /** The text of a seed name in that language: a plain string, or the matching entry of an object. */
    public String pick(JsonElement name, String language) {
        if (name.isJsonObject()) {
            JsonObject names = name.getAsJsonObject();
            JsonElement text = names.has(language) ? names.get(language) : names.get("en");
            return text.getAsString();
        }
        return name.getAsString();
    }

    /** An absolute URL for a relative "files/..." or "uploads/..." link; other text is returned as it is. */
    public String url(String link) {
        if (link.startsWith("files/") || link.startsWith("uploads/")) {
            return baseUrl() + link;
        }
        return link;
    }

    private static boolean isLanguageName(JsonObject object) {
        if (!object.has("en")) {
            return false;
        }
        for (Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getValue().isJsonPrimitive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores a posted base64 image (android Base64.DEFAULT, line breaks allowed) and returns its
     * relative link "uploads/<id>.jpg", which view() turns into a URL that GET serves. An empty
     * value stores nothing and returns "".
     */
    public synchronized String storeUpload(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return "";
        }
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        String name = (uploads.size() + 1) + ".jpg";
        uploads.put(name, bytes);
        return "uploads/" + name;
    }

    // ---- HTTP ----

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.substring(1).split("/", 2);
            String first = segments[0];
            String rest = segments.length > 1 ? segments[1] : "";

            if (first.equals("files")) {
                byte[] bytes = rest.isEmpty() ? null : readResource(FILES + rest);
                if (bytes == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, rest.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                }
                return;
            }
            if (first.equals("uploads")) {
                byte[] bytes = uploads.get(rest);
                if (bytes == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", bytes);
                }
                return;
            }
            JsonObject pages = state.getAsJsonObject("pages");
            if (pages.has(first)) {
                send(exchange, 200, "text/html; charset=utf-8", page(pages.getAsJsonObject(first)).getBytes(StandardCharsets.UTF_8));
                return;
            }

            Endpoint endpoint = endpoints.get(first);
            if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("No endpoint " + first).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

            JsonObject body = answerFor(endpoint, exchange, params);
            Integer count = served.get(first);
            served.put(first, count == null ? 1 : count + 1);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject answerFor(Endpoint endpoint, HttpExchange exchange, Map<String, String> params) {
        if (endpoint.auth == Auth.KEY && !AUTH_KEY.equals(exchange.getRequestHeaders().getFirst("Auth-Key"))) {
            return answer("unauthorized", "Invalid auth key, please update the app");
        }
        if (endpoint.auth == Auth.TOKEN && !token().equals(exchange.getRequestHeaders().getFirst("Auth-Token"))) {
            return answer("unauthorized", "Invalid token, please login again");
        }
        for (String name : endpoint.required) {
            if (!params.containsKey(name)) {
                return answer(endpoint.missingStatus, "Required parameter missing: " + name);
            }
        }
        return endpoint.handler.handle(params);
    }

    private String page(JsonObject page) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(page.get("title").getAsString()))
                .append("</title></head><body><h1>")
                .append(escape(page.get("title").getAsString()))
                .append("</h1>");
        for (JsonElement paragraph : page.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(escape(paragraph.getAsString())).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Listens on the given port: the one asked for at start, or, after stop(), the port it had
     * (port() read before stopping), for a test that takes the server out of reach for a while.
     */
    public synchronized void restart(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        httpServer.start();
    }
}
