/*
 * Reads a connected player's live stat counters into RawStats, scores them with ScoreEngine, picks
 * a tier and sub-class from ClassificationTiers, and packages the result with the player's UUID,
 * profile name and the current time as a PlayerSnapshot. It holds no state, so one instance can
 * serve every caller.
 */
package com.example.playerdominance.data;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;

public final class PlayerStatsService {
    public PlayerSnapshot snapshot(ServerPlayer player, boolean online) {
        StatsCounter counter = player.getStats();

        // Positional arguments in the same order as OfflineStatsReader, so live and offline
        // players fill the same RawStats fields.
        RawStats raw = new RawStats(
            value(counter, Stats.CUSTOM.get(Stats.PLAYER_KILLS)),
            value(counter, Stats.CUSTOM.get(Stats.MOB_KILLS)),
            value(counter, Stats.CUSTOM.get(Stats.DEATHS)),
            value(counter, Stats.CUSTOM.get(Stats.DAMAGE_DEALT)),
            value(counter, Stats.CUSTOM.get(Stats.DAMAGE_TAKEN)),
            value(counter, Stats.CUSTOM.get(Stats.DAMAGE_BLOCKED_BY_SHIELD)),
            sumAll(counter, Stats.BLOCK_MINED),
            value(counter, Stats.CUSTOM.get(Stats.JUMP)),
            value(counter, Stats.CUSTOM.get(Stats.PLAY_TIME)),
            value(counter, Stats.CUSTOM.get(Stats.WALK_ONE_CM)),
            value(counter, Stats.CUSTOM.get(Stats.SPRINT_ONE_CM)),
            value(counter, Stats.CUSTOM.get(Stats.SWIM_ONE_CM)),
            value(counter, Stats.CUSTOM.get(Stats.FLY_ONE_CM)),
            sumAll(counter, Stats.ITEM_CRAFTED),
            sumAll(counter, Stats.ITEM_USED),
            sumAll(counter, Stats.ITEM_PICKED_UP),
            sumAll(counter, Stats.ITEM_DROPPED),
            value(counter, Stats.CUSTOM.get(Stats.ANIMALS_BRED)),
            value(counter, Stats.CUSTOM.get(Stats.FISH_CAUGHT)),
            value(counter, Stats.CUSTOM.get(Stats.RAID_WIN)),
            value(counter, Stats.CUSTOM.get(Stats.RAID_TRIGGER))
        );

        CategoryScores scores = ScoreEngine.compute(raw);
        Classification tier = ClassificationTiers.fromScore(scores.overall());
        // The sub-class is measured against the tier just chosen for the same overall score.
        int subClass = ClassificationTiers.subClass(scores.overall(), tier);

        return new PlayerSnapshot(
            player.getUUID(),
            player.getGameProfile().getName(),
            System.currentTimeMillis(),
            online,
            raw,
            scores,
            tier,
            subClass
        );
    }

    private static long value(StatsCounter counter, Stat<?> stat) {
        return counter.getValue(stat);
    }

    private static <T> long sumAll(StatsCounter counter, StatType<T> type) {
        long total = 0L;
        // Iterates every stat the type has created, such as one per block for BLOCK_MINED, and
        // adds up their counts.
        for (Stat<T> stat : type) {
            total += counter.getValue(stat);
        }
        return total;
    }
}
