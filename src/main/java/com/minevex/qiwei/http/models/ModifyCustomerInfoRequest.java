/*
 * Builds the JSON body that edits a customer record. The caller sets the token, corp and subsId of
 * the customer along with the new values, and calls setType to mark the request kind. toEntity
 * then serializes every field through the shared Gson into a UTF-8 StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Changes a customer's name, mobile, remark and score.
 */
public class ModifyCustomerInfoRequest implements QiWeiRequest {

    private String token;
    /**
     * Stays 0 until setType() runs, and nothing else writes it.
     */
    private int type;
    private String corpId;
    private String subsId;
    private String name;
    private String mobile;
    private String remark;
    /**
     * A primitive, so an unset score is sent as 0, not left out. Callers must always set the
     * current score.
     */
    private int score;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setSubsId(String subsId) {
        this.subsId = subsId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Customer info change requests are type 2 on the wire. Gson writes the field, so this must run
     * before toEntity.
     */
    public void setType() {
        // Hard-coded, so this type cannot be set to any other value.
        this.type = 2;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, ModifyCustomerInfoRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
