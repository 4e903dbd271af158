/*
 * Builds RawStats from a vanilla per-player stats JSON file, so players can be scored without
 * being online. It reads the file, takes the stats object and its category sub-objects, pulls
 * single counters from minecraft:custom and sums every entry of the mined, crafted, used,
 * picked-up and dropped categories. Missing objects and keys count as zero, while any read or
 * parse failure turns the whole file into RawStats.EMPTY.
 */
package com.example.playerdominance.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

final class OfflineStatsReader {
    private OfflineStatsReader() {
    }

    static RawStats read(Path file) {
        try {
            // A parse failure, or a root that is not a JSON object, throws here and lands in the
            // catch below.
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            // A missing or non-object stats entry becomes an empty object, so every lookup below
            // yields zero.
            JsonObject stats = root.has("stats") && root.get("stats").isJsonObject()
                ? root.getAsJsonObject("stats") : new JsonObject();

            JsonObject custom = obj(stats, "minecraft:custom");
            JsonObject mined = obj(stats, "minecraft:mined");
            JsonObject crafted = obj(stats, "minecraft:crafted");
            JsonObject used = obj(stats, "minecraft:used");
            JsonObject pickedUp = obj(stats, "minecraft:picked_up");
            JsonObject dropped = obj(stats, "minecraft:dropped");

            // Arguments are positional and must follow RawStats' component order, the same order
            // PlayerStatsService uses for live players.
            return new RawStats(
                value(custom, "minecraft:player_kills"),
                value(custom, "minecraft:mob_kills"),
                value(custom, "minecraft:deaths"),
                value(custom, "minecraft:damage_dealt"),
                value(custom, "minecraft:damage_taken"),
                value(custom, "minecraft:damage_blocked_by_shield"),
                sumAll(mined),
                value(custom, "minecraft:jump"),
                value(custom, "minecraft:play_time"),
                value(custom, "minecraft:walk_one_cm"),
                value(custom, "minecraft:sprint_one_cm"),
                value(custom, "minecraft:swim_one_cm"),
                value(custom, "minecraft:fly_one_cm"),
                sumAll(crafted),
                sumAll(used),
                sumAll(pickedUp),
                sumAll(dropped),
                value(custom, "minecraft:animals_bred"),
                value(custom, "minecraft:fish_caught"),
                value(custom, "minecraft:raid_win"),
                value(custom, "minecraft:raid_trigger")
            );
        } catch (IOException | RuntimeException readOrParseFailure) {
            // Corrupt or unreadable stat file: score it as a profile with no activity.
            return RawStats.EMPTY;
        }
    }

    private static JsonObject obj(JsonObject parent, String key) {
        return parent.has(key) && parent.get(key).isJsonObject()
            ? parent.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * A present but non-numeric value throws, which discards the whole file rather than just this
     * counter.
     */
    private static long value(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsLong() : 0L;
    }

    /**
     * Adds every entry in the category, e.g. stone 40 and dirt 12 under minecraft:mined give 52.
     */
    private static long sumAll(JsonObject obj) {
        long total = 0L;
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            total += entry.getValue().getAsLong();
        }
        return total;
    }
}
