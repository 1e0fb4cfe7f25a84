/*
 * Holds a token, a corp id, a location and a start/end pair of panel-data timestamps, and turns
 * them into a UTF-8 JSON request body. Callers fill the fields through the setters and then call
 * toEntity, which reads the current field values and serializes them with the Gson instance from
 * ProviderFactory.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class SaveQianDaoRequest implements QiWeiRequest {
    private String token;
    private String corpId;
    /**
     * Start and end are plain longs taken as given, with no ordering or unit check here.
     */
    private long panelDataStartTimestamp;
    private long panelDataEndTimestamp;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public QianDaoLocation getLocation() {
        return location;
    }

    public void setLocation(QianDaoLocation location) {
        this.location = location;
    }

    private QianDaoLocation location;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getPanelDataEndTimestamp() {
        return panelDataEndTimestamp;
    }

    public void setPanelDataEndTimestamp(long panelDataEndTimestamp) {
        this.panelDataEndTimestamp = panelDataEndTimestamp;
    }

    public long getPanelDataStartTimestamp() {
        return panelDataStartTimestamp;
    }

    public void setPanelDataStartTimestamp(long panelDataStartTimestamp) {
        this.panelDataStartTimestamp = panelDataStartTimestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Passing the class as the type makes Gson use the fields declared on SaveQianDaoRequest,
        // including the location field declared below the getters.
        String json = gson.toJson(this, SaveQianDaoRequest.class);
        // Stays null if the UTF-8 charset is rejected: the exception's stack trace is printed and
        // null is returned in place of an entity.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
