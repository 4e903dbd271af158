/*
 * Tests the mod's HTTP API by sending real requests with java.net.http and checking status codes
 * and JSON bodies. Each test builds a fresh TestHost, turns the API on, and sets its port before
 * server.start(). The first test covers the leaderboard, lookup by name or UUID, and the 404 and
 * 405 answers. The second keeps a port occupied and checks that the failed bind appears on the
 * captured console.
 */
package com.example.playerdominance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.playerdominance.config.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsApiServerTest {
    @TempDir
    Path dir;
    private TestHost host;
    private final HttpClient http = HttpClient.newHttpClient();

    @BeforeEach
    void enableTheApi() {
        host = new TestHost(dir);
        Config.HTTP_API_ENABLED.set(true);
    }

    @AfterEach
    void stopServer() {
        host.server.stop();
    }

    private HttpResponse<String> request(String method, String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Config.HTTP_API_PORT.get() + path))
            .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesTheLeaderboardAndEachPlayer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            // Opening a socket on port 0 gets a free port from the OS. Closing it frees that
            // number for the API, and the port must be set before start().
            Config.HTTP_API_PORT.set(free.getLocalPort());
        }
        host.vanillaStats(TestHost.uuid("Bob"), "\"minecraft:mob_kills\": 400");
        host.server.start();
        host.join("Alice");
        host.join("Bob");

        JsonArray board = JsonParser.parseString(request("GET", "/api/leaderboard").body()).getAsJsonArray();
        // Bob comes first on the strength of his PvE score, since Alice has no stats file.
        assertEquals("Bob", board.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, board.size());

        // Lookup by name ignores case, because the player joined as "Alice".
        HttpResponse<String> byName = request("GET", "/api/player/alice");
        assertEquals(200, byName.statusCode());
        JsonObject alice = JsonParser.parseString(byName.body()).getAsJsonObject();
        assertEquals("CONSCRIPT // CLASS-III", alice.get("classification").getAsString());
        assertEquals(2, alice.getAsJsonObject("ranking").get("overallRank").getAsInt());
        JsonObject bob = JsonParser.parseString(request("GET", "/api/player/" + TestHost.uuid("Bob")).body()).getAsJsonObject();
        assertEquals(180.0, bob.getAsJsonObject("player").getAsJsonObject("scores").get("pve").getAsDouble());

        // Carol never joined, so she cannot be found and the answer is 404 with a JSON error body.
        HttpResponse<String> unknown = request("GET", "/api/player/Carol");
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body().contains("\"error\""));
        // An unknown path gives 404, and any method other than GET gives 405.
        assertEquals(404, request("GET", "/api/players").statusCode());
        assertEquals(405, request("POST", "/api/leaderboard").statusCode());
    }

    @Test
    void aPortInUseIsReportedOnTheConsole() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Config.HTTP_API_PORT.set(taken.getLocalPort());
            host.server.start();
            // start() does not throw here; the failure shows up only as a console line, and the
            // console list is printed if the assertion fails.
            assertTrue(host.console.stream().anyMatch(line ->
                line.startsWith("[Player Dominance] HTTP API could not listen on 127.0.0.1:" + taken.getLocalPort())),
                host.console.toString());
        }
    }
}
