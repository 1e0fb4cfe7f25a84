/*
 * Builds and posts the request for the workflow message list. The constructor installs a response
 * handler bound to the listener and a request model. startGetWorkFlowMessage turns a model into an
 * HTTP entity and posts it to the base URL plus the message path.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WorkFlowMessageResponseHandler;
import com.minevex.qiwei.http.models.WorkFlowMessageRequest;

import cz.msebera.android.httpclient.HttpEntity;

/**
 *获取工作流消息列表
 */
public class WorkFlowMessageHttpRequest extends QiWeiHttpRequest{

	public WorkFlowMessageHttpRequest(HttpResponseHandlerListener requestListener, Context context, WorkFlowMessageRequest workFlowMessageRequest) {
		super(requestListener, context);
        // The handler keeps the model passed here, while the posted body comes from the argument
        // to startGetWorkFlowMessage, which may be a different object.
        handler = new WorkFlowMessageResponseHandler(69, requestListener, workFlowMessageRequest);
	}

    /**
     * 开始获取工作流消息列表
     * @param workFlowMessageRequest
     */
    public void startGetWorkFlowMessage(WorkFlowMessageRequest workFlowMessageRequest) {
        HttpEntity greatTimeLineEntity = workFlowMessageRequest.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetWorkFlowMessageUrl, true, greatTimeLineEntity);

    }

}
