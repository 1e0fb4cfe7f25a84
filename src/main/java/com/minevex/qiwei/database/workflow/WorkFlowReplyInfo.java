/*
 * Holds one row of workflow reply data, either read from a database cursor whose column names come
 * from the WorkFlowReplyInfoCol constants or filled in through setters.
 */
package com.minevex.qiwei.database.workflow;

import android.database.Cursor;

import com.minevex.qiwei.database.WorkFlowAO.WorkFlowReplyInfoCol;

public class WorkFlowReplyInfo {
	
	private String corpId;
	private long moduleId;
	private int operation;
	private String reply;
	private long timestamp;
	private int usedCount;

	public WorkFlowReplyInfo() {
		super();
	}

	/**
	 * Reads the cursor's current row, so the cursor must already be moved onto a row and its
	 * columns must include all six names; getColumnIndex gives -1 for a missing column.
	 */
	public WorkFlowReplyInfo(Cursor cursor) {
		super();
		// Each column is looked up by name, so the query's column order does not matter.
		this.corpId = cursor.getString(cursor.getColumnIndex(WorkFlowReplyInfoCol.corpId.toString()));
		this.moduleId = cursor.getLong(cursor.getColumnIndex(WorkFlowReplyInfoCol.moduleId.toString()));
		this.operation = cursor.getInt(cursor.getColumnIndex(WorkFlowReplyInfoCol.operation.toString()));
		this.reply = cursor.getString(cursor.getColumnIndex(WorkFlowReplyInfoCol.reply.toString()));
		this.timestamp = cursor.getLong(cursor.getColumnIndex(WorkFlowReplyInfoCol.timestamp.toString()));
		this.usedCount = cursor.getInt(cursor.getColumnIndex(WorkFlowReplyInfoCol.usedCount.toString()));
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}
	
}
