/*
 * Builds the body for agreeing to an audited advertisement: token, type, corp id and the
 * advertisement's uuid. Gson writes these fields as UTF-8 JSON in toEntity. The type is set either
 * by the no-argument setType, which fixes it to 5, or by setType(int). The one called last before
 * toEntity decides what is sent.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Agrees to publish an advertisement waiting for audit.
 */
public class AdvertisementAuditAgreeRequest implements QiWeiRequest {

    private String token;
    private int type;
    private String corpId;
    private String uuid;

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    /**
     * This can overwrite the 5 set by setType(), so a later call here changes the operation that
     * is sent.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Audit agreement requests are type 5 on the wire. Gson writes the field, so this must run
     * before toEntity.
     */
    public void setType() {
        this.type = 5;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // getType is a plain accessor; Gson reads the fields directly, not through it.
        String jsonStr = gson.toJson(this, AdvertisementAuditAgreeRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            // On failure the method returns null instead of throwing.
            e.printStackTrace();
        }
        return entity;
    }
}
