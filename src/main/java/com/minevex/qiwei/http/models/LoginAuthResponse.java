package com.minevex.qiwei.http.models;

/**
 * data is the MD5 of the code sent plus QiWei.SRC_STR, against which the typed code is checked.
 */
public class LoginAuthResponse extends QiWeiResponse {

    private String data;

    public String getData() {
        return data;
    }
}
