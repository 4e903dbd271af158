package com.example.playerdominance.data;

/**
 * A player's vanilla stats as ScoreEngine reads them. Both OfflineStatsReader and
 * PlayerStatsService fill it positionally, so the component order is part of the contract.
 */
public record RawStats(
    long playerKills,
    long mobKills,
    long deaths,
    long damageDealt,
    long damageTaken,
    long damageBlocked,
    long blocksMined,
    long jumps,
    long playTimeTicks,
    long walkCm,
    long sprintCm,
    long swimCm,
    long flyCm,
    long itemsCrafted,
    long itemsUsed,
    long itemsPickedUp,
    long itemsDropped,
    long animalsBred,
    long fishCaught,
    long raidsWon,
    long raidsTriggered
) {
    /** A profile with no activity, for a stats file that cannot be read. */
    public static final RawStats EMPTY = new RawStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
}
