/*
 * Tests the AeroClaims bridge end to end. A TestHost server is started in a temporary directory, a
 * claims dump is written under world/aeroclaims, and the bridge is refreshed by hand. The tests
 * then check its leaderboard, the count and rank for a UUID, the exported leaderboard file and the
 * /dominance output. They cover owner keys under several names, grouping by UUID or by name,
 * dropping an inactive entry, a wrapper object around the array, a dump where no entry names an
 * owner, and a missing dump file.
 */
package com.example.playerdominance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.playerdominance.aeroclaims.AeroClaimSummary;
import com.example.playerdominance.aeroclaims.AeroClaimsBridge;
import com.example.playerdominance.config.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bridge PlayerDominance builds at server start, over dump files put where the claims mod writes them. */
class AeroClaimsBridgeTest {
    private static final UUID ALICE = TestHost.uuid("Alice");
    private static final UUID BOB = TestHost.uuid("Bob");

    /**
     * A fresh directory for each test serves as the server root, and the dump path resolves under
     * its world folder.
     */
    @TempDir
    Path dir;
    private TestHost host;
    private AeroClaimsBridge bridge;

    @BeforeEach
    void startServer() {
        host = new TestHost(dir);
        host.server.start();
        // Enabled after start, so that no scheduled refresh runs beside the test's own.
        Config.AEROCLAIMS_ENABLED.set(true);
        // Fetched after start, since PlayerDominance builds the bridge when the server starts.
        bridge = PlayerDominance.aeroClaims();
    }

    @AfterEach
    void stopServer() {
        host.server.stop();
    }

    private void dump(String json) throws Exception {
        // The relative part matches the default dumpFilePath that PlayerDominanceTest finds in the
        // saved config.
        Path file = dir.resolve("world/aeroclaims/claimed_sublevels.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void countsAndRanksOwnersFromABareArray() throws Exception {
        host.join("Alice");
        // Alice's two entries (100 via blocksUsed, 50 via size) merge into count 2 and size 150.
        // Zed has no UUID and is grouped by name with 10 via blocks. Bob's entry marked active
        // false is dropped, so his owner_uuid entry alone counts, as 1 sub-level of size 7.
        dump("[{\"ownerUuid\": \"" + ALICE + "\", \"owner\": \"Alice\", \"blocksUsed\": 100},"
            + " {\"ownerUuid\": \"" + ALICE + "\", \"size\": 50},"
            + " {\"owner\": \"Zed\", \"blocks\": 10},"
            + " {\"ownerUuid\": \"" + BOB + "\", \"owner\": \"Bob\", \"size\": 5, \"active\": false},"
            + " {\"owner_uuid\": \"" + BOB + "\", \"playerName\": \"Bob\", \"size\": 7}]");
        bridge.refreshSafely();

        // Alice comes first with the most sub-levels, and Zed ranks ahead of Bob because both have
        // one sub-level and his size, 10, is larger than 7.
        assertEquals(List.of(new AeroClaimSummary("Alice", ALICE, 2, 150), new AeroClaimSummary("Zed", null, 1, 10),
            new AeroClaimSummary("Bob", BOB, 1, 7)), bridge.leaderboard());
        assertEquals(2, bridge.countForUuid(ALICE));
        assertEquals(3, bridge.rankForUuid(BOB));
        // An owner with no entries counts 0 and ranks one past the last owner, which is 4 here
        // with three owners listed.
        assertEquals(0, bridge.countForUuid(TestHost.uuid("Carol")));
        assertEquals(4, bridge.rankForUuid(TestHost.uuid("Carol")));
        // The refresh also writes its own leaderboard file next to the player stats.
        assertTrue(host.read("playerdominance/stats/aeroclaims-leaderboard.json").contains("\"totalSize\": 150"));

        assertTrue(host.console("dominance player Alice").endsWith("\nSub-levels: 2  (#1)"));
        assertEquals("=== Top: Sub-levels ===\n#1 Alice - 2 sub-level(s), total size 150\n"
            + "#2 Zed - 1 sub-level(s), total size 10\n#3 Bob - 1 sub-level(s), total size 7", host.console("dominance sublevels"));
    }

    @Test
    void readsAWrapperKeyAndWarnsOnceWhenNoEntryNamesAnOwner() throws Exception {
        // A wrapper object with a claims array, using ownerId and nickname as keys; with no size
        // key, the total size is 0.
        dump("{\"version\": 2, \"claims\": [{\"ownerId\": \"" + BOB + "\", \"nickname\": \"Bob\"}]}");
        bridge.refreshSafely();
        assertEquals(List.of(new AeroClaimSummary("Bob", BOB, 1, 0)), bridge.leaderboard());

        // A map of ids to entries, none of which names an owner.
        dump("{\"0\": {\"id\": 0, \"pos\": \"1 2 3\"}, \"1\": {\"id\": 1}}");
        bridge.refreshSafely();
        // Refreshed twice, so a single matching line proves the warning is printed only once.
        bridge.refreshSafely();
        List<String> warnings = host.console.stream().filter(line -> line.contains("couldn't identify an owner")).toList();
        assertEquals(1, warnings.size());
        // The warning gives the number of entries, 2 here, and lists the first entry's keys.
        assertTrue(warnings.get(0).startsWith("[Player Dominance] AeroClaims: found 2 sub-level(s)"));
        assertTrue(warnings.get(0).contains("First entry's keys: [id, pos]"));
        // When no owner is found, the leaderboard is emptied rather than keeping Bob from the
        // earlier dump.
        assertEquals(List.of(), bridge.leaderboard());
    }

    @Test
    void aMissingDumpFileIsReported() {
        // No dump is written, so the refresh must report the expected absolute path instead of
        // throwing.
        bridge.refreshSafely();
        assertTrue(host.console.stream().anyMatch(line -> line.startsWith("[Player Dominance] AeroClaims: file not found at "
            + dir.resolve("world/aeroclaims/claimed_sublevels.json"))), host.console.toString());
    }
}
