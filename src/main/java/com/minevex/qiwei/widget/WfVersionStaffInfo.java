/*
 * A header row for a workflow entry that shows who created it, when, and the creator's groups and
 * positions. Both constructors inflate the layout and bind its views through ButterKnife. setInfo
 * loads the staff record and group list from the contact database and fills the views. It also
 * keeps the index, modify values and event id so callers can read them back through the getters.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WfVersionStaffInfo extends RelativeLayout {
    @Bind(R.id.workflow_create_info)
    RelativeLayout infoFrame;
    @Bind(R.id.workflow_creater_ImageView)
    RoundedLogoView logoView;
    @Bind(R.id.workflow_creater_time)
    TextView timeTextView;
    @Bind(R.id.workflow_creater_Name)
    TextView nameTextView;
    @Bind(R.id.workflow_creater_CorpInfo)
    TextView manageInfo;

    private Context context;
    /**
     * These three fields are only stored by setInfo and returned by the getters; this class never
     * reads them.
     */
    private LinkedList<ReceivedWorkFlow.ContentKeyValue> modifyValues;
    private int curIndex;
    private long eventId;

    public WfVersionStaffInfo(Context context) {
        super(context);
        Init(context);
    }

    public WfVersionStaffInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    private void Init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
    }

    private void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.wf_version_staff_info, this);
        ButterKnife.bind(this);
    }

    public void setInfo(int index, String createrCorpId, String createrStaffId, long time, LinkedList<ReceivedWorkFlow.ContentKeyValue> modifyValues, long eventId) {
        this.curIndex = index;
        this.modifyValues = modifyValues;
        this.eventId = eventId;

        // One ContactAO is used for both the staff lookup and the group query below.
        ContactAO conn = new ContactAO(ProviderFactory.getConn());
        Staff createrStaff = null;
        try {
            // A lookup failure is ignored and leaves createrStaff null, which shows the anonymous
            // name; the logo helper also receives that null.
            createrStaff = conn.getSingleStaff(createrCorpId, createrStaffId);
        } catch (Exception e) {

        }
        Tools.setStaffLogoView(createrStaff, logoView);
        String ceaterStr = "";
        if (createrStaff != null)
            ceaterStr = createrStaff.getName();
        else
            ceaterStr = context.getString(R.string.anonymous);
        nameTextView.setText(ceaterStr);
        String timeStr = Tools.getFriendlyTimeStr(time, 2);
        timeTextView.setText(timeStr);

        // Each group becomes "group:position", such as "Sales:Manager", or just the group name
        // when the position is null or blank. The lines are joined with newlines.
        List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfo = conn.getStaffGroupsInCorp(createrCorpId, createrStaffId);
        List<String> workArr = new ArrayList<String>();
        for (int i = 0; i < groupInfo.size(); i++) {
            StaffDetailCorpInfo.StaffDetailGroupInfo group = groupInfo.get(i);
            String groupName = group.getGroupName();
            String position = group.getWork();
            if (null != position && position.trim().length() > 0) {
                workArr.add(groupName + ":" + position);
            } else {
                workArr.add(groupName);
            }
        }

        String workInfo = TextUtils.join("\n", workArr.toArray());
        // With no groups, or only blank text, the fixed placeholder is shown instead of an empty
        // label.
        if (workInfo == null || workInfo.length() == 0 || workInfo.trim().length() == 0 || workInfo.trim().equals(""))
            workInfo = "未记录职位";
        manageInfo.setText(workInfo);
    }

    /**
     * These getters read back from the views, so they return what setInfo last displayed,
     * including the anonymous fallback.
     */
    public String getStaffName() {
        return nameTextView.getText().toString();
    }

    public String getTimeStr() {
        return timeTextView.getText().toString();
    }

    public LinkedList<ReceivedWorkFlow.ContentKeyValue> getModifyValues() {
        return modifyValues;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public long getEventId() {
        return eventId;
    }
}
