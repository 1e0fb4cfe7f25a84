/*
 * Builds the body that answers a pending web log-in, carrying the token and the agree choice;
 * toEntity serializes both with the shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Answers a pending web log-in: agree 1 allows it, 2 refuses it.
 */
public class WebLoginRequest implements QiWeiRequest {

    private String token;
    /**
     * Sent as given with no range check; if it is never set it goes out as 0, which is neither of
     * the two answers.
     */
    private int agree;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, WebLoginRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
