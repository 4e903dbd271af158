package com.example.playerdominance.aeroclaims;

import com.example.playerdominance.config.Config;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Bridges AeroClaims -> stats.
 *
 * Periodically runs the console command
 *
 *   /aeroclaims sublevels dump
 *
 * reads the JSON dump file it writes (path from config, relative to the
 * world save folder) and builds a leaderboard of sub-level counts per owner.
 *
 * The dump file's schema is not known for certain, so several common
 * field names are tried for the owner, UUID and size. If no entry yields
 * an owner, a one-time message lists the first entry's keys.
 */
public final class AeroClaimsBridge {
    private final MinecraftServer server;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Replaced wholesale by refresh on the scheduler thread and read from other threads. Readers
     * see one complete list or the next, never a partial one.
     */
    private volatile List<AeroClaimSummary> leaderboard = List.of();
    private ScheduledExecutorService scheduler;
    /**
     * Only touched on the scheduler thread. A new bridge per server start means the warning can
     * appear again after a restart.
     */
    private boolean warnedAboutSchema = false;

    public AeroClaimsBridge(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        if (!Config.AEROCLAIMS_ENABLED.get()) return;
        int interval = Config.AEROCLAIMS_UPDATE_INTERVAL_SECONDS.get();
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "playerdominance-aeroclaims");
            t.setDaemon(true);
            return t;
        });
        // First refresh 10 seconds after start, then interval seconds after each run finishes.
        scheduler.scheduleWithFixedDelay(this::refreshSafely, 10, interval, TimeUnit.SECONDS);
    }

    public void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public boolean enabled() {
        return Config.AEROCLAIMS_ENABLED.get();
    }

    /** Leaderboard of ALL claim counts, no display-capping applied. */
    public List<AeroClaimSummary> leaderboard() {
        return leaderboard;
    }

    /** Claim count for a specific player UUID (0 if they have none). */
    public int countForUuid(UUID playerUuid) {
        // playerUuid must not be null. Entries known only by name carry a null ownerUuid and never
        // match.
        for (AeroClaimSummary s : leaderboard) {
            if (playerUuid.equals(s.ownerUuid())) return s.subLevelCount();
        }
        return 0;
    }

    /**
     * 1-based rank of a player by claim count. Players not on the
     * leaderboard rank just after everyone listed.
     */
    public int rankForUuid(UUID playerUuid) {
        // Taken into a local so size() and get() work on the same list even if a refresh swaps it.
        List<AeroClaimSummary> list = leaderboard;
        for (int i = 0; i < list.size(); i++) {
            if (playerUuid.equals(list.get(i).ownerUuid())) return i + 1;
        }
        // Example: with 3 owners listed, an unlisted player gets rank 4. Equal counts still get
        // distinct ranks, in list order.
        return list.size() + 1;
    }

    /**
     * Catches everything: an exception escaping a scheduled task would cancel every later run.
     * shutdownNow interrupting the sleep also ends up here.
     */
    public void refreshSafely() {
        try {
            refresh();
        } catch (Exception e) {
            server.sendSystemMessage(Component.literal(
                    "[Player Dominance] AeroClaims update failed: " + e.getMessage()));
        }
    }

    private void refresh() throws InterruptedException {
        // Step 1: run the Aeronautics Claims command to regenerate the dump
        server.execute(() -> server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(),
                "aeroclaims sublevels dump"));

        // The command is only queued to the server thread above. The read below uses whatever file
        // is on disk after this wait.
        Thread.sleep(2000); // the command runs on the server thread; give it time to write the file

        // Step 2: read the file it wrote
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        // The config value is resolved against the world save folder. An absolute path replaces
        // that root.
        Path dumpFile = worldRoot.resolve(Config.AEROCLAIMS_DUMP_FILE_PATH.get());
        if (!Files.exists(dumpFile)) {
            server.sendSystemMessage(Component.literal(
                    "[Player Dominance] AeroClaims: file not found at " + dumpFile
                            + " - check aeroClaims.dumpFilePath in config (it's relative to the world save folder), and that Aeronautics Claims is installed."));
            return;
        }

        try {
            String text = Files.readString(dumpFile);
            List<JsonObject> entries = extractEntries(text);

            Map<UUID, AeroClaimSummary> byOwner = new LinkedHashMap<>();
            boolean anyParsed = false;
            for (JsonObject entry : entries) {
                // Skip obviously-dead/inactive entries if the field exists at all
                if (entry.has("active") && !entry.get("active").getAsBoolean()) continue;

                String ownerName = firstString(entry, "owner", "ownerName", "nickname", "player", "playerName");
                UUID ownerUuid = firstUuid(entry, "ownerUuid", "owner_uuid", "ownerId");
                if (ownerName == null && ownerUuid == null) continue;

                // A name-only entry is keyed by a UUID derived from the name. Repeats of that name
                // group together, but apart from entries carrying a real UUID.
                UUID key = ownerUuid != null ? ownerUuid : UUID.nameUUIDFromBytes(ownerName.getBytes());
                // 0 when no size key holds a number.
                long size = firstLong(entry, "blocksUsed", "size", "blocks", "blockCount", "claimSize");
                anyParsed = true;

                AeroClaimSummary existing = byOwner.get(key);
                // Latest non-null name wins; "?" only if no entry for this key ever gave a name.
                String name = ownerName != null ? ownerName : (existing != null ? existing.owner() : "?");
                byOwner.put(key, existing == null
                        ? new AeroClaimSummary(name, ownerUuid, 1, size)
                        : new AeroClaimSummary(name, ownerUuid, existing.subLevelCount() + 1, existing.totalSize() + size));
            }

            // Help diagnose a schema guess being wrong - only warns once, so
            // it doesn't repeat on every refresh.
            if (!entries.isEmpty() && !anyParsed && !warnedAboutSchema) {
                warnedAboutSchema = true;
                JsonObject sample = entries.get(0);
                server.sendSystemMessage(Component.literal(
                        "[Player Dominance] AeroClaims: found " + entries.size()
                                + " sub-level(s) but couldn't identify an owner field. First entry's keys: "
                                + sample.keySet() + " - share this line so the parser can be corrected."));
            }

            List<AeroClaimSummary> list = new ArrayList<>(byOwner.values());
            // List.sort is stable, so owners with equal counts keep first-seen dump order.
            list.sort(Comparator.comparingInt(AeroClaimSummary::subLevelCount).reversed());
            // Published before the file write, so a failed write leaves the in-memory leaderboard
            // current.
            leaderboard = list;
            writeLeaderboard(list);
        } catch (IOException e) {
            server.sendSystemMessage(Component.literal("[Player Dominance] AeroClaims: failed to read dump file: " + e.getMessage()));
        }
    }

    // Handles any of the common shapes this file might be in:
    //   1. a bare JSON array:      [ {...}, {...} ]
    //   2. keyed by sub-level id:  { "0": {...}, "1": {...} }
    //   3. a wrapper containing a common list-key: { "sublevels": [...] }
    private static List<JsonObject> extractEntries(String text) {
        // Malformed JSON throws an unchecked exception the IOException catch does not take. It
        // reaches refreshSafely, and the old leaderboard stays.
        JsonElement root = JsonParser.parseString(text);
        List<JsonObject> result = new ArrayList<>();

        if (root.isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray()) {
                if (el.isJsonObject()) result.add(el.getAsJsonObject());
            }
            return result;
        }

        // A primitive or null root yields no entries, so the leaderboard becomes empty.
        if (!root.isJsonObject()) return result;
        JsonObject obj = root.getAsJsonObject();

        // Keys are tried in this order; the first one holding an array wins, even if it is empty.
        for (String key : new String[]{"sublevels", "subLevels", "subLevelList", "claims", "data", "entries"}) {
            if (obj.has(key) && obj.get(key).isJsonArray()) {
                for (JsonElement el : obj.getAsJsonArray(key)) {
                    if (el.isJsonObject()) result.add(el.getAsJsonObject());
                }
                return result;
            }
        }

        // Assume map-of-id-to-object shape
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            // Map keys are ignored; non-object values are skipped.
            if (e.getValue().isJsonObject()) result.add(e.getValue().getAsJsonObject());
        }
        return result;
    }

    private static String firstString(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (obj.has(key) && !obj.get(key).isJsonNull()) {
                // Numbers come back as their text. Arrays and objects throw, and the next key is
                // tried.
                try { return obj.get(key).getAsString(); } catch (Exception ignored) { }
            }
        }
        return null;
    }

    private static UUID firstUuid(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (obj.has(key) && !obj.get(key).isJsonNull()) {
                try { return UUID.fromString(obj.get(key).getAsString()); } catch (Exception ignored) { }
            }
        }
        return null;
    }

    private static long firstLong(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (obj.has(key) && !obj.get(key).isJsonNull()) {
                try { return obj.get(key).getAsLong(); } catch (Exception ignored) { }
            }
        }
        return 0;
    }

    private void writeLeaderboard(List<AeroClaimSummary> list) {
        try {
            // Resolved against the server directory, not the world folder. The file is overwritten
            // on each refresh.
            Path dir = server.getFile("playerdominance/stats");
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("aeroclaims-leaderboard.json"), gson.toJson(list));
        } catch (IOException ignored) { }
    }
}
