package com.minevex.qiwei.database.Circle;

/**
 * 圈子的基本消息对象
 */
public class CircleBasicMessage {
	/**
	 * 圈子Id
	 */
	public long id;
	/**
	 * 用户id
	 */
	public String uid;
	/**
	 * 公司id
	 */
	public String corpId;

}
