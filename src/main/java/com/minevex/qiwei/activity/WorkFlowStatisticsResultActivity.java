/*
 * Shows one workflow module's statistics for a chosen date range as a list of staff, grouped under
 * pinyin initials. onCreate reads the statistic modules and the workflow module from the intent
 * extras and sends a type-2 statistics request covering the first day of the current month up to
 * now. When event type 65 succeeds, the rows are stored and a background task sorts them into
 * lettered sections for the pinned-section list. Tapping a row sends a type-3 request for that uid
 * over the same saved time range, and event type 66 opens the per-staff detail screen. The date
 * picker and the module popup menu both re-run the type-2 request using the shared
 * curSummaryModuleData, selectedDate and isCurrentMonthSelected.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.StatisticResultListAdapter;
import com.minevex.qiwei.adapter.models.WorkFlowStatisticResultListData;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.StatisticModuleResponse;
import com.minevex.qiwei.http.models.StatisticResultRequst;
import com.minevex.qiwei.http.models.StatisticResultResponse;
import com.minevex.qiwei.http.models.StatisticWorkflowListRequest;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;
import com.minevex.qiwei.http.requests.StaitisticResultHttpRequest;
import com.minevex.qiwei.http.requests.StatisticWorkflowListHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.DatePickerView;
import com.minevex.qiwei.widget.PinnedSectionListView;
import com.minevex.qiwei.widget.SubmenuItem;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class WorkFlowStatisticsResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,
                                              DatePickerView.DateSelectListener {
    /**
     * Extras key under which the caller passes the list of statistic modules; the first entry
     * becomes the initial selection.
     */
    public static String WORKFLOW_STATISTICS_RESULT = "workflow_statistics_result";
    private ProgressDialog statisticsDialog = null;
    private PinnedSectionListView listView;
    /**
     * Replaced on each type-65 response, and the loader removes from this same list any row whose
     * uid has no staff record in corpId.
     */
    private ArrayList<StatisticResultResponse.StatisticResultResponseData> data;//list result
    private List<StatisticModuleResponse.StatisticModuleResponseData> moduleData;
    private StatisticResultListAdapter statisticResultListAdapter;
    private StatisticsResultListLoader statisticsResultListLoader;
    /**
     * Compared by reference in changeStatisticModule, so picking the module that is already
     * selected sends no request.
     */
    private StatisticModuleResponse.StatisticModuleResponseData curSummaryModuleData; //当前选中的统计模块
    private WorkFlowModule workFlowModule;
    private String corpId;
    private Toolbar toolbar;
    private DatePickerView mDatePicker;
    private RegProvider regProvider;
    /**
     * Year-month string from which changeStatisticModule rebuilds the range when a month other
     * than the current one is selected; onDateSelected rewrites it from the picker's start time.
     */
    private String selectedDate = MyDateUtils.getYear(0) + "-" + MyDateUtils.getMonth(0);
    private TextView titleTextView;
    private TextView subTitleTextView;
    /**
     * While true, every request runs from the first day of this month up to now instead of using
     * the picker's bounds.
     */
    private boolean isCurrentMonthSelected = true;
    private PopupWindow menuWindow = null;
    /**
     * Measured once in createSubMenu; showPopupWindow uses the width to right-align the popup.
     */
    private int menuWidth;
    private int menuHeight;
    /**
     * The clicked view's tag is read as an index into moduleData, the module is switched, and then
     * the popup is closed.
     */
    private View.OnClickListener submenuClickListner = new View.OnClickListener() {  //子菜单项点击事件处理函数
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            changeStatisticModule(index);
            menuWindow.dismiss();
        }
    };
    private TextView emptyHintTextView;

    /**
     * The loading dialog must be created before the first request, because onStatisticsResult
     * shows it straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_statistics_result);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS; //保持keepevenbus注册状态
        Tools.addActivity(this);
        initToolbar();
        regProvider = ProviderFactory.getRegProvider(this);
        mDatePicker = (DatePickerView) findViewById(R.id.mDatePicker);
        mDatePicker.setDateSelectListener(this);
        listView = (PinnedSectionListView) findViewById(R.id.panelDataList);
        // With these flags, images keep loading while the list scrolls and pause only during a
        // fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), false, true));
        listView.setOnItemClickListener(this);
        // The list shows this layout while its adapter is empty, and onPostExecute also sets the
        // visibility of both views itself.
        listView.setEmptyView(findViewById(R.id.emptyLinearLayout));
        emptyHintTextView = (TextView) findViewById(R.id.empty_workflow_text);
        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {           //SDK 9及以上版本，列表的overScrollMode属性设为never,去除阴影效果
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Without extras there is nothing to query, so the activity finishes and sends no request.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            moduleData = (List<StatisticModuleResponse.StatisticModuleResponseData>) getIntent().getExtras().get(
                WORKFLOW_STATISTICS_RESULT);
            workFlowModule = (WorkFlowModule) getIntent().getExtras().get("module");
            // Read from stored settings and used for staff lookups, the adapter and the detail
            // screen, while the first request takes the corp id from workFlowModule.
            corpId = regProvider.getString("STATISTICS_SELECT_CORPID");
            getSupportActionBar().setTitle(workFlowModule.getTitle());
            // Requires the caller to pass at least one module.
            curSummaryModuleData = moduleData.get(0);
            titleTextView.setText(workFlowModule.getTitle());
            subTitleTextView.setText(curSummaryModuleData.getTitle());
            createPrintingDialog();

            // Month of the current date, used in the empty-list hint until the picker reports a
            // selection.
            selectMonth = MyDateUtils.getMonth(0);
            onStatisticsResult(workFlowModule.getCorpId(), curSummaryModuleData.getId(),
                    String.valueOf(workFlowModule.getId()), MyDateUtils.getFirstDayInCurrentMonthTimeStamp(),
                    MyDateUtils.getCurrentTimeStamp());
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 导航图标点击事件监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkFlowStatisticsResultActivity.this.finish();
            }
        });
    }

    /**
     * A uid of "-1" marks the aggregate row and gets the literal label; any other uid is looked up
     * in corpId, and the anonymous string is used when no staff is found.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        StatisticResultResponse.StatisticResultResponseData reData = statisticResultListAdapter.getItem(pos).getData();
        clickStaffName = reData.getUid();
        if (clickStaffName.equals("-1")) {
            clickStaffName = "全部";

        } else {
            Staff staff = contactAO.getSingleStaff(corpId,clickStaffName);
            clickStaffName = getString(R.string.anonymous);
            if(staff != null) {
               clickStaffName = staff.getName();
            }
        }
        // Reuses the range saved by the last result request, so the detail matches the period the
        // list was built for.
        onStatisticsWorkFlowList(workFlowModule.getCorpId(), curSummaryModuleData.getId(),
                String.valueOf(workFlowModule.getId()), reData.getUid(), startTimeStamp, endTimeStamp);
    }

    /**
     * Written by onStatisticsResult when a request is sent, not when its response arrives.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    /**
     * Set in onItemClick and read only when the type-66 response arrives, where it is passed on to
     * the detail screen.
     */
    private String clickStaffName;

    /**
     * Shows the non-cancelable dialog, builds a type-2 request with the stored token and sends it;
     * the reply comes back through processHttpSuccess or processHttpFailed, and either one closes
     * the dialog.
     */
    private void onStatisticsResult(String corpId, String summaryId, String moduleId, long startTime, long endTime) {
        statisticsDialog.show();
        StatisticResultRequst request = new StatisticResultRequst();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setCorpId(corpId);
        request.setType(2);
        request.setSummaryId(summaryId);
        request.setModuleId(moduleId);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        startTimeStamp = startTime;
        endTimeStamp = endTime;
        StaitisticResultHttpRequest httpRequest = new StaitisticResultHttpRequest(null, this);
        httpRequest.statisticsResults(request);
    }

    /**
     * Per-staff variant of the result request: type 3 plus the clicked uid, and it leaves the
     * saved range untouched.
     */
    public void onStatisticsWorkFlowList(String corpId, String summaryId, String moduleId, String uid, long startTime,
                                         long endTime) {
        statisticsDialog.show();
        StatisticWorkflowListRequest request = new StatisticWorkflowListRequest();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setCorpId(corpId);
        request.setType(3);
        request.setSummaryId(summaryId);
        request.setModuleId(moduleId);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setUid(uid);
        StatisticWorkflowListHttpRequest httpRequest = new StatisticWorkflowListHttpRequest(null, this);
        httpRequest.statisticsWorkflowList(request);
    }

    private void createPrintingDialog() {
        statisticsDialog = new ProgressDialog(this);
        statisticsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cannot be dismissed by the user; only the HTTP callbacks and onDestroy close it.
        statisticsDialog.setCancelable(false);
        statisticsDialog.setMessage("正在统计...");
    }

    /**
     * Adds types 65 and 66, the two cases handled in processHttpSuccess, to the set kept by the
     * base class.
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(Integer.valueOf(65));
        needProcessedHttpTypes.add(Integer.valueOf(66));
    }

    /**
     * Any exception thrown while dismissing is swallowed, so the response is still processed.
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        try {
            statisticsDialog.dismiss();
        } catch (Exception e) {
        }
        HttpResponse response = (HttpResponse) event.object;
        // Responses with a non-zero code only close the dialog and leave the list as it was.
        if (response.getCode() == 0L) {
            switch (event.httpEventType) {
                case 65:
                    data = ((StatisticResultResponse) response.getResponseData()).getData();
                    loadStatisticsResult();

                    break;
                case 66:
                    // The detail screen gets the rows together with the module, corp id, current
                    // module title and the name resolved in onItemClick.
                    detailData = ((WorkFlowStatisticsDetailResponse) response.getResponseData()).getData();
                    Intent intent = new Intent();
                    intent.setClass(this, WorkFlowStatisticsResultListByStaffActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(WorkFlowStatisticsResultListByStaffActivity.WORKFLOW_STATISTICS_RESULT_DETAIL,
                            detailData);
                    bundle.putSerializable("module", workFlowModule);
                    bundle.putString(WorkFlowStatisticsResultListByStaffActivity.SELECT_CORP_ID, corpId);
                    bundle.putString(WorkFlowStatisticsResultListByStaffActivity.SUMMARY_MODULE_TITLE,
                            curSummaryModuleData.getTitle());
                    bundle.putString(WorkFlowStatisticsResultListByStaffActivity.SELECT_STAFF_NAME, clickStaffName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }

    }

    private ArrayList<WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData> detailData;

    /**
     * A failed request only closes the dialog, so the list keeps showing the previous result.
     */
    @Override
    public void processHttpFailed(HttpEvent event) {
        try {
            statisticsDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * A running loader is cancelled first; a cancelled AsyncTask skips onPostExecute, so an older
     * rebuild cannot overwrite the newer list.
     */
    private void loadStatisticsResult() {
        if (statisticsResultListLoader != null) {
            statisticsResultListLoader.cancel(true);
            statisticsResultListLoader = null;
        }
        statisticsResultListLoader = new StatisticsResultListLoader();
        statisticsResultListLoader.execute();
    }

    /**
     * Turns the raw rows into list items off the UI thread and hands them to the adapter in
     * onPostExecute.
     */
    private class StatisticsResultListLoader extends
                                             AsyncTask<Object, Object, List<WorkFlowStatisticResultListData>> {
        // The result list this loader was created for, so a later result does not share it.
        private final ArrayList<StatisticResultResponse.StatisticResultResponseData> data = WorkFlowStatisticsResultActivity.this.data;

        /**
         * A lone row with uid "-1" becomes a single item in section "全部" with no header. Otherwise
         * each row is bucketed under the uppercase first letter of its staff's short pinyin, each
         * bucket is kept sorted by getPinyin2, and the TreeMap emits the keys in ascending order
         * as a header (type 1) followed by its rows (type 0). An empty list skips both paths and
         * returns no items.
         */
        @Override
        protected List<WorkFlowStatisticResultListData> doInBackground(Object... params) {

            List<WorkFlowStatisticResultListData> tempdata = new ArrayList<WorkFlowStatisticResultListData>();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            TreeMap<String, List<StatisticResultResponse.StatisticResultResponseData>> staffPinYinMap = new TreeMap<String, List<StatisticResultResponse.StatisticResultResponseData>>();
            //全部的不需要拼音
            if (data.size() == 1 && data.get(0).getUid().equals("-1")) {
                // Runs only once, since this path needs exactly one row.
                for (StatisticResultResponse.StatisticResultResponseData responseData : data) {
                    WorkFlowStatisticResultListData validData = new WorkFlowStatisticResultListData();
                    validData.setSection("全部");
                    validData.setType(0);
                    validData.setData(responseData);
                    tempdata.add(validData);
                }

                return tempdata;
            }

            //目前只有人员的需要拼音
            for (int i = data.size() - 1; i >= 0; i--) {
                // The loop walks from the last index down, so removing index i never shifts a row
                // that has not been visited yet.
                StatisticResultResponse.StatisticResultResponseData curData = data.get(i);
                Staff staff = contactAO.getSingleStaff(corpId, curData.getUid() + "");
                //该员工可能不属于corpId企业，或者这个纪录id非法
                if (staff == null) {
                    data.remove(i);
                    continue;
                }
                String firstPinyin = staff.getShortPinyin().substring(0, 1);
                firstPinyin = firstPinyin.toUpperCase();
                List<StatisticResultResponse.StatisticResultResponseData> pinYinDatas = staffPinYinMap.get(firstPinyin);
                // A new bucket is created on a letter's first row; the put below then stores it,
                // and later puts store the same list again.
                if (pinYinDatas == null) {
                    pinYinDatas = new ArrayList<StatisticResultResponse.StatisticResultResponseData>();
                }
                int size = pinYinDatas.size();
                Staff tempstaff;
                int insertIndex = 0;
                if (size > 0) {
                    // Insertion sort: the walk stops at the first entry whose pinyin2 is greater,
                    // so equal keys go after existing ones. Example: bucket [li, liu] and new lin
                    // gives index 1, making [li, lin, liu]. Each comparison queries the staff
                    // table again.
                    for (StatisticResultResponse.StatisticResultResponseData pinyinData : pinYinDatas) {
                        tempstaff = contactAO.getSingleStaff(corpId, pinyinData.getUid() + "");
                        if (staff.getPinyin2().compareTo(tempstaff.getPinyin2()) < 0) {
                            break;
                        }
                        insertIndex++;
                    }
                }

                pinYinDatas.add(insertIndex, data.get(i));
                staffPinYinMap.put(firstPinyin, pinYinDatas);
            }

            Set<String> keys = staffPinYinMap.keySet();

            // Example: rows for Zhang, Li and Liu yield header L, Li, Liu, header Z, Zhang.
            for (String key : keys) {
                WorkFlowStatisticResultListData section = new WorkFlowStatisticResultListData();
                section.setSection(key);
                section.setType(1);
                tempdata.add(section);
                List<StatisticResultResponse.StatisticResultResponseData> reponseDatas = staffPinYinMap.get(key);
                for (StatisticResultResponse.StatisticResultResponseData responseData : reponseDatas) {
                    WorkFlowStatisticResultListData validData = new WorkFlowStatisticResultListData();
                    validData.setSection(key);
                    validData.setType(0);
                    validData.setData(responseData);
                    tempdata.add(validData);
                }
            }

            return tempdata;
        }

        /**
         * The parameter shadows the field of the same name. An empty result hides the list and
         * shows a hint naming the picker's duration if one is set, otherwise the month. The
         * adapter is created on the first non-empty result and updated on later ones.
         */
        @Override
        protected void onPostExecute(List<WorkFlowStatisticResultListData> data) {
            if (data.size() == 0) {
                listView.setVisibility(View.GONE);
                findViewById(R.id.emptyLinearLayout).setVisibility(View.VISIBLE);
                String hintMsg;
                if (selectDurationStr != null && selectDurationStr.length() > 0) {
                    hintMsg = "您选择的日期范围:" + selectDurationStr + "\n" + "没有"
                            + workFlowModule.getTitle() + "统计信息";
                } else {
                    hintMsg = selectMonth + "月没有" + workFlowModule.getTitle() + "统计信息";
                }
                emptyHintTextView.setText(hintMsg);
            } else {
                findViewById(R.id.emptyLinearLayout).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (statisticResultListAdapter == null) {
                    statisticResultListAdapter = new StatisticResultListAdapter(
                            WorkFlowStatisticsResultActivity.this, R.layout.statistic_worflow_list_result_item,
                            data);
                    statisticResultListAdapter.setCorpId(corpId);
                    listView.setAdapter(statisticResultListAdapter);
                } else {
                    statisticResultListAdapter.setCorpId(corpId);
                    statisticResultListAdapter.updateWorkFlows(data);
                }
            }
        }
    }

    /**
     * Starts empty, so before any picker selection the empty hint falls back to the month text.
     */
    private String selectDurationStr = "";
    private String selectMonth = "";

    /**
     * Picker callback: it stores the picker's duration text, the year-month of startTime and the
     * current-month flag, then requests either first-of-month to now or the exact picker range.
     */
    @Override
    public void onDateSelected(long startTime, long endTime) {
        selectDurationStr = mDatePicker.getSelectDurationStr();
        selectedDate = MyDateUtils.getYearMonthDate(startTime);
        selectMonth = MyDateUtils.getMonth(selectedDate);
        isCurrentMonthSelected = mDatePicker.isSelectedCurrentMonth();
        if (isCurrentMonthSelected) {
            onStatisticsResult(workFlowModule.getCorpId(), curSummaryModuleData.getId(),
                    String.valueOf(workFlowModule.getId()), MyDateUtils.getFirstDayInCurrentMonthTimeStamp(),
                    MyDateUtils.getCurrentTimeStamp());
        } else {
            onStatisticsResult(workFlowModule.getCorpId(), curSummaryModuleData.getId(),
                    String.valueOf(workFlowModule.getId()), startTime, endTime);
        }
    }

    /**
     * Closes any dialog or popup that is still showing when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
        if (statisticsDialog != null && statisticsDialog.isShowing()) {
            statisticsDialog.dismiss();
        }
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
    }

    /**
     * Any result returned with RESULT_OK closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("resultCode", String.valueOf(resultCode));
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Public and takes a View, the form a layout's onClick attribute calls.
     */
    public void onGoBackClick(View view) {
        finish();
    }


    //创建子菜单视图
    private void createSubMenu() {
        // Built only on the first call and reused afterwards. Each module becomes a SubmenuItem
        // and the last one is flagged; submenuHeight ends up as the measured height of the last
        // item, starting from 105dp if there are none.
        if (menuWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.submenu_view, null);
            LinearLayout container = (LinearLayout) layout.findViewById(R.id.AssociateListFrame);
            boolean lastMenu = false;
            int submenuHeight = Tools.dip2px(this, 105);
            for (int i = 0; i < moduleData.size(); i++) {
                lastMenu = false;
                if (i == moduleData.size() - 1) {
                    lastMenu = true;
                }
                SubmenuItem submenuItem = new SubmenuItem(this, moduleData.get(i).getTitle(), lastMenu,
                        submenuClickListner, i);
                container.addView(submenuItem);
                submenuItem.measure(0, 0);
                submenuHeight = submenuItem.getMeasuredHeight();
            }
            layout.measure(0, 0);
            // Caps the popup at six item heights. Example: items of 120px and eight modules
            // measure 960px, which is cut to 720px.
            int maxHeight = submenuHeight * 6;
            menuWidth = layout.getMeasuredWidth();
            menuHeight = layout.getMeasuredHeight();
            if (menuHeight > maxHeight) {
                menuHeight = maxHeight;
            }
            menuWindow = new PopupWindow(this);
            // The background, outside-touchable and focusable settings together let a touch
            // outside the popup close it.
            menuWindow.setBackgroundDrawable(new BitmapDrawable());
            menuWindow.setWidth(menuWidth);
            menuWindow.setHeight(menuHeight);
            menuWindow.setOutsideTouchable(true);
            menuWindow.setFocusable(true);
            menuWindow.setContentView(layout);

        }
    }

    //显示弹出菜单
    private void showPopupWindow() {
        // Places the popup at the picker's top edge with its right side 20px from the screen edge.
        // Example: screen width 1080 and menuWidth 400 give x = 660.
        mDatePicker.measure(0, 0);
        // 获取手机屏幕对象
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 屏幕宽度
        int width = wm.getDefaultDisplay().getWidth();
        // 获取日期选择控件位置的坐标
        int[] location = new int[2];
        mDatePicker.getLocationOnScreen(location);
        menuWindow.showAtLocation(mDatePicker, Gravity.NO_GRAVITY, width - menuWidth - 20, location[1]);

    }

    /**
     * The menu icon appears only when there is more than one module to switch between; tapping it
     * builds the popup on first use, then shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(moduleData.size() > 1) {
            MenuItem sortItem = menu.add("sort");
            sortItem.setIcon(R.drawable.ic_more_selected);
            MenuItemCompat.setShowAsAction(sortItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            sortItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    createSubMenu();//创建子菜单
                    showPopupWindow(); //显示弹出菜单
                    return false;
                }
            });

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Switches the module and re-queries. For the current month the range runs from the first day
     * up to now; otherwise it is derived from selectedDate with offsets 0 and 1. The request uses
     * the corpId field.
     */
    private void changeStatisticModule(int itemIndex) {
        StatisticModuleResponse.StatisticModuleResponseData moduleResponseData = moduleData.get(itemIndex);
        if (moduleResponseData != curSummaryModuleData) {
            curSummaryModuleData = moduleResponseData;
            subTitleTextView.setText(curSummaryModuleData.getTitle());
            if (isCurrentMonthSelected) {
                onStatisticsResult(corpId, curSummaryModuleData.getId(),
                        String.valueOf(workFlowModule.getId()), MyDateUtils.getFirstDayInCurrentMonthTimeStamp(),
                        MyDateUtils.getCurrentTimeStamp());
            } else {
                onStatisticsResult(corpId, curSummaryModuleData.getId(),
                        String.valueOf(workFlowModule.getId()), MyDateUtils.getStartTimeStamp(selectedDate, 0),
                        MyDateUtils.getStartTimeStamp(selectedDate, 1));
            }
        }
    }
}
