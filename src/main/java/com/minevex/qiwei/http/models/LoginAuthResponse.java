package com.minevex.qiwei.http.models;

/**
 * data is the MD5 of the code sent plus QiWei.SRC_STR. The log-in and phone screens take it only as a
 * sign that a code was sent, and the server checks the typed code; TeamVertifyActivity checks the
 * typed code against it.
 */
public class LoginAuthResponse extends QiWeiResponse {

    private String data;

    public String getData() {
        return data;
    }
}
