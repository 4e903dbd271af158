/*
 * Declares every setting of the mod as one NeoForge config spec, assembled through a single shared
 * builder. Java runs the static blocks in the order they appear. Each block opens a named section
 * with push, defines its values, and closes the section with pop, so keys land under paths such as
 * httpApi.port or discord.enabled. The public static handles are the values other code reads at
 * runtime. SPEC is built only after all sections have been added.
 */
package com.example.playerdominance.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All tunable settings of the mod, grouped into sections of one config spec.
 */
public final class Config {

    /**
     * Every static block below writes into this one builder, and its current section changes with
     * each push and pop. A define placed outside a push/pop pair would therefore land in whatever
     * section happened to be open at that point in the class.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ---------------------------------------------------------------- HTTP API

    public static final ModConfigSpec.BooleanValue HTTP_API_ENABLED;
    /**
     * The range 1 to 65535 covers every valid TCP port number; the default is 8787.
     */
    public static final ModConfigSpec.IntValue HTTP_API_PORT;
    public static final ModConfigSpec.ConfigValue<String> HTTP_API_BIND_ADDRESS;

    static {
        // A comment called just before push attaches to the section heading rather than to a
        // single value. The same key, such as enabled, can then be reused in each section because
        // the section names keep the full paths distinct.
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - LOCAL HTTP API",
                "====================================================================="
        ).push("httpApi");
        // Both this key and discord.enabled are named enabled, and they coexist only because they
        // sit under different pushed sections. Two defines of the same key inside one section
        // would collide.
        HTTP_API_ENABLED = BUILDER.comment("Whether the local HTTP API starts at all.")
                .define("enabled", true);
        HTTP_API_PORT = BUILDER.comment("TCP port the HTTP API listens on.")
                .defineInRange("port", 8787, 1, 65535);
        HTTP_API_BIND_ADDRESS = BUILDER.comment(
                        "Leave as 127.0.0.1 (localhost-only) unless you understand the security",
                        "implications - the API has no authentication."
                ).define("bindAddress", "127.0.0.1");
        // Each pop must pair with the push that opened its section. An extra or missing pop would
        // shift every later section to the wrong nesting level in the file.
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- automatic export

    public static final ModConfigSpec.BooleanValue AUTO_EXPORT_ENABLED;
    /**
     * The default of 300 seconds is five minutes. The allowed range runs from 15 seconds up to
     * 86400 seconds, which is one day.
     */
    public static final ModConfigSpec.IntValue AUTO_EXPORT_INTERVAL_SECONDS;

    static {
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - AUTOMATIC JSON EXPORT",
                "====================================================================="
        ).push("autoExport");
        AUTO_EXPORT_ENABLED = BUILDER
                .comment("Whether to periodically refresh the JSON export files while the server runs.")
                .define("enabled", true);
        // defineInRange bounds the value, and the spec's validation rejects a file value outside
        // 15 to 86400, so readers of this handle can rely on that range.
        AUTO_EXPORT_INTERVAL_SECONDS = BUILDER
                .comment("How often (seconds) to refresh the JSON export files.")
                .defineInRange("intervalSeconds", 300, 15, 86400);
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- Discord

    public static final ModConfigSpec.BooleanValue DISCORD_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_WEBHOOK_URL;
    /**
     * The default of 600 seconds is ten minutes. The minimum of 30 is twice the auto-export
     * minimum, so this refresh cannot be set as short as the export one.
     */
    public static final ModConfigSpec.IntValue DISCORD_UPDATE_INTERVAL_SECONDS;
    /**
     * Capped at 25 independently of misc.topListSize, which allows up to 50. Changing one limit
     * does not change the other.
     */
    public static final ModConfigSpec.IntValue DISCORD_LEADERBOARD_SIZE;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_EMBED_TITLE;
    /**
     * This is a plain string define, so any text is accepted here. No hex parsing or format check
     * happens in this class, and the value is used as whatever the user typed.
     */
    public static final ModConfigSpec.ConfigValue<String> DISCORD_EMBED_COLOR;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_USERNAME_OVERRIDE;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_AVATAR_URL;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_MENTION_ROLE_ID;

    static {
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - DISCORD INTEGRATION",
                " Uses a webhook (not a bot account) to post and edit a leaderboard embed.",
                " Create one in Discord: channel settings > Integrations > Webhooks.",
                "====================================================================="
        ).push("discord");
        DISCORD_ENABLED = BUILDER.comment("Master switch for Discord integration.")
                .define("enabled", false);
        DISCORD_WEBHOOK_URL = BUILDER.comment("The Discord webhook URL. Treat it like a password.")
                .define("webhookUrl", "");
        DISCORD_UPDATE_INTERVAL_SECONDS = BUILDER
                .comment("How often (seconds) to edit the Discord leaderboard message with fresh data.")
                .defineInRange("updateIntervalSeconds", 600, 30, 86400);
        DISCORD_LEADERBOARD_SIZE = BUILDER
                .comment("How many players to list in the Discord leaderboard embed.")
                .defineInRange("leaderboardSize", 10, 1, 25);
        // Defined without a comment call, so this key is written to the file with no description
        // above it. The same holds for usernameOverride and avatarUrlOverride.
        DISCORD_EMBED_TITLE = BUILDER.define("embedTitle", "Server Dominance Leaderboard");
        DISCORD_EMBED_COLOR = BUILDER.comment("Hex color for the embed's accent bar, e.g. #5865F2.")
                .define("embedColor", "#5865F2");
        DISCORD_USERNAME_OVERRIDE = BUILDER.define("usernameOverride", "");
        DISCORD_AVATAR_URL = BUILDER.define("avatarUrlOverride", "");
        DISCORD_MENTION_ROLE_ID = BUILDER
                .comment("Optional Discord role ID to @-mention on the first post only.")
                .define("mentionRoleId", "");
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- classification

    public static final ModConfigSpec.ConfigValue<List<? extends String>> CLASSIFICATION_TIER_NAMES;
    /**
     * The validator accepts any Number subtype, so thresholds may be written as whole or decimal
     * numbers. The defaults are whole numbers.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Number>> CLASSIFICATION_TIER_THRESHOLDS;
    public static final ModConfigSpec.ConfigValue<String> CLASSIFICATION_FORMAT;

    static {
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - CLASSIFICATION",
                " tierNames and tierThresholds must be the same length, lined up",
                " index-for-index, thresholds strictly ascending.",
                "====================================================================="
        ).push("classification");
        // The validator here and the one on tierThresholds check only the type of each element.
        // Equal length, index alignment and strictly ascending order are stated in the section
        // comment but not enforced by the spec. With the defaults, index 3 pairs Vanguard with
        // 3500, and index 0 pairs Conscript with 0.
        CLASSIFICATION_TIER_NAMES = BUILDER.defineList(
                "tierNames",
                List.of("Conscript", "Sentinel", "Operative", "Vanguard", "Warden", "Warlord", "Dominion"),
                o -> o instanceof String
        );
        // The default list has seven entries, matching the seven default names, and rises from 0
        // to 20000.
        CLASSIFICATION_TIER_THRESHOLDS = BUILDER
                .comment("Minimum Overall score for each tier, same order as tierNames.")
                .defineList("tierThresholds", List.of(0, 500, 1500, 3500, 7000, 12000, 20000), o -> o instanceof Number);
        CLASSIFICATION_FORMAT = BUILDER.comment(
                        "Template for the classification line. Placeholders: {tier}, {tier_upper},",
                        "{class} (1-3), {class_roman} (I/II/III), {score}.",
                        "Default renders like: VANGUARD // CLASS-II"
                ).define("format", "{tier_upper} // CLASS-{class_roman}");
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- labels

    public static final ModConfigSpec.ConfigValue<String> LABEL_DOSSIER;
    public static final ModConfigSpec.ConfigValue<String> LABEL_OVERALL;
    public static final ModConfigSpec.ConfigValue<String> LABEL_COMBAT;
    public static final ModConfigSpec.ConfigValue<String> LABEL_PVE;
    public static final ModConfigSpec.ConfigValue<String> LABEL_PVP;
    public static final ModConfigSpec.ConfigValue<String> LABEL_SURVIVAL;
    public static final ModConfigSpec.ConfigValue<String> LABEL_MOBILITY;
    public static final ModConfigSpec.ConfigValue<String> LABEL_EXPLORATION;
    public static final ModConfigSpec.ConfigValue<String> LABEL_MINING;
    public static final ModConfigSpec.ConfigValue<String> LABEL_ECONOMY;

    static {
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - TEXT LABELS",
                " Cosmetic names for each category, shown in commands.",
                "====================================================================="
        ).push("labels");
        // All labels are free-text defines with no validation, so any string, including an empty
        // one, passes.
        LABEL_DOSSIER = BUILDER.define("dossier", "Personnel Dossier");
        LABEL_OVERALL = BUILDER.define("overall", "Overall");
        LABEL_COMBAT = BUILDER.define("combat", "Combat");
        LABEL_PVE = BUILDER.define("pve", "PvE");
        LABEL_PVP = BUILDER.define("pvp", "PvP");
        LABEL_SURVIVAL = BUILDER.define("survival", "Survival");
        LABEL_MOBILITY = BUILDER.define("mobility", "Mobility");
        LABEL_EXPLORATION = BUILDER.define("exploration", "Exploration");
        LABEL_MINING = BUILDER.define("mining", "Mining/Engineering");
        LABEL_ECONOMY = BUILDER.define("economy", "Economy/Activity");
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- weights

    public static final ModConfigSpec.DoubleValue WEIGHT_COMBAT;
    public static final ModConfigSpec.DoubleValue WEIGHT_SURVIVAL;
    public static final ModConfigSpec.DoubleValue WEIGHT_MOBILITY;
    public static final ModConfigSpec.DoubleValue WEIGHT_EXPLORATION;
    public static final ModConfigSpec.DoubleValue WEIGHT_MINING_ENGINEERING;
    public static final ModConfigSpec.DoubleValue WEIGHT_ECONOMY_ACTIVITY;
    public static final ModConfigSpec.DoubleValue WEIGHT_PVE;
    public static final ModConfigSpec.DoubleValue WEIGHT_PVP;

    static {
        // Each weight is a DoubleValue bounded from 0.0 to 10.0, and all eight are defined under
        // scoreWeights.
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - SCORE WEIGHTS",
                " Relative weights of each category in the Overall score.",
                "====================================================================="
        ).push("scoreWeights");
        // The defaults add up to exactly 1.00 (0.28 + 0.14 + 0.10 + 0.10 + 0.16 + 0.12 + 0.05 +
        // 0.05). The bounds allow each weight up to 10.0 independently, though, so the spec does
        // not keep the total at 1.
        WEIGHT_COMBAT = BUILDER.defineInRange("combat", 0.28, 0.0, 10.0);
        WEIGHT_SURVIVAL = BUILDER.defineInRange("survival", 0.14, 0.0, 10.0);
        WEIGHT_MOBILITY = BUILDER.defineInRange("mobility", 0.10, 0.0, 10.0);
        WEIGHT_EXPLORATION = BUILDER.defineInRange("exploration", 0.10, 0.0, 10.0);
        WEIGHT_MINING_ENGINEERING = BUILDER.defineInRange("miningEngineering", 0.16, 0.0, 10.0);
        WEIGHT_ECONOMY_ACTIVITY = BUILDER.defineInRange("economyActivity", 0.12, 0.0, 10.0);
        WEIGHT_PVE = BUILDER.defineInRange("pve", 0.05, 0.0, 10.0);
        WEIGHT_PVP = BUILDER.defineInRange("pvp", 0.05, 0.0, 10.0);
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- misc

    public static final ModConfigSpec.IntValue TOP_LIST_SIZE;
    public static final ModConfigSpec.IntValue ADMIN_PERMISSION_LEVEL;
    public static final ModConfigSpec.BooleanValue AUTO_BACKFILL_ON_START;

    static {
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - MISC",
                "====================================================================="
        ).push("misc");
        // Bounded from 1 to 50, so the value can never be zero or negative.
        TOP_LIST_SIZE = BUILDER.defineInRange("topListSize", 10, 1, 50);
        // The range 0 to 4 spans the vanilla permission levels; the default of 2 matches the
        // vanilla op level given in the comment.
        ADMIN_PERMISSION_LEVEL = BUILDER
                .comment("Permission level for export/rebuild/discord refresh. Vanilla op = 2.")
                .defineInRange("adminPermissionLevel", 2, 0, 4);
        // Defaults to false, so the rebuild described above runs on server start only when this is
        // switched on in the file.
        AUTO_BACKFILL_ON_START = BUILDER
                .comment("If true, runs the equivalent of /dominance rebuild once on every server start.")
                .define("autoBackfillOnStart", false);
        BUILDER.pop();
    }

    // ---------------------------------------------------------------- Aeronautics Claims (optional dump-file reader)

    public static final ModConfigSpec.BooleanValue AEROCLAIMS_ENABLED;
    /**
     * The default of 900 seconds is fifteen minutes. The minimum of 60 seconds is the highest
     * lower bound of all the interval settings in this class.
     */
    public static final ModConfigSpec.IntValue AEROCLAIMS_UPDATE_INTERVAL_SECONDS;
    public static final ModConfigSpec.ConfigValue<String> AEROCLAIMS_DUMP_FILE_PATH;

    static {
        BUILDER.comment(
                "=====================================================================",
                " PLAYER DOMINANCE - AERONAUTICS CLAIMS INTEGRATION (OPTIONAL)",
                " Adds a 'sub-levels claimed' leaderboard by reading the JSON dump",
                " produced by Create: Aeronautics Claims (Tarnwell)'s admin command",
                " '/aeroclaims sublevels claimed dump'. This mod triggers that command",
                " on a timer and reads whatever file it writes.",
                "",
                " EXPERIMENTAL: the exact dump file name/location and JSON field names",
                " were not verified against a real sample at the time this was written.",
                " If dumpFilePath is wrong, or the parser finds 0 sub-levels, check your",
                " server console for a '[Player Dominance] AeroClaims:' log line - it",
                " will print the actual file path/keys it saw so you can correct this.",
                "====================================================================="
        ).push("aeroClaims");
        AEROCLAIMS_ENABLED = BUILDER
                .comment("Master switch. Leave false unless Aeronautics Claims is installed.")
                .define("enabled", false);
        AEROCLAIMS_UPDATE_INTERVAL_SECONDS = BUILDER
                .comment("How often (seconds) to re-run the dump command and re-read the file.")
                .defineInRange("updateIntervalSeconds", 900, 60, 86400);
        // Per the comment above, the path is resolved against the world save folder, not the
        // server root. The default therefore names a file one folder deep inside the world save.
        AEROCLAIMS_DUMP_FILE_PATH = BUILDER
                .comment(
                        "Path (relative to the WORLD SAVE folder, not the server root) to the",
                        "JSON file '/aeroclaims sublevels dump' writes. Confirmed layout: the",
                        "world/aeroclaims/ folder contains claimed_sublevels.json and",
                        "unclaimed_sublevels.json - this should point at the claimed one."
                ).define("dumpFilePath", "aeroclaims/claimed_sublevels.json");
        BUILDER.pop();
    }

    /**
     * This line must stay after every static block. Static initializers run in textual order, so
     * building the spec earlier would freeze it before the later sections had been defined.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor blocks instantiation, because the class only holds static handles.
     */
    private Config() {
    }
}
