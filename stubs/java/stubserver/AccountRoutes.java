package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * appapi parent lock: each user's lock number and status kept in the "parent_locks" table; these
 * replies are plain JSON documents ({code, ...} without the data envelope), as the lock screens
 * read them. go-discovery VIP: redeem codes from the "vip_codes" table (kind spree or study-card,
 * style 1 Chinese / 2 maths, days) into the user's memberships ("vips", keyed user:style), and
 * the VIP status computed from those memberships, and one 7-day experience card per user and
 * subject ("vip_experience", by learningVipId).
 */
final class AccountRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/appapi/parent-lock", this::locks);
        router.post("/appapi/parent-lock/user", this::setLock);
        router.delete("/appapi/parent-lock/user", this::clearBySms);
        router.delete("/appapi/parent-lock/lock", this::clearByNumber);
        router.post("/go-discovery/codes/spree", req -> redeem(req, "spree")).login();
        router.post("/go-discovery/codes/study-card", req -> redeem(req, "study-card")).login();
        router.get("/go-discovery/vip/status", this::vipStatus).login();
        router.get("/go-discovery/vip/experience", this::experienceOffer).login();
        router.put("/go-discovery/vip/experience", this::receiveExperience).login();
    }

    private static final int EXPERIENCE_DAYS = 7;

    /** Adds days to the user's membership of a subject (style), from now or from its end if later. */
    private static void extendVip(State state, State.User user, int style, long days) {
        JsonObject vip = state.table("vips").computeIfAbsent(user.id + ":" + style, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("_id", state.nextId("vip"));
            o.addProperty("style", style);
            o.addProperty("validTill", 0L);
            return o;
        });
        synchronized (vip) {
            long from = Math.max(System.currentTimeMillis(), vip.get("validTill").getAsLong());
            vip.addProperty("validTill", from + days * 86_400_000L);
        }
    }

    /**
     * The experience card a subject (learningServerId = style) offers the user: one per user and
     * subject, kept in "vip_experience" by learningVipId until received.
     */
    private Reply experienceOffer(Request req) {
        State.User user = req.user();
        int style;
        try {
            style = Integer.parseInt(req.require("learningServerId"));
        } catch (NumberFormatException e) {
            style = 0;
        }
        if (style < 1 || style >= SUBJECTS.length) {
            return Reply.fail(601, "该科目没有体验卡");
        }
        JsonObject offer = null;
        for (JsonObject o : req.state().table("vip_experience").values()) {
            if (o.get("userId").getAsString().equals(user.id) && o.get("style").getAsInt() == style) {
                offer = o;
            }
        }
        if (offer != null && offer.get("received").getAsBoolean()) {
            return Reply.fail(601, "你已领取过" + SUBJECTS[style] + "体验卡");
        }
        if (offer == null) {
            offer = new JsonObject();
            offer.addProperty("learningVipId", req.state().nextId("exp"));
            offer.addProperty("userId", user.id);
            offer.addProperty("style", style);
            offer.addProperty("received", false);
            req.state().table("vip_experience").put(offer.get("learningVipId").getAsString(), offer);
        }
        JsonObject data = new JsonObject();
        data.addProperty("day", EXPERIENCE_DAYS);
        data.addProperty("style", style);
        data.addProperty("learningVipId", offer.get("learningVipId").getAsString());
        data.addProperty("name", SUBJECTS[style]);
        return Reply.ok(data);
    }

    private Reply receiveExperience(Request req) {
        State.User user = req.user();
        JsonObject offer = req.state().table("vip_experience").get(req.require("learningVipId"));
        if (offer == null || !offer.get("userId").getAsString().equals(user.id)) {
            return Reply.fail(601, "体验卡不存在");
        }
        synchronized (offer) {
            if (offer.get("received").getAsBoolean()) {
                return Reply.fail(601, "体验卡已领取");
            }
            offer.addProperty("received", true);
        }
        int style = offer.get("style").getAsInt();
        extendVip(req.state(), user, style, EXPERIENCE_DAYS);
        JsonObject data = new JsonObject();
        data.addProperty("style", style);
        data.addProperty("day", EXPERIENCE_DAYS);
        return Reply.ok(data);
    }

    private static final String[] SUBJECTS = {"", "语文", "数学"};

    private Reply redeem(Request req, String kind) {
        State.User user = req.user();
        String key = req.require("cdKey").trim().toUpperCase();
        JsonObject code = req.state().table("vip_codes").get(key);
        if (code == null || !kind.equals(code.get("kind").getAsString())) {
            return Reply.fail(601, "兑换码不存在");
        }
        synchronized (code) {
            if (code.has("used_by")) {
                return Reply.fail(601, "兑换码已被使用");
            }
            code.addProperty("used_by", user.id);
        }
        int style = code.get("style").getAsInt();
        int days = code.get("days").getAsInt();
        extendVip(req.state(), user, style, days);
        JsonObject data = new JsonObject();
        String subject = SUBJECTS[style];
        data.addProperty("subject", subject);
        data.addProperty("message", "兑换成功，获得" + subject + "VIP会员" + days + "天");
        return Reply.ok(data);
    }

    private Reply vipStatus(Request req) {
        State.User user = req.user();
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (int style = 1; style < SUBJECTS.length; style++) {
            JsonObject vip = req.state().table("vips").get(user.id + ":" + style);
            long till = vip == null ? 0L : vip.get("validTill").getAsLong();
            JsonObject o = new JsonObject();
            o.addProperty("_id", vip == null ? "" : vip.get("_id").getAsString());
            o.addProperty("name", SUBJECTS[style]);
            o.addProperty("style", style);
            o.addProperty("isVip", vip != null);
            o.addProperty("valid", till > now);
            o.addProperty("validTill", till);
            JsonObject shape = new JsonObject();
            shape.addProperty("fullVip", till > now);
            shape.addProperty("expWebVip", false);
            shape.addProperty("expAppVip", false);
            o.add("vipShape", shape);
            list.add(o);
        }
        JsonObject mistake = new JsonObject();
        mistake.addProperty("isVip", false);
        mistake.addProperty("valid", false);
        JsonObject data = new JsonObject();
        data.add("learningVips", list);
        data.add("mistakeVip", mistake);
        return Reply.ok(data);
    }

    private static Reply raw(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return Reply.json(200, o);
    }

    private static State.User caller(Request req) {
        State.Session s = req.state().session(req.require("session_id"), null);
        return s == null ? null : req.state().user(s.userId);
    }

    private static JsonObject lockOf(State state, String userId) {
        JsonObject lock = state.table("parent_locks").get(userId);
        if (lock == null) {
            lock = new JsonObject();
            lock.addProperty("parent_lock_status", 0);
            lock.addProperty("parent_lock_number", "");
        }
        return lock;
    }

    private Reply locks(Request req) {
        if (caller(req) == null) {
            return raw(401, "登录已过期，请重新登录");
        }
        JsonArray users = new JsonArray();
        for (String id : req.require("user_ids").split(",")) {
            if (req.state().user(id) != null) {
                JsonObject u = lockOf(req.state(), id).deepCopy();
                u.addProperty("id", id);
                users.add(u);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("users", users);
        return Reply.json(200, o);
    }

    private Reply setLock(Request req) {
        State.User user = caller(req);
        if (user == null) {
            return raw(401, "登录已过期，请重新登录");
        }
        String number = req.require("lock_number");
        if (!number.equals(req.require("lock_number_restart"))) {
            return raw(601, "两次输入的密码不一致");
        }
        if (!number.matches("\\d{4}")) {
            return raw(602, "家长锁密码应为4位数字");
        }
        JsonObject lock = new JsonObject();
        lock.addProperty("parent_lock_status", 1);
        lock.addProperty("parent_lock_number", number);
        req.state().table("parent_locks").put(user.id, lock);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("parent_lock_status", 1);
        return Reply.json(200, o);
    }

    private Reply clearBySms(Request req) {
        State.User user = caller(req);
        if (user == null) {
            return raw(401, "登录已过期，请重新登录");
        }
        if (user.phone == null || !req.state().useSmsCode(user.phone, req.require("rand_chars"))) {
            return raw(601, "验证码错误或已失效");
        }
        req.state().table("parent_locks").remove(user.id);
        return raw(0, "");
    }

    private Reply clearByNumber(Request req) {
        State.User user = caller(req);
        if (user == null) {
            return raw(401, "登录已过期，请重新登录");
        }
        JsonObject lock = req.state().table("parent_locks").get(user.id);
        if (lock == null || !lock.get("parent_lock_number").getAsString().equals(req.require("lock_number"))) {
            return raw(601, "家长锁密码错误");
        }
        req.state().table("parent_locks").remove(user.id);
        return raw(0, "");
    }
}
