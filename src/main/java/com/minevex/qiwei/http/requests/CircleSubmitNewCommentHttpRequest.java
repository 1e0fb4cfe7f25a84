/*
 * Posts a new comment on a circle post; CircleSubmitNewCommentResponseHandler receives the request
 * given to the constructor.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleSubmitNewCommentResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleSubmitNewCommentHttpRequest extends QiWeiHttpRequest {

	public CircleSubmitNewCommentHttpRequest(HttpResponseHandlerListener listener,Context context,CircleSubmitNewCommentRequest request){
		super(listener,context);
		super.handler = new CircleSubmitNewCommentResponseHandler(20, listener,request);
	}
	
	/**
	 * This request is serialised and sent while the handler keeps the constructor's one. Passing
	 * the same object keeps the two in step, as nothing here compares them.
	 */
	public void startSubmitNewComment(CircleSubmitNewCommentRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CommentSendUrl, true, entity);
	}
}
