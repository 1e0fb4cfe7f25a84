package com.minevex.qiwei.http.models;

import com.google.gson.annotations.SerializedName;

/**
 * What a handler hands to the listener and the HttpEvent: the reply code and, on success, the
 * data the handler parsed out of the reply.
 */
public class HttpResponse {

    private long code;

    private String msg;

    /** The reply's "data" when a handler parses the whole reply into this class. */
    @SerializedName("data")
    private Object responseData;

    public HttpResponse() {
    }

    public HttpResponse(long code) {
        this.code = code;
    }

    /**
     * A reply that carries data is a success, so the code stays 0.
     */
    public HttpResponse(Object responseData) {
        this.responseData = responseData;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }
}
