/*
 * Posts a ContactSyncRequest to ContactsSyncUrl under QiWei.BaseUrl, and routes the reply to a
 * ContactSyncResponseHandler that holds the RegProvider for the given context.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.ContactSyncResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.ContactSyncRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class MessageSyncHttpRequest extends QiWeiHttpRequest {
    public MessageSyncHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // The RegProvider comes from ProviderFactory using the constructor's context.
        // GroupChartHttpRequest instead has its caller pass one in.
        handler = new ContactSyncResponseHandler(6, listener, ProviderFactory.getRegProvider(context));
    }

    public void startContactSync(ContactSyncRequest request) {
        HttpEntity entity = request.toEntity();
        // Among these requests, this is the only one that passes false as the third argument to
        // doStartHttpPost. Every other one passes true.
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.ContactsSyncUrl, false, entity);
    }
}
