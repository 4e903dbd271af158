// Stand-in for the host's (Minecraft's) stat type. The real host registers a stat for every block,
// item and custom id; here a stat is registered when it is first asked for or read from a file.
package net.minecraft.stats;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatType<T> implements Iterable<Stat<T>> {
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    public Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>());
    }

    @Override
    public Iterator<Stat<T>> iterator() {
        return stats.values().iterator();
    }
}
