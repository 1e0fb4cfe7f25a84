/*
 * Sends a single text, image or audio message. The constructor builds one ChatMessage that mirrors
 * the request and passes it, with the listener and RegProvider, to MessageSendHandler.
 * startMessageSend strips the group or department id offset from the recipient and posts the
 * request to BaseUrl plus SendMessageUrl, so the ChatMessage keeps the unstripped id.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.MessageSendHandler;
import com.minevex.qiwei.http.models.MessageSendRequest;

import cz.msebera.android.httpclient.HttpEntity;

public class MessageSendHttpRequest extends QiWeiHttpRequest {

	private RegProvider regProvider;

	public MessageSendHttpRequest(HttpResponseHandlerListener listener,
			MessageSendRequest request, Context context,
			RegProvider regProvider) {
		super(listener, context);
		try {
			// Set before getChatMessage is called, because that method reads the uid and user name
			// from it.
			this.regProvider = regProvider;
			this.handler = new MessageSendHandler(
					8, getChatMessage(request), listener,regProvider);
		} catch (Exception e) {
			// A failure while building the ChatMessage is only printed, and construction still
			// finishes.
			e.printStackTrace();
		}
	}

	public void startMessageSend(MessageSendRequest request) {
		String sid = request.getTo();
		long sidLong = Long.parseLong(sid);
		// strip the local id offset of group and department chats
		if (request.getGrpType() == 1 && sidLong > 40000000000L) {
			// For example, group type 1 and "40000000042" give "42"; an id of exactly 40000000000
			// is not stripped.
			request.setTo(sidLong - 40000000000L + "");
		}
		if (request.getGrpType() == 2 && sidLong > 50000000000L) {
			request.setTo(sidLong - 50000000000L + "");
		}

		HttpEntity entity = request.toEntity();
		doStartHttpPost(context, QiWei.BaseUrl + QiWei.SendMessageUrl, true,
				entity);
	}

	/**
	 * Content depends on type. Types 1 and 31 copy the text. Types 2 and 32 set empty content plus
	 * the local path. Types 3 and 33 store the length as a decimal string plus the local path. Any
	 * other type leaves content and local path unset.
	 */
	private ChatMessage getChatMessage(MessageSendRequest request) throws Exception{
		ChatMessage chatMessage=new ChatMessage();
		chatMessage.setDirection(0);
		chatMessage.setMsgType(request.getType());
		chatMessage.setSid(request.getTo());
		chatMessage.setSuuid(request.getSuuid() + "");
		chatMessage.setUuid(request.getUuid() + "");

		// text
		if(request.getType()==1||request.getType()==31){
			chatMessage.setContent(request.getContent());
		}
		// image
		if(request.getType()==2||request.getType()==32){
			chatMessage.setContent("");
			chatMessage.setLocalPath(request.getLocalPath());
		}
		// audio
		if(request.getType()==3||request.getType()==33){
			// An audio clip of length 15 is stored with content "15".
			chatMessage.setContent(String.valueOf(request.getLength()));
			chatMessage.setLocalPath(request.getLocalPath());
		}
		chatMessage.setCorpId(request.getCorpId());
		chatMessage.setUid(regProvider.getString("uid"));
		chatMessage.setChatType(request.getChatType());
		chatMessage.setuName(regProvider.getString("user_name"));
		return chatMessage;
	}

}
