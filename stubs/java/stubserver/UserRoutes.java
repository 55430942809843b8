/*
 * Serves the usercenter endpoints against the shared State. A phone must match the hotfix
 * phoneNumberRe pattern before it gets an SMS code, and register, code login, password reset and
 * phone binding each spend that code through useSmsCode before they change a user. Register, both
 * logins and password reset answer through signedIn, which opens a session and returns its id and
 * jwt along with the user. The per-user routes first pass self, so the user_id in the path must be
 * the caller's own. Bound QQ and WeChat accounts live in the platforms table under userId:type,
 * and userJson reads them back as qq_unionid and wx_unionid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.regex.Pattern;

/**
 * usercenter: SMS codes (kept in the state, read by tests through StubServer.lastSmsCode),
 * sign-up and sign-in that open a session, and the grayscale channel handed out in the
 * X-Yqj-Channel response header.
 */
final class UserRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/usercenter/sms-code", this::smsCode);
        router.post("/usercenter/verify-code", this::smsCode);
        router.get("/usercenter/channel", this::channel);
        router.post("/usercenter/register", this::register);
        router.post("/usercenter/login/pwd", this::pwdLogin);
        router.post("/usercenter/login/code", this::codeLogin);
        router.put("/usercenter/password/reset", this::resetPwd);
        router.post("/appapi/login-records", this::loginRecord).login();
        router.get("/usercenter/users/{user_id}", this::userInfo).login();
        router.put("/usercenter/users/{user_id}/fullname", this::modifyFullname).login();
        router.put("/usercenter/users/{user_id}/portrait", this::modifyPortrait).login();
        router.put("/usercenter/users/{user_id}/grade", this::modifyGrade).login();
        router.put("/usercenter/users/{user_id}/password", this::modifyPassword).login();
        router.get("/usercenter/users/{user_id}/status", this::bindStatus).login();
        router.put("/usercenter/users/{user_id}/phone", this::bindPhone).login();
        for (String type : new String[]{"qq", "wechat"}) {
            router.put("/usercenter/users/{user_id}/platforms/" + type, req -> bindPlatform(req, type)).login();
            router.delete("/usercenter/users/{user_id}/platforms/" + type, req -> unbindPlatform(req, type)).login();
        }
    }

    private static String validPhone(Request req) {
        String phone = req.require("phone");
        String re = req.state().config().getAsJsonObject("hotfix").get("phoneNumberRe").getAsString();
        if (!Pattern.compile(re).matcher(phone).matches()) {
            throw new Request.BadRequest("手机号格式不正确");
        }
        return phone;
    }

    /** The grayscale token when the grayscale group takes everyone or lists this phone, else null. */
    static String channelFor(State state, String phone) {
        JsonObject g = state.config().getAsJsonObject("grayscale");
        if (g == null) {
            return null;
        }
        JsonArray phones = g.getAsJsonArray("phones");
        boolean listed = phone != null && phones != null && phones.contains(new JsonPrimitive(phone));
        return g.get("everyone").getAsBoolean() || listed ? g.get("token").getAsString() : null;
    }

    private static Reply withChannel(Reply reply, String channel) {
        return channel == null ? reply : reply.header("X-Yqj-Channel", channel);
    }

    private Reply smsCode(Request req) {
        String phone = validPhone(req);
        req.state().issueSmsCode(phone);
        State.User user = req.state().userByPhone(phone);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        data.addProperty("new_user", user == null);
        data.addProperty("password", user != null && user.password != null && !user.password.isEmpty());
        return withChannel(Reply.ok(data), channelFor(req.state(), phone));
    }

    private Reply channel(Request req) {
        State.User user = req.user();
        return withChannel(Reply.ok(""), channelFor(req.state(), user == null ? null : user.phone));
    }

    static Reply signedIn(State state, State.User user) {
        State.Session session = state.openSession(user);
        JsonObject data = new JsonObject();
        data.add("user", userJson(state, user));
        data.addProperty("session", session.id);
        data.addProperty("jwt", session.jwt);
        return Reply.ok(data);
    }

    private Reply register(Request req) {
        String phone = validPhone(req);
        String password = req.param("password");
        if (!req.state().useSmsCode(phone, req.require("verify_code"))) {
            return Reply.fail(601, "验证码错误或已失效");
        }
        if (req.state().userByPhone(phone) != null) {
            return Reply.fail(601, "该手机号已注册");
        }
        return signedIn(req.state(), req.state().createUser(phone, password));
    }

    private Reply pwdLogin(Request req) {
        String phone = validPhone(req);
        State.User user = req.state().userByPhone(phone);
        String pwd = req.require("pwd");
        if (user == null || user.password == null || !user.password.equals(pwd)) {
            return Reply.fail(601, "手机号或密码错误");
        }
        return signedIn(req.state(), user);
    }

    private Reply codeLogin(Request req) {
        String phone = validPhone(req);
        if (!req.state().useSmsCode(phone, req.require("code"))) {
            return Reply.fail(601, "验证码错误或已失效");
        }
        State.User user = req.state().userByPhone(phone);
        if (user == null) {
            user = req.state().createUser(phone, null);
        }
        return signedIn(req.state(), user);
    }

    private Reply resetPwd(Request req) {
        String phone = validPhone(req);
        String password = req.require("password");
        if (!req.state().useSmsCode(phone, req.require("verify_code"))) {
            return Reply.fail(601, "验证码错误或已失效");
        }
        State.User user = req.state().userByPhone(phone);
        if (user == null) {
            return Reply.fail(601, "该手机号未注册");
        }
        user.password = password;
        return signedIn(req.state(), user);
    }

    private Reply loginRecord(Request req) {
        JsonObject record = new JsonObject();
        record.addProperty("login_type", req.require("login_type"));
        record.addProperty("phone", req.param("phone"));
        record.addProperty("user_id", req.user().id);
        record.addProperty("at", System.currentTimeMillis());
        req.state().table("login_records").put(req.state().nextId("lr"), record);
        return Reply.ok(record);
    }

    /** The caller's own user named in the path; another user's id is refused. */
    static State.User self(Request req) {
        State.User user = req.user();
        if (!user.id.equals(req.pathParam("user_id"))) {
            throw new Request.BadRequest("无权操作该用户");
        }
        return user;
    }

    /** A QQ or WeChat account bound to the user ("platforms" table, key userId:type), or null. */
    private static JsonObject platform(State state, String userId, String type) {
        return state.table("platforms").get(userId + ":" + type);
    }

    static JsonObject userJson(State state, State.User user) {
        JsonObject o = user.toJson();
        JsonObject qq = platform(state, user.id, "qq");
        JsonObject wx = platform(state, user.id, "wechat");
        o.addProperty("qq_unionid", qq == null ? "" : qq.get("unionid").getAsString());
        o.addProperty("wx_unionid", wx == null ? "" : wx.get("unionid").getAsString());
        return o;
    }

    static Reply userReply(Request req, State.User user) {
        JsonObject data = new JsonObject();
        data.add("user", userJson(req.state(), user));
        return Reply.ok(data);
    }

    private Reply userInfo(Request req) {
        return userReply(req, self(req));
    }

    private Reply modifyFullname(Request req) {
        State.User user = self(req);
        String name = req.require("fullname").trim();
        if (name.isEmpty() || name.length() > 16) {
            return Reply.fail(601, "昵称长度应为1-16个字");
        }
        user.fullname = name;
        return userReply(req, user);
    }

    private Reply modifyPortrait(Request req) {
        State.User user = self(req);
        user.portrait = req.require("portraitUrl");
        return userReply(req, user);
    }

    private Reply modifyGrade(Request req) {
        State.User user = self(req);
        int grade;
        try {
            grade = Integer.parseInt(req.require("grade"));
        } catch (NumberFormatException e) {
            throw new Request.BadRequest("年级格式不正确");
        }
        user.grade = grade;
        return userReply(req, user);
    }

    private Reply modifyPassword(Request req) {
        State.User user = self(req);
        String password = req.require("password");
        String code = req.param("verify_code");
        if (code != null && !code.isEmpty() && !req.state().useSmsCode(user.phone, code)) {
            return Reply.fail(601, "验证码错误或已失效");
        }
        user.password = password;
        return userReply(req, user);
    }

    private Reply bindStatus(Request req) {
        State.User user = self(req);
        JsonObject data = new JsonObject();
        data.addProperty("phone", user.phone);
        data.addProperty("qq_status", platform(req.state(), user.id, "qq") != null);
        data.addProperty("wx_status", platform(req.state(), user.id, "wechat") != null);
        return Reply.ok(data);
    }

    /** Binds or changes the user's phone with a code sent to the new number; a password may be set too. */
    private Reply bindPhone(Request req) {
        State.User user = self(req);
        String phone = validPhone(req);
        if (!req.state().useSmsCode(phone, req.require("verify_code"))) {
            return Reply.fail(601, "验证码错误或已失效");
        }
        if (!req.state().changePhone(user, phone)) {
            return Reply.fail(601, "该手机号已绑定其他账号");
        }
        String password = req.param("password");
        if (password != null && !password.isEmpty()) {
            user.password = password;
        }
        return userReply(req, user);
    }

    /** status 0 bound; 100 when this QQ/WeChat account is already bound to another user (named in user). */
    private Reply bindPlatform(Request req, String type) {
        State.User user = self(req);
        String unionid = req.require("unionid");
        for (java.util.Map.Entry<String, JsonObject> e : req.state().table("platforms").entrySet()) {
            if (e.getKey().endsWith(":" + type) && !e.getKey().startsWith(user.id + ":")
                    && unionid.equals(e.getValue().get("unionid").getAsString())) {
                State.User other = req.state().user(e.getKey().substring(0, e.getKey().indexOf(':')));
                JsonObject data = new JsonObject();
                data.addProperty("status", 100);
                data.add("user", userJson(req.state(), other));
                return Reply.ok(data);
            }
        }
        JsonObject account = new JsonObject();
        account.addProperty("openid", req.param("openid"));
        account.addProperty("unionid", unionid);
        account.addProperty("nickname", req.param("nickname"));
        account.addProperty("head_image", req.param("head_image"));
        req.state().table("platforms").put(user.id + ":" + type, account);
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        data.add("user", userJson(req.state(), user));
        return Reply.ok(data);
    }

    private Reply unbindPlatform(Request req, String type) {
        State.User user = self(req);
        if (req.state().table("platforms").remove(user.id + ":" + type) == null) {
            return Reply.fail(601, "未绑定该账号");
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 0);
        data.add("user", userJson(req.state(), user));
        return Reply.ok(data);
    }
}
