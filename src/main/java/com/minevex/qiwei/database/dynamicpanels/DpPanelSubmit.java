/*
 * Wraps one submit record, built either by Gson or from a database row through the Cursor
 * constructor. The constructor reads only the current row, so the caller must first move the
 * cursor onto a row and remains the one who closes it.
 */
package com.minevex.qiwei.database.dynamicpanels;

import android.database.Cursor;

/**
 * Who submitted to a panel and when: a row of dynamicPanelSubmit, also the entries of a submit
 * info answer. isRead 0 while the submit is unread.
 */
public class DpPanelSubmit {

    private String corpId;
    private long panelId;
    private String uid;
    private int isRead;
    private long timestamp;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public long getPanelId() {
        return panelId;
    }

    public void setPanelId(long panelId) {
        this.panelId = panelId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * getColumnIndex gives -1 for a column the query did not select, so every query feeding this
     * constructor must select corpId, panelId, uid, isRead and timestamp.
     */
    public DpPanelSubmit(Cursor cursor) {
        corpId = cursor.getString(cursor.getColumnIndex("corpId"));
        panelId = cursor.getLong(cursor.getColumnIndex("panelId"));
        uid = cursor.getString(cursor.getColumnIndex("uid"));
        isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    }
}
