/*
 * Hooks the mod into the server lifecycle. The constructor registers the config and the event
 * listeners; server start builds the stats store and the optional services, and server stopping
 * tears them down in turn. The static fields hold the shared services, so the accessors return
 * null before the server has started and after it stops. Login and logout events do nothing unless
 * the store exists.
 */
package com.example.playerdominance;

import com.example.playerdominance.aeroclaims.AeroClaimsBridge;
import com.example.playerdominance.api.StatsApiServer;
import com.example.playerdominance.command.DominanceCommands;
import com.example.playerdominance.config.Config;
import com.example.playerdominance.data.PersistentStatsStore;
import com.example.playerdominance.data.PlayerStatsService;
import com.example.playerdominance.discord.DiscordLeaderboardBridge;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod(PlayerDominance.MOD_ID)
public final class PlayerDominance {
    public static final String MOD_ID = "playerdominance";

    private static PersistentStatsStore statsStore;
    private static StatsApiServer apiServer;
    private static DiscordLeaderboardBridge discordBridge;
    private static AeroClaimsBridge aeroClaimsBridge;
    /**
     * Only created when auto-export is enabled, so it stays null otherwise and the stopping
     * handler checks for that.
     */
    private static ScheduledExecutorService scheduler;

    public PlayerDominance(IEventBus modBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        NeoForge.EVENT_BUS.addListener(PlayerDominance::registerCommands);
        NeoForge.EVENT_BUS.addListener(PlayerDominance::serverStarted);
        NeoForge.EVENT_BUS.addListener(PlayerDominance::serverStopping);
        NeoForge.EVENT_BUS.addListener(PlayerDominance::playerLoggedIn);
        NeoForge.EVENT_BUS.addListener(PlayerDominance::playerLoggedOut);
    }

    /**
     * Null outside the window between server start and server stopping, so callers must handle
     * null.
     */
    public static PersistentStatsStore store() {
        return statsStore;
    }

    public static DiscordLeaderboardBridge discord() {
        return discordBridge;
    }

    public static AeroClaimsBridge aeroClaims() {
        return aeroClaimsBridge;
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        DominanceCommands.register(event.getDispatcher());
    }

    private static void serverStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        PlayerStatsService live = new PlayerStatsService();
        statsStore = new PersistentStatsStore(server, live);
        // Records the players already online before any backfill runs and before the first
        // scheduled export.
        statsStore.refreshAllOnline();

        if (Config.AUTO_BACKFILL_ON_START.get()) {
            int added = statsStore.backfillFromVanillaStats();
            if (added > 0) {
                System.out.println("[Player Dominance] Auto-backfilled " + added + " player(s) from vanilla stats.");
            }
        }

        if (Config.AUTO_EXPORT_ENABLED.get()) {
            int interval = Config.AUTO_EXPORT_INTERVAL_SECONDS.get();
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "playerdominance-export");
                // A daemon thread, so a scheduler left running cannot keep the JVM alive on its
                // own.
                t.setDaemon(true);
                return t;
            });
            // Fixed delay means the first refresh runs after one interval, and each later one runs
            // that long after the previous one finishes. With 300 seconds, refreshes run at 300 s
            // and then 300 s after each run completes.
            scheduler.scheduleWithFixedDelay(statsStore::refreshAllOnline, interval, interval, TimeUnit.SECONDS);
        }

        if (Config.HTTP_API_ENABLED.get()) {
            apiServer = new StatsApiServer(server, statsStore,
                    Config.HTTP_API_BIND_ADDRESS.get(), Config.HTTP_API_PORT.get());
            apiServer.start();
        }

        // Built before the Discord bridge because that bridge takes it as a constructor argument.
        // Its start() returns early when AeroClaims is disabled.
        aeroClaimsBridge = new AeroClaimsBridge(server);
        aeroClaimsBridge.start();

        discordBridge = new DiscordLeaderboardBridge(server, statsStore, aeroClaimsBridge);
        discordBridge.start();
    }

    private static void serverStopping(ServerStoppingEvent event) {
        // A final refresh while the server is still up, so online data is recorded before the
        // store is dropped.
        if (statsStore != null) statsStore.refreshAllOnline();
        if (scheduler != null) {
            // Interrupts any export that is still running instead of waiting for it to finish.
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (apiServer != null) apiServer.stop();
        if (discordBridge != null) {
            discordBridge.stop();
            discordBridge = null;
        }
        if (aeroClaimsBridge != null) {
            aeroClaimsBridge.stop();
            aeroClaimsBridge = null;
        }
        // Once the store is cleared, the login and logout handlers below stop recording.
        statsStore = null;
        apiServer = null;
    }

    private static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Login events can arrive before serverStarted has created the store.
        if (statsStore == null) return;
        if (event.getEntity() instanceof ServerPlayer sp) {
            statsStore.recordOnline(sp);
        }
    }

    private static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (statsStore == null) return;
        if (event.getEntity() instanceof ServerPlayer sp) {
            statsStore.recordOffline(sp);
        }
    }
}
