/*
 * Serves the stats store as read-only JSON over the JDK's built-in HttpServer. start binds the
 * listener and sends every path to handle, which accepts only GET and routes the leaderboard path
 * to the store's Overall ordering and the player prefix to player; any other path gets a 404.
 * player looks the id up first as a UUID and then as a name, and wraps the snapshot, its
 * classification text and its ranking in one object. Every reply, errors included, goes out
 * through send as a UTF-8 JSON body, and stop releases the port.
 */
package com.example.playerdominance.api;

import com.example.playerdominance.data.PersistentStatsStore;
import com.example.playerdominance.data.PlayerSnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Read-only local JSON API over the stats store. It has no authentication, which is why the config
 * binds it to 127.0.0.1 by default.
 *
 * <ul>
 *   <li>GET /api/leaderboard: every player by Overall, the same array leaderboard.json holds.</li>
 *   <li>GET /api/player/&lt;uuid or name&gt;: one player's snapshot, classification and ranking.</li>
 * </ul>
 */
public final class StatsApiServer {
    /**
     * The trailing slash is part of the prefix, so /api/player (no slash) and /api/player/ (empty
     * id) both fall through to the 404 branch in handle.
     */
    private static final String PLAYER_PREFIX = "/api/player/";

    private final MinecraftServer server;
    private final PersistentStatsStore store;
    private final String bindAddress;
    private final int port;
    // Pretty printed like leaderboard.json, so both read the same.
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until start binds successfully and null again after stop, so stop does nothing if it
     * runs twice or without a start.
     */
    private HttpServer http;

    public StatsApiServer(MinecraftServer server, PersistentStatsStore store, String bindAddress, int port) {
        this.server = server;
        this.store = store;
        this.bindAddress = bindAddress;
        this.port = port;
    }

    /** A port that cannot be bound is reported on the console; the server runs on without the API. */
    public void start() {
        try {
            // Backlog 0 leaves the queue length to the system default. The catch also takes
            // RuntimeException because InetSocketAddress rejects a port outside 0 to 65535 with
            // IllegalArgumentException rather than an IOException.
            http = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        } catch (IOException | RuntimeException e) {
            server.sendSystemMessage(Component.literal("[Player Dominance] HTTP API could not listen on "
                    + bindAddress + ":" + port + ": " + e));
            return;
        }
        // One context on the root catches every path, so handle does its own routing and can
        // answer unknown paths with a JSON 404 body.
        http.createContext("/", this::handle);
        // No executor is set, so requests run one at a time on the server's own dispatcher thread.
        http.start();
        server.sendSystemMessage(Component.literal(
                "[Player Dominance] HTTP API listening on http://" + bindAddress + ":" + port + "/api/leaderboard"));
    }

    /** Closes the listener and ends its dispatcher thread at once. */
    public void stop() {
        if (http != null) {
            // A delay of 0 does not wait for exchanges still in progress.
            http.stop(0);
            http = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // try-with-resources closes the exchange on every branch, including when send throws.
        try (exchange) {
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, error("Only GET is supported."));
                return;
            }
            // getPath is decoded and excludes the query string, so /api/leaderboard?x=1 still
            // matches the first branch.
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/leaderboard")) {
                send(exchange, 200, gson.toJson(store.sortedByOverall()));
            } else if (path.startsWith(PLAYER_PREFIX) && path.length() > PLAYER_PREFIX.length()) {
                // Everything after the prefix becomes the id, slashes included; for example,
                // /api/player/Alice passes "Alice".
                player(exchange, path.substring(PLAYER_PREFIX.length()));
            } else {
                send(exchange, 404, error("Unknown path " + path));
            }
        }
    }

    private void player(HttpExchange exchange, String id) throws IOException {
        Optional<PlayerSnapshot> snap;
        try {
            // UUID.fromString throws IllegalArgumentException for text not in UUID form, and that
            // exception is what switches the lookup to a name.
            snap = store.byUuid(UUID.fromString(id));
        } catch (IllegalArgumentException notAUuid) {
            snap = store.byName(id);
        }
        if (snap.isEmpty()) {
            send(exchange, 404, error("Unknown player " + id));
            return;
        }
        JsonObject body = new JsonObject();
        body.add("player", gson.toJsonTree(snap.get()));
        body.addProperty("classification", snap.get().classificationDisplay());
        // The ranking is fetched by the found snapshot's own uuid, so a lookup by name ranks the
        // same record it returned.
        body.add("ranking", gson.toJsonTree(store.rankingFor(snap.get().uuid())));
        send(exchange, 200, gson.toJson(body));
    }

    /**
     * Wraps the message as {"error": message}, so failures are JSON just like successful replies.
     */
    private String error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return gson.toJson(body);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        // The length comes from the UTF-8 bytes rather than the string, so names with non-ASCII
        // characters still get a correct Content-Length.
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A positive length sets a fixed Content-Length. No body here is empty (Gson always writes
        // at least "[]", "{}" or "null"), so the zero case, which would switch to chunked
        // encoding, never comes up.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the response; the try in handle then closes the exchange
        // itself.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
