/*
 * Posts a SaveQianDaoRequest to SaveQianDaoUrl under QiWei.BaseUrl, and hands the reply to the
 * handler created in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.SavePanelDataResponseHandler;
import com.minevex.qiwei.http.models.SaveQianDaoRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class SaveQianDaoHttpRequest extends QiWeiHttpRequest {
    public SaveQianDaoHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);

        // The handler class here is SavePanelDataResponseHandler, built with the integer 77 and
        // the listener.
        handler = new SavePanelDataResponseHandler(77, listener);
    }

    public void startSaveQianDao(SaveQianDaoRequest request) {
        // A null request throws NullPointerException at toEntity.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.SaveQianDaoUrl, true, entity);
    }
}
