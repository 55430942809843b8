package stubserver;

import com.google.gson.JsonObject;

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
}
