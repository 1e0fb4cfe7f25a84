/*
 * Public-field record of a contact: uid, name, timestamp, signature, type, logoUrl and corpId.
 */
package com.minevex.qiwei.database.lacontact;

public class LatestAttachContact {
    public String uid;
    public String name;
    public long timestamp;
    public String signature;
    public int type;
    public String logoUrl;
    public String corpId;
}
