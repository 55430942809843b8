// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// an HTTP scoring session. connect opens it (POST <host>/oraleval/start), sendVoice collects the
// audio, stop posts the audio with the text (POST <host>/oraleval/score) and the reply's code,
// result, url and error land in getStatus(); a failure lands there as "exception".
package http;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import request.RequestParams;

public class HttpConnection {
    private final String base;
    private final Map<String, Object> status = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private volatile boolean connected;
    private volatile boolean closed;
    private RequestParams params;

    public HttpConnection(String host) {
        String h = host == null ? "" : host;
        base = h.startsWith("http://") || h.startsWith("https://") ? h : "http://" + h;
    }

    public void connect(RequestParams params) {
        this.params = params;
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("sid", params.sid);
                body.put("uid", params.uid);
                body.put("appKey", params.appKey);
                body.put("serviceType", params.serviceType);
                body.put("text", params.text);
                JSONObject reply = post("/oraleval/start", "application/json", body.toString().getBytes("UTF-8"));
                if (reply.optInt("code", 0) != 0) {
                    status.put("code", reply.optInt("code"));
                    status.put("error", reply.optString("error", reply.optString("message", "")));
                }
                connected = true;
            } catch (Exception e) {
                status.put("exception", new SDKError(SDKError.Category.Network, -7, e));
            }
        }, "HttpConnection-connect").start();
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendVoice(List<byte[]> frames) {
        synchronized (audio) {
            for (byte[] frame : frames) {
                if (frame != null) audio.write(frame, 0, frame.length);
            }
        }
    }

    public void stop() {
        final byte[] data;
        synchronized (audio) {
            data = audio.toByteArray();
        }
        new Thread(() -> {
            try {
                String path = "/oraleval/score?sid=" + URLEncoder.encode(params.sid, "UTF-8")
                        + "&text=" + URLEncoder.encode(params.text == null ? "" : params.text, "UTF-8");
                JSONObject reply = post(path, "application/octet-stream", data);
                status.put("code", reply.optInt("code", 0));
                if (reply.has("error")) status.put("error", reply.optString("error"));
                if (reply.has("url")) status.put("url", reply.optString("url"));
                if (reply.has("result")) status.put("result", reply.optString("result"));
            } catch (Exception e) {
                status.put("exception", new SDKError(SDKError.Category.Network, -9, e));
            }
        }, "HttpConnection-stop").start();
    }

    public Map<String, Object> getStatus() {
        return status;
    }

    public void close() {
        closed = true;
        connected = false;
    }

    private JSONObject post(String path, String contentType, byte[] body) throws Exception {
        if (closed) throw new IllegalStateException("closed");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setConnectTimeout(params.connectTimeout);
        c.setReadTimeout(params.readTimeout);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
            in.close();
        }
        String text = reply.toString("UTF-8");
        JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (code >= 400 && !json.has("code")) json.put("code", code);
        return json;
    }
}
