/*
 * Request body for sending an advertisement. toEntity turns every declared field, including token
 * and corpId, into JSON with the shared Gson instance and wraps it in a UTF-8 StringEntity. The
 * nested AdvertisementTarget carries an int isAll flag and a list of category strings.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;

public class AdvertisementSendRequest implements QiWeiRequest {
    private String token;
    private String corpId;
    private int validDay;
    private String draftId;

    /**
     * This is the value that gets serialized. It stays at 0 until setType is called, even though
     * getType reports 2.
     */
    private int type;
    private AdvertisementTarget target;

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getValidDay() {
        return validDay;
    }

    public void setValidDay(int validDay) {
        this.validDay = validDay;
    }

    public AdvertisementTarget getTarget() {
        return target;
    }

    public void setTarget(AdvertisementTarget target) {
        this.target = target;
    }

    /**
     * Returns 2 whatever the field holds.
     */
    public int getType() {
        return 2;
    }

    /**
     * The argument is ignored, so setType(7) still stores 2.
     */
    public void setType(int type) {
        this.type = 2;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        // Gson reads fields, not getters, so the JSON carries the type field's value rather than
        // getType's result.
        String jsonStr = gson.toJson(this, AdvertisementSendRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * isAll is an int rather than a boolean, so it serializes as a number. categorys is null until
     * set.
     */
    public static class AdvertisementTarget{
        private int isAll;
        private LinkedList<String> categorys;

        public int getIsAll() {
            return isAll;
        }

        public void setIsAll(int isAll) {
            this.isAll = isAll;
        }

        public LinkedList<String> getCategorys() {
            return categorys;
        }

        public void setCategorys(LinkedList<String> categorys) {
            this.categorys = categorys;
        }
    }
}
