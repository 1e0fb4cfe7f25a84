/*
 * Posts a GetPanelDataRequest to GetPanelDataUrl under QiWei.BaseUrl, and routes the reply to a
 * GetPanelDataResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetPanelDataResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetPanelDataRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetPanelDataHttpRequest extends QiWeiHttpRequest {
    public GetPanelDataHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);

        // Sets the inherited handler field, passing the integer 79 and the listener.
        handler = new GetPanelDataResponseHandler(79, listener);
    }

    public void startGetPanelData(GetPanelDataRequest request) {
        // A null request throws NullPointerException at toEntity.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetPanelDataUrl, true, entity);
    }
}
