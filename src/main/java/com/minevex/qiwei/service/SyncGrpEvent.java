/*
 * Stores one received group event as a chat message with message type 13 and chat type 11, and
 * updates the matching type-1 group session. The constructor keeps the event, and
 * dealGroupEventMessage does all the work against the given MessageAO. Any exception is printed,
 * logged and swallowed, so a failure part way through can leave the message unsaved.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.ReceivedGroupEventMessage;
import com.minevex.qiwei.database.message.Session;

public class SyncGrpEvent {

    private ReceivedGroupEventMessage groupEventMessage;

    public SyncGrpEvent(ReceivedGroupEventMessage grm) {
        groupEventMessage = grm;
    }

    public void dealGroupEventMessage(long lastReqTimestamp, MessageAO messageAO) {
        try {

            ChatMessage chatMsg = new ChatMessage();
            chatMsg.setMsgType(13);
            // The event timestamp serves as both uuid and suuid, so two events with the same
            // timestamp get the same ids.
            chatMsg.setUuid(groupEventMessage.getTimestamp() + "");
            chatMsg.setSuuid(groupEventMessage.getTimestamp() + "");
            chatMsg.setSid(groupEventMessage.getSid());
            chatMsg.setUid("");
            chatMsg.setuName("");
            chatMsg.setLocalPath("");
            chatMsg.setCorpId(groupEventMessage.getCorpId());
            chatMsg.setChatType(11);

            chatMsg.setContent(groupEventMessage.getContent());
            chatMsg.setTimestamp(groupEventMessage.getTimestamp());
            chatMsg.setStatus(0);
            chatMsg.setDirection(1);

            Session sessionTemp = messageAO.getSessionBySidAndSessionType(groupEventMessage.getSid(), 1);
            if (sessionTemp != null) {
                sessionTemp.setLastMsgType(13);
                sessionTemp.setLastContent(groupEventMessage.getContent());
                // Counts as unread only if the event is newer than the last request; for example,
                // with lastReqTimestamp 1000, an event at 1500 adds 1 and an event at 900 adds
                // nothing.
                if (groupEventMessage.getTimestamp() > lastReqTimestamp) {
                    sessionTemp.setNewMsgCount(sessionTemp.getNewMsgCount() + 1);
                } else {
                    sessionTemp.setNewMsgCount(sessionTemp.getNewMsgCount());
                }
                // The new count, last type and content are written only through updateSession, so
                // when the event is not newer than the session's last timestamp, the incremented
                // count is not stored.
                if (sessionTemp.getLastTimestamp() < chatMsg.getTimestamp()) {
                    messageAO.updateSession(sessionTemp.getSid(), sessionTemp.getNewMsgCount(),
                            sessionTemp.getLastMsgType(), sessionTemp.getLastContent(), "",
                            chatMsg.getTimestamp(), 0, -1, "");

                }
                messageAO.updateSessionStatus(0, sessionTemp.getSid());
                // sticky
                if (sessionTemp.getIsSticky() == -1) {
                    messageAO.updateSessionSticky(sessionTemp.getSid(), sessionTemp.getCorpId(), 0);
                }
            }

            // Saved even when no group session exists for the sid.
            messageAO.saveMessage(chatMsg);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("dealGroupEventMessage", "error : ", e);
        }

    }

}
