// Stand-in for Discord's webhook API: a local HTTP server that keeps posted messages in memory.
// POST <webhook>?wait=true stores the JSON body under a new id and answers with that id; PATCH
// <webhook>/messages/<id> replaces a known message (404 for an unknown one). Each request is
// printed. Run it with the port as the only argument, then point discord.webhookUrl at
// http://127.0.0.1:<port>/api/webhooks/1/standin.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class DiscordWebhookStandIn {
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);
    private final HttpServer http;

    public DiscordWebhookStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        DiscordWebhookStandIn standIn = new DiscordWebhookStandIn(Integer.parseInt(args[0]));
        System.out.println("Discord stand-in: webhook URL " + standIn.webhookUrl());
    }

    public String webhookUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/webhooks/1/standin";
    }

    /** The stored messages: id to JSON body. */
    public Map<String, String> messages() {
        return messages;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[Discord stand-in] " + method + " " + path + (query == null ? "" : "?" + query) + " " + body);

            int messagesAt = path.indexOf("/messages/");
            // A POST without wait=true gets 400 here, while Discord accepts it and answers 204
            // with no body; the webhook id and token in the path are not checked either.
            if (method.equals("POST") && messagesAt < 0 && "wait=true".equals(query)) {
                String id = Long.toString(nextId.incrementAndGet());
                messages.put(id, body);
                JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
                answer.addProperty("id", id);
                send(exchange, 200, answer.toString());
            } else if (method.equals("PATCH") && messagesAt >= 0) {
                String id = path.substring(messagesAt + "/messages/".length());
                // The whole stored body is replaced, while Discord's edit changes only the fields
                // sent and keeps the rest of the message.
                if (messages.replace(id, body) == null) {
                    send(exchange, 404, "{\"message\": \"Unknown Message\", \"code\": 10008}");
                } else {
                    send(exchange, 200, body);
                }
            } else {
                send(exchange, 400, "{\"message\": \"Not handled by the stand-in\"}");
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
