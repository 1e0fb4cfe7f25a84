/*
 * Posts a latest-use-time request. The constructor builds a LatestUseTimeResponseHandler from the
 * listener and the given uid, and startGetLatestuseTime posts the request entity to BaseUrl plus
 * LatestUseTime.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.LatestUseTimeResponseHandler;
import com.minevex.qiwei.http.models.LatestUseTimeRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class LatestUseTimeHttpRequest extends QiWeiHttpRequest{

	public LatestUseTimeHttpRequest(HttpResponseHandlerListener listener, Context context,String uid) {
		super(listener,context);
		// Stores the context on the inherited field, which the post in startGetLatestuseTime
		// reads.
		this.context = context;
		// The uid is fixed at construction, so a different user needs a new instance.
		this.handler = new LatestUseTimeResponseHandler(34, listener,uid);
	}
	public void startGetLatestuseTime(LatestUseTimeRequest request){
		HttpEntity entity=request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.LatestUseTime, true, entity);
	}

}
