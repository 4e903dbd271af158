/*
 * Keeps the latest snapshot of every known player in a concurrent map keyed by UUID, mirrored to
 * one pretty-printed JSON file per player plus a leaderboard.json holding all snapshots sorted by
 * overall score. The constructor loads the saved files, so the map is filled before any other
 * call. Online players are scored through PlayerStatsService and written on each record call,
 * while players known only from the world's vanilla stat files are added by
 * backfillFromVanillaStats through OfflineStatsReader, ScoreEngine and ClassificationTiers.
 * Rankings are computed on demand by re-sorting the map per category.
 */
package com.example.playerdominance.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToDoubleFunction;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.storage.LevelResource;

public final class PersistentStatsStore {
    private final MinecraftServer server;
    private final PlayerStatsService live;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Concurrent map, so lookups, sorting and iteration can run while snapshots are being
     * replaced.
     */
    private final Map<UUID, PlayerSnapshot> records = new ConcurrentHashMap<>();

    public PersistentStatsStore(MinecraftServer server, PlayerStatsService live) {
        this.server = server;
        this.live = live;
        // Loading here means lookups and rankings include previously saved players before any new
        // snapshot is recorded.
        loadAll();
    }

    private Path dir() {
        return server.getFile("playerdominance/stats");
    }

    private Path fileFor(UUID uuid) {
        return dir().resolve(uuid + ".json");
    }

    private void loadAll() {
        Path dir = dir();
        if (!Files.isDirectory(dir)) {
            return;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path path : stream) {
                // The leaderboard sits in the same directory and matches the glob, but holds a
                // list of snapshots rather than one, so it is not read as a player record.
                if (path.getFileName().toString().equals("leaderboard.json")) {
                    continue;
                }
                try {
                    // A file holding JSON null is dropped too; if two files carry the same UUID,
                    // whichever is read last wins.
                    PlayerSnapshot snap = gson.fromJson(Files.readString(path), PlayerSnapshot.class);
                    if (snap != null) {
                        records.put(snap.uuid(), snap);
                    }
                } catch (Exception ignored) {
                    // Skip unreadable/corrupt stat files rather than failing the whole load.
                }
            }
        } catch (IOException ignored) {
            // Directory listing failed; continue with whatever records were loaded.
        }
    }

    public PlayerSnapshot recordOnline(ServerPlayer player) {
        // Replaces any earlier snapshot for this UUID in memory and on disk, and returns the new
        // one to the caller.
        PlayerSnapshot snap = live.snapshot(player, true);
        records.put(snap.uuid(), snap);
        writeToDisk(snap);
        return snap;
    }

    public void recordOffline(ServerPlayer player) {
        // Same as recordOnline but marks the snapshot offline, capturing the player's stats at the
        // moment of the call.
        PlayerSnapshot snap = live.snapshot(player, false);
        records.put(snap.uuid(), snap);
        writeToDisk(snap);
    }

    public void refreshAllOnline() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            recordOnline(player);
        }
        // The leaderboard is written once, after every online player has been recorded, so it
        // reflects all their new scores.
        writeLeaderboard();
    }

    public Collection<PlayerSnapshot> all() {
        // Returns the map's live value view, not a copy, so later record calls show through it.
        return records.values();
    }

    public Optional<PlayerSnapshot> byUuid(UUID uuid) {
        return Optional.ofNullable(records.get(uuid));
    }

    public Optional<PlayerSnapshot> byName(String name) {
        // Name matching ignores case; if two records share a name, which one is returned depends
        // on the map's iteration order.
        return records.values().stream()
            .filter(s -> s.name().equalsIgnoreCase(name))
            .findFirst();
    }

    public List<PlayerSnapshot> sortedByOverall() {
        return sortedByCategory(CategoryScores::overall);
    }

    public List<PlayerSnapshot> sortedByCategory(ToDoubleFunction<CategoryScores> selector) {
        List<PlayerSnapshot> list = new ArrayList<>(records.values());
        // Highest score first; List.sort is stable, so ties keep the map's iteration order.
        list.sort(Comparator
            .comparingDouble((PlayerSnapshot s) -> selector.applyAsDouble(s.scores()))
            .reversed());
        return list;
    }

    public PlayerRanking rankingFor(UUID uuid) {
        List<PlayerSnapshot> byOverall = sortedByOverall();
        int total = byOverall.size();
        // indexOf is zero-based, so adding one gives rank 1 to the top player; a UUID with no
        // record gets rank total + 1.
        int overallRank = indexOf(byOverall, uuid) + 1;

        // The top player gets 100 and the bottom 0: with 4 players, rank 2 gives 100 * (4 - 2) / 3
        // = 66.67 after rounding; a lone player gets 100.
        double percentile = total <= 1 ? 100.0 : 100.0 * (total - overallRank) / (total - 1);

        // Insertion order keeps the categories in the same fixed sequence for every ranking.
        Map<String, Integer> categoryRanks = new LinkedHashMap<>();
        categoryRanks.put("combat", rank(uuid, CategoryScores::combat));
        categoryRanks.put("pve", rank(uuid, CategoryScores::pve));
        categoryRanks.put("pvp", rank(uuid, CategoryScores::pvp));
        categoryRanks.put("survival", rank(uuid, CategoryScores::survival));
        categoryRanks.put("mobility", rank(uuid, CategoryScores::mobility));
        categoryRanks.put("exploration", rank(uuid, CategoryScores::exploration));
        categoryRanks.put("miningEngineering", rank(uuid, CategoryScores::miningEngineering));
        categoryRanks.put("economyActivity", rank(uuid, CategoryScores::economyActivity));

        return new PlayerRanking(overallRank, total, round2(percentile), categoryRanks);
    }

    /**
     * Re-sorts the whole store for each category, so one rankingFor call sorts the records nine
     * times.
     */
    private int rank(UUID uuid, ToDoubleFunction<CategoryScores> selector) {
        return indexOf(sortedByCategory(selector), uuid) + 1;
    }

    private static int indexOf(List<PlayerSnapshot> list, UUID uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid().equals(uuid)) {
                return i;
            }
        }
        // Returning the size instead of -1 makes a missing UUID rank one past the last player
        // rather than zero.
        return list.size();
    }

    private static double round2(double v) {
        // Rounds to two decimals: 66.6666 becomes Math.round(6666.66) / 100 = 66.67.
        return Math.round(v * 100.0) / 100.0;
    }

    private void writeToDisk(PlayerSnapshot snap) {
        try {
            // The directory is created on every write, so it need not exist when the store is
            // built.
            Files.createDirectories(dir());
            Files.writeString(fileFor(snap.uuid()), gson.toJson(snap));
        } catch (IOException ignored) {
            // Best-effort persistence; the in-memory record is kept.
        }
    }

    public void writeLeaderboard() {
        try {
            Files.createDirectories(dir());
            // Serializes a freshly sorted copy of all snapshots, highest overall first.
            Files.writeString(dir().resolve("leaderboard.json"), gson.toJson(sortedByOverall()));
        } catch (IOException ignored) {
            // Best-effort summary file; the per-player JSON files remain the source of truth.
        }
    }

    public int backfillFromVanillaStats() {
        Path vanillaStatsDir = server.getWorldPath(LevelResource.PLAYER_STATS_DIR);
        if (!Files.isDirectory(vanillaStatsDir)) {
            return 0;
        }

        int added = 0;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(vanillaStatsDir, "*.json")) {
            for (Path path : stream) {
                String fileName = path.getFileName().toString();
                // The *.json glob guarantees the suffix, so cutting its five characters leaves the
                // base name; names that are not UUIDs are skipped below.
                String idPart = fileName.substring(0, fileName.length() - ".json".length());
                UUID uuid;
                try {
                    uuid = UUID.fromString(idPart);
                } catch (IllegalArgumentException notAUuid) {
                    continue;
                }
                // Players already in the store keep their existing snapshot; backfill only adds
                // UUIDs that have none.
                if (records.containsKey(uuid)) {
                    continue;
                }

                // Offline files go through the same scoring and tier rules as live players, so
                // their scores are comparable.
                String name = resolveName(uuid);
                RawStats raw = OfflineStatsReader.read(path);
                CategoryScores scores = ScoreEngine.compute(raw);
                Classification tier = ClassificationTiers.fromScore(scores.overall());
                int subClass = ClassificationTiers.subClass(scores.overall(), tier);

                // The timestamp is the backfill time, not when the player was last online, and the
                // snapshot is marked offline.
                PlayerSnapshot snap = new PlayerSnapshot(
                    uuid, name, System.currentTimeMillis(), false, raw, scores, tier, subClass);
                records.put(uuid, snap);
                writeToDisk(snap);
                added++;
            }
        } catch (IOException ignored) {
            // Directory listing failed midway; report however many profiles were added before that.
        }

        // The leaderboard is rewritten only when at least one profile was added.
        if (added > 0) {
            writeLeaderboard();
        }
        return added;
    }

    private String resolveName(UUID uuid) {
        GameProfileCache cache = server.getProfileCache();
        if (cache != null) {
            Optional<GameProfile> profile = cache.get(uuid);
            if (profile.isPresent()) {
                return profile.get().getName();
            }
        }
        // Without a cached profile the name falls back to the first eight characters of the UUID,
        // which is what byName will then match.
        return uuid.toString().substring(0, 8);
    }
}
