/*
 * Posts a GroupChartRequest to QiWei.SendMessageUrl, and routes the reply to a GroupChartHandler
 * that also holds a RegProvider supplied by the caller.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.handlers.GroupChartHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.GroupChartRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GroupChartHttpRequest extends QiWeiHttpRequest {

    public GroupChartHttpRequest(HttpResponseHandlerListener listener, Context context, RegProvider regProvider) {
        super(listener, context);
        // The caller passes the RegProvider in. MessageSyncHttpRequest instead obtains one from
        // ProviderFactory.
        handler = new GroupChartHandler(9, listener, regProvider);
    }

    public void startGroupChart(GroupChartRequest request) {
        // A null request throws NullPointerException at toEntity.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.SendMessageUrl, true, entity);
    }
}
