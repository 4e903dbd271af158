/*
 * Runs each /dominance sub-command through the server's real dispatcher, with Alice and Bob given
 * vanilla stats before start and then joined. host.console runs a command as the console and
 * returns its reply text, while replies to Alice are collected in aliceSees. The tests pin the
 * exact dossier and top-list text with two-decimal scores, the unknown-category message, the
 * operator gate on admin commands, and the not-running message after stop.
 */
package com.example.playerdominance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.playerdominance.config.Config;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;

/** Each command through the dispatcher that RegisterCommandsEvent hands the mod. */
class DominanceCommandsTest {
    @TempDir
    Path dir;
    private TestHost host;
    /**
     * Collects the messages sent to Alice, passed in through host.join.
     */
    private final List<String> aliceSees = new ArrayList<>();
    private ServerPlayer alice;

    @BeforeEach
    void startWithTwoPlayers() throws Exception {
        host = new TestHost(dir);
        // Alice's 4 player kills and 100 mob kills put her first Overall at 138.54. Bob's 400 mob
        // kills give him PvE 180.00 against Alice's 90.00.
        host.vanillaStats(TestHost.uuid("Alice"), "\"minecraft:player_kills\": 4, \"minecraft:mob_kills\": 100");
        host.vanillaStats(TestHost.uuid("Bob"), "\"minecraft:mob_kills\": 400");
        host.server.start();
        alice = host.join("Alice", aliceSees);
        host.join("Bob");
    }

    @AfterEach
    void stopServer() {
        host.server.stop();
    }

    @Test
    void dossierOfTheCallerOrOfANamedPlayer() throws Exception {
        // A bare /dominance run from Alice's own source, so the reply is her live dossier.
        host.server.getCommands().getDispatcher().execute("dominance", alice.createCommandSourceStack());
        String own = aliceSees.get(0);
        assertTrue(own.startsWith("=== Personnel Dossier: Alice ===\nCONSCRIPT // CLASS-III\n"), own);
        assertTrue(own.contains("Overall: 138.54  (#1 of 2, 100.00 percentile)"), own);
        assertTrue(own.contains("\nPvP: 620.00  (#1)") && own.contains("\nPvE: 90.00  (#2)"), own);
        // 11 lines: header, classification, Overall and eight categories, with no sub-level line
        // because AeroClaims is off.
        assertEquals(11, own.lines().count(), own);

        // The label is read each time the dossier is built, so changing it takes effect without a
        // restart.
        Config.LABEL_DOSSIER.set("File");
        // Lower-case "bob" still finds Bob.
        assertTrue(host.console("dominance player bob").startsWith("=== File: Bob ===\n"));
        assertEquals("No tracked player named Carol.", host.console("dominance player Carol"));
        assertEquals("The console has no dossier of its own: use /dominance player <name>.", host.console("dominance"));
    }

    @Test
    void topListsByOverallOrCategory() throws Exception {
        // With no argument, top sorts by Overall.
        assertEquals("=== Top: Overall ===\n#1 Alice - 138.54 - CONSCRIPT // CLASS-III\n#2 Bob - 24.12 - CONSCRIPT // CLASS-III",
            host.console("dominance top"));
        Config.TOP_LIST_SIZE.set(1);
        // A size of 1 cuts the PvE list down to Bob alone.
        assertEquals("=== Top: PvE ===\n#1 Bob - 180.00 - CONSCRIPT // CLASS-III", host.console("dominance top pve"));
        // "overall" is accepted by top but is not in the list of valid categories.
        assertEquals("Unknown category nonsense. Valid categories: combat, pve, pvp, survival, mobility, exploration, "
            + "miningEngineering, economyActivity.", host.console("dominance top nonsense"));
    }

    @Test
    void adminCommandsForOperatorsOnly() throws Exception {
        // Alice is not an operator, so the export branch is hidden from her and parsing fails.
        assertThrows(CommandSyntaxException.class, () ->
            host.server.getCommands().getDispatcher().execute("dominance export", alice.createCommandSourceStack()));

        // Deleted first, so the check below proves that export wrote the file again.
        Files.delete(dir.resolve("playerdominance/stats/leaderboard.json"));
        assertEquals("Exported: 2 player(s) stored in playerdominance/stats.", host.console("dominance export"));
        assertTrue(host.read("playerdominance/stats/leaderboard.json").contains("Bob"));

        // Carol has a vanilla stats file but no record, so rebuild adds exactly 1 player.
        host.vanillaStats(TestHost.uuid("Carol"), "\"minecraft:jump\": 100");
        assertEquals("Rebuild done: 1 player(s) added from vanilla stats.", host.console("dominance rebuild"));
        // With default config, Discord and AeroClaims are both disabled.
        assertEquals("Discord integration is disabled (discord.enabled in the config).",
            host.console("dominance discord refresh"));
        assertEquals("The sub-level leaderboard is disabled (aeroClaims.enabled in the config).",
            host.console("dominance sublevels"));

        // An operator level above the console's shuts it out too.
        Config.ADMIN_PERMISSION_LEVEL.set(5);
        assertThrows(CommandSyntaxException.class, () -> host.console("dominance rebuild"));
    }

    @Test
    void everyCommandFailsWhileNoServerRuns() throws Exception {
        host.server.stop();
        // The list includes sublevels, which checks the store before the bridge, so every command
        // gives the same message.
        for (String command : List.of("dominance top", "dominance player Alice", "dominance export", "dominance sublevels")) {
            assertEquals("Player Dominance is not running: no server has started.", host.console(command));
        }
    }
}
