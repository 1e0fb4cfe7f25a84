// Part of the server stand-in (the app's server cannot be had): one decoded request as an endpoint
// sees it: the decrypted body, the caller's token and the staff (user id) it is bound to.
package com.minevex.qiwei.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Call {

    public final StubServer server;
    public final State state;
    /** The path after "api/" or "test/api/", e.g. "login/auth". */
    public final String path;
    public final JsonObject body;
    /** The envelope's token, else the body's "token"; null when neither is given. */
    public final String token;
    /** The user id the token is bound to; null for a missing or unknown token. */
    public final String userId;

    Call(StubServer server, State state, String path, JsonObject body, String token) {
        this.server = server;
        this.state = state;
        this.path = path;
        this.body = body;
        this.token = token;
        this.userId = token == null ? null : state.userOfToken(token);
    }

    /** The body's value under key as a string; null when absent or JSON null. */
    public String str(String key) {
        return str(body, key);
    }

    public long num(String key, long otherwise) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsLong();
    }

    public JsonObject obj(String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
