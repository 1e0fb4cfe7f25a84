/*
 * Shows the items of one column, loaded for a corp and column id taken from the launch intent. The
 * items are posts, system mails and links, and clicking one opens the matching view. A
 * ColumnDataLoader task reads the rows off the main thread and swaps them into mDataList, the list
 * the adapter watches. Loads happen on every resume, on each received_message event and whenever a
 * post popup closes. Each load cancels the one before it. Opening an item marks it read and
 * rewrites the unread count kept on the column's session row, so the next load and the session
 * list both show the new state.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ColumnListAdapter;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SystemMailAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ColumnListActivity extends BaseActivity {
    private Context mContext;
    private ListView mListView;
    private ArrayList<AppInfo> mDataList;
    private ColumnListAdapter mAdapter;
    private ColumnDataLoader dataLoader;

    private PopupWindow mPopupWindow;
    private TextView titleTextView;
    private TextView emptyTextView;

    private LinearLayout emptyLayout;

    /**
     * Column whose items are listed; positive ids load by corp and column, zero or negative ids
     * take the column-only path in ColumnDataLoader.
     */
    private long mColumnId;
    private String mCorpId;
    /**
     * Set when the column id or corp id is missing; it stops refreshColumnList from starting any
     * load while the closing dialog is up.
     */
    private boolean isInvalidColumn;

    /**
     * Sentinel returned by getLong when the COLUMN_ID extra is absent, so a missing extra can be
     * told apart from a real id.
     */
    private static long invalidId = -1111111111;

    public static final String COLUMN_CORP_ID = "column_corp_id";
    public static final String COLUMN_ID = "column_id";
    public static final String COLUMN_TITLE = "column_title";
    public static final String SESSION_TYPE = "session_type";

    //需要加入企业的返回码
    public static final int RC_NEED_JOIN_CORPS = 1004;

    private Toolbar toolbar;
    /**
     * Read with getInt and no default, so it is 0 when the extra is absent; it is passed on to the
     * session count update and to the detail screen.
     */
    private int sessionType;

    /**
     * Reads the column from the extras, or from the intent action when there are no extras, then
     * checks it before any load can run; the first load itself starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_list);
        // Takes the sync's received_message while shown, so the open list reloads (onResume reloads it on return).
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        // Must run before the title is set below, because it is what assigns titleTextView.
        initToolbar();

        mContext = ColumnListActivity.this;

        Tools.addActivity(this);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(onListItemClickListener);

        mDataList = new ArrayList<AppInfo>();
        mAdapter = new ColumnListAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);

        isInvalidColumn = false;
        Bundle bundle = getIntent().getExtras();

        String title = "";
        if (bundle != null) {
            mColumnId = bundle.getLong(COLUMN_ID, invalidId);
            mCorpId = bundle.getString(COLUMN_CORP_ID);
            title = bundle.getString(COLUMN_TITLE);
            sessionType = bundle.getInt(SESSION_TYPE);
        } else {
            // With no extras, only the action "-10000000001" is recognised; it loads that column's
            // session (type 2) to get the corp id, title and session type.
            String action = this.getIntent().getAction();
            if ((!TextUtils.isEmpty(action)) && (action.equals("-10000000001"))) {
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                Session session = messageAO.getSessionBySidAndSessionType("-10000000001", 2);
                mColumnId = -10000000001L;
                mCorpId = session.getCorpId();
                title = session.getTitle();
                sessionType = session.getSessionType();
            }
        }

        titleTextView.setText(title);

        // Either missing piece makes the column unusable: the flag blocks loading and the dialog's
        // button closes the activity.
        if ((mColumnId == invalidId) || (TextUtils.isEmpty(mCorpId))) {
            isInvalidColumn = true;
            Dialogs.textAlert(mContext, R.string.msg_invalid_column_id, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ColumnListActivity.this.finish();
                }
            }).show();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView)toolbar.findViewById(R.id.chatTitleTextView);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reloads each time the activity comes to the front, so read states changed in a child
     * activity show up on return.
     */
    @Override
    protected void onResume() {
        refreshColumnList();
        super.onResume();
    }

    /**
     * Cancelling the running task with cancel(true) makes AsyncTask skip its onPostExecute, so an
     * older, slower load cannot overwrite the list filled by the newest one.
     */
    private void refreshColumnList() {
        if (isInvalidColumn == false) {
            if (dataLoader != null) {
                dataLoader.cancel(true);
                dataLoader = null;
            }

            dataLoader = new ColumnDataLoader();
            dataLoader.execute("startLoader");
        }
    }

    /**
     * The cancel result of this activity is handled in onActivityResult.
     */
    private void showNeedJoinCorps() {
        Intent intent = new Intent();
        intent.setClass(ColumnListActivity.this, NeedJoinCorpsActivity.class);
        this.startActivityForResult(intent, RC_NEED_JOIN_CORPS);
    }

    /**
     * Marks the post read first, then builds a full-screen popup from the post's JSON content;
     * closing the popup reloads the list so the read state appears.
     */
    private void showPostInfo(AppInfo postInfo, View v) {
        updateAppCount(postInfo);

        //创建一个PopuWidow对象
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.post_item_detail, null);

        TextView appTitleTextView = (TextView) view.findViewById(R.id.postTitleTextView);
        TextView appContextTextView = (TextView) view.findViewById(R.id.post_item_content);
        TextView appCorpNameTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView appShortCorpNameTextView = (TextView) view.findViewById(R.id.postCreaterTextView);
        TextView appCreateTimeTextView = (TextView) view.findViewById(R.id.postCreateTimeTextView);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.post_item_linear);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        int sdkversion = Tools.getAndroidSDKVersion();
        if (sdkversion >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        linearLayout.setClickable(true);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // The stored content is JSON parsed as a PostInfo; its title, inscribe, type and text fill
        // the popup.
        AppGetResponse.PostInfo postContentInfo = ProviderFactory.getGson().fromJson(postInfo.getContent(), AppGetResponse.PostInfo.class);
        String title = postContentInfo.getTitle();
        appTitleTextView.setText(title);
        String corpId = postInfo.getCorpId();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Corp corp = contactAO.getSingleCorp(corpId);

        // Defaults that apply when no later rule overrides them: empty corp name and inscribe, and
        // the app-file label as the type suffix.
        String corpName = "";
        String inscribe = "";
        String typescribe = getString(R.string.msg_app_file);
        if (corp != null) {
            corpName = corp.getCorpName();
            inscribe = corp.getShortName();
        }
        // Sender "0" replaces the corp's names with the post title and the app name, even when the
        // corp was found.
        if (postInfo.getSender().equals("0")) {
            corpName = title;
            inscribe = getString(R.string.app_name);
        }
        boolean isSystemMail = false;
        // Type -1 is a mail: from sender "0" it is shown under the fixed label with no type
        // suffix; from anyone else it shows the title with the administrator label.
        if (postInfo.getType() == -1) {
            if (postInfo.getSender().equals("0")) {
                corpName = new String("系统通知");
                isSystemMail = true;
            } else {
                corpName = title;
                inscribe = getString(R.string.administrator);
            }
        }

        // A non-blank inscribe in the content overrides every choice made above, and a non-blank
        // type does the same for the suffix.
        if (postContentInfo.getInscribe() != null && postContentInfo.getInscribe().trim().length() > 0) {
            inscribe = postContentInfo.getInscribe();
        }

        if (postContentInfo.getType() != null && postContentInfo.getType().trim().length() > 0) {
            typescribe = postContentInfo.getType();
        }

        if (isSystemMail) {
            appCorpNameTextView.setText(corpName);
        } else {
            appCorpNameTextView.setText(corpName + typescribe);
        }
        appShortCorpNameTextView.setText(inscribe + getString(R.string.msg_app_qiv_push));
        appCreateTimeTextView.setText(StringUtils.friendlyTime(postInfo.getSendtime()));
        appContextTextView.setText(postContentInfo.getContext());
        Linkify.addLinks(appContextTextView, Linkify.ALL);

        // The last argument makes the popup focusable. The non-null background drawable is what
        // lets the window react to outside touches and the back key.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setContentView(view);
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        mPopupWindow.update();
        // A touch outside the popup closes it and is consumed; every other touch goes on to the
        // popup's own views.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refreshColumnList();
            }
        });
    }

    /**
     * Opens the detail screen for the item's URL. If the content does not parse to a PublishInfo,
     * only the URL is passed on. Any exception while building the intent or starting the activity
     * is swallowed, and an alert shows only when no SD card is present.
     */
    private void showColumnWeView(AppInfo appInfo) {
        final AppInfo postInfo = appInfo;
        try {
            Intent intent = new Intent();
            intent.setClass(ColumnListActivity.this, PublishItemDetailActivity.class);
            Bundle data = new Bundle();
            data.putString(PublishItemDetailActivity.urlKey, postInfo.getUrl());
            AppGetResponse.PublishInfo publishInfo = ProviderFactory.getGson().fromJson(postInfo.getContent(), AppGetResponse.PublishInfo.class);
            if (publishInfo != null) {
                data.putString(PublishItemDetailActivity.PUBLISH_TITLE, publishInfo.getTitle());
                data.putInt(PublishItemDetailActivity.PUBLISH_TYPE, appInfo.getType());
                data.putString(PublishItemDetailActivity.PUBLISH_GUID, postInfo.getGuid());
                data.putLong(PublishItemDetailActivity.COLUMN_ID, postInfo.getColumnId());
                data.putInt(PublishItemDetailActivity.SESSION_TYPE, sessionType);
                data.putString(PublishItemDetailActivity.CORP_ID, postInfo.getCorpId());
                if (!TextUtils.isEmpty(postInfo.getUserId())) {
                    data.putString(PublishItemDetailActivity.PUBLISH_USER_ID, postInfo.getUserId());
                }
            }

            // Marks the in-memory list item as read before leaving.
            postInfo.setIsread(1);
            intent.putExtras(data);
            ColumnListActivity.this.startActivity(intent);
        } catch (Exception e) {
            if (!Tools.ExistSDCard()) {
                Dialogs.textAlert(mContext, R.string.msg_sdcard_unmount, null).show();
            }
        }
    }

    /**
     * Clears the unread state of the entry with guid "-2". The screen is started with request code
     * 0, which onActivityResult ignores.
     */
    private void showNewVersionWeb(AppInfo tInfo) {
        AppAO appAO = new AppAO(ProviderFactory.getConn());
        appAO.updateIsReadState("-2");

        Intent intent = new Intent();
        intent.setClass(ColumnListActivity.this, SysyItemActivity.class);
        this.startActivityForResult(intent, 0);
    }


    public void onGoBackClick(View view) {
        this.finish();
    }

    /**
     * Marks one item read, recounts the unread items of its column and stores that count on the
     * session whose sid is the column id. For example, item X in column 42 with 3 unread items
     * becomes read, and session "42" gets a count of 2.
     */
    public void updateAppCount(AppInfo tInfo) {
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        AppAO appAO = new AppAO(ProviderFactory.getConn());
        appAO.updateIsReadState(tInfo.getGuid());

        int count = appAO.getUnreadAppInfoCount(tInfo.getColumnId());
        String sid = String.valueOf(tInfo.getColumnId());
        messageAO.updateSessionNewMessageCountBySidAndSessionType(sid, count, sessionType);
    }

    @Override
    protected void onDestroy() {
        Tools.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Only a cancel from the join-corps screen raises the need_update_fragments flag in the
     * register store.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_NEED_JOIN_CORPS && resultCode == Activity.RESULT_CANCELED) {
            //刷新session界面
            ProviderFactory.getRegProvider().setLong("need_update_fragments", 1L);
        }
    }


    /**
     * Any other event action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        if (!TextUtils.isEmpty(event.action) && event.action.equals("received_message")) {
            refreshColumnList();
        }
    }

    /**
     * Sorts newest first by send time. For example, times 200 and 100 compare as -1, so 200 comes
     * first. Comparing the values directly, rather than subtracting them, avoids long overflow.
     */
    class AppSortByTimestamp implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo appInfo1, AppInfo appInfo2) {
            return (appInfo1.getSendtime() > appInfo2.getSendtime()) ? -1 : (appInfo1.getSendtime() < appInfo2.getSendtime()) ? 1 : 0;
        }
    }

    /**
     * Picks what to open from the item's type. Types other than 21, -1, 22 and 24 do nothing.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AppInfo info = mDataList.get(position);
            info.getaType();
            int type = info.getType();


            // In type 21, guid "-1" marks the item read and asks the user to join a corp, guid
            // "-2" opens the new-version screen, and other items open as a popup or as a web
            // detail, depending on whether they have a URL.
            if (type == 21) {
                if (info.getGuid().equals("-1")) {
                    info.setIsread(1);
                    updateAppCount(info);
                    showNeedJoinCorps();
                } else if (info.getGuid().equals("-2")) {
                    showNewVersionWeb(info);
                } else if (TextUtils.isEmpty(info.getUrl())) {
                    showPostInfo(info, v);
                } else {
                    showColumnWeView(info);
                }
            }

            // Type -1 items are mails, so the mail store is marked read before the popup marks the
            // app entry read as well.
            if (type == -1) {
                SystemMailAO mailAO = new SystemMailAO(ProviderFactory.getConn());
                mailAO.setSystemMailIsRead(info.getGuid());
                showPostInfo(info, v);
            }

            if (type == 22 || type == 24) {
                showColumnWeView(info);
            }
        }
    };

    /**
     * Builds its results in its own list off the main thread; only onPostExecute, which runs on
     * the main thread, touches mDataList, because the adapter reads that list.
     */
    private class ColumnDataLoader extends AsyncTask<String, Integer, String> {
        private ArrayList<AppInfo> tDataList;

        @Override
        protected String doInBackground(String... params) {
            AppAO appAO = new AppAO(ProviderFactory.getConn());
            // A positive column id loads the corp's items for that column; any other id loads by
            // column alone.
            if (mColumnId > 0) {
                tDataList = appAO.getAppInfoBySenderAndColumnId(mCorpId, mColumnId);
            }else{
                tDataList = appAO.getAppInfoListByColumnId(mColumnId);
                SystemMailAO mailAO = new SystemMailAO(ProviderFactory.getConn());
                List<AppInfo> mailInfos = mailAO.getAppInfosByMails();
                // System mails are merged in only for column -10000000001, and the list is
                // re-sorted by time only when mails were added.
                if(mailInfos.size()>0&&mColumnId==-10000000001L){
                    tDataList.addAll(mailInfos);
                    Collections.sort(tDataList, new AppSortByTimestamp());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing and refilling keeps the same list instance that the adapter was built with,
            // so notifyDataSetChanged sees the new rows.
            mDataList.clear();
            mDataList.addAll(tDataList);

            if (mDataList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                // When the list is empty, column -10000000001 shows its own empty text in place of
                // the general one.
                String emptyStr = "暂无栏目信息";
                if (mColumnId == -10000000001L) {
                    emptyStr = "公告栏正在被闲置";
                }
                emptyTextView.setText(emptyStr);
                mAdapter.notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }
    }
}
