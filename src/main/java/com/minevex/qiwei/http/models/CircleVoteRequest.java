/*
 * Carries a vote answer (the post, the vote within it, the chosen option ids and the token) and
 * serializes it to a UTF-8 JSON body. The class has setters only, so the values leave the object
 * solely through toEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * The options chosen in a post's vote.
 */
public class CircleVoteRequest implements QiWeiRequest {

    private String token;
    private long postId;
    private long voteId;
    /**
     * Option ids are strings while postId and voteId are longs; Gson writes the list as a JSON
     * array in its iteration order.
     */
    private LinkedList<String> optionsIds;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setVoteId(long voteId) {
        this.voteId = voteId;
    }

    public void setOptionsIds(LinkedList<String> optionsIds) {
        this.optionsIds = optionsIds;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, CircleVoteRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
