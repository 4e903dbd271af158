/*
 * Holds one player's score in each activity category plus the weighted overall score.
 */
package com.example.playerdominance.data;

public record CategoryScores(
    double combat,
    double pve,
    double pvp,
    double survival,
    double mobility,
    double exploration,
    double miningEngineering,
    double economyActivity,
    double overall
) {
}
