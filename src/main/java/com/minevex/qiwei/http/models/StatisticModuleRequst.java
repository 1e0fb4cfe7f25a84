/*
 * Builds the statistics body that asks which summaries a module offers, naming the corp and the
 * module. The class presets no call type, so the caller sets type. toEntity serializes the fields
 * with the shared Gson as UTF-8.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Statistics call type 1: the summaries a module offers.
 */
public class StatisticModuleRequst implements QiWeiRequest {

    private String token;
    /**
     * An int with no default of its own; if it is never set it goes out as 0.
     */
    private int type;
    /**
     * corpId and moduleId are strings here, while WorkFlowGetResponse reads moduleId as an int.
     */
    private String corpId;
    private String moduleId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, StatisticModuleRequst.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
