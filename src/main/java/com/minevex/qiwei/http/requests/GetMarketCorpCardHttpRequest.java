/*
 * Posts a GetMarketCorpCardRequest to GetMarketCorpCardUrl, and routes the reply to a
 * GetMarketCorpCardResponseHandler created in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetMarketCorpCardResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetMarketCorpCardRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetMarketCorpCardHttpRequest extends QiWeiHttpRequest {
    public GetMarketCorpCardHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Sets the inherited handler field with one built from the integer 71 and the listener.
        handler = new GetMarketCorpCardResponseHandler(71,
                listener);
    }

    public void startGetMarketCorpCard(GetMarketCorpCardRequest request) {
        HttpEntity entity = request.toEntity();
        // As in GetMarketCardHttpRequest, the address is built on QiWei.TEST_BASE_URL, not
        // QiWei.BaseUrl. A null request fails earlier, at toEntity.
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.GetMarketCorpCardUrl,
                true, entity);
    }
}
