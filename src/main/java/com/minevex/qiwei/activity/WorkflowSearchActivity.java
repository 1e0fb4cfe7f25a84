/*
 * Collects workflow search filters for one corp, submits them as a server search and opens a
 * result screen with the matches. onCreate reads the corp id from the launching intent, wires the
 * views, then fills a six-month date spinner and a module-type spinner whose listeners keep the
 * selected month and module id in fields. A placeholder image launches StaffSearchActivity, and
 * the chosen staff come back through onActivityResult to be shown as removable logos and kept in
 * selectDealers. onSearchWorkFlow turns all these fields into a WorkflowSearchRequest. The HTTP
 * event callbacks then dismiss the progress dialog and either report that nothing matched or
 * forward the results and filters to WorkFlowSearchResultActivity.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowStatisticsResponse;
import com.minevex.qiwei.http.models.WorkflowSearchRequest;
import com.minevex.qiwei.http.requests.WorkFlowSearchHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ResizeLayout;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowSearchActivity extends BaseActivity {
    private Spinner dateSpinner, typeSpinner;
    private CheckBox iCreateCheckbox;
    private EditText keyInput;
    /**
     * Year-month text of the current month, in the same format bindDateList builds, so a search
     * has a month even before the date spinner reports a selection.
     */
    private String selectedDate = MyDateUtils.getYear(0) + "-"
            + MyDateUtils.getMonth(0);
    /**
     * Spinner position from 0 to 5, not a month offset; passed unchanged to the result screen.
     */
    private int relative_MonthIndex = 0;
    private RoundedLogoView defaultJoinImageView;
    private ResizeLayout joinStaffsContainer;
    private HorizontalScrollView searchStaffsFrames;
    /**
     * Staff currently shown as logos in joinStaffsContainer; kept in step with those views by
     * addDealStaff and by each logo's click handler.
     */
    private List<Staff> selectDealers = new ArrayList<Staff>();
    /**
     * Maps a date spinner position to its year-month text; rebuilt by bindDateList.
     */
    Map<Integer, String> workflowDateMap = new HashMap<Integer, String>();
    private String curCorpId;
    /**
     * True only while the last date entry, the current month, is selected; onSearchWorkFlow then
     * ends the time range at the present moment.
     */
    private boolean isCurrentMonthSelected = true;
    private RegProvider regProvider;
    private int isMyCreate = 0;// 0--不限 1--我创建的
    /**
     * Ids gathered from selectDealers on each search and reused as the dealer extra for the result
     * screen.
     */
    private ArrayList<String> selectIds = new ArrayList<String>();
    private String keyvalue = "";
    private long selModuleID = -1;//-1 -- 不限
    private List<WorkFlowModule> modules;
    
    private Toolbar toolbar;
    private TextView titleTextView;

    private ProgressDialog searchDialog;
    
    public static final String CORP_ID = "corp_id";
    
    DisplayImageOptions userLogoOptions;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_search);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        Tools.addActivity(this);
        initToolbar();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with CORP_ID; curCorpId has to be set before
        // bindTypeList and the staff picker use it.
        curCorpId = bundle.getString(CORP_ID);
        regProvider = ProviderFactory.getRegProvider(this);
        dateSpinner = (Spinner) findViewById(R.id.date_select_ddr);
        typeSpinner = (Spinner) findViewById(R.id.wftype_select_ddr);
        iCreateCheckbox = (CheckBox) findViewById(R.id.IcreateCheckbox);
        iCreateCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
            }
        });
        keyInput = (EditText) findViewById(R.id.searchKeyEditer);
        searchStaffsFrames = (HorizontalScrollView) findViewById(R.id.SearchStaffsFrames);
        joinStaffsContainer = (ResizeLayout) findViewById(R.id.joinStaffsContainer);
        // Keeps newly added logos in view: when the container grows wider, the right edges of the
        // container and of the scroll frame are compared in window coordinates and the frame
        // scrolls by the overhang. For example, a frame at x 0 that is 600 wide and a container at
        // x 0 that is now 720 wide gives a scroll of 120.
        joinStaffsContainer.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            public void OnResize(int w, int h, int oldw, int oldh) {
                if (w > oldw) {
                    // 滚动滚动条 至最右侧
                    int[] ll = new int[2];
                    joinStaffsContainer.getLocationInWindow(ll);
                    int[] sr = new int[2];
                    searchStaffsFrames.getLocationInWindow(sr);
                    int sr_endx = sr[0] + searchStaffsFrames.getWidth();
                    int ll_endx = ll[0] + joinStaffsContainer.getWidth();
                    if (sr_endx < ll_endx) {
                        searchStaffsFrames.smoothScrollBy(ll_endx - sr_endx, 0);
                    }
                }

            }
        });
        defaultJoinImageView = (RoundedLogoView) findViewById(R.id.defaultStaffImageView);
        defaultJoinImageView
                .setLogoRoundedViewImageByResId(R.drawable.dotted_box_circle);
        defaultJoinImageView.setClickable(true);
        defaultJoinImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String summary = getSfcInfoList();// 验证当前所有选项设置
                    ProviderFactory
                            .getRegProvider(WorkflowSearchActivity.this);

                    if (summary != null) {
                        // The picker receives the current selection through the static
                        // existsStaffs list, which is cleared first so staff from an earlier
                        // screen do not carry over.
                        StaffSearchActivity.existsStaffs.clear();
                        if (selectDealers.size() > 0)
                            StaffSearchActivity.existsStaffs
                                    .addAll(selectDealers);
                        Intent intent = new Intent();
                        intent.setClass(WorkflowSearchActivity.this,
                                StaffSearchActivity.class);
                        Bundle data = new Bundle();
                        ContactAO contactAO = new ContactAO(
                                ProviderFactory.getConn());
                        Corp selectCorp = contactAO
                                .getSingleCorp(curCorpId);
                        data.putParcelable(StaffSearchActivity.CORP_EXTRA, selectCorp);
                        data.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_WORKFLOW);
                        intent.putExtras(data);
                        // Request code 0 matches the only case handled in onActivityResult.
                        startActivityForResult(intent, 0);
                    } else {
                        Dialogs
                                .textAlert(
                                        WorkflowSearchActivity.this,
                                        getString(R.string.msg_cannot_empty),
                                        null)
                                .show();
                    }
                } catch (Exception e) {
                }

            }
        });
        // start logo loading
        userLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ProviderFactory.getImageLoader();
        bindDateList();
        bindTypeList();
    }
    
    /**
     * Shows the search title in the shared toolbar, hides its time view and makes the navigation
     * button finish this activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(getString(R.string.workflow_search));
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkflowSearchActivity.this.finish();
            }
        });
    }

    private void bindDateList() {
        workflowDateMap = new HashMap<Integer, String>();
        List<String> dateList = new ArrayList<String>();
        // Month offsets -5 to 0 are stored under keys 0 to 5, oldest first, so the last position
        // is the current month; for example, position 2 holds the month three before the current
        // one.
        for (int i = -5; i <= 0; i++) {
            String datestr = MyDateUtils.getYear(i) + "-"
                    + MyDateUtils.getMonth(i);
            workflowDateMap.put((i + 5), datestr);
            dateList.add(datestr);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dateList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(adapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                selectedDate = workflowDateMap.get(position);
                relative_MonthIndex = position;
                // Position size minus one, which is 5, identifies the current month.
                if (position == workflowDateMap.size() - 1) {
                    isCurrentMonthSelected = true;
                } else {
                    isCurrentMonthSelected = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts on the current month, and selectedDate is set directly so it is correct even
        // before the listener fires.
        dateSpinner.setSelection(adapter.getCount() - 1);
        selectedDate = workflowDateMap.get(adapter.getCount() - 1);
    }

    private void bindTypeList() {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlowModule allModule =new WorkFlowModule();
        allModule.setTitle(getResources().getString(R.string.workflow_sort_all));
        // The added "all" entry carries id -1 and sits at index 0, so spinner positions index
        // modules directly and -1 tells onSearchWorkFlow to leave the module filter off.
        allModule.setId(-1);
        modules = workFlowAO.getWorkFlowModules(curCorpId);
        // Requires the list returned by getWorkFlowModules to accept insertion.
        modules.add(0,allModule);
        List<String> typeList = new ArrayList<String>();
        for (int i = 0; i < modules.size(); i++) {
            typeList.add(modules.get(i).getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, typeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                selModuleID = modules.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }
    
    /**
     * Toggles the "created by me" filter.
     * 
     * @param view
     */
    public void onIcreateClicked(View view) {
        if (iCreateCheckbox.isChecked()) {
            iCreateCheckbox.setChecked(false);
        } else {
            iCreateCheckbox.setChecked(true);
        }
    };

    public void onSearchClick(View view) {
        onSearchWorkFlow();
    }

    private String getSfcInfoList() {
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        case 0:
            if (resultCode == Activity.RESULT_OK) {
                // Only an OK result with a non-empty id list adds staff; a cancel leaves the
                // current selection unchanged.
                ArrayList<String> staffIds = data
                        .getStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA);
                if (staffIds.size() > 0) {
                    addDealStaff(staffIds);
                }
            }
            break;

        }
    }

    /**
     * Looks up each id in the current corp and skips ids that have no local staff record. Each
     * staff found gets a logo tagged with that staff, so its click removes both the view and the
     * matching selectDealers entry.
     */
    private void addDealStaff(ArrayList<String> staffIds) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        for (String staffId : staffIds) {
            final Staff staff = contactAO.getSingleStaff(curCorpId,
                    staffId);
            if (staff != null) {
                // add logo view
                RoundedLogoView addimg = new RoundedLogoView(WorkflowSearchActivity.this);
                int logoSize = getResources().getDimensionPixelSize(R.dimen.session_logo_size);
                addimg.setRoundedLogoSize(logoSize, logoSize);
                addimg.setTag(staff);
                addimg.setClickable(true);
                Tools.setStaffLogoView(staff, addimg);
                addimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Staff curstaff = (Staff) v.getTag();
                        joinStaffsContainer.removeView(v);
                        selectDealers.remove(curstaff);
                    }
                });

                // Inserting at childCount - 1 keeps the container's current last child at the end,
                // with new logos placed before it.
                joinStaffsContainer.addView(addimg,
                        joinStaffsContainer.getChildCount() - 1);
                selectDealers.add(staff);
            }
        }
    }

    private void onSearchWorkFlow() {
        createSearchDialog();
        searchDialog.show();
        WorkflowSearchRequest request = new WorkflowSearchRequest();
        String token = regProvider.getString("token");
        request.setFrom(token);
        request.setCorpId(curCorpId);
        // Filters are added to the request only when set: a module id other than -1, a non-empty
        // staff list and a non-blank trimmed keyword.
        if (selModuleID != -1) {
            request.setModuleId(selModuleID);
        }
        
        // Start and end come from the same helper, differing only in the second argument, 0 and 1;
        // for the current month the end is replaced by the present time.
        long startTimeStamp = MyDateUtils.getStartTimeStamp(selectedDate, 0);
        long endTimeStamp = MyDateUtils.getStartTimeStamp(selectedDate, 1);
        if (isCurrentMonthSelected) {
            endTimeStamp = MyDateUtils.getCurrentTimeStamp();
        }
        request.setSt(startTimeStamp);
        request.setEt(endTimeStamp);
        // The "created by me" value is read from the checkbox at search time: 1 when checked, 0
        // otherwise.
        if(iCreateCheckbox.isChecked()){
            isMyCreate = 1;
        }else{
            isMyCreate = 0;
        }
        request.setMy(isMyCreate);
        // Cleared before refilling so ids from an earlier search are not sent again.
        selectIds.clear();
        if (selectDealers.size() > 0) {
            for (Staff sf : selectDealers) {
                selectIds.add(sf.getId());
            }
            request.setOperator(selectIds);
        }

        if (keyInput.getEditableText().toString().trim().length() > 0) {
            keyvalue = keyInput.getEditableText().toString().trim();
            request.setKey(keyvalue);
        } else {
            // Resets the stored keyword so the result screen receives an empty key when none was
            // typed.
            keyvalue = "";
        }
        WorkFlowSearchHttpRequest httpRequest = new WorkFlowSearchHttpRequest(null,this);
        httpRequest.searchWorkFlow(request);
    }
    
    /**
     * A single dialog is created on first use and reused; its style, cancelability and message are
     * reapplied on every search.
     */
    private void createSearchDialog() {
        if (searchDialog == null) {
            searchDialog = new ProgressDialog(this);
        }
        searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchDialog.setCancelable(true);
        searchDialog.setMessage("正在搜索...");
    }

    /**
     * Adds type 35 to the base set of handled HTTP event types so the search response reaches the
     * callbacks below.
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // workflow search request type
        needProcessedHttpTypes.add(Integer.valueOf(35));
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        try {
            // Any exception from dismissing is swallowed so that result handling still runs.
            searchDialog.dismiss();
        } catch (Exception e) {
        }

        HttpResponse response = (HttpResponse) event.object;
        // Only a response code of 0 on event type 35 is handled; any other event just closes the
        // dialog.
        if (response.getCode() == 0
                && event.httpEventType == 35) {
            WorkFlowStatisticsResponse workFlowStatisticsResponse = (WorkFlowStatisticsResponse) response
                    .getResponseData();
            ArrayList<WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData> data = workFlowStatisticsResponse
                    .getData();
            // A null or empty list shows an alert. Otherwise the result list is passed together
            // with every filter value used for this search, including the spinner position rather
            // than a month offset.
            if (data == null || data.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        WorkflowSearchActivity.this);
                builder.setTitle(getString(R.string.title_alert));
                builder.setMessage(getString(R.string.workflow_search_nothing));
                builder.setPositiveButton(getString(R.string.msg_ok), null);
                builder.create().show();
            } else {
                Intent intent = new Intent();
                intent.setClass(WorkflowSearchActivity.this,
                        WorkFlowSearchResultActivity.class);
                Bundle dat = new Bundle();
                dat.putSerializable(
                        WorkFlowSearchResultActivity.WORKFLOW_SEARCH_RESULT,
                        data);
                dat.putString(
                        WorkFlowSearchResultActivity.WORKFLOW_SELECTED_CORPID,
                        curCorpId);
                dat.putInt(
                        WorkFlowSearchResultActivity.WORKFLOW_SELECT_RELATIVE_MONTH,
                        relative_MonthIndex);
                dat.putInt(
                        WorkFlowSearchResultActivity.WORKFLOW_IS_MYCREATE,
                        isMyCreate);
                dat.putStringArrayList(
                        WorkFlowSearchResultActivity.WORKFLOW_DEALERS,
                        selectIds);
                dat.putLong(WorkFlowSearchResultActivity.WORKFLOW_TYPE,
                        selModuleID);
                dat.putString(WorkFlowSearchResultActivity.WORKFLOW_KEY,
                        keyvalue);
                intent.putExtras(dat);
                startActivity(intent);
            }
        }
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        // Closes the search progress dialog at this stage as well, swallowing exceptions in the
        // same way.
        try {
            searchDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Layout click handler that closes the screen, as the toolbar navigation button does.
     */
    public void onGoBackClick(View view) {
        finish();
    }
}
