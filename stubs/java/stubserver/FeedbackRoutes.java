package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Feedback (FAQ) centre. appapi labels: the label categories of feedback.json holding labels for
 * the asked input_type, sent at the top level of the reply as "labels" (the app reads them
 * there), each label with its image/text/contact inputs and the help page of its annotation.
 * discovery product FAQ info: a product's title, grade ("7年级") and subject (from its title).
 * appapi feedback: a commit is kept in the "feedbacks" table; a label that wants text refuses an
 * empty one, and text over 100 or contact over 20 characters is refused.
 */
final class FeedbackRoutes implements Area {
    private static final String[] SUBJECTS = {"语文", "数学", "英语"};

    @Override
    public void register(Router router, StubServer server) {
        router.get("/appapi/faq/labels", this::labels);
        router.post("/appapi/faq/feedback", this::commit);
        router.get("/discovery/products/{id}/faq", this::productInfo);
    }

    private static JsonObject input(boolean exists, String text, boolean require, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("exists", exists);
        o.addProperty("text", text);
        o.addProperty("require", require);
        o.addProperty("url", url);
        return o;
    }

    private static JsonObject label(Request req, String id) {
        for (JsonElement c : req.data().object("feedback.json").getAsJsonArray("categories")) {
            for (JsonElement l : c.getAsJsonObject().getAsJsonArray("labels")) {
                if (l.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return l.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private Reply labels(Request req) {
        String inputType = req.require("input_type");
        JsonArray categories = new JsonArray();
        for (JsonElement e : req.data().object("feedback.json").getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray labels = new JsonArray();
            for (JsonElement le : c.getAsJsonArray("labels")) {
                JsonObject l = le.getAsJsonObject();
                boolean wanted = false;
                for (JsonElement t : l.getAsJsonArray("inputTypes")) {
                    wanted |= t.getAsString().equals(inputType);
                }
                if (!wanted) {
                    continue;
                }
                String text = l.get("text").getAsString();
                JsonObject o = new JsonObject();
                o.addProperty("id", l.get("id").getAsString());
                o.addProperty("name", l.get("name").getAsString());
                o.add("input_image", input(l.get("image").getAsBoolean(), "上传图片", false, null));
                o.add("input_text", input(!text.isEmpty(), text, l.get("textRequired").getAsBoolean(), null));
                o.add("input_contact", input(l.get("contact").getAsBoolean(), "手机号或QQ号", false, null));
                boolean help = l.has("help");
                o.add("input_annotation", input(help, help ? l.get("annotation").getAsString() : null, false,
                        help ? req.base() + "/web/" + l.get("help").getAsString() + "?label=" + l.get("id").getAsString() : null));
                labels.add(o);
            }
            if (labels.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("labels_type_name", c.get("name").getAsString());
                o.add("labels", labels);
                categories.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "");
        body.add("labels", categories);
        return Reply.json(200, body);
    }

    private Reply commit(Request req) {
        JsonObject label = label(req, req.require("label_id"));
        if (label == null) {
            return Reply.fail(601, "反馈标签不存在");
        }
        String text = req.param("input_text") == null ? "" : req.param("input_text");
        String contact = req.param("input_contact") == null ? "" : req.param("input_contact");
        if (label.get("textRequired").getAsBoolean() && text.trim().isEmpty()) {
            return Reply.fail(601, "请填写反馈内容");
        }
        if (text.length() > 100 || contact.length() > 20) {
            return Reply.fail(601, "反馈内容过长");
        }
        JsonObject record = new JsonObject();
        String id = req.state().nextId("feedback");
        record.addProperty("_id", id);
        for (String name : new String[]{"product_id", "product_name", "label_id", "input_type", "device",
                "topic_id", "account", "account_id", "cell_name", "topic_number", "input_image",
                "input_text", "input_contact", "metadata"}) {
            record.addProperty(name, req.param(name));
        }
        req.state().table("feedbacks").put(id, record);
        JsonObject data = new JsonObject();
        data.addProperty("_id", id);
        return Reply.ok(data);
    }

    private Reply productInfo(Request req) {
        String id = req.pathParam("id");
        for (JsonObject p : SearchRoutes.products(req)) {
            if (!p.get("_id").getAsString().equals(id)) {
                continue;
            }
            String title = p.get("title").getAsString();
            JsonObject basic = new JsonObject();
            basic.addProperty("title", title);
            JsonArray grade = new JsonArray();
            grade.add(p.get("grade").getAsInt() + "年级");
            basic.add("grade", grade);
            JsonArray subject = new JsonArray();
            for (String s : SUBJECTS) {
                if (title.contains(s)) {
                    subject.add(s);
                }
            }
            basic.add("subject", subject);
            JsonObject product = new JsonObject();
            product.addProperty("id", id);
            JsonArray packs = new JsonArray();
            packs.add(p.get("salesPackType").getAsInt());
            product.add("salesPackTypes", packs);
            product.add("basicInfo", basic);
            JsonObject data = new JsonObject();
            data.addProperty("isBought", false);
            data.add("product", product);
            return Reply.ok(data);
        }
        return Reply.fail(404, "商品不存在");
    }
}
