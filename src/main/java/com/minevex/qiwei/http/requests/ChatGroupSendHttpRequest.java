/*
 * Sends a chat-group operation to the message endpoint. The constructor turns the request into a
 * ChatGroupMessage and hands it, with the listener and RegProvider, to ChatGroupSendHandler.
 * startOperChatGroup then posts whatever request it is given as JSON. The handler therefore holds
 * the message built at construction, not one taken from the request that is later posted.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.message.ChatGroupMessage;
import com.minevex.qiwei.http.handlers.ChatGroupSendHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.models.ChatGroupSendRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class ChatGroupSendHttpRequest extends QiWeiHttpRequest {

	private RegProvider regProvider;

	public ChatGroupSendHttpRequest(HttpResponseHandlerListener listener,
			ChatGroupSendRequest chatGroupSendRequest, Context context, RegProvider regProvider){
		super(listener, context);
		// Any exception while building the message or the handler is printed and swallowed,
		// leaving whatever handler the superclass set.
		try {
			this.regProvider = regProvider;
			super.handler = new ChatGroupSendHandler(9,
					getChatGroupMessage(chatGroupSendRequest) ,listener, regProvider);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Copies the fields each message type needs; unknown types yield null
	private ChatGroupMessage getChatGroupMessage(
			ChatGroupSendRequest chatGroupSendRequest) {
		ChatGroupMessage chatGroupMessage = new ChatGroupMessage();
		chatGroupMessage.setType(chatGroupSendRequest.getMsgType());
		chatGroupMessage.setCorpId(chatGroupSendRequest.getCorpId());
		chatGroupMessage.setFrom(chatGroupSendRequest.getFrom());
		chatGroupMessage.setNeedSaveMessage(chatGroupSendRequest.getNeedSaveMessage());
		// Type 11 copies only to, and 12 and 15 only sid. Type 13 copies both sid and to, 16
		// copies authorPower and sid, and 17 copies targets and sid. A type such as 14 reaches
		// default, so the handler is built with a null message.
		switch (chatGroupSendRequest.getMsgType()) {
		case 11:
			chatGroupMessage.setTo(chatGroupSendRequest.getTo());
			break;
		case 12:
			chatGroupMessage.setSid(chatGroupSendRequest.getSid());
			break;
		case 13:
			chatGroupMessage.setSid(chatGroupSendRequest.getSid());
			chatGroupMessage.setTo(chatGroupSendRequest.getTo());
			break;
		case 15:
			chatGroupMessage.setSid(chatGroupSendRequest.getSid());
			break;
		case 16:
			chatGroupMessage.setAuthorPower(chatGroupSendRequest.getAuthorPower());
			chatGroupMessage.setSid(chatGroupSendRequest.getSid());
			break;
		case 17:
			chatGroupMessage.setTargets(chatGroupSendRequest.getTargets());
			chatGroupMessage.setSid(chatGroupSendRequest.getSid());
			break;
		default:
			chatGroupMessage = null;
			break;
		}
		return chatGroupMessage;
	}

	/**
	 * Nothing checks that this request matches the one given to the constructor; passing a
	 * different one sends data the handler's message does not describe.
	 */
	public void startOperChatGroup(ChatGroupSendRequest chatGroupSendRequest) {
		HttpEntity entity = chatGroupSendRequest.toEntity();
		doStartHttpPost(super.context,QiWei.BaseUrl + QiWei.SendMessageUrl, true,
				entity);
	}

}
