/*
 * Finishes sending chat messages on the server's reply or on a transport failure. It marks each
 * local message as sent or failed, refreshes the chat's session, and posts a MessageSendEvent for
 * the first message. The messages list from construction is shared by doExecute and onFailure and
 * must hold at least one message, since each path reads messages.get(0). A successful reply
 * returns the server timestamp.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.MessageImageSendResponse;
import com.minevex.qiwei.notification.MessageSendEvent;
import com.minevex.qiwei.utils.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageImageSendResponseHandler extends QiWeiHttpResponseHandler {

    private List<ChatMessage> messages;
    private RegProvider regProvider;

    public MessageImageSendResponseHandler(int httpType, List<ChatMessage> messages,
                                           HttpResponseHandlerListener listener, RegProvider regProvider){
        super(httpType, listener);
        this.regProvider = regProvider;
        this.messages = messages;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        MessageImageSendResponse response = null;
        response = ProviderFactory.getGson().fromJson(responseContent,
                MessageImageSendResponse.class);
        HttpResponse httpResponse = null;
        // Code 3 returns at once, leaving messages, sessions and stored values untouched and
        // posting no event.
        if (response.getCode() == 3) {
            httpResponse = new HttpResponse(response.getCode());
            return httpResponse;
        }
        // Any other non-zero code marks each message with status 4 and removes the stored value
        // keyed by its uuid. One event is posted for the batch, keyed by the first message's uuid.
        if (response.getCode() != 0) {
            // 发送失败
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            for (ChatMessage message : messages) {
                messageAO.updateMessage(message.getUuid(), message.getSuuid(),
                        4, "", "");
                regProvider.remove(message.getUuid());
            }
            EventBus.getDefault().post(new MessageSendEvent(messages.get(0).getUuid()));
            httpResponse = new HttpResponse(response.getCode());
        } else {
            // 发送成功
            long timestamp = 0;
            // Each pass writes the same server timestamp, so the value kept from the last pass
            // equals response.getData().getTimestamp(). It becomes the Long payload of the result.
            for (ChatMessage message : messages) {
                timestamp = updateMessageData(response, message);
            }
            EventBus.getDefault().post(new MessageSendEvent(messages.get(0).getUuid()));
            httpResponse = new HttpResponse(Long.valueOf(timestamp));
        }
        return httpResponse;
    }

    /**
     * On transport failure each message gets status 4 and its session's sticky value is set to 0.
     * Unlike the error-code path, the stored uuid values are left in place; the base class then
     * handles the failure.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        for (ChatMessage message : messages) {
            messageAO.updateMessage(message.getUuid(), message.getSuuid(),
                    4, "", "");
            messageAO.updateSessionSticky(message.getSid(), message.getCorpId(), 0);
        }
        EventBus.getDefault().post(new MessageSendEvent(messages.get(0).getUuid()));
        super.onFailure(statusCode, headers, responseBody, error);
    }

    /**
     * Marks one message as status 1 with the server timestamp, then rebuilds its session preview
     * from the newest stored message for that sid and corp. Returns that timestamp, or 0 when
     * response is null.
     */
    private long updateMessageData(MessageImageSendResponse response, ChatMessage message) {
        long timestamp = 0;
        if (response != null) {
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            messageAO.updateMessage(message.getUuid(), message.getSuuid(),
                    1, "", "");
            messageAO.updateMessageTimestamp(message.getUuid(), message.getSuuid(), response.getData().getTimestamp());

            ChatMessage latestMessage = messageAO
                    .getLatestMessageBySidAndCorpId(message.getSid(),message.getCorpId());

            RegProvider regProvider = ProviderFactory
                    .getRegProvider(ProviderFactory.getApplicationContext());
            String myselfId = regProvider.getString("uid");

            int chatType = message.getChatType();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            String uName;
            // The sender label is 我 when the newest message came from the stored uid, and
            // otherwise the staff name from contacts. For example, a type 2 message from the
            // stored uid gives the preview 我:[图片].
            if(latestMessage.getUid().equals(myselfId)){
                uName = "我";
            } else {
                uName = contactAO.getStaffNames(latestMessage.getUid());
            }
            int msgType = message.getMsgType();
            String lastContent = "";
            // Preview text follows this message's type, while lastMsgType comes from the newest
            // stored message. Types other than 2, 32, 5 and 35 leave the preview empty, and file
            // previews embed the local path.
            switch (msgType){
                case 2:
                case 32:
                    lastContent = uName +":[图片]";
                    break;
                case 5:
                case 35:
                    lastContent = uName + ":[文件:" + message.getLocalPath() + "]";
                    break;
                default:
                    break;
            }
            int lastMsgType = latestMessage.getMsgType();
            // For chat types 1, 11 and 12, the session of the type Tools derives gets the preview
            // and timestamp. It keeps its new-message count (0 when no session exists), and a
            // sticky value of -1 becomes 0.
            if (chatType == 1
                    || chatType == 11
                    || chatType == 12) {
                Session oldSession = messageAO.getSessionBySidAndSessionType(latestMessage.getSid(),
                        Tools.getSessionTypeByChatType(latestMessage.getChatType()));
                messageAO.updateSession(latestMessage.getSid(), oldSession != null ? oldSession.getNewMsgCount() : 0,
                        lastMsgType, lastContent, "", latestMessage.getTimestamp(),
                        0, -1, "");
                messageAO.updateSessionStatus(0, latestMessage.getSid());
                if (oldSession != null && oldSession.getIsSticky() == -1) {
                    messageAO.updateSessionSticky(latestMessage.getSid(), latestMessage.getCorpId(), 0);
                }
            }
            // Chat type 13 updates the workflow session instead, and moves a sticky value of -1 to
            // 0 on both it and the corp's type-8 session.
            if (chatType == 13) {
                Session oldSession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(latestMessage.getCorpId(), latestMessage.getSid());
                messageAO.updateWorkflowSessionContentBySidAndCorpId(latestMessage.getSid(), latestMessage.getCorpId(), lastContent, latestMessage.getTimestamp());
                messageAO.updateWorkflowSessionStatus(0, latestMessage.getSid());
                if (oldSession != null && oldSession.getIsSticky() == -1) {
                    messageAO.updateWorkflowSessionStickyBySid(latestMessage.getSid(), 0);
                }
                //置顶企业session
                Session customerCorpSession = messageAO.getSessionBySidAndSessionType(latestMessage.getCorpId(), 8);
                if (customerCorpSession != null && customerCorpSession.getIsSticky() == -1) {
                    messageAO.updateSessionSticky(customerCorpSession.getSid(), customerCorpSession.getCorpId(), 0);
                }
            }
            timestamp = response.getData().getTimestamp();
        }
        return timestamp;
    }
}
