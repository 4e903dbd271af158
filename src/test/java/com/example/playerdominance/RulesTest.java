/*
 * Tests the scoring, tier and ranking rules against hand-worked numbers. Each test gets a fresh
 * TestHost with its config back at defaults, may change settings through Config, and then checks
 * ScoreEngine, ClassificationTiers, Classification or the store's rankings. Tier lists only take
 * effect after ClassificationTiers.reload(). Stats files must be written before server.start(),
 * because the server reads them when it starts.
 */
package com.example.playerdominance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.playerdominance.config.Config;
import com.example.playerdominance.data.CategoryScores;
import com.example.playerdominance.data.Classification;
import com.example.playerdominance.data.ClassificationTiers;
import com.example.playerdominance.data.PersistentStatsStore;
import com.example.playerdominance.data.PlayerRanking;
import com.example.playerdominance.data.RawStats;
import com.example.playerdominance.data.ScoreEngine;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scoring, tiers and ranking, with every setting at its default unless a test changes it. */
class RulesTest {
    @TempDir
    Path dir;
    private TestHost host;

    @BeforeEach
    void freshConfig() {
        // A new host per test registers the config again from this test's own folder, so settings
        // changed by an earlier test do not carry over. It also switches the HTTP API off and
        // reloads the tiers.
        host = new TestHost(dir);
    }

    @AfterEach
    void stopServer() {
        // Posts the stopping event so the mod's listeners, which sit on the shared static bus, can
        // wind down before the next test builds its host.
        host.server.stop();
    }

    /**
     * Only player kills, mob kills, deaths and jumps vary; every other RawStats field keeps the
     * fixed values below, and the hand-worked totals in the first test depend on them.
     */
    private static RawStats stats(long playerKills, long mobKills, long deaths, long jumps) {
        return new RawStats(playerKills, mobKills, deaths, 100, 400, 25, 400, jumps, 72000,
            1_000_000, 250_000, 0, 0, 100, 0, 0, 0, 0, 0, 4, 9);
    }

    @Test
    void scoreEngineMatchesHandWorkedValues() {
        // kdr 4: pvp 2*90 + 4*110 = 620; pve 10*9 + 2*25 + 3*4 = 152;
        // combat 620*.55 + 152*.3 + 10*2 + 5*.8 = 410.6; survival 5*3 + 20*.5 + 60*2 - 1*30 = 115;
        // mobility 10*3 + 50*4 = 230; exploration 100*2.5 = 250; mining 20*12 + 10*6 = 300; economy 60*4 = 240.
        CategoryScores s = ScoreEngine.compute(stats(4, 100, 1, 100));
        // The ninth value is the weighted overall score, the one read through overall() further
        // down.
        assertEquals(new CategoryScores(410.6, 152, 620, 115, 230, 250, 300, 240, 294.47), s);

        // No deaths: the kill count is the ratio, capped at 10. Many deaths floor survival at zero.
        assertEquals(10 * 90.0 + 10 * 110.0, ScoreEngine.compute(stats(100, 0, 0, 0)).pvp());
        // With 100 deaths the 30-per-death penalty (3000) outweighs the other survival terms (15 +
        // 10 + 120 = 145), so the result is floored at 0.0 instead of going negative.
        assertEquals(0.0, ScoreEngine.compute(stats(0, 0, 100, 0)).survival());

        // The weights come from the config.
        for (var weight : List.of(Config.WEIGHT_COMBAT, Config.WEIGHT_SURVIVAL, Config.WEIGHT_EXPLORATION,
                Config.WEIGHT_MINING_ENGINEERING, Config.WEIGHT_ECONOMY_ACTIVITY, Config.WEIGHT_PVE, Config.WEIGHT_PVP)) {
            // Zeroing every weight but mobility leaves overall resting on the mobility score
            // alone.
            weight.set(0.0);
        }
        Config.WEIGHT_MOBILITY.set(2.0);
        // Mobility is 230 for these stats, and 230 * 2.0 = 460.
        assertEquals(460.0, ScoreEngine.compute(stats(4, 100, 1, 100)).overall());
    }

    @Test
    void tiersAndSubClassesSplitAtTheirBoundaries() {
        // A score below the first threshold, even a negative one, falls into the lowest tier.
        assertEquals("Conscript", ClassificationTiers.fromScore(-5).displayName());
        assertEquals("Conscript", ClassificationTiers.fromScore(499.99).displayName());
        // Exactly 500 is already Sentinel, so a tier's lower bound is inclusive.
        Classification sentinel = ClassificationTiers.fromScore(500);
        assertEquals("Sentinel", sentinel.displayName());
        // Sentinel runs from 500 to 1500: thirds start at 830 and 1160.
        assertEquals(3, ClassificationTiers.subClass(829.99, sentinel));
        assertEquals(2, ClassificationTiers.subClass(830, sentinel));
        assertEquals(2, ClassificationTiers.subClass(1159.99, sentinel));
        assertEquals(1, ClassificationTiers.subClass(1160, sentinel));
        // The top tier's range runs to double its minimum: 20000 to 40000.
        Classification dominion = ClassificationTiers.fromScore(1_000_000);
        assertEquals("Dominion", dominion.displayName());
        assertEquals(2, ClassificationTiers.subClass(33_199, dominion));
        // 20000 + 0.66 * 20000 = 33200 is where class 1 starts.
        assertEquals(1, ClassificationTiers.subClass(33_200, dominion));
    }

    @Test
    void formatFillsEveryPlaceholder() {
        Classification warden = new Classification("Warden", 7000);
        // The default format gives the tier name in upper case and the class as a Roman numeral.
        assertEquals("WARDEN // CLASS-II", warden.display(9000, 2));
        Config.CLASSIFICATION_FORMAT.set("{tier}|{tier_upper}|{class}|{class_roman}|{score}");
        // {score} prints with two decimals, and {class} is the plain digit.
        assertEquals("Warden|WARDEN|1|I|10500.00", warden.display(10500, 1));
        assertEquals("Warden|WARDEN|3|III|7000.00", warden.display(7000, 3));
    }

    @Test
    void configuredTiersFallBackToTheDefaultsWhenInconsistent() {
        Config.CLASSIFICATION_TIER_NAMES.set(List.of("Low", "High"));
        Config.CLASSIFICATION_TIER_THRESHOLDS.set(List.of(0, 100));
        ClassificationTiers.reload();
        // Two names with two thresholds are consistent, so the configured tiers are used, and 150
        // falls in High, whose minimum is 100.
        assertEquals("High", ClassificationTiers.fromScore(150).displayName());

        Config.CLASSIFICATION_TIER_THRESHOLDS.set(List.of(0, 100, 200));
        ClassificationTiers.reload();
        // Three thresholds for two names is inconsistent, so reload keeps the default tiers, in
        // which 150 is Conscript.
        assertEquals("Conscript", ClassificationTiers.fromScore(150).displayName());

        Config.CLASSIFICATION_TIER_THRESHOLDS.set(List.of(100, 100));
        ClassificationTiers.reload();
        // Equal thresholds are rejected as well, which brings the default tiers back.
        assertEquals("Conscript", ClassificationTiers.fromScore(150).displayName());
    }

    @Test
    void rankingForGivesRanksAndPercentile() throws Exception {
        // Alice leads on PvP and so on Overall, Bob has the only PvE score, Carol has nothing.
        host.vanillaStats(TestHost.uuid("Alice"), "\"minecraft:player_kills\": 9, \"minecraft:deaths\": 9");
        host.vanillaStats(TestHost.uuid("Bob"), "\"minecraft:mob_kills\": 400");
        // The stats files are written before the server starts, because the server reads them when
        // it starts.
        host.server.start();
        host.join("Alice");
        host.join("Bob");
        host.join("Carol");
        PersistentStatsStore store = PlayerDominance.store();

        PlayerRanking bob = store.rankingFor(TestHost.uuid("Bob"));
        assertEquals(2, bob.overallRank());
        assertEquals(3, bob.totalPlayers());
        // The three percentiles fit (total - rank) / (total - 1) * 100, so Bob gets (3 - 2) / (3 -
        // 1) * 100 = 50.
        assertEquals(50.0, bob.overallPercentile());
        assertEquals(1, bob.categoryRanks().get("pve"));
        // Bob is first in pve but only second in combat, because combat also draws on PvP, where
        // Alice leads.
        assertEquals(2, bob.categoryRanks().get("combat"));
        // The category keys come back in a fixed order that is not alphabetical, so the test
        // compares them as a list.
        assertEquals(List.of("combat", "pve", "pvp", "survival", "mobility", "exploration", "miningEngineering",
            "economyActivity"), List.copyOf(bob.categoryRanks().keySet()));
        assertEquals(100.0, store.rankingFor(TestHost.uuid("Alice")).overallPercentile());
        assertEquals(0.0, store.rankingFor(TestHost.uuid("Carol")).overallPercentile());
    }
}
