/*
 * Builds the JSON body of a sign-in query. The caller sets the token, the type, the corp and the
 * window st to et, and toEntity serializes these five fields with the shared Gson into a UTF-8
 * StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks who signed in within a corp between st and et.
 */
public class GetSignInfoRequest implements QiWeiRequest {

    private String token;
    /**
     * Never fixed by this class, so it is sent as 0 unless setType runs first.
     */
    private int type;
    private String corpId;
    /**
     * st and et are sent exactly as set. No order or unit check happens here.
     */
    private long st;
    private long et;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public void setEt(long et) {
        this.et = et;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, GetSignInfoRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
