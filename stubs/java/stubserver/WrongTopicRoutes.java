/*
 * Takes multipart uploads: it finds the parts by searching the body bytes for the boundary, stores
 * the file under /static/oss/ with a fresh id in its name, and replies with the file's full URL.
 * Mistakes are JsonObjects in the mistakes table, keyed by a new id. Saving or changing a mistake
 * needs image URLs that point to files uploaded to this server, and only the user who owns a
 * mistake may change its answer.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads (the stand-in of the object store the app's Aliyun OSS helper posts to): a multipart
 * "file" (and "dir") kept under /static/oss/ and handed back as {data: {url}}. go-discovery
 * mistakes: a wrong topic saved for the user ("mistakes" table) with its subject, grade, question
 * and answer images, which must be uploads held here; its answer changed by id.
 */
final class WrongTopicRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.post("/oss/upload", this::upload);
        router.post("/go-discovery/mistakes", this::save).login();
        router.put("/go-discovery/mistakes/{mistakeId}", this::modify).login();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The parts of a multipart/form-data body by name: {filename, bytes}. */
    private static Map<String, Object[]> parts(Request req) {
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new Request.BadRequest("不是 multipart 请求");
        }
        byte[] body = req.body();
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new HashMap<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(body, blank, headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attr(head, "name");
            byte[] bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (name != null) {
                parts.put(name, new Object[]{attr(head, "filename"), bytes});
            }
            at = next;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private Reply upload(Request req) {
        Map<String, Object[]> parts = parts(req);
        Object[] file = parts.get("file");
        if (file == null || ((byte[]) file[1]).length == 0) {
            return Reply.fail(602, "缺少文件");
        }
        String dir = parts.containsKey("dir") ? new String((byte[]) parts.get("dir")[1], StandardCharsets.UTF_8) : "";
        String name = file[0] == null ? "file" : ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/static/oss/" + (dir.isEmpty() ? "" : dir.replaceAll("[^A-Za-z0-9_-]", "_") + "/")
                + req.state().nextId("f") + "-" + name;
        byte[] bytes = (byte[]) file[1];
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        req.state().putFile(path, jpeg ? "image/jpeg" : "application/octet-stream", bytes);
        JsonObject data = new JsonObject();
        data.addProperty("url", req.base() + path);
        return Reply.ok(data);
    }

    /** True for an address of a file uploaded to this server. */
    private static boolean uploaded(Request req, String url) {
        return url.startsWith(req.base() + "/static/oss/") && req.state().file(url.substring(req.base().length())) != null;
    }

    private Reply save(Request req) {
        String image = req.require("imageUrl");
        String answer = req.param("answerImageUrl") == null ? "" : req.param("answerImageUrl");
        if (!uploaded(req, image) || (!answer.isEmpty() && !uploaded(req, answer))) {
            return Reply.fail(601, "图片不存在");
        }
        JsonObject m = new JsonObject();
        String id = req.state().nextId("m");
        m.addProperty("_id", id);
        m.addProperty("userId", req.user().id);
        m.addProperty("subject", req.require("subject"));
        m.addProperty("grade", Integer.parseInt(req.require("grade")));
        m.addProperty("imageUrl", image);
        m.addProperty("answerImageUrl", answer);
        m.addProperty("answerText", req.param("answerText") == null ? "" : req.param("answerText"));
        req.state().table("mistakes").put(id, m);
        JsonObject data = new JsonObject();
        data.addProperty("mistakeId", id);
        return Reply.ok(data);
    }

    private Reply modify(Request req) {
        JsonObject m = req.state().table("mistakes").get(req.pathParam("mistakeId"));
        if (m == null || !m.get("userId").getAsString().equals(req.user().id)) {
            return Reply.fail(601, "错题不存在");
        }
        String answer = req.param("answerImageUrl") == null ? "" : req.param("answerImageUrl");
        if (!answer.isEmpty() && !uploaded(req, answer)) {
            return Reply.fail(601, "图片不存在");
        }
        synchronized (m) {
            m.addProperty("answerImageUrl", answer);
            m.addProperty("answerText", req.param("answerText") == null ? "" : req.param("answerText"));
        }
        return Reply.ok(m);
    }
}
