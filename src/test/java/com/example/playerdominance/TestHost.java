package com.example.playerdominance;

import com.example.playerdominance.config.Config;
import com.example.playerdominance.data.ClassificationTiers;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/**
 * The stand-in host as a test drives it. The mod's listeners sit on the static game bus, so the mod
 * is constructed once per JVM; each host then reloads the config from its own folder, which puts
 * every setting back to its default, as a new server would.
 */
final class TestHost {
    static final Path MOD_CONFIG_DIR;

    static {
        try {
            MOD_CONFIG_DIR = Files.createTempDirectory("playerdominance-mod").resolve("config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new PlayerDominance(BusBuilder.builder().build(), new ModContainer(PlayerDominance.MOD_ID, MOD_CONFIG_DIR));
    }

    final Path dir;
    final MinecraftServer server;
    /** What the server printed on its console, and the console's command answers. */
    final List<String> console = new CopyOnWriteArrayList<>();

    /** Files the server reads at start (usercache.json, world/stats) are to be written before this. */
    TestHost(Path dir) {
        this.dir = dir;
        new ModContainer(PlayerDominance.MOD_ID, dir.resolve("config")).registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Tests that want the API start it on a free port of their own.
        Config.HTTP_API_ENABLED.set(false);
        ClassificationTiers.reload();
        server = new MinecraftServer(dir) {
            @Override
            public void sendSystemMessage(Component message) {
                console.add(message.getString());
            }
        };
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    /** Writes a vanilla stats file with the given "minecraft:custom" entries, e.g. "\"minecraft:jump\": 100". */
    void vanillaStats(UUID id, String customEntries) throws IOException {
        Path file = dir.resolve("world/stats/" + id + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"stats\": {\"minecraft:custom\": {" + customEntries + "}}}");
    }

    /** A joining player, whose own messages are kept in the given list. */
    ServerPlayer join(String name, List<String> messages) {
        ServerPlayer player = new ServerPlayer(server, new GameProfile(uuid(name), name)) {
            @Override
            public void sendSystemMessage(Component message) {
                messages.add(message.getString());
            }
        };
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    ServerPlayer join(String name) {
        return join(name, new CopyOnWriteArrayList<>());
    }

    /** Runs a console command through the dispatcher the mod registered on, returning its answer. */
    String console(String command) throws CommandSyntaxException {
        int before = console.size();
        server.getCommands().getDispatcher().execute(command, server.createCommandSourceStack());
        return String.join("\n", console.subList(before, console.size()));
    }

    String read(String file) throws IOException {
        return Files.readString(dir.resolve(file));
    }
}
