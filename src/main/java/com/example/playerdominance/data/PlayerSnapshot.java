/*
 * Holds one player's raw stats, computed scores and tier at one moment, and formats the tier label
 * from them.
 */
package com.example.playerdominance.data;

import java.util.UUID;

public record PlayerSnapshot(
    UUID uuid,
    String name,
    long lastSeenEpochMillis,
    boolean online,
    RawStats raw,
    CategoryScores scores,
    Classification classification,
    int subClass
) {
    public String classificationDisplay() {
        return classification.display(scores.overall(), subClass);
    }
}
