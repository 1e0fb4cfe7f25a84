/*
 * Holds a token, a corp id, a manager id and a page index, and serializes them with Gson into a
 * UTF-8 JSON body for one page of a manager's send history.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for one page of what a manager sent.
 */
public class GetManagerSendHistroyRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private String managerId;
    /**
     * Defaults to 0 when setPageIndex is never called; the value is sent as given, with no range
     * check here.
     */
    private int pageIndex;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, GetManagerSendHistroyRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
