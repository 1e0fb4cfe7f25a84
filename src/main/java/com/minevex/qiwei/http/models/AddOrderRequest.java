/*
 * Holds an order for a corp: token, corp id, pay type and unit count. The setters fill the fields,
 * and toEntity then writes them as a UTF-8 JSON body using the shared Gson. Every setter must run
 * before toEntity, because the body reflects the fields only at that moment.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Orders count units for a corp, paid by payType.
 */
public class AddOrderRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private int payType;
    /**
     * This is a long, so counts beyond the int range still go out unchanged; it stays 0 if never
     * set.
     */
    private long count;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Naming the class pins serialization to the fields declared here.
        String jsonStr = gson.toJson(this, AddOrderRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            // If the charset were rejected, the trace is printed and null is returned, so callers
            // get no entity.
            e.printStackTrace();
        }
        return entity;
    }
}
