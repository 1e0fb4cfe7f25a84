/*
 * Updates a corp's basic information by posting a CorpModifyBasicRequest as JSON to QiWei.BaseUrl
 * plus QiWei.ModifyCorpUrl. The reply goes to a CorpModifyBasicResponseHandler built from the
 * listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpModifyBasicResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpModifyBasicRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpModifyBasicHttpReqeust extends QiWeiHttpRequest {
    public CorpModifyBasicHttpReqeust(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new CorpModifyBasicResponseHandler(45, listener);
    }

    public void startModifyCorpBasicInfo(CorpModifyBasicRequest request) {
        // A new entity is made from the request on every call.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.ModifyCorpUrl, true, entity);
    }
}
