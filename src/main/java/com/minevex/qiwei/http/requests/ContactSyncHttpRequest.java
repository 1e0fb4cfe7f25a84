/*
 * Syncs contacts by posting a ContactSyncRequest as JSON to QiWei.BaseUrl plus
 * QiWei.ContactsSyncUrl. The response handler is built from the listener and a RegProvider, so the
 * reply is tied to that provider.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.ContactSyncResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.ContactSyncRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class ContactSyncHttpRequest extends QiWeiHttpRequest {
    public ContactSyncHttpRequest(HttpResponseHandlerListener listener, Context context, RegProvider regProvider) {
        super(listener, context);
        handler = new ContactSyncResponseHandler(6, listener, regProvider);
    }

    public void startContactSync(ContactSyncRequest request) {
        // A new entity is built from the request each time this is called.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.ContactsSyncUrl, true, entity);
    }
}
