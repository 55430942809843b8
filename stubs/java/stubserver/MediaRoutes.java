package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Albums and micro-lesson videos of the products (seed: media.json): play lists with their audio
 * (WAV tones the server serves, lyrics timed over each track), video lists, the track now
 * playing per caller, and the products a caller used.
 */
final class MediaRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        for (JsonElement p : server.data().object("media.json").getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            int i = 0;
            for (JsonObject audio : audios(product)) {
                server.state().putFile(audioPath(audio.get("audioId").getAsString()), "audio/wav",
                        Wav.tone(audio.get("seconds").getAsInt() * 1000, 440 + 110 * i++));
            }
            for (JsonElement v : product.getAsJsonArray("videos")) {
                JsonObject video = v.getAsJsonObject();
                server.state().putFile(videoPath(video.get("_id").getAsString()), "audio/wav",
                        Wav.tone(video.get("seconds").getAsInt() * 1000, 330));
            }
        }
        for (Map.Entry<String, JsonElement> e : server.data().object("media.json").getAsJsonObject("previews").entrySet()) {
            server.state().putFile(previewPath(e.getKey()), "audio/wav",
                    Wav.tone(e.getValue().getAsJsonObject().get("seconds").getAsInt() * 1000, 392));
        }
        router.get("/discovery/products/{id}/medias", this::playList);
        router.get("/discovery/products/{id}/videos", this::videos);
        router.patch("/discovery/products/{productId}/now-play/{audioId}", this::nowPlay);
        router.post("/discovery/products/used", this::used);
        router.get("/go-discovery/prestudy/{learningListId}/{contentId}", this::preview);
    }

    static String audioPath(String audioId) {
        return "/static/audio/" + audioId + ".wav";
    }

    static String previewPath(String type) {
        return "/static/prestudy/" + type + ".wav";
    }

    static String videoPath(String videoId) {
        return "/static/video/" + videoId + ".wav";
    }

    private static Iterable<JsonObject> audios(JsonObject product) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement c : product.getAsJsonArray("catalogs")) {
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("audios")) {
                out.add(a.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject product(Request req, String id) {
        for (JsonElement p : req.data().object("media.json").getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("product_id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        throw new Request.BadRequest("产品不存在: " + id);
    }

    /** Who is asking: the signed-in user, else one guest record per device. */
    static String caller(Request req) {
        State.User user = req.user();
        if (user != null) {
            return user.id;
        }
        String device = req.header("X-Yqj-Device");
        return "guest:" + (device == null ? "" : device);
    }

    /** "[mm:ss.xx]line" rows spread evenly over the track. */
    static String lrc(JsonArray lines, long millis) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            long t = millis * i / lines.size();
            sb.append(String.format("[%02d:%02d.%02d]%s\n", t / 60000, t / 1000 % 60, t % 1000 / 10,
                    lines.get(i).getAsString()));
        }
        return sb.toString();
    }

    private JsonObject audioInfo(Request req, JsonObject product, String catalogId, JsonObject a) {
        String id = a.get("audioId").getAsString();
        long millis = Wav.millis(req.state().file(audioPath(id)).bytes);
        JsonObject o = new JsonObject();
        o.addProperty("audioId", id);
        o.addProperty("audioUrl", req.base() + audioPath(id));
        o.addProperty("title", a.get("title").getAsString());
        o.addProperty("productTitle", product.get("title").getAsString());
        o.addProperty("productId", product.get("product_id").getAsString());
        o.addProperty("catalogId", catalogId);
        o.addProperty("topicId", "t-" + id);
        o.addProperty("duration", millis / 1000);
        o.addProperty("lrcContent", lrc(a.getAsJsonArray("lines"), millis));
        o.addProperty("isLock", a.get("isLock").getAsBoolean());
        return o;
    }

    private Reply playList(Request req) {
        JsonObject product = product(req, req.pathParam("id"));
        String productId = product.get("product_id").getAsString();
        JsonObject nowPlaying = req.state().table("now_play").get(caller(req) + "/" + productId);
        JsonArray catalogs = new JsonArray();
        JsonObject current = null;
        int total = 0;
        long duration = 0;
        for (JsonElement c : product.getAsJsonArray("catalogs")) {
            JsonObject catalog = c.getAsJsonObject();
            JsonArray audios = new JsonArray();
            for (JsonElement a : catalog.getAsJsonArray("audios")) {
                JsonObject info = audioInfo(req, product, catalog.get("catalogId").getAsString(), a.getAsJsonObject());
                audios.add(info);
                total++;
                duration += info.get("duration").getAsLong();
                if (nowPlaying != null && nowPlaying.get("audioId").getAsString().equals(info.get("audioId").getAsString())) {
                    current = info;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("catalogId", catalog.get("catalogId").getAsString());
            out.addProperty("title01", catalog.get("title01").getAsString());
            out.addProperty("title02", catalog.get("title02").getAsString());
            out.add("audios", audios);
            catalogs.add(out);
        }
        JsonObject list = new JsonObject();
        list.add("catalogs", catalogs);
        JsonObject info = new JsonObject();
        info.addProperty("product_id", productId);
        String cover = "/static/images/cover-" + productId + ".png";
        if (req.state().file(cover) == null) {
            int rgb = Integer.parseInt(product.get("color").getAsString().substring(1), 16);
            req.state().putFile(cover, "image/png", Png.solid(96, 96, rgb));
        }
        info.addProperty("cover_url", req.base() + cover);
        info.addProperty("title", product.get("title").getAsString());
        info.addProperty("total", total);
        info.addProperty("duration", duration);
        info.addProperty("is_online", product.get("is_online").getAsBoolean());
        info.addProperty("is_purchased", req.state().table("purchases").containsKey(caller(req) + "/" + productId));
        for (String key : new String[]{"version", "salePackType", "salePackContentType", "categoryType"}) {
            info.addProperty(key, product.get(key).getAsInt());
        }
        info.addProperty("bizSalesPackType", product.get("salePackType").getAsInt());
        info.addProperty("salePackId", product.get("salePackId").getAsString());
        info.addProperty("salePackName", product.get("salePackName").getAsString());
        JsonObject data = new JsonObject();
        data.add("play_list", list);
        data.add("current_playing", current);
        data.add("product", info);
        return Reply.ok(data);
    }

    private Reply videos(Request req) {
        JsonObject product = product(req, req.pathParam("id"));
        String type = req.param("salepackType");
        JsonArray videos = new JsonArray();
        for (JsonElement v : product.getAsJsonArray("videos")) {
            JsonObject video = v.getAsJsonObject();
            String id = video.get("_id").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("name", video.get("name").getAsString());
            o.addProperty("url", req.base() + videoPath(id));
            o.addProperty("catalogId", video.get("catalogId").getAsString());
            o.addProperty("productId", product.get("product_id").getAsString());
            o.addProperty("canPlay", video.get("canPlay").getAsBoolean());
            o.addProperty("referer", req.base());
            o.addProperty("salesPackType", type == null || type.isEmpty()
                    ? product.get("salePackType").getAsInt() : Integer.parseInt(type));
            videos.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("videos", videos);
        return Reply.ok(data);
    }

    private Reply nowPlay(Request req) {
        JsonObject product = product(req, req.pathParam("productId"));
        String audioId = req.pathParam("audioId");
        boolean known = false;
        for (JsonObject a : audios(product)) {
            known |= a.get("audioId").getAsString().equals(audioId);
        }
        if (!known) {
            return Reply.fail(602, "音频不存在: " + audioId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("audioId", audioId);
        o.addProperty("at", System.currentTimeMillis());
        req.state().table("now_play").put(caller(req) + "/" + product.get("product_id").getAsString(), o);
        return Reply.ok(o);
    }

    /** The warm-up of a study card: its audio or video (a tone the server serves), timed images and tutor. */
    private Reply preview(Request req) {
        JsonObject content = StudyRoutes.content(req, req.pathParam("learningListId"), req.pathParam("contentId"));
        String type = content.get("type").getAsString();
        JsonObject seed = req.data().object("media.json").getAsJsonObject("previews").getAsJsonObject(type);
        if (seed == null) {
            return Reply.fail(602, "没有预习内容: " + type);
        }
        String path = previewPath(type);
        JsonObject media = new JsonObject();
        media.addProperty("name", content.get("name").getAsString());
        media.addProperty("type", seed.get("type").getAsString());
        media.addProperty("suffix", "wav");
        media.addProperty("url", req.base() + path);
        media.addProperty("duration", Wav.millis(req.state().file(path).bytes) / 1000f);
        if (seed.has("cover")) {
            media.addProperty("cover", image(req, type + "-cover", seed.get("cover").getAsString()));
        }
        if (seed.has("images")) {
            JsonArray images = new JsonArray();
            int i = 0;
            for (JsonElement e : seed.getAsJsonArray("images")) {
                JsonObject o = new JsonObject();
                o.addProperty("url", image(req, type + "-" + i++, e.getAsJsonObject().get("color").getAsString()));
                o.addProperty("startAt", e.getAsJsonObject().get("startAt").getAsInt());
                images.add(o);
            }
            media.add("images", images);
        }
        if (seed.has("tutor")) {
            JsonObject t = seed.getAsJsonObject("tutor").deepCopy();
            t.addProperty("avatar", image(req, type + "-tutor", t.remove("color").getAsString()));
            media.add("tutor", t);
        }
        JsonObject info = new JsonObject();
        info.addProperty("title", content.get("name").getAsString());
        info.addProperty("intro", seed.get("intro").getAsString());
        JsonObject data = new JsonObject();
        data.add("basicInfo", info);
        data.add("media", media);
        data.addProperty("numId", 1);
        data.addProperty("status", 1);
        return Reply.ok(data);
    }

    /** A served solid-colour picture; its URL. */
    private static String image(Request req, String name, String color) {
        String path = "/static/images/prestudy-" + name + ".png";
        if (req.state().file(path) == null) {
            req.state().putFile(path, "image/png", Png.solid(96, 72, Integer.parseInt(color.substring(1), 16)));
        }
        return req.base() + path;
    }

    private Reply used(Request req) {
        String productId = req.require("productId");
        String type = req.require("salesPackType");
        if (SearchRoutes.products(req).stream().noneMatch(p -> p.get("_id").getAsString().equals(productId))) {
            product(req, productId);
        }
        Map<String, JsonObject> used = req.state().table("used_products");
        JsonObject o = new JsonObject();
        o.addProperty("productId", productId);
        o.addProperty("salesPackType", type);
        o.addProperty("at", System.currentTimeMillis());
        used.put(caller(req) + "/" + productId, o);
        return Reply.ok(o);
    }
}
