/*
 * Forwards keepalive alarm broadcasts to PushService.actionKeepalive; a null intent or any other
 * action is ignored apart from a log line.
 */
package com.minevex.qiwei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minevex.qiwei.service.PushService;

public class PushAlarmReceiver extends BroadcastReceiver {

	public PushAlarmReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PushAlarmReceiver", "PushAlarmReceiver");
		if (intent != null && intent.getAction().equals(PushService.ACTION_KEEPALIVE)) {
			PushService.actionKeepalive(context);
		}
	}

}
