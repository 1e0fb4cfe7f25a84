/*
 * Posts an advertisement draft as JSON to QiWei.TEST_BASE_URL plus QiWei.AdvertisementSaveUrl.
 * Before each post, the request's key and timestamp are copied onto the handler built in the
 * constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AdvertisementSaveDraftResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AdvertisementSaveRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AdvertisementSaveDraftHttpRequest extends QiWeiHttpRequest {
    public AdvertisementSaveDraftHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new AdvertisementSaveDraftResponseHandler(39, listener);
    }

    public void startAdvertisementDetail(AdvertisementSaveRequest request) {
        HttpEntity entity = request.toEntity();
        // Copied before the post starts, so the handler already holds these values when a response
        // arrives; a second call on the same instance overwrites them.
        handler.setKey(request.key);
        handler.setTimestamp(request.timestamp);
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.AdvertisementSaveUrl, true, entity);
    }

}
