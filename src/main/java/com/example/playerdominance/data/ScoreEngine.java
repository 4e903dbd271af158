/*
 * Turns raw counters into category scores with square-root curves, so doubling a counter raises
 * its term by a factor of about 1.41 rather than doubling it. Combat reuses the pvp and pve
 * scores, and survival subtracts a death penalty and is clamped at zero. The overall score is a
 * weighted sum of all eight categories using weights read from config on every call, and every
 * value is rounded to two decimals before it is returned.
 */
package com.example.playerdominance.data;

import com.example.playerdominance.config.Config;

public final class ScoreEngine {
    private ScoreEngine() {
    }

    public static CategoryScores compute(RawStats r) {
        // With no deaths the kill count itself is the ratio: 5 kills and 0 deaths give 5, while 6
        // kills and 3 deaths give 2.
        double kdr = r.deaths() == 0L ? r.playerKills() : (double) r.playerKills() / r.deaths();

        // The ratio counts at most 10: 25 kills at ratio 2 give 5 * 90 + 2 * 110 = 670.
        double pvp = Math.sqrt(r.playerKills()) * 90.0 + Math.min(kdr, 10.0) * 110.0;
        double pve = Math.sqrt(r.mobKills()) * 9.0 + Math.sqrt(r.raidsWon()) * 25.0 + Math.sqrt(r.raidsTriggered()) * 4.0;
        double combat = pvp * 0.55 + pve * 0.30 + Math.sqrt(r.damageDealt()) * 2.0 + Math.sqrt(r.damageBlocked()) * 0.8;

        // Play time is counted in ticks, and dividing by 20 gives seconds at the game's standard
        // twenty ticks per second.
        double survival = Math.max(
            0.0,
            Math.sqrt(r.damageBlocked()) * 3.0
                + Math.sqrt(r.damageTaken()) * 0.5
                + Math.sqrt(r.playTimeTicks() / 20.0) * 2.0
                - Math.sqrt(r.deaths()) * 30.0
        );

        // Distances are stored in centimetres; dividing by 100 gives metres before the square root
        // is taken.
        double mobility = Math.sqrt(r.jumps()) * 3.0 + Math.sqrt(r.sprintCm() / 100.0) * 4.0;
        double exploration = Math.sqrt(r.walkCm() / 100.0) * 2.5 + Math.sqrt(r.swimCm() / 100.0) * 2.0 + Math.sqrt(r.flyCm() / 100.0) * 2.0;
        double miningEngineering = Math.sqrt(r.blocksMined()) * 12.0 + Math.sqrt(r.itemsCrafted()) * 6.0;
        double economyActivity = Math.sqrt(r.playTimeTicks() / 20.0) * 4.0
            + Math.sqrt(r.itemsUsed()) * 1.5
            + Math.sqrt(r.itemsPickedUp()) * 1.0
            + Math.sqrt(r.itemsDropped()) * 0.5
            + Math.sqrt(r.animalsBred()) * 2.5
            + Math.sqrt(r.fishCaught()) * 2.0;

        // pvp and pve feed the overall score twice, once through combat and once through their own
        // weights.
        double overall = combat * Config.WEIGHT_COMBAT.get()
            + survival * Config.WEIGHT_SURVIVAL.get()
            + mobility * Config.WEIGHT_MOBILITY.get()
            + exploration * Config.WEIGHT_EXPLORATION.get()
            + miningEngineering * Config.WEIGHT_MINING_ENGINEERING.get()
            + economyActivity * Config.WEIGHT_ECONOMY_ACTIVITY.get()
            + pve * Config.WEIGHT_PVE.get()
            + pvp * Config.WEIGHT_PVP.get();

        return round(new CategoryScores(
            combat,
            pve,
            pvp,
            survival,
            mobility,
            exploration,
            miningEngineering,
            economyActivity,
            overall
        ));
    }

    private static CategoryScores round(CategoryScores s) {
        return new CategoryScores(
            round2(s.combat()),
            round2(s.pve()),
            round2(s.pvp()),
            round2(s.survival()),
            round2(s.mobility()),
            round2(s.exploration()),
            round2(s.miningEngineering()),
            round2(s.economyActivity()),
            round2(s.overall())
        );
    }

    /**
     * Rounds to two decimals: 3.14159 becomes Math.round(314.159) / 100 = 3.14.
     */
    private static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
