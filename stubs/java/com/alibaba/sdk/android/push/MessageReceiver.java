// Stands in for the Alibaba push SDK (com.alibaba.sdk.android), which no package registry serves:
// a broadcast with MESSAGE_ACTION (extra "content") reaches onMessage, one with NOTIFICATION_ACTION
// (extras "title", "summary" and the rest as the extra map) reaches onNotification.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String MESSAGE_ACTION = "com.alibaba.sdk.android.push.RECEIVE_MESSAGE";
    public static final String NOTIFICATION_ACTION = "com.alibaba.sdk.android.push.RECEIVE_NOTIFICATION";

    private static final String TAG = "MessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MESSAGE_ACTION.equals(action)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("content")));
        } else if (NOTIFICATION_ACTION.equals(action)) {
            Map<String, String> extraMap = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (!"title".equals(key) && !"summary".equals(key)) {
                        extraMap.put(key, String.valueOf(extras.get(key)));
                    }
                }
            }
            onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
        }
    }

    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.d(TAG, "message: " + cPushMessage.getContent());
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "notification: " + title + " - " + summary);
    }
}
