/*
 * Holds one workflow module as it is stored in the database and passed between Android components
 * through a Parcel. Three structured values, power, associateMids and linkPage, are each kept
 * twice: once as an object and once as a JSON string. Their getters fill whichever side is missing
 * from the other, using the Gson from ProviderFactory. The parcel carries only the string forms,
 * so after unparceling the objects are rebuilt on first get. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order.
 */
package com.minevex.qiwei.database.workflow;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.minevex.qiwei.service.SyncWorkFlowModule.LinkPageItem;
import com.minevex.qiwei.service.SyncWorkFlowModule.ModulePower;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * DB数据保存形式
 * 
 */
public class WorkFlowModule implements Parcelable, java.io.Serializable {

	// 频道
	private int channel;
	// ID
	private long id;
	// 模块标题
	private String title;
	// 模块form
	private String form;

	//模块分组
	private int moduleGroup;
	
	/**
	 * Gson maps the JSON key icoCode onto this field, so JSON read or written by Gson uses that
	 * key rather than icon.
	 */
	@SerializedName("icoCode")
	private String  icon;

	// 背景色
	private String bgColor;
	
	// 回复语
	private String reply;
	
	private String actions;

	// 简要信息
	private String summary;
	// 是否允许统计
	@SkipDeserialization
	@SkipSerialization
	private int allowStatistics;
	// 所属的企业id
	private String corpId;
	
	/**
	 * Kept apart from the attachment value inside power; toString prints both.
	 */
	private int attachment;
	private int attachmentEdit;
	
	private String baseUrl;
	
	// 链接页
	private LinkedList<LinkPageItem> linkPage;
	/**
	 * JSON form of linkPage and the form written to the parcel; setLinkPage and setLinkPageString
	 * each update both fields at once.
	 */
	@SkipDeserialization
	@SkipSerialization
	private String linkPageString;
	
	// 权限
	private ModulePower power;
	/**
	 * Cached JSON form of power and the form written to the parcel; setPower clears it so the next
	 * getPowerString rebuilds it from the new object.
	 */
	@SkipDeserialization
	@SkipSerialization
	private String powerString;

	private LinkedList<String> associateMids;
	@SkipDeserialization
	@SkipSerialization
	private String associateMidsString;

	/**
	 * Not written to the parcel, so an unparceled copy always has 0 here.
	 */
	private int statisticState;



	/**
	 * Parses powerString on first use and caches the result in power; returns null when neither
	 * form is set.
	 */
	public ModulePower getPower() {
		if (power != null) {
			return power;
		}
		if (powerString != null) {
			Gson gson = ProviderFactory.getGson();
			power = gson.fromJson(powerString, ModulePower.class);
		}
		return power;
	}
	public void setPower(ModulePower power) {
		this.power = power;
		this.powerString = null;
	}
	/**
	 * Builds the JSON once from power and keeps it. Later changes to power are not reflected until
	 * setPower or setPowerString is called.
	 */
	public String getPowerString() {
		if (powerString != null) {
			return powerString;
		}
		if (power != null) {
			Gson gson = ProviderFactory.getGson();
			powerString = gson.toJson(power, ModulePower.class);
		}
		return powerString;
	}
	/**
	 * Replaces only the string; a power object already held is not cleared, so getPower keeps
	 * returning that object.
	 */
	public void setPowerString(String powerString) {
		this.powerString = powerString;
	}
	/**
	 * An empty list created for an unset string is cached, so a later getAssociateMidsString turns
	 * it into "-1". Example: with the string ["a","b"] the result is a two-element list; with "-1"
	 * it is null and nothing is cached, so each call checks the string again.
	 */
	public LinkedList<String> getAssociateMids() {
		if (associateMids != null) {
			return associateMids;
		}
		if (associateMidsString == null) {// 未设置
			associateMids = new LinkedList<String>();
			return associateMids;
		}
		if (associateMidsString.isEmpty() || associateMidsString.equals("-1")) {// 不允许使用时
			return null;
		}
		Type infosType = new TypeToken<LinkedList<String>>() {
		}.getType();
		Gson gson = ProviderFactory.getGson();
		// Malformed JSON makes Gson throw JsonSyntaxException here instead of returning a value.
		associateMids = gson.fromJson(associateMidsString, infosType);
		return associateMids;
	}
	/**
	 * Updates only the object; an associateMidsString already held keeps being returned by
	 * getAssociateMidsString.
	 */
	public void setAssociateMids(LinkedList<String> associateMids) {
		this.associateMids = associateMids;
	}
	/**
	 * Serializes associateMids only when no string is held yet, and returns null when both are
	 * unset. An empty list saved this way comes back from getAssociateMids on a fresh copy as
	 * null, not as an empty list.
	 */
	public String getAssociateMidsString() {
		if (associateMidsString != null) {
			return associateMidsString;
		}
		if (associateMids != null) {
			if (associateMids.size() == 0) {// 空列表以"-1"保存
				associateMidsString = new String("-1");
				return associateMidsString;
			}
			Type infosType = new TypeToken<LinkedList<String>>() {
			}.getType();
			Gson gson = ProviderFactory.getGson();
			associateMidsString = gson.toJson(associateMids, infosType);
		}
		return associateMidsString;
	}
	public void setAssociateMidsString(String associateMidsString) {
		this.associateMidsString = associateMidsString;
	}
	
	
	public int getAttachment() {
		return attachment;
	}
	public void setAttachment(int attachment) {
		this.attachment = attachment;
	}
	public int getAttachmentEdit() {
		return attachmentEdit;
	}
	public void setAttachmentEdit(int attachmentEdit) {
		this.attachmentEdit = attachmentEdit;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	/**
	 * A null or empty linkPageString gives a new empty list, which is cached; otherwise the string
	 * is parsed as a JSON list of LinkPageItem.
	 */
	public LinkedList<LinkPageItem> getLinkPage() {
		if (linkPage == null) {
			if (TextUtils.isEmpty(linkPageString)) {
				linkPage = new LinkedList<SyncWorkFlowModule.LinkPageItem>();
			} else {
				Gson gson = ProviderFactory.getGson();
				Type infosType = new TypeToken<LinkedList<LinkPageItem>>() {
				}.getType();
				linkPage = gson.fromJson(linkPageString, infosType);
			}
		}
		return linkPage;
	}
	/**
	 * Serializes the list at once, so the parcel and getLinkPageString see the new value without a
	 * later conversion.
	 */
	public void setLinkPage(LinkedList<LinkPageItem> linkPage) {
		this.linkPage = linkPage;
		Gson gson = ProviderFactory.getGson();
		Type infosType = new TypeToken<LinkedList<LinkPageItem>>() {
		}.getType();
		this.linkPageString = gson.toJson(linkPage, infosType);
	}
	
	
	/**
	 * Rebuilds the string only when it is null or empty: from linkPage if one is held, else "[]".
	 * So this never returns null or an empty string.
	 */
	public String getLinkPageString() {
		if (TextUtils.isEmpty(linkPageString)) {
			if (linkPage == null) {
				linkPageString = "[]";
			} else {
				Gson gson = ProviderFactory.getGson();
				Type infosType = new TypeToken<LinkedList<LinkPageItem>>() {
				}.getType();
				linkPageString = gson.toJson(linkPage, infosType);
			}
		}
		return linkPageString;
	}
	/**
	 * Parses at once. Gson returns null for a null or empty string, and getLinkPage then falls
	 * back to an empty list.
	 */
	public void setLinkPageString(String linkPageString) {
		this.linkPageString = linkPageString;
		Gson gson = ProviderFactory.getGson();
		Type infosType = new TypeToken<LinkedList<LinkPageItem>>() {
		}.getType();
		this.linkPage = gson.fromJson(linkPageString, infosType);;
	}

	/**
	 * Android calls this to rebuild a module from a parcel, which goes through the Parcel
	 * constructor.
	 */
	public static final Creator<WorkFlowModule> CREATOR = new Creator<WorkFlowModule>() {
		public WorkFlowModule createFromParcel(Parcel source) {
			return new WorkFlowModule(source);
		}

		public WorkFlowModule[] newArray(int size) {
			return new WorkFlowModule[size];
		}
	};

	public WorkFlowModule() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a field added to one must go
	 * at the same position in the other. Only the string forms of power, associateMids and
	 * linkPage are restored; their objects are parsed on first get.
	 */
	public WorkFlowModule(Parcel in) {
		super();
		title = in.readString();
		form = in.readString();
		summary = in.readString();
		reply = in.readString();
		corpId = in.readString();
		id = in.readLong();
		icon = in.readString();
		channel = in.readInt();
		bgColor = in.readString();
		moduleGroup = in.readInt();
		powerString = in.readString();
		associateMidsString = in.readString();
		allowStatistics = in.readInt();
		actions = in.readString();
		attachment = in.readInt();
		attachmentEdit = in.readInt();
		baseUrl = in.readString();
		linkPageString = in.readString();
	}
	
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}


	public int getModuleGroup() {
		return moduleGroup;
	}

	public void setModuleGroup(int moduleGroup) {
		this.moduleGroup = moduleGroup;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public int getAllowStatistics() {
		return allowStatistics;
	}

	public void setAllowStatistics(int allowStatistics) {
		this.allowStatistics = allowStatistics;
	}

	/**
	 * No file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the string form of power through its getter. The associateMids and linkPage strings
	 * are written as they are stored, so an unset associateMids (null) is not turned into "-1".
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(form);
		dest.writeString(summary);
		dest.writeString(reply);
		dest.writeString(corpId);
		dest.writeLong(id);
		dest.writeString(icon);
		dest.writeInt(channel);
		dest.writeString(bgColor);
		dest.writeInt(moduleGroup);
		dest.writeString(getPowerString());
		dest.writeString(associateMidsString);
		dest.writeInt(allowStatistics);
		dest.writeString(actions);
		dest.writeInt(attachment);
		dest.writeInt(attachmentEdit);
		dest.writeString(baseUrl);
		dest.writeString(linkPageString);
	}

	/**
	 * Reads power through getPower, so power or powerString must be set before this is called.
	 */
	@Override
	public String toString() {
		return "WorkFlowModule [corpId=" + corpId + ", id=" + id + ", title=" + title + ", form=" + form + ", summary="
				+ summary + ", reply=" + reply + ", icon=" + icon + ", channel=" + channel + ", moduleGroup="
				+ moduleGroup + ", bgColor=" + bgColor + ", print=" + getPower().getPrint() + ", pause=" + getPower().getPause()
				+ ", attachment=" + getPower().getAttachment() + ", location=" + getPower().getLocation() + ", actions=" + actions
				+ ",attachment = " + attachment+", attachmentEdit = "+ attachmentEdit+",baseUrl =  "+ baseUrl+
				",linkPageString =  "+ linkPageString +"]";
	}

	public int getStatisticState() {
		return statisticState;
	}

	public void setStatisticState(int statisticState) {
		this.statisticState = statisticState;
	}



	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}


}
