/*
 * Posts a GetManagerRequest to GetManagerUrl under QiWei.BaseUrl, and routes the reply to a
 * GetManagerResponsehandler created for each instance.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetManagerResponsehandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetManagerRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetManagerHttpRequest extends QiWeiHttpRequest{
    public GetManagerHttpRequest(HttpResponseHandlerListener listener,
                                 Context context) {
        super(listener, context);

        // Sets the inherited handler field. It is built from only the integer 62 and the listener.
        handler = new GetManagerResponsehandler(
                62, listener);
    }

    public void startGetManager(GetManagerRequest request) {
        // A null request throws NullPointerException at toEntity, so nothing is posted.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetManagerUrl, true, entity);
    }
}
