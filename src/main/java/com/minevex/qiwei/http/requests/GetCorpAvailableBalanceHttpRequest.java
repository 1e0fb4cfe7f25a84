/*
 * Turns a GetCorpAvailableBalanceRequest into an entity and posts it to GetCorpAvailableBalanceUrl
 * under QiWei.BaseUrl, with the reply handled by a GetCorpAvailableBalanceResponseHandler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetCorpAvailableBalanceResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetCorpAvailableBalanceRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetCorpAvailableBalanceHttpRequest extends QiWeiHttpRequest{
    public GetCorpAvailableBalanceHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // Sets the handler field inherited from QiWeiHttpRequest, with the integer 52 and the
        // listener.
        handler = new GetCorpAvailableBalanceResponseHandler(
                52,
                listener);
    }

    public void startGetCorpAvailableBalance(GetCorpAvailableBalanceRequest request) {
        // A null request throws NullPointerException at toEntity.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetCorpAvailableBalanceUrl,
                true, entity);
    }
}
