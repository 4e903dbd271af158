// Stand-in for the host's (Minecraft's) stat registry. Blocks, items and custom stats are all named
// by their vanilla id strings, as they appear in a player's stats file.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public final class Stats {
    /** The stat types by the section name they have in a vanilla stats file. */
    static final Map<String, StatType<String>> TYPES = new HashMap<>();

    public static final StatType<String> CUSTOM = type("minecraft:custom");
    public static final StatType<String> BLOCK_MINED = type("minecraft:mined");
    public static final StatType<String> ITEM_CRAFTED = type("minecraft:crafted");
    public static final StatType<String> ITEM_USED = type("minecraft:used");
    public static final StatType<String> ITEM_PICKED_UP = type("minecraft:picked_up");
    public static final StatType<String> ITEM_DROPPED = type("minecraft:dropped");

    public static final String PLAYER_KILLS = "minecraft:player_kills";
    public static final String MOB_KILLS = "minecraft:mob_kills";
    public static final String DEATHS = "minecraft:deaths";
    public static final String DAMAGE_DEALT = "minecraft:damage_dealt";
    public static final String DAMAGE_TAKEN = "minecraft:damage_taken";
    public static final String DAMAGE_BLOCKED_BY_SHIELD = "minecraft:damage_blocked_by_shield";
    public static final String JUMP = "minecraft:jump";
    public static final String PLAY_TIME = "minecraft:play_time";
    public static final String WALK_ONE_CM = "minecraft:walk_one_cm";
    public static final String SPRINT_ONE_CM = "minecraft:sprint_one_cm";
    public static final String SWIM_ONE_CM = "minecraft:swim_one_cm";
    public static final String FLY_ONE_CM = "minecraft:fly_one_cm";
    public static final String ANIMALS_BRED = "minecraft:animals_bred";
    public static final String FISH_CAUGHT = "minecraft:fish_caught";
    public static final String RAID_WIN = "minecraft:raid_win";
    public static final String RAID_TRIGGER = "minecraft:raid_trigger";

    private Stats() {
    }

    private static StatType<String> type(String id) {
        StatType<String> type = new StatType<>();
        TYPES.put(id, type);
        return type;
    }
}
