package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for a log-in code for the phone number id; repeat 2 asks for a voice call instead of an SMS.
 */
public class LoginAuthRequest implements QiWeiRequest {

    private String id;
    private int repeat;

    public void setId(String id) {
        this.id = id;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, LoginAuthRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
