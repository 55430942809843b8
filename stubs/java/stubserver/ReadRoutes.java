package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Reading aloud and recitation of a study content's texts (seed: reading.json): the text lists
 * with each caller's state and best score, mark-as-read, uploaded readings (a lower score does
 * not replace the best one), likes, other readers' readings, details, recitation results.
 */
final class ReadRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        JsonObject seed = server.data().object("reading.json");
        for (JsonElement t : seed.getAsJsonArray("texts")) {
            JsonObject text = t.getAsJsonObject();
            server.state().putFile(mediaPath(text.get("_id").getAsString()), "audio/wav",
                    Wav.tone(text.get("seconds").getAsInt() * 1000, 523));
        }
        for (JsonElement r : seed.getAsJsonArray("readers")) {
            JsonObject reader = r.getAsJsonObject();
            int rgb = Integer.parseInt(reader.get("color").getAsString().substring(1), 16);
            server.state().putFile(portraitPath(reader.get("name").getAsString()), "image/png", Png.solid(48, 48, rgb));
            server.state().putFile(readerAudioPath(reader.get("name").getAsString()), "audio/wav",
                    Wav.tone(reader.get("seconds").getAsInt() * 1000, 392));
        }
        router.get("/go-discovery/reading/{learningListId}/{contentId}", this::readList);
        router.post("/go-discovery/reading/{learningListId}/{contentId}", this::markRead).login();
        router.post("/go-discovery/reading/{learningListId}/{contentId}/records", this::upload).login();
        router.post("/go-discovery/reading/likes", this::like).login();
        router.get("/go-discovery/reading/recommend", this::recommend);
        router.get("/go-discovery/reading/detail", this::detail).login();
        router.get("/go-discovery/recite/{learningListId}/{contentId}", this::reciteList);
        router.post("/go-discovery/recite/{learningListId}/{contentId}/records", this::submitRecite).login();
    }

    static String mediaPath(String textId) {
        return "/static/reading/" + textId + ".wav";
    }

    static String portraitPath(String name) {
        return "/static/images/reader-" + Math.abs(name.hashCode()) + ".png";
    }

    static String readerAudioPath(String name) {
        return "/static/reading/reader-" + Math.abs(name.hashCode()) + ".wav";
    }

    private static JsonObject text(Request req, String id) {
        for (JsonElement t : req.data().object("reading.json").getAsJsonArray("texts")) {
            if (t.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        throw new Request.BadRequest("课文不存在: " + id);
    }

    private static String key(Request req, String textId) {
        return MediaRoutes.caller(req) + "/" + req.pathParam("learningListId") + "/" + req.pathParam("contentId")
                + "/" + textId;
    }

    private static JsonObject pinyin(JsonObject text) {
        JsonObject o = new JsonObject();
        o.add("contents", text.getAsJsonArray("contents"));
        o.add("pinyin", text.getAsJsonArray("reading"));
        return o;
    }

    private static JsonObject media(Request req, JsonObject text) {
        String id = text.get("_id").getAsString();
        JsonObject m = new JsonObject();
        m.addProperty("url", req.base() + mediaPath(id));
        m.addProperty("duration", Wav.millis(req.state().file(mediaPath(id)).bytes) / 1000.0);
        m.addProperty("name", text.get("title").getAsString());
        m.addProperty("suffix", "wav");
        m.addProperty("type", "audio");
        return m;
    }

    private static JsonObject base(Request req, JsonObject text) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_id", "numId", "title", "author", "subject"}) {
            o.add(k, text.get(k));
        }
        o.addProperty("content", String.join("\n", iter(text.getAsJsonArray("contents"))));
        o.add("contents", text.getAsJsonArray("contents"));
        o.add("reading", text.getAsJsonArray("reading"));
        o.add("pinyin", pinyin(text));
        o.addProperty("status", 1);
        o.addProperty("textCatalogId", req.pathParam("contentId"));
        o.addProperty("textbookId", req.pathParam("learningListId"));
        o.add("media", media(req, text));
        return o;
    }

    private static Iterable<String> iter(JsonArray a) {
        java.util.List<String> out = new java.util.ArrayList<>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private Reply readList(Request req) {
        Map<String, JsonObject> marks = req.state().table("reading_marks");
        Map<String, JsonObject> best = req.state().table("reading_best");
        JsonArray out = new JsonArray();
        for (JsonElement t : req.data().object("reading.json").getAsJsonArray("texts")) {
            JsonObject text = t.getAsJsonObject();
            String k = key(req, text.get("_id").getAsString());
            JsonObject o = base(req, text);
            JsonObject b = best.get(k);
            o.addProperty("studied", marks.containsKey(k) || b != null);
            o.addProperty("isReading", b != null);
            o.addProperty("score", b == null ? 0 : b.get("score").getAsInt());
            o.addProperty("zan", b == null ? 0 : b.get("zan").getAsInt());
            o.addProperty("level", b == null ? 0 : 1 + b.get("score").getAsInt() / 100);
            o.addProperty("lastLevel", b == null ? 0 : 1 + b.get("score").getAsInt() / 100);
            o.addProperty("nextExp", 0);
            int readers = req.data().object("reading.json").getAsJsonArray("readers").size() + (b == null ? 0 : 1);
            o.addProperty("readUsersSize", readers);
            o.add("readUsers", new JsonArray());
            out.add(o);
        }
        return Reply.ok(out);
    }

    private Reply markRead(Request req) {
        String textId = req.require("textId");
        text(req, textId);
        JsonObject o = new JsonObject();
        o.addProperty("textId", textId);
        o.addProperty("at", System.currentTimeMillis());
        req.state().table("reading_marks").put(key(req, textId), o);
        return Reply.ok(o);
    }

    private Reply upload(Request req) {
        String textId = req.require("textId");
        text(req, textId);
        int score = Integer.parseInt(req.require("score"));
        String k = key(req, textId);
        Map<String, JsonObject> best = req.state().table("reading_best");
        JsonObject old = best.get(k);
        JsonObject record = new JsonObject();
        String readingId = old == null ? req.state().nextId("rd") : old.get("readingId").getAsString();
        record.addProperty("readingId", readingId);
        record.addProperty("recordId", req.state().nextId("rec"));
        record.addProperty("historyId", req.state().nextId("his"));
        record.addProperty("textId", textId);
        record.addProperty("score", score);
        record.addProperty("usedTime", Long.parseLong(req.require("usedTime")));
        record.addProperty("result", req.param("result"));
        record.addProperty("audioUrl", req.param("resultUrl"));
        record.addProperty("city", req.param("city"));
        record.addProperty("zan", old == null ? 0 : old.get("zan").getAsInt());
        record.addProperty("userName", req.user().fullname);
        boolean better = old == null || score > old.get("score").getAsInt();
        if (better) {
            best.put(k, record);
        }
        req.state().table("reading_ids").put(readingId, record);
        JsonObject kept = better ? record : old;
        JsonObject data = kept.deepCopy();
        data.addProperty("recordId", record.get("recordId").getAsString());
        data.addProperty("historyId", record.get("historyId").getAsString());
        data.addProperty("message", better ? "" : "本次得分没有超过最高分");
        data.addProperty("portrait", req.user().portrait);
        data.addProperty("nextUserPortrait", "");
        data.addProperty("canShare", better);
        data.addProperty("level", 1 + kept.get("score").getAsInt() / 100);
        data.addProperty("lastLevel", 1 + kept.get("score").getAsInt() / 100);
        data.addProperty("nextExp", 0);
        return Reply.ok(data);
    }

    private Reply like(Request req) {
        String readingId = req.require("readingId");
        Map<String, JsonObject> likes = req.state().table("reading_likes");
        String k = MediaRoutes.caller(req) + "/" + readingId;
        JsonObject data = new JsonObject();
        if (likes.containsKey(k)) {
            data.addProperty("status", false);
            return Reply.ok(data);
        }
        JsonObject record = req.state().table("reading_ids").get(readingId);
        if (record != null) {
            record.addProperty("zan", record.get("zan").getAsInt() + 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("readingId", readingId);
        likes.put(k, o);
        data.addProperty("status", true);
        return Reply.ok(data);
    }

    private Reply recommend(Request req) {
        String textId = req.require("textId");
        text(req, textId);
        Map<String, JsonObject> likes = req.state().table("reading_likes");
        String me = MediaRoutes.caller(req);
        JsonArray out = new JsonArray();
        for (JsonElement r : req.data().object("reading.json").getAsJsonArray("readers")) {
            JsonObject reader = r.getAsJsonObject();
            String name = reader.get("name").getAsString();
            String id = textId + "-" + Math.abs(name.hashCode());
            int zan = 0;
            for (String k : likes.keySet()) {
                zan += k.endsWith("/" + id) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("isClick", likes.containsKey(me + "/" + id));
            o.addProperty("portrait", req.base() + portraitPath(name));
            o.addProperty("userName", name);
            o.addProperty("usedTime", Wav.millis(req.state().file(readerAudioPath(name)).bytes));
            o.addProperty("score", reader.get("score").getAsInt() * 10);
            o.addProperty("zan", zan);
            o.addProperty("audioUrl", req.base() + readerAudioPath(name));
            out.add(o);
        }
        return Reply.ok(out);
    }

    private Reply detail(Request req) {
        String textId = req.require("textId");
        text(req, textId);
        JsonObject best = null;
        for (Map.Entry<String, JsonObject> e : req.state().table("reading_best").entrySet()) {
            if (e.getKey().startsWith(MediaRoutes.caller(req) + "/") && e.getKey().endsWith("/" + textId)) {
                best = e.getValue();
            }
        }
        if (best == null) {
            return Reply.fail(404, "还没有朗读过这篇课文");
        }
        JsonObject info = new JsonObject();
        info.addProperty("canShare", true);
        info.add("audioUrl", best.get("audioUrl"));
        info.addProperty("string", "");
        info.add("usedTime", best.get("usedTime"));
        info.add("result", best.get("result"));
        info.add("readingId", best.get("readingId"));
        info.addProperty("userPortrait", req.user().portrait);
        info.add("userName", best.get("userName"));
        info.addProperty("nextUserPortrait", "");
        info.addProperty("level", 1 + best.get("score").getAsInt() / 100);
        info.addProperty("nextExp", 0);
        info.add("zan", best.get("zan"));
        info.add("score", best.get("score"));
        info.add("city", best.get("city"));
        JsonObject data = new JsonObject();
        data.add("readingInfo", info);
        return Reply.ok(data);
    }

    private Reply reciteList(Request req) {
        Map<String, JsonObject> results = req.state().table("recite_results");
        JsonArray out = new JsonArray();
        for (JsonElement t : req.data().object("reading.json").getAsJsonArray("texts")) {
            JsonObject text = t.getAsJsonObject();
            JsonObject o = base(req, text);
            o.addProperty("recite", text.getAsJsonArray("contents").size() > 2 ? "part" : "full");
            JsonObject r = results.get(key(req, text.get("_id").getAsString()));
            o.addProperty("studied", r != null);
            o.addProperty("isReading", false);
            if (r != null) {
                o.add("evaluate", r);
            }
            out.add(o);
        }
        return Reply.ok(out);
    }

    private Reply submitRecite(Request req) {
        String textId = req.require("textId");
        text(req, textId);
        JsonObject r = new JsonObject();
        r.addProperty("result", req.require("result"));
        r.addProperty("resultUrl", req.param("resultUrl"));
        r.addProperty("usedTime", Long.parseLong(req.require("usedTime")));
        JsonElement paragraph = req.json().get("paragraph");
        if (paragraph != null && paragraph.isJsonArray()) {
            r.add("paragraph", paragraph);
        }
        r.addProperty("historyId", req.state().nextId("rh"));
        r.addProperty("recordId", req.state().nextId("rr"));
        req.state().table("recite_results").put(key(req, textId), r);
        JsonObject data = new JsonObject();
        data.add("historyId", r.get("historyId"));
        data.add("recordId", r.get("recordId"));
        return Reply.ok(data);
    }
}
