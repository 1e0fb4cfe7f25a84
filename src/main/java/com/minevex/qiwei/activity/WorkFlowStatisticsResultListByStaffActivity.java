/*
 * Shows one staff member's workflow statistics entries as a list, newest first, and opens the
 * detail screen for the entry tapped. onCreate reads the entries, module, staff name, summary
 * title and corp id from the launching intent's extras and fills the toolbar. makeDataAndView then
 * sorts the entries, wraps each in a StatisticsResultByStaffData row and records their ids in
 * resultWorkflowIds in the same order. Because the two share that order, a tap can pass the whole
 * id array plus the tapped position, so the detail screen can page through the same entries.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorkFlowStatisticsResultByStaffAdapter;
import com.minevex.qiwei.adapter.WorkFlowStatisticsResultByStaffAdapter.WorkFlowStatisticsResultByStaffViewHolder;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 根据员工列表显示该员工的工作流内容
 */
public class WorkFlowStatisticsResultListByStaffActivity extends BaseActivity {

    /**
     * Extra keys the launching code must use; the module itself is read under the literal key
     * "module".
     */
    public static String WORKFLOW_STATISTICS_RESULT_DETAIL = "workflow_statistics_result_detail";
    public static String SUMMARY_MODULE_TITLE = "summary_module_title";
    public static String SELECT_CORP_ID = "corpid";
    public static String SELECT_STAFF_NAME = "staff";

    private String name;

    private ListView listView;
    private Toolbar toolbar;
    private TextView titleTextView;
    private TextView subTitleTextView;
    
    private String selectStaffName;
    private long moduleId;
    
    private List<WorkFlowStatisticsDetailResponseData> data;
    private long[] resultWorkflowIds = null;
    private WorkFlowModule workFlowModule;
    private String corpId;
    private RegProvider regProvider;
    
    private WorkFlowStatisticsResultByStaffAdapter adapter = null;
    private TextView view;

    /**
     * The toolbar is set up before the extras are read because the bundle branch writes into the
     * title views it finds. With no extras at all, an alert is shown and the screen finishes when
     * its button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_statistics_result_detail);
        Tools.addActivity(this);

        initToolbar();

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onListItemClickListener);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            data = (List<WorkFlowStatisticsDetailResponseData>) bundle.get(WORKFLOW_STATISTICS_RESULT_DETAIL);
            workFlowModule = (WorkFlowModule)bundle.get("module");
            selectStaffName = bundle.getString(SELECT_STAFF_NAME);
            String summaryModuleTitle = bundle.getString(SUMMARY_MODULE_TITLE);
            titleTextView.setText(selectStaffName);
            // Subtitle is the module title and summary title joined by a dash, e.g. module "Leave"
            // with summary "Pending" shows "Leave-Pending".
            subTitleTextView.setText(workFlowModule.getTitle() + "-" + summaryModuleTitle);
            moduleId = workFlowModule.getId();
            corpId = bundle.getString(SELECT_CORP_ID);
            makeDataAndView();
        } else {
            Dialogs.textAlert(this, "无效的数据", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }
    
    /**
     * Reuses the chat toolbar views: chatTitleTextView holds the staff name and chatLatestUseTime
     * the greyed subtitle; the navigation arrow closes the screen.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
        subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Sorts data in place before building rows, so row order, data order and resultWorkflowIds
     * order all match.
     */
    private void makeDataAndView() {
        // 按创建时间倒序排列
        Collections.sort(data, new Comparator<WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData>() {
            @Override
            public int compare(WorkFlowStatisticsDetailResponseData lhs, WorkFlowStatisticsDetailResponseData rhs) {
                // Returns -1 when lhs is newer, so larger create times come first: times 100 and
                // 200 end up as 200, 100. Equal times give 0, and Collections.sort is stable, so
                // ties keep their incoming order.
                return lhs.getCreatetime() - rhs.getCreatetime() > 0 ? -1 : lhs.getCreatetime() - rhs.getCreatetime() < 0 ? 1 : 0;
            }
        });
        
        ArrayList<StatisticsResultByStaffData> resultData = new ArrayList<StatisticsResultByStaffData>();
        resultWorkflowIds = new long[data.size()];
        for (int i = 0; i < data.size(); i++) {
            StatisticsResultByStaffData tempdata = new StatisticsResultByStaffData();
            WorkFlowStatisticsDetailResponseData responseData = data.get(i);
            tempdata.detailResponseData = responseData;
            // When the screen's module id is -1, the row's moduleId keeps the field default of 0.
            if (moduleId != -1) {
                tempdata.moduleId = moduleId;
            }
            resultData.add(tempdata);
            // Slot i holds the id of list position i, which the click handler relies on when it
            // passes the tapped position.
            resultWorkflowIds[i] = responseData.getId();
        }
        initListView(resultData);
        
    }

    private void initListView(ArrayList<StatisticsResultByStaffData> resultData) {
        adapter = new WorkFlowStatisticsResultByStaffAdapter(this, R.layout.workflow_statistics_result_staff, resultData, corpId, workFlowModule);
        listView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }


    /**
     * Any RESULT_OK from the started detail screen closes this list as well; the request code is
     * not checked.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("resultCode", String.valueOf(resultCode));
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }


    /**
     * Reads the row from the view holder tag set by the adapter. The detail screen gets every id
     * plus the tapped index rather than a single id, with the preview flag off.
     */
    private OnItemClickListener onListItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            WorkFlowStatisticsResultByStaffViewHolder viewHolder = (WorkFlowStatisticsResultByStaffViewHolder) v.getTag();
            StatisticsResultByStaffData data = viewHolder.data;
            Intent intent = new Intent();
            intent.setClass(WorkFlowStatisticsResultListByStaffActivity.this, WorkFlowDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putLongArray(WorkFlowDetailActivity.WORKFLOWIDS_ARRAY, resultWorkflowIds);
            extras.putInt(WorkFlowDetailActivity.CLICK_WORKFLOW_INDEX, position);
            extras.putBoolean(WorkFlowDetailActivity.CREATE_WORKFLOW_PREVIEW, false);
            intent.putExtras(extras);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Row model handed to the adapter: one statistics entry plus the module id copied from the
     * screen's module.
     */
    public class StatisticsResultByStaffData {
        public WorkFlowStatisticsDetailResponseData detailResponseData;
        public long moduleId;
    }

    /**
     * Public with a View parameter so it can be bound as a click handler from layout XML.
     */
    public void onGoBackClick(View view) {
        finish();
    }
}
