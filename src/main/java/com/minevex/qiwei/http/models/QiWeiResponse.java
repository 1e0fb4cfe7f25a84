package com.minevex.qiwei.http.models;

/**
 * Base of the parsed replies: the envelope's "code" and "msg". Each subclass declares its own
 * "data" with the type its handler reads.
 */
public class QiWeiResponse {

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
