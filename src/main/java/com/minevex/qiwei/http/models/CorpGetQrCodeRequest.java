package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for a corp's QR code.
 */
public class CorpGetQrCodeRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    protected int type;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    /**
     * Always 4, the QR code request type, whatever the field holds.
     */
    public int getType() {
        return 4;
    }

    /**
     * QR code requests are type 4 on the wire. Gson writes the field, so this must run before
     * toEntity.
     */
    public void setType() {
        this.type = 4;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CorpGetQrCodeRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
