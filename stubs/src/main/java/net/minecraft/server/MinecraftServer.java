// Stand-in for the host (a Minecraft server): its folders, players, name cache and commands, and the
// lifecycle events a NeoForge server posts. There is no world, tick loop or network.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Path serverDir;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();

    public MinecraftServer(Path serverDir) {
        this.serverDir = serverDir;
        this.profileCache = new GameProfileCache(serverDir.resolve("usercache.json"));
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    public Path getFile(String name) {
        return serverDir.resolve(name);
    }

    public Path getWorldPath(LevelResource resource) {
        return serverDir.resolve("world").resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: full permissions, answers printed on the server console. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, 4, this::sendSystemMessage);
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    /** With no tick loop to queue it on, a task runs at once on the caller's thread. */
    public void execute(Runnable task) {
        task.run();
    }
}
