/*
 * Builds a body that checks a corp name: a numeric type and the account name, written as UTF-8
 * JSON by the shared Gson in toEntity. There is no token field, so the body carries only these two
 * values.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks whether a corp name is still free.
 */
public class CheckTeamNameRequest implements QiWeiRequest {

    private int type;
    /**
     * Sent exactly as given, since no trimming or case change happens here.
     */
    private String accountname;

    public void setType(int type) {
        this.type = type;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CheckTeamNameRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Returns null only if the entity could not be built.
        return entity;
    }
}
