/*
 * Posts a vote on a circle post, with the post id stored in mPostId and also handed to
 * CircleVoteResponseHandler.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleVoteResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleVoteRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleVoteHttpRequest extends QiWeiHttpRequest {

	private long mPostId;

	public CircleVoteHttpRequest(HttpResponseHandlerListener listener,Context context, long postId) {
		super(listener, context);
		this.mPostId = postId;
		super.handler = new CircleVoteResponseHandler(22, listener, postId);
	}

	/**
	 * The body comes only from the request passed here and goes to QiWei.BaseUrl plus
	 * QiWei.CommentVoteUrl; the post id inside it is not checked against mPostId.
	 */
	public void startCircleVoteHttpRequest(CircleVoteRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CommentVoteUrl, true, entity);
	}
}
