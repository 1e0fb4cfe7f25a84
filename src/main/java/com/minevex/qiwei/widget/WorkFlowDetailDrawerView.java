/*
 * Shows a drawer with a paged history of the workflows in one module for one user and corp. It
 * also has two action frames that forward taps to listeners, one of them only after a confirm
 * dialog. init stores the query keys, drops the adapter and loads the first page, and load-more
 * continues from the create time of the last workflow received. Each page is read and flattened
 * off the main thread by an AsyncTask into a title row per workflow followed by one content row
 * per key, with some form field types reformatted. Only the newest loader's result is applied to
 * the shared list state, on the main thread.
 */
package com.minevex.qiwei.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.WorkflowhistoryAdapter;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.adapter.models.WorkflowHistoryItemInfo;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WorkFlowDetailDrawerView extends LinearLayout {
    /**
     * Paging cursor, 0 before the first page and afterwards the create time of the last workflow
     * on the latest page; each new loader takes it as its start.
     */
    private long lastTimestamp;
    private List<WorkflowHistoryItemInfo> infos;
    private Context curContext;
    private boolean isCreateWorkflow;
    private String uid;
    private long moduleId;
    private String corpId;
    /**
     * When not -1, this workflow is put at the top of the first page.
     */
    private long associateWfId = -1;
    private PullToRefreshListView listView;
    private LinearLayout showInWeb;
    private WorkflowHistoryLoader workflowHistoryLoader;
    private LinearLayout addObserveFrame;
    private WorkflowhistoryAdapter adapter;
    /**
     * Argument of the most recent loadWorkflowHis call; 0 marks a fresh load, and onPostExecute
     * reads it to decide whether to append.
     */
    private long sendTimestamp;
    private onWebShowListener webShowListener;
    private onAddObserveListener addObserveListener;
    /**
     * Cleared when a page comes back empty, after which load-more only ends its spinner without
     * querying.
     */
    private boolean hasMoreData = true;

    public interface onWebShowListener {
        public void showWeb();
    }

    public interface onAddObserveListener {
        public void onAddObserveClick();
    }

    public void setOnWebShowListener(onWebShowListener listener) {
        webShowListener = listener;
    }

    public void setOnAddObserveListener(onAddObserveListener listener) {
        addObserveListener = listener;
    }

    public WorkFlowDetailDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    public WorkFlowDetailDrawerView(Context context) {
        super(context);
        InitView(context);
    }

    private void InitView(Context context) {
        curContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.workflow_detail_drawer_view, this);
        listView = (PullToRefreshListView) this.findViewById(R.id.workflowHistoryListViews);
        listView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d("WorkflowHistoryActivity", "WorkflowHistoryActivity loadMore");
                // Each load-more must end with onLoadMoreComplete, either in the loader's
                // onPostExecute or right here when no more data is expected.
                if (hasMoreData)
                    loadWorkflowHis(lastTimestamp);
                else
                    listView.onLoadMoreComplete();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads nothing and only ends the refresh state at once; its
                // header view is also hidden below.
                listView.onRefreshComplete();
            }
        });
        // Over-scroll control exists only from Gingerbread on, hence the check before calling
        // setOverScrollMode.
        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        listView.getHeadView().setVisibility(View.GONE);
        showInWeb = (LinearLayout) findViewById(R.id.showWorkflowDetailFrame);
        showInWeb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
                builder.setTitle(curContext.getString(R.string.title_alert));
                builder.setMessage(curContext.getString(R.string.workflow_prepare_show));
                builder.setNegativeButton(curContext.getString(R.string.msg_cancel), null);
                // The dialog forwards to the listener only on confirm, and cancel just closes it.
                builder.setPositiveButton(new String("立即查看"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (webShowListener != null) {
                            webShowListener.showWeb();
                        }
                    }
                });
                builder.create().show();
            }
        });
        addObserveFrame = (LinearLayout) findViewById(R.id.addObserveFrame);
        addObserveFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addObserveListener != null) {
                    addObserveListener.onAddObserveClick();
                }
            }
        });
    }

    /**
     * Must run before any load-more, since it sets the keys the loader reads, and nulling adapter
     * makes the next result replace the list instead of being appended. A create-workflow drawer
     * hides both action frames.
     */
    public void init(boolean isCreateWorkflow, String uid, long moduleId, String corpId, long associateWfId) {
        this.isCreateWorkflow = isCreateWorkflow;
        this.uid = uid;
        this.moduleId = moduleId;
        this.corpId = corpId;
        this.associateWfId = associateWfId;
        adapter = null;
        if (isCreateWorkflow) {
            showInWeb.setVisibility(GONE);
            addObserveFrame.setVisibility(GONE);
        }
        loadWorkflowHis(0);
    }

    /**
     * Both visibility setters touch the frame only when its state differs, and false means GONE,
     * not INVISIBLE.
     */
    public void setObserveFrameVisibility(boolean visible) {
        if (visible) {
            if (addObserveFrame.getVisibility() != VISIBLE) {
                addObserveFrame.setVisibility(VISIBLE);
            }
        } else {
            if (addObserveFrame.getVisibility() == VISIBLE) {
                addObserveFrame.setVisibility(GONE);
            }
        }
    }

    public void setShowInWebFrameVisibility(boolean visible) {
        if (visible) {
            if (showInWeb.getVisibility() != VISIBLE) {
                showInWeb.setVisibility(VISIBLE);
            }
        } else {
            if (showInWeb.getVisibility() == VISIBLE) {
                showInWeb.setVisibility(GONE);
            }
        }
    }

    public void loadWorkflowHis(long latestTimestamp) {
        // A zero argument restarts paging, so the new loader starts from cursor 0 and, if
        // associateWfId is set, includes the associated workflow.
        if (latestTimestamp == 0) {
            lastTimestamp = 0;
        }
        sendTimestamp = latestTimestamp;
        // Cancelling makes AsyncTask skip onPostExecute for the old loader, so it cannot move the
        // cursor or touch the list.
        if (workflowHistoryLoader != null) {
            workflowHistoryLoader.cancel(true);
            workflowHistoryLoader = null;
        }
        // The reset above must come before this construction, since the new task takes its start
        // cursor at that moment.
        workflowHistoryLoader = new WorkflowHistoryLoader();
        workflowHistoryLoader.execute();
    }


    private class WorkflowHistoryLoader extends AsyncTask<Object, Object, List<WorkflowHistoryItemInfo>> {
        /**
         * endCursor starts equal to the start, so an empty page leaves lastTimestamp unchanged.
         */
        private final long startCursor = lastTimestamp;
        private long endCursor = startCursor;

        @Override
        protected List<WorkflowHistoryItemInfo> doInBackground(Object... params) {
            WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
            WorkFlowModule module = workFlowAO.getWorkFlowModule(moduleId, corpId);
            // The query reads the lastTimestamp field as copied when this task was created, not the
            // argument. These match because load-more passes lastTimestamp.
            List<WorkFlow> tempWorkFlows = workFlowAO.getWorkflowsByUidAndModuleId(uid, corpId, String.valueOf(moduleId), startCursor);
            List<WorkflowHistoryItemInfo> tempInfos = new ArrayList<WorkflowHistoryItemInfo>();
            // The associated workflow goes ahead of the queried ones, and only on the first page.
            if (associateWfId != -1 && startCursor == 0) {
                WorkFlow preWf = workFlowAO.getWorkFlowById(associateWfId);
                if (preWf != null) {
                    tempWorkFlows.add(0, preWf);
                }
            }
            // Maps each form field key to its definition so content rows can look up their field
            // type; with no module it stays empty and every value is shown raw.
            HashMap<String, WorkFlowItem.ItemKeyValue> formHash = new HashMap<String, WorkFlowItem.ItemKeyValue>();
            if (module != null) {
                Type formType = new TypeToken<LinkedList<WorkFlowItem.ItemKeyValue>>() {
                }.getType();
                LinkedList<WorkFlowItem.ItemKeyValue> workflowForms = ProviderFactory.getGson().fromJson(module.getForm(), formType);
                for (WorkFlowItem.ItemKeyValue formItem : workflowForms) {
                    formHash.put(formItem.getKey(), formItem);
                }
            }
            for (WorkFlow workFlow : tempWorkFlows) {
                WorkflowHistoryItemInfo titleInfo = new WorkflowHistoryItemInfo();
                // Type 0 marks a title row and type 1 a content row; e.g. two workflows with three
                // content items each give eight rows.
                titleInfo.type = 0;
                titleInfo.title = Tools.getFriendlyTimeStr(workFlow.getCreateTime(), 2);
                titleInfo.moduleUrl = (module != null ? module.getIcon() : "");
                titleInfo.moduleId = workFlow.getModuleId();
                titleInfo.corpId = workFlow.getCorpId();
                tempInfos.add(titleInfo);
                // Moves this task's cursor to each workflow in turn. After the loop it holds the
                // create time of the last one on this page.
                endCursor = workFlow.getCreateTime();
                Type itemListType = new TypeToken<LinkedList<WorkFlowContextItem>>() {
                }.getType();
                LinkedList<WorkFlowContextItem> workContextItems = ProviderFactory.getGson().fromJson(workFlow.getContent(), itemListType);
                for (int i = 0; i < workContextItems.size(); i++) {
                    WorkFlowContextItem contextItem = workContextItems.get(i);
                    WorkflowHistoryItemInfo contentInfo = new WorkflowHistoryItemInfo();
                    contentInfo.type = 1;
                    contentInfo.contentKey = contextItem.getKey();
                    WorkFlowItem.ItemKeyValue formKey = formHash.get(contentInfo.contentKey);
                    // Starts as the raw stored value, which is kept unless a field type handled
                    // below replaces it.
                    String formatContent = contextItem.getValue();
                    if (formKey != null) {
                        if (formKey.getType().equals("14")) {
                            // cascade selection: join the selected values
                            Gson gson = ProviderFactory.getGson();
                            Type itemType = new TypeToken<LinkedList<CreateWorkFlowCascadeItem.CascadeSelection>>() {
                            }.getType();
                            LinkedList<CreateWorkFlowCascadeItem.CascadeSelection> defaultList = gson.fromJson(contextItem.getValue(), itemType);
                            if (defaultList != null && defaultList.size() > 0) {
                                // Each selected value is followed by a space, e.g. values A and B
                                // give "A B "; an empty or unparsed list keeps the raw value.
                                formatContent = "";
                                for (CreateWorkFlowCascadeItem.CascadeSelection selection : defaultList) {
                                    formatContent += (selection.value + " ");
                                }
                            }
                        } else if (formKey.getType().equals("13")) {
                            // location: show name and address
                            Gson gson = ProviderFactory.getGson();
                            Type itemType = new TypeToken<QianDaoLocation>() {
                            }.getType();
                            QianDaoLocation location = gson.fromJson(contextItem.getValue(), itemType);
                            if (location != null) {
                                // Name and address go on two lines; with only one of them that one
                                // is shown, and with neither the raw value stays.
                                if (location.getName() != null) {
                                    formatContent = location.getName();
                                    if (location.getAddress() != null) {
                                        formatContent += "\n" + location.getAddress();
                                    }
                                } else if (location.getAddress() != null) {
                                    formatContent = location.getAddress();
                                }
                            }
                        }
                    }
                    contentInfo.contentValue = formatContent;
                    tempInfos.add(contentInfo);
                }
            }

            return tempInfos;
        }

        @Override
        protected void onPostExecute(List<WorkflowHistoryItemInfo> result) {
            // The cursor moves to this page's last create time before the list is updated, so the
            // next load-more starts from it.
            lastTimestamp = endCursor;
            // After init the adapter is null, so this page replaces the list with a copy of the
            // result. Otherwise a load-more page is appended through addPreviousInfos, and a fresh
            // load with an adapter already in place changes nothing.
            if (adapter == null) {
                infos = new ArrayList<WorkflowHistoryItemInfo>(result);
                adapter = new WorkflowhistoryAdapter(curContext, R.layout.workflow_his_title, infos);
                listView.setAdapter(adapter);
            } else if (sendTimestamp != 0) {
                adapter.addPreviousInfos(result);
            }
            listView.onLoadMoreComplete();
            // Any non-empty page keeps load-more enabled; an empty page turns it off until a call
            // such as init loads again.
            if (result != null && result.size() > 0) {
                hasMoreData = true;
            } else {
                hasMoreData = false;
            }
            // With no rows at all the list is swapped for the layout's android.R.id.empty view.
            if (adapter.getCount() == 0) {
                listView.setVisibility(GONE);
                findViewById(android.R.id.empty).setVisibility(VISIBLE);
            } else {
                listView.setVisibility(VISIBLE);
                findViewById(android.R.id.empty).setVisibility(GONE);
            }
        }
    }
}
