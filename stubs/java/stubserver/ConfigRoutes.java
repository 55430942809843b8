package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Remote config: the hotfix config (raw JSON, outside the envelope), the app config with its URL
 * whitelist and the Android release, and the release's package. Seed: config.json.
 */
final class ConfigRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/android_config", this::hotfix);
        router.get("/go-discovery/config", this::config);
    }

    private Reply hotfix(Request req) {
        return Reply.json(200, req.state().config().getAsJsonObject("hotfix").deepCopy());
    }

    private Reply config(Request req) throws IOException {
        JsonObject seed = req.state().config();
        JsonArray whiteList = seed.getAsJsonArray("urlWhiteList").deepCopy();
        JsonElement ownHost = new JsonPrimitive(req.host());
        if (!whiteList.contains(ownHost)) {
            whiteList.add(ownHost);
        }
        JsonObject common = new JsonObject();
        common.add("urlWhiteList", whiteList);

        JsonObject android = seed.getAsJsonObject("android").deepCopy();
        String version = android.get("currentVersion").getAsString();
        String path = "/static/apk/app-" + version + ".apk";
        State.StoredFile apk = req.state().file(path);
        if (apk == null) {
            req.state().putFile(path, "application/vnd.android.package-archive", packageFor(version));
            apk = req.state().file(path);
        }
        android.addProperty("dlUrl", req.base() + path);
        android.addProperty("md5", md5(apk.bytes));
        android.addProperty("size", apk.bytes.length);

        JsonObject data = new JsonObject();
        data.add("common", common);
        data.add("android", android);
        return Reply.ok(data);
    }

    /** A small zip standing in for the release's package. */
    static byte[] packageFor(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("stand-in package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
