/*
 * Applies the server's reply to a group-chat operation to the local database, steered by the type
 * of the ChatGroupMessage given at construction. Type 16 is read as a raw JSON tree and, on code
 * 0, only updates the group's author power. Other types are parsed into ChatGroupSendResponse; on
 * code 0, dealChatGroupData dispatches by type to dealGroupChatSession, dealChatMessage and
 * dealGroupChatAttendees and may post a ChatGroupEvent on EventBus, and the returned response
 * carries the reply data. Non-zero codes leave the database untouched and return only the code.
 */
package com.minevex.qiwei.http.handlers;

import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatGroupMessage;
import com.minevex.qiwei.database.message.ChatGroupSessionStaff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.GroupSessionInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.ChatGroupSendResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.notification.ChatGroupEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

/**
 * 群聊返回处理类
 */
public class ChatGroupSendHandler extends QiWeiHttpResponseHandler {
    /**
     * The request being answered; its type chooses the branch, and its sid and corpId address
     * local rows.
     */
    private ChatGroupMessage chatGroupMessage;
    /**
     * Supplies the current user's uid and user_name, and receives new_group_sid when a group
     * session is created.
     */
    private RegProvider regProvider;

    public ChatGroupSendHandler(int httpType, ChatGroupMessage chatGroupMessage, HttpResponseHandlerListener listner, RegProvider regProvider) {
        super(httpType, listner);
        this.regProvider = regProvider;
        this.chatGroupMessage = chatGroupMessage;
    }

    @Override
    protected HttpResponse doExecute(String pResponseContent) {
        // The superclass result is discarded; this method builds its own response.
        super.doExecute(pResponseContent);
        Log.d("MessageSendHandler", pResponseContent);
        HttpResponse hResponse;
        //单独处理16
        if (chatGroupMessage.getType() == 16) {
            JsonParser jsonParser = new JsonParser();    //创建json解析器
            JsonElement jsonEl = jsonParser.parse(pResponseContent);    //创建jsonEl对象
            // Type 16 replies are not mapped to ChatGroupSendResponse; only the code field is
            // read.
            int code = jsonEl.getAsJsonObject().get("code").getAsInt();
            if (code == 0) {
                //update group_chat_session  authour_power
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                // Author power comes from the request, not the reply, so the stored value matches
                // what was sent.
                messageAO.updateGroupSessionInfoAuthorPower(chatGroupMessage.getSid(), chatGroupMessage.getAuthorPower());
            }
            hResponse = new HttpResponse(code);
        } else {

            ChatGroupSendResponse chatGroupSendResponse = ProviderFactory.getGson().fromJson(pResponseContent, ChatGroupSendResponse.class);
            // Code 3 and every other non-zero code give a response holding just the code.
            if (chatGroupSendResponse.getCode() == 3) {
                hResponse = new HttpResponse(chatGroupSendResponse.getCode());
            } else if (chatGroupSendResponse.getCode() != 0) {
                hResponse = new HttpResponse(chatGroupSendResponse.getCode());
            } else {
                //save db
                //修改session表信息
                dealChatGroupData(chatGroupSendResponse, chatGroupMessage);
                // Local tables are updated before the response is built, so listeners see the
                // saved state.
                hResponse = new HttpResponse(chatGroupSendResponse.getData());
            }
        }
        return hResponse;
    }

    /**
     * Per-type side effects after a successful reply; types other than 11, 12, 13, 15 and 17
     * change nothing.
     */
    private void dealChatGroupData(ChatGroupSendResponse chatGroupSendResponse, ChatGroupMessage chatGroupMessage) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        switch (chatGroupMessage.getType()) {
            case 11:
            case 13:
            case 17:
                //11 邀请 13 退出 17  更新会话并刷新notification（11 除外）
                dealGroupChatSession(chatGroupMessage.getType(), chatGroupMessage, chatGroupSendResponse);
                //record message
                dealChatMessage(chatGroupSendResponse, chatGroupMessage, messageAO);
                // An empty attendee list leaves the stored member rows as they were, since the
                // replacement only runs when at least one attendee is returned.
                if (chatGroupSendResponse.getData().getGrp().getAttendees().size() > 0)
                    dealGroupChatAttendees(chatGroupSendResponse, messageAO, contactAO);
                if (chatGroupMessage.getType() != 11) {
                    // The event carries the reply's event timestamp minus one, e.g. 1000 becomes
                    // 999; type 11 posts no event.
                    ChatGroupEvent chatGroupInfoEvent = new ChatGroupEvent(chatGroupSendResponse.getData().getEvent().getTimestamp() - 1);
                    EventBus.getDefault().post(chatGroupInfoEvent);
                }
                break;
            case 12:
                // Type 12 also copies the reply's title into the group session info inside
                // dealGroupChatSession.
                dealGroupChatSession(12, chatGroupMessage, chatGroupSendResponse);
                //record message
                dealChatMessage(chatGroupSendResponse, chatGroupMessage, messageAO);
                ChatGroupEvent chatGroupInfoEvent = new ChatGroupEvent(chatGroupSendResponse.getData().getEvent().getTimestamp() - 1);
                EventBus.getDefault().post(chatGroupInfoEvent);
                break;
            case 15:
                // A value of 1 keeps the history: the session and group info are marked with
                // status 1, and only the current user is removed from the member rows. Any other
                // value deletes the session, its messages, all member rows and the group info.
                if (chatGroupMessage.getNeedSaveMessage() == 1) {
                    String myselfId = regProvider.getString("uid");
                    messageAO.updateSessionStatus(1, chatGroupMessage.getSid());
                    messageAO.deleteGroupSessionStaff(chatGroupMessage.getSid(), myselfId);
                    messageAO.updateGroupSessionInfoStatus(chatGroupMessage.getSid(), 1);
                } else {
                    messageAO.deleteSessionBySidAndSessionType(chatGroupMessage.getSid(), 1);
                    messageAO.deleteSessionMessageBySidAndCorpId(chatGroupMessage.getSid(), chatGroupMessage.getCorpId());
                    messageAO.deleteSessionGroupStaffs(chatGroupMessage.getSid());
                    messageAO.deleteGroupSessionInfo(chatGroupMessage.getSid());
                    messageAO.deleteGroupSessionInfo(chatGroupMessage.getSid());
                }

                break;
        }
    }

    /**
     * 邀请 送返回　人员列表
     *
     * @param chatGroupSendResponse
     * @param messageAO
     * @param contactAO
     */
    private void dealGroupChatAttendees(ChatGroupSendResponse chatGroupSendResponse, MessageAO messageAO, ContactAO contactAO) {
        // Replaces the whole member list for the reply's sid: existing rows are deleted first,
        // then one row is saved per attendee in list order.
        LinkedList<Long> attendees = chatGroupSendResponse.getData().getGrp().getAttendees();
        messageAO.deleteSessionGroupStaffs(chatGroupSendResponse.getData().getGrp().getSid());
        for (Long attend : attendees) {
            String staffId = attend.toString();
            ChatGroupSessionStaff groupSessionStaffInfo = new ChatGroupSessionStaff();
            groupSessionStaffInfo.setSid(chatGroupSendResponse.getData().getGrp().getSid());
            groupSessionStaffInfo.setStaffId(staffId);
            String uname = staffId;
            Staff staff = null;
            try {
                // Contacts are looked up with the request's corpId; a failed lookup is logged and
                // treated like a missing contact.
                staff = contactAO.getSingleStaff(chatGroupMessage.getCorpId(), staffId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (staff != null) {
                uname = staff.getName();
            }
            // The stored name falls back to the id, e.g. attendee 1001 with no contact is saved
            // with name 1001.
            groupSessionStaffInfo.setStaffName(uname);
            messageAO.saveGroupSessionStaff(groupSessionStaffInfo);
        }
    }

    /**
     * 记录消息
     *
     * @param chatGroupSendResponse
     * @param chatGroupMessage
     * @param messageAO
     */
    private void dealChatMessage(ChatGroupSendResponse chatGroupSendResponse, ChatGroupMessage chatGroupMessage, MessageAO messageAO) {
        // A blank or whitespace-only event message records nothing; the stored content keeps its
        // untrimmed form.
        if (!TextUtils.isEmpty(chatGroupSendResponse.getData().getEvent().getMessage().trim())) {
            ChatMessage chatMessage = new ChatMessage();
            // Saved with direction 0 and chat type 11 under the current user's uid and name, with
            // an empty local path.
            chatMessage.setDirection(0);
            chatMessage.setMsgType(chatGroupMessage.getType());
            chatMessage.setSid(chatGroupSendResponse.getData().getGrp().getSid());
            // Both ids come from the clock in milliseconds as decimal strings, made by separate
            // calls, so they can differ by a millisecond.
            chatMessage.setSuuid(new Date().getTime() + "");
            chatMessage.setUuid(new Date().getTime() + "");
            // The timestamp is the server's event time, not the local clock.
            chatMessage.setTimestamp(chatGroupSendResponse.getData().getEvent().getTimestamp());
            chatMessage.setContent(chatGroupSendResponse.getData().getEvent().getMessage());
            chatMessage.setLocalPath("");
            chatMessage.setChatType(11);
            chatMessage.setCorpId(chatGroupMessage.getCorpId());
            chatMessage.setUid(regProvider.getString("uid"));
            chatMessage.setuName(regProvider.getString("user_name"));
            messageAO.saveMessage(chatMessage);
        }
    }

    private void dealGroupChatSession(int optType, ChatGroupMessage chatGroupMessage, ChatGroupSendResponse chatGroupSendResponse) {
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        // The existing session is looked up by the request's sid with session type 1, while a new
        // one is saved under the reply's sid.
        Session session = messageAO.getSessionBySidAndSessionType(chatGroupMessage.getSid(), 1);
        long sessionTime = chatGroupSendResponse.getData().getEvent().getTimestamp();
        if (session != null) {
            String tilte = chatGroupSendResponse.getData().getGrp().getTitle();
            String message = chatGroupSendResponse.getData().getEvent().getMessage();
            int newMsgCount = session.getNewMsgCount();
            // Keeps the current unread count and replaces the last message type, content, title
            // and time.
            messageAO.updateSession(chatGroupMessage.getSid(), newMsgCount, chatGroupMessage.getType(), message, tilte, sessionTime, 0, -1, "");
            if (optType == 12) {
                messageAO.updateGroupSessionInfoTitlet(chatGroupMessage.getSid(), tilte);
            }

        } else {
            // A new session starts with no unread messages and gets a matching GroupSessionInfo
            // with status 0, the current user as creator and the event time as creation time.
            Session sessionNew = new Session();
            sessionNew.setCorpId(chatGroupSendResponse.getData().getGrp().getCorpId());
            sessionNew.setLastContent(chatGroupSendResponse.getData().getEvent().getMessage());
            sessionNew.setNewMsgCount(0);
            sessionNew.setLastMsgType(chatGroupMessage.getType());
            sessionNew.setSessionType(1);
            sessionNew.setSid(chatGroupSendResponse.getData().getGrp().getSid());
            sessionNew.setTitle(chatGroupSendResponse.getData().getGrp().getTitle());
            sessionNew.setLastTimestamp(sessionTime);
            messageAO.saveSession(sessionNew);

            // Stores the reply's sid under new_group_sid each time a session is created here.
            regProvider.setString("new_group_sid", chatGroupSendResponse.getData().getGrp().getSid());
            GroupSessionInfo groupSessionInfo = new GroupSessionInfo();
            groupSessionInfo.setSid(sessionNew.getSid());
            groupSessionInfo.setCorpId(sessionNew.getCorpId());
            groupSessionInfo.setTitle(sessionNew.getTitle());
            groupSessionInfo.setAuthorPower(chatGroupSendResponse.getData().getGrp().getAuthorPower());
            groupSessionInfo.setStatus(0);
            groupSessionInfo.setCreator(regProvider.getString("uid"));
            groupSessionInfo.setCreateTime(sessionTime);
            //设置默认免打扰
            groupSessionInfo.setDisturb(2);
            messageAO.saveSessionGroup(groupSessionInfo);
        }
    }

}
