/*
 * Asks for advertisement detail by posting JSON to QiWei.TEST_BASE_URL plus
 * QiWei.AdvertisementDetailUrl. The replies go to an AdvertisementDetailResponseHandler built
 * around the listener.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.AdvertisementDetailResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.AdvertisementDeleteRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class AdvertisementGetDetailHttpRequest extends QiWeiHttpRequest {
    public AdvertisementGetDetailHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new AdvertisementDetailResponseHandler(41, listener);
    }

    public void startAdvertisementDetail(AdvertisementDeleteRequest request) {
        // The body is serialized from an AdvertisementDeleteRequest, the same model type that the
        // delete request posts.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.TEST_BASE_URL + QiWei.AdvertisementDetailUrl, true, entity);
    }
}
