package com.example.playerdominance.aeroclaims;

import java.util.UUID;

/**
 * One owner (player) with the number of AeroClaims sub-levels they own
 * and the summed size of those sub-levels.
 */
public record AeroClaimSummary(String owner, UUID ownerUuid, int subLevelCount, long totalSize) {}
