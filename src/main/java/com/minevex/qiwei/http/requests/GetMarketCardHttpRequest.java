/*
 * Posts a GetMarketCardRequest to GetMarketCardUrl, and routes the reply to a
 * GetMarketCardResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetMarketCardResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetMarketCardRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetMarketCardHttpRequest extends QiWeiHttpRequest {
    public GetMarketCardHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Sets the inherited handler field, passing the integer 64 and the listener.
        handler = new GetMarketCardResponseHandler(64,
                listener);
    }

    public void startGetMarketCard(GetMarketCardRequest request) {
        HttpEntity entity = request.toEntity();
        // The address starts from QiWei.TEST_BASE_URL rather than QiWei.BaseUrl, which most of the
        // other requests here use. A null request fails earlier, at toEntity.
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.GetMarketCardUrl,
                true, entity);
    }
}
