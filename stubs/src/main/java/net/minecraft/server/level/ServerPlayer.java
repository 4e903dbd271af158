// Stand-in for the host's (Minecraft's) server-side player: a profile and the stats counter the
// host loads from <world>/stats/<uuid>.json when the player joins.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

public class ServerPlayer extends Player {
    private final GameProfile profile;
    private final ServerStatsCounter stats;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        this.profile = profile;
        this.stats = new ServerStatsCounter(
                server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(profile.getId() + ".json"));
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    /** A player who is not an operator: permission level 0. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 0, this::sendSystemMessage);
    }

    /** With no client to send it to, the message is printed on the console. */
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + profile.getName() + "] " + message.getString());
    }
}
