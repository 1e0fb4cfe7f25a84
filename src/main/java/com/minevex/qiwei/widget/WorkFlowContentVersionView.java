/*
 * Shows a collapsible list of content versions for one workflow, one row per event whose snapshot
 * carries changed content. InitInfo rebuilds the rows and hides the whole view unless there are at
 * least two. Each row added also rewrites the header text, so the header ends on the last row
 * added. Tapping a row highlights it, shows it in the header and passes its values and event id to
 * the VersionChange listener. Tapping the contentVersion bar opens or shuts the row list, and
 * shutting it drops the highlight and tells the listener.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;

import java.util.LinkedList;
import java.util.List;

public class WorkFlowContentVersionView extends LinearLayout {
    private Context context;
    private String curCorpId;
    @Bind(R.id.versionContent)
    TextView versionContent;
    @Bind(R.id.modifyStaffInfo)
    TextView modifyStaffInfo;
    @Bind(R.id.contentVersion)
    RelativeLayout contentVersion;
    @Bind(R.id.versionDetailImageView)
    TextAwesome versionDetailImageView;
    @Bind(R.id.versionDetail)
    LinearLayout versionDetail;
    /**
     * Row last tapped, whose highlight is cleared when another row is tapped or the list is shut.
     */
    private WfVersionStaffInfo curSelectedView;

    public interface VersionChange {
        void onVersionChanged(LinkedList<ReceivedWorkFlow.ContentKeyValue> modifyValues, long modifyEventId);
        void shrinkVersion();
    }

    private VersionChange versionChangeListener;
    /**
     * Starts true, so the first tap on the bar opens the row list.
     */
    private boolean versionShrink = true;

    public WorkFlowContentVersionView(Context context) {
        super(context);
        Init(context);
    }

    public WorkFlowContentVersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        contentVersion.setClickable(true);
        contentVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                versionShrink = !versionShrink;
                if (versionShrink) {
                    versionDetail.setVisibility(GONE);
                    versionDetailImageView.setText(R.string.icon_detail);
                    if (curSelectedView != null) {
                        curSelectedView.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                    if (versionChangeListener != null) {
                        versionChangeListener.shrinkVersion();
                    }
                } else {
                    versionDetail.setVisibility(VISIBLE);
                    versionDetailImageView.setText(R.string.icon_angle_up);
                }
            }
        });
    }

    private void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.wf_content_version, this);
        ButterKnife.bind(this);
    }

    public void InitInfo(String corpId, List<WorkFlowEvent> workflowEvents) {
        // Rows from an earlier call are dropped, so calling again rebuilds the list rather than
        // appending to it.
        versionDetail.removeAllViews();
        curCorpId = corpId;
        for (WorkFlowEvent event : workflowEvents) {
            ReceivedWorkFlowEvent.WfSnapshot snapshot = event.getSnapshot();
            if (snapshot != null) {
                LinkedList<ReceivedWorkFlow.ContentKeyValue> update_content = snapshot.getContent();
                // Events without a snapshot or with empty content get no row, so they do not count
                // as versions.
                if (update_content != null && update_content.size() > 0) {
                    insertVersionInfo(event.getUid(), event.getCreatetime(), update_content, event.getId());
                }
            }
        }
        // Zero or one row hides the whole view, and it shows only from two rows up; e.g. three
        // events of which two carry content give two rows and VISIBLE.
        if (versionDetail.getChildCount() <= 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    private void insertVersionInfo(String uid, long timestamp, LinkedList<ReceivedWorkFlow.ContentKeyValue> values, long eventId) {
        // Taken before the add, so rows are numbered from 1 in the order the events are listed;
        // the third row added gets index 3.
        int curIndex = versionDetail.getChildCount();
        WfVersionStaffInfo infoView = new WfVersionStaffInfo(context);
        infoView.setInfo(curIndex + 1, curCorpId, uid, timestamp, values, eventId);
        infoView.setClickable(true);
        infoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WfVersionStaffInfo clickView = (WfVersionStaffInfo) v;
                if (curSelectedView != null) {
                    curSelectedView.setBackgroundColor(Color.parseColor("#00000000"));
                }
                // The old highlight is cleared before this one is painted, so at most one row is
                // highlighted at a time.
                v.setBackgroundColor(Color.parseColor("#CEE5FE"));
                setVersionStr(clickView);
                if (versionChangeListener != null) {
                    versionChangeListener.onVersionChanged(clickView.getModifyValues(), clickView.getEventId());
                }
                // Recorded after the listener call, so while the listener runs curSelectedView
                // still names the previously tapped row.
                curSelectedView = clickView;
            }
        });
        versionDetail.addView(infoView);
        // Called after the add, so the total already counts this row; during InitInfo the header
        // therefore ends on the last row, e.g. index 4 of total 4.
        setVersionStr(infoView);
    }

    private void setVersionStr(WfVersionStaffInfo infoView) {
        int versionCount = versionDetail.getChildCount();
        String versionFormat = context.getString(R.string.wf_modify_version);
        String versionStr = String.format(versionFormat, infoView.getCurIndex(), versionCount);
        versionContent.setText(versionStr);
        String modifyFormat = context.getString(R.string.wf_modify_staff);
        String modifyStr = String.format(modifyFormat, infoView.getStaffName()) + infoView.getTimeStr();
        modifyStaffInfo.setText(modifyStr);
    }

    public void setVersionChangeListener(VersionChange listener) {
        versionChangeListener = listener;
    }

    public boolean isVersionShrink() {
        return versionShrink;
    }
}
