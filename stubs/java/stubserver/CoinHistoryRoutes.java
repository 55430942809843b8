package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * payment, my account's two lists, read from the orders PayRoutes keeps ("orders" table): the
 * consume history (orders that spent coins) and the order history (orders paid with money, type 3
 * "book purchase"), newest first, paged by perPage/currentPage (from 0). Amounts in fen.
 */
final class CoinHistoryRoutes implements Area {
    private static final Set<String> DONE = Set.of("completed", "paid", "applied");
    private static final Map<String, String> METHODS = Map.of("alipay", "支付宝", "wxpay", "微信支付", "qqwallet", "QQ钱包");

    @Override
    public void register(Router router, StubServer server) {
        router.get("/payment/coins/consume-history", this::consumeHistory).login();
        router.get("/payment/coins/recharge-history", this::rechargeHistory).login();
    }

    /** The caller's finished orders, newest first, cut to the page asked for. */
    private static List<JsonObject> page(Request req, boolean spentCoins) {
        String userId = req.user().id;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : req.state().table("orders").values()) {
            if (!userId.equals(o.get("userId").getAsString()) || !o.has("status")
                    || !DONE.contains(o.get("status").getAsString())) {
                continue;
            }
            boolean coins = o.has("coins") && o.get("coins").getAsInt() > 0;
            boolean money = o.has("method") && METHODS.containsKey(o.get("method").getAsString());
            if (spentCoins ? coins : money) {
                all.add(o);
            }
        }
        all.sort(Comparator.comparingLong((JsonObject o) -> time(o)).reversed());
        long perPage = Long.parseLong(req.require("perPage"));
        long from = Long.parseLong(req.require("currentPage")) * perPage;
        if (from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + perPage));
    }

    private static long time(JsonObject order) {
        return (order.has("paid_at") ? order.get("paid_at") : order.get("created_at")).getAsLong();
    }

    private Reply consumeHistory(Request req) {
        JsonArray trades = new JsonArray();
        for (JsonObject o : page(req, true)) {
            JsonObject t = new JsonObject();
            t.addProperty("trade_id", o.get("uuid").getAsString());
            t.addProperty("content", o.get("content").getAsString());
            t.addProperty("pay_coins", o.get("coins").getAsInt());
            t.addProperty("pay_method", 0);
            t.addProperty("valid_time", "永久有效");
            t.addProperty("created_at", time(o));
            t.addProperty("app", "app");
            trades.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("trades", trades);
        return Reply.ok(data);
    }

    private Reply rechargeHistory(Request req) {
        JsonArray orders = new JsonArray();
        for (JsonObject o : page(req, false)) {
            JsonObject r = new JsonObject();
            r.addProperty("uuid", o.get("uuid").getAsString());
            r.addProperty("content", o.get("content").getAsString());
            r.addProperty("type", 3);
            r.addProperty("actual_amount", o.get("price").getAsInt());
            r.addProperty("total_amount", o.get("total").getAsInt());
            r.addProperty("created_at", time(o));
            r.addProperty("payment_sp_text", METHODS.get(o.get("method").getAsString()));
            r.addProperty("app", "app");
            orders.add(r);
        }
        JsonObject data = new JsonObject();
        data.addProperty("coins", req.state().coins(req.user().id));
        data.add("orders", orders);
        return Reply.ok(data);
    }
}
