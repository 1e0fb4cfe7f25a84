/*
 * Syncs corp data by posting a CorpSyncRequest as JSON to QiWei.BaseUrl plus QiWei.CorpSyncUrl.
 * The reply goes to a CorpSyncResponseHandler built from the listener and a RegProvider.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.CorpSyncResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpSyncRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpSyncHttpRequest extends QiWeiHttpRequest {
    public CorpSyncHttpRequest(HttpResponseHandlerListener listener, Context context, RegProvider regProvider) {
        super(listener, context);

        // The provider is fixed at construction, so one instance always reports to the same
        // RegProvider.
        handler = new CorpSyncResponseHandler(5, listener, regProvider);
    }

    public void startCorpSync(CorpSyncRequest request) {
        // Serialized when startCorpSync runs, so edits made to the request before the call are
        // sent.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.CorpSyncUrl, true, entity);
    }
}
