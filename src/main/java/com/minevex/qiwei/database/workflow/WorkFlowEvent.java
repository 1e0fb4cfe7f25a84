/*
 * Holds one workflow event for storage, mirroring ReceivedWorkFlowEvent but naming the workflow id
 * workFlowId and the timestamp timeStamp. The snapshot is an object in memory and text in the row.
 * getSnapshotString writes it as JSON with the shared Gson, and setSnapshotString parses it back,
 * with null and "" mapping to each other. The target list starts empty, so getTargetInfo returns a
 * list unless setTargetInfo was given null.
 */
package com.minevex.qiwei.database.workflow;

import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;

import java.util.LinkedList;

/**
 * A workflow event: a row of c_workflowEvent with its targets (c_wfTargetInfo). The snapshot is
 * kept in the snapshot column as JSON. to, isEnd, timeStamp and context belong to the older
 * one-receiver form of an event and are not stored in the row.
 */
public class WorkFlowEvent {

    private long workFlowId;
    private long id;
    private long parentId;
    private int type;
    private String uid;
    private String content;
    private long createtime;
    private long latestModifyTime;
    private ReceivedWorkFlowEvent.WfSnapshot snapshot;
    /**
     * Starts empty so callers can add or iterate without a null check; setTargetInfo replaces the
     * list and can put null back.
     */
    private LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
    private String to;
    private int isEnd;
    private long timeStamp;
    private String context;

    public long getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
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

    public ReceivedWorkFlowEvent.WfSnapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(ReceivedWorkFlowEvent.WfSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfo) {
        this.targetInfo = targetInfo;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * The snapshot as JSON for the snapshot column; "" when there is none.
     */
    public String getSnapshotString() {
        // For example, a snapshot whose content has one item id "1", key "k", value "v" and whose
        // attachment is null gives {"content":[{"id":"1","key":"k","value":"v"}]}, because Gson
        // skips null fields by default.
        return snapshot == null ? "" : ProviderFactory.getGson().toJson(snapshot);
    }

    /**
     * Null and "" both give a null snapshot, which matches the "" that getSnapshotString writes
     * for none. Malformed text makes Gson throw, and nothing here catches it.
     */
    public void setSnapshotString(String snapshotString) {
        snapshot = TextUtils.isEmpty(snapshotString) ? null
                : ProviderFactory.getGson().fromJson(snapshotString, ReceivedWorkFlowEvent.WfSnapshot.class);
    }
}
