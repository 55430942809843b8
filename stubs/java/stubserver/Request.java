package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request as the handlers see it: method, path, path/query/form/JSON parameters, headers, caller. */
public final class Request {
    /** A missing or malformed parameter; the router answers it with code 602. */
    public static final class BadRequest extends RuntimeException {
        public BadRequest(String message) {
            super(message);
        }
    }

    private final HttpExchange exchange;
    private final StubServer server;
    private final String method;
    private final String path;
    private final String[] segments;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form;
    private final JsonObject json;
    private final byte[] body;
    private Map<String, String> pathParams = Collections.emptyMap();

    Request(HttpExchange exchange, StubServer server) throws IOException {
        this.exchange = exchange;
        this.server = server;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        String[] raw = Router.split(exchange.getRequestURI().getRawPath());
        for (int i = 0; i < raw.length; i++) {
            raw[i] = decode(raw[i].replace("+", "%2B"));
        }
        this.segments = raw;
        this.query = parsePairs(exchange.getRequestURI().getRawQuery());
        this.body = exchange.getRequestBody().readAllBytes();
        String type = header("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("application/x-www-form-urlencoded")) {
            form = parsePairs(text);
            json = new JsonObject();
        } else if (type.contains("json") && !text.isBlank()) {
            form = Collections.emptyMap();
            try {
                JsonElement parsed = JsonParser.parseString(text);
                if (!parsed.isJsonObject()) {
                    throw new BadRequest("请求体不是 JSON 对象");
                }
                json = parsed.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new BadRequest("请求体不是合法的 JSON");
            }
        } else {
            form = Collections.emptyMap();
            json = new JsonObject();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> parsePairs(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    String[] segments() {
        return segments;
    }

    void pathParams(Map<String, String> params) {
        this.pathParams = params;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        List<String> v = query.get(name);
        return v == null ? null : v.get(0);
    }

    public String form(String name) {
        List<String> v = form.get(name);
        return v == null ? null : v.get(0);
    }

    public JsonObject json() {
        return json;
    }

    public byte[] body() {
        return body;
    }

    /** A parameter by name from the path, then the query, then the form body, then the JSON body. */
    public String param(String name) {
        String v = pathParams.get(name);
        if (v == null) {
            v = query(name);
        }
        if (v == null) {
            v = form(name);
        }
        if (v == null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement e = json.get(name);
            v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return v;
    }

    public String require(String name) {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            throw new BadRequest("缺少参数: " + name);
        }
        return v;
    }

    /** The address the caller used to reach this server, e.g. http://127.0.0.1:40123. */
    public String base() {
        String host = header("Host");
        if (host == null) {
            return server.baseUrl();
        }
        return "http://" + host;
    }

    /** The caller's host name without the port. */
    public String host() {
        String host = header("Host");
        if (host == null) {
            return "127.0.0.1";
        }
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    /** The caller's live session, or null when it sent none or one the server does not hold. */
    public State.Session session() {
        return state().session(header("YQJ-APP-USER-SESSION-ID"), header("Authorization"));
    }

    public State.User user() {
        State.Session s = session();
        return s == null ? null : state().user(s.userId);
    }

    public State state() {
        return server.state();
    }

    public SeedData data() {
        return server.data();
    }
}
