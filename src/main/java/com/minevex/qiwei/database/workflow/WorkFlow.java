/*
 * Workflow entity that travels both as Gson JSON and across Android Parcels, and is also marked
 * Serializable. Its associations (one predecessor, a successor list and the observer list) are
 * held twice, as objects and as JSON strings. The string forms are what the Parcel carries, and
 * getters convert lazily between the two forms and cache what they produce. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, since a Parcel has no field
 * names. Some fields, such as opType, never enter the Parcel.
 */
package com.minevex.qiwei.database.workflow;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 工作流信息实体
 */
public class WorkFlow implements Parcelable, Serializable {
    public static final int MAX_ATTACHMENT_SIZE = 9;
    /**
     * Neither written to nor read from the Parcel, so a copy rebuilt from a Parcel has opType 0.
     */
    private int opType;
    /**
     * 工作流ID
     */
    @SerializedName("id")
    private long workFlowId;
    /**
     * 工作流标题
     */
    private String title;
    /**
     * 操作者ID
     */
    private String uid;
    /**
     * 内容
     */
    private String content;
    /**
     * 创建时间
     */
    private long createtime;
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 工作流所属企业ID
     */
    private String corpId;
    /**
     * 所属分类
     */
    private int moduleId;
    /**
     * 发送到我的时间戳
     */
    private long sendTomeTimeStamp;
    /**
     * 离开我的时间戳
     */
    private long leaveMeTimeStamp;
    /**
     * 是否已读
     */
    private int isread;
    /**
     * 审核串校验码
     */
    private String checksum;
    /**
     * 栏目名称
     */
    private String sectionName;
    /**
     * 流程ID
     */
    private int sectionType;
    /**
     * 流程分类ID
     */
    private int wType;
    /**
     * 流程下附件数量
     */
    private int sectionCount;
    /**
     * 附件信息 json
     */
    private String attachment;

    /**
     * 工作流状态
     */
    @SerializedName("state")
    private int status;

    /**
     * 当前是否需要我处理
     */
    @SerializedName("needDeal")
    private int isDealForMe;

    /**
     * JSON form of preOder; set by setPreOderString, by the Parcel constructor, or lazily by
     * getPreOderString from the object.
     */
    @SkipSerialization
    @SkipDeserialization
    private String preOderString;// 前序工作流String

    /**
     * JSON form of postOders, filled the same three ways as preOderString.
     */
    @SkipSerialization
    @SkipDeserialization
    private String postOdersString;// 后续工作流String
    /**
     * Parsed lazily from preOderString by getPreOder and then cached; stays null when both forms
     * are null.
     */
    private ReceivedWorkFlow.AssociateWfInfo preOder;// 前序工作流
    /**
     * getPostOders replaces a missing list with an empty one, so callers going through it never
     * see null.
     */
    private LinkedList<ReceivedWorkFlow.AssociateWfInfo> postOders;// 后续工作流List

    /**
     * Only the Parcel constructor writes this field; getObserversString and writeToParcel build
     * their JSON from observers and never read it.
     */
    @SkipSerialization
    @SkipDeserialization
    private String observersString;// 抄送人String
    /**
     * May be null; getObserversString and writeToParcel treat null and empty alike and produce
     * "[]".
     */
    private LinkedList<String> observers;// 抄送人

    /**
     * 是否归档
     */
    private int isArchive;

    /**
     * 工作流角色
     */
    private int role;

    /**
     * 关联工作流的根Id
     */
    private long associateRootId;
    /**
     * 待办的作废内容
     */
    private String cancelContent;

    /**
     * 待我处理的会签
     */
    private int needDealAttendees;
    /**
     * 唯一标识id
     */
    private String printId;
    /**
     * 渠道
     */
    private int channel;

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getPrintId() {
        return printId;
    }

    public void setPrintId(String printId) {
        this.printId = printId;
    }

    public int getNeedDealAttendees() {
        return needDealAttendees;
    }

    public void setNeedDealAttendees(int needDealAttendees) {
        this.needDealAttendees = needDealAttendees;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public long getAssociateRootId() {
        return associateRootId;
    }

    public void setAssociateRootId(long associateRootId) {
        this.associateRootId = associateRootId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Serializes the current list on each call without caching, for example ["a","b"] for two
     * observers and "[]" for none or null.
     */
    public String getObserversString() {
        Gson gson = ProviderFactory.getGson();
        return observers == null || observers.size() == 0 ? (gson.toJson(
                new LinkedList<String>(), new TypeToken<LinkedList<String>>() {
                }.getType())) : (gson.toJson(observers,
                new TypeToken<LinkedList<String>>() {
                }.getType()));
    }

    public LinkedList<String> getObservers() {
        return observers;
    }

    public void setObservers(LinkedList<String> observers) {
        this.observers = observers;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getIsArchive() {
        return isArchive;
    }

    public void setIsArchive(int isArchive) {
        this.isArchive = isArchive;
    }

    public WorkFlow() {
    }

    /**
     * Android rebuilds WorkFlow instances and arrays through this static CREATOR; createFromParcel
     * delegates to the Parcel constructor, so both depend on its read order.
     */
    public static final transient Parcelable.Creator<WorkFlow> CREATOR = new Parcelable.Creator<WorkFlow>() {
        @Override
        public WorkFlow createFromParcel(Parcel source) {
            return new WorkFlow(source);
        }

        @Override
        public WorkFlow[] newArray(int size) {
            return new WorkFlow[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side but
     * not the other shifts every later read onto the wrong value.
     */
    public WorkFlow(Parcel parcel) {
        this.workFlowId = parcel.readLong();
        this.uid = parcel.readString();
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.createtime = parcel.readLong();
        this.timestamp = parcel.readLong();
        this.corpId = parcel.readString();
        this.moduleId = parcel.readInt();
        this.sendTomeTimeStamp = parcel.readLong();
        this.leaveMeTimeStamp = parcel.readLong();
        this.isread = parcel.readInt();
        this.checksum = parcel.readString();
        this.sectionName = parcel.readString();
        this.sectionType = parcel.readInt();
        this.wType = parcel.readInt();
        this.sectionCount = parcel.readInt();
        this.attachment = parcel.readString();
        this.status = parcel.readInt();
        this.isDealForMe = parcel.readInt();
        // The association strings are stored as read; preOder and postOders stay null until their
        // getters parse these strings on first use.
        this.preOderString = parcel.readString();
        this.postOdersString = parcel.readString();
        this.observersString = parcel.readString();
        Gson gson = ProviderFactory.getGson();
        // Unlike the other associations, observers are parsed right away; since writeToParcel
        // always writes a JSON array, at least "[]", a Parcel produced by it yields a non-null
        // list.
        this.observers = gson.fromJson(observersString,
                new TypeToken<LinkedList<String>>() {
                }.getType());
        this.isArchive = parcel.readInt();
        this.role = parcel.readInt();
        this.associateRootId = parcel.readLong();
        this.cancelContent = parcel.readString();
        this.needDealAttendees = parcel.readInt();
        this.printId = parcel.readString();
        // channel is the last value read, matching its last place in writeToParcel.
        this.channel = parcel.readInt();
    }

    /**
     * Parses attachment on every call without caching, so changing the returned list does not
     * alter the attachment string.
     */
    public LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> getAttachmetInfos() {
        LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachments;
        // Null, empty and the literal "[]" skip Gson and give a new empty list; any other text,
        // such as "[ ]" with a space, goes to Gson.
        if (!TextUtils.isEmpty(attachment) && !attachment.equals("[]")) {
            Type listType = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
            }.getType();
            Gson gson = ProviderFactory.getGson();
            // Malformed JSON makes Gson throw, and the exception reaches the caller since nothing
            // here catches it.
            attachments = gson.fromJson(attachment, listType);
        } else {
            attachments = new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>();
        }
        return attachments;
    }

    public long getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public long getCreateTime() {
        return createtime;
    }

    public void setCreateTime(long createTime) {
        this.createtime = createTime;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public long getSendTomeTimeStamp() {
        return sendTomeTimeStamp;
    }

    public void setSendTomeTimeStamp(long sendTomeTimeStamp) {
        this.sendTomeTimeStamp = sendTomeTimeStamp;
    }

    public long getLeaveMeTimeStamp() {
        return leaveMeTimeStamp;
    }

    public void setLeaveMeTimeStamp(long leaveMeTimeStamp) {
        this.leaveMeTimeStamp = leaveMeTimeStamp;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checkSum) {
        this.checksum = checkSum;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public int getwType() {
        return wType;
    }

    public void setwType(int wType) {
        this.wType = wType;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The workflow's state, the same value as getStatus() ("state" on the wire).
     */
    public int getState() {
        return status;
    }

    /**
     * The workflow's type, which is the id of its module.
     */
    public long getType() {
        // moduleId is an int, so the widened long always lies in the int range.
        return moduleId;
    }

    public int getIsDealForMe() {
        return isDealForMe;
    }

    public void setIsDealForMe(int isDealForMe) {
        this.isDealForMe = isDealForMe;
    }

    /**
     * A cached object wins over preOderString, so once parsed, a later setPreOderString is not
     * reflected here; with both forms null it returns null.
     */
    public ReceivedWorkFlow.AssociateWfInfo getPreOder() {
        if (this.preOder != null) {
            return this.preOder;
        } else if (this.preOderString != null) {
            // The parsed object is cached in preOder; a string holding JSON null leaves preOder
            // null, so it is parsed again on the next call.
            Gson gson = ProviderFactory.getGson();
            this.preOder = gson.fromJson(preOderString,
                    ReceivedWorkFlow.AssociateWfInfo.class);
        }
        return this.preOder;
    }

    public void setPreOder(ReceivedWorkFlow.AssociateWfInfo preOder) {
        this.preOder = preOder;
    }

    /**
     * Mirror of getPreOder: a cached string wins, so a later setPreOder is not reflected here.
     * writeToParcel writes the value this getter returns, so a preOder set only as an object is
     * turned into its string form before crossing a Parcel.
     */
    public String getPreOderString() {
        if (this.preOderString != null) {
            return this.preOderString;
        } else if (this.preOder != null) {
            // The object's JSON is cached in preOderString, so writeToParcel and later calls reuse
            // the same text.
            Gson gson = ProviderFactory.getGson();
            this.preOderString = gson.toJson(preOder,
                    ReceivedWorkFlow.AssociateWfInfo.class);
        }
        return this.preOderString;
    }

    public void setPreOderString(String preOderString) {
        this.preOderString = preOderString;
    }

    /**
     * Unlike getPreOder this never returns null: with no usable string it caches a new empty list.
     * Order matters: with both forms unset, calling this before getPostOdersString makes the
     * string getter return "[]" instead of null.
     */
    public LinkedList<ReceivedWorkFlow.AssociateWfInfo> getPostOders() {
        if (this.postOders != null) {
            return this.postOders;
        } else if (this.postOdersString != null
                && !TextUtils.isEmpty(this.postOdersString)) {
            Type listType = new TypeToken<LinkedList<ReceivedWorkFlow.AssociateWfInfo>>() {
            }.getType();
            Gson gson = ProviderFactory.getGson();
            // The parsed list is cached, so later setPostOdersString calls do not change what this
            // returns.
            this.postOders = gson.fromJson(postOdersString, listType);

        } else {
            // The empty list is stored, not just returned, so items the caller adds to it remain
            // part of this workflow.
            this.postOders = new LinkedList<ReceivedWorkFlow.AssociateWfInfo>();
        }
        return this.postOders;
    }

    public void setPostOders(LinkedList<ReceivedWorkFlow.AssociateWfInfo> postOders) {
        this.postOders = postOders;
    }

    /**
     * A cached string wins over postOders, and writeToParcel writes the value this getter returns,
     * so a list set only via setPostOders is turned into its string form before crossing a Parcel.
     */
    public String getPostOdersString() {
        if (this.postOdersString != null) {
            return this.postOdersString;
        } else if (this.postOders != null) {
            Type listType = new TypeToken<LinkedList<ReceivedWorkFlow.AssociateWfInfo>>() {
            }.getType();
            Gson gson = ProviderFactory.getGson();
            // The cached text is a snapshot: changes made afterwards to the same list object are
            // not in it.
            this.postOdersString = gson.toJson(postOders, listType);
        }
        return this.postOdersString;
    }

    public void setPostOdersString(String postOdersString) {
        this.postOdersString = postOdersString;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(workFlowId);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createtime);
        dest.writeLong(timestamp);
        dest.writeString(corpId);
        dest.writeInt(moduleId);
        dest.writeLong(sendTomeTimeStamp);
        dest.writeLong(leaveMeTimeStamp);
        dest.writeInt(isread);
        dest.writeString(checksum);
        dest.writeString(sectionName);
        dest.writeInt(sectionType);
        dest.writeInt(wType);
        dest.writeInt(sectionCount);
        dest.writeString(attachment);
        dest.writeInt(status);
        dest.writeInt(isDealForMe);
        // Going through the getters turns an object-only association into its string form and
        // caches that string as a side effect of parcelling.
        dest.writeString(getPreOderString());
        dest.writeString(getPostOdersString());
        Gson gson = ProviderFactory.getGson();
        // Built from observers on every write, matching getObserversString, so a null or empty
        // list still travels as "[]" and never as null.
        String string = (this.observers == null || this.observers.size() == 0) ? (gson
                .toJson(new LinkedList<String>(),
                        new TypeToken<LinkedList<String>>() {
                        }.getType())) : (gson.toJson(observers,
                new TypeToken<LinkedList<String>>() {
                }.getType()));
        dest.writeString(string);
        dest.writeInt(isArchive);
        dest.writeInt(role);
        dest.writeLong(associateRootId);
        dest.writeString(cancelContent);
        dest.writeInt(this.needDealAttendees);
        dest.writeString(printId);
        dest.writeInt(channel);
    }

    @Override
    public String toString() {
        // Covers only part of the state: opType, the association and observer fields, isArchive,
        // role, associateRootId, cancelContent, needDealAttendees and printId are left out.
        return "WorkFlow [workFlowId=" + workFlowId + ", title=" + title
                + ", uid=" + uid + ", content=" + content + ", createtime="
                + createtime + ", timestamp=" + timestamp + ", corpId="
                + corpId + ", moduleId=" + moduleId + ", sendTomeTimeStamp = "
                + sendTomeTimeStamp + ", leaveMeTimeStamp=" + leaveMeTimeStamp
                + ", isread=" + isread + ", checksum=" + checksum
                + ", sectionName=" + sectionName + ", sectionType="
                + sectionType + ", wType=" + wType + ", sectionCount="
                + sectionCount + ", attachment=" + attachment + ", status="
                + status + ", isDealForMe=" + isDealForMe + ", channel = " + channel + "]";
    }
}
