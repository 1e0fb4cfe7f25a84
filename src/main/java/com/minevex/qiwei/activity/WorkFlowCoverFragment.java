/*
 * onResume calls refreshWorkFlows. It loads the corps from ContactAO, picks the current corp from
 * "last_dynamic_corp", counts workflows through WorkFlowAO and MessageAO, fills the count badges
 * and rebuilds the corp strip. A tap on the strip writes the chosen corp id and calls
 * refreshWorkFlows again, so the whole tab redraws from the stored id. currentCorp is shared with
 * onClick and stays null until a refresh finds at least one corp. corpsWithNew is filled while
 * counting, which is why the counts come before the strip is built.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.widget.WorkflowCorpItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MainActivity's workflow tab: a strip of corps and the workflow entries. Creating, searching and
 * statistics work on the selected corp, kept under "last_dynamic_corp" as the other tabs keep it.
 * The lists by state show every corp's workflows, with the counts MainActivity's tab badge adds
 * up: all the workflows waiting for me, and the unread ones I created, handled or observe. A corp
 * with any of them shows its new mark.
 */
public class WorkFlowCoverFragment extends Fragment implements View.OnClickListener {

    /** WorkFlowStateListActivity's states for the lists this tab opens. */
    private static final int STATE_NEED_MY_DEAL = 6;
    private static final int STATE_MY_CREATED = 5;
    private static final int STATE_MY_DEALT = 4;
    private static final int STATE_OBSERVED = 16;

    /**
     * Null until onCreateView; refreshWorkFlows returns early while it is null.
     */
    private View rootView;
    private LinearLayout corpsLinearLayout;
    private List<Corp> corps;
    /**
     * Reset at the start of each refresh that finds corps; if the corp list is empty,
     * refreshWorkFlows returns before reaching that reset, so an earlier corp stays set even
     * though its entries are hidden.
     */
    private Corp currentCorp;
    private RegProvider regProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workflow_cover, container, false);
        rootView = view;
        // refreshWorkFlows and the strip listeners both read and write the stored corp through
        // this.
        regProvider = ProviderFactory.getRegProvider(getActivity());
        corpsLinearLayout = (LinearLayout) view.findViewById(R.id.corpsLinearLayout);
        // All seven entries share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.workflowCreateLinearLayout).setOnClickListener(this);
        view.findViewById(R.id.workflowNeedDealLinearLayout).setOnClickListener(this);
        view.findViewById(R.id.workflowMyCreateLinearLayout).setOnClickListener(this);
        view.findViewById(R.id.workflowMyDealLinearLayout).setOnClickListener(this);
        view.findViewById(R.id.workflowObserveLinearLayout).setOnClickListener(this);
        view.findViewById(R.id.workflowSearchLinearLayout).setOnClickListener(this);
        view.findViewById(R.id.workflowStatisticsLinearLayout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a list screen re-reads the counts and new
        // marks.
        refreshWorkFlows();
    }

    /**
     * Reloads the corps and the counts. Called before the view exists or after detaching, it does
     * nothing.
     */
    public void refreshWorkFlows() {
        if (rootView == null || getActivity() == null) {
            return;
        }
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        corps = contactAO.getCorpList();
        // With no corps, the strip and the entries are hidden behind the empty text, and no
        // counting is done.
        if (corps == null || corps.size() == 0) {
            rootView.findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
            rootView.findViewById(R.id.workflowCoverScrollView).setVisibility(View.GONE);
            rootView.findViewById(R.id.workflowEmptyTextView).setVisibility(View.VISIBLE);
            return;
        }
        rootView.findViewById(R.id.workflowEmptyTextView).setVisibility(View.GONE);
        rootView.findViewById(R.id.workflowCoverScrollView).setVisibility(View.VISIBLE);

        // The stored corp if it is still listed, else the first one, written back.
        currentCorp = null;
        // For example, a stored "c2" with corps c1 and c2 picks c2; a stored "c9" or a missing
        // value matches none, so c1 is picked and written back.
        String selectedCorpId = regProvider.getString("last_dynamic_corp");
        for (Corp corp : corps) {
            if (corp.getCorpId().equals(selectedCorpId)) {
                currentCorp = corp;
                break;
            }
        }
        if (currentCorp == null) {
            currentCorp = corps.get(0);
            regProvider.setString("last_dynamic_corp", currentCorp.getCorpId());
        }

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        Set<String> corpsWithNew = new HashSet<String>();
        // Every need-my-deal workflow counts and marks its corp, whether it is read or not; its
        // badge is the list size.
        List<WorkFlow> needMyDealWorkFlows = workFlowAO.getNeedMyDealWorkFlowsNew();
        for (WorkFlow wf : needMyDealWorkFlows) {
            corpsWithNew.add(wf.getCorpId());
        }
        String myselfId = regProvider.getString("uid");
        // The three lists each go through countNotRead, and all of them add to the same
        // corpsWithNew set.
        int createdCount = countNotRead(workFlowAO.getMyWorkFlows(myselfId), corpsWithNew);
        int dealtCount = countNotRead(workFlowAO.getMyRecentDealWorkFlows(), corpsWithNew);
        int observedCount = countNotRead(workFlowAO.getAllObservedWorkflow(), corpsWithNew);
        showCount(R.id.workflowNeedDealCount, needMyDealWorkFlows.size());
        showCount(R.id.workflowMyCreateCount, createdCount);
        showCount(R.id.workflowMyDealCount, dealtCount);
        showCount(R.id.workflowObserveCount, observedCount);

        // A single corp needs no strip.
        corpsLinearLayout.removeAllViews();
        if (corps.size() == 1) {
            rootView.findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
            for (Corp corp : corps) {
                WorkflowCorpItem corpItemView = new WorkflowCorpItem(getActivity());
                // Each item receives both its own corp and the selected one.
                corpItemView.setWorkflowCorpItem(corp, currentCorp);
                // Marks the corp if any need-deal or unread workflow belongs to it.
                corpItemView.setCorpNewNotifyVisible(corpsWithNew.contains(corp.getCorpId()));
                corpItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The corp is read back from the clicked view rather than from the loop
                        // variable.
                        Corp corp = ((WorkflowCorpItem) view).getCurrentCorp();
                        regProvider.setString("last_dynamic_corp", corp.getCorpId());
                        refreshWorkFlows();
                    }
                });
                corpsLinearLayout.addView(corpItemView);
            }
        }
    }

    /**
     * Unread as MainActivity counts it: a read workflow whose discussion has new messages counts
     * too. The corps of the unread ones are added to corpsWithNew.
     */
    private int countNotRead(List<WorkFlow> workFlows, Set<String> corpsWithNew) {
        int count = 0;
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        for (WorkFlow wf : workFlows) {
            // An isread of 0 counts as unread at once; only read workflows go on to the session
            // lookup.
            boolean notRead = wf.getIsread() == 0;
            if (!notRead) {
                // Workflow ids below 50000000000 are shifted into the session id range.
                long sidLong = wf.getWorkFlowId();
                if (sidLong < 50000000000L) {
                    // For example, id 123 becomes 50000000123, while id 50000000123 is left as it
                    // is.
                    sidLong += 50000000000L;
                }
                Session wfsession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(wf.getCorpId(),
                        String.valueOf(sidLong));
                // A workflow with no session, or a session with no new messages, stays counted as
                // read.
                notRead = wfsession != null && wfsession.getNewMsgCount() > 0;
            }
            if (notRead) {
                count++;
                corpsWithNew.add(wf.getCorpId());
            }
        }
        return count;
    }

    private void showCount(int viewId, int count) {
        TextView countTextView = (TextView) rootView.findViewById(viewId);
        if (count > 0) {
            countTextView.setVisibility(View.VISIBLE);
            // For example, 150 shows "99+", 99 shows "99", and zero or less hides the badge.
            countTextView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            countTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every entry needs a corp; without one the entries are hidden.
        if (currentCorp == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // Create and search pass the current corp id; the four state entries pass only their state
        // code.
        switch (v.getId()) {
            case R.id.workflowCreateLinearLayout:
                intent.setClass(getActivity(), WorkFlowTypeListActivity.class);
                data.putString(WorkFlowTypeListActivity.SELECT_CORP, currentCorp.getCorpId());
                break;
            case R.id.workflowNeedDealLinearLayout:
                intent.setClass(getActivity(), WorkFlowStateListActivity.class);
                data.putInt(WorkFlowStateListActivity.WORKFLOW_STATE, STATE_NEED_MY_DEAL);
                break;
            case R.id.workflowMyCreateLinearLayout:
                intent.setClass(getActivity(), WorkFlowStateListActivity.class);
                data.putInt(WorkFlowStateListActivity.WORKFLOW_STATE, STATE_MY_CREATED);
                break;
            case R.id.workflowMyDealLinearLayout:
                intent.setClass(getActivity(), WorkFlowStateListActivity.class);
                data.putInt(WorkFlowStateListActivity.WORKFLOW_STATE, STATE_MY_DEALT);
                break;
            case R.id.workflowObserveLinearLayout:
                intent.setClass(getActivity(), WorkFlowStateListActivity.class);
                data.putInt(WorkFlowStateListActivity.WORKFLOW_STATE, STATE_OBSERVED);
                break;
            case R.id.workflowSearchLinearLayout:
                intent.setClass(getActivity(), WorkflowSearchActivity.class);
                data.putString(WorkflowSearchActivity.CORP_ID, currentCorp.getCorpId());
                break;
            case R.id.workflowStatisticsLinearLayout:
                // The statistics screen reads the corp from "last_dynamic_corp".
                intent.setClass(getActivity(), WorkFlowCorpStatisticsListActivity.class);
                break;
            default:
                // A view id not listed here starts nothing.
                return;
        }
        // The statistics entry gets an empty bundle.
        intent.putExtras(data);
        startActivity(intent);
    }
}
