/*
 * Holds the url whose title is wanted and the from value, and serializes both with Gson into a
 * UTF-8 JSON body. Only these two fields are sent; no separate token field exists.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Asks for the title of the page at url; from carries the token.
 */
public class GetLinkTitleRequest implements QiWeiRequest {

    private String from;
    private String url;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, GetLinkTitleRequest.class);
        StringEntity entity = null;
        try {
            // Null comes back, after the trace is printed, if UTF-8 is refused.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
