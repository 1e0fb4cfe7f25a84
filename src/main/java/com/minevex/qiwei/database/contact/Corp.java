/*
 * Carries one company's profile, settings and account figures, and can be built three ways: by
 * Gson from JSON, from a Parcel when passed between Android components, or from a database Cursor
 * row. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order, so a new field has to go at the same position in both. The Cursor constructor fills most
 * fields by column name through the setters, and leaves linkman, linkmobile and opCode at their
 * defaults.
 */
package com.minevex.qiwei.database.contact;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.google.gson.annotations.SerializedName;

/**
 * 公司信息对象
 *
 */
public class Corp implements Parcelable {
	
	private String corpId;
	private String corpName;
	private String shortName;
	private String summary;
	private int inactive;
	private int members;
	/**
	 * Gson reads and writes slogan under the JSON key sloganLogo.
	 */
	@SerializedName("sloganLogo")
	private String slogan;
	private String logo; // 公司logo
	/**
	 * userRoles and qrCode carry both project skip annotations, while linkman and linkmobile carry
	 * only SkipSerialization; all four still travel through the Parcel.
	 */
	@SkipSerialization
	@SkipDeserialization
	private int userRoles; // 用户的权限
	private long joinTime; // 加入时间
	private int groupMaxNumber; // 群的最大数量，未设置时为50
	/**
	 * In JSON this field uses the key roles, while the Cursor constructor fills it from the
	 * corpPower column and fills userRoles from the roles column.
	 */
	@SerializedName("roles")
	private int corpPower;
	@SkipSerialization
	@SkipDeserialization
	private String qrCode; // 公司二维码信息
	private int specialAppType; // 特殊APP类型
	private int balance; // 公司的钱数
	private int giftCount; // 公司赠送的钱数
	private int f2fOpen;   //公司是否开启面对面建群
	private int remoteOpen; //公司是否开启远程桌面
	private int readOpen; //公司是否开启消息已读功能
	private float totalRecharge; //公司充值总额

	@SkipSerialization
	private String linkman; //公司联系人
	@SkipSerialization
	private String linkmobile; //公司联系人电话

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkmobile() {
		return linkmobile;
	}

	public void setLinkmobile(String linkmobile) {
		this.linkmobile = linkmobile;
	}

	/**
	 * opCode is neither written to the Parcel nor read from the Cursor, so it comes back as 0
	 * after either path.
	 */
	private int opCode;

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public Corp() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
	 * value, for example an int read where a String was written.
	 */
	public Corp(Parcel source) {
		corpId = source.readString();
		corpName = source.readString();
		members = source.readInt();
		shortName = source.readString();
		logo = source.readString();
		summary = source.readString();
		slogan = source.readString();
		userRoles = source.readInt();
		groupMaxNumber = source.readInt();
		joinTime = source.readLong();
		corpPower = source.readInt();
		qrCode = source.readString();
		specialAppType = source.readInt();
		balance = source.readInt();
		giftCount = source.readInt();
		f2fOpen = source.readInt();
		remoteOpen = source.readInt();
		readOpen = source.readInt();
		totalRecharge = source.readFloat();
		linkman = source.readString();
		linkmobile = source.readString();
		inactive = source.readInt();
	}

	public int getCorpPower() {
		return corpPower;
	}

	public void setCorpPower(int corpPower) {
		this.corpPower = corpPower;
	}

	/**
	 * A stored 0, the default when the value was never set, reads back as 50; any other value, 80
	 * for example, is returned unchanged. writeToParcel still writes the raw 0.
	 */
	public int getGroupMaxNumber() {
		return groupMaxNumber == 0 ? 50 : groupMaxNumber;
	}

	public void setGroupMaxNumber(int groupMaxNumber) {
		this.groupMaxNumber = groupMaxNumber;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public int getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(int userRoles) {
		this.userRoles = userRoles;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String name) {
		this.corpName = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Returns an empty string in place of null, unlike the other String getters here.
	 */
	public String getSummary() {
		return summary == null ? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getInactive() {
		return inactive;
	}

	public void setInactive(int inactive) {
		this.inactive = inactive;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public int getSpecialAppType() {
		return specialAppType;
	}

	public void setSpecialAppType(int specialAppType) {
		this.specialAppType = specialAppType;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public int getF2fOpen() {
		return f2fOpen;
	}

	public void setF2fOpen(int f2fOpen) {
		this.f2fOpen = f2fOpen;
	}

	public int getRemoteOpen() {
		return remoteOpen;
	}

	public void setRemoteOpen(int remoteOpen) {
		this.remoteOpen = remoteOpen;
	}

	public int getReadOpen() {
		return readOpen;
	}

	public void setReadOpen(int readOpen) {
		this.readOpen = readOpen;
	}

	public float getTotalRecharge() {
		return totalRecharge;
	}

	public void setTotalRecharge(float totalRecharge) {
		this.totalRecharge = totalRecharge;
	}

	public static Creator<Corp> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// 0 means the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract the Parcel constructor reads back; linkman, linkmobile
		// and inactive come last.
		dest.writeString(corpId);
		dest.writeString(corpName);
		dest.writeInt(members);
		dest.writeString(shortName);
		dest.writeString(logo);
		dest.writeString(summary);
		dest.writeString(slogan);
		dest.writeInt(userRoles);
		dest.writeInt(groupMaxNumber);
		dest.writeLong(joinTime);
		dest.writeInt(corpPower);
		dest.writeString(qrCode);
		dest.writeInt(specialAppType);
		dest.writeInt(balance);
		dest.writeInt(giftCount);
		dest.writeInt(f2fOpen);
		dest.writeInt(remoteOpen);
		dest.writeInt(readOpen);
		dest.writeFloat(totalRecharge);
		dest.writeString(linkman);
		dest.writeString(linkmobile);
		dest.writeInt(inactive);
	}

	/**
	 * Android uses this static CREATOR to rebuild Corp objects and arrays from a Parcel; as a
	 * static field it is not part of any instance's JSON.
	 */
	public static final transient Creator<Corp> CREATOR = new Creator<Corp>() {

		@Override
		public Corp createFromParcel(Parcel source) {
			return new Corp(source);
		}

		@Override
		public Corp[] newArray(int size) {
			return new Corp[size];
		}
	};

	/**
	 * Reads the row at the cursor's current position, so the caller must move the cursor onto a
	 * row first. Values go through the setters, so getGroupMaxNumber and getSummary still apply
	 * their defaults when read.
	 */
	public Corp(Cursor cursor) {
		setCorpId(cursor.getString(cursor.getColumnIndex("id")));
		setCorpName(cursor.getString(cursor.getColumnIndex("name")));
		setMembers(cursor.getInt(cursor.getColumnIndex("members")));
		setShortName(cursor.getString(cursor.getColumnIndex("shortName")));
		setLogo(cursor.getString(cursor.getColumnIndex("logoUrl")));
		setSummary(cursor.getString(cursor.getColumnIndex("summary")));
		setSlogan(cursor.getString(cursor.getColumnIndex("slogan")));
		setUserRoles(cursor.getInt(cursor.getColumnIndex("roles")));
		setGroupMaxNumber(cursor.getInt(cursor
				.getColumnIndex("groupMaxNumber")));
		setJoinTime(cursor.getLong(cursor.getColumnIndex("joinTime")));
		setCorpPower(cursor.getInt(cursor.getColumnIndex("corpPower")));
		setQrCode(cursor.getString(cursor.getColumnIndex("qrCode")));
		setSpecialAppType(cursor.getInt(cursor.getColumnIndex("specialAppType")));
		setBalance(cursor.getInt(cursor.getColumnIndex("balance")));
		setGiftCount(cursor.getInt(cursor.getColumnIndex("giftCount")));
		setF2fOpen(cursor.getInt(cursor.getColumnIndex("f2fOpen")));
		setRemoteOpen(cursor.getInt(cursor.getColumnIndex("remoteOpen")));
		setReadOpen(cursor.getInt(cursor.getColumnIndex("readOpen")));
		setTotalRecharge(cursor.getFloat(cursor.getColumnIndex("totalRecharge")));
		setInactive(cursor.getInt(cursor.getColumnIndex("inactive")));
	}

}
