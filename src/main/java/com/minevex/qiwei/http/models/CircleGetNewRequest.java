/*
 * Builds a body asking for circle news after a point in time: the token and a long timestamp.
 * toEntity writes them as UTF-8 JSON through the shared Gson.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for circle news since timestamp.
 */
public class CircleGetNewRequest implements QiWeiRequest {

    private String token;
    /**
     * Left unset it is 0, which asks from the earliest possible time.
     */
    private long timestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CircleGetNewRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Returns null only if building the entity failed.
        return entity;
    }
}
