/*
 * Fetches corp products by posting a CorpProductsGetRequest as JSON to QiWei.TEST_BASE_URL plus
 * QiWei.GetCorpProductsUrl. The reply goes to a CorpProductsGetHandler built from the listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CorpProductsGetHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CorpProductsGetRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CorpProductsGetHttpRequest extends QiWeiHttpRequest {
    public CorpProductsGetHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new CorpProductsGetHandler(73, listener);
    }

    public void startCorpProducts(CorpProductsGetRequest request) {
        // The entity is rebuilt from the request on each call.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.GetCorpProductsUrl, true, entity);
    }
}
