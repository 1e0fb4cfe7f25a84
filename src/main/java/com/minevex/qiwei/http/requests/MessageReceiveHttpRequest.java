/*
 * Synchronizes incoming messages. startMessageSync first posts a ReceiveMessageEvent with
 * "ACTION_RECEIVE_START" on the default EventBus, then posts the request entity to BaseUrl plus
 * ReceiveMessageUrl. The MessageReceiveResponseHandler made in the constructor, which also gets
 * the context, deals with the reply.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.MessageReceiveResponseHandler;
import com.minevex.qiwei.http.models.MessageReceiveRequest;
import com.minevex.qiwei.notification.ReceiveMessageEvent;

import cz.msebera.android.httpclient.HttpEntity;

import org.greenrobot.eventbus.EventBus;

public class MessageReceiveHttpRequest extends QiWeiHttpRequest {

	public MessageReceiveHttpRequest(HttpResponseHandlerListener listener,
			Context context) {
		super(listener, context);
		this.handler = new MessageReceiveResponseHandler(
				11, listener,context);
	}

	public void startMessageSync(MessageReceiveRequest request) {

		ReceiveMessageEvent event=new ReceiveMessageEvent("ACTION_RECEIVE_START");
		// The start event goes out before the HTTP call is issued, so subscribers are told a sync
		// began whatever the request's outcome.
		EventBus.getDefault().post(event);
		
		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.ReceiveMessageUrl, true, entity);
	}

}
