/*
 * Builds the body that switches push for one chat session, where sid names the session and type
 * the setting. toEntity serializes it with the shared Gson into a UTF-8 entity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Turns push for one chat session on or off (type).
 */
public class SessionNoPushRequest implements QiWeiRequest {

    private String token;
    private String sid;
    /**
     * An int, so if it is never set it is sent as 0 rather than left out.
     */
    private int type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, SessionNoPushRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
