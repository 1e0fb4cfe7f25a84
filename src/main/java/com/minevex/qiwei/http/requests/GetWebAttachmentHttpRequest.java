/*
 * Retrieves a web attachment through an HTTP POST. The constructor stores a
 * WebAttachmentResponseHandler bound to the listener. startGetWebAttachment converts the request
 * to an entity and posts it to BaseUrl plus GetWebAttachmentUrl, so that handler deals with the
 * reply.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.WebAttachmentResponseHandler;
import com.minevex.qiwei.http.models.WebAttachmentRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class GetWebAttachmentHttpRequest extends QiWeiHttpRequest{

	public GetWebAttachmentHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		this.handler=new WebAttachmentResponseHandler(83, listener);

	}

	public void startGetWebAttachment(WebAttachmentRequest request) {
		HttpEntity entity=request.toEntity();
		
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.GetWebAttachmentUrl, true, entity);
	}

}
