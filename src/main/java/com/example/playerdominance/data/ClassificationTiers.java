/*
 * Supplies the ordered list of score tiers and maps an overall score to a tier and a sub-class.
 * The list is built from two parallel config lists on first use and kept in a static cache until
 * reload rebuilds it. If the config is missing, mismatched, not strictly increasing or throws, the
 * seven built-in defaults are used instead. fromScore and subClass both rely on the list being
 * sorted by ascending minimum score.
 */
package com.example.playerdominance.data;

import com.example.playerdominance.config.Config;

import java.util.ArrayList;
import java.util.List;

public final class ClassificationTiers {
    /**
     * Built-in tiers in ascending order of minimum score, used whenever the configured lists are
     * rejected.
     */
    private static final List<Classification> DEFAULTS = List.of(
        new Classification("Conscript", 0.0),
        new Classification("Sentinel", 500.0),
        new Classification("Operative", 1500.0),
        new Classification("Vanguard", 3500.0),
        new Classification("Warden", 7000.0),
        new Classification("Warlord", 12000.0),
        new Classification("Dominion", 20000.0)
    );

    private static List<Classification> cached;

    private ClassificationTiers() {
    }

    public static List<Classification> all() {
        if (cached == null) {
            cached = load();
        }
        return cached;
    }

    public static void reload() {
        cached = load();
    }

    private static List<Classification> load() {
        try {
            List<? extends String> names = Config.CLASSIFICATION_TIER_NAMES.get();
            List<? extends Number> thresholds = Config.CLASSIFICATION_TIER_THRESHOLDS.get();
            // Names and thresholds pair up by index, so lists of differing sizes cannot be matched
            // and fall back to the defaults.
            if (names == null || thresholds == null || names.isEmpty() || names.size() != thresholds.size()) {
                return DEFAULTS;
            }

            List<Classification> result = new ArrayList<>(names.size());
            double previous = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < names.size(); i++) {
                double threshold = thresholds.get(i).doubleValue();
                // Thresholds must strictly increase: [0, 100, 100] is rejected as a whole rather
                // than trimmed.
                if (threshold <= previous) {
                    return DEFAULTS;
                }
                previous = threshold;
                result.add(new Classification(names.get(i), threshold));
            }
            return result;
        } catch (Exception ignored) {
            return DEFAULTS;
        }
    }

    public static Classification fromScore(double score) {
        List<Classification> tiers = all();
        Classification result = tiers.get(0);
        // Keeps the last tier whose minimum the score reaches; with the defaults, 4000 gives
        // Vanguard (3500). A score below the first minimum still gets the first tier.
        for (Classification tier : tiers) {
            if (score >= tier.minimumScore()) {
                result = tier;
            }
        }
        return result;
    }

    public static int subClass(double score, Classification tier) {
        List<Classification> tiers = all();
        // Records compare by value, so an equal tier is found even as a different instance; a tier
        // not in the list gives -1 and is treated like the top tier.
        int idx = tiers.indexOf(tier);

        double rangeStart = tier.minimumScore();
        double rangeEnd;
        if (idx >= 0 && idx + 1 < tiers.size()) {
            rangeEnd = tiers.get(idx + 1).minimumScore();
        } else {
            // The top tier has no next minimum, so its range is taken as double its start and at
            // least one wide: Dominion at 20000 spans 20000 to 40000.
            rangeEnd = Math.max(rangeStart * 2.0, rangeStart + 1.0);
        }

        // A span of at least 1 keeps the division finite even when two minimums are less than 1
        // apart.
        double span = Math.max(1.0, rangeEnd - rangeStart);
        double fraction = (score - rangeStart) / span;
        // Clamping puts scores below the range in sub-class 3 and scores above it in sub-class 1.
        fraction = Math.max(0.0, Math.min(1.0, fraction));

        // Class 1 is the top third: Vanguard 3500 to 7000 with score 6000 gives 2500 / 3500 =
        // 0.71, class 1; score 4000 gives 0.14, class 3.
        if (fraction >= 0.66) {
            return 1;
        }
        if (fraction >= 0.33) {
            return 2;
        }
        return 3;
    }
}
