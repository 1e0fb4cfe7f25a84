/*
 * Holds one advertisement record for Gson mapping, with int constants for the codes its adType and
 * state fields carry and a nested AdvertisementState for send progress. There is no logic beyond
 * getters and setters. Every setter stores its argument as given, so nothing checks a code against
 * the constants or a receive figure against its count. The two SerializedName annotations put the
 * JSON keys "id" and "type" onto adId and showType, while adType and timestamp carry the project's
 * skip annotations instead.
 */
package com.minevex.qiwei.database.advertisement;

import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class Advertisement {

    /**
     * History codes rise as review passes the user, internal and system stages, so 4 alone means
     * all three passed; 0 to 2 are the same codes described on the state field.
     */
    public static final transient int AD_HISTORY_STATUS_NOT_AUDIT = 0; //用户审核中
    public static final transient int AD_HISTORY_STATUS_NOT_AUDIT_SUCCESS_INTERNAL = 1; //用户审核通过，内部审核中    
    public static final transient int AD_HISTORY_STATUS_AUDIT_SUCCESS_INTERNAL = 2; //用户审核通过，内部审核通过    
    public static final transient int AD_HISTORY_STATUS_NOT_AUDIT_SUCCESS_SYSTEM = 3; // 系统审核中
    public static final transient int AD_HISTORY_STATUS_AUDIT_SUCCESS_SYSTEM = 4;// 用户，内部，系统都审核通过

    /**
     * An unset adType stays at the int default 0, which is neither draft nor history until
     * setAdType is called.
     */
    public static final transient int AD_TYPE_DRAFT = 1;
    public static final transient int AD_TYPE_HISTORY = 2;

    /**
     * Draft codes reuse the numbers 0 to 2 with meanings different from the history set, so a bare
     * status number does not say which set it belongs to.
     */
    public static final transient int AD_DRAFT_STATUS_NOT_AUDIT = 0;
    public static final transient int AD_DRAFT_STATUS_AUDIT_SUCCESS_FAILED = 1;
    public static final transient int AD_DRAFT_STATUS_AUDIT_SUCCESS = 2;
    public static final transient int AD_DRAFT_FINALIZE = 3; // 广告发送成功，归档   

    @SkipDeserialization
    @SkipSerialization
    private int adType; // 广告类型(草稿，历史)

    /**
     * Stored as an int, unlike the long createtime and sendtime, so its range tops out at
     * 2147483647 and a millisecond epoch value such as 1700000000000 would not fit.
     */
    @SkipDeserialization
    @SkipSerialization
    private int timestamp;

    private int opCode; // 操作方式
    @SerializedName("id")
    private String adId; //统一广告id
    private String title; //标题
    private String text; //内容
    private String cover; //封面
    private String url; //url
    private String corpId; //公司id
    private int recall; // 是否可以撤回



    /**
     * The JSON key "type" maps to showType, not to adType.
     */
    @SerializedName("type")
    private int showType; //自有广告显示类型(0简单类型 1图文类型 2外链类型)
    private long createtime;
    private long sendtime; //发送时间
    private long validDay; // 自有广告有效期
    /**
     * Stays null until set or supplied in the JSON, so callers check it before reading receive or
     * count.
     */
    private AdvertisementState sendState; //发送状态
    private int state; //编辑状态(0审核中 1审核通过-内部审批中 2审核通过-内部审批通过)
    /**
     * The setter keeps the caller's list and the getter hands back that same list, so edits
     * through either reference change this advertisement.
     */
    private LinkedList<AdvertisementContent> content;
    private int sendcount;

    public int getRecall() {
        return recall;
    }

    public void setRecall(int recall) {
        this.recall = recall;
    }

    public long getValidDay() {
        return validDay;
    }


    public void setValidDay(long validDay) {
        this.validDay = validDay;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }


    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public AdvertisementState getSendState() {
        return sendState;
    }

    public void setSendState(AdvertisementState sendState) {
        this.sendState = sendState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public LinkedList<AdvertisementContent> getContent() {
        return content;
    }

    public void setContent(LinkedList<AdvertisementContent> content) {
        this.content = content;
    }

    public int getSendcount() {
        return sendcount;
    }

    public void setSendcount(int sendcount) {
        this.sendcount = sendcount;
    }

    /**
     * Send progress as receive out of count; the two have independent setters and nothing keeps
     * receive at or below count.
     */
    public static class AdvertisementState {
        private int receive; //已接收
        private int count; //总数

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getReceive() {
            return receive;
        }

        public void setReceive(int receive) {
            this.receive = receive;
        }
    }

}
