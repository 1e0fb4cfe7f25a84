/*
 * Builds the JSON body of the profile request, whose only field is the session token set through
 * setToken; toEntity serializes the object with the shared Gson into a UTF-8 string entity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for the logged-in user's own profile.
 */
public class QiWeiSyncRequest implements QiWeiRequest {

    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Naming the class makes Gson serialize this type's fields; if the charset were refused,
        // entity would stay null and null would be returned.
        String jsonStr = gson.toJson(this, QiWeiSyncRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
