/*
 * Request body for changing a corp's gift settings: a gift count plus three int switches. toEntity
 * serializes every declared field with the shared Gson instance into a UTF-8 JSON StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class CorpModifyGiftRequest implements QiWeiRequest {
    private String corpId;
    private String token;
    private int giftCount;

    /**
     * These three switches are ints, not booleans, so they are sent as numbers.
     */
    private int f2fOpen;
    private int remoteOpen;
    private int readOpen;

    /**
     * The serialized value. It is 0 until setType is called, even though getType reports 3.
     */
    private int type;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    /**
     * Always returns 3, whatever the field holds.
     */
    public int getType() {
        return 3;
    }

    /**
     * Takes no argument and always stores 3. Call it before toEntity so the JSON carries 3.
     */
    public void setType() {
        this.type = 3;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getF2fOpen() {
        return f2fOpen;
    }

    public void setF2fOpen(int f2fOpen) {
        this.f2fOpen = f2fOpen;
    }

    public int getRemoteOpen() {
        return remoteOpen;
    }

    public void setRemoteOpen(int remoteOpen) {
        this.remoteOpen = remoteOpen;
    }

    public int getReadOpen() {
        return readOpen;
    }

    public void setReadOpen(int readOpen) {
        this.readOpen = readOpen;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CorpModifyGiftRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
