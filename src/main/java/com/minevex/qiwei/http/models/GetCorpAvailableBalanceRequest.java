package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Has no fields of its own: the body is an empty JSON object and the token travels in the AES
 * envelope.
 */
public class GetCorpAvailableBalanceRequest implements QiWeiRequest {

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, GetCorpAvailableBalanceRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
