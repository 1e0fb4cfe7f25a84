/*
 * Reacts to the boot-completed broadcast by starting PushService, but only when the RegProvider
 * store holds a non-empty token; any other action is only logged.
 */
package com.minevex.qiwei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.service.PushService;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("QiWei", "BootReceiver onReceive");
		Log.d("QiWei", "BootReceiver action:" + intent.getAction());
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			String token = ProviderFactory.getRegProvider().getString("token");
			// Only whether a token is present is logged, never its value.
			Log.d("QiWei", "BootReceiver token present:" + (token != null && token.length() > 0));
			if (token != null && token.length() > 0){
				PushService.actionStart(context);
			}
		}
	}

}
