/*
 * Defines send-message kinds as int compile-time constants: single chat in 1 to 3, group
 * management in 11 to 15, group chat in 31 to 33 and workflow in 41 to 43. Because they are
 * constants, the values are copied into the callers that use them.
 */
package com.minevex.qiwei.http.models;

/**
 * 发送消息定义
 */
public class MessageType
{

	/**
	 * 单聊文本消息
	 */
	public static final int MESSAGE_TYPE_P2P_TEXT = 1;

	/**
	 * 单聊图片消息
	 */
	public static final int MESSAGE_TYPE_P2P_IMAGE = 2;

	/**
	 * 单聊录音消息
	 */
	public static final int MESSAGE_TYPE_P2P_VOICE = 3;

	/**
	 * 创建群聊
	 */
	public static final int MESSAGE_TYPE_CREATE_GROUPCHAT = 11;

	/**
	 * 更新群聊
	 */
	public static final int MESSAGE_TYPE_UPDATE_GROUPCHAT = 12;

	/**
	 * 添加成员进群
	 */
	public static final int MESSAGE_TYPE_ADD_GROUPCHAT = 13;

	/**
	 * 退群
	 */
	public static final int MESSAGE_TYPE_QUIT_GROUPCHAT = 15;

	/**
	 * 群聊文本消息
	 */
	public static final int MESSAGE_TYPE_GROUP_TEXT = 31;

	/**
	 * 群聊图片消息
	 */
	public static final int MESSAGE_TYPE_GROUP_IMAGE = 32;

	/**
	 * 群聊录音消息
	 */
	public static final int MESSAGE_TYPE_GROUP_VOICE = 33;

	/**
	 * 创建工作流
	 */
	public static final int MESSAGE_TYPE_CREATE_WORKFLOW = 41;

	/**
	 * Comes right after create-workflow (41) in the sequence. No constant in this class uses 14 or
	 * 16 to 30.
	 */
	public static final int MESSAGE_TYPE_FORWARD_WORKFLOW = 42;

	/**
	 * The highest code defined here.
	 */
	public static final int MESSAGE_TYPE_REPLY_WORKFLOW = 43;


}
