/*
 * Builds a body that names one advertisement by uuid, with the token and a type. Gson writes all
 * three as UTF-8 JSON in toEntity. The caller must call setType before sending, because the field
 * is what picks between detail and delete.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Names one advertisement by uuid; type 3 fetches its detail, 4 deletes it.
 */
public class AdvertisementDeleteRequest implements QiWeiRequest {

    private String token;
    private int type;
    private String uuid;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * If this is never called, type stays 0, which matches neither operation the class comment
     * names.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, AdvertisementDeleteRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Returns null only if building the UTF-8 entity failed.
        return entity;
    }
}
