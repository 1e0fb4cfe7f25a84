/*
 * Base for request bodies that carry the session token, which is read from the RegProvider store
 * each time an instance is created.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.ProviderFactory;

public class BaseRequest {
    /**
     * 每个请求都需要token这个标识
     */
    private String token = ProviderFactory.getRegProvider().getString("token");

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
