/*
 * Carries a comment on a post (the post id, the type, the staff member answered and the text)
 * together with a token, and serializes them with Gson into a UTF-8 JSON body through toEntity.
 * All five fields go into the JSON, including token, which has only a setter, because Gson reads
 * fields, not getters.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * A comment on a post (type 0 carries content); sayto names the staff member replied to.
 */
public class CircleSubmitNewCommentRequest implements QiWeiRequest {

    private String token;
    private long postId;
    /**
     * Defaults to 0 when setType is never called, which per the class comment is the kind that
     * carries content.
     */
    private int type;
    private String sayto;
    private String content;

    public void setToken(String token) {
        this.token = token;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSayto() {
        return sayto;
    }

    public void setSayto(String sayto) {
        this.sayto = sayto;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CircleSubmitNewCommentRequest.class);
        StringEntity entity = null;
        try {
            // Built from the JSON with UTF-8; on UnsupportedCharsetException the trace is printed
            // and toEntity returns null, so the caller receives no body.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
