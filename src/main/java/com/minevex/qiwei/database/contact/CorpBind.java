/*
 * Holds one user's link to a company: the company id, the user's role value, join time, company QR
 * code text and an inactive flag, as plain private fields with getters and setters.
 */
package com.minevex.qiwei.database.contact;

/**
 * 用户公司对象
 */
public class CorpBind {
	/**
	 * 公司id
	 */
	private String corpId;
	/**
	 * 用户权限
	 */
	private int roles;
	private long joinTime;
	private String qrCode; // 公司二维码信息
	/**
	 * 是否无效的标识
	 */
	private int inactive;

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public int getRoles() {
		return roles;
	}

	public void setRoles(int roles) {
		this.roles = roles;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public int getInactive() {
		return inactive;
	}

	public void setInactive(int inactive) {
		this.inactive = inactive;
	}

}
