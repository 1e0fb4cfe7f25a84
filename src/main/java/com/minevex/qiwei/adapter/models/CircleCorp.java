/*
 * Pairs a corp with its latest new post and new-message tip for display in a list row; all three
 * are plain fields with getters and setters.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;
import com.minevex.qiwei.database.contact.Corp;

public class CircleCorp {
	/**
	 * The post and tip start as null, so readers must handle a corp with neither set.
	 */
	private CircleNewPost circleNewPost = null;
	private CircleNewMsgTip circleNewMsgTip = null;
	private Corp corp;

	public CircleNewPost getCircleNewPost() {
		return circleNewPost;
	}

	public void setCircleNewPost(CircleNewPost circleNewPost) {
		this.circleNewPost = circleNewPost;
	}

	public CircleNewMsgTip getCircleNewMsgTip() {
		return circleNewMsgTip;
	}

	public void setCircleNewMsgTip(CircleNewMsgTip circleNewMsgTip) {
		this.circleNewMsgTip = circleNewMsgTip;
	}

	public Corp getCorp() {
		return corp;
	}

	public void setCorp(Corp corp) {
		this.corp = corp;
	}

}
