// Part of the server stand-in (the app's server cannot be had): one answer of an endpoint, before
// the envelope is put round it ({"code":…,"data":"<AES of the data JSON>"} or {"code":…,"msg":…}).
package com.minevex.qiwei.stub;

import com.google.gson.JsonElement;

public final class Reply {

    /** 3: token missing or unknown, log in again. */
    public static final int BAD_TOKEN = 3;
    /** 1: illegal data; the app's base handler turns it into a failure. */
    public static final int ILLEGAL = 1;

    final int code;
    final JsonElement data;
    final String msg;

    private Reply(int code, JsonElement data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /** Code 0 with no data. */
    public static Reply ok() {
        return new Reply(0, null, null);
    }

    /** Code 0; data is any Gson-serialisable value (a JsonElement, a String, a map …). */
    public static Reply ok(Object data) {
        return new Reply(0, data instanceof JsonElement ? (JsonElement) data : State.GSON.toJsonTree(data), null);
    }

    /**
     * An error code with a message (e.g. "wrong_code"). The app puts it back into its JSON as a
     * quoted string.
     */
    public static Reply error(int code, String msg) {
        return new Reply(code, null, msg);
    }
}
