// Stand-in for the host's start: does what NeoForge and a dedicated server do for this mod, and
// reads the server console from standard input.
//
//   join <name>            a player joins (UUID from usercache.json, else the offline-mode UUID)
//   leave <name>           the player leaves
//   as <name> <command>    the player types a command
//   stop                   stops the server, as the end of the input does
//   anything else          a console command, such as "dominance top"
package standin;

import com.example.playerdominance.PlayerDominance;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;

public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) throws IOException {
        Path serverDir = Path.of(args.length > 0 ? args[0] : "run");
        new PlayerDominance(BusBuilder.builder().build(), new ModContainer(PlayerDominance.MOD_ID, serverDir.resolve("config")));
        MinecraftServer server = new MinecraftServer(serverDir);
        server.start();
        System.out.println("Server started in " + serverDir.toAbsolutePath() + ". Type join/leave/as/stop or a command.");

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split(" +", 3);
            if (words[0].equals("join") && words.length == 2) {
                server.getPlayerList().placeNewPlayer(new ServerPlayer(server, profile(server, words[1])));
            } else if (words[0].equals("leave") && words.length == 2) {
                online(server, words[1]).ifPresentOrElse(server.getPlayerList()::remove,
                        () -> System.out.println(words[1] + " is not online."));
            } else if (words[0].equals("as") && words.length == 3) {
                online(server, words[1]).ifPresentOrElse(
                        player -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), words[2]),
                        () -> System.out.println(words[1] + " is not online."));
            } else if (!line.isBlank()) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
            }
        }
        server.stop();
        System.out.println("Server stopped.");
    }

    private static GameProfile profile(MinecraftServer server, String name) {
        return server.getProfileCache().get(name).orElseGet(() -> new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    private static Optional<ServerPlayer> online(MinecraftServer server, String name) {
        return server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equalsIgnoreCase(name))
                .findFirst();
    }
}
