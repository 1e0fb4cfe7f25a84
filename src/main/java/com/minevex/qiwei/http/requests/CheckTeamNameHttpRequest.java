/*
 * Posts a team-name check and hands the reply to CheckTeamNameResponseHandler, built with the
 * caller's listener and the value 72.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CheckTeamNameResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CheckTeamNameRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CheckTeamNameHttpRequest extends QiWeiHttpRequest {

    public CheckTeamNameHttpRequest(HttpResponseHandlerListener listener,
                                    Context context) {
        super(listener, context);
        // Set after super, so it replaces any handler the superclass created.
        super.handler = new CheckTeamNameResponseHandler(72, listener);

    }

    public void startCheckTeamName(CheckTeamNameRequest checkTeamNameRequest) {
        HttpEntity entity = checkTeamNameRequest.toEntity();
        // The request serialises itself, and the URL is QiWei.BaseUrl followed by
        // QiWei.CheckTeamNameUrl.
        doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CheckTeamNameUrl, true, entity);
    }
}
