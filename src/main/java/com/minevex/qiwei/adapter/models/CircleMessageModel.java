/*
 * Wraps a circle message with its comments, a view type for the list and whether the current user
 * has praised it.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;

import java.util.List;

/**
 * 微薄信息辅助类
 */
public class CircleMessageModel {

	/**
	 * The only field marked with the SkipDeserialization and SkipSerialization annotations; the
	 * message, view type and comment list carry none.
	 */
	@SkipDeserialization
	@SkipSerialization
	private boolean hasPraised;

	private CircleMessage circleMessage;
	/**
	 * An int chosen by the caller to pick the row layout; no range is enforced here.
	 */
	private int circleViewType;
	private List<CircleComment> commentList;

	public boolean isHasPraised() {
		return hasPraised;
	}

	public void setHasPraised(boolean hasPraised) {
		this.hasPraised = hasPraised;
	}

	public List<CircleComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CircleComment> commentList) {
		this.commentList = commentList;
	}

	public CircleMessage getCircleMessage() {
		return circleMessage;
	}

	public void setCircleMessage(CircleMessage circleMessage) {
		this.circleMessage = circleMessage;
	}

	public int getCircleViewType() {
		return circleViewType;
	}

	public void setCircleViewType(int circleViewType) {
		this.circleViewType = circleViewType;
	}
}
