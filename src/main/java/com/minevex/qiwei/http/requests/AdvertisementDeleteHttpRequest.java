/*
 * Posts an advertisement delete request as JSON to QiWei.TEST_BASE_URL plus
 * QiWei.AdvertisementDeleteUrl. The response handler is created once in the constructor, around
 * the listener and a request object.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AdvertisementDeleteResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AdvertisementDeleteRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AdvertisementDeleteHttpRequest extends QiWeiHttpRequest {
    public AdvertisementDeleteHttpRequest(HttpResponseHandlerListener listener, Context context, AdvertisementDeleteRequest request) {
        super(listener, context);
        handler = new AdvertisementDeleteResponseHandler(42, listener, request);
    }

    public void startDeleteAdvertisement(AdvertisementDeleteRequest reqeust) {
        // The body is serialized from this argument, not from the request handed to the handler in
        // the constructor, so callers pass the same object to both.
        HttpEntity entity = reqeust.toEntity();
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.AdvertisementDeleteUrl, true, entity);
    }
}
