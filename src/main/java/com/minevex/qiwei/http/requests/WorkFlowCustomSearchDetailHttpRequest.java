/*
 * Posts a WorkFlowCustomSearchDetailRequest to WorkFlowCustomDetailUrl under QiWei.BaseUrl, and
 * routes the reply to a WorkFlowStatisticsDetailHandler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowStatisticsDetailHandler;
import com.minevex.qiwei.http.models.WorkFlowCustomSearchDetailRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class WorkFlowCustomSearchDetailHttpRequest extends QiWeiHttpRequest {

    public WorkFlowCustomSearchDetailHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        // The handler is a WorkFlowStatisticsDetailHandler, built with the integer 36 and the
        // listener.
        handler = new WorkFlowStatisticsDetailHandler(36, listener);
    }

    public void customSearchWorkFlowDetail(WorkFlowCustomSearchDetailRequest request){
        // A null request throws NullPointerException here, before the post starts.
        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.WorkFlowCustomDetailUrl, true, entity);
    }
}
