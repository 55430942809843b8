package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/** gladiolus: the app's event reports (form field "data", a JSON object), kept in the "reports" table. */
final class ReportRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.post("/gladiolus/report", this::report);
    }

    private Reply report(Request req) {
        JsonElement data;
        try {
            data = JsonParser.parseString(req.require("data"));
        } catch (JsonParseException e) {
            throw new Request.BadRequest("data 不是合法的 JSON");
        }
        if (!data.isJsonObject()) {
            throw new Request.BadRequest("data 不是 JSON 对象");
        }
        String id = req.state().nextId("r");
        JsonObject record = data.getAsJsonObject().deepCopy();
        record.addProperty("_id", id);
        req.state().table("reports").put(id, record);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        return Reply.ok(out);
    }
}
