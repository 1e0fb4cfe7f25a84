/*
 * Shows the observers of one workflow, loaded from the local database, and lets the user open, add
 * or remove them. onCreate resolves the workflow from the id extra and starts an AsyncTask that
 * turns its observer ids into Staff rows for the list. Adding goes through two activities started
 * for result, a staff search and then a preview screen, after which the workflow is re-read and
 * the list reloaded. Removal sends an HTTP request, and a successful event 76 reloads the same way
 * and marks the observers as changed, which decides the result code returned on back.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ChatStaffAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkflowObserveRequest;
import com.minevex.qiwei.http.requests.WorkflowObserveHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WorkflowObserversActivity extends BaseActivity {

    /**
     * Intent extra key holding the workflow id as a long; a missing value reads as 0, and if no
     * workflow has that id the activity closes at once.
     */
    public static final String WORKFLOWID = "workflowid";
    /**
     * Request codes for the staff search and the preview screen; onActivityResult chains the first
     * into the second.
     */
    public static final int RC_WORKFLOW_ADD_OBSERVER = 1001;
    public static final int RC_WORKFLOW_ADD_OBSERVER_PREVIEW = 1002;
    private NoScrollListView observerListView;
    private RegProvider regProvider;
    private String myselfId;
    private WorkFlow currentWorkFlow;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private TextView titleTextView;
    private WorkFlowObserverLoader workFlowObserverLoader;
    private ChatStaffAdapter chatStaffAddAdapter;
    /**
     * Set by a successful event 76 and never cleared afterwards.
     */
    private boolean observersChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_observer_view);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        Tools.addActivity(this);
        regProvider = ProviderFactory.getRegProvider();
        // The current user's id; it decides whether long-click removal is offered and is left out
        // of the preselected staff in operateObserve.
        myselfId = regProvider.getString("uid");
        initToolbar();
        observerListView = (NoScrollListView) findViewById(R.id.staffListViews);
        Intent intent = getIntent();
        long wfid = intent.getExtras().getLong(WORKFLOWID, 0);
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        currentWorkFlow = workFlowAO.getWorkFlowById(wfid);
        // An unknown id ends the activity before any listener is set; onCreateOptionsMenu checks
        // for a null workflow for this case.
        if (currentWorkFlow == null) {
            finish();
            return;
        }
        loadObservers();
        observerListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are identified by the view holder tag the adapter sets, not by position,
                // and a view without a tag is ignored; a tagged row opens StaffDetailActivity with
                // that staff's id and corp id.
                ChatStaffAdapter.StaffInfoViewHolder viewHolder = (ChatStaffAdapter.StaffInfoViewHolder) view.getTag();
                if (viewHolder != null) {
                    Staff clickStaff = viewHolder.staff;
                    Intent intent = new Intent();
                    intent.setClass(WorkflowObserversActivity.this, StaffDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putString(StaffDetailActivity.STAFFID_EXTRA, clickStaff.getId());
                    data.putString(StaffDetailActivity.CURRENT_CORPID_EXTRA, clickStaff.getCorpId());
                    intent.putExtras(data);
                    startActivity(intent);
                }
            }
        });
        // Only the workflow's owner, whose uid matches the logged-in id, gets long-click removal;
        // each long click removes that staff at once, with no confirmation, and consumes the
        // event.
        if (currentWorkFlow.getUid().equals(myselfId)) {
            observerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {
                    boolean handle = false;
                    ChatStaffAdapter.StaffInfoViewHolder viewHolder = (ChatStaffAdapter.StaffInfoViewHolder) view.getTag();
                    if (viewHolder != null) {
                        Staff clickStaff = viewHolder.staff;
                        removeObserve(clickStaff.getId());
                        handle = true;
                    }
                    return handle;
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add button appears only when bit value 2 is set in the workflow role: role 3 or 6
        // qualifies, role 1 or 4 does not.
        if (currentWorkFlow != null && (currentWorkFlow.getRole() & 2) == 2) {
            MenuItem addItem = menu.add("addobserver");
            addItem.setIcon(R.drawable.ic_share_add);
            addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    operateObserve();
                    return false;
                }
            });
            MenuItemCompat.setShowAsAction(addItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Preselects the current observers in the staff search and opens it for
     * RC_WORKFLOW_ADD_OBSERVER. Duplicate ids are dropped first, so observers [a, b, a] become [a,
     * b]. The matching Staff records, minus the current user, are appended to the static
     * StaffSearchActivity.existsStaffs list. Any exception is printed, and the search is not
     * opened.
     */
    public void operateObserve() {
        try {
            new ArrayList<Staff>();
            List<String> observers = currentWorkFlow.getObservers();
            List<String> staffIds = new ArrayList<String>();
            if (observers != null && observers.size() > 0) {
                for (String observer : observers) {
                    if (!staffIds.contains(observer)) {
                        staffIds.add(observer);
                    }
                }
            }
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            List<Staff> staffInfoList = contactAO.getStaffListBystaffIds(currentWorkFlow.getCorpId(), staffIds);
            for (int i = 0; i < staffInfoList.size(); i++) {
                if (!staffInfoList.get(i).getId().equals(regProvider.getString("uid"))) {
                    StaffSearchActivity.existsStaffs.add(staffInfoList.get(i));
                }
            }

            // The search is limited to the workflow's own corp, passed as a parcelable.
            Corp joinChatSelectedCorp = contactAO.getSingleCorp(currentWorkFlow.getCorpId());
            Intent intent = new Intent();
            intent.setClass(this, StaffSearchActivity.class);
            Bundle data = new Bundle();
            data.putParcelable(StaffSearchActivity.CORP_EXTRA, joinChatSelectedCorp);
            data.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_WORKFLOW_OBSERVE);
            intent.putExtras(data);
            startActivityForResult(intent, RC_WORKFLOW_ADD_OBSERVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("工作流观察者");
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through onBackPressed so it returns the same result
                // code as the back key.
                onBackPressed();
            }
        });
    }

    /**
     * Always finishes; the caller sees RESULT_OK only if a removal event succeeded during this
     * visit.
     */
    @Override
    public void onBackPressed() {
        if (observersChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Cancels any running loader before starting a new one. It also drops the adapter, so the next
     * result builds a fresh ChatStaffAdapter instead of updating the old one.
     */
    private void loadObservers() {
        if (workFlowObserverLoader != null) {
            workFlowObserverLoader.cancel(true);
            chatStaffAddAdapter = null;
        }
        workFlowObserverLoader = new WorkFlowObserverLoader();
        workFlowObserverLoader.execute();
    }

    private void scrollToTop() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.allScrollView);
        // Scrolling by minus the current offset lands exactly at 0: scrollY 340 scrolls by -340.
        scrollView.scrollBy(0, -scrollView.getScrollY());
    }

    /**
     * Reads observer ids from currentWorkFlow on a background thread and maps them to Staff rows
     * of the workflow's corp. An empty or null id list, or any database exception, yields an empty
     * list rather than null.
     */
    private class WorkFlowObserverLoader extends AsyncTask<Object, Object, List<Staff>> {
        @Override
        protected List<Staff> doInBackground(Object... params) {
            List<Staff> staffInfoList = new ArrayList<>();
            try {
                List<String> staffIds;
                staffIds = currentWorkFlow.getObservers();
                if (staffIds != null && staffIds.size() > 0) {
                    ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                    staffInfoList = contactAO.getStaffListBystaffIds(currentWorkFlow.getCorpId(), staffIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return staffInfoList;
        }

        @Override
        protected void onPostExecute(List<Staff> staffs) {
            // An empty result closes the screen through onBackPressed, so removing the last
            // observer also leaves with RESULT_OK.
            if (staffs.size() == 0) {
                onBackPressed();
            } else if (chatStaffAddAdapter == null) {
                chatStaffAddAdapter = new ChatStaffAdapter(WorkflowObserversActivity.this, R.layout.manager_item, staffs, false, null);
                observerListView.setAdapter(chatStaffAddAdapter);
                Handler delayHandler = new Handler();
                // Deferred by 50 ms so the scroll runs after the list has been given its new rows.
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        scrollToTop();
                    }
                }, 50);
            } else {
                chatStaffAddAdapter.updateChatStaff(staffs);
            }
        }
    }

    private void showProgressDialog() {
        // Built once and reused; back can cancel it, a touch outside cannot.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.msg_workflow_dealing));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void dismissGetHistoryProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Sends a type 0 observe request for a single staff id against this workflow. The outcome
     * arrives later through processHttpSuccess or processHttpFailed, and both close the progress
     * dialog.
     */
    private void removeObserve(String staffid) {
        showProgressDialog();
        LinkedList<String> uids = new LinkedList<>();
        uids.add(staffid);
        final String token = regProvider.getString("token");
        final WorkflowObserveRequest request = new WorkflowObserveRequest();
        request.setToken(token);
        request.setType(0);
        request.setUids(uids);
        request.setWfId(String.valueOf(currentWorkFlow.getWorkFlowId()));
        WorkflowObserveHttpRequest observeHttpRequest = new WorkflowObserveHttpRequest(null, request, this);
        observeHttpRequest.startOperateObserve(request);
    }

    /**
     * Both request codes are acted on only with RESULT_OK, so a cancelled search or preview
     * changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_WORKFLOW_ADD_OBSERVER) {
                ArrayList<String> staffIds = data.getStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA);
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                String selectCorpId = data.getStringExtra("SELECTED_CORPID");
                Corp selectCorp = contactAO.getSingleCorp(selectCorpId);
                List<String> staffIdList = new ArrayList<>();
                // Selected ids are kept only if the staff exists in the corp chosen in the search;
                // a lookup exception skips just that id.
                if (staffIds.size() > 0) {
                    for (int i = 0; i < staffIds.size(); i++) {
                        String selectId = staffIds.get(i);
                        try {
                            Staff staff = contactAO.getSingleStaff(selectCorp.getCorpId(), selectId);
                            if (staff != null) {
                                staffIdList.add(selectId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Ids reach the preview as joined strings; an empty selection, or a workflow with
                // no current observers, sends an empty string.
                String staffIdStr = "";
                if (staffIdList.size() > 0) {
                    staffIdStr = StringUtils.listToString(staffIdList);
                }
                String inStaffIdStr = "";
                List<String> inStaffIds = currentWorkFlow.getObservers();
                if (inStaffIds != null && inStaffIds.size() > 0) {
                    inStaffIdStr = StringUtils.listToString(inStaffIds);
                }
                Bundle putData = new Bundle();
                putData.putString(AddStaffChatPreviewActivity.SELECTED_CORPID, selectCorp.getCorpId());
                putData.putString(AddStaffChatPreviewActivity.SELECTED_STAFFS, staffIdStr);
                putData.putString(AddStaffChatPreviewActivity.IN_STAFFS, inStaffIdStr);
                putData.putInt(AddStaffChatPreviewActivity.SELECTED_OPERTYPE, 30);
                putData.putLong(AddStaffChatPreviewActivity.WORKFLOWID, currentWorkFlow.getWorkFlowId());
                Intent intent = new Intent();
                intent.setClass(this, AddStaffChatPreviewActivity.class);
                intent.putExtras(putData);
                startActivityForResult(intent, RC_WORKFLOW_ADD_OBSERVER_PREVIEW);
            } else if (requestCode == RC_WORKFLOW_ADD_OBSERVER_PREVIEW) {
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                loadObservers();
            }
        }

    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Subscribes to event type 76, the only type processHttpSuccess acts on here.
        needProcessedHttpTypes.add(76);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        try {
            dismissGetHistoryProgressDialog();
        } catch (Exception e) {

        }
        HttpResponse response = (HttpResponse) event.object;
        long responseCode = response.getCode();
        // Any other type, or a nonzero code, only closes the dialog.
        if (event.httpEventType == 76 && responseCode == 0) {
            observersChanged = true;
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
            loadObservers();
        }
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        dismissGetHistoryProgressDialog();
    }

    @Override
    protected void onDestroy() {
        Tools.removeActivity(this);
        super.onDestroy();
    }
}
