/*
 * Checks how the Discord leaderboard bridge posts one webhook message and then edits it. Each test
 * creates the webhook endpoint object and a TestHost, turns Discord on only after the server
 * starts, and calls refreshSafely directly. The message id is read back from
 * playerdominance/discord-state.json and used to find the body in the endpoint's messages map. The
 * tests confirm that the first refresh posts, later refreshes edit the same id, the command
 * refresh runs in the background, a deleted message is posted again under a new id, and an empty
 * store gets a placeholder.
 */
package com.example.playerdominance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.playerdominance.config.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordWebhookStandIn;

/** The bridge PlayerDominance builds at server start, against the Discord stand-in. */
class DiscordLeaderboardBridgeTest {
    @TempDir
    Path dir;
    private TestHost host;
    private DiscordWebhookStandIn discord;

    @BeforeEach
    void startDiscord() throws Exception {
        // Created before the host so that its webhook URL is ready when enable runs.
        discord = new DiscordWebhookStandIn(0);
        host = new TestHost(dir);
    }

    @AfterEach
    void stopAll() {
        host.server.stop();
        discord.stop();
    }

    /** Enabled once the server runs, so that only the test's own calls refresh. */
    private void enable() {
        Config.DISCORD_ENABLED.set(true);
        Config.DISCORD_WEBHOOK_URL.set(discord.webhookUrl());
    }

    private String storedId() throws Exception {
        // The bridge stores the id of its message in this file, and the tests use it to pick out
        // the leaderboard entry in the messages map.
        return JsonParser.parseString(host.read("playerdominance/discord-state.json")).getAsJsonObject()
            .get("messageId").getAsString();
    }

    private static JsonObject embed(String message) {
        // Returns the first embed object of a message body.
        return JsonParser.parseString(message).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
    }

    @Test
    void postsOnceThenEditsThatMessage() throws Exception {
        host.vanillaStats(TestHost.uuid("Bob"), "\"minecraft:mob_kills\": 400");
        host.server.start();
        host.join("Alice");
        host.join("Bob");
        enable();
        // Alice has no vanilla stats in this test, so Bob leads and is the one field allowed by
        // size 1.
        Config.DISCORD_LEADERBOARD_SIZE.set(1);
        // The role mention is expected as "<@&42>" in the content of a posted message only.
        Config.DISCORD_MENTION_ROLE_ID.set("42");

        PlayerDominance.discord().refreshSafely();
        Map<String, String> messages = discord.messages();
        assertEquals(1, messages.size());
        String id = storedId();
        JsonObject first = JsonParser.parseString(messages.get(id)).getAsJsonObject();
        assertEquals("<@&42>", first.get("content").getAsString());
        assertEquals(1, embed(messages.get(id)).getAsJsonArray("fields").size());
        assertTrue(embed(messages.get(id)).toString().contains("#1  Bob"));

        PlayerDominance.discord().refreshSafely();
        assertEquals(1, messages.size());
        // The second refresh edits instead of posting: there is still one message, and the edit
        // has no content, so the role is pinged only when a message is posted.
        assertFalse(JsonParser.parseString(messages.get(id)).getAsJsonObject().has("content"));

        Config.DISCORD_EMBED_TITLE.set("Edited by command");
        // The command answers at once and runs the refresh on its own thread.
        assertEquals("Discord leaderboard refresh started.", host.console("dominance discord refresh"));
        // The test therefore polls for up to 5 seconds until the edited title shows up.
        long deadline = System.currentTimeMillis() + 5000;
        while (!messages.get(id).contains("Edited by command")) {
            assertTrue(System.currentTimeMillis() < deadline, "no edit within 5 seconds");
            Thread.sleep(50);
        }
        assertEquals(1, messages.size());

        // The message was deleted in Discord: the edit fails, and a new one is posted and stored.
        messages.clear();
        PlayerDominance.discord().refreshSafely();
        String newId = storedId();
        assertFalse(newId.equals(id));
        // The new message is a post, so it carries the role mention again.
        assertEquals("<@&42>", JsonParser.parseString(messages.get(newId)).getAsJsonObject().get("content").getAsString());
    }

    @Test
    void withNoPlayersThePlaceholderIsSent() throws Exception {
        host.server.start();
        enable();
        PlayerDominance.discord().refreshSafely();
        String id = storedId();
        // With no tracked players, the description is a placeholder and there are no ranking
        // lines.
        assertEquals("*No players tracked yet.*", embed(discord.messages().get(id)).get("description").getAsString());
    }
}
