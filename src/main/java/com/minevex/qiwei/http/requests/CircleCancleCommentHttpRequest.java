/*
 * Posts the removal of a circle comment, with CircleCancleCommentResponseHandler built from the
 * listener and the comment id.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleCancleCommentResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleCancleCommentRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleCancleCommentHttpRequest extends QiWeiHttpRequest {

	public CircleCancleCommentHttpRequest(HttpResponseHandlerListener listener,
			Context context,long commentId) {
		super(listener, context);
		// The comment id is fixed when the object is built, while the posted body comes from the
		// request passed later; nothing here checks that both name the same comment.
		super.handler = new CircleCancleCommentResponseHandler(21, listener,commentId);
	}

	public void startCircleCancleComment(CircleCancleCommentRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CommentDeleteUrl, true, entity);
	}
}
