// Stand-in for the host's (Minecraft's) statistic: one counted thing of one stat type, such as
// stone under "minecraft:mined". Its type hands out one instance per value, and counters key on it.
package net.minecraft.stats;

public final class Stat<T> {
    Stat() {
    }
}
