// Stand-in for the host's (Minecraft's) server-side stat counter, read from a vanilla stats file:
// {"stats": {"minecraft:custom": {"minecraft:jump": 12, ...}, "minecraft:mined": {...}, ...}}.
package net.minecraft.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class ServerStatsCounter extends StatsCounter {
    /** A missing or unreadable file leaves every count at zero, as for a new player. */
    public ServerStatsCounter(Path file) {
        if (!Files.exists(file)) {
            return;
        }
        try {
            JsonElement stats = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("stats");
            for (Map.Entry<String, JsonElement> section : stats.getAsJsonObject().entrySet()) {
                StatType<String> type = Stats.TYPES.get(section.getKey());
                if (type == null) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> entry : section.getValue().getAsJsonObject().entrySet()) {
                    counts.put(type.get(entry.getKey()), entry.getValue().getAsInt());
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Couldn't read statistics file " + file + ": " + e);
        }
    }
}
