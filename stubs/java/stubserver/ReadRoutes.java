/*
 * At registration it stores a tone WAV for each text, and a portrait and a tone for each seed
 * reader, then answers from reading.json plus state tables keyed by caller, learning list, content
 * and text id. Uploads keep one best record per key in "reading_best" and mirror it by readingId
 * in "reading_ids", which likes update. board() rebuilds the ranking of seed readers and users'
 * best readings on each call, and rank, nextExp and every returned level come from it. The
 * /oraleval scoring does no speech recognition: it finds voiced 50 ms frames in the PCM and
 * matches runs of them to the text's syllables.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reading aloud and recitation of a study content's texts (seed: reading.json): the text lists
 * with each caller's state and best score, mark-as-read, uploaded readings (a lower score does
 * not replace the best one), likes, other readers' readings in batches, details, recitation
 * results; a reading's rank among the text's readings is by likes, then score. Also the speech
 * scoring service the evaluation engine sends its recording to (/oraleval).
 */
final class ReadRoutes implements Area {
    private static final int RECOMMEND_BATCH = 3;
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
        router.post("/oraleval/start", this::evalStart);
        router.post("/oraleval/score", this::evalScore);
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
            o.addProperty("isReading", true);
            o.addProperty("score", b == null ? 0 : b.get("score").getAsInt());
            o.addProperty("zan", b == null ? 0 : b.get("zan").getAsInt());
            List<JsonObject> board = board(req, text.get("_id").getAsString());
            int level = b == null ? 0 : rank(board, b.get("readingId").getAsString());
            o.addProperty("level", level);
            o.addProperty("lastLevel", b == null ? 0 : b.get("level").getAsInt());
            o.addProperty("nextExp", b == null ? 0 : nextExp(board, level));
            o.addProperty("readUsersSize", board.size());
            JsonArray heads = new JsonArray();
            for (JsonObject r : board) {
                if (b == null || !r.get("readingId").getAsString().equals(b.get("readingId").getAsString())) {
                    heads.add(r.get("portrait"));
                }
            }
            o.add("readUsers", heads);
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
        int lastLevel = old == null ? 0 : rank(board(req, textId), old.get("readingId").getAsString());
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
        record.addProperty("portrait", req.user().portrait);
        boolean better = old == null || score > old.get("score").getAsInt();
        if (better) {
            best.put(k, record);
            req.state().table("reading_ids").put(readingId, record);
        }
        JsonObject kept = better ? record : old;
        List<JsonObject> board = board(req, textId);
        int level = rank(board, readingId);
        kept.addProperty("level", level);
        JsonObject data = kept.deepCopy();
        data.addProperty("recordId", record.get("recordId").getAsString());
        data.addProperty("historyId", record.get("historyId").getAsString());
        data.addProperty("message", better ? "" : "本次得分没有超过最高分");
        data.addProperty("nextUserPortrait", level > 1 ? board.get(level - 2).get("portrait").getAsString() : "");
        data.addProperty("canShare", better);
        data.addProperty("lastLevel", old == null ? level : lastLevel);
        data.addProperty("nextExp", nextExp(board, level));
        return Reply.ok(data);
    }

    /** A seed reader's likes: its own count and the users' likes of {@code id}. */
    private static int zan(JsonObject reader, String id, Map<String, JsonObject> likes) {
        int zan = reader.get("zan").getAsInt();
        for (String k : likes.keySet()) {
            zan += k.endsWith("/" + id) ? 1 : 0;
        }
        return zan;
    }

    /** Every reading of the text, seed readers' and users' best ones, first by likes, then by score. */
    private static List<JsonObject> board(Request req, String textId) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, JsonObject> likes = req.state().table("reading_likes");
        for (JsonElement r : req.data().object("reading.json").getAsJsonArray("readers")) {
            JsonObject reader = r.getAsJsonObject();
            String name = reader.get("name").getAsString();
            String id = readerReadingId(textId, name);
            int zan = zan(reader, id, likes);
            JsonObject o = new JsonObject();
            o.addProperty("readingId", id);
            o.addProperty("zan", zan);
            o.addProperty("score", reader.get("score").getAsInt() * 10);
            o.addProperty("portrait", req.base() + portraitPath(name));
            out.add(o);
        }
        for (JsonObject b : req.state().table("reading_best").values()) {
            if (b.get("textId").getAsString().equals(textId)) {
                JsonObject o = new JsonObject();
                o.add("readingId", b.get("readingId"));
                o.add("zan", b.get("zan"));
                o.add("score", b.get("score"));
                o.add("portrait", b.get("portrait"));
                out.add(o);
            }
        }
        out.sort(Comparator.<JsonObject>comparingInt(o -> -o.get("zan").getAsInt())
                .thenComparingInt(o -> -o.get("score").getAsInt()));
        return out;
    }

    private static int rank(List<JsonObject> board, String readingId) {
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).get("readingId").getAsString().equals(readingId)) {
                return i + 1;
            }
        }
        return board.size() + 1;
    }

    /** Likes still needed to pass the reading one place above; 0 at first place. */
    private static int nextExp(List<JsonObject> board, int level) {
        if (level <= 1) {
            return 0;
        }
        return board.get(level - 2).get("zan").getAsInt() - board.get(level - 1).get("zan").getAsInt() + 1;
    }

    static String readerReadingId(String textId, String name) {
        return textId + "-" + Math.abs(name.hashCode());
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

    /** Other readers' readings of the text, three at a time; each call gives the next three. */
    private Reply recommend(Request req) {
        String textId = req.require("textId");
        text(req, textId);
        Map<String, JsonObject> likes = req.state().table("reading_likes");
        String me = MediaRoutes.caller(req);
        JsonArray readers = req.data().object("reading.json").getAsJsonArray("readers");
        Map<String, JsonObject> pages = req.state().table("reading_recommend_pages");
        JsonObject page = pages.computeIfAbsent(me + "/" + textId, k -> new JsonObject());
        int from;
        synchronized (page) {
            from = page.has("next") ? page.get("next").getAsInt() : 0;
            page.addProperty("next", (from + RECOMMEND_BATCH) % readers.size());
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(RECOMMEND_BATCH, readers.size()); i++) {
            JsonObject reader = readers.get((from + i) % readers.size()).getAsJsonObject();
            String name = reader.get("name").getAsString();
            String id = readerReadingId(textId, name);
            int zan = zan(reader, id, likes);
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
        List<JsonObject> board = board(req, textId);
        int level = rank(board, best.get("readingId").getAsString());
        info.addProperty("level", level);
        info.addProperty("nextExp", nextExp(board, level));
        info.addProperty("nextUserPortrait", level > 1 ? board.get(level - 2).get("portrait").getAsString() : "");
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

    /** Opens a scoring session for the reference text; a text with nothing to score is refused (501). */
    private Reply evalStart(Request req) {
        String sid = req.require("sid");
        String text = req.param("text");
        JsonObject body = new JsonObject();
        if (text == null || syllables(text) == 0) {
            body.addProperty("code", 501);
            body.addProperty("error", "no word to evaluate");
            return Reply.json(200, body);
        }
        JsonObject session = new JsonObject();
        session.addProperty("text", text);
        req.state().table("oraleval_sessions").put(sid, session);
        body.addProperty("code", 0);
        return Reply.json(200, body);
    }

    /**
     * Scores the recording (16 kHz mono 16-bit PCM in the body) against the session's text, keeps
     * it as a WAV file and answers {code, result (JSON text), url}.
     */
    private Reply evalScore(Request req) {
        String sid = req.require("sid");
        JsonObject session = req.state().table("oraleval_sessions").get(sid);
        String text = session != null ? session.get("text").getAsString() : req.param("text");
        JsonObject body = new JsonObject();
        if (text == null || syllables(text) == 0) {
            body.addProperty("code", 501);
            body.addProperty("error", "no word to evaluate");
            return Reply.json(200, body);
        }
        String path = "/static/oraleval/" + sid + ".wav";
        req.state().putFile(path, "audio/wav", wav16k(req.body()));
        body.addProperty("code", 0);
        body.addProperty("result", score(text, req.body()).toString());
        body.addProperty("url", req.base() + path);
        return Reply.json(200, body);
    }

    private static final int EVAL_RATE = 16000;
    /** 50 ms frames; a frame whose RMS reaches VOICED is speech. */
    private static final int FRAME_BYTES = EVAL_RATE * 2 / 20;
    private static final double VOICED = 400;
    /** Expected speaking time of one syllable, in frames (0.35 s). */
    private static final double FRAMES_PER_SYLLABLE = 7;

    /** Syllables of a line: each Chinese character, and each word of letters (pinyin) or digits. */
    static int syllables(String line) {
        int n = 0;
        boolean inWord = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                n++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) n++;
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return n;
    }

    /**
     * Finds the spoken syllables in the recording (runs of voiced frames; a gap under two frames
     * joins two runs) and gives them to the text's lines in order. A line's pronunciation is the
     * share of its syllables that were heard; its fluency compares how long they took with the
     * expected time. The score weighs pronunciation 0.6 and fluency 0.4, all on 0..100.
     */
    static JsonObject score(String text, byte[] pcm) {
        List<int[]> bursts = new ArrayList<>();
        int start = -1;
        int silent = 0;
        int frames = pcm.length / FRAME_BYTES;
        for (int f = 0; f < frames; f++) {
            if (rms(pcm, f * FRAME_BYTES, FRAME_BYTES) >= VOICED) {
                if (start < 0) {
                    start = f;
                } else if (silent >= 2) {
                    bursts.add(new int[]{start, f - silent});
                    start = f;
                }
                silent = 0;
            } else if (start >= 0) {
                silent++;
            }
        }
        if (start >= 0) {
            bursts.add(new int[]{start, frames - silent});
        }
        JsonArray lines = new JsonArray();
        double pronSum = 0;
        double fluSum = 0;
        int next = 0;
        for (String raw : text.split("\n")) {
            int units = syllables(raw);
            if (units == 0) {
                continue;
            }
            int heard = Math.min(units, bursts.size() - next);
            double pronunciation = 100.0 * heard / units;
            double fluency = 0;
            if (heard > 0) {
                int took = bursts.get(next + heard - 1)[1] - bursts.get(next)[0];
                double expected = units * FRAMES_PER_SYLLABLE;
                fluency = 100.0 * Math.min(took, expected) / Math.max(took, expected);
            }
            next += heard;
            pronSum += pronunciation;
            fluSum += fluency;
            JsonObject line = new JsonObject();
            line.addProperty("text", raw.trim());
            line.addProperty("pronunciation", round2(pronunciation));
            line.addProperty("fluency", round2(fluency));
            line.addProperty("score", round2(0.6 * pronunciation + 0.4 * fluency));
            lines.add(line);
        }
        int n = Math.max(1, lines.size());
        JsonObject result = new JsonObject();
        result.addProperty("score", round2(0.6 * pronSum / n + 0.4 * fluSum / n));
        result.addProperty("pronunciation", round2(pronSum / n));
        result.addProperty("fluency", round2(fluSum / n));
        result.add("lines", lines);
        return result;
    }

    private static double rms(byte[] pcm, int off, int len) {
        double sum = 0;
        for (int i = off; i + 1 < off + len; i += 2) {
            int v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) v * v;
        }
        return Math.sqrt(sum / (len / 2));
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static byte[] wav16k(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(EVAL_RATE).putInt(EVAL_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(pcm.length).put(pcm);
        return b.array();
    }
}
