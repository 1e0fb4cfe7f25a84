/*
 * Shows a paged list of content send records for one corp and one manager, and treats any page
 * with fewer than ten entries as the last. onCreate reads the corp id from the intent and looks up
 * the user's role bits in the local contact store. It then either requests page 1 for the current
 * user or first opens ManagerListActivity to pick a manager. The picked id comes back in
 * onActivityResult, which resets paging and reloads. Requests are sent without waiting, and their
 * results arrive in processHttpSuccess or preProcessHttpResult, which grow mDataList, switch the
 * empty view and decide whether load-more may fetch another page.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ManagerSendAdHistoryAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.GetManagerResponse;
import com.minevex.qiwei.http.models.GetManagerSendHistoryResponse;
import com.minevex.qiwei.http.models.GetManagerSendHistroyRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetManagerSendHistoryHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 承载营销内容发送历史查看
 *
 */
public class ManagerSendHistoryActivity extends BaseActivity {
    /**
     * Intent extra key for the corp id; onCreate reads it from the extras bundle, so callers must
     * supply extras or onCreate fails on a null bundle.
     */
    public static final String ACTION_EXTRA_CORP_ID = "action_extra_corp_id";
    private String TAG = ManagerSendHistoryActivity.class.getSimpleName();

    private Context mContext;

    private Toolbar toolbar;
    private TextView titleTextView;

    private PullToRefreshListView mListView;
    private ManagerSendAdHistoryAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; rows are appended only from successful pages with data
     * and cleared when another manager is picked.
     */
    private List<GetManagerSendHistoryResponse.ManagerAdInfo> mDataList;
    private RegProvider regProvider;
    private String curCorpId;
    /**
     * Manager whose history is requested: the signed-in user's uid at first, replaced by the id
     * picked in ManagerListActivity.
     */
    private String curManagerId;
    private boolean isRootManager;                  // 当前用户是否是主管理员
    private TextView noAdSendTextView;              // 没有发送记录
    // 获取发送记录的相关变量
    private int curPage;
    /**
     * Page number of the request in flight. curPage takes this value only once a page with data
     * arrives, so a failed request is retried by the next load-more; e.g. curPage 2, request for
     * page 3 fails, curPage stays 2 and load-more asks for page 3 again.
     */
    private int bakPage;
    /**
     * Cleared once a page returns fewer than MAX_COUNT_ONTIME entries or none; set true again only
     * when a manager is picked.
     */
    private boolean hasMoreHistory;
    /**
     * Page-fullness threshold: a page with count 7 ends paging, while a page with count 10 leaves
     * load-more enabled.
     */
    private int MAX_COUNT_ONTIME = 10;
    private ProgressDialog getHistoryProgressDialog;
    /**
     * Set when the user reached this screen only through the manager picker; onActivityResult then
     * closes the screen if the picker is cancelled while nothing is shown.
     */
    private boolean onlyPaperCheck = false;         // 只处理纸质内容审批弹窗

    // 选择主管id
    public static final int RC_MANAGER_LIST = 11001;
    private LinkedList<GetManagerResponse.ManagerInfo> managerList;


    /**
     * 列表项目点击监听
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {

            // List positions are one ahead of mDataList indices, so position 1 opens
            // mDataList.get(0).
            GetManagerSendHistoryResponse.ManagerAdInfo adInfo =
                    mDataList.get(position - 1);
            // Opens the record's URL in PublishItemDetailActivity with its menu hidden.
            Intent intent = new Intent(ManagerSendHistoryActivity.this,
                    PublishItemDetailActivity.class);
            Bundle data = new Bundle();
            data.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, adInfo.getAdUrl());
            data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
            data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_SHOW_MENU, false);
            intent.putExtras(data);
            startActivity(intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_send_history);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);

        mContext = this;

        regProvider = ProviderFactory.getRegProvider(mContext);

        initToolbar();

        mListView = (PullToRefreshListView) findViewById(android.R.id.list);

        mListView.setOnItemClickListener(onListItemClickListener);
        mDataList = new ArrayList<>();
        mAdapter = new ManagerSendAdHistoryAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);
        // Footer dividers start off and are switched on by processHttpSuccess only while more
        // history remains.
        mListView.setFooterDividersEnabled(false);

        mListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {

            public void onLoadMore() {

                // 还有更多历史则请求下一页，否则结束加载状态
                if (hasMoreHistory) {
                    startManagerSendHistory(curPage + 1);
                } else {
                    mListView.onLoadMoreComplete();
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            public void onRefresh() {
                // Pull-to-refresh only ends the refreshing state; it neither reloads nor clears
                // the list.
                mListView.onRefreshComplete();
            }
        });
        mListView.onLoadMoreComplete();

        noAdSendTextView = (TextView) findViewById(R.id.noAdSendTextView);
        noAdSendTextView.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        curCorpId = bundle.getString(ACTION_EXTRA_CORP_ID);
        // Paging starts at page 1 with load-more allowed; bakPage also starts at 1, so an empty or
        // failed first page shows noAdSendTextView.
        hasMoreHistory = true;

        curManagerId = regProvider.getString("uid");
        curPage = 1;
        bakPage = curPage;

        // 获取当前用户权限
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // The corp must exist in the local contact store; its role value is a bit mask tested
        // below.
        Corp curCorp = contactAO.getSingleCorp(curCorpId);
        int userRole = curCorp.getUserRoles();

        // 是否有主管权限
        if ((userRole & 0x800) == 2048) {
            isRootManager = true;
        } else {
            isRootManager = false;
        }

        // Bit 0x400 is checked first, so a user with both bits loads their own history at once.
        // With only 0x800 the picker opens and nothing is requested until a manager is picked.
        // With neither bit no request is made and the list stays empty.
        if ((userRole & 0x400) == 1024) {
            // 营销管理员
            onlyPaperCheck = false;

            startManagerSendHistory(curPage);
        } else if ((userRole & 0x800) == 2048) {
            // 纸质审批员，弹出营销主管列表
            onlyPaperCheck = true;

            Bundle mabundle = new Bundle();
            mabundle.putString(ACTION_EXTRA_CORP_ID, curCorpId);
            Intent intent = new Intent();
            intent.setClass(mContext, ManagerListActivity.class);
            intent.putExtras(mabundle);
            startActivityForResult(intent, RC_MANAGER_LIST);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 初始化工具条
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.phone_paper_sendhistory);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        // 使用自定义的Toolbar时需add下面几行
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagerSendHistoryActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only users with bit 0x800 get this item, which reopens the manager picker; picking
        // someone resets the list in onActivityResult.
        if (isRootManager) {
            MenuItem menuItem = menu.add("History");
            menuItem.setIcon(R.drawable.ic_manager_list);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    //手动弹出营销主管列表
                    Bundle mabundle = new Bundle();
                    mabundle.putString(ACTION_EXTRA_CORP_ID, curCorpId);
                    Intent intent = new Intent();
                    intent.setClass(mContext, ManagerListActivity.class);
                    intent.putExtras(mabundle);
                    startActivityForResult(intent, RC_MANAGER_LIST);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return true;
                }
            });
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * 获取发送历史
     *
     * @param currentPage
     */
    private void startManagerSendHistory(int currentPage) {
        // Builds the request from the stored token, curCorpId and curManagerId, records the page
        // in bakPage, shows the spinner and sends it; the result comes later through
        // processHttpSuccess or preProcessHttpResult, not as a return value.
        String token = regProvider.getString("token");
        GetManagerSendHistroyRequest getManagerSendHistroyRequest = new GetManagerSendHistroyRequest();
        getManagerSendHistroyRequest.setToken(token);
        getManagerSendHistroyRequest.setCorpId(curCorpId);
        getManagerSendHistroyRequest.setManagerId(curManagerId);

        bakPage = currentPage;
        getManagerSendHistroyRequest.setPageIndex(currentPage);

        showGetHistoryProgressDialog();
        GetManagerSendHistoryHttpRequest getManagerSendHistoryHttpRequest
                = new GetManagerSendHistoryHttpRequest(null, mContext);
        getManagerSendHistoryHttpRequest.startGetManagerSendHistory(getManagerSendHistroyRequest);
    }

    /**
     * 显示获取历史进度条
     */
    private void showGetHistoryProgressDialog() {
        // The dialog is created once and reused; back can cancel it, but a touch outside cannot.
        if (getHistoryProgressDialog == null) {
            getHistoryProgressDialog = new ProgressDialog(mContext);
            getHistoryProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            getHistoryProgressDialog.setCanceledOnTouchOutside(false);
            getHistoryProgressDialog.setCancelable(true);
        }
        getHistoryProgressDialog.show();
    }

    /**
     * 取消获取历史进度条
     */
    private void dismissGetHistoryProgressDialog() {
        if (getHistoryProgressDialog != null) {
            getHistoryProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_MANAGER_LIST) {
            if (resultCode == RESULT_OK) {
                // A non-empty manager id restarts paging from page 1 and empties the list before
                // the new request, so rows of two managers never mix; an empty id changes nothing.
                String tManagerId = data.getExtras().getString(ManagerListActivity.RETURN_MANAGER_ID);
                if (!TextUtils.isEmpty(tManagerId)) {
                    curManagerId = tManagerId;

                    curPage = 1;
                    bakPage = 1;
                    hasMoreHistory = true;
                    mDataList.clear();
                    mAdapter.notifyDataSetChanged();

                    startManagerSendHistory(curPage);
                }
            } else {
                // A cancelled picker closes the screen only for a user who came in through the
                // picker and has nothing shown; everyone else keeps the current list.
                if (onlyPaperCheck) {
                    if (mDataList == null || mDataList.size() == 0) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Tools.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 初始化HTTP请求Map
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds HTTP type 63 to the types handled here, so history responses reach
        // processHttpSuccess.
        needProcessedHttpTypes.add(Integer.valueOf(63));
    }

    /**
     * HTTP请求成功后，对指定的HTTP类型进行对应的操作
     *
     * @param event
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        HttpResponse response = (HttpResponse) event.object;
        long code = response.getCode();

        // 取消进度条
        dismissGetHistoryProgressDialog();
        // Every response ends the spinner and the load-more state, whatever its code.
        mListView.onLoadMoreComplete();
        if (code == 0L) {
            GetManagerSendHistoryResponse.ManagerAdInfoData adInfoData = (GetManagerSendHistoryResponse.ManagerAdInfoData) response.getResponseData();
            LinkedList<GetManagerSendHistoryResponse.ManagerAdInfo> adInfoList = adInfoData.getData();

            // Paging follows the count field, not adInfoList's size; e.g. a request for page 1
            // with count 4 sets curPage to 1, appends four rows and turns hasMoreHistory false.
            if (adInfoData.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                noAdSendTextView.setVisibility(View.GONE);

                curPage = bakPage;
                // 不足一页则没有更多历史
                if (adInfoData.getCount() < MAX_COUNT_ONTIME) {
                    hasMoreHistory = false;
                }

                for (GetManagerSendHistoryResponse.ManagerAdInfo adInfo : adInfoList) {
                    mDataList.add(adInfo);
                }

                mAdapter.notifyDataSetChanged();

            } else {
                // 没有数据
                hasMoreHistory = false;
                // The empty view is shown only when the requested page is page 1; a later empty
                // page keeps the rows already shown.
                if (bakPage == 1) {
                    mListView.setVisibility(View.GONE);
                    noAdSendTextView.setVisibility(View.VISIBLE);
                }
            }

            // Footer dividers mirror hasMoreHistory as a hint that load-more can fetch more.
            if (hasMoreHistory) {
                mListView.setFooterDividersEnabled(true);
            } else {
                mListView.setFooterDividersEnabled(false);
            }
        } else {
            // An error code hides the list only when page 1 was requested; later pages keep
            // their rows.
            if (bakPage == 1) {
                mListView.setVisibility(View.GONE);
                noAdSendTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 如果不是HTTP成功则进行失败处理
     *
     * @param event HTTP相应的事件及返回值对象
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        // Only hides the spinner; curPage is left as it was, so the next load-more requests the
        // same page again.
        dismissGetHistoryProgressDialog();
    }

}
