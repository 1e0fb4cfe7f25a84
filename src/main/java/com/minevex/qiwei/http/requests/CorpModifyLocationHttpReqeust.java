/*
 * Updates a corp's location by posting a CorpModifyLocationRequest as JSON to QiWei.BaseUrl plus
 * QiWei.ModifyCorpLocationUrl. The reply goes to a CorpModifyLoacationResponseHandler built from
 * the listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpModifyLoacationResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpModifyLocationRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpModifyLocationHttpReqeust extends QiWeiHttpRequest {
    public CorpModifyLocationHttpReqeust(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new CorpModifyLoacationResponseHandler(46, listener);
    }

    public void startModifyCorpBasicInfo(CorpModifyLocationRequest request) {
        // The body reflects the request's fields as they are when this method runs.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.ModifyCorpLocationUrl, true, entity);
    }
}
