/*
 * Handles payload messages from the push SDK. onMessage hands the raw content to onTextMessage,
 * which parses it as JSON into PushMessage with Gson, derives sound and content flags from
 * alarmType, and writes the sid, session type and corp id to the RegProvider store. It then may
 * post a notification and always requests a message sync. The hasAudio and hasMsgContent fields
 * carry state from onTextMessage into showNotification, so they must be set before it runs.
 * Nothing is done for empty content or when no token is stored.
 */
package com.minevex.qiwei.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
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
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;

import java.util.Map;

public class XGPushCustomReceiver extends MessageReceiver {

	/**
	 * Push type codes matched against the parsed sType; salary (4) and default (0) never get a
	 * screen-specific tap target.
	 */
	public static final int PUSH_TYPE_PUBLICATION = 1;
	public static final int PUSH_TYPE_MESSAGE = 2;
	public static final int PUSH_TYPE_WORKFLOW = 3;
	public static final int PUSH_TYPE_SALARY = 4;
	public static final int PUSH_TYPE_DM = 5;
	public static final int PUSH_TYPE_DEFAULT = 0;
	public static final int PUSH_TYPE_SINGLE = 6;
	public static final int PUSH_TYPE_GROUP = 7;
	public static final int PUSH_TYPE_DEPARTMENT = 8;
	public static final int PUSH_TYPE_CUSTOMER = 9;
	public static final int PUSH_TYPE_WORKFLOW_GROUP = 10;

	/**
	 * Set from bit value 1 of alarmType in onTextMessage; showNotification reads it to choose
	 * sound and vibration or lights only.
	 */
	private boolean hasAudio;
	/**
	 * Set from bit value 2 of alarmType; it decides whether description is Base64-decoded or
	 * replaced by a generic string.
	 */
	private boolean hasMsgContent;

	private String TAG = XGPushCustomReceiver.class.getSimpleName();

	/**
	 * Only delegates to the superclass, with no handling of its own.
	 */
	@Override
	protected void onNotification(Context context, String title, String summary,
			Map<String, String> extraMap) {
		super.onNotification(context, title, summary, extraMap);
	}

	@Override
	protected void onMessage(Context context, CPushMessage cPushMessage) {
		// 从接口获取内容解析推送消息
		super.onMessage(context, cPushMessage);
		// Only the message content string is passed on for parsing.
		onTextMessage(context, cPushMessage.getContent());
	}

	public void onTextMessage(Context context, String msgContent) {
		RegProvider provider = ProviderFactory.getRegProvider();
		String token = provider.getString("token");
		if (!StringUtils.isEmpty(msgContent) && !StringUtils.isEmpty(token)) {
			Gson gson = ProviderFactory.getGson();
			// Gson fills PushMessage's string fields by key name, and keys absent from the JSON
			// leave their fields null.
			PushMessage pushMessage = gson.fromJson(msgContent,
					PushMessage.class);
			// alarmType is a bit mask: "3" sets both flags, "2" only hasMsgContent, and "1" only
			// hasAudio. A null or non-numeric value throws NumberFormatException here, before
			// anything is stored.
			int alarmType = Integer.valueOf(pushMessage.alarmType);
			hasAudio = (alarmType & 1) == 1;
			hasMsgContent = (alarmType & 2) == 2;

			String sid = pushMessage.sid;
			provider.setString("received_chat_sid", sid);
			Log.d("PushReceiveReceiver", "received sid:" + sid);

			String description;
			if(hasMsgContent){
				// With the content flag set, description arrives Base64-encoded, and the decoded
				// bytes become a String in the platform default charset.
				description = new String(Base64.decode(pushMessage.description.getBytes(), Base64.DEFAULT));
			}else{
				description = context.getString(R.string.str_have_message);
			}

			String corpId = pushMessage.corpId;

			// 根据收到的type判断消息的类型
			int type = Integer.parseInt(pushMessage.sType);

			// sType and chatType must both be numeric strings. The chat type is converted to a
			// session type and stored for showNotification to read back.
			int chatType = Integer.parseInt(pushMessage.chatType);
			long isShowChatActivity = provider.getLong(
					"show_chat_activity", 0L);

			String currentSid = provider.getString("current_chat_sid");
			provider.setLong("received_session_type",
					Tools.getSessionTypeByChatType(chatType));

			// Clearing the key when no corp id arrives keeps an earlier push's corp id out of this
			// push's chat target.
			if (corpId != null) {
				provider.setString("received_corp_id", corpId);
			} else {
				provider.remove("received_corp_id");
			}

			// A notification appears when show_chat_activity is 0 or no current chat sid is
			// stored; the pushed sid is never compared with the current one.
			if (isShowChatActivity == 0L
					|| currentSid == null || currentSid.length() == 0) {
				Log.d("Application", "show notification");
				showNotification(description, context, sid, type);
			}

			Log.d("Application", "start receive");
			// The sync is requested after showNotification returns, including when it returned
			// early because no session matched.
			receiveMessage(context);
		}
	}

	/**
	 * Posts under PushService.NOTIFICATION_ID, replacing any earlier notification with that id.
	 * The alerting style depends on hasAudio. The tap target is either a back stack into a column
	 * or chat screen, on API 11 and up for qualifying types and sids, or StartUpActivity.
	 */
	private void showNotification(String description, Context context,
			String sid, int type) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 通过Audio Manager判断当前手机铃声是否是静音模式
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Without the audio flag, only the default lights are used whatever the ringer mode. With
		// it, normal ringer mode adds sound to vibration.
		if(hasAudio){
			boolean isNotSilence;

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
		}else{
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}

		CharSequence contentTitle = context.getString(R.string.app_name);
		RegProvider provider = ProviderFactory.getRegProvider();

		String myselfId = provider.getString("uid");

		// A screen-specific target is built only when the type is not salary or default and the
		// sid is neither the user's own uid nor "0".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && type != PUSH_TYPE_SALARY
				&& type != PUSH_TYPE_DEFAULT && !sid.equals(myselfId)
				&& !sid.equals("0")) {
			// MainActivity is restarted as the task root with the target screen above it, so
			// pressing back from the target returns to MainActivity.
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

				// The session type and corp id come back from the store, written just before by
				// onTextMessage. Session type 0 always uses an empty corp id.
				int sessionType = (int) provider.getLong(
						"received_session_type", 0);
				String corp_id = provider.getString("received_corp_id");
				if (sessionType == 0)
					corp_id = "";
				else {
					corp_id = provider.getString("received_corp_id");
					if (corp_id == null)
						corp_id = "";
				}
				Session session = new Session();
				MessageAO msgAo = new MessageAO(ProviderFactory.getConn());
				// Session types 9 and 8 get their sid prefixed by formatSid before the lookup.
				sid = formatSid(sessionType, sid);
				if (sessionType == 0
						|| sessionType == 1
						|| sessionType == 9) {
					session = msgAo.getSessionBySidAndSessionType(sid,
							sessionType);
				}
				// Session type 8 is looked up as a workflow session by corp id and sid; types
				// other than 0, 1, 8 and 9 keep the empty Session.
				if (sessionType == 8) {
					session = msgAo.getWorkflowSessionByCorpIdAndWorkflowId(
							corp_id, sid);
				}
				// When a lookup finds no session, nothing is posted at all, while onTextMessage
				// still requests the sync afterwards.
				if(session==null){
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("session_extra", session);
				intents[1].putExtras(bundle);
			}

			// FLAG_CANCEL_CURRENT replaces a matching earlier pending intent so the fresh session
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
	 * Asks SyncService to sync messages immediately, starting the service if needed.
	 */
	private void receiveMessage(Context context) {
		Intent receiveMessageIntent = new Intent();
		receiveMessageIntent.setAction(SyncService.SYNC_MESSAGE_NOW);
		receiveMessageIntent.setClass(context, SyncService.class);
		context.startService(receiveMessageIntent);
	}

	/**
	 * Adds a leading digit to pushed sids. Type 9 ids below 40000000000 get 40000000000 added, and
	 * type 8 ids below 50000000000 get 50000000000 added. For example, type 8 with "77" becomes
	 * "50000000077", while type 9 with "40000000077" is unchanged. A sid that does not parse as a
	 * long makes Long.parseLong throw NumberFormatException.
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

	/**
	 * Shape of the JSON push payload; every field is a string, and alarmType, sType and chatType
	 * are parsed as integers in onTextMessage.
	 */
	private class PushMessage{
		public String chatType;
		public String corpId;
		public String title;
		public String sType;
		public String sid;
		public String description;
		public String alarmType;
	}

}
