package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.advertisement.AdvertisementContent;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Saves an advertisement draft; id "0" asks for a new one. key and timestamp are what the wrapper
 * hands to the handler.
 */
public class AdvertisementSaveRequest implements QiWeiRequest {

    private String token;
    private int type;
    private String id;
    private String corpId;
    private String title;
    private LinkedList<AdvertisementContent> content;
    public String key;
    public long timestamp;

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LinkedList<AdvertisementContent> getContent() {
        return content;
    }

    public void setContent(LinkedList<AdvertisementContent> content) {
        this.content = content;
    }

    /**
     * Draft save requests are type 1 on the wire. Gson writes the field, so this must run before
     * toEntity.
     */
    public void setType() {
        this.type = 1;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, AdvertisementSaveRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
