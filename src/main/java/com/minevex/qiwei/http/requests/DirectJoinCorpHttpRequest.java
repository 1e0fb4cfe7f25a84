/*
 * Posts a request to join a corp directly and gives the reply to DirectJoinCorpResponseHandler,
 * built with the listener and tCorpId.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.DirectJoinCorpResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.DirectJoinCorpRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class DirectJoinCorpHttpRequest extends QiWeiHttpRequest {

    public DirectJoinCorpHttpRequest(HttpResponseHandlerListener listener,
                                     Context context, String tCorpId) {
        super(listener, context);

        // tCorpId is fixed here, while the body comes from the request later passed to
        // startDirectJoinCorp; nothing links the two.
        super.handler = new DirectJoinCorpResponseHandler(56, listener, tCorpId);

    }

    public void startDirectJoinCorp(DirectJoinCorpRequest directJoinCorpRequest) {
        HttpEntity entity = directJoinCorpRequest.toEntity();
        // URL is QiWei.BaseUrl plus QiWei.DirectJoinCorpUrl.
        doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.DirectJoinCorpUrl, true,
                entity);
    }
}
