/*
 * Builds the JSON body of the log-in step that follows LoginAuthRequest. It sends the same phone
 * number id together with the code the user typed, serialized by the shared Gson into a UTF-8
 * StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Logs in with the phone number id and the code typed.
 */
public class LoginVerifyCodeRequest implements QiWeiRequest {

    private String id;
    /**
     * The field name verifycode becomes the JSON key as written.
     */
    private String verifycode;

    public void setId(String id) {
        this.id = id;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, LoginVerifyCodeRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
