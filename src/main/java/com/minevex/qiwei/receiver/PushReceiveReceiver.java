/*
 * Turns a message-arrival broadcast from PushService into a status-bar notification and an
 * immediate message sync. onReceive first writes the pushed sid, session type and corp id into the
 * RegProvider key-value store. It then calls showNotification, which reads the session type and
 * corp id back from that store to build the tap target, so those writes must come first. A sync
 * request to SyncService follows whether or not a notification was shown. Nothing happens unless a
 * non-empty token is stored and the action matches.
 */
package com.minevex.qiwei.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.activity.ChatActivity;
import com.minevex.qiwei.activity.ColumnListActivity;
import com.minevex.qiwei.activity.MainActivity;
import com.minevex.qiwei.activity.StartUpActivity;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Tools;

public class PushReceiveReceiver extends BroadcastReceiver {

	public PushReceiveReceiver() {

	}

	// 1：公文 2：消息 3：工作流 4：薪资 0:默认
	public static final int PUSH_TYPE_PUBLICATION = 1;
	public static final int PUSH_TYPE_MESSAGE = 2;
	public static final int PUSH_TYPE_WORKFLOW = 3;
	public static final int PUSH_TYPE_SALARY = 4;
	/**
	 * Types 5 to 10, together with PUSH_TYPE_MESSAGE and PUSH_TYPE_WORKFLOW, all route a tap to
	 * ChatActivity in showNotification.
	 */
	public static final int PUSH_TYPE_DM = 5;
	public static final int PUSH_TYPE_DEFAULT = 0;
	public static final int PUSH_TYPE_SINGLE = 6;
	public static final int PUSH_TYPE_GROUP = 7;
	public static final int PUSH_TYPE_DEPARTMENT = 8;
	public static final int PUSH_TYPE_CUSTOMER = 9;
	public static final int PUSH_TYPE_WORKFLOW_GROUP = 10;

	@Override
	public void onReceive(Context context, Intent intent) {
		RegProvider provider = ProviderFactory.getRegProvider();

		String token = provider.getString("token");
		if (!TextUtils.isEmpty(token)) {
			if (intent.getAction() != null
					&& intent.getAction().equals(
							PushService.NEED_RECEIVE_MESSAGE_ACTION)) {
				String sid = intent
						.getStringExtra(PushService.NEED_REVEIVE_MESSAGE_SID);
				String description = intent
						.getStringExtra(PushService.NEED_REVEIVE_MESSAGE_DESCRIPTION);
				String corpId = intent
						.getStringExtra(PushService.NEED_REVEIVE_MESSAGE_CORP_ID);

				// 根据收到的type判断消息的类型
				int type = intent.getIntExtra(
						PushService.NEED_REVEIVE_MESSAGE_TYPE,
						PUSH_TYPE_MESSAGE);

				// If the type extra is missing, it defaults to PUSH_TYPE_MESSAGE.
				long isShowChatActivity = provider.getLong(
						"show_chat_activity", 0);

				String currentSid = provider
						.getString("current_chat_sid");

				// received_chat_sid is overwritten on every accepted push, before the decision to
				// notify.
				provider.setString("received_chat_sid", sid);

				// 根据收到的chatType判断session的类型
				int chatType = intent
						.getIntExtra(
								PushService.NEED_REVEIVE_MESSAGE_CHAT_TYPE,
								1);

				// A missing chat type extra defaults to 1. The value is converted to a session
				// type here and later read back by showNotification.
				provider.setLong("received_session_type",
						Tools.getSessionTypeByChatType(chatType));

				// Removing the key when no corp id arrives stops an earlier push's corp id from
				// leaking into this push's chat target.
				if (corpId != null) {
					provider.setString("received_corp_id", corpId);
				} else {
					provider.remove("received_corp_id");
				}

				// A notification appears when show_chat_activity is 0 or no current chat sid is
				// stored. If a chat screen is flagged and a current sid exists, none is shown,
				// whatever sid was pushed.
				if (isShowChatActivity == 0 || currentSid == null
						|| currentSid.length() == 0) {
					Log.d("Application", "show notification");
					showNotification(description, context, sid, type);
				}

				Log.d("PushReceiveReceiver", "received sid:" + sid);

				Log.d("Application", "start receive");
				// The sync is requested even when the notification was suppressed.
				receiveMessage(context);
			}
		}
	}

	/**
	 * Posts under PushService.NOTIFICATION_ID, so each push replaces the previous notification
	 * instead of stacking. A tap opens a specific screen only on API 11 and up, for types other
	 * than salary and default, and when sid is neither the user's own uid nor "0". Every other
	 * case opens StartUpActivity.
	 */
	private void showNotification(String description, Context context,
			String sid, int type) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 通过Audio Manager判断当前手机铃声是否是静音模式
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean isNotSilence;

		// Only normal ringer mode gets sound plus vibration; silent and vibrate modes get
		// vibration alone.
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			isNotSilence = true;
		} else {
			isNotSilence = false;
		}

		if (isNotSilence) {
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
		} else {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		CharSequence contentTitle = context.getString(R.string.app_name);
		RegProvider provider = ProviderFactory.getRegProvider();

		String myselfId = provider.getString("uid");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && type != PUSH_TYPE_SALARY
				&& type != PUSH_TYPE_DEFAULT && !sid.equals(myselfId)
				&& !sid.equals("0")) {
			// This builds a two-step back stack: MainActivity is restarted as the task root and
			// the target screen sits on top, so pressing back from the target lands in
			// MainActivity.
			Intent[] intents = new Intent[2];
			intents[0] = Intent.makeRestartActivityTask(new ComponentName(
					context, MainActivity.class));

			if (type == PUSH_TYPE_PUBLICATION) {
				intents[1] = new Intent(context, ColumnListActivity.class);
				intents[1].setAction("-10000000001");
			}

			if (type == PUSH_TYPE_MESSAGE || type == PUSH_TYPE_WORKFLOW
					|| type == PUSH_TYPE_WORKFLOW_GROUP
					|| type == PUSH_TYPE_DEPARTMENT
					|| type == PUSH_TYPE_GROUP || type == PUSH_TYPE_CUSTOMER
					|| type == PUSH_TYPE_DM || type == PUSH_TYPE_SINGLE) {
				intents[1] = new Intent(context, ChatActivity.class);

				// These values are read back as onReceive just wrote them; a missing session type
				// counts as 0.
				int sessionType = (int) provider.getLong(
						"received_session_type", 0);
				String corp_id = provider.getString("received_corp_id");
				// Session type 0 ignores any corp id. Other types use the stored one, or an empty
				// string when none was pushed.
				if (sessionType == 0)
					corp_id = "";
				else {
					corp_id = provider.getString("received_corp_id");
					if (corp_id == null)
						corp_id = "";
				}
				// For session types other than 0, 1, 8 and 9, this empty Session is what
				// ChatActivity receives.
				Session session = new Session();
				MessageAO msgAo = new MessageAO(ProviderFactory.getConn());
				// The sid is rewritten first so that session types 8 and 9 query their prefixed
				// ids.
				sid = formatSid(sessionType, sid);
				if (sessionType == 0
						|| sessionType == 1
						|| sessionType == 9) {
					session = msgAo.getSessionBySidAndSessionType(sid,
							sessionType);
				}
				// Session type 8 is looked up as a workflow session by corp id and sid instead.
				if (sessionType == 8) {
					session = msgAo.getWorkflowSessionByCorpIdAndWorkflowId(
							corp_id, sid);
				}

				// The session travels to ChatActivity as a parcelable under the "session_extra"
				// key.
				Bundle bundle = new Bundle();
				bundle.putParcelable("session_extra", session);
				intents[1].putExtras(bundle);
			}

			// FLAG_CANCEL_CURRENT drops a matching earlier pending intent, so the new session
			// extra is the one delivered.
			PendingIntent contentIntent = PendingIntent.getActivities(context,
					0, intents, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, description,
					contentIntent);

			notificationManager.notify(PushService.NOTIFICATION_ID, notification);
		} else {
			// The fallback target is the start-up screen, launched single-top with its task
			// cleared.
			Intent notificationIntent = new Intent(context,
					StartUpActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent contentItent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, description,
					contentItent);
			notificationManager.notify(PushService.NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Asks SyncService to sync messages now; startService starts the service if it is not already
	 * running.
	 */
	private void receiveMessage(Context context) {
		Intent receiveMessageIntent = new Intent();
		receiveMessageIntent.setAction(SyncService.SYNC_MESSAGE_NOW);
		receiveMessageIntent.setClass(context, SyncService.class);
		context.startService(receiveMessageIntent);
	}

	/**
	 * Adds a leading digit to pushed sids for two session types. Type 9 ids below 40000000000 get
	 * 40000000000 added, and type 8 ids below 50000000000 get 50000000000 added. For example, type
	 * 9 with "123" becomes "40000000123", type 8 with "50000000123" stays unchanged, and type 1 is
	 * always returned as is. The sid must parse as a long, or Long.parseLong throws
	 * NumberFormatException.
	 */
	private String formatSid(int sessionType, String sid) {
		String tempSid = sid;
		long sidLong = Long.parseLong(sid);

		// 根据推过来sid的处理session的id
		// 群客服的sid为4开头
		// 部门会话的sid为5开头
		// 在这里处理
		if (sessionType == 9
				&& sidLong < 40000000000L) {
			tempSid = String.valueOf(4 * 10000000000L + sidLong);
		}

		if (sessionType == 8
				&& sidLong < 50000000000L) {
			tempSid = String.valueOf(5 * 10000000000L + sidLong);
		}
		return tempSid;
	}
}
