package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Seed content: the JSON files in the data directory, read once each. Hand out copies to change. */
public final class SeedData {
    private final Path dir;
    private final Map<String, JsonElement> cache = new ConcurrentHashMap<>();

    public SeedData(Path dir) {
        this.dir = dir;
    }

    public Path dir() {
        return dir;
    }

    public JsonElement load(String file) {
        return cache.computeIfAbsent(file, f -> {
            Path p = dir.resolve(f);
            try {
                return JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException("stub server seed file missing: " + p.toAbsolutePath()
                        + " (set -Dstubserver.data)", e);
            }
        });
    }

    public JsonObject object(String file) {
        return load(file).getAsJsonObject();
    }
}
