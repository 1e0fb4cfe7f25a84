/*
 * The startLoginAuth method posts a JoinCorpVerifyPhoneRequest to QiWei.JoinCorpVerifyPhoneurl.
 * The reply goes to a JoinCorpVerifyPhoneResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.JoinCorpVerifyPhoneResponseHandler;
import com.minevex.qiwei.http.models.JoinCorpVerifyPhoneRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class JoinCorpVerifyPhoneHttpRequest extends QiWeiHttpRequest {
    public JoinCorpVerifyPhoneHttpRequest(HttpResponseHandlerListener listener,
                                          Context context) {
        super(listener, context);
        // Sets the inherited handler field, given the integer 54 and the listener.
        handler = new JoinCorpVerifyPhoneResponseHandler(54, listener);
    }

    public void startLoginAuth(JoinCorpVerifyPhoneRequest request) {
        // A null request throws NullPointerException at toEntity, so nothing is posted.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.JoinCorpVerifyPhoneurl,
                true, entity);
    }
}
