/*
 * Shows an approval search result as rows of staff grouped under the uppercase first letter of
 * their short pinyin, and lets the user change the month or open one person's records. onCreate
 * reads the result and the search filters from the intent; a background loader drops records whose
 * staff is missing from the local contacts, groups and sorts the rest, and gives header and record
 * rows to the adapter. A date pick sends a new search whose event 35 reply replaces the data and
 * reruns the loader. A row tap stores that staff in sender and requests details, whose event 36
 * reply opens WorkFlowSearchResultListActivty.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorkFlowStatisticsResultListAdapter;
import com.minevex.qiwei.adapter.models.WorkFlowStatisticsData;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowCustomSearchDetailRequest;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsResponse;
import com.minevex.qiwei.http.models.WorkflowSearchRequest;
import com.minevex.qiwei.http.requests.WorkFlowCustomSearchDetailHttpRequest;
import com.minevex.qiwei.http.requests.WorkFlowSearchHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.DatePickerView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own row-click and date-pick listener, so list taps arrive in onItemClick and month
 * changes arrive in onDateSelected.
 */
public class WorkFlowSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,
                                                                        DatePickerView.DateSelectListener{

    /**
     * 页面传入的参数
     */
    public static String                         WORKFLOW_SEARCH_RESULT          = "workflow_search_result";             // 审批记录守在集合
    public static String                         WORKFLOW_SELECTED_CORPID        = "workflow_selected_corpid";           // 选择的企业id
    public static String                         WORKFLOW_SELECT_RELATIVE_MONTH  = "relative_month_index";               // 选择的月份

    public static String                         WORKFLOW_IS_MYCREATE            = "is_mycreate";                        // 是否只查我创建的审批
    public static String                         WORKFLOW_DEALERS                = "dealers";                            // 处理人id集合
    public static String                         WORKFLOW_TYPE                   = "type";                               // 审批分类
    public static String                         WORKFLOW_KEY                    = "key";                                // 关键字
    private int                                  isMyCreate                      = 0;                                    // 是否只查我创建的审批
    /**
     * Dealer ids from the intent, which may replace this empty default with null; they are sent as
     * the operator filter only when non-null and non-empty.
     */
    private ArrayList<String>                    selectIds                       = new ArrayList<String>();
    private String                               keyvalue                        = "";                                   // 查询关键字

    /**
     * Raw rows of the current result. They come first from the intent and are replaced by each
     * event 35 reply; the loader removes, in place, rows with no local staff.
     */
    private List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData> data;
    /**
     * Detail rows of the last event 36 reply, passed whole to the list screen.
     */
    private ArrayList<WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData> detailData;

    /**
     * One spinner dialog reused by both requests; it is created lazily, so it stays null until the
     * first request is sent.
     */
    private ProgressDialog                       searchDialog;

    private String                               selectedDate                    = MyDateUtils.getYear(0) + "-" + MyDateUtils.getMonth(0); // 选择的日期

    /**
     * When true, the end of the time window is the current time instead of the second bound taken
     * from selectedDate; onDateSelected refreshes it from the picker.
     */
    private boolean                              isCurrentMonthSelected          = true;

    private String                               curCorpId;
    private Corp                                 curCorp;
    private TextView                             titleTextView;

    /**
     * -1 means no type filter, and the search request then leaves the module id unset.
     */
    private long                                 selModuleID                     = -1L;                                  // 选中的审批类型

    private DatePickerView                       mDatePicker;

    private LinearLayout                         emptyLayout;
    private ListView                             listView;
    private WorkFlowStatisticsResultListAdapter workFlowSearchResultListAdapter; // 审批结果集适配器
    private WorkFlowSearchListLoader             workFlowSearchResultListLoader; // 审批结果集加载器
    private Toolbar toolbar;
    /**
     * Source of the token sent as the from field of every request.
     */
    private RegProvider                          regProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_statistics_result);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        initToolbar();
        regProvider = ProviderFactory.getRegProvider(this);

        mDatePicker = (DatePickerView)findViewById(R.id.mDatePicker);
        mDatePicker.setDateSelectListener(this);

        listView = (ListView) findViewById(R.id.panelDataList);
        // The two flags keep images loading during normal scrolling and pause loading only while
        // the list is flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), false, true));
        listView.setOnItemClickListener(this);
        // The loader also sets this view's visibility directly after each run.
        listView.setEmptyView(findViewById(R.id.emptyLinearLayout));

        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The result extra must be present and hold a list, because the loader reads its size
        // right away.
        data = (List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData>) bundle.get(WORKFLOW_SEARCH_RESULT);
        curCorpId = bundle.getString(WORKFLOW_SELECTED_CORPID);
        // Passed to init, which only logs it; until a date is picked, the search window comes from
        // the current month held in selectedDate.
        int month_relative_index = bundle.getInt(WORKFLOW_SELECT_RELATIVE_MONTH);

        isMyCreate = bundle.getInt(WORKFLOW_IS_MYCREATE, 0);
        selectIds = bundle.getStringArrayList(WORKFLOW_DEALERS);
        selModuleID = bundle.getLong(WORKFLOW_TYPE, -1);
        keyvalue = bundle.getString(WORKFLOW_KEY);

        emptyLayout = (LinearLayout)findViewById(R.id.emptyLinearLayout);
        emptyLayout.setVisibility(View.GONE);
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        curCorp = contactAO.getSingleCorp(curCorpId);
        init(month_relative_index);
        // The first load uses the intent's result directly with no request, so no dialog exists
        // yet.
        loadWorkFlowSearchResult();
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Event 35 is the search reply and event 36 is the detail reply; processHttpSuccess
        // switches on these two.
        needProcessedHttpTypes.add(35);
        needProcessedHttpTypes.add(36);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void processHttpSuccess(HttpEvent event) {
        // The dismiss call is wrapped because the dialog may not exist or may already be gone; any
        // exception is ignored.
        try {
            searchDialog.dismiss();
        } catch (Exception e) {
        }

        HttpResponse response = (HttpResponse)event.object;
        // A non-zero code drops the reply, leaving the list and data as they were.
        if (response.getCode() != 0) {
            //不为0，出错
            return;
        }
        switch (event.httpEventType) {
            case 36 :
                detailData = ((WorkFlowStatisticsDetailResponse)response.getResponseData()).getData();
                Intent intent = new Intent();
                intent.setClass(this, WorkFlowSearchResultListActivty.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(WorkFlowSearchResultListActivty.WORKFLOW_STATISTICS_RESULT_DETAIL, detailData);
                bundle.putLong(WorkFlowSearchResultListActivty.SELECT_WORKFLOW_MODULE_ID, selModuleID);
                bundle.putString(WorkFlowSearchResultListActivty.SELECT_CORP_ID, curCorpId);
                // sender holds whoever was tapped last, so if two taps happen before a reply, both
                // replies carry the later staff.
                bundle.putParcelable(WorkFlowSearchResultListActivty.SELECT_STAFF, sender);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 35 :
                // The new result replaces data, and the loader rebuilds the grouped rows from it.
                data = ((WorkFlowStatisticsResponse)response.getResponseData()).getData();
                loadWorkFlowSearchResult();
                break;
        }
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        try {
            // Failure only closes the dialog, and the previous list stays on screen.
            searchDialog.dismiss();
        } catch (Exception e) {
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Undoes the Tools.addActivity registration made in onCreate.
        Tools.removeActivity(this);
    };

    /**
     * Sets the toolbar as the action bar with only an up arrow and the fixed result title; the
     * arrow closes the screen.
     */
    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(getString(R.string.workflow_search_result));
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
     * Closes the screen; the View parameter fits an XML onClick binding.
     */
    public void onGoBackClick(View view) {
        finish();
    }

    /**
     * Only logs the month index it receives.
     */
    private void init(int monthIndex) {
        Log.v("fhy", "init = " + monthIndex);
    }

    /**
     * Cancels any running loader before starting a new one. A cancelled AsyncTask skips
     * onPostExecute, so an older run cannot overwrite the list after a newer result arrives.
     */
    private void loadWorkFlowSearchResult() {
        if (workFlowSearchResultListLoader != null) {
            workFlowSearchResultListLoader.cancel(true);
            workFlowSearchResultListLoader = null;
        }
        workFlowSearchResultListLoader = new WorkFlowSearchListLoader();
        workFlowSearchResultListLoader.execute();
    }

    @Override
    public void onDateSelected(long startTime, long endTime) {
        // Stores the picker state first, because onSearchWorkFlow builds the window from these two
        // fields; the startTime and endTime arguments are not used.
        isCurrentMonthSelected = mDatePicker.isSelectedCurrentMonth();
        selectedDate = mDatePicker.getCurrentSelectedDate();
        onSearchWorkFlow();
    }

    /**
     * Reuses one dialog and only resets its style, modality and text, so the caller must still
     * call show.
     */
    private void createSearchDialog(String msg) {
        if (searchDialog == null) {
            searchDialog = new ProgressDialog(this);
        }
        searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchDialog.setCancelable(false);
        searchDialog.setMessage(msg);
    }

    private void onSearchWorkFlow() {
        String searchmsg = new String("正在搜索...");
        createSearchDialog(searchmsg);
        // The dialog is dismissed when either processHttpSuccess or processHttpFailed receives the
        // reply.
        searchDialog.show();

        WorkflowSearchRequest request = new WorkflowSearchRequest();
        String token = regProvider.getString("token");
        request.setFrom(token);
        request.setCorpId(curCorpId);
        if (selModuleID != -1) {
            request.setModuleId(selModuleID);
        }

        // Both bounds come from selectedDate, with offsets 0 and 1; when the current month is
        // selected, the end is replaced by the current time.
        long startTimeStamp = MyDateUtils.getStartTimeStamp(selectedDate, 0);
        long endTimeStamp = MyDateUtils.getStartTimeStamp(selectedDate, 1);

        if (isCurrentMonthSelected) {
            endTimeStamp = MyDateUtils.getCurrentTimeStamp();
        }

        request.setSt(startTimeStamp);
        request.setEt(endTimeStamp);
        // isMyCreate is sent every time, and is 0 unless the intent set it.
        request.setMy(isMyCreate);
        if (selectIds != null && selectIds.size() > 0) {
            request.setOperator(selectIds);
        }
        // A key of only spaces is left out, but a non-blank key is sent untrimmed.
        if (keyvalue != null && keyvalue.trim().length() > 0) {
            request.setKey(keyvalue);
        }

        // The reply arrives later as event 35 in processHttpSuccess, or in processHttpFailed.
        WorkFlowSearchHttpRequest httpRequest = new WorkFlowSearchHttpRequest(null, this);
        httpRequest.searchWorkFlow(request);
    }

    /**
     * Runs off the main thread and turns data into one flat list: each section header row (type 1)
     * is followed by its record rows (type 0).
     */
    private class WorkFlowSearchListLoader extends AsyncTask<Object, Object, List<WorkFlowStatisticsData>> {

        @Override
        protected List<WorkFlowStatisticsData> doInBackground(Object... params) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            HashMap<String, List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData>> staffPinYinMap = new HashMap<String, List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData>>();
            List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData> data = WorkFlowSearchResultActivity.this.data;
            // Walks backwards so that removing index i leaves the unvisited indices 0 to i-1
            // unchanged. For example, with three rows where the last has no staff, it is removed
            // at i=2, and rows 1 and 0 are still read correctly. The removal changes the
            // activity's own data list.
            for (int i = data.size() - 1; i >= 0; i--) {
                Staff staff = contactAO.getSingleStaff(curCorpId, data.get(i).getUid() + "");
                if (staff == null) {
                    data.remove(i);
                } else {
                    // The section key is the first character of the short pinyin, uppercased, so
                    // "zs" and "Zx" both go under "Z".
                    String firstPinyin = staff.getShortPinyin().substring(0, 1);
                    firstPinyin = firstPinyin.toUpperCase();

                    List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData> pinYinDatas = staffPinYinMap.get(firstPinyin);
                    if (pinYinDatas == null) {
                        pinYinDatas = new ArrayList<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData>();
                    }

                    // Insertion sort by getPinyin2: the new row goes before the first existing row
                    // whose pinyin2 is greater, and after any row with an equal value. For
                    // example, existing [an, bo] plus ba gives [an, ba, bo].
                    int insertIndex = 0;
                    if (pinYinDatas.size() > 0) {
                        for (WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData pinyinData : pinYinDatas) {
                            // Each comparison looks the staff up again from the contacts.
                            Staff tempstaff = contactAO.getSingleStaff(curCorpId, pinyinData.getUid() + "");
                            if (staff.getPinyin2().compareTo(tempstaff.getPinyin2()) < 0) {
                                break;
                            }
                            insertIndex++;
                        }
                    }
                    pinYinDatas.add(insertIndex, data.get(i));
                    staffPinYinMap.put(firstPinyin, pinYinDatas);
                }
            }

            List<WorkFlowStatisticsData> tempdata = new ArrayList<WorkFlowStatisticsData>();
            // Sections come out in HashMap iteration order, which is not defined and not
            // alphabetical; only the rows inside each section are sorted.
            Set<String> keys = staffPinYinMap.keySet();
            for (String key : keys) {
                WorkFlowStatisticsData section = new WorkFlowStatisticsData();
                section.setSection(key);
                // A header row has type 1 and holds only the section letter, with no record.
                section.setType(1);
                tempdata.add(section);
                List<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData> reponseDatas = staffPinYinMap.get(key);
                for (WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData responseData : reponseDatas) {
                    WorkFlowStatisticsData validData = new WorkFlowStatisticsData();
                    validData.setSection(key);
                    validData.setType(0);
                    validData.setData(responseData);
                    tempdata.add(validData);
                }
            }
            return tempdata;
        }

        @Override
        protected void onPostExecute(List<WorkFlowStatisticsData> data) {
            // With rows, the adapter is built once and later handed each new list. With none, the
            // empty layout shows and an existing adapter is emptied too.
            if (data.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                if (workFlowSearchResultListAdapter == null) {
                    workFlowSearchResultListAdapter = new WorkFlowStatisticsResultListAdapter(
                                                                                              WorkFlowSearchResultActivity.this,
                                                                                              R.layout.workflow_statistics_result_item,
                                                                                              data);
                    workFlowSearchResultListAdapter.setCorpId(curCorpId);
                    listView.setAdapter(workFlowSearchResultListAdapter);
                } else {
                    workFlowSearchResultListAdapter.setCorpId(curCorpId);
                    workFlowSearchResultListAdapter.updateWorkFlows(data);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                if (workFlowSearchResultListAdapter != null) {
                    workFlowSearchResultListAdapter.updateWorkFlows(data);
                }
            }
        }
    }
    
    /**
     * Staff of the last tapped row, read when the event 36 reply arrives and passed to the list
     * screen; it is null if that staff is not in the local contacts.
     */
    private Staff sender;
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // getItem(position) returns the flat row, and its data holds the record with the staff
        // uid.
        WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData reData = workFlowSearchResultListAdapter.getItem(position).getData();

        sender = contactAO.getSingleStaff(curCorpId, String.valueOf(reData.getUid()));

        // Uses the same window rule as the search: the start comes from selectedDate, and the end
        // is now for the current month, otherwise the second bound.
        if (isCurrentMonthSelected) {
            onStatisticsWorkFlowDetail(curCorpId, reData.getUid(), selModuleID, MyDateUtils.getStartTimeStamp(selectedDate, 0), MyDateUtils.getCurrentTimeStamp());
        } else {
            onStatisticsWorkFlowDetail(curCorpId, reData.getUid(), selModuleID, MyDateUtils.getStartTimeStamp(selectedDate, 0), MyDateUtils.getStartTimeStamp(selectedDate, 1));
        }
    }

    /**
     * Builds the detail request for one staff uid; the reply comes back as event 36.
     */
    public void onStatisticsWorkFlowDetail(String corpId, long uid, long moduleId, long startTime, long endTime) {
        String msg = new String("正在获取...");
        createSearchDialog(msg);
        searchDialog.show();

        WorkFlowCustomSearchDetailRequest request = new WorkFlowCustomSearchDetailRequest();
        String token = regProvider.getString("token");
        request.setFrom(token);
        request.setCorpId(corpId);
        request.setUid(uid);
        // The module id is always sent as text, so the no-filter value -1 goes out as "-1".
        request.setModuleId(moduleId + "");
        request.setSt(startTime);
        request.setEt(endTime);
        // Reuses the search's dealer and keyword filters, with the same rules for empty and blank
        // values.
        if (selectIds != null && selectIds.size() > 0) {
            request.setOperator(selectIds);
        }
        if (keyvalue != null && keyvalue.trim().length() > 0) {
            request.setKey(keyvalue);
        }

        WorkFlowCustomSearchDetailHttpRequest httpRequest = new WorkFlowCustomSearchDetailHttpRequest(null, this);
        httpRequest.customSearchWorkFlowDetail(request);
    }
}
