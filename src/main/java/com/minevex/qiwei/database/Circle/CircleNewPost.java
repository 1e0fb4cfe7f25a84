/*
 * Holds one user's unread circle-post state within a company as a plain bean with getters and
 * setters. Gson maps lastReadMsgTime to the JSON key readNewMsgTime, and two getter/setter pairs
 * share the createtime field.
 */
package com.minevex.qiwei.database.Circle;

import com.google.gson.annotations.SerializedName;

/**
 * 保存未读信息的状态
 */
public class CircleNewPost {
	//用户的Id
	private String uid;
	//公司的id
	private String corpId;
	//创建时间
	private long createtime;
	//发布者的名字
	private String postUserName;
	//已读消息的时间
	@SerializedName("readNewMsgTime")
	private long lastReadMsgTime;
	private String describe;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPostUserName() {
		return postUserName;
	}

	public void setPostUserName(String postUserName) {
		this.postUserName = postUserName;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getLastReadMsgTime() {
		return lastReadMsgTime;
	}

	public void setLastReadMsgTime(long lastReadMsgTime) {
		this.lastReadMsgTime = lastReadMsgTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Reads the same createtime field as getCreatetime, so either pair may be used and both see
	 * one value.
	 */
	public long getCreatime() {
		return createtime;
	}

	public void setCreatime(long creatime) {
		this.createtime = creatime;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

}
