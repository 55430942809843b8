package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Book search: hot words (most searched first), search by title grouped by category, the paged
 * category search, past issues and the "remind me when online" subscription. Seed: products.json;
 * each product's cover is a solid PNG the server serves.
 */
final class SearchRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        for (JsonElement e : server.data().object("products.json").getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            int rgb = Integer.parseInt(p.get("color").getAsString().substring(1), 16);
            server.state().putFile(coverPath(p), "image/png", Png.solid(60, 80, rgb));
        }
        router.get("/discovery/search/hot", this::hot);
        router.get("/discovery/search", this::search);
        router.get("/discovery/search/assort", this::assort);
        router.get("/discovery/products/past", this::past);
        router.post("/discovery/products/{id}/subscription", this::remind);
    }

    private static String coverPath(JsonObject p) {
        return "/static/covers/" + p.get("_id").getAsString() + ".png";
    }

    static List<JsonObject> products(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.data().object("products.json").getAsJsonArray("products")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject category(Request req, String id) {
        for (JsonElement e : req.data().object("products.json").getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("categoryId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A product as the app's OnlineBookBean reads it, with this caller's reminder flag. */
    static JsonObject bean(Request req, JsonObject p) {
        JsonObject o = new JsonObject();
        String id = p.get("_id").getAsString();
        o.addProperty("_id", id);
        JsonObject basic = new JsonObject();
        basic.addProperty("cover", req.base() + coverPath(p));
        basic.addProperty("title", p.get("title").getAsString());
        o.add("basicInfo", basic);
        o.addProperty("categoryType", category(req, p.get("categoryId").getAsString()).get("categoryType").getAsInt());
        o.addProperty("online", p.get("online").getAsInt());
        o.addProperty("onlineTip", req.state().table("reminds").containsKey(MediaRoutes.caller(req) + "/" + id) ? 1 : 0);
        o.addProperty("salesPackType", p.get("salesPackType").getAsInt());
        JsonArray points = new JsonArray();
        for (JsonElement s : p.getAsJsonArray("salesPoints")) {
            JsonObject point = new JsonObject();
            point.addProperty("name", s.getAsString());
            points.add(point);
        }
        o.add("salesPoints", points);
        return o;
    }

    private static boolean matches(JsonObject p, String key) {
        return key == null || key.isEmpty() || p.get("title").getAsString().contains(key);
    }

    private Reply hot(Request req) {
        Map<String, JsonObject> counts = req.state().table("searches");
        List<String> words = new ArrayList<>();
        for (JsonElement e : req.data().object("products.json").getAsJsonArray("hotWords")) {
            words.add(e.getAsString());
        }
        for (String w : counts.keySet()) {
            if (!words.contains(w)) {
                words.add(w);
            }
        }
        words.sort(Comparator.comparingInt((String w) -> counts.containsKey(w) ? -counts.get(w).get("n").getAsInt() : 0));
        JsonArray out = new JsonArray();
        words.stream().limit(8).forEach(out::add);
        JsonObject data = new JsonObject();
        data.add("words", out);
        return Reply.ok(data);
    }

    private Reply search(Request req) {
        String key = req.require("key").trim();
        if (key.isEmpty()) {
            throw new Request.BadRequest("缺少参数: key");
        }
        req.state().table("searches").compute(key, (k, v) -> {
            JsonObject c = v == null ? new JsonObject() : v;
            c.addProperty("n", c.has("n") ? c.get("n").getAsInt() + 1 : 1);
            return c;
        });
        JsonArray info = new JsonArray();
        for (JsonElement ce : req.data().object("products.json").getAsJsonArray("categories")) {
            JsonObject cat = ce.getAsJsonObject();
            JsonArray books = new JsonArray();
            int count = 0;
            for (JsonObject p : products(req)) {
                if (p.get("categoryId").equals(cat.get("categoryId")) && matches(p, key)
                        && !(p.has("overdue") && p.get("overdue").getAsBoolean())) {
                    if (count++ < 3) {
                        books.add(bean(req, p));
                    }
                }
            }
            if (count > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("categoryId", cat.get("categoryId").getAsString());
                o.addProperty("categoryName", cat.get("categoryName").getAsString());
                o.addProperty("count", count);
                o.add("products", books);
                info.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("info", info);
        return Reply.ok(data);
    }

    private static int intParam(Request req, String name, int def) {
        String v = req.param(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Request.BadRequest("参数错误: " + name);
        }
    }

    /** One page of a category's matches, the preferred grade first; past issues are counted, not listed. */
    private JsonObject page(Request req, boolean overdue) {
        String categoryId = req.require("categoryId");
        String key = req.param("keywords");
        String grade = req.param("[preference]grade");
        int pageNo = Math.max(1, intParam(req, "currentPage", 1));
        int perPage = Math.max(1, intParam(req, "perPage", 20));
        List<JsonObject> hits = new ArrayList<>();
        int overdueCount = 0;
        for (JsonObject p : products(req)) {
            if (!p.get("categoryId").getAsString().equals(categoryId) || !matches(p, key)) {
                continue;
            }
            boolean past = p.has("overdue") && p.get("overdue").getAsBoolean();
            if (past) {
                overdueCount++;
            }
            if (past == overdue) {
                hits.add(p);
            }
        }
        if (grade != null && !grade.isEmpty()) {
            hits.sort(Comparator.comparingInt((JsonObject p) -> grade.equals(p.get("grade").getAsString()) ? 0 : 1));
        }
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * perPage; i < Math.min(hits.size(), pageNo * perPage); i++) {
            out.add(bean(req, hits.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("products", out);
        data.addProperty("total", hits.size());
        data.addProperty("overdueCount", overdueCount);
        JsonArray words = new JsonArray();
        if (key != null && !key.isEmpty()) {
            words.add(key);
        }
        data.add("matchWords", words);
        return data;
    }

    private Reply assort(Request req) {
        return Reply.ok(page(req, false));
    }

    private Reply past(Request req) {
        return Reply.ok(page(req, "yes".equals(req.param("overdue"))));
    }

    private Reply remind(Request req) {
        String id = req.require("id");
        boolean known = products(req).stream().anyMatch(p -> p.get("_id").getAsString().equals(id));
        if (!known) {
            return Reply.error(404, 404, "商品不存在: " + id);
        }
        JsonObject r = new JsonObject();
        r.addProperty("productId", id);
        r.addProperty("at", System.currentTimeMillis());
        req.state().table("reminds").put(MediaRoutes.caller(req) + "/" + id, r);
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        return Reply.ok(data);
    }
}
