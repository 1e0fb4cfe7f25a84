package com.minevex.qiwei.http.models;

/**
 * data is the token of the new session (for a corp QR code request, the QR code).
 */
public class LoginVerifyCodeResponse extends QiWeiResponse {

    private String data;

    public String getData() {
        return data;
    }
}
