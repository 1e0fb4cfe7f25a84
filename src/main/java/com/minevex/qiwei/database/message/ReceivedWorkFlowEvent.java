/*
 * Models a workflow event with its receivers as a list of WfTargetInfo and the WfSnapshot of
 * content and attachments after it. The class is plain data: getters return stored references,
 * setters replace them, and nothing is validated or defaulted, so targetInfo and snapshot stay
 * null when they are not sent. WorkFlowEvent reuses WfTargetInfo and WfSnapshot as its own types.
 * WfSnapshot's Gson JSON, with field names as keys, is what WorkFlowEvent writes to its snapshot
 * column, so renaming a snapshot field changes how saved snapshots are read back.
 */
package com.minevex.qiwei.database.message;

import com.minevex.qiwei.http.models.WorkFlowRequest;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A workflow event as the server sends it (message sync "workflowEvent2", a workflow fetch): its
 * targets, and the snapshot of the content it changed. isend, to and timestamp belong to the older
 * one-receiver form of an event.
 */
public class ReceivedWorkFlowEvent {

    /**
     * Identifies the workflow; WorkFlowEvent names the same value workFlowId.
     */
    private long wfId;
    private long id;
    private long parentId;
    private int type;
    private String uid;
    private String content;
    private long createtime;
    private long latestModifyTime;
    /**
     * Null when absent; WorkFlowEvent starts this list empty instead.
     */
    private LinkedList<WfTargetInfo> targetInfo;
    private WfSnapshot snapshot;
    private String to;
    private int isend;
    /**
     * This timestamp is called timeStamp in WorkFlowEvent.
     */
    private long timestamp;

    public long getWfId() {
        return wfId;
    }

    public void setWfId(long wfId) {
        this.wfId = wfId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getLatestModifyTime() {
        return latestModifyTime;
    }

    public void setLatestModifyTime(long latestModifyTime) {
        this.latestModifyTime = latestModifyTime;
    }

    public LinkedList<WfTargetInfo> getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(LinkedList<WfTargetInfo> targetInfo) {
        this.targetInfo = targetInfo;
    }

    public WfSnapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(WfSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getIsend() {
        return isend;
    }

    public void setIsend(int isend) {
        this.isend = isend;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A receiver of an event: a row of c_wfTargetInfo. isEnd 0 while the receiver still has to act.
     */
    public static class WfTargetInfo implements Serializable {

        /**
         * wfId and eventId repeat the event's keys on each receiver, so every target can be stored
         * as its own row.
         */
        private long wfId;
        private long eventId;
        private int eventType;
        private String uid;
        private int isEnd;
        /**
         * state is kept apart from isEnd; the two are independent ints.
         */
        private int state;
        private long timestamp;

        public long getWfId() {
            return wfId;
        }

        public void setWfId(long wfId) {
            this.wfId = wfId;
        }

        public long getEventId() {
            return eventId;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getIsEnd() {
            return isEnd;
        }

        public void setIsEnd(int isEnd) {
            this.isEnd = isEnd;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * What an event changed: the form values and the attachments after it.
     */
    public static class WfSnapshot implements Serializable {

        /**
         * Uses the same id/key/value items as a workflow form, so a snapshot lists values in that
         * form's shape. Either list is null when it was not sent.
         */
        private LinkedList<ReceivedWorkFlow.ContentKeyValue> content;
        private LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachment;

        public LinkedList<ReceivedWorkFlow.ContentKeyValue> getContent() {
            return content;
        }

        public void setContent(LinkedList<ReceivedWorkFlow.ContentKeyValue> content) {
            this.content = content;
        }

        public LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> getAttachment() {
            return attachment;
        }

        public void setAttachment(LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachment) {
            this.attachment = attachment;
        }
    }
}
