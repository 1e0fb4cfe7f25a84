/*
 * Rebuilds a type-1 group session from a group result message. dealSession reads the old Session
 * and GroupSessionInfo, deletes both and saves fresh rows built from the message. The fresh rows
 * keep the old unread count, last message, timestamp, sticky and disturb values. dealAttendees
 * then replaces the stored member list with the message's attendee ids. dealData runs the two
 * steps in that order and only logs exceptions, so if dealSession throws, the attendees are not
 * updated.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.ChatGroupSessionStaff;
import com.minevex.qiwei.database.message.GroupSessionInfo;
import com.minevex.qiwei.database.message.ReceiveGroupResultMessage;
import com.minevex.qiwei.database.message.Session;

public class SyncGrpResult {


    private ReceiveGroupResultMessage groupResultMessage;

    public SyncGrpResult(ReceiveGroupResultMessage grm) throws Exception {
        groupResultMessage = grm;

    }

    public void dealData(long lastReqTimestamp, MessageAO messageAO) throws Exception {
        try {

            dealSession(messageAO, lastReqTimestamp);
            dealAttendees(messageAO);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SyncGrpResult", "error : ", e);
        }
    }

    /**
     * All stored members of the sid are deleted first, then one row per attendee id is saved with
     * an empty staff name.
     */
    private void dealAttendees(MessageAO messageAO) throws Exception {


        messageAO.deleteSessionGroupStaffs(groupResultMessage.getSid());

        if (groupResultMessage != null) {
            for (Long staffidLong : groupResultMessage.getAttendees()) {

                ChatGroupSessionStaff chatGroupSessionStaff = new ChatGroupSessionStaff();
                chatGroupSessionStaff.setSid(groupResultMessage.getSid());
                chatGroupSessionStaff.setStaffId(staffidLong.toString());
                chatGroupSessionStaff.setStaffName("");
                messageAO.saveGroupSessionStaff(chatGroupSessionStaff);
            }
        }
    }

    private void dealSession(MessageAO messageAO, long lastReqTimestamp) throws Exception {

        // The old rows are read before the deletes below, because they are the only source for the
        // values carried into the new rows.
        Session oldSession = messageAO.getSessionBySidAndSessionType(groupResultMessage.getSid(), 1);
        GroupSessionInfo oldGroupSessionInfo = messageAO.getGroupSessionInfo(groupResultMessage.getSid());

        messageAO.deleteSessionBySidAndSessionType(groupResultMessage.getSid(), 1);
        messageAO.deleteGroupSessionInfo(groupResultMessage.getSid());

        Session session = new Session();
        session.setSid(groupResultMessage.getSid());
        session.setTitle(groupResultMessage.getTitle());
        session.setUsers("");
        session.setCorpId(groupResultMessage.getCorpId());

        // Without an old session, the new one starts with count 0, last type 11, empty content and
        // the group's createtime as its timestamp.
        if (null == oldSession) {
            session.setNewMsgCount(0);
        } else {
            session.setNewMsgCount(oldSession.getNewMsgCount());
        }
        session.setSessionStatus(0);
        if (null == oldSession) {
            session.setLastMsgType(11);
        } else {
            session.setLastMsgType(oldSession.getLastMsgType());
        }

        session.setSessionType(1);
        if (null == oldSession) {
            session.setLastContent("");
        } else {
            session.setLastContent(oldSession.getLastContent());
        }
        if (null == oldSession) {
            session.setLastTimestamp(groupResultMessage.getCreatetime());
        } else {
            session.setLastTimestamp(oldSession.getLastTimestamp());
        }
        // A sticky value of -1 becomes 0. Any other old sticky value is carried over.
        if (null != oldSession && oldSession.getIsSticky() == -1) {
            session.setIsSticky(0);
        } else if (null != oldSession) {
            session.setIsSticky(oldSession.getIsSticky());
        }
        // With no old session, isSticky is not set and keeps whatever value a new Session holds.
        messageAO.saveSession(session);
        GroupSessionInfo info = new GroupSessionInfo();
        info.setSid(session.getSid());
        info.setCorpId(session.getCorpId());
        info.setTitle(session.getTitle());
        info.setAuthorPower(groupResultMessage.getAuthorPower());
        info.setStatus(0);
        // The creator is the message's sender, and the create time comes from the message, not
        // from any old info.
        info.setCreator(groupResultMessage.getFrom());

        info.setCreateTime(groupResultMessage.getCreatetime());
        // Disturb keeps the old setting; a group seen for the first time gets 2.
        if (null != oldGroupSessionInfo) {
            info.setDisturb(oldGroupSessionInfo.getDisturb());
        } else {
            info.setDisturb(2);
        }
        messageAO.saveSessionGroup(info);
    }

}
