// Stand-in for the host's (Minecraft's) names of folders inside the world save.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_STATS_DIR = new LevelResource("stats");
}
