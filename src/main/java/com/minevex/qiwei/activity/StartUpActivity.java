/*
 * Splash screen that shows a stored cover image or a corp logo, then sends the user either to
 * login or to a message sync before MainActivity. onCreate binds views, asks SyncService to start
 * push, and copies content shared through the launching intent into static fields on Tools. Each
 * onResume checks the stored token: without one, reLogin wipes local data and opens AuthActivty,
 * and onActivityResult then either starts a sync or closes the app. Sync progress arrives as
 * ReceiveMessageEvent on the main thread, and a received or failed sync leads to MainActivity,
 * launched with the original intent.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动界面：显示封面或企业logo，检查登录状态并收取消息，处理分享过来的内容。
 */
public class StartUpActivity extends BaseActivity {

    /**
     * Request code that reLogin passes when it opens the login screen and that onActivityResult
     * matches.
     */
    public static final int RC_LOGIN = 1;

    /**
     * The five view fields are filled by ButterKnife.bind in onCreate; they stay non-private so
     * the binder in the same package can assign them directly.
     */
    @Bind(R.id.startupCorpImageView)
    CircleImageView startupCorpImageView;
    @Bind(R.id.viewSwitcher)
    ViewSwitcher viewSwitcher;
    @Bind(R.id.coverImageView)
    ImageView coverImageView;
    @Bind(R.id.startupTextView)
    TextView startupTextView;
    @Bind(R.id.logoImageView)
    ImageView logoImageView;

    private Context mContext;
    /**
     * Merged text and subject from a send intent, built by handleShareString and copied to
     * Tools.mShareString only when non-empty.
     */
    private String shareString;
    /**
     * Paths of shared images, at most 9; it stays null when nothing was streamed, and handleShared
     * relies on that to decide whether to publish it.
     */
    private String[] shareImages;

    private ImageLoader imageLoader;
    private RegProvider regProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, or the required views cannot be found.
        setContentView(R.layout.startup);

        ButterKnife.bind(this);

        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;//EventBus注册类型

        mContext = StartUpActivity.this;

        regProvider = ProviderFactory.getRegProvider();
        imageLoader = ProviderFactory.getImageLoader();

        MyDateUtils.initYearWeekInfos();

        startXGPushService();

        // 追踪哪个用户
        CrashReport.setUserId(regProvider.getString("user_phone"));

        // 删除 uid 为 -100001 的聊天记录
        try {
            // Any exception from this delete is swallowed, so startup goes on even if the database
            // call fails.
            new MessageAO(ProviderFactory.getConn()).deleteMessageByUid("-100001");
        } catch (Exception e) {
        }

        // 处理分享过来的内容
        handleShared(getIntent());
    }

    /**
     * startXGPushService:启动信鸽推送，并且注册. <br/>
     */
    private void startXGPushService() {
        // Sends an explicit intent with the SYNC_START_XG_PUSH action; SyncService does the actual
        // push start and registration.
        Intent intent = new Intent();
        intent.setAction(SyncService.SYNC_START_XG_PUSH);

        intent.setClass(StartUpActivity.this, SyncService.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts true and is cleared when no cover path is stored or the file no longer exists; in
        // both cases the logo branch below runs instead.
        boolean needDisplayCover = true;
        String coverFilePath = regProvider
                .getString("startup_cover_file_path");
        if (StringUtils.isEmpty(coverFilePath)) {
            needDisplayCover = false;
        } else {
            File file = new File(coverFilePath);
            if (file.exists() == true) {
                // Child 1 of the switcher holds the cover; the logo is made INVISIBLE rather than
                // GONE, so it keeps its space in the layout.
                viewSwitcher.setDisplayedChild(1);
                logoImageView.setVisibility(View.INVISIBLE);
                imageLoader.displayImage("file:///"
                        + coverFilePath.replace("file:///", ""), coverImageView);
            } else {
                needDisplayCover = false;
            }
        }

        // 显示logo
        if (needDisplayCover == false) {
            viewSwitcher.setDisplayedChild(0);

            boolean handled = false;
            String logo = null;

            // The logo comes from the corp saved as last_dynamic_corp; if that corp is no longer
            // in the contacts database, the first corp in the list replaces it in settings, so the
            // next resume finds it directly.
            String corpId = regProvider.getString("last_dynamic_corp");
            if (TextUtils.isEmpty(corpId) == false) {
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                Corp corp = contactAO.getSingleCorp(corpId);
                if (corp == null) {
                    List<Corp> corps = contactAO.getCorpList();
                    if (corps.size() > 0) {
                        regProvider.setString("last_dynamic_corp", corps.get(0).getCorpId());

                        logo = corps.get(0).getLogo();
                        if (TextUtils.isEmpty(logo) == false) {
                            handled = true;
                        }
                    }
                } else {
                    logo = corp.getLogo();
                    if (TextUtils.isEmpty(logo) == false) {
                        handled = true;
                    }
                }
            }

            // handled is true only when a non-empty logo URL was found; otherwise a bundled icon
            // is shown, the test icon when Tools.isBeta() is true.
            if (handled) {
                imageLoader.displayImage(logo, startupCorpImageView,
                        ProviderFactory.getSloganOptions());
            } else {
                if (Tools.isBeta()) {
                    startupCorpImageView
                            .setImageResource(R.drawable.ic_launch_test);
                } else {
                    startupCorpImageView
                            .setImageResource(R.drawable.ic_launcher);
                }
            }
        }// end of if

        String token = regProvider.getString("token");
        String version = "";
        // If the package lookup fails, version stays empty and the version check below simply
        // doesn't match.
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SERVICES);
            version = packInfo.versionName;
        } catch (Exception ex) {
        }
        //根据token和version判断登陆
        if ((regProvider.getLong("has_relogin_1_133", 0L) == 0L && version.equals("0.1.0.133"))
                || (token == null || token.length() == 0)) {
            // Relogin happens when no token is stored, or once when the version name matches the
            // one checked here and has_relogin_1_133 is still 0; writing 1 to the flag stops this
            // from repeating on the next resume.
            reLogin();
            regProvider.setLong("has_relogin_1_133", 1);
        } else {
            // 有网络接收消息，否则进入主界面
            if (Tools.isNetworkAvailable() == true) {
                // With a token and a network, the activity waits for SyncService to post events
                // and leaves through onEventMainThread.
                startReceiveMessage();
            } else {
                Toast.makeText(StartUpActivity.this,
                        getString(R.string.msg_bad_net), Toast.LENGTH_LONG)
                        .show();
                // Without a network the sync is skipped, and the user goes straight to
                // MainActivity while this screen finishes.
                gotoMain();
                finish();
            }
        }
    }

    private void gotoMain() {
        // Reuses the launching intent, so its data and extras, such as a VIEW URI or shared
        // content, reach MainActivity; only the target class and flags change.
        Intent intent = getIntent();
        intent.setClass(mContext, MainActivity.class);
        // setFlags replaces whatever flags the launching intent carried instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startReceiveMessage() {
        Intent intent = new Intent();
        intent.setAction(SyncService.SYNC_MESSAGE_NOW);

        intent.setClass(StartUpActivity.this, SyncService.class);
        startService(intent);
    }

    public void reLogin() {

        String token = regProvider.getString("token");

        // The bad-token toast shows only when a token existed; a launch with no token goes to
        // login without a message.
        if (token != null && token.length() > 0) {
            Toast.makeText(
                    StartUpActivity.this,
                    getString(R.string.msg_bad_token),
                    Toast.LENGTH_SHORT
            ).show();
        }

        // 注销小米推送
        Context applicationContext = ProviderFactory.getApplicationContext();
        MiPushRegister.unregister(applicationContext);

        // 注销阿里云推送
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        // Unbinding is skipped when the push service is unavailable or reports no device id.
        if (pushService != null) {
            String deviceId = pushService.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                pushService.unbindAccount();
            }
        }

        // 重置桌面角标
        ShortcutBadger.applyCount(StartUpActivity.this, 0);

        // 清除本地数据库
        ProviderFactory.getConn().clearDatabase();
        // 清除本地所有设置
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // clear() wipes every setting, token included; the flag is written afterwards so it
        // survives, otherwise the version check in onResume would force another relogin.
        regProvider.clear();
        regProvider.setLong("has_relogin_1_133", 1);

        // 转登录Activity
        Intent intent = new Intent();
        intent.setClass(StartUpActivity.this, AuthActivty.class);
        // Started for a result, so onActivityResult decides whether to sync or to close the app.
        startActivityForResult(intent, RC_LOGIN);
    }

    /**
     *  StartUpActivity 登陆Activity返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as backing out of login, finishes this screen and
        // closes all activities through Tools.
        if (requestCode == RC_LOGIN) {
            if (resultCode == RESULT_OK) {
                // 返回OK则执行startReceiveMessage()收消息
                startReceiveMessage();
            } else {
                finish();
                Tools.closeAllActivity();
            }
        }
    }

    /**
     *  onEventMainThread: 在主线程接收消息同步事件. <br/>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        String action = event.action;
        if(action != null && !TextUtils.isEmpty(action)){
            // A failed sync shows the network alert, and its button still continues to
            // MainActivity; a received_message event goes there straight away.
            if (action.equals("ACTION_RECEIVE_FAILED")) {
                Dialogs.textAlert(this,
                        R.string.msg_bad_net,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                gotoMain();
                                StartUpActivity.this.finish();
                            }
                        }).show();
            } else if (action.equals("received_message")) {
                gotoMain();
                finish();
            } else {
                if (action.equals("ACTION_RECEIVE_START")) {
                } else if (action.equals("ACTION_RECEIVE_END")) {
                } else if (action.equals("ACTION_RECEIVE_ANALYZE_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_CORP_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_CORP_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_STAFF_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_STAFF_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_KICK_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_KICK_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_GRP_RESULT_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_GRP_RESULT_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_GRP_EVENT_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_GRP_EVENT_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_MSG_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_MSG_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_WORKFLOW_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_WORKFLOW_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_WORKFLOW_EVENT_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_WORKFLOW_EVENT_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_WORKFLOW_MODULE_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_WORKFLOW_MODULE_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_DONOT_DISTURB_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_DONOT_DISTRUB_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_COLUMN_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_COLUMN_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_PUBLICATION_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_PUBLICATION_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_SALARY_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_SALARY_END")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_QUICKLYREPLY_START")) {
                } else if (action.equals("ACTION_RECEIVE_SAVE_QUICKLYREPLY_END")) {
                }

                // Any action other than the failure and received_message cases ends by clearing
                // the status text.
                startupTextView.setText("");
            }
        }
    }

    /**
     * 合并分享过来的文本与主题. <br/>
     *
     * @param text    text
     * @param content content
     * @return String
     */
    private String handleShareString(String text, String content) {
        // Null or empty inputs become "" so the length comparison and substring below never see
        // null.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        String retString = "";
        // After this swap, text holds the longer string and content the shorter one.
        if (content.length() > text.length()) {
            String tString = text;
            text = content;
            content = tString;
        }

        if (text.contains("http://")
                || text.contains("HTTP://")
                || text.contains("https://")
                || text.contains("HTTPS://")) {
            String tString = text.substring(0, content.length());
            if (tString.equals(content)) {
                retString = text;
            } else {
                retString = content + "\n" + text;
            }
        } else {
            // Without a URL the longer part comes first, so "abc" and "" give "abc\n"; two empty
            // inputs would give just "\n", which is reset to "".
            retString = text + "\n" + content;
            if (retString.equals("\n")) {
                retString = "";
            }
        }
        return retString;
    }

    /**
     * Returns true when the intent carried a handled VIEW link or shared text or images, though
     * onCreate ignores the value; intents without extras or an action return false before any
     * parsing.
     */
    private boolean handleShared(Intent intent) {
        boolean ret = false;

        Bundle b = intent.getExtras();
        if (b == null)
            return ret;

        String action = intent.getAction();
        if (action == null) {
            return ret;
        }

        // startsWith also accepts the exact action string; any parse result other than resultState
        // 2 counts as handled.
        if (action.startsWith(Intent.ACTION_VIEW)) {
            String url = intent.getDataString();
            QivSchemaUtils qivUtils = new QivSchemaUtils();
            QivSchemaUtils.QivSchemaResult result = qivUtils.parse(this, url, "");
            if (result.resultState != 2) {
                ret = true;
            }
        }

        // ACTION_SEND_MULTIPLE begins with the ACTION_SEND string, so this branch serves both, and
        // the equals checks below separate single and multiple streams.
        if (action.startsWith(Intent.ACTION_SEND)) {
            String text = b.getString(Intent.EXTRA_TEXT);
            String content = b.getString(Intent.EXTRA_SUBJECT);
            shareString = handleShareString(text, content);

            if (Intent.ACTION_SEND.equals(action)) {
                intent.getType();

                Uri stream = b.getParcelable(Intent.EXTRA_STREAM);
                if (stream != null) {
                    shareImages = new String[1];
                    shareImages[0] = Tools.getRealPathFromURI(StartUpActivity.this, stream);
                }
            }

            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> streams = b.getParcelableArrayList(Intent.EXTRA_STREAM);
                if (streams != null) {
                    if (streams.size() > 0) {
                        // Copies at most the first 9 URIs: with 12 shared images the array gets 9
                        // slots and the loop stops at index 8.
                        int max = streams.size();
                        if (max > 0) {
                            // 最多取 9 张图片
                            if (max > 9) {
                                shareImages = new String[9];
                            } else {
                                shareImages = new String[max];
                            }

                            for (int i = 0; i < shareImages.length; i++) {
                                Uri data = streams.get(i);
                                shareImages[i] = Tools.getRealPathFromURI(StartUpActivity.this, data);
                            }
                        }
                    }
                }
            }

            // Results are kept in static fields on Tools so later screens can read them after this
            // activity finishes.
            if (TextUtils.isEmpty(shareString) == false) {
                Tools.mShareString = shareString;
                ret = true;
            }

            if (shareImages != null) {
                Tools.mShareImages = shareImages;
                ret = true;
            }
        }
        return ret;
    }
}
