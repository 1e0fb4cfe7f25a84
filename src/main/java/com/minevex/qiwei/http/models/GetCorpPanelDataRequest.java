/*
 * Holds the filters of a panel data query with a token and serializes them with Gson into a UTF-8
 * JSON body. The filters are the corp, the panel, a time window, an optional staff member and an
 * optional page type. The staff member's id is set and read through setStaffId and getStaffId but
 * is stored in the field uid.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for a corp's entries of a panel between startTimestamp and endTimestamp, optionally one
 * staff member's (uid) and one page type.
 */
public class GetCorpPanelDataRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private long panelId;
    private long startTimestamp;
    private long endTimestamp;
    private String uid;
    /**
     * Boxed so it can stay null when no page type is chosen, while the long fields always carry a
     * number, 0 if never set.
     */
    private Integer pageType;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setPanelId(long panelId) {
        this.panelId = panelId;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public String getStaffId() {
        return uid;
    }

    /**
     * Gson reads fields, so the JSON key follows the field name uid, not the accessor name
     * staffId.
     */
    public void setStaffId(String staffId) {
        this.uid = staffId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, GetCorpPanelDataRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
