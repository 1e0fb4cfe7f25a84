/*
 * Posts a GetQrCodesRequest to GetQrCodesUrl under QiWei.BaseUrl, with the reply going to a
 * GetQrCodesResponseHandler made in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.GetQrCodesResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GetQrCodesRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetQrCodesHttpRequest extends QiWeiHttpRequest {
    public GetQrCodesHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);

        // Sets the inherited handler field, given the integer 38 and the listener.
        handler = new GetQrCodesResponseHandler(
                38, listener);
    }

    public void startGetQrCodes(GetQrCodesRequest request) {
        // A null request throws NullPointerException before the post.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetQrCodesUrl, true, entity);
    }
}
