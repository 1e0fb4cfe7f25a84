/*
 * Bundles a token, a corp id, a module id and a list of WorkFlowContextItem form items, and
 * serializes them with Gson into a UTF-8 JSON body for the module's form service. The items are
 * written with their own fields as a JSON array in list order.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Asks a module's form service for the values of the form items given.
 */
public class GetFormRemoteRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private long moduleId;
    private LinkedList<WorkFlowContextItem> form;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Stores the list itself, so items added to it after this call and before toEntity are sent
     * too.
     */
    public void setForm(LinkedList<WorkFlowContextItem> form) {
        this.form = form;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, GetFormRemoteRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
