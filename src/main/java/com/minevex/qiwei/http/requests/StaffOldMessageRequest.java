package com.minevex.qiwei.http.requests;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.http.models.QiWeiRequest;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for the older messages of one chat: sid is the chat, type its kind (1 staff, 2 workflow, 3
 * group, 4 department) and timestamp the time to go back from (0: the latest). The history handler
 * picks the session to update by type.
 */
public class StaffOldMessageRequest implements QiWeiRequest {

    private String sid;
    private int type;
    private long timestamp;

    public String getSid() {
        return sid;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, StaffOldMessageRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
