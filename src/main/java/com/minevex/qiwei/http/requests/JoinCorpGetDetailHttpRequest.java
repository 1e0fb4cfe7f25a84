/*
 * Posts a JoinCorpGetDetailRquest to JoinCorpGetDetailUrl under QiWei.BaseUrl, and routes the
 * reply to a JoincorpGetDetailResponseHandler built in the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.JoincorpGetDetailResponseHandler;
import com.minevex.qiwei.http.models.JoinCorpGetDetailRquest;

import cz.msebera.android.httpclient.HttpEntity;

public class JoinCorpGetDetailHttpRequest extends QiWeiHttpRequest {
    public JoinCorpGetDetailHttpRequest(HttpResponseHandlerListener listener,
                                        Context context) {
        super(listener, context);
        // Sets the inherited handler field. The integer is 53, while the two JoinCorpVerify
        // requests use 54 and 55.
        handler = new JoincorpGetDetailResponseHandler(53, listener);
    }

    public void startJoinCorpGetDetail(JoinCorpGetDetailRquest request) {
        // A null request throws NullPointerException at toEntity.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.JoinCorpGetDetailUrl,
                true, entity);
    }
}
