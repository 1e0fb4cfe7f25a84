/*
 * Posts a request for circle posts and copies the request's corpId onto the handler before each
 * post.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleGetPostsResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleGetPostRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleGetPostsHttpRequest extends QiWeiHttpRequest{

	public CircleGetPostsHttpRequest(HttpResponseHandlerListener listener,Context context){
		super(listener,context);
		// Built with the caller's listener. startCircleGetPosts sets corpId on this handler before each
		// post.
		super.handler = new CircleGetPostsResponseHandler(92,listener);
	}

	/**
	 * The cast throws ClassCastException if the handler has been replaced by another type. Each
	 * call overwrites corpId, so with two calls pending on one instance the handler holds only the
	 * later corpId.
	 */
	public void startCircleGetPosts(CircleGetPostRequest request){
		((CircleGetPostsResponseHandler)super.handler).corpId = request.corpId;
		HttpEntity entity = request.toEntity();
		// Target is QiWei.BaseUrl plus QiWei.CircleGetPostsUrl.
		doStartHttpPost(super.context,QiWei.BaseUrl + QiWei.CircleGetPostsUrl, true, entity);
	}


}
