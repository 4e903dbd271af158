package com.example.playerdominance.discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * The two webhook calls the leaderboard needs: post a message and edit it. Callers run these off
 * the server thread, since each blocks for a full HTTP round trip.
 */
public final class DiscordWebhookClient {
    private static final Duration TIMEOUT = Duration.ofSeconds(15);

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    /**
     * Posts the payload and returns the new message's id. wait=true makes Discord answer with the
     * message itself, which is the only way to learn its id.
     */
    public String send(String webhookUrl, JsonObject payload) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(request(webhookUrl + "?wait=true", "POST", payload),
                HttpResponse.BodyHandlers.ofString());
        if (!isSuccess(response)) {
            throw new IOException("Discord answered HTTP " + response.statusCode() + " to the post: " + response.body());
        }
        return JsonParser.parseString(response.body()).getAsJsonObject().get("id").getAsString();
    }

    /** Returns false when Discord refused the edit, for example because the message was deleted. */
    public boolean edit(String webhookUrl, String messageId, JsonObject payload) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(request(webhookUrl + "/messages/" + messageId, "PATCH", payload),
                HttpResponse.BodyHandlers.ofString());
        return isSuccess(response);
    }

    private static HttpRequest request(String url, String method, JsonObject payload) {
        return HttpRequest.newBuilder(URI.create(url))
                .timeout(TIMEOUT)
                .header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(payload.toString()))
                .build();
    }

    private static boolean isSuccess(HttpResponse<String> response) {
        return response.statusCode() / 100 == 2;
    }
}
