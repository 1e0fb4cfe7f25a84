/*
 * Contract for request models: each builds its own HTTP body through toEntity.
 */
package com.minevex.qiwei.http.models;

import cz.msebera.android.httpclient.HttpEntity;

public interface QiWeiRequest {
    public HttpEntity toEntity();

}
