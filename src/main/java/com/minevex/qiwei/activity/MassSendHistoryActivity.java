/*
 * Lists a corp's mass-send history page by page, split into two sections. Rows whose recall flag
 * is 0 come first under a section header, and recalled rows follow under a second header. Page 1
 * is requested in onCreate with the corp id from the Intent, and load-more asks for the next page
 * while hasMoreHistory holds. Each type-74 reply is merged into mDataList using sendedCount and
 * recallCount, so new sent rows land after the existing sent rows and new recalled rows go to the
 * end. Tapping a row opens its URL in PublishItemDetailActivity.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.MassSendHistoryAdapter;
import com.minevex.qiwei.http.models.GetMassHistoryResponse.MassHistoryInfo;
import com.minevex.qiwei.http.models.GetMassHistoryResponse.MassHistoryInfoData;
import com.minevex.qiwei.http.models.GetMassSendHistoryRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetMassHistoryHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PullToRefreshListView;
import com.minevex.qiwei.widget.PullToRefreshListView.OnLoadMoreListener;
import com.minevex.qiwei.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MassSendHistoryActivity extends BaseActivity {
    public static final String ACTION_EXTRA_CORP_ID = "action_extra_corp_id";
    private Toolbar toolbar;
    private TextView titleTextView;
    /**
     * A reply whose count is below this value is taken as the last page.
     */
    private int MAX_COUNT_ONTIME = 10;
    private Context mContext;

    private PullToRefreshListView mListView;
    private ProgressDialog getHistoryProgressDialog;
    MassSendHistoryAdapter mAdapter;
    private List<MassHistoryInfo> mDataList;
    private OnItemClickListener onListItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The list position runs one ahead of the mDataList index, so 1 is subtracted before
            // the lookup. Section header entries are also in mDataList and are reached the same
            // way.
            MassHistoryInfo adInfo = mDataList.get(position - 1);
            Intent intent = new Intent(MassSendHistoryActivity.this, PublishItemDetailActivity.class);
            Bundle data = new Bundle();
            data.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, adInfo.getUrl());
            data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
            data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_SHOW_MENU, false);
            intent.putExtras(data);
            MassSendHistoryActivity.this.startActivity(intent);
        }
    };

    private TextView noAdSendTextView;
    private boolean hasMoreHistory;
    private String curCorpId;
    private RegProvider regProvider;
    private int curPage;
    private int bakPage;

    /**
     * Number of data rows in each section, not counting the headers. The sent count fixes where
     * the next sent rows are inserted.
     */
    private int sendedCount = 0;
    private int recallCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_send_history);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        regProvider = ProviderFactory.getRegProvider(mContext);
        mContext = this;

        regProvider = ProviderFactory.getRegProvider(mContext);
        initToolbar();

        mListView = (PullToRefreshListView) this.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(onListItemClickListener);

        mDataList = new ArrayList<MassHistoryInfo>();
        mAdapter = new MassSendHistoryAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setFooterDividersEnabled(false);
        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is curPage + 1. curPage only advances when a page with rows
                // arrives, so a failed or empty reply makes the next load-more ask for the same
                // page again.
                if (hasMoreHistory) {
                    startMassSendHistory(curPage + 1);
                } else {
                    mListView.onLoadMoreComplete();
                }
            }
        });
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only closes its indicator and does not reload any data.
                mListView.onRefreshComplete();
            }
        });

        mListView.onLoadMoreComplete();

        noAdSendTextView = (TextView) this.findViewById(R.id.noAdSendTextView);
        noAdSendTextView.setVisibility(View.GONE);

        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();

        // The corp id is sent with every history request from this screen.
        curCorpId = data.getString(ACTION_EXTRA_CORP_ID);

        hasMoreHistory = true;
        curPage = 1;
        bakPage = curPage;

        startMassSendHistory(curPage);
    }

    private void startMassSendHistory(int pageIndex) {
        String token = regProvider.getString("token");
        GetMassSendHistoryRequest historyRequest = new GetMassSendHistoryRequest();
        historyRequest.setToken(token);
        historyRequest.setCorpId(curCorpId);
        historyRequest.setType(6);
        // bakPage records the requested page so the reply handler knows which page it belongs to.
        // For example, it can show the empty view only for page 1, and it copies the page into
        // curPage on success.
        bakPage = pageIndex;
        historyRequest.setPageIndex(pageIndex);
        showGetHistoryProgressDialog();
        GetMassHistoryHttpRequest massHistoryHttpRequest = new GetMassHistoryHttpRequest(null, mContext);
        massHistoryHttpRequest.startGetMassHistory(historyRequest);
    }

    private void showGetHistoryProgressDialog() {
        // The dialog is created once on first use and reused for every later request.
        if (null == getHistoryProgressDialog) {
            getHistoryProgressDialog = new ProgressDialog(mContext);
            getHistoryProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            getHistoryProgressDialog.setMessage(this.getString(R.string.phone_paper_get_detail));
            getHistoryProgressDialog.setCanceledOnTouchOutside(false);
            getHistoryProgressDialog.setCancelable(true);
        }
        getHistoryProgressDialog.show();
    }

    private void dismissGetHistoryProgressDialog() {
        if (null != getHistoryProgressDialog) {
            getHistoryProgressDialog.dismiss();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.phone_paper_sendhistory);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(74);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        HttpResponse response = (HttpResponse) event.object;
        long code = response.getCode();
        // Replies of other event types pass through without any change here.
        if (event.httpEventType == 74) {
            dismissGetHistoryProgressDialog();
            // The load-more indicator is closed for every type-74 reply, whether or not its code
            // is 0.
            mListView.onLoadMoreComplete();

            if (code == 0) {
                MassHistoryInfoData data = (MassHistoryInfoData) response.getResponseData();
                LinkedList<MassHistoryInfo> infos = data.getData();
                if (infos.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    noAdSendTextView.setVisibility(View.GONE);
                    curPage = bakPage;
                    // The server's count decides the end, not the size of infos. For example, a
                    // count of 7 is below 10, so hasMoreHistory becomes false and load-more stops
                    // asking.
                    if (data.getCount() < MAX_COUNT_ONTIME) {
                        hasMoreHistory = false;
                    }
                    LinkedList<MassHistoryInfo> sendedInfo = new LinkedList<MassHistoryInfo>();
                    LinkedList<MassHistoryInfo> recallInfo = new LinkedList<MassHistoryInfo>();
                    for (MassHistoryInfo adInfo : infos) {
                        adInfo.setSectionTypeShow(MassSendHistoryAdapter.TYPE_INFO);
                        if (0 == adInfo.getRecall()) {
                            sendedInfo.add(adInfo);
                        } else {
                            recallInfo.add(adInfo);
                        }
                    }
                    if (sendedInfo.size() > 0) {
                        // The first sent rows get a header at index 0 and are placed from index 1.
                        // Later pages are inserted at sendedCount + 1, directly after the last
                        // sent row and ahead of the recall section. For example, with 10 sent rows
                        // the header is at 0, the rows fill 1 to 10, and new rows start at 11.
                        if (0 == sendedCount) {
                            MassHistoryInfo adInfo = new MassHistoryInfo();
                            adInfo.setSectionTypeShow(MassSendHistoryAdapter.TYPE_SECTION);
                            adInfo.setRecall(0);
                            mDataList.add(0, adInfo);
                            mDataList.addAll(1, sendedInfo);
                        } else {
                            mDataList.addAll(sendedCount + 1, sendedInfo);
                        }
                        sendedCount += sendedInfo.size();
                    }
                    if (recallInfo.size() > 0 ) {
                        // The recall section always sits at the end of the list. Its header is
                        // appended the first time recalled rows arrive, and later recalled rows
                        // are simply appended after it.
                        if(0 == recallCount){
                            MassHistoryInfo adInfo = new MassHistoryInfo();
                            adInfo.setSectionTypeShow(MassSendHistoryAdapter.TYPE_SECTION);
                            adInfo.setRecall(1);
                            mDataList.add(adInfo);
                            mDataList.addAll(recallInfo);
                        } else {
                            mDataList.addAll(recallInfo);
                        }
                        recallCount +=recallInfo.size();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty page stops further load-more requests. The empty view is shown
                    // only when page 1 was requested; a later empty page keeps the rows shown.
                    hasMoreHistory = false;
                    if (bakPage == 1) {
                        mListView.setVisibility(View.GONE);
                        noAdSendTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Footer dividers are shown only while more pages may follow.
                if (hasMoreHistory) {
                    mListView.setFooterDividersEnabled(true);
                } else {
                    mListView.setFooterDividersEnabled(false);
                }
            } else {
                // An error code on page 1 replaces the list with the empty-history text. On later
                // pages the rows already shown are kept.
                if (bakPage == 1) {
                    mListView.setVisibility(View.GONE);
                    noAdSendTextView.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        // A failure only closes the spinner. curPage is left unchanged, so the next load-more
        // retries the same page.
        dismissGetHistoryProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the list that Tools keeps, mirroring the Tools.addActivity
        // call in onCreate.
        Tools.removeActivity(this);
        super.onDestroy();
    }
}
