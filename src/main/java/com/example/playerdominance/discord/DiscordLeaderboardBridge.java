package com.example.playerdominance.discord;

import com.example.playerdominance.aeroclaims.AeroClaimsBridge;
import com.example.playerdominance.config.Config;
import com.example.playerdominance.data.CategoryScores;
import com.example.playerdominance.data.PersistentStatsStore;
import com.example.playerdominance.data.PlayerSnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Bridges Player Dominance to a Discord leaderboard embed via webhook.
 *
 * <ul>
 *   <li>The leaderboard is one persisted message edited in place.</li>
 *   <li>If an edit fails, a new message is sent and its id is stored in place of the old one.</li>
 *   <li>The configured role is mentioned only when a new message is posted.</li>
 *   <li>All HTTP runs off the server thread.</li>
 * </ul>
 *
 * <p>Each player gets their own field showing Overall and the eight category scores in a single
 * monospace block. When the AeroClaims bridge is enabled, the player's Sub level count is included
 * as an extra "SubLv" stat.
 */
public final class DiscordLeaderboardBridge {
    private final MinecraftServer server;
    private final PersistentStatsStore store;
    private final AeroClaimsBridge aeroClaims;
    private final DiscordWebhookClient client = new DiscordWebhookClient();
    private final Gson gson = new GsonBuilder().create();

    private ScheduledExecutorService scheduler;
    private String messageId;

    public DiscordLeaderboardBridge(MinecraftServer server, PersistentStatsStore store, AeroClaimsBridge aeroClaims) {
        this.server = server;
        this.store = store;
        this.aeroClaims = aeroClaims;
        this.messageId = loadMessageId();
    }

    public void start() {
        // When disabled, no scheduler is created, and stop then does nothing.
        if (!Config.DISCORD_ENABLED.get()) return;
        if (Config.DISCORD_WEBHOOK_URL.get().isBlank()) {
            server.sendSystemMessage(Component.literal(
                    "[Player Dominance] Discord integration is enabled but no webhookUrl is configured "
                            + "in config/playerdominance-common.toml - skipping."));
            return;
        }

        int interval = Config.DISCORD_UPDATE_INTERVAL_SECONDS.get();
        this.scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "playerdominance-discord");
            // The daemon flag keeps this thread from holding the JVM open if stop is never called.
            thread.setDaemon(true);
            return thread;
        });
        // The 5 second initial delay holds off the first post briefly after start. Fixed delay,
        // not fixed rate, means a slow HTTP round trip pushes the next run back and runs never
        // overlap. The task is refreshSafely because an exception thrown out of a scheduled task
        // stops all later runs.
        scheduler.scheduleWithFixedDelay(this::refreshSafely, 5, interval, TimeUnit.SECONDS);
    }

    public void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a refresh that is still in flight. refresh declares
            // InterruptedException, and refreshSafely reports it as a failed update.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /** Runs one refresh, reporting any failure to the server instead of throwing. */
    public void refreshSafely() {
        try {
            refresh();
        } catch (Exception e) {
            server.sendSystemMessage(Component.literal("[Player Dominance] Discord update failed: " + e.getMessage()));
        }
    }

    private void refresh() throws IOException, InterruptedException {
        List<PlayerSnapshot> snapshots = store.sortedByOverall();
        // A null id means no usable state file was loaded, or nothing has been posted yet, so this
        // run posts a new message rather than editing.
        boolean firstPost = messageId == null;

        JsonObject payload = buildPayload(snapshots, firstPost);

        if (firstPost) {
            this.messageId = client.send(Config.DISCORD_WEBHOOK_URL.get(), payload);
            // The id is persisted straight after sending so that after a restart the same message
            // is edited instead of a duplicate being posted.
            saveMessageId();
            return;
        }

        boolean edited = client.edit(Config.DISCORD_WEBHOOK_URL.get(), messageId, payload);
        if (!edited) {
            // The edit failed: post a fresh message and remember its id instead.
            payload = buildPayload(snapshots, true);
            this.messageId = client.send(Config.DISCORD_WEBHOOK_URL.get(), payload);
            saveMessageId();
        }
    }

    private JsonObject buildPayload(List<PlayerSnapshot> snapshots, boolean includeMention) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", Config.DISCORD_EMBED_TITLE.get());
        embed.addProperty("color", parseColor(Config.DISCORD_EMBED_COLOR.get()));

        // This is capped by both the configured size and the number of tracked players. For
        // example, a size of 10 with 3 players gives 3 fields, and 0 players gives the placeholder
        // text.
        int count = Math.min(Config.DISCORD_LEADERBOARD_SIZE.get(), snapshots.size());
        boolean includeSub = aeroClaims != null && aeroClaims.enabled();
        embed.addProperty("description", count == 0 ? "*No players tracked yet.*"
                : "Top " + count + " player(s) by Overall score.");

        JsonArray fields = new JsonArray();
        for (int i = 0; i < count; i++) {
            PlayerSnapshot s = snapshots.get(i);
            JsonObject field = new JsonObject();
            field.addProperty("name", "#" + (i + 1) + "  " + s.name() + "  \u2014  "
                    + s.classificationDisplay() + (s.online() ? "" : " (offline)"));
            // Passing null hides the SubLv cell, so AeroClaims is only queried when the bridge is
            // enabled.
            field.addProperty("value", statTable(s.scores(), includeSub ? aeroClaims.countForUuid(s.uuid()) : null));
            field.addProperty("inline", false);
            fields.add(field);
        }
        embed.add("fields", fields);
        JsonObject footer = new JsonObject();
        footer.addProperty("text", "Updated automatically by Player Dominance");
        embed.add("footer", footer);

        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject payload = new JsonObject();
        payload.add("embeds", embeds);

        String username = Config.DISCORD_USERNAME_OVERRIDE.get();
        if (!username.isBlank()) payload.addProperty("username", username);
        String avatar = Config.DISCORD_AVATAR_URL.get();
        if (!avatar.isBlank()) payload.addProperty("avatar_url", avatar);

        // Mention the role only when a new message is posted.
        String roleId = Config.DISCORD_MENTION_ROLE_ID.get();
        if (includeMention && !roleId.isBlank()) {
            payload.addProperty("content", "<@&" + roleId + ">");
        }
        return payload;
    }

    /**
     * Builds the compact stat readout for one player: a monospace code block with Overall alone on
     * the first row, then two rows of three category scores, then a last row holding Mining and Econ
     * with the Sub level count appended when one is given.
     *
     * @param subLevels the player's Sub level count, or {@code null} when AeroClaims integration is
     *                  off, in which case the SubLv stat is not shown.
     */
    private static String statTable(CategoryScores sc, Integer subLevels) {
        StringBuilder t = new StringBuilder("```\n");
        t.append(pair("Overall", sc.overall())).append('\n');
        t.append(pair("Combat", sc.combat())).append(pair("PvE", sc.pve())).append(pair("PvP", sc.pvp()))
          .append('\n');
        t.append(pair("Surviv", sc.survival())).append(pair("Mobil", sc.mobility())).append(pair("Explor", sc.exploration()))
          .append('\n');
        t.append(pair("Mining", sc.miningEngineering())).append(pair("Econ", sc.economyActivity()));
        if (subLevels != null) {
            t.append(pairInt("SubLv", subLevels));
        }
        t.append('\n').append("```");
        return t.toString();
    }

    /** Formats one label/value cell to 16 columns. */
    private static String pair(String label, double value) {
        // A 7-column label plus a 9-column value gives each cell 16 columns. For example, "Combat"
        // padded to 7 and "12.34" padded to 9 keep the rows aligned in the monospace block.
        return String.format("%-7s%-9s", label, String.format("%.2f", value));
    }

    /** Same as {@link #pair(String, double)} but for a whole-number value (the Sub level count). */
    private static String pairInt(String label, int value) {
        return String.format("%-7s%-9s", label, String.valueOf(value));
    }

    private static int parseColor(String hex) {
        try {
            // A leading '#' is optional. For example, "#FF0000" and "FF0000" both parse to
            // 0xFF0000, and anything unparseable falls back to the default colour.
            String clean = hex.startsWith("#") ? hex.substring(1) : hex;
            return Integer.parseInt(clean, 16);
        } catch (Exception ignored) {
            return 0x5865F2; // Discord's default blurple.
        }
    }

    private Path stateFile() {
        return server.getFile("playerdominance/discord-state.json");
    }

    private String loadMessageId() {
        try {
            Path path = stateFile();
            if (!Files.exists(path)) return null;
            JsonObject obj = gson.fromJson(Files.readString(path), JsonObject.class);
            // A file without a messageId key, or with JSON null content, gives null, which leads
            // to a fresh post.
            return obj != null && obj.has("messageId") ? obj.get("messageId").getAsString() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void saveMessageId() {
        try {
            Path path = stateFile();
            Files.createDirectories(path.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty("messageId", messageId);
            // A failed write is ignored. The id stays in memory for this session, but after a
            // restart a new message will be posted.
            Files.writeString(path, gson.toJson(obj));
        } catch (IOException ignored) {
        }
    }
}
