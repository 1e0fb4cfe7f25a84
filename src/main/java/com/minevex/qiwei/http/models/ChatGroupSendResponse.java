/*
 * Maps a group-operation reply: data holds the group's state after the change and the event it
 * produced. Gson fills both nested classes from matching JSON keys, and each stays null when its
 * key is absent.
 */
package com.minevex.qiwei.http.models;

import java.util.LinkedList;

public class ChatGroupSendResponse extends QiWeiResponse {

    private ChatGroupSendResponseData data;

    public ChatGroupSendResponseData getData() {
        return data;
    }

    /**
     * The group after the operation and the event it produced.
     */
    public static class ChatGroupSendResponseData {

        /**
         * grp is the key name Gson matches in the body.
         */
        private GroupInfo grp;
        private GroupEvent event;

        public GroupInfo getGrp() {
            return grp;
        }

        public GroupEvent getEvent() {
            return event;
        }
    }

    /**
     * Group state after the operation; attendees are Longs, the same kind of id as the request's
     * targets.
     */
    public static class GroupInfo {

        private String sid;
        private String corpId;
        private String title;
        private int authorPower;
        /**
         * Null if the reply lists no attendees.
         */
        private LinkedList<Long> attendees;

        public String getSid() {
            return sid;
        }

        public String getCorpId() {
            return corpId;
        }

        public String getTitle() {
            return title;
        }

        public int getAuthorPower() {
            return authorPower;
        }

        public LinkedList<Long> getAttendees() {
            return attendees;
        }
    }

    /**
     * The notice shown in the chat for the operation, and its server time.
     */
    public static class GroupEvent {

        private String message;
        /**
         * A long, so the server time is kept unchanged.
         */
        private long timestamp;

        public String getMessage() {
            return message;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
