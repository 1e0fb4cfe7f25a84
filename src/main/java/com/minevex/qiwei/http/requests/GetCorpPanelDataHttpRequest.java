/*
 * Posts a GetCorpPanelDataRequest to GetCorpPanelDataUrl under QiWei.BaseUrl, and hands the reply
 * to a GetCorpPanelDataResponseHandler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetCorpPanelDataResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetCorpPanelDataRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetCorpPanelDataHttpRequest extends QiWeiHttpRequest {
    public GetCorpPanelDataHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // GetTodayPanelDataHttpRequest builds this same handler class with 82 instead of 81. The
        // integer is the only constructor argument that differs between them.
        handler = new GetCorpPanelDataResponseHandler(81,
                listener);
    }

    public void startGetCorpPanelData(GetCorpPanelDataRequest request) {
        // A null request throws NullPointerException here, before the post starts.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetCorpPanelDataUrl,
                true, entity);
    }
}
