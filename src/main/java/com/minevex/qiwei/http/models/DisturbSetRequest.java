/*
 * Wraps a DisturbSetData setting with a token and serializes both into a UTF-8 JSON body, with the
 * setting nested as a JSON object under data. Callers build a DisturbSetData, fill it through its
 * setters, pass it to setData and then call toEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * The do-not-disturb setting.
 */
public class DisturbSetRequest implements QiWeiRequest {

    private String token;
    /**
     * The object is stored, not copied, so changes made to it before toEntity are sent.
     */
    private DisturbSetData data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setData(DisturbSetData data) {
        this.data = data;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, DisturbSetRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Whether the quiet period is on (open 1), its start and end, and the sessions never pushed.
     */
    public static class DisturbSetData {

        /**
         * An int flag that defaults to 0 when setOpen is never called; the class comment gives 1
         * as on.
         */
        private int open;
        private String start;
        private String end;
        private LinkedList<Long> sids;

        public int getOpen() {
            return open;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        /**
         * There is no setter for sids, so a freshly made instance returns null here; a list that
         * is present is returned itself, not a copy.
         */
        public LinkedList<Long> getSids() {
            return sids;
        }
    }
}
