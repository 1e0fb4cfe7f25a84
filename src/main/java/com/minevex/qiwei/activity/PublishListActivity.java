/*
 * Lists the stored items of one app type and opens each in a detail screen, marking it read.
 * onCreate reads the type from the launching intent, sets the toolbar title and starts
 * PublishListLoader. That AsyncTask queries the database on a background thread, keeps only rows
 * whose content parses as PublishInfo JSON, then creates or refreshes the adapter on the UI
 * thread. A row click marks the item read in the database and in memory, then rewrites the unread
 * count of the matching message session. onDestroy recycles the bitmaps held in the adapter's
 * static image cache.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.PublishListAdapter;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PublishListActivity extends BaseActivity {
    /**
     * Read from the APP_TYPE extra and used to query the database, pick the title, pick the
     * session id and tag the detail intent; 24 selects the report title and session "-3", any
     * other value the publish title and session "-2".
     */
    int appType = 0;

    private ListView listView;

    private PublishListAdapter publishListAdapter;

    private PublishListLoader publishListLoader;

    private RegProvider regProvider;

    private List<AppInfo> appInfoList;

    public static final String APP_TYPE = "app_type_extra";

    private Toolbar toolbar;

    private TextView titleTextView;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The defaults match the field initializers; this runs before onResume, so
        // applyScrollListener sees the restored flags.
        pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
        pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so flags restored after onCreate take effect.
        applyScrollListener();
    }

    protected boolean pauseOnScroll = false;

    protected boolean pauseOnFling = true;

    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";

    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

    private void applyScrollListener() {
        // Replaces any earlier scroll listener; the image loader pauses while the list scrolls or
        // flings, as the two flags say.
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), pauseOnScroll, pauseOnFling));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publish_list);
        // Must run before the title is set, because it assigns titleTextView.
        initToolbar();
        Tools.addActivity(this);

        // The layout must contain a ListView with the platform list id.
        listView = (ListView) findViewById(android.R.id.list);

        /*add item click listener*/
        listView.setOnItemClickListener(onListItemClickListener);

        regProvider = ProviderFactory.getRegProvider(this);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; if the APP_TYPE key is absent, getInt returns 0
        // and the publish title is used.
        appType = bundle.getInt(APP_TYPE);

        String title = getResources().getString(R.string.tab_publishInfo);
        if (appType == 24) {
            title = getResources().getString(R.string.tab_reportInfo);
        }

        titleTextView.setText(title);

        // Only warns; the list still loads.
        if (!Tools.ExistSDCard()) {
            Toast.makeText(this, getString(R.string.msg_sd_card_unmounted_tip), Toast.LENGTH_SHORT).show();
        }

        loadPublishList();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishListActivity.this.finish();
            }
        });
    }

    private void loadPublishList() {

        // A running loader is cancelled, so its onPostExecute does not run, and the adapter is
        // dropped so the new loader builds a fresh one.
        if (publishListLoader != null) {
            publishListLoader.cancel(true);
            publishListAdapter = null;

        }
        publishListLoader = new PublishListLoader();
        publishListLoader.execute();
    }

    /**
     * the onclick event of toolbar return
     *
     * @param view
     */
    public void onGoBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
        // The cache is static and shared by every instance; each value's get() may return null, so
        // only live, unrecycled bitmaps are recycled before the map is emptied.
        if (PublishListAdapter.imagcache !=null && PublishListAdapter.imagcache.size() >0) {
            Set<String> keys = PublishListAdapter.imagcache.keySet();
            for (String key : keys) {
                Bitmap bitmap=PublishListAdapter.imagcache.get(key).get();
                if (bitmap!=null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
            PublishListAdapter.imagcache.clear();
        }

    }

    /**
     * The clicked row's view holder, set as the view tag, supplies the AppInfo; any exception
     * stops the navigation.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        /*点击listView中的某一个item，进行页面跳转*/
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            try {
                AppAO appAO = new AppAO(ProviderFactory.getConn());
                PublishListAdapter.PublishListViewHolder publishView = (PublishListAdapter.PublishListViewHolder) v.getTag();
                AppInfo postInfo = publishView.appInfo;
                // The read flag is written to the database before the intent is built, so the
                // unread count below already excludes this item.
                appAO.updateIsReadState(postInfo.getGuid());

                Intent intent = new Intent();

                intent.setClass(PublishListActivity.this, PublishItemDetailActivity.class);
                Bundle data = new Bundle();
                //跳转到PublishItemDetailActivity页面，且定位到制定的RL
                data.putString(PublishItemDetailActivity.urlKey, postInfo.getUrl());

                // If the content parses to null, the detail intent carries only the URL, with no
                // title, type or guid.
                AppGetResponse.PublishInfo publishInfo = ProviderFactory.getGson().fromJson(postInfo.getContent(), AppGetResponse.PublishInfo.class);

                if (publishInfo != null) {
                    data.putString(PublishItemDetailActivity.PUBLISH_TITLE, publishInfo.getTitle());
                    data.putInt(PublishItemDetailActivity.PUBLISH_TYPE, appType);
                    data.putString(PublishItemDetailActivity.PUBLISH_GUID, postInfo.getGuid());
                }

                // Updates the in-memory item and hides the unread marker so the row shows as read
                // without reloading the list.
                postInfo.setIsread(1);
                publishView.hasReadTextView.setVisibility(View.GONE);
                updateAppCount();
                intent.putExtras(data);
                startActivity(intent);

            } catch (Exception e) {
                // With no SD card an alert explains the failure; otherwise the stack trace is only
                // printed.
                if (!Tools.ExistSDCard()) {
                    Dialogs.textAlert(PublishListActivity.this, R.string.msg_sdcard_unmount, null).show();
                } else {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * 用未读公告数更新消息列表中对应会话的新消息数
     */
    public void updateAppCount() {
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        AppAO appAO = new AppAO(ProviderFactory.getConn());
        int count = appAO.getNotReadAppCount(appType);
        String sid = "-2";
        if (appType == 24) {
            sid = "-3";
        }
        messageAO.updateSessionNewMessageCountBySidAndSessionType(sid, count, 2);
    }

    /**
     * 使用异步加载数据库
     */
    private class PublishListLoader extends AsyncTask<Object, Object, List<AppInfo>> {

        @Override
        protected List<AppInfo> doInBackground(Object... params) {

            AppAO appAO = new AppAO(ProviderFactory.getConn());
            // The field is assigned on the background thread and is replaced below by the filtered
            // list.
            appInfoList = appAO.getAppInfoListByType(appType);

            /*去掉json格式转化错误的公告*/
            List<AppInfo> tempAppInfos = new ArrayList<AppInfo>();
            for (AppInfo appInfo : appInfoList) {
                AppGetResponse.PublishInfo publishInfo;
                try {
                    // Rows with malformed JSON are skipped; a null result, as Gson returns for
                    // empty content, is dropped as well.
                    publishInfo = ProviderFactory.getGson().fromJson(appInfo.getContent(), AppGetResponse.PublishInfo.class);
                } catch (JsonSyntaxException e) {
                    continue;
                }
                if (publishInfo != null){
                    tempAppInfos.add(appInfo);
                }
            }
            appInfoList = tempAppInfos;

            return appInfoList;
        }

        @Override
        protected void onPostExecute(List<AppInfo> appInfos) {
            // The adapter is null on the first load or after loadPublishList reset it; then it is
            // built and attached, otherwise the existing adapter gets the new list.
            if (publishListAdapter == null) {
                publishListAdapter = new PublishListAdapter(PublishListActivity.this, R.layout.publish_item, appInfos);
                listView.setAdapter(publishListAdapter);
            } else {
                publishListAdapter.updatePostLists(appInfos);
            }
        }
    }

}
