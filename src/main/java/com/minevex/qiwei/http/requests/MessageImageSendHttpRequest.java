/*
 * Sends one or more image messages. The constructor turns each image in the request into an
 * outgoing ChatMessage and gives that list, the listener and the RegProvider to
 * MessageImageSendResponseHandler. startMessageSend later rewrites the recipient id and posts the
 * request to BaseUrl plus SendMessageUrl. Because the ChatMessages are built first, they keep the
 * recipient id from before that rewrite.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.http.handlers.MessageImageSendResponseHandler;
import com.minevex.qiwei.http.models.MessageImageSendRequest;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageImageSendHttpRequest extends QiWeiHttpRequest {

    /**
     * getChatMessage reads the sender's uid and user name from this provider.
     */
    private RegProvider regProvider;

    public MessageImageSendHttpRequest(HttpResponseHandlerListener listener,
                                  MessageImageSendRequest request, Context context,
                                  RegProvider regProvider) {
        super(listener, context);
        try {
            // Must be assigned before getChatMessage runs, because that method reads this field.
            this.regProvider = regProvider;
            this.handler = new MessageImageSendResponseHandler(
                    8, getChatMessage(request), listener,regProvider);
        } catch (Exception e) {
            // A failure while building the messages is only printed; the instance is still
            // created, without the handler assignment above.
            e.printStackTrace();
        }
    }

    public void startMessageSend(MessageImageSendRequest request) {
        String sid = request.getTo();
        // Throws NumberFormatException if the recipient id is not a decimal long.
        long sidLong = Long.parseLong(sid);
        // strip the local id offset of group and department chats
        if (request.getGrpType() == 1 && sidLong > 40000000000L) {
            // For example, group type 1 with "40000000123" becomes "123". An id of exactly
            // 40000000000 is not above the bound and stays unchanged.
            request.setTo(sidLong - 40000000000L + "");
        }
        if (request.getGrpType() == 2 && sidLong > 50000000000L) {
            // Both tests use the sidLong parsed before either rewrite, and the two tests need
            // different types, so at most one offset is removed; type 2 with "50000000007" becomes
            // "7".
            request.setTo(sidLong - 50000000000L + "");
        }

        HttpEntity entity = request.toEntity();
        doStartHttpPost(context, QiWei.BaseUrl + QiWei.SendMessageUrl, true, entity);
    }

    /**
     * Builds one ChatMessage per image, in request order, each with direction 0 and the image's
     * unique value as both suuid and uuid. An empty content list gives an empty list.
     */
    private List<ChatMessage> getChatMessage(MessageImageSendRequest request) throws Exception{
        List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
        for(MessageImageSendRequest.MessageSendImage image : request.getContent()){
            ChatMessage chatMessage=new ChatMessage();
            chatMessage.setDirection(0);
            chatMessage.setMsgType(request.getType());
            chatMessage.setSid(request.getTo());
            chatMessage.setSuuid(image.getUnique() + "");
            chatMessage.setUuid(image.getUnique() + "");
            // The image URL becomes the content, and the local path is stored next to it.
            chatMessage.setContent(image.getUrl());
            chatMessage.setLocalPath(image.getLocalPath());
            chatMessage.setCorpId(request.getCorpId());
            chatMessage.setUid(regProvider.getString("uid"));
            chatMessage.setuName(regProvider.getString("user_name"));
            chatMessage.setChatType(request.getChatType());
            chatMessageList.add(chatMessage);
        }
        return chatMessageList;
    }

}
