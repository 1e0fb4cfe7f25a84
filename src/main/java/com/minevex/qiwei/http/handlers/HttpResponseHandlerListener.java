/*
 * Callbacks for one request's lifecycle, each taking an httpType; onFailure also receives the HTTP
 * status code and the body text.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.http.models.HttpResponse;

/**
 * Handler监听事件
 */

public interface HttpResponseHandlerListener {

    public void onFinished(final int httpType);
    
    public void onSuccess(final int httpType, final HttpResponse httpResponse);
    
    public void onFailure(final int httpType, final int httpStatusCode, final String responseString);
    
    public void onStart(final int httpType);
}
