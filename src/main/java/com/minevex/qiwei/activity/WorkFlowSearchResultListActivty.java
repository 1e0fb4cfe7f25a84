/*
 * Lists one staff member's approval records, newest first, and opens a tapped record in
 * WorkFlowDetailActivity. onCreate takes the detail rows, module id, corp id and staff from the
 * extras set by WorkFlowSearchResultActivity and shows the staff name as the title. It then sorts
 * the rows and copies each into a SearchResultByStaffData for the adapter. The record ids are kept
 * in an array in the same order, so the detail screen receives all ids plus the tapped index. When
 * the detail screen returns RESULT_OK, this screen closes too.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorkFlowSearchResultListAdapter;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkFlowSearchResultListActivty extends BaseActivity {

    /**
     * 从WorkFlowSearchResultActivity页面传递过来的参数
     */
    public static String                  WORKFLOW_STATISTICS_RESULT_DETAIL       = "workflow_statistics_result_detail";  // 审批记录
    public static String                  SELECT_WORKFLOW_MODULE_ID               = "workflow_module_id";                 // 审批类型id
    public static String                  SELECT_CORP_ID                          = "corpid";                             // 企业
    public static String                  SELECT_STAFF                            = "staff";                              // 员工
    
    /**
     * Detail rows from the intent, sorted in place by makeDataAndView.
     */
    private List<WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData> data;
    private String                        corpId;
    private Staff                         staff;
    private long                          moduleId;

    private String                        name;
    private RegProvider                   regProvider;
    /**
     * Record ids in the sorted row order, so index i belongs to list position i.
     */
    private long[]                        resultWorkflowIds                       = null;
    private WorkFlowSearchResultListAdapter      adapter                                 = null;
    private ListView listView;
    private TextView view;
    private Toolbar toolbar;
    private TextView titleTextView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_statistics_result_detail);
        Tools.addActivity(this);
        regProvider = ProviderFactory.getRegProvider(this);
        initToolbar();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        data = (List<WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData>) bundle.get(WORKFLOW_STATISTICS_RESULT_DETAIL);
        moduleId = bundle.getLong(SELECT_WORKFLOW_MODULE_ID, -1);
        // The staff extra must be present, because its name is read next for the title.
        staff = bundle.getParcelable(SELECT_STAFF);
        corpId = bundle.getString(SELECT_CORP_ID);
        name = staff.getName();
        
        titleTextView.setText(name);
        
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onListItemClickListener);
        makeDataAndView();
    }
    
    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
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
                finish();
            }
        });
    }
    
    /**
     * 创建列表
     */
    private void makeDataAndView() {
        // Sorts by createtime, newest first. For example, lhs 200 and rhs 100 give -1, so the
        // newer lhs comes first; equal times give 0.
        Collections.sort(data, new Comparator<WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData>() {
            @Override
            public int compare(WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData lhs, WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData rhs) {
                return lhs.getCreatetime() - rhs.getCreatetime() > 0 ? -1 : (lhs.getCreatetime() - rhs.getCreatetime() < 0 ? 1 : 0);
            }
        });
        
        ArrayList<SearchResultByStaffData> resultData = new ArrayList<SearchResultByStaffData>();
        // Sized and filled in the same loop as the rows, so the ids follow the sorted order.
        resultWorkflowIds = new long[data.size()];
        for (int i = 0; i < data.size(); i++) {
            SearchResultByStaffData tempdata = new SearchResultByStaffData();
            WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData responseData = data.get(i);
            tempdata.workflowId = responseData.getId();
            tempdata.title = responseData.getTitle();
            tempdata.createtime = responseData.getCreatetime();
            // A module id passed in (not -1) overrides every row's own type; with -1, each row
            // keeps its record's type.
            if (moduleId != -1) {
                tempdata.moduleId = moduleId;
            } else {
                tempdata.moduleId = responseData.getType();
            }
            resultData.add(tempdata);
            
            resultWorkflowIds[i] = tempdata.workflowId;
        }
        initListView(resultData);
    }

    /**
     * 初始化列表控件
     * @param resultData
     */
    private void initListView(ArrayList<SearchResultByStaffData> resultData) {
        // The adapter also receives the staff and corpId, not just the rows.
        adapter = new WorkFlowSearchResultListAdapter(this,
                                                            R.layout.workflow_search_result_staff,
                                                            resultData, staff, corpId);
        listView.setAdapter(adapter);
    }
    
    /**
     * 列表的点击事件--进入审批详情
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The row view's tag is the adapter's view holder; only position decides which record
            // opens.
            WorkFlowSearchResultListAdapter.WorkFlowSearchResultByStaffViewHolder viewHolder = (WorkFlowSearchResultListAdapter.WorkFlowSearchResultByStaffViewHolder)v.getTag();
            SearchResultByStaffData data = viewHolder.data;
            Intent intent = new Intent();
            intent.setClass(WorkFlowSearchResultListActivty.this, WorkFlowDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putLongArray(WorkFlowDetailActivity.WORKFLOWIDS_ARRAY, resultWorkflowIds);
            // position indexes resultWorkflowIds, which follows the same sorted order as the rows.
            extras.putInt(WorkFlowDetailActivity.CLICK_WORKFLOW_INDEX, position);
            extras.putBoolean(WorkFlowDetailActivity.CREATE_WORKFLOW_PREVIEW, false);
            intent.putExtras(extras);
            // Started for a result, so onActivityResult can close this screen as well.
            startActivityForResult(intent, 0);
        }
    };
    
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    };
    
    /**
     * One row's fields copied from a detail record, with moduleId already chosen by
     * makeDataAndView.
     */
    public class SearchResultByStaffData {
        public long workflowId;
        public String title;
        public long moduleId;
        public long createtime;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("resultCode", String.valueOf(resultCode));
        // Any RESULT_OK closes this screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Closes the screen, like the toolbar arrow; the View parameter fits an XML onClick binding.
     */
    public void onGoBackClick(View view) {
        finish();
    }
}
