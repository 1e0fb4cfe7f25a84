/*
 * Describes one cached piece of content: an id, its text, and a type taken from the negative
 * constants, which tell chat, circle post, circle comment, workflow action and daily report
 * entries apart.
 */
package com.minevex.qiwei.database.cache;

/**
 * 缓存对象
 */
public class ContentCached {
	public static final int CONTENT_CACHED_TYPE_CHAT = -1; // 聊天
	public static final int CONTENT_CACHED_TYPE_CIRCLE_TEXT = -2; // 文本
	public static final int CONTENT_CACHED_TYPE_CIRCLE_MULTI = -3; // 图文
	public static final int CONTENT_CACHED_TYPE_CIRCLE_COMMENT = -4; // 圈子评论
	public static final int CONTENT_CACHED_TYPE_WORKFLOW_FORWARD = -5; // 工作流转述
	public static final int CONTENT_CACHED_TYPE_WORKFLOW_PAUSE = -6; // 暂停
	public static final int CONTENT_CACHED_TYPE_WORKFLOW_RELY = -7; // 依赖
	public static final int CONTENT_CACHED_TYPE_WORKFLOW_CANCEL = -8; // 取消
	public static final int CONTENT_CACHED_TYPE_WORKFLOW_AGREE = -9; //审批同意
	public static final int CONTENT_CACHED_TYPE_WORKFLOW_DISAGREE = -10;//审批拒绝
	public static final int CONTENT_CACHED_TYPE_REPORT_CREATE = -11;//提交日报

	/**
	 * 缓存id
	 */
	public String id;
	/**
	 * 缓存内容
	 */
	public String content;

	/**
	 * Expected to hold one of the CONTENT_CACHED_TYPE values; nothing here checks it, and the
	 * default 0 matches none of them.
	 */
	public int type;

}
