/*
 * Holds the action names, intent extra keys and notification id used for push messaging. The
 * start, stop and keepalive methods take a context but have empty bodies.
 */
package com.minevex.qiwei.service;

import android.content.Context;

import com.minevex.qiwei.ProviderFactory;

public class PushService {
    //service action
    public static final String ACTION_START = "START";
    public static final String ACTION_STOP = "STOP";
    public static final String ACTION_KEEPALIVE = "KEEPALIVE";
    public static final String ACTION_RECONNECT = "RECONNECT";
    /**
     * Computed once when the class loads, from the application's package name. ProviderFactory
     * must therefore already hold an application context the first time this class is used.
     */
    public static String NEED_RECEIVE_MESSAGE_ACTION = ProviderFactory.getApplicationContext().getPackageName() + ".need_receive_message_action";

    //通知id
    public static final int NOTIFICATION_ID = 1000;

    public static final String NEED_REVEIVE_MESSAGE_SID = "need_receive_message_sid";
    public static final String NEED_REVEIVE_MESSAGE_CORP_ID = "need_receive_message_corp_id";
    public static final String NEED_REVEIVE_MESSAGE_DESCRIPTION = "need_receive_message_description";
    public static final String NEED_REVEIVE_MESSAGE_TYPE = "need_receive_message_type";
    public static final String NEED_REVEIVE_MESSAGE_CHAT_TYPE = "need_receive_message_chat_type";

    public static void actionStart(Context ctx) {
    }

    public static void actionStop(Context ctx) {
    }

    public static void actionKeepalive(Context ctx) {
    }

}
