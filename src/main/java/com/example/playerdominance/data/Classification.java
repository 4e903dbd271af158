/*
 * Pairs a tier's display name with the lowest overall score it covers, and renders the configured
 * label for a player in that tier.
 */
package com.example.playerdominance.data;

import com.example.playerdominance.config.Config;

public record Classification(String displayName, double minimumScore) {
    public String display(double score, int subClass) {
        String roman = switch (subClass) {
            case 1 -> "I";
            case 2 -> "II";
            default -> "III";
        };

        // Fills each placeholder of the configured format: Warden with sub-class 2 and score
        // 7234.5 gives WARDEN, II and 7234.50; any sub-class other than 1 or 2 shows III.
        return Config.CLASSIFICATION_FORMAT.get()
            .replace("{tier}", displayName)
            .replace("{tier_upper}", displayName.toUpperCase())
            .replace("{class}", Integer.toString(subClass))
            .replace("{class_roman}", roman)
            .replace("{score}", String.format("%.2f", score));
    }
}
