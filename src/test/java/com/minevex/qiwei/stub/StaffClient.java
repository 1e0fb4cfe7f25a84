package com.minevex.qiwei.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: another staff's app, reduced to its requests. It posts a body to the server
 * stand-in in the AES envelope with that staff's own token, as the app does, and reads the data of
 * the answer.
 */
public final class StaffClient {

    private final StubServer server;
    private final String token;

    public StaffClient(StubServer server, String userId) {
        this.server = server;
        this.token = server.state().issueToken(userId);
    }

    /** The answer's data (null when it has none); an error code throws. */
    public JsonElement call(String path, String bodyJson) throws Exception {
        long timestamp = System.currentTimeMillis() / 1000;
        String key = Wire.key(timestamp);
        String aes = Wire.encrypt(key, bodyJson);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("timestamp", timestamp);
        envelope.addProperty("body", aes);
        envelope.addProperty("sign", Wire.sign(aes, timestamp, key));
        envelope.addProperty("token", token);
        HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer;
        try (InputStream in = c.getInputStream()) {
            answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (answer.get("code").getAsInt() != 0) {
            throw new IllegalStateException(path + ": " + answer);
        }
        return answer.has("data") ? new JsonParser().parse(Wire.decrypt(key, answer.get("data").getAsString())) : null;
    }
}
