package com.minevex.qiwei.http.requests;

/**
 * The encrypted envelope doStartHttpPost sends: the AES body, the UTC seconds it was keyed with,
 * its sign and, when logged in, the token.
 */
public class AESRequest {

    private long timestamp;

    private String body;

    private String sign;

    private String token;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
