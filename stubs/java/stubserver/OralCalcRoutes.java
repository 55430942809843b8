package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Oral-calculation practice of a study content (seed: study.json, content type oralCalculation).
 * A seed equation is a spaced string such as "9 - [5] = 4"; the bracketed item is the blank. The
 * commit puts each answer in its blank and works the arithmetic out to give right or wrong.
 * Records of a signed-in user go to the table "ocRecords".
 */
final class OralCalcRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/go-discovery/oral-calculation/{learningListId}/{contentId}", this::practice);
        router.post("/go-discovery/oral-calculation/{learningListId}/{contentId}/records", this::commit);
    }

    private static JsonObject practiceContent(Request req) {
        JsonObject c = StudyRoutes.content(req, req.pathParam("learningListId"), req.pathParam("contentId"));
        if (!"oralCalculation".equals(c.get("type").getAsString())) {
            throw new Request.BadRequest("该内容不是口算练习");
        }
        return c;
    }

    static boolean isSymbol(String s) {
        return "+-×÷=<>".contains(s) && s.length() == 1;
    }

    private Reply practice(Request req) {
        JsonObject c = practiceContent(req);
        JsonArray equations = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("equations")) {
            JsonArray items = new JsonArray();
            boolean afterRelation = false;
            for (String tok : e.getAsString().split(" ")) {
                boolean blank = tok.startsWith("[");
                String v = blank ? tok.substring(1, tok.length() - 1) : tok;
                JsonObject item = new JsonObject();
                item.addProperty("type", isSymbol(v) ? "symbol" : afterRelation ? "result" : "number");
                item.addProperty("value", blank ? "" : v);
                item.addProperty("isBlank", blank);
                items.add(item);
                afterRelation |= "=<>".contains(v) && v.length() == 1;
            }
            JsonObject eq = new JsonObject();
            eq.add("items", items);
            eq.addProperty("symbolLevel", c.get("symbolLevel").getAsInt());
            equations.add(eq);
        }
        JsonObject d = new JsonObject();
        d.add("equations", equations);
        return Reply.ok(d);
    }

    private Reply commit(Request req) {
        JsonObject c = practiceContent(req);
        JsonObject body = req.json();
        if (body == null || !body.has("equations")) {
            throw new Request.BadRequest("缺少参数: equations");
        }
        JsonArray sent = body.getAsJsonArray("equations");
        JsonArray seedEqs = c.getAsJsonArray("equations");
        if (sent.size() != seedEqs.size()) {
            throw new Request.BadRequest("题目数量不符");
        }
        JsonArray out = new JsonArray();
        int right = 0;
        for (int i = 0; i < sent.size(); i++) {
            String[] toks = seedEqs.get(i).getAsString().split(" ");
            JsonArray items = sent.get(i).getAsJsonObject().getAsJsonArray("items");
            if (items.size() != toks.length) {
                throw new Request.BadRequest("第" + (i + 1) + "题格式不符");
            }
            List<String> filled = new ArrayList<>();
            JsonArray outItems = new JsonArray();
            for (int k = 0; k < toks.length; k++) {
                boolean blank = toks[k].startsWith("[");
                String answer = items.get(k).getAsJsonObject().has("userAnswer")
                        ? items.get(k).getAsJsonObject().get("userAnswer").getAsString().trim() : "";
                filled.add(blank ? answer : toks[k]);
                JsonObject o = new JsonObject();
                String v = blank ? toks[k].substring(1, toks[k].length() - 1) : toks[k];
                o.addProperty("type", isSymbol(v) ? "symbol" : "number");
                o.addProperty("value", v);
                o.addProperty("isBlank", blank);
                o.addProperty("userAnswer", blank ? answer : "");
                outItems.add(o);
            }
            boolean ok = holds(filled);
            if (ok) {
                right++;
            }
            JsonObject eq = new JsonObject();
            eq.addProperty("isRight", ok);
            eq.add("items", outItems);
            out.add(eq);
        }
        int used = body.has("usedTime") ? body.get("usedTime").getAsInt() : 0;
        State.User u = req.user();
        if (u != null) {
            JsonObject rec = new JsonObject();
            rec.addProperty("userId", u.id);
            rec.addProperty("contentId", req.pathParam("contentId"));
            rec.addProperty("right", right);
            rec.addProperty("total", sent.size());
            rec.addProperty("usedTime", used);
            req.state().table("ocRecords").put(req.state().nextId("oc"), rec);
        }
        JsonObject d = new JsonObject();
        d.addProperty("name", c.get("name").getAsString());
        d.addProperty("usedTime", used);
        d.add("equations", out);
        return Reply.ok(d);
    }

    /** Whether "a op b ... rel c ..." holds; × and ÷ bind before + and -. */
    static boolean holds(List<String> toks) {
        int rel = -1;
        for (int i = 0; i < toks.size(); i++) {
            if (toks.get(i).length() == 1 && "=<>".contains(toks.get(i))) {
                rel = i;
                break;
            }
        }
        if (rel < 0) {
            return false;
        }
        Double l = eval(toks.subList(0, rel));
        Double r = eval(toks.subList(rel + 1, toks.size()));
        if (l == null || r == null) {
            return false;
        }
        switch (toks.get(rel)) {
            case "=": return Math.abs(l - r) < 1e-9;
            case "<": return l < r - 1e-9;
            default: return l > r + 1e-9;
        }
    }

    private static Double eval(List<String> toks) {
        if (toks.isEmpty() || toks.size() % 2 == 0) {
            return null;
        }
        double sum = 0;
        double term;
        String addOp = "+";
        try {
            term = Double.parseDouble(toks.get(0));
            for (int i = 1; i < toks.size(); i += 2) {
                String op = toks.get(i);
                double v = Double.parseDouble(toks.get(i + 1));
                switch (op) {
                    case "×": term *= v; break;
                    case "÷":
                        if (v == 0) {
                            return null;
                        }
                        term /= v;
                        break;
                    case "+": case "-":
                        sum += "+".equals(addOp) ? term : -term;
                        addOp = op;
                        term = v;
                        break;
                    default: return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return sum + ("+".equals(addOp) ? term : -term);
    }
}
