package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * go-discovery Chinese characters: the study sets of characters.json ("masteries", one per grade,
 * volume and textbook version). The filter lists the grades, volumes and versions in seed order
 * and the options tree grade -> volume -> version -> [set id]; a set's source is its cover (a
 * solid PNG this server serves) and its catalogue. Both need a VIP session, as the app only asks
 * after its VIP check.
 */
final class CharacterRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        for (JsonElement e : server.data().object("characters.json").getAsJsonArray("masteries")) {
            JsonObject m = e.getAsJsonObject();
            server.state().putFile(coverPath(m), "image/png",
                    Png.solid(90, 120, Integer.parseInt(m.get("rgb").getAsString(), 16)));
        }
        router.get("/go-discovery/characters/filter", this::filter).login();
        router.get("/go-discovery/characters/{masteryId}", this::source).login();
    }

    private static String coverPath(JsonObject m) {
        return "/static/characters/" + m.get("id").getAsString() + ".png";
    }

    private static JsonArray masteries(Request req) {
        return req.data().object("characters.json").getAsJsonArray("masteries");
    }

    private Reply filter(Request req) {
        Set<String> grades = new LinkedHashSet<>();
        Set<String> volumes = new LinkedHashSet<>();
        Set<String> versions = new LinkedHashSet<>();
        JsonObject options = new JsonObject();
        for (JsonElement e : masteries(req)) {
            JsonObject m = e.getAsJsonObject();
            String grade = m.get("grade").getAsString();
            String volume = m.get("volume").getAsString();
            String version = m.get("version").getAsString();
            grades.add(grade);
            volumes.add(volume);
            versions.add(version);
            if (!options.has(grade)) {
                options.add(grade, new JsonObject());
            }
            JsonObject byVolume = options.getAsJsonObject(grade);
            if (!byVolume.has(volume)) {
                byVolume.add(volume, new JsonObject());
            }
            JsonObject byVersion = byVolume.getAsJsonObject(volume);
            if (!byVersion.has(version)) {
                byVersion.add(version, new JsonArray());
            }
            byVersion.getAsJsonArray(version).add(m.get("id").getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("grades", Reply.GSON.toJsonTree(grades));
        data.add("volumes", Reply.GSON.toJsonTree(volumes));
        data.add("versions", Reply.GSON.toJsonTree(versions));
        data.add("options", options);
        return Reply.ok(data);
    }

    private Reply source(Request req) {
        String id = req.pathParam("masteryId");
        for (JsonElement e : masteries(req)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(id)) {
                JsonObject info = new JsonObject();
                info.addProperty("cover", req.base() + coverPath(m));
                JsonObject data = new JsonObject();
                data.add("info", info);
                data.add("catalogs", m.getAsJsonArray("catalogs").deepCopy());
                return Reply.ok(data);
            }
        }
        return Reply.fail(404, "没有这套生字");
    }
}
