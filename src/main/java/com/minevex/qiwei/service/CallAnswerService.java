/*
 * Forwards overlay requests to FloatingWindowService, running each one on the IntentService worker
 * thread. Intents with no action are dropped, an open request is copied with its extras, and a
 * close request is rebuilt as a fresh intent.
 */
package com.minevex.qiwei.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class CallAnswerService extends IntentService {

	private static final String TAG = "CallAnswerService";

	public CallAnswerService() {
		super("CallAnswerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getBaseContext();
		if (context == null) {
			return;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (action.equals(FloatingWindowService.ACTION_CLOSE_OVERLAY)) {
			dismissFloatingWindow();
		}

		if (action.equals(FloatingWindowService.ACTION_OPEN_OVERLAY)) {
			showFloatingWindow(intent);
		}
	}

	private void showFloatingWindow(Intent intent) {
		// Copying the incoming intent carries over its number, name, staff id, logo URL and state
		// extras, so FloatingWindowService receives them unchanged.
		Intent in = new Intent(intent);
		in.setClass(getApplicationContext(), FloatingWindowService.class);
		in.setAction(FloatingWindowService.ACTION_OPEN_OVERLAY);
		startService(in);
	}

	private void dismissFloatingWindow() {
		Intent i = new Intent(getApplicationContext(), FloatingWindowService.class);
		i.setAction(FloatingWindowService.ACTION_CLOSE_OVERLAY);
		startService(i);
	}

}
