/*
 * Posts a GetCorpPanelDataRequest to GetTodayPanelDataUrl under QiWei.BaseUrl. It reuses the
 * request model and handler class of GetCorpPanelDataHttpRequest.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetCorpPanelDataResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetCorpPanelDataRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetTodayPanelDataHttpRequest extends QiWeiHttpRequest {
    public GetTodayPanelDataHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // This is the same handler class as GetCorpPanelDataHttpRequest, built with 82 where that
        // class uses 81.
        handler = new GetCorpPanelDataResponseHandler(82,
                listener);
    }

    public void startGetTodayWorkLog(GetCorpPanelDataRequest request) {
        // A null request throws NullPointerException here, before the post starts.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetTodayPanelDataUrl,
                true, entity);
    }
}
