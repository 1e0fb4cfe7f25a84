/*
 * Builds the JSON body that requests an account-opening code. It carries just type and phone,
 * which the shared Gson serializes into a UTF-8 StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for the code that confirms opening an account.
 */
public class OpenAccountSendSmsRequest implements QiWeiRequest {

    /**
     * Sent as 0 unless the caller sets it, because Gson writes primitives at their default.
     */
    private int type;
    /**
     * The number goes out as given, with no format check here.
     */
    private String phone;

    public void setType(int type) {
        this.type = type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, OpenAccountSendSmsRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
