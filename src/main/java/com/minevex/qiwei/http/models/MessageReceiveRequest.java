/*
 * Builds the JSON body of a message poll. It sends the token, the stored init mark and the last
 * timestamp, serialized by the shared Gson into a UTF-8 StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for everything new since timestamp (0: everything); init is the stored init mark of the last
 * receive.
 */
public class MessageReceiveRequest implements QiWeiRequest {

    private String token;
    private long init;
    /**
     * Passing 0 asks for everything.
     */
    private long timestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public void setInit(long init) {
        this.init = init;
    }

    /**
     * The setter is spelled TimeStamp, but Gson goes by the field, so the JSON key is timestamp.
     */
    public void setTimeStamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, MessageReceiveRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
