/*
 * Carries a player's overall rank, store size, percentile and per-category ranks.
 */
package com.example.playerdominance.data;

import java.util.Map;

public record PlayerRanking(
    int overallRank,
    int totalPlayers,
    double overallPercentile,
    Map<String, Integer> categoryRanks
) {
}
