/*
 * Holds one system mail for a company, with sender, title, body, save time, expiry and read flag,
 * and converts it into the AppInfo shape used for messages. mailToAppInfo copies the identity,
 * sender, time and read flag across. It packs title and body into a PostInfo that is stored as
 * JSON in the AppInfo content, and fills the remaining AppInfo fields with fixed values.
 */
package com.minevex.qiwei.database.systemmail;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.google.gson.Gson;

public class SystemMail {
    private String mailId;// 消息的GUID
    private String corpId;// 消息所属企业ID
    private String sender;// 消息的发送者
    private String title;// 消息的标题
    private String content;// 消息的正文
    private long createtime;// 消息保存的时间
    private long validtime;// 消息的有效截止日期
    private int isRead;// 是否已读

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getValidtime() {
        return validtime;
    }

    public void setValidtime(long validtime) {
        this.validtime = validtime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * validtime is not copied, and sendtime and createtime both take the mail's createtime.
     */
    public AppInfo mailToAppInfo() {
        AppInfo appInfo = new AppInfo();
        AppGetResponse.PostInfo post = new AppGetResponse.PostInfo();
        post.setContext(this.content);
        post.setTitle(this.title);
        post.setInscribe("");
        post.setType("通知");
        appInfo.setGuid(this.mailId);
        appInfo.setCorpId(this.corpId);
        appInfo.setSender(this.sender);
        // These fixed values (type -1, count 0, empty url, the constant column ID, no attachments)
        // are the same for every converted mail.
        appInfo.setType(-1);
        appInfo.setCount(0);
        appInfo.setUrl("");
        appInfo.setCreatetime(this.createtime);
        appInfo.setSendtime(this.createtime);
        appInfo.setColumnId(-10000000001l);
        appInfo.setAttachments(null);
        appInfo.setIsread(this.isRead);
        Gson gson = ProviderFactory.getGson();
        // The local content holds the PostInfo JSON and shadows the field; the raw mail body
        // reaches AppInfo only inside that JSON.
        String content = gson.toJson(post, AppGetResponse.PostInfo.class);
        appInfo.setContent(content);

        return appInfo;
    }
}
