/*
 * Tests the mod across a server's lifecycle on a TestHost rooted in a temporary directory. It
 * covers per-player JSON snapshots written on join and updated on logout, the leaderboard written
 * at stop, stored snapshots loaded again on the next start, and backfill of vanilla stats files at
 * start. It also covers the timed auto-export and config values out of range falling back to their
 * defaults. Each test builds its own host, and the shared AfterEach stops whichever host is
 * current.
 */
package com.example.playerdominance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.playerdominance.config.Config;
import com.example.playerdominance.data.PersistentStatsStore;
import com.example.playerdominance.data.PlayerSnapshot;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;

class PlayerDominanceTest {
    @TempDir
    Path dir;
    /**
     * Replaced within a test for a second start, so the AfterEach stops the latest one.
     */
    private TestHost host;

    @AfterEach
    void stopServer() {
        host.server.stop();
    }

    @Test
    void loginLogoutAndStopKeepEachPlayersFile() throws Exception {
        assertTrue(Files.exists(TestHost.MOD_CONFIG_DIR.resolve("playerdominance-common.toml")));
        UUID alice = TestHost.uuid("Alice");
        host = new TestHost(dir);
        host.vanillaStats(alice, "\"minecraft:mob_kills\": 100, \"minecraft:player_kills\": 4");
        host.server.start();

        ServerPlayer player = host.join("Alice");
        // The joined player's file is named by UUID and already holds the raw counts, the scores
        // (100 mob kills give PvE 90.0), the classification and online true.
        JsonObject snap = JsonParser.parseString(host.read("playerdominance/stats/" + alice + ".json")).getAsJsonObject();
        assertEquals("Alice", snap.get("name").getAsString());
        assertEquals(100, snap.getAsJsonObject("raw").get("mobKills").getAsLong());
        assertEquals(90.0, snap.getAsJsonObject("scores").get("pve").getAsDouble());
        assertEquals("Conscript", snap.getAsJsonObject("classification").get("displayName").getAsString());
        assertTrue(snap.get("online").getAsBoolean());

        // Removing the player from the player list is the logout path: the store marks the player
        // offline and rewrites the file.
        host.server.getPlayerList().remove(player);
        assertFalse(PlayerDominance.store().byUuid(alice).orElseThrow().online());
        assertTrue(host.read("playerdominance/stats/" + alice + ".json").contains("\"online\": false"));

        host.join("Bob");
        // Deleted so that the check after stop proves that stop writes the leaderboard again.
        Files.delete(dir.resolve("playerdominance/stats/leaderboard.json"));
        host.server.stop();
        // Stopping clears the store, which is why commands report that nothing is running.
        assertNull(PlayerDominance.store());
        JsonArray board = JsonParser.parseString(host.read("playerdominance/stats/leaderboard.json")).getAsJsonArray();
        // Alice's kills put her above Bob, who has no stats.
        assertEquals("Alice", board.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Bob", board.get(1).getAsJsonObject().get("name").getAsString());

        // A later start loads the stored snapshots, so offline players still rank.
        host = new TestHost(dir);
        host.server.start();
        assertEquals(2, PlayerDominance.store().all().size());
    }

    @Test
    void backfillImportsVanillaFilesWithoutARecord() throws Exception {
        UUID dave = TestHost.uuid("Dave");
        host = new TestHost(dir);
        // Set after each new TestHost, because creating the host loads the config again.
        Config.AUTO_BACKFILL_ON_START.set(true);
        host.vanillaStats(dave, "\"minecraft:mob_kills\": 100");
        host.server.start();
        assertEquals(90.0, PlayerDominance.store().byUuid(dave).orElseThrow().scores().pve());
        host.server.stop();

        UUID carol = UUID.fromString("0c0c0c0c-0000-4000-8000-000000000001");
        UUID unlisted = UUID.fromString("abcdef12-0000-4000-8000-000000000002");
        UUID corrupt = UUID.fromString("0d0d0d0d-0000-4000-8000-000000000003");
        // The user cache is where Carol's name comes from when her file is imported.
        Files.writeString(dir.resolve("usercache.json"),
                "[{\"name\": \"Carol\", \"uuid\": \"" + carol + "\", \"expiresOn\": \"2030-01-01 00:00:00 +0000\"}]");
        host.vanillaStats(carol, "\"minecraft:jump\": 100");
        host.vanillaStats(unlisted, "\"minecraft:jump\": 400");
        // Dave already has a record from the first start, so these 400 mob kills must not replace
        // it.
        host.vanillaStats(dave, "\"minecraft:mob_kills\": 400");
        // A file that is not valid JSON and a file whose name is not a UUID, to test the import's
        // edge cases.
        Files.writeString(dir.resolve("world/stats/" + corrupt + ".json"), "{ not json");
        Files.writeString(dir.resolve("world/stats/notes.json"), "{}");

        host = new TestHost(dir);
        Config.AUTO_BACKFILL_ON_START.set(true);
        host.server.start();
        PersistentStatsStore store = PlayerDominance.store();
        // The 4 are Dave, Carol, the unlisted UUID and the corrupt file; notes.json has no UUID
        // for a name and is skipped.
        assertEquals(4, store.all().size());
        PlayerSnapshot imported = store.byUuid(carol).orElseThrow();
        assertEquals("Carol", imported.name());
        assertFalse(imported.online());
        // 100 jumps give a mobility score of 30.0.
        assertEquals(30.0, imported.scores().mobility());
        // A UUID not in the user cache is named after the first group of its UUID.
        assertEquals("abcdef12", store.byUuid(unlisted).orElseThrow().name());
        // The unreadable file is still imported, with all scores at zero.
        assertEquals(0.0, store.byUuid(corrupt).orElseThrow().scores().overall());
        // Dave keeps PvE 90.0, so backfill only adds players that have no record.
        assertEquals(90.0, store.byUuid(dave).orElseThrow().scores().pve());
        assertTrue(Files.exists(dir.resolve("playerdominance/stats/" + carol + ".json")));
    }

    @Test
    void autoExportRefreshesOnlinePlayersOnItsInterval() throws Exception {
        host = new TestHost(dir);
        // Below the config's floor of 15 seconds, which only the file check enforces, to keep the test short.
        Config.AUTO_EXPORT_INTERVAL_SECONDS.set(1);
        host.server.start();
        host.join("Alice");
        // Joining alone does not rewrite the leaderboard; only the timed export puts Alice in it.
        assertFalse(host.read("playerdominance/stats/leaderboard.json").contains("Alice"));
        long deadline = System.currentTimeMillis() + 5000;
        while (!host.read("playerdominance/stats/leaderboard.json").contains("Alice")) {
            assertTrue(System.currentTimeMillis() < deadline, "no export within 5 seconds");
            Thread.sleep(100);
        }
    }

    @Test
    void anOutOfRangeSettingKeepsItsDefault() throws Exception {
        Path file = dir.resolve("config/playerdominance-common.toml");
        Files.createDirectories(file.getParent());
        // Port 0 is out of range, while an interval of 20 seconds is inside it.
        Files.writeString(file, "[httpApi]\nport = 0\n[autoExport]\nintervalSeconds = 20\n");
        host = new TestHost(dir);
        // The port falls back to its default, 8787, and the valid interval is kept.
        assertEquals(8787, Config.HTTP_API_PORT.get());
        assertEquals(20, Config.AUTO_EXPORT_INTERVAL_SECONDS.get());
        // The file is saved again with every setting, so keys it never had, such as dumpFilePath,
        // are added with their defaults.
        String saved = Files.readString(file);
        assertTrue(saved.contains("port = 8787"));
        assertTrue(saved.contains("dumpFilePath = \"aeroclaims/claimed_sublevels.json\""));
    }
}
