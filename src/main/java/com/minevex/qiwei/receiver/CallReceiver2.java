/*
 * Watches phone-state broadcasts to show or hide a caller overlay through CallAnswerService. When
 * the phone returns to idle, it asks the service to close the overlay. When the phone rings, it
 * looks the incoming number up among staff records and, on a match, asks the service to open the
 * overlay with the caller's number, name, staff id, logo URL and state. Nothing happens for a null
 * intent or when no non-empty token is stored.
 */
package com.minevex.qiwei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.service.CallAnswerService;
import com.minevex.qiwei.service.FloatingWindowService;

public class CallReceiver2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent==null) return;
		
		RegProvider provider = ProviderFactory.getRegProvider();
		String token = provider.getString("token");
		
		if (TextUtils.isEmpty(token)) return;
		
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		if (TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, intent.getAction()) 
				&& TextUtils.equals(TelephonyManager.EXTRA_STATE_IDLE, state)) {
			
			// The copy keeps the broadcast's phone-state extras while its action is replaced by
			// the close action.
			context.startService(new Intent(intent).setClass(context, CallAnswerService.class)
					.setAction(FloatingWindowService.ACTION_CLOSE_OVERLAY));
		}

		// Idle and ringing are distinct states, so at most one of these two branches runs per
		// broadcast.
		if (TextUtils
				.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED,
						intent.getAction())
				&& TextUtils.equals(TelephonyManager.EXTRA_STATE_RINGING, state)) {
			
			String number = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
			// A missing or hidden caller number ends handling, so no overlay is opened.
			if (TextUtils.isEmpty(number)) 
				return;
			
			Staff contact = getContact(number);
			String name = null;
			String staffId = null;
			// The logo URL starts as an empty string rather than null, so the extra is never null
			// unless the matched staff record returns null.
			String logoUrl = "";
			int staffState = 1;
			
			if (contact != null) {
				if (contact != null) {
					staffId = contact.getId();
					name = contact.getName();
					logoUrl = contact.getLogoUrl();
					staffState = contact.getState();
				}
			}
			
			// A non-null name implies a matched staff record, so staffState keeps its default of 1
			// only in the case where nothing is sent.
			if (name != null) {
				context.startService(new Intent(intent).setClass(context,
						CallAnswerService.class)
						.setAction(FloatingWindowService.ACTION_OPEN_OVERLAY)
						.putExtra(FloatingWindowService.EXTRA_INCALL_NUMBER, number)
						.putExtra(FloatingWindowService.EXTRA_INCALL_NAME, name)
						.putExtra(FloatingWindowService.EXTRA_INCAL_STAFFID, staffId)
						.putExtra(FloatingWindowService.EXTRA_INCALL_LOGOURL, logoUrl)
						.putExtra(FloatingWindowService.EXTRA_INCALL_STAFF_STATE, staffState));
			}
		}
	}

	/**
	 * Numbers shorter than two characters are not looked up and yield null. Longer ones go to
	 * getStaffByPhoneOrVpmn on a new ContactAO built over ProviderFactory's connection, and its
	 * result, possibly null, is returned as is.
	 */
	private Staff getContact(String number) {
		if (!TextUtils.isEmpty(number) && number.length() >= 2) {
			ContactAO ao = new ContactAO(ProviderFactory.getConn());
			return ao.getStaffByPhoneOrVpmn(number);
		}

		return null;
	}
}
