// Stand-in for the host's (Minecraft's) name cache: the profiles listed in usercache.json.
package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final List<GameProfile> profiles = new ArrayList<>();

    /** A missing or unreadable file leaves the cache empty, as on a new server. */
    public GameProfileCache(Path file) {
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                profiles.add(new GameProfile(UUID.fromString(entry.get("uuid").getAsString()),
                        entry.get("name").getAsString()));
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    public Optional<GameProfile> get(UUID id) {
        return profiles.stream().filter(p -> p.getId().equals(id)).findFirst();
    }

    public Optional<GameProfile> get(String name) {
        return profiles.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
