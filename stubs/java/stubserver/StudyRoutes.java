package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The VIP study tab: task-edition status, textbooks and their learning servers (editions), the
 * chosen edition, a subject's chapters and contents, study progress and finished contents, new-word
 * counts, the data-update prompt and the VIP guide's member count and pictures. Seed: study.json. A chapter's id
 * is "{learningServerId}.{serialLvl1}.{serialLvl2}", a content's id "{chapterId}.{index}".
 * Per-user records live in the tables "studyEdition" (user:subject), "studyStatus" (user:server).
 */
final class StudyRoutes implements Area {
    private static final java.util.Map<String, String> LABELS =
            java.util.Map.of("preStudy", "课前预习", "homework", "课后作业", "consolidate", "巩固提升");

    @Override
    public void register(Router router, StubServer server) {
        router.get("/go-discovery/study/edition-status", this::editionStatus);
        router.get("/go-discovery/textbooks", this::textbooks);
        router.get("/go-discovery/learning-servers", this::learningServers);
        router.put("/go-discovery/learning-servers/current", this::chooseEdition).login();
        router.get("/go-discovery/study/subject", this::subject);
        router.put("/go-discovery/study/progress", this::progress).login();
        router.post("/go-discovery/study/content-status", this::contentStatus).login();
        router.put("/go-discovery/study/clear", this::clear).login();
        router.get("/go-discovery/learning/{learningListId}/{contentId}/words", this::words);
        router.get("/go-discovery/vip/guide/members", this::members);
        router.get("/VipStudy/{file}", this::guideImage);
    }

    static JsonObject seed(Request req) {
        return req.data().object("study.json");
    }

    static JsonObject learningServer(Request req, String id) {
        for (JsonElement e : seed(req).getAsJsonArray("learningServers")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject textbook(Request req, String id) {
        for (JsonElement e : seed(req).getAsJsonArray("textbooks")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String subjectOf(Request req, JsonObject ls) {
        return textbook(req, ls.get("textbookId").getAsString()).get("subject").getAsString();
    }

    /** The seed content a learningListId/contentId pair names, or a 602 failure. */
    static JsonObject content(Request req, String learningListId, String contentId) {
        String[] c = learningListId.split("\\.");
        if (c.length != 3 || !contentId.startsWith(learningListId + ".")) {
            throw new Request.BadRequest("内容不存在: " + contentId);
        }
        JsonObject ls = learningServer(req, c[0]);
        try {
            JsonObject unit = ls.getAsJsonArray("units").get(Integer.parseInt(c[1]) - 1).getAsJsonObject();
            JsonObject lesson = unit.getAsJsonArray("lessons").get(Integer.parseInt(c[2]) - 1).getAsJsonObject();
            int index = Integer.parseInt(contentId.substring(learningListId.length() + 1));
            return lesson.getAsJsonArray("content").get(index).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Request.BadRequest("内容不存在: " + contentId);
        }
    }

    /** The half-year volume of today's date: spring term (Feb to Jul) is 下册. */
    static String volume() {
        int m = LocalDate.now().getMonthValue();
        return m >= 2 && m <= 7 ? "下册" : "上册";
    }

    private static String editionKey(State.User u, String subject) {
        return u.id + ":" + subject;
    }

    private static JsonObject status(Request req, State.User u, String lsId) {
        return req.state().table("studyStatus").get(u.id + ":" + lsId);
    }

    private static JsonObject statusOrNew(Request req, State.User u, String lsId) {
        return req.state().table("studyStatus").computeIfAbsent(u.id + ":" + lsId, k -> {
            JsonObject s = new JsonObject();
            s.addProperty("learningServerId", lsId);
            s.addProperty("lastContentId", "");
            s.addProperty("lastContentLv1", 0);
            s.addProperty("lastContentLv2", 0);
            s.add("finishContentIds", new JsonArray());
            return s;
        });
    }

    private Reply editionStatus(Request req) {
        int grade = Integer.parseInt(req.require("grade"));
        String subject = req.require("subject");
        if (grade < 1 || grade > 6) {
            return Reply.fail(602, "该年级暂无同步学习");
        }
        State.User u = req.user();
        JsonObject chosen = u == null ? null : req.state().table("studyEdition").get(editionKey(u, subject));
        JsonObject d = new JsonObject();
        d.addProperty("resetGrade", chosen != null && chosen.get("grade").getAsInt() != grade);
        d.addProperty("defaultSelected", chosen != null);
        d.addProperty("showDialog", chosen != null && chosen.get("grade").getAsInt() != grade);
        d.addProperty("volume", volume());
        return Reply.ok(d);
    }

    private Reply textbooks(Request req) {
        String subject = req.require("subject");
        String grade = req.require("grade");
        String volume = req.param("volume");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(req).getAsJsonArray("textbooks")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("subject").getAsString().equals(subject)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("_id", t.get("_id").getAsString());
            o.add("basicInfo", basicInfo(req, t, grade, volume == null || volume.isEmpty() ? volume() : volume));
            out.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("textbooks", out);
        return Reply.ok(d);
    }

    private static JsonObject basicInfo(Request req, JsonObject t, String grade, String volume) {
        String cover = "/static/images/cover-" + t.get("_id").getAsString() + ".png";
        if (req.state().file(cover) == null) {
            int rgb = Integer.parseInt(t.get("color").getAsString().substring(1), 16);
            req.state().putFile(cover, "image/png", Png.solid(60, 80, rgb));
        }
        JsonObject b = new JsonObject();
        b.addProperty("cover", req.base() + cover);
        for (String f : new String[]{"subject", "phase", "version", "edition"}) {
            b.addProperty(f, t.get(f).getAsString());
        }
        b.addProperty("grade", grade);
        b.addProperty("volume", volume);
        return b;
    }

    private Reply learningServers(Request req) {
        String textbookId = req.require("textbookId");
        JsonObject t = textbook(req, textbookId);
        if (t == null) {
            return Reply.fail(602, "教材不存在");
        }
        State.User u = req.user();
        JsonObject chosen = u == null ? null
                : req.state().table("studyEdition").get(editionKey(u, t.get("subject").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonElement e : seed(req).getAsJsonArray("learningServers")) {
            JsonObject ls = e.getAsJsonObject();
            if (!ls.get("textbookId").getAsString().equals(textbookId)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("_id", ls.get("_id").getAsString());
            o.addProperty("name", ls.get("name").getAsString());
            o.addProperty("use", chosen != null && chosen.get("learningServerId").getAsString().equals(ls.get("_id").getAsString()));
            o.add("basicInfo", basicInfo(req, t, req.param("grade") == null ? "" : req.param("grade"), volume()));
            out.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("learningServers", out);
        return Reply.ok(d);
    }

    private Reply chooseEdition(Request req) {
        String id = req.require("learningServerId");
        JsonObject ls = learningServer(req, id);
        if (ls == null) {
            return Reply.fail(602, "版本不存在");
        }
        State.User u = req.user();
        JsonObject rec = new JsonObject();
        rec.addProperty("learningServerId", id);
        rec.addProperty("grade", u.grade);
        req.state().table("studyEdition").put(editionKey(u, subjectOf(req, ls)), rec);
        return Reply.ok(rec);
    }

    private Reply subject(Request req) {
        String subject = req.require("subject");
        State.User u = req.user();
        String lsId = req.param("learningServerId");
        if ((lsId == null || lsId.isEmpty()) && u != null) {
            JsonObject chosen = req.state().table("studyEdition").get(editionKey(u, subject));
            lsId = chosen == null ? null : chosen.get("learningServerId").getAsString();
        }
        if (lsId == null || lsId.isEmpty()) {
            return Reply.fail(602, "请先选择教材版本");
        }
        JsonObject ls = learningServer(req, lsId);
        if (ls == null || !subjectOf(req, ls).equals(subject)) {
            return Reply.fail(602, "版本不存在");
        }
        JsonArray list = new JsonArray();
        JsonArray units = ls.getAsJsonArray("units");
        for (int i = 0; i < units.size(); i++) {
            JsonObject unit = units.get(i).getAsJsonObject();
            list.add(chapter(lsId, i + 1, 0, unit.get("name").getAsString(), null));
            JsonArray lessons = unit.getAsJsonArray("lessons");
            for (int j = 0; j < lessons.size(); j++) {
                JsonObject lesson = lessons.get(j).getAsJsonObject();
                list.add(chapter(lsId, i + 1, j + 1, lesson.get("name").getAsString(), lesson.getAsJsonArray("content")));
            }
        }
        JsonObject studySubject = new JsonObject();
        studySubject.addProperty("learningServerId", lsId);
        studySubject.addProperty("subject", subject);
        studySubject.add("checklist", list);
        JsonObject d = new JsonObject();
        d.add("learningLists", studySubject);
        JsonObject status = u == null ? null : status(req, u, lsId);
        if (status != null) {
            JsonObject s = status.deepCopy();
            s.addProperty("subject", subject);
            d.add("userLearningServer", s);
        }
        return Reply.ok(d);
    }

    private static JsonObject chapter(String lsId, int lvl1, int lvl2, String name, JsonArray content) {
        String id = lsId + "." + lvl1 + "." + lvl2;
        JsonObject c = new JsonObject();
        c.addProperty("serialLvl1", lvl1);
        c.addProperty("serialLvl2", lvl2);
        c.addProperty("id", id);
        c.addProperty("name", name);
        JsonArray out = new JsonArray();
        if (content != null) {
            for (int k = 0; k < content.size(); k++) {
                JsonObject s = content.get(k).getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("_id", id + "." + k);
                o.addProperty("name", s.get("name").getAsString());
                o.addProperty("type", s.get("type").getAsString());
                o.addProperty("label", s.get("label").getAsString());
                o.addProperty("labelText", LABELS.getOrDefault(s.get("label").getAsString(), ""));
                o.addProperty("typeText", s.get("name").getAsString());
                o.addProperty("status", s.has("locked") && s.get("locked").getAsBoolean() ? 1 : 2);
                for (String f : new String[]{"productId", "targetId"}) {
                    if (s.has(f)) {
                        o.addProperty(f, s.get(f).getAsString());
                    }
                }
                out.add(o);
            }
        }
        c.add("content", out);
        return c;
    }

    private Reply progress(Request req) {
        String lsId = req.require("learningServerId");
        String contentId = req.require("lastContentId");
        JsonObject s = statusOrNew(req, req.user(), lsId);
        synchronized (s) {
            s.addProperty("lastContentId", contentId);
            s.addProperty("lastContentLv1", Integer.parseInt(req.require("lastContentLv1")));
            s.addProperty("lastContentLv2", Integer.parseInt(req.require("lastContentLv2")));
        }
        return Reply.ok(s);
    }

    private Reply contentStatus(Request req) {
        String lsId = req.require("learningServerId");
        String listId = req.require("learningListId");
        String contentId = req.require("contentId");
        content(req, listId, contentId);
        JsonObject s = statusOrNew(req, req.user(), lsId);
        synchronized (s) {
            JsonArray done = s.getAsJsonArray("finishContentIds");
            boolean first = !done.contains(new com.google.gson.JsonPrimitive(contentId));
            if (first) {
                done.add(contentId);
            }
            JsonObject d = new JsonObject();
            d.addProperty("contentId", contentId);
            d.addProperty("firstFinished", first);
            d.addProperty("finishCount", done.size());
            return Reply.ok(d);
        }
    }

    /** Moves the user's editions to the current grade; with clear=true the study progress goes too. */
    private Reply clear(Request req) {
        State.User u = req.user();
        boolean clear = req.json() != null && req.json().has("clear") && req.json().get("clear").getAsBoolean();
        int n = 0;
        for (var e : req.state().table("studyEdition").entrySet()) {
            if (e.getKey().startsWith(u.id + ":")) {
                e.getValue().addProperty("grade", u.grade);
                n++;
            }
        }
        if (clear) {
            req.state().table("studyStatus").keySet().removeIf(k -> k.startsWith(u.id + ":"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("editions", n);
        d.addProperty("cleared", clear);
        return Reply.ok(d);
    }

    private Reply words(Request req) {
        String listId = req.pathParam("learningListId");
        String contentId = req.pathParam("contentId");
        JsonObject c = content(req, listId, contentId);
        if (!"wordPreview".equals(c.get("type").getAsString())) {
            return Reply.fail(602, "该内容不是字词预习");
        }
        State.User u = req.user();
        JsonObject status = u == null ? null : status(req, u, listId.split("\\.")[0]);
        JsonArray done = status == null ? new JsonArray() : status.getAsJsonArray("finishContentIds");
        int read = c.getAsJsonArray("read").size();
        int write = c.getAsJsonArray("write").size();
        JsonObject d = new JsonObject();
        d.addProperty("readCount", read);
        d.addProperty("readUseTime", read * 20);
        d.addProperty("readStudied", done.contains(new com.google.gson.JsonPrimitive(contentId + ":read")));
        d.addProperty("writeCount", write);
        d.addProperty("writeUseTime", write * 60);
        d.addProperty("writeStudied", done.contains(new com.google.gson.JsonPrimitive(contentId + ":write")));
        return Reply.ok(d);
    }

    /** Seed members plus every account that has chosen an edition. */
    private Reply members(Request req) {
        long users = req.state().table("studyEdition").keySet().stream().map(k -> k.split(":")[0]).distinct().count();
        return Reply.ok(seed(req).get("members").getAsInt() + users);
    }

    /** The VIP guide's pictures: a plain placeholder per grade and subject, maths green and Chinese red. */
    private Reply guideImage(Request req) {
        String f = req.pathParam("file");
        if (!f.matches("vipguide_grade_[12]_(math|language)\\.webp")) {
            return Reply.error(404, 404, "文件不存在: " + req.path());
        }
        return Reply.bytes("image/png", Png.solid(228, 296, f.contains("math") ? 0x4AC18E : 0xE86A4A));
    }
}
