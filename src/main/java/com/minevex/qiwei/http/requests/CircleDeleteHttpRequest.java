/*
 * Posts the deletion of a circle post and gives the reply to CircleDeleteResponseHandler, built
 * with the post id.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.CircleDeleteResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.CircleDeleteRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class CircleDeleteHttpRequest extends QiWeiHttpRequest {

	public CircleDeleteHttpRequest(HttpResponseHandlerListener listener,
			Context context, long postId) {
		super(listener, context);
		// postId is fixed at construction, while the body sent by startCircleDelete comes from its
		// own request argument; the two are not compared.
		super.handler = new CircleDeleteResponseHandler(19, listener,postId);
	}

	public void startCircleDelete(CircleDeleteRequest request){
		HttpEntity entity = request.toEntity();
		doStartHttpPost(super.context, QiWei.BaseUrl + QiWei.CircleDeleteUrl, true, entity);
	}
}
