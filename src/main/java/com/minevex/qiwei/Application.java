/*
 * Sets up process-wide services when the process starts: Bugly crash reporting, Mi and Huawei push
 * registration, the Alibaba cloud push channel, the ProviderFactory context, and a default crash
 * handler. onCreate stores this instance in the static field that getApplication returns.
 * receiveMessageReceiver handles PushService's new-message broadcast. It reads the open chat's sid
 * from the RegProvider registry, posts a notification unless that chat is showing, and then asks
 * SyncService to sync. deviceId is filled in asynchronously after cloud push registration
 * succeeds, so it stays null until then.
 */
package com.minevex.qiwei;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.minevex.qiwei.activity.MainActivity;
import com.minevex.qiwei.http.models.CrashRequest;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.service.SyncService;
import com.tencent.bugly.Bugly;

import java.lang.reflect.Constructor;

public class Application extends MultiDexApplication {

    private static Application application;

    /**
     * Returns the instance stored by onCreate. If this is called earlier, the null branch caches a
     * newly constructed object, which onCreate later overwrites.
     */
    public static Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }

    /**
     * Cloud push device id, written only by the success callback in initCloudChannel.
     */
    public static String deviceId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup, so callbacks and getApplication see the system-created
        // instance.
        application = this;
        Log.d("application", "create");
        String miAppId, miKey;
        Bugly.init(getApplicationContext(), buylyAppId, false);
        // 注册小米推送，beta 版与正式版使用不同的应用
        if (isBeta) {
            miAppId = "YOUR_MI_BETA_APP_ID";
            miKey = "YOUR_MI_BETA_APP_KEY";
        } else {
            miAppId = "YOUR_MI_APP_ID";
            miKey = "YOUR_MI_APP_KEY";
        }
        // Only its initialiser sets isBeta, so in the code shown here the release credentials are
        // always chosen.
        MiPushRegister.register(this, miAppId, miKey);
        HuaWeiRegister.register(this);
        // Returns at once because the SDK initialises asynchronously; deviceId is set later.
        initAliPushSDK(this);

        // Has to run before anything calls ProviderFactory.getRegProvider() or getConn(), because
        // both read the context stored here.
        ProviderFactory.init(this);

        // A crash is kept as a crash log and its upload asked for, then the system handles it.
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler that was in place before is captured just above, so it can still run after
        // the crash report is queued.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // The trace is saved before startService, so it is recorded even if the service
                // never gets to run before the process dies.
                CrashRequest.saveCrashRequest(Log.getStackTraceString(ex));
                Intent crashReportIntent = new Intent();
                crashReportIntent.setAction(SyncService.CRASH_REPORT_NOW);
                crashReportIntent.setClass(Application.this, SyncService.class);
                startService(crashReportIntent);
                // Passing the crash on lets the system end the process as usual; without this the
                // exception would stop here. The null check covers the case where no default
                // handler existed.
                if (systemHandler != null) {
                    systemHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Returns the first parenthesised part of the WebView user agent, brackets included. For
     * example, "Mozilla/5.0 (Linux; Android 7.0) AppleWebKit" gives "(Linux; Android 7.0)". It
     * tries the non-public WebSettings constructor by reflection first and falls back to a
     * throwaway WebView. A null or empty agent, or one without both brackets, yields "".
     */
    private String getUaComment() {
        String userAgent;
        try {
            Constructor<WebSettings> webSettingsConstructor = WebSettings.class.getDeclaredConstructor(
                    Context.class, WebView.class);
            webSettingsConstructor.setAccessible(true);
            try {
                WebSettings settings = webSettingsConstructor.newInstance(this, null);
                userAgent = settings.getUserAgentString();
            } finally {
                webSettingsConstructor.setAccessible(false);
            }
        } catch (Exception e) {
            userAgent = new WebView(this).getSettings().getUserAgentString();
        }
        String name = "";
        if (TextUtils.isEmpty(userAgent)) {
            return name;
        }
        int start = userAgent.indexOf('(');
        // The search for ')' starts at '(' so that an earlier ')' is skipped. When '(' is missing,
        // start is -1, and the check below rejects it.
        int end = userAgent.indexOf(')', start);
        if (start != -1 && end != -1) {
            name = userAgent.substring(start, end + 1);
        }
        return name;
    }

    private Thread.UncaughtExceptionHandler systemHandler;
    private boolean isBeta = false;

    /**
     * Every notification uses PushService.NOTIFICATION_ID, so a new message replaces the previous
     * notification instead of adding another.
     */
    private void showNotification(String description) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = new Notification(R.drawable.ic_launcher,
                getString(R.string.app_name), System.currentTimeMillis());
        // 点击自动消失
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 添加为默认声音
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL gets sound; silent and vibrate modes get vibration alone.
        boolean isNotSilence = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (isNotSilence) {
            mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        } else {
            mNotification.defaults = Notification.DEFAULT_VIBRATE;
        }
        // 设置通知开启应用
        CharSequence contentTitle = getString(R.string.app_name);
        Intent mNotificationIntent = new Intent(this, MainActivity.class);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mContentItent = PendingIntent.getActivity(this, 0,
                mNotificationIntent, 0);
        mNotification.setLatestEventInfo(this, contentTitle,
                description, mContentItent);
        mNotificationManager.notify(PushService.NOTIFICATION_ID, mNotification);
    }

    public boolean showChatActivity;

    public String currentSid;


    /**
     * Public so it can be registered for PushService.NEED_RECEIVE_MESSAGE_ACTION; a null or
     * different action is ignored.
     */
    public BroadcastReceiver receiveMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(PushService.NEED_RECEIVE_MESSAGE_ACTION)) {
                    String sid = intent.getStringExtra(PushService.NEED_REVEIVE_MESSAGE_SID);
                    String description = intent.getStringExtra(PushService.NEED_REVEIVE_MESSAGE_DESCRIPTION);

                    RegProvider regProvider = ProviderFactory.getRegProvider();
                    long showChatActivity = regProvider.getLong("show_chat_activity", 1L);
                    // These values come from the registry, not from the fields of the same names.
                    // A missing show_chat_activity counts as 1. Example: show_chat_activity 1 and
                    // current_chat_sid "42". An incoming sid "42" posts nothing, while sid "7"
                    // posts a notification.
                    String currentSid = regProvider.getString("current_chat_sid");
                    // 当前未打开对应会话时才弹出通知
                    if (showChatActivity == 0
                            || currentSid == null
                            || currentSid.length() == 0
                            || !sid.equals(currentSid)) {
                        Log.d("Application", "show notification");
                        showNotification(description);
                    }
                    Log.d("Application", "start receive");
                    // Sync is requested whether or not a notification was posted, so messages are
                    // fetched even while their chat is open.
                    receiveMessage();
                }
            }
        }
    };

    private void receiveMessage() {
        Intent syncMessageNowIntent = new Intent();
        syncMessageNowIntent.setAction(SyncService.SYNC_MESSAGE_NOW);
        syncMessageNowIntent.setClass(this, SyncService.class);
        startService(syncMessageNowIntent);
    }


    private String AliTag = "AliPush";
    public static String buylyAppId = "YOUR_BUGLY_APP_ID";
    public static String buylyKey = "YOUR_BUGLY_APP_KEY";

    /**
     * Runs in two stages: asynchronous SDK init, then channel registration on success. If init
     * fails, it only logs, and deviceId stays null for this process.
     */
    private void initAliPushSDK(final Context applicationContext) {
        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(AliTag, "init onesdk success");
                initCloudChannel(applicationContext);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(AliTag, "init onesdk failed : " + message);
            }
        });
    }

    private void initCloudChannel(final Context applicationContext) {
        // getService can return null; in that case the code only logs and no registration happens.
        final CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
        if (cloudPushService != null) {
            cloudPushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess() {

                    Log.d(AliTag, "init cloudchannel success");
                    Log.d(AliTag, "DeviceId: " + cloudPushService.getDeviceId());
                    // On failure this field is not touched, so it keeps any earlier value.
                    Application.deviceId = cloudPushService.getDeviceId();
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(AliTag, "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);
                }
            });
        } else {
            Log.i(AliTag , "CloudPushService is null");
        }
    }


}
