/*
 * Registers the /dominance command tree and renders each sub-command's reply as chat text. Every
 * executor first calls store(), which reports the failure itself when no server runs, and then
 * returns 0. Replies go through succeed or fail, so Brigadier gets 1 on success and 0 otherwise.
 * Each category is described once, as a rankingFor key, a configured label and a score getter, and
 * the dossier and top list both read scores through those getters. The export, rebuild and discord
 * branches pass through isAdmin, and sub-level output needs the AeroClaims bridge to exist and be
 * enabled.
 */
package com.example.playerdominance.command;

import com.example.playerdominance.PlayerDominance;
import com.example.playerdominance.aeroclaims.AeroClaimSummary;
import com.example.playerdominance.aeroclaims.AeroClaimsBridge;
import com.example.playerdominance.config.Config;
import com.example.playerdominance.data.CategoryScores;
import com.example.playerdominance.data.ClassificationTiers;
import com.example.playerdominance.data.PersistentStatsStore;
import com.example.playerdominance.data.PlayerRanking;
import com.example.playerdominance.data.PlayerSnapshot;
import com.example.playerdominance.discord.DiscordLeaderboardBridge;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Optional;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * /dominance and its sub-commands. Every command reads the per-server state through
 * PlayerDominance, which is null while no server runs.
 */
public final class DominanceCommands {
    /** A scoring category: the key rankingFor uses, its configured label and its score. */
    private record Category(String key, ModConfigSpec.ConfigValue<String> label, ToDoubleFunction<CategoryScores> score) {
    }

    /**
     * Kept out of CATEGORIES so the dossier can print it on its own line with rank and percentile,
     * and so the unknown-category message does not list it, even though top still accepts
     * "overall".
     */
    private static final Category OVERALL = new Category("overall", Config.LABEL_OVERALL, CategoryScores::overall);

    // In the order rankingFor lists them, so the dossier reads in the same order.
    private static final List<Category> CATEGORIES = List.of(
        new Category("combat", Config.LABEL_COMBAT, CategoryScores::combat),
        new Category("pve", Config.LABEL_PVE, CategoryScores::pve),
        new Category("pvp", Config.LABEL_PVP, CategoryScores::pvp),
        new Category("survival", Config.LABEL_SURVIVAL, CategoryScores::survival),
        new Category("mobility", Config.LABEL_MOBILITY, CategoryScores::mobility),
        new Category("exploration", Config.LABEL_EXPLORATION, CategoryScores::exploration),
        new Category("miningEngineering", Config.LABEL_MINING, CategoryScores::miningEngineering),
        new Category("economyActivity", Config.LABEL_ECONOMY, CategoryScores::economyActivity)
    );

    private DominanceCommands() {
    }

    /**
     * Bare /dominance shows the caller's own dossier, and top with no argument uses the overall
     * key. StringArgumentType.word reads one unquoted word, so player names and category keys
     * cannot contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("dominance")
            .executes(ctx -> self(ctx.getSource()))
            .then(Commands.literal("player")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(ctx -> player(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
            .then(Commands.literal("top")
                .executes(ctx -> top(ctx.getSource(), OVERALL.key()))
                .then(Commands.argument("category", StringArgumentType.word())
                    .executes(ctx -> top(ctx.getSource(), StringArgumentType.getString(ctx, "category")))))
            .then(Commands.literal("sublevels")
                .executes(ctx -> sublevels(ctx.getSource())))
            // The permission level is read on each use, so a changed config applies at once.
            .then(Commands.literal("export")
                .requires(DominanceCommands::isAdmin)
                .executes(ctx -> export(ctx.getSource())))
            .then(Commands.literal("rebuild")
                .requires(DominanceCommands::isAdmin)
                .executes(ctx -> rebuild(ctx.getSource())))
            .then(Commands.literal("discord")
                .requires(DominanceCommands::isAdmin)
                .then(Commands.literal("refresh")
                    .executes(ctx -> discordRefresh(ctx.getSource())))));
    }

    /**
     * The config is read each time Brigadier checks requires. A source below that level does not
     * see the branch at all, so running it fails to parse with a CommandSyntaxException instead of
     * a failure message.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return source.hasPermission(Config.ADMIN_PERMISSION_LEVEL.get());
    }

    private static int self(CommandSourceStack source) {
        PersistentStatsStore store = store(source);
        if (store == null) return 0;
        // getPlayer returns null for sources that are not a player, such as the console.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return fail(source, "The console has no dossier of its own: use /dominance player <name>.");
        }
        // The live snapshot, so a player sees his current standing rather than the last export.
        return dossier(source, store, store.recordOnline(player));
    }

    private static int player(CommandSourceStack source, String name) {
        PersistentStatsStore store = store(source);
        if (store == null) return 0;
        Optional<PlayerSnapshot> snap = store.byName(name);
        if (snap.isEmpty()) {
            return fail(source, "No tracked player named " + name + ".");
        }
        return dossier(source, store, snap.get());
    }

    /**
     * Builds one message: a header, the classification, Overall with rank out of total and
     * percentile, then one line per category ranked from categoryRanks. A sub-level line is added
     * only when the bridge is enabled. With eight categories and no sub-level line, that is 11
     * lines.
     */
    private static int dossier(CommandSourceStack source, PersistentStatsStore store, PlayerSnapshot snap) {
        PlayerRanking ranking = store.rankingFor(snap.uuid());
        StringBuilder text = new StringBuilder()
            .append("=== ").append(Config.LABEL_DOSSIER.get()).append(": ").append(snap.name()).append(" ===\n")
            .append(snap.classificationDisplay()).append('\n')
            .append(OVERALL.label().get()).append(": ").append(format(snap.scores().overall()))
            .append("  (#").append(ranking.overallRank()).append(" of ").append(ranking.totalPlayers())
            .append(", ").append(format(ranking.overallPercentile())).append(" percentile)");
        for (Category category : CATEGORIES) {
            text.append('\n').append(category.label().get()).append(": ")
                .append(format(category.score().applyAsDouble(snap.scores())))
                .append("  (#").append(ranking.categoryRanks().get(category.key())).append(')');
        }
        AeroClaimsBridge aeroClaims = PlayerDominance.aeroClaims();
        // The bridge is null when no server built it; when it is disabled, the dossier simply has
        // no sub-level line.
        if (aeroClaims != null && aeroClaims.enabled()) {
            text.append("\nSub-levels: ").append(aeroClaims.countForUuid(snap.uuid()))
                .append("  (#").append(aeroClaims.rankForUuid(snap.uuid())).append(')');
        }
        return succeed(source, text.toString());
    }

    private static int top(CommandSourceStack source, String key) {
        PersistentStatsStore store = store(source);
        if (store == null) return 0;
        // Overall is not in CATEGORIES, so it is checked first; any other key that matches no
        // category gives null.
        Category category = key.equals(OVERALL.key()) ? OVERALL
            : CATEGORIES.stream().filter(c -> c.key().equals(key)).findFirst().orElse(null);
        if (category == null) {
            return fail(source, "Unknown category " + key + ". Valid categories: "
                + CATEGORIES.stream().map(Category::key).collect(Collectors.joining(", ")) + ".");
        }
        List<PlayerSnapshot> sorted = store.sortedByCategory(category.score());
        if (sorted.isEmpty()) {
            return succeed(source, "No players tracked yet.");
        }
        StringBuilder text = new StringBuilder("=== Top: ").append(category.label().get()).append(" ===");
        // Capped by both the configured size and the number of players; for example, a size of 1
        // with two tracked players prints only #1.
        int count = Math.min(Config.TOP_LIST_SIZE.get(), sorted.size());
        for (int i = 0; i < count; i++) {
            PlayerSnapshot s = sorted.get(i);
            // The number shown is the list position plus one, so tied scores still get different
            // numbers.
            text.append("\n#").append(i + 1).append(' ').append(s.name()).append(" - ")
                .append(format(category.score().applyAsDouble(s.scores()))).append(" - ")
                .append(s.classificationDisplay());
        }
        return succeed(source, text.toString());
    }

    private static int sublevels(CommandSourceStack source) {
        // Called only so that the no-server message is sent; the store itself is not used here.
        if (store(source) == null) return 0;
        AeroClaimsBridge aeroClaims = PlayerDominance.aeroClaims();
        if (aeroClaims == null || !aeroClaims.enabled()) {
            return fail(source, "The sub-level leaderboard is disabled (aeroClaims.enabled in the config).");
        }
        // Printed in the order the bridge returns it, capped like top.
        List<AeroClaimSummary> board = aeroClaims.leaderboard();
        if (board.isEmpty()) {
            return succeed(source, "No sub-levels recorded yet.");
        }
        StringBuilder text = new StringBuilder("=== Top: Sub-levels ===");
        int count = Math.min(Config.TOP_LIST_SIZE.get(), board.size());
        for (int i = 0; i < count; i++) {
            AeroClaimSummary s = board.get(i);
            text.append("\n#").append(i + 1).append(' ').append(s.owner()).append(" - ")
                .append(s.subLevelCount()).append(" sub-level(s), total size ").append(s.totalSize());
        }
        return succeed(source, text.toString());
    }

    private static int export(CommandSourceStack source) {
        PersistentStatsStore store = store(source);
        if (store == null) return 0;
        // all().size() is read after the refresh, so the count includes players who are online
        // now.
        store.refreshAllOnline();
        return succeed(source, "Exported: " + store.all().size() + " player(s) stored in playerdominance/stats.");
    }

    private static int rebuild(CommandSourceStack source) {
        PersistentStatsStore store = store(source);
        if (store == null) return 0;
        // Tiers are re-read first, so edited tier settings apply to the imported players too.
        ClassificationTiers.reload();
        // The returned count is the number of players newly added; for example, 1 when a single
        // vanilla stats file had no stored record.
        int added = store.backfillFromVanillaStats();
        return succeed(source, "Rebuild done: " + added + " player(s) added from vanilla stats.");
    }

    private static int discordRefresh(CommandSourceStack source) {
        if (store(source) == null) return 0;
        DiscordLeaderboardBridge discord = PlayerDominance.discord();
        // Both conditions are checked, because the bridge can exist while the live config has
        // Discord turned off.
        if (discord == null || !Config.DISCORD_ENABLED.get()) {
            return fail(source, "Discord integration is disabled (discord.enabled in the config).");
        }
        if (Config.DISCORD_WEBHOOK_URL.get().isBlank()) {
            return fail(source, "Discord integration has no webhookUrl configured.");
        }
        // The bridge requires its HTTP to run off the server thread.
        Thread thread = new Thread(discord::refreshSafely, "playerdominance-discord-refresh");
        // A daemon thread does not keep the JVM alive at shutdown. The command replies before the
        // refresh finishes, so its outcome is left to refreshSafely.
        thread.setDaemon(true);
        thread.start();
        return succeed(source, "Discord leaderboard refresh started.");
    }

    /** The store, or null after telling the source that no server is running. */
    private static PersistentStatsStore store(CommandSourceStack source) {
        // Null while no server runs; the failure message is sent here so callers only need to
        // return 0.
        PersistentStatsStore store = PlayerDominance.store();
        if (store == null) {
            fail(source, "Player Dominance is not running: no server has started.");
        }
        return store;
    }

    private static int succeed(CommandSourceStack source, String text) {
        // The false flag keeps the reply from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(text), false);
        // SINGLE_SUCCESS is 1, the count Brigadier treats as one successful execution.
        return Command.SINGLE_SUCCESS;
    }

    private static int fail(CommandSourceStack source, String text) {
        source.sendFailure(Component.literal(text));
        return 0;
    }

    private static String format(double value) {
        // Two decimals in the JVM's default locale, rounding half up; for example, 138.537 prints
        // as 138.54.
        return String.format("%.2f", value);
    }
}
