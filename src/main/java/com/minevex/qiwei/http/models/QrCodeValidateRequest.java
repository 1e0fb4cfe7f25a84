/*
 * Carries the token, a numeric type and the scanned QR code text. The setters fill the fields, and
 * toEntity serializes them with the shared Gson into a UTF-8 string entity, returning null only if
 * the charset is refused.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Confirms a scanned log-in QR code.
 */
public class QrCodeValidateRequest implements QiWeiRequest {

    private String token;
    /**
     * Sent exactly as set with no range check; an int, so if it is never set it goes out as 0.
     */
    private int type;
    private String qrcode;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, QrCodeValidateRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
