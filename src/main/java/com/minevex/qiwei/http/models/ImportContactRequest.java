/*
 * Builds the JSON body that adds contacts to a corp group. The caller fills staffs with
 * SingleContact entries of name and phone. toEntity then serializes the token, corp, group and
 * that list through the shared Gson into a UTF-8 StringEntity.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

/**
 * Adds phone contacts as staff of a corp's group.
 */
public class ImportContactRequest implements QiWeiRequest {

    private String token;
    private String corpId;
    private String groupId;
    /**
     * Sent as a JSON array of objects with name and phone keys, in list order. Gson applies no
     * de-duplication, so a repeated contact goes out twice.
     */
    private LinkedList<SingleContact> staffs;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStaffs(LinkedList<SingleContact> staffs) {
        this.staffs = staffs;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, ImportContactRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Only name and phone are written for each contact. getPhone lets caller code read a number
     * back after building the entry.
     */
    public static class SingleContact {

        private String name;
        private String phone;

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
