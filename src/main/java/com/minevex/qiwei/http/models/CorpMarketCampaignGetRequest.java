/*
 * Holds a token and a corp id and serializes them into the UTF-8 JSON body of a request for that
 * corp's marketing campaigns. Both fields have setters only, and toEntity is the only way their
 * values leave the object.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for a corp's marketing campaigns.
 */
public class CorpMarketCampaignGetRequest implements QiWeiRequest {

    private String token;
    private String corpId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CorpMarketCampaignGetRequest.class);
        StringEntity entity = null;
        try {
            // Returns null after printing the trace if UTF-8 is refused.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
