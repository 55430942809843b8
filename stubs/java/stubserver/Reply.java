package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP reply. API replies use the app's envelope
 * {@code {"code":0,"message":"","data":...}}; a failure has a non-zero code and its text in
 * both "error" and "message".
 */
public final class Reply {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", 0);
        env.addProperty("message", "");
        env.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(200, env);
    }

    /** A business failure: HTTP 200 with a non-zero code. */
    public static Reply fail(int code, String message) {
        return error(200, code, message);
    }

    public static Reply error(int status, int code, String message) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.addProperty("error", message);
        env.add("data", JsonNull.INSTANCE);
        return json(status, env);
    }

    /** A JSON document as is, outside the envelope. */
    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return bytes(200, contentType, body);
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
