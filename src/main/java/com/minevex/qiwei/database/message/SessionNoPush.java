package com.minevex.qiwei.database.message;

/**
 * A session that is not to be pushed: a row of c_sessionNoPush.
 */
public class SessionNoPush {

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
