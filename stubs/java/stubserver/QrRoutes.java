package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

/**
 * discovery QR parse: the raw content of a scanned code read as what it points to. A web address
 * of this server's pages is a relative page (bizType 10), another web address is opened as given
 * (0); "zxb:audio/{productId}/{audioId}" plays a product's audio (30, site 1),
 * "zxb:characters" opens the Chinese-character study (30, site 2), "zxb:book/{productId}" a
 * book's page (11); anything else, or an unknown product, is not recognised (20).
 * go-discovery barcode: the books printed with an EAN-13 (qrcodes.json "barcodes"), online ones
 * as current and offline ones as previous.
 */
final class QrRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.post("/discovery/qrcode", this::parse);
        router.get("/go-discovery/barcode", this::barcode);
    }

    private static JsonObject product(Request req, String id) {
        for (JsonObject p : SearchRoutes.products(req)) {
            if (p.get("_id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Reply parse(Request req) {
        if (!"2".equals(req.require("qrType"))) {
            return Reply.fail(601, "不支持的二维码类型");
        }
        String raw = req.require("rawContent").trim();
        JsonObject data = new JsonObject();
        int bizType = 20;
        String redirect = null;
        JsonObject params = null;
        String[] parts = raw.startsWith("zxb:") ? raw.substring(4).split("/") : new String[0];
        if (raw.startsWith("http://") || raw.startsWith("https://")) {
            String web = req.base() + "/web";
            bizType = raw.startsWith(web + "/") ? 10 : 0;
            redirect = bizType == 10 ? raw.substring(web.length()) : URI.create(raw).toString();
        } else if (parts.length == 3 && parts[0].equals("audio") && product(req, parts[1]) != null) {
            bizType = 30;
            params = new JsonObject();
            params.addProperty("productId", parts[1]);
            params.addProperty("audioId", parts[2]);
            params.addProperty("site", 1);
        } else if (parts.length == 1 && parts[0].equals("characters")) {
            bizType = 30;
            params = new JsonObject();
            params.addProperty("site", 2);
        } else if (parts.length == 2 && parts[0].equals("book") && product(req, parts[1]) != null) {
            bizType = 11;
            redirect = req.base() + "/web/products/" + parts[1];
        }
        data.addProperty("bizType", bizType);
        data.addProperty("describe", bizType == 20 ? "无法识别的二维码" : raw);
        data.addProperty("redirect", redirect);
        data.add("params", params);
        return Reply.ok(data);
    }

    private Reply barcode(Request req) {
        String code = req.require("barcode");
        JsonArray current = new JsonArray();
        JsonArray previous = new JsonArray();
        for (JsonElement e : req.data().object("qrcodes.json").getAsJsonArray("barcodes")) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.get("barcode").getAsString().equals(code)) {
                continue;
            }
            for (JsonElement id : entry.getAsJsonArray("products")) {
                JsonObject p = product(req, id.getAsString());
                if (p != null) {
                    (p.get("online").getAsInt() == 1 ? current : previous).add(SearchRoutes.bean(req, p));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("currentProducts", current);
        data.add("previousProducts", previous);
        return Reply.ok(data);
    }
}
