package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Discovery: product usage (recent use as MediaRoutes records it), the often-used books of a grade (most
 * used first), bought (the purchases table) and favourite products of a signed-in user, and print links for a product
 * or a set of mistakes. Seed: products.json (shared with {@link SearchRoutes}).
 */
final class DiscoveryRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/go-discovery/books/often-used", this::oftenUsed);
        router.get("/discovery/products/used", this::used);
        router.delete("/discovery/products/used", this::unuse);
        router.get("/discovery/products/bought", this::bought).login();
        router.get("/discovery/products/collected", this::collected).login();
        router.delete("/discovery/products/{productId}/collection", this::uncollect).login();
        router.post("/discovery/products/{id}/print", this::print);
        router.post("/go-discovery/mistakes/print", this::printMistakes);
    }

    private static JsonObject product(Request req, String id) {
        for (JsonObject p : SearchRoutes.products(req)) {
            if (p.get("_id").getAsString().equals(id)) {
                return p;
            }
        }
        throw new Request.BadRequest("商品不存在: " + id);
    }

    private static JsonObject item(Request req, JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("product", SearchRoutes.bean(req, p));
        o.addProperty("salesPackType", p.get("salesPackType").getAsString());
        // Content kind by category: reading books are audio (1), teacher videos are video (2), papers neither.
        int categoryType = SearchRoutes.category(req, p.get("categoryId").getAsString()).get("categoryType").getAsInt();
        o.addProperty("salesPackContentType", categoryType == 1 ? 1 : categoryType == 4 ? 2 : 0);
        o.addProperty("isThirdpartyVideo", "c-video".equals(p.get("categoryId").getAsString()));
        return o;
    }

    private static JsonObject products(Request req, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(p -> out.add(item(req, p)));
        JsonObject data = new JsonObject();
        data.add("products", out);
        return data;
    }

    private Reply oftenUsed(Request req) {
        String grade = req.require("grade");
        Map<String, JsonObject> uses = req.state().table("used_products");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : SearchRoutes.products(req)) {
            if (p.get("grade").getAsString().equals(grade) && p.get("online").getAsInt() == 1) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject p) -> -uses.values().stream()
                .filter(u -> u.get("productId").getAsString().equals(p.get("_id").getAsString())).count()));
        JsonArray out = new JsonArray();
        list.forEach(p -> out.add(SearchRoutes.bean(req, p)));
        JsonObject data = new JsonObject();
        data.add("topUserUsedProducts", out);
        return Reply.ok(data);
    }

    /** The caller's used products, last used first. */
    private Reply used(Request req) {
        String me = MediaRoutes.caller(req) + "/";
        List<JsonObject> mine = new ArrayList<>();
        req.state().table("used_products").forEach((k, v) -> {
            if (k.startsWith(me)) {
                mine.add(v);
            }
        });
        mine.sort(Comparator.comparingLong((JsonObject u) -> -u.get("at").getAsLong()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : mine) {
            String id = u.get("productId").getAsString();
            SearchRoutes.products(req).stream().filter(p -> p.get("_id").getAsString().equals(id)).forEach(list::add);
        }
        return Reply.ok(products(req, list));
    }

    private Reply unuse(Request req) {
        String id = req.require("productId");
        if (req.state().table("used_products").remove(MediaRoutes.caller(req) + "/" + id) == null) {
            return Reply.fail(601, "没有使用记录: " + id);
        }
        return Reply.ok(null);
    }

    private List<JsonObject> owned(Request req, String table) {
        List<JsonObject> list = new ArrayList<>();
        String me = req.user().id + "/";
        req.state().table(table).forEach((k, v) -> {
            String id = k.substring(me.length());
            if (k.startsWith(me) && SearchRoutes.products(req).stream().anyMatch(p -> p.get("_id").getAsString().equals(id))) {
                list.add(product(req, id));
            }
        });
        list.sort(Comparator.comparing((JsonObject p) -> p.get("_id").getAsString()));
        return list;
    }

    private Reply bought(Request req) {
        return Reply.ok(products(req, owned(req, "purchases")));
    }

    private Reply collected(Request req) {
        JsonArray out = new JsonArray();
        owned(req, "collections").forEach(p -> {
            JsonObject o = new JsonObject();
            o.add("product", SearchRoutes.bean(req, p));
            out.add(o);
        });
        JsonObject data = new JsonObject();
        data.add("products", out);
        return Reply.ok(data);
    }

    private Reply uncollect(Request req) {
        String id = req.require("productId");
        if (req.state().table("collections").remove(req.user().id + "/" + id) == null) {
            return Reply.fail(601, "未收藏: " + id);
        }
        return Reply.ok(null);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private Reply print(Request req) {
        JsonObject p = product(req, req.require("id"));
        String url = req.base() + "/web/print/" + p.get("_id").getAsString() + "?catalogId=" + enc(req.param("catalogId"))
                + "&type=" + enc(req.param("type"));
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return Reply.ok(data);
    }

    private Reply printMistakes(Request req) {
        String ids = req.param("mistakeIds");
        String quizzes = req.param("quizIds");
        if ((ids == null || ids.isEmpty()) && (quizzes == null || quizzes.isEmpty())) {
            throw new Request.BadRequest("缺少参数: mistakeIds");
        }
        String url = req.base() + "/web/print/mistakes?mistakeIds=" + enc(ids) + "&quizIds=" + enc(quizzes)
                + "&subject=" + enc(req.param("subject")) + "&grade=" + enc(req.param("grade"))
                + "&variants=" + enc(req.param("variants"));
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return Reply.ok(data);
    }
}
