/*
 * Gathers the caller's used_products entries by key prefix, newest first, joined to their
 * products; entries without a matching product are dropped.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The personal tab's footprint: products the signed-in user used (the used_products table), last used first. */
final class PersonalRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/go-discovery/footprints", this::footprints).login();
    }

    private Reply footprints(Request req) {
        if (!"product".equals(req.require("type"))) {
            throw new Request.BadRequest("不支持的类型: " + req.param("type"));
        }
        String me = req.user().id + "/";
        List<JsonObject> mine = new ArrayList<>();
        req.state().table("used_products").forEach((k, v) -> {
            if (k.startsWith(me)) {
                mine.add(v);
            }
        });
        mine.sort(Comparator.comparingLong((JsonObject u) -> -u.get("at").getAsLong()));
        JsonArray views = new JsonArray();
        for (JsonObject u : mine) {
            String id = u.get("productId").getAsString();
            SearchRoutes.products(req).stream().filter(p -> p.get("_id").getAsString().equals(id)).forEach(p -> {
                JsonObject o = new JsonObject();
                o.add("product", SearchRoutes.bean(req, p));
                o.addProperty("targetId", id);
                views.add(o);
            });
        }
        JsonObject data = new JsonObject();
        data.add("views", views);
        return Reply.ok(data);
    }
}
