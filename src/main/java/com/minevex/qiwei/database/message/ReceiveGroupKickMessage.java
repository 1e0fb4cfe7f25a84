package com.minevex.qiwei.database.message;

/**
 * A removal of the user from a group chat, as the message sync sends it under "grpKickList".
 */
public class ReceiveGroupKickMessage {

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
