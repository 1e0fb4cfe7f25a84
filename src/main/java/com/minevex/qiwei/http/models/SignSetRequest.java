/*
 * Builds the push registration body, with token and key at the top level and a nested Sign for
 * channelId and userId. The caller fills a Sign and passes it through setSign, and toEntity
 * serializes the whole graph as nested JSON in UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Registers the device for push: key names the push service, sign its channel and device id.
 */
public class SignSetRequest implements QiWeiRequest {

    private String token;
    private String key;
    /**
     * Held by reference, so changes made to the Sign after setSign but before toEntity still show
     * in the body.
     */
    private Sign sign;

    public void setToken(String token) {
        this.token = token;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSign(Sign sign) {
        this.sign = sign;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, SignSetRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Has setters only; Gson reads its private fields directly while the outer request is
     * serialized.
     */
    public static class Sign {

        private String channelId;
        private String userId;

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
