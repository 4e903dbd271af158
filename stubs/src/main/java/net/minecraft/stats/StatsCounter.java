// Stand-in for the host's (Minecraft's) per-player stat counts.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsCounter {
    protected final Map<Stat<?>, Integer> counts = new ConcurrentHashMap<>();

    public int getValue(Stat<?> stat) {
        return counts.getOrDefault(stat, 0);
    }
}
