/*
 * Handles the server's reply to sending a chat message and keeps the local message and session
 * tables in step with it. On code 0 it marks the message sent and stores the server's send
 * timestamp. It then rebuilds the session preview from the newest message of the conversation,
 * posts a MessageSendEvent and returns the timestamp. Other codes except 3 mark the message with
 * status 4. A transport failure also marks status 4 and resets a sticky value of -1 to 0 on the
 * matching sessions before the base class reports the failure.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.MessageSendResponse;
import com.minevex.qiwei.notification.MessageSendEvent;
import com.minevex.qiwei.utils.Tools;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

public class MessageSendHandler extends QiWeiHttpResponseHandler {
    /**
     * The message being sent. Its uuid and suuid key every message update here, and its sid,
     * corpId and chatType choose which session rows are touched.
     */
    private ChatMessage message;
    private RegProvider regProvider;

    public MessageSendHandler(int httpType, ChatMessage message,
                              HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
        this.message = message;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("MessageSendHandler", responseContent);
        // The string parsed here is the envelope rebuilt by the base class's onSuccess: code, plus
        // data (decrypted when non-empty) and msg when present.
        MessageSendResponse response = ProviderFactory.getGson().fromJson(
                responseContent, MessageSendResponse.class);
        HttpResponse httpResponse = null;
        // Code 3 returns the code without touching the database, so the message row is left as it
        // was.
        if (response.getCode() == 3) {
            httpResponse = new HttpResponse(response.getCode());
        } else if (response.getCode() != 0) {
            // Any nonzero code other than 3 marks the message with status 4 and empty extra
            // fields, then returns that code.
            MessageAO messageAO = new MessageAO(
                    ProviderFactory.getConn());
            messageAO.updateMessage(message.getUuid(), message.getSuuid(),
                    4, "", "");
            httpResponse = new HttpResponse(response.getCode());
        } else {
            // Code 0 wraps the stored timestamp in an HttpResponse built from a Long, and the
            // posted event carries the message uuid.
            long timestamp = updateMessageData(response, message);
            EventBus.getDefault().post(new MessageSendEvent(message.getUuid()));
            httpResponse = new HttpResponse(Long.valueOf(timestamp));
        }
        return httpResponse;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        // onFailure runs on network or HTTP errors, and also when the base onSuccess meets code 1
        // or an unparsable envelope. In every case the message is marked with status 4.
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        messageAO.updateMessage(message.getUuid(), message.getSuuid(), 4, "", "");

        int chatType = message.getChatType();
        // Chat types 1, 11 and 12 use an ordinary session, looked up by sid and by the session
        // type derived from the chat type. A sticky value of -1 there is reset to 0.
        if (chatType == 1
                || chatType == 11
                || chatType == 12) {
            Session oldSession = messageAO.getSessionBySidAndSessionType(message.getSid(), Tools.getSessionTypeByChatType(message.getChatType()));
            if (oldSession != null && oldSession.getIsSticky() == -1) {
                messageAO.updateSessionSticky(message.getSid(), message.getCorpId(), 0);
            }

        }
        // Chat type 13 touches two rows: the workflow session keyed by corpId and sid, and the
        // session of type 8 whose sid is the message's corpId.
        if (chatType == 13) {
            Session oldSession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(message.getCorpId(), message.getSid());
            if (oldSession != null && oldSession.getIsSticky() == -1) {
                messageAO.updateWorkflowSessionStickyBySid(message.getSid(), 0);
            }

            Session customerCorpSession = messageAO.getSessionBySidAndSessionType(message.getCorpId(), 8);
            if (customerCorpSession != null && customerCorpSession.getIsSticky() == -1) {
                messageAO.updateSessionSticky(customerCorpSession.getSid(), customerCorpSession.getCorpId(), 0);
            }
        }
        // Called last, so the listener and the HttpEvent learn of the failure only after the local
        // rows are updated.
        super.onFailure(statusCode, headers, responseBody, error);
    }

    /**
     * Returns 0 only when response is null. Otherwise it returns the timestamp stored for the
     * message.
     */
    private long updateMessageData(MessageSendResponse response, ChatMessage message) {
        if (response != null) {
            MessageAO messageAO = new MessageAO(
                    ProviderFactory.getConn());
            // Status 1 is written before the timestamp and session updates, so the message row is
            // already marked even if a later step throws.
            messageAO.updateMessage(message.getUuid(), message.getSuuid(), 1,
                    "", "");
            long sendTimestamp = response.getData().getTimestamp();
            // A non-positive server timestamp falls back to the device clock; for example, 0
            // becomes System.currentTimeMillis().
            if (sendTimestamp <= 0) {
                sendTimestamp = System.currentTimeMillis();
            }
            messageAO.updateMessageTimestamp(message.getUuid(),
                    message.getSuuid(), sendTimestamp);
            // The preview is built from the newest stored message for this sid and corpId, which
            // need not be the message just sent.
            ChatMessage cm = messageAO.getLatestMessageBySidAndCorpId(
                    message.getSid(), message.getCorpId());
            RegProvider regProvider = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
            String myselfId = regProvider.getString("uid");
            int chatType = message.getChatType();
            String preview = "";
            int msgType = cm.getMsgType();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            String uName = "";
            // The logged-in user's uid comes from RegProvider. Other senders are shown by the
            // staff name looked up from their uid.
            if (cm.getUid().equals(myselfId)) {
                uName = "我";
            } else {
                uName = contactAO.getStaffNames(cm.getUid());
            }
            // Only types 1/31, 2/32 and 3/33 get preview text, so any other type leaves the preview empty.
            // For example, a picture gives "name:[图片]".
            switch (cm.getMsgType()) {
                case 1:
                case 31:
                    preview = uName + ":" + cm.getContent();
                    break;
                case 2:
                case 32:
                    preview = uName + ":" + "[图片]";
                    break;
                case 3:
                case 33:
                    preview = uName + ":" + "[语音]";
                    break;
                default:
                    break;
            }

            if (chatType == 1
                    || chatType == 11
                    || chatType == 12) {
                Session oldSession = messageAO.getSessionBySidAndSessionType(cm.getSid(), Tools.getSessionTypeByChatType(cm.getChatType()));
                // Keeps the old unread count (0 when no session exists) and writes the newest
                // message's type, preview and timestamp. The remaining arguments are constants.
                messageAO.updateSession(cm.getSid(),
                        oldSession != null ? oldSession.getNewMsgCount() : 0, msgType, preview, "",
                        cm.getTimestamp(), 0, -1, "");
                // Session status is set to 0 after the content update.
                messageAO.updateSessionStatus(0, cm.getSid());

                if (oldSession != null && oldSession.getIsSticky() == -1) {
                    messageAO.updateSessionSticky(cm.getSid(), cm.getCorpId(), 0);
                }

            }
            if (chatType == 13) {
                Session oldSession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(cm.getCorpId(), cm.getSid());
                // Workflow sessions get only the preview and timestamp; no unread count is
                // written.
                messageAO.updateWorkflowSessionContentBySidAndCorpId(cm.getSid(), cm.getCorpId(), preview, cm.getTimestamp());
                messageAO.updateWorkflowSessionStatus(0, cm.getSid());

                if (oldSession != null && oldSession.getIsSticky() == -1) {
                    messageAO.updateWorkflowSessionStickyBySid(cm.getSid(), 0);
                }

                // As in onFailure, the type 8 session keyed by corpId also has a sticky value of
                // -1 reset to 0.
                Session customerCorpSession = messageAO.getSessionBySidAndSessionType(cm.getCorpId(), 8);
                if (customerCorpSession != null && customerCorpSession.getIsSticky() == -1) {
                    messageAO.updateSessionSticky(customerCorpSession.getSid(), customerCorpSession.getCorpId(), 0);
                }
            }

            return sendTimestamp;
        }
        return 0;
    }

}
