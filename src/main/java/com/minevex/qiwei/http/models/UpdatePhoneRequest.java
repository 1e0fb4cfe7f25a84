/*
 * Builds the body of the two-step phone change. A first call with type, newPhone and repeat asks
 * for a code, and a second call with type and checkCode confirms it. Because one class serves both
 * steps, fields that a step does not use are still part of the object, and the int ones are
 * serialized as 0.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Moves the account to a new phone number: type 1 asks for a code (repeat as in LoginAuthRequest),
 * type 2 confirms it with checkCode.
 */
public class UpdatePhoneRequest implements QiWeiRequest {

    private String token;
    private int type;
    private String newPhone;
    /**
     * An int flag passed through unchanged; if it is never set it is sent as 0.
     */
    private int repeat;
    private String checkCode;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    @Override
    public HttpEntity toEntity() {
        Gson gson = ProviderFactory.getGson();
        String jsonStr = gson.toJson(this, UpdatePhoneRequest.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
