/*
 * Pairs a message session with an int row type for a grouped list.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.message.Session;

public class SessionGroup {
    public Session session;
    public int type;
}
