/*
 * Builds the body for taking back a comment: the token, the post id and the comment id, both
 * longs. toEntity writes all three as UTF-8 JSON through the shared Gson. Both ids must be set
 * before sending, or they go out as 0.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

public class CircleCancleCommentRequest implements QiWeiRequest {

    private String token;
    /**
     * The post id and the comment id together identify one comment.
     */
    private long postId;
    private long commentId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CircleCancleCommentRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Returns null only if the entity could not be built.
        return entity;
    }
}
