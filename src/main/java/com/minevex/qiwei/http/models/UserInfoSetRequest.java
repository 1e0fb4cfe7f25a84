/*
 * Builds the profile update body: the token plus a nested UserInfo with name, signature and
 * gravatar. The caller fills only the fields to change, and toEntity serializes the graph with the
 * shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Changes the fields of the user's profile that info carries.
 */
public class UserInfoSetRequest implements QiWeiRequest {

    private String token;
    /**
     * Held by reference and serialized as a nested object only when toEntity runs, so later edits
     * to the UserInfo are included.
     */
    private UserInfo info;

    public void setToken(String token) {
        this.token = token;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, UserInfoSetRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static class UserInfo {

        /**
         * String fields that are never set stay null; whether they appear in the JSON depends on
         * how the shared Gson treats nulls.
         */
        private String name;
        private String signature;
        private String gravatar;

        public void setName(String name) {
            this.name = name;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setGravatar(String gravatar) {
            this.gravatar = gravatar;
        }
    }
}
