/*
 * Registers the pen routes and serves them from generated content rather than recordings. At
 * registration it copies the packs in pen.json into table "pen_packs" and stores a solid-colour
 * cover per pack and per book, plus tone WAVs for each item that has "seconds". A pack zip is
 * built on first request and then kept as a stored file whose path holds the pack id and
 * timestamp, so a new timestamp gives a new zip. bind and unbind keep table "pen_devices" and the
 * user's penMac and penName in step under a lock on that table.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * go-discovery reading pen devices: each pen (by MAC, upper case) bound to at most one user and
 * each user holding at most one pen, kept in the "pen_devices" table and on the user, whose info
 * carries it as data {mac, mac_name}. Binding a pen another user holds answers code 1 with that
 * user as data.info.
 */
final class PenRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.post("/go-discovery/pen/devices", this::bind).login();
        router.delete("/go-discovery/pen/devices", this::unbind).login();
        seedContent(server);
        router.get("/go-discovery/pen/audio-packs", this::packs);
        router.get("/go-discovery/pen/payload-t", this::payloadT);
        router.get("/go-discovery/pen/payload-u", this::payloadU);
        router.post("/go-discovery/pen/code-payload", this::codePayload).login();
        router.get("/pen-sdk/programs", this::programs);
        router.get("/pen-sdk/accounts", this::account);
        router.post("/pen-sdk/statistics", this::statistics);
    }

    private Reply bind(Request req) {
        State.User user = req.user();
        String mac = req.require("mac").trim().toUpperCase();
        String name = req.require("name").trim();
        State state = req.state();
        synchronized (state.table("pen_devices")) {
            JsonObject held = state.table("pen_devices").get(mac);
            if (held != null && !held.get("user_id").getAsString().equals(user.id)) {
                JsonObject data = new JsonObject();
                data.add("info", UserRoutes.userJson(state, state.user(held.get("user_id").getAsString())));
                JsonObject env = new JsonObject();
                env.addProperty("code", 1);
                env.addProperty("message", "该笔已被其他用户绑定");
                env.add("data", data);
                return Reply.json(200, env);
            }
            state.table("pen_devices").remove(user.penMac);
            JsonObject pen = new JsonObject();
            pen.addProperty("mac", mac);
            pen.addProperty("name", name);
            pen.addProperty("user_id", user.id);
            state.table("pen_devices").put(mac, pen);
            user.penMac = mac;
            user.penName = name;
            return Reply.ok(pen);
        }
    }

    private Reply unbind(Request req) {
        State.User user = req.user();
        State state = req.state();
        synchronized (state.table("pen_devices")) {
            state.table("pen_devices").remove(user.penMac);
            user.penMac = "";
            user.penName = "";
        }
        return Reply.ok(null);
    }

    // Audio packs, the pen's payloads and the pen SDK's vendor server (program lookup, pen register
    // check, statistics), all from stubs/data/pen.json: books whose items are the codes printed on
    // their pages; a pack is a zip of one folder named by its id holding one recording per item,
    // named as the app looks it up; packs live in table "pen_packs" so a new version can be put out.

    private void seedContent(StubServer server) {
        JsonObject seed = server.data().object("pen.json");
        for (JsonElement p : seed.getAsJsonArray("packs")) {
            JsonObject pack = p.getAsJsonObject().deepCopy();
            String id = pack.get("_id").getAsString();
            server.state().table("pen_packs").put(id, pack);
            server.state().putFile("/static/pen/" + id + ".png", "image/png",
                    Png.solid(96, 96, Integer.parseInt(pack.get("rgb").getAsString(), 16)));
        }
        int n = 0;
        for (JsonElement b : seed.getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject();
            String order = book.get("bookOrder").getAsString();
            server.state().putFile("/static/pen/book-" + order + ".png", "image/png", Png.solid(72, 96, 0x6ab04c));
            for (JsonElement i : book.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (item.has("seconds")) {
                    String key = order + "-" + item.get("subjectOrder").getAsString();
                    int millis = item.get("seconds").getAsInt() * 1000;
                    server.state().putFile("/static/pen/question-" + key + ".wav", "audio/wav", Wav.tone(millis, 440 + 40 * n));
                    server.state().putFile("/static/pen/explain-" + key + ".wav", "audio/wav", Wav.tone(millis * 2, 330 + 40 * n));
                    server.state().putFile("/static/pen/video-" + key + ".wav", "audio/wav", Wav.tone(millis * 3, 262 + 40 * n));
                }
                n++;
            }
        }
    }

    /** The recording's file name in a pack: (bookOrder * 10^6 + subjectOrder) * 2, plus 1 when even, in hex. */
    static String orderFile(String bookOrder, String subjectOrder) {
        long c = Long.parseLong(bookOrder) * 1000000 + Long.parseLong(subjectOrder);
        return Long.toHexString(c * 2 + (c % 2 == 0 ? 1 : 0));
    }

    private static JsonObject book(Request req, String bookOrder) {
        for (JsonElement b : req.data().object("pen.json").getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("bookOrder").getAsString().equals(bookOrder)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /** {book, item} of a book order and subject order, or of a printed code when bookOrder is null. */
    private static JsonObject[] item(Request req, String bookOrder, String subjectOrder, String oid) {
        for (JsonElement b : req.data().object("pen.json").getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject();
            if (bookOrder != null && !book.get("bookOrder").getAsString().equals(bookOrder)) {
                continue;
            }
            for (JsonElement i : book.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (oid != null ? item.get("oid").getAsString().equals(oid)
                        : item.get("subjectOrder").getAsString().equals(subjectOrder)) {
                    return new JsonObject[]{book, item};
                }
            }
        }
        return null;
    }

    private static byte[] packZip(Request req, JsonObject pack, String path) throws java.io.IOException {
        synchronized (PenRoutes.class) {
            State.StoredFile f = req.state().file(path);
            if (f != null) {
                return f.bytes;
            }
            String id = pack.get("_id").getAsString();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                java.util.zip.ZipEntry dir = new java.util.zip.ZipEntry(id + "/");
                dir.setTime(pack.get("timestamp").getAsLong());
                zip.putNextEntry(dir);
                for (JsonElement order : pack.getAsJsonArray("bookOrders")) {
                    JsonObject book = book(req, order.getAsString());
                    for (JsonElement i : book.getAsJsonArray("items")) {
                        String subject = i.getAsJsonObject().get("subjectOrder").getAsString();
                        // A WAV tone under the .mp3 name the app looks for: players go by content.
                        java.util.zip.ZipEntry e = new java.util.zip.ZipEntry(id + "/" + orderFile(order.getAsString(), subject) + ".mp3");
                        e.setTime(pack.get("timestamp").getAsLong());
                        zip.putNextEntry(e);
                        zip.write(Wav.tone(600, 300 + 60 * Integer.parseInt(subject)));
                    }
                }
            }
            req.state().putFile(path, "application/zip", out.toByteArray());
            return out.toByteArray();
        }
    }

    private Reply packs(Request req) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject pack : new java.util.TreeMap<>(req.state().table("pen_packs")).values()) {
            String id = pack.get("_id").getAsString();
            String path = "/static/pen/packs/" + id + "-" + pack.get("timestamp").getAsLong() + ".zip";
            byte[] zip = packZip(req, pack, path);
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("textbookId", pack.get("textbookId").getAsString());
            o.addProperty("name", pack.get("name").getAsString());
            o.addProperty("cover", req.base() + "/static/pen/" + id + ".png");
            o.addProperty("timestamp", pack.get("timestamp").getAsLong());
            o.addProperty("md5", String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(zip))));
            o.addProperty("size", (zip.length + 1023) / 1024);
            o.addProperty("downloadUrl", req.base() + path);
            JsonArray codes = new JsonArray();
            for (JsonElement order : pack.getAsJsonArray("bookOrders")) {
                codes.add(order.getAsLong());
            }
            o.add("payloadCodes", codes);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** A pen media bean {name, cover, media {_id, url, type, duration}} of a stored WAV. */
    private static JsonObject media(Request req, JsonObject[] found, String path, String type) {
        String key = found[0].get("bookOrder").getAsString() + "-" + found[1].get("subjectOrder").getAsString();
        JsonObject media = new JsonObject();
        media.addProperty("_id", key);
        media.addProperty("url", req.base() + path);
        media.addProperty("type", type);
        media.addProperty("duration", Wav.millis(req.state().file(path).bytes) / 1000);
        JsonObject o = new JsonObject();
        o.addProperty("name", found[0].get("name").getAsString() + " " + found[1].get("title").getAsString());
        o.addProperty("cover", req.base() + "/static/pen/book-" + found[0].get("bookOrder").getAsString() + ".png");
        o.add("media", media);
        return o;
    }

    /** Read mode without a pack: a question's read-aloud, none for other items. */
    private Reply payloadT(Request req) {
        JsonObject[] found = item(req, req.require("payload"), req.require("code"), null);
        if (found == null || !found[1].has("seconds")) {
            return Reply.ok(null);
        }
        return Reply.ok(media(req, found, "/static/pen/question-" + found[0].get("bookOrder").getAsString()
                + "-" + found[1].get("subjectOrder").getAsString() + ".wav", "audio"));
    }

    /** Speak mode: a question's explanation as a page (relative address), an audio or a video. */
    private Reply payloadU(Request req) {
        JsonObject[] found = item(req, req.require("payload"), req.require("code"), null);
        if (found == null || !found[1].has("explain")) {
            return Reply.ok(null);
        }
        String type = found[1].get("explain").getAsString();
        String key = found[0].get("bookOrder").getAsString() + "-" + found[1].get("subjectOrder").getAsString();
        JsonObject data;
        if (type.equals("url")) {
            data = new JsonObject();
            data.addProperty("url", "/web/pen/questions/" + key);
        } else {
            data = media(req, found, "/static/pen/" + (type.equals("audio") ? "explain-" : "video-") + key + ".wav", type);
        }
        data.addProperty("type", type);
        return Reply.ok(data);
    }

    /** Mark mode: a question goes into the user's wrong-question book; reading and writing items answer their kind. */
    private Reply codePayload(Request req) {
        JsonObject[] found = item(req, req.require("payload"), req.require("code"), null);
        if (found == null) {
            return Reply.fail(1, "没有找到该题");
        }
        String kind = found[1].get("kind").getAsString();
        JsonObject data = new JsonObject();
        if (!kind.equals("question")) {
            data.addProperty("kind", kind);
            return Reply.ok(data);
        }
        String id = "pen-" + req.user().id + "-" + found[0].get("bookOrder").getAsString() + "-"
                + found[1].get("subjectOrder").getAsString();
        JsonObject mistake = new JsonObject();
        mistake.addProperty("id", id);
        mistake.addProperty("userId", req.user().id);
        mistake.addProperty("source", "pen");
        mistake.addProperty("bookOrder", found[0].get("bookOrder").getAsString());
        mistake.addProperty("subjectOrder", found[1].get("subjectOrder").getAsString());
        mistake.addProperty("name", found[0].get("name").getAsString() + " " + found[1].get("title").getAsString());
        req.state().table("mistakes").put(id, mistake);
        data.addProperty("_id", id);
        return Reply.ok(data);
    }

    /** The vendor's program lookup by printed code: {rltcode, rltmsg, object {list, size}}, outside the envelope. */
    private Reply programs(Request req) {
        JsonObject[] found = item(req, null, null, req.require("code"));
        JsonArray list = new JsonArray();
        if (found != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", Integer.parseInt(found[1].get("oid").getAsString()));
            p.addProperty("bookorder", found[0].get("bookOrder").getAsString());
            p.addProperty("subjectorder", found[1].get("subjectOrder").getAsString());
            p.addProperty("name", found[0].get("name").getAsString());
            p.addProperty("chapter", found[0].get("chapter").getAsString());
            p.addProperty("codenumber", found[1].get("oid").getAsString());
            p.addProperty("number", found[1].get("subjectOrder").getAsString());
            p.addProperty("questiontype", found[1].get("kind").getAsString());
            p.addProperty("yearpublication", found[0].get("yearPublication").getAsString());
            p.addProperty("Subtitle", found[1].get("title").getAsString());
            list.add(p);
        }
        JsonObject object = new JsonObject();
        object.add("list", list);
        object.addProperty("size", list.size());
        JsonObject body = new JsonObject();
        body.addProperty("rltcode", 0);
        body.addProperty("rltmsg", list.size() > 0 ? "成功" : "节目未部署");
        body.add("object", object);
        return Reply.json(200, body);
    }

    /** Whether the vendor has the pen on record: a bare true/false. */
    private Reply account(Request req) {
        boolean registered = false;
        for (JsonElement m : req.data().object("pen.json").getAsJsonArray("registered")) {
            registered |= m.getAsString().equalsIgnoreCase(req.require("mac"));
        }
        return Reply.json(200, new com.google.gson.JsonPrimitive(registered));
    }

    /** The pen SDK's upload: form field content = Base64 of the statistics JSON, kept in "pen_stats". */
    private Reply statistics(Request req) {
        String json = new String(java.util.Base64.getDecoder().decode(req.require("content")),
                java.nio.charset.StandardCharsets.UTF_8);
        JsonObject stat = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        Map<String, JsonObject> stats = req.state().table("pen_stats");
        synchronized (stats) {
            stats.put(String.valueOf(stats.size() + 1), stat);
        }
        JsonObject body = new JsonObject();
        body.addProperty("rltcode", 0);
        body.addProperty("rltmsg", "成功");
        return Reply.json(200, body);
    }
}
