/*
 * Request body for a dynamic-create submit. It holds a corp id, a token and three long ids (panel,
 * module, panel data), and toEntity serializes all of them with the shared Gson into a UTF-8
 * StringEntity. Unlike BaseRequest subclasses, its token is not filled automatically and stays
 * null until setToken is called.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class DynamicCreateSubmitExtraRequest implements QiWeiRequest {
    private String corpId;
    private String token;
    /**
     * The three ids are primitive longs, so any id left unset is sent as 0 rather than left out.
     */
    private long panelId;
    private long moduleId;
    private long panelDataId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public long getPanelId() {
        return panelId;
    }

    public void setPanelId(long panelId) {
        this.panelId = panelId;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public long getPanelDataId() {
        return panelDataId;
    }

    public void setPanelDataId(long panelDataId) {
        this.panelDataId = panelDataId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String json = gson.toJson(this, DynamicCreateSubmitExtraRequest.class);
        // A null entity is returned only if StringEntity rejects UTF-8. The exception is printed,
        // not rethrown.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
