package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Splash and pop-up ads of a signed-in user. Seed: ads.json; begin/end are days from the
 * server's start, each ad's image is a solid PNG the server serves, its link one of the server's
 * pages.
 */
final class AdRoutes implements Area {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public void register(Router router, StubServer server) {
        JsonObject seed = server.data().object("ads.json");
        for (String list : new String[]{"start_windows", "pop_windows"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                JsonObject ad = e.getAsJsonObject();
                int rgb = Integer.parseInt(ad.get("color").getAsString().substring(1), 16);
                server.state().putFile(imagePath(ad), "image/png", Png.solid(64, 96, rgb));
            }
        }
        router.get("/appapi/ads", this::ads).login();
    }

    private static String imagePath(JsonObject ad) {
        return "/static/images/" + ad.get("image").getAsString() + ".png";
    }

    private Reply ads(Request req) {
        JsonObject seed = req.data().object("ads.json");
        long start = req.state().startedAt();
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        for (String list : new String[]{"start_windows", "pop_windows"}) {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray(list)) {
                JsonObject ad = e.getAsJsonObject();
                long end = start + ad.get("end_days").getAsLong() * DAY;
                if (end < now) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("_id", ad.get("_id").getAsString());
                o.addProperty("ad_version", ad.get("ad_version").getAsInt());
                o.addProperty("index_number", ad.get("index_number").getAsString());
                o.addProperty("begin_time", start + ad.get("begin_days").getAsLong() * DAY);
                o.addProperty("end_time", end);
                o.addProperty("level", ad.get("level").getAsInt());
                o.addProperty("ad_img_url", req.base() + imagePath(ad));
                o.addProperty("redirect_url", req.base() + "/web/ads/" + ad.get("page").getAsString());
                o.addProperty("show_number", ad.get("show_number").getAsInt());
                out.add(o);
            }
            data.add(list, out);
        }
        return Reply.ok(data);
    }
}
