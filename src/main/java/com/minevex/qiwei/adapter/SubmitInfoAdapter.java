/*
 * Lists people who submitted panel entries, grouped under section headers, with the right-hand
 * text chosen by the list mode given at construction. Each PanelSubmitInfo's type selects between
 * a section layout and a staff layout, and view holders are built through ButterKnife bindings and
 * kept in each view's tag. On each bind, staff rows read the person's first group and job from the
 * contact store. In mode 1 a row shows an unread badge and submit time. In other modes it shows a
 * per-person count from submitCountMap, which updateSendCount fills.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.http.models.PanelSubmitInfo;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.HashMap;
import java.util.List;

public class SubmitInfoAdapter extends BaseAdapter {
    /**
     * Row types returned by PanelSubmitInfo.getType; the list view needs them within 0 to
     * ITEM_COUNT - 1.
     */
    public static final int ITEM_SECTION = 0;
    public static final int ITEM_STAFF = 1;
    public static final int ITEM_COUNT = 2;
    private Context mContext;
    private List<PanelSubmitInfo> mDataList;
    private String myId;
    /**
     * Display mode: 1 shows read state and time, and any other value shows submit counts.
     */
    private int ListType;
    /**
     * Maps staff id to count for modes other than 1; a missing entry shows a dash placeholder
     * instead.
     */
    public HashMap<String, Integer> submitCountMap;
    public SubmitInfoAdapter(Context context, List<PanelSubmitInfo> dataList, int type) {
        mContext = context;
        mDataList = dataList;
        // The signed-in user's id, read once; that user's own row never shows a badge.
        myId = ProviderFactory.getRegProvider().getString("uid");
        this.ListType = type;
        submitCountMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        PanelSubmitInfo item = mDataList.get(position);
        return item.getType();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    /**
     * Only staff rows can be clicked; section headers are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ITEM_STAFF;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PanelSubmitInfo info = mDataList.get(position);
        SubmitInfoViewHolder infoViewHolder = null;
        SectionViewHolder sectionViewHolder = null;
        int type = getItemViewType(position);
        // A new view gets a holder matching its type, while a recycled one already carries one,
        // since the list view only recycles views within the same type.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (type == ITEM_STAFF) {
                convertView = inflater.inflate(R.layout.session_item, null);
                infoViewHolder = new SubmitInfoViewHolder(convertView);
                convertView.setTag(infoViewHolder);
            } else {
                convertView = inflater.inflate(R.layout.section_item, null);
                sectionViewHolder = new SectionViewHolder(convertView);
                convertView.setTag(sectionViewHolder);
            }
        } else {
            if (type == ITEM_STAFF) {
                infoViewHolder = (SubmitInfoViewHolder) convertView.getTag();
            } else {
                sectionViewHolder = (SectionViewHolder) convertView.getTag();
            }
        }
        if (type == ITEM_STAFF) {
            infoViewHolder.staff = info.getStaff();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // Only the first group the person belongs to in that corp is used, shown as "group :
            // job", with fallbacks when the group or job is empty.
            List<StaffDetailCorpInfo.StaffDetailGroupInfo> staffDetailGroupInfos = contactAO.getStaffGroupsInCorp(infoViewHolder.staff.getCorpId(), infoViewHolder.staff.getId());
            StaffDetailCorpInfo.StaffDetailGroupInfo userInfo=null;
            if (staffDetailGroupInfos!=null&&staffDetailGroupInfos.size()>0){
                userInfo=staffDetailGroupInfos.get(0);
            }
            if (userInfo!=null) {
                String group = userInfo.getGroupName();
                if (TextUtils.isEmpty(group)) {
                    group = "未分组";
                }
                String work = userInfo.getWork();
                if (TextUtils.isEmpty(work)) {
                    work = mContext.getString(R.string.msg_no_work);
                }
                infoViewHolder.sessionContentTextView.setText(group + " : " + work);
            }
            Tools.setStaffLogoView(infoViewHolder.staff, infoViewHolder.SessionImageView);
            // Badge rules: the user's own row is cleared, an unread entry in mode 1 gets a text
            // badge, and any other row is cleared so recycled rows lose old badges.
            if (infoViewHolder.staff.getId().equals(myId)){
                infoViewHolder.SessionImageView.setLogoRoundedViewMsgCount(0);
            }else if (info.getIsRead()==0&&ListType==1){
                infoViewHolder.SessionImageView.setLogoRoundedViewMsgCount("新");
            }else {
                infoViewHolder.SessionImageView.setLogoRoundedViewMsgCount(0);
            }
            infoViewHolder.sessionTitleTextView.setText(infoViewHolder.staff.getName());
            if (ListType==1) {
                long time = info.getTimestamp();
                // A timestamp of 0 or less hides the time instead of formatting it.
                if (time > 0) {
                    infoViewHolder.sessionTimeTextView.setVisibility(View.VISIBLE);
                    String dateStr = Tools.getFriendlyTimeStr(time, 1);
                    infoViewHolder.sessionTimeTextView.setText(dateStr);
                } else {
                    infoViewHolder.sessionTimeTextView.setVisibility(View.GONE);
                }
            }else {
                infoViewHolder.sessionTimeTextView.setVisibility(View.VISIBLE);
                // Looked up by staff id. For example, the map {"42": 3} shows "3" on staff 42's
                // row, and every other staff row shows the dash.
                Integer sendCount=submitCountMap.get(info.getStaff().getId());
                if (sendCount!=null){
                    infoViewHolder.sessionTimeTextView.setText(String.valueOf(sendCount));
                }else {
                    infoViewHolder.sessionTimeTextView.setText("——");
                }
            }
        } else {
            sectionViewHolder.sectionName.setText(info.getFirstWord());
        }
        return convertView;
    }
    /**
     * Copies into the list given to the constructor, so the adapter keeps the same list object.
     */
    public void updateSubmitInfoData(List<PanelSubmitInfo> tList) {
        mDataList.clear();
        mDataList.addAll(tList);
        notifyDataSetChanged();
    }
    /**
     * Replaces all counts, then redraws so visible rows pick them up.
     */
    public void updateSendCount(HashMap<String, Integer> sendCount){
        submitCountMap.clear();
        submitCountMap.putAll(sendCount);
        notifyDataSetChanged();
    }
    /* -------------- ViewHolder ---------------- */
    public static class SubmitInfoViewHolder {
        /**
         * The staff shown in this row, reachable through the view's tag after getView.
         */
        public Staff staff;

        @Bind(R.id.SessionImageView)
        RoundedLogoView SessionImageView;

        @Bind(R.id.sessionTitleTextView)
        TextView sessionTitleTextView;

        @Bind(R.id.sessionTimeTextView)
        TextView sessionTimeTextView;

        @Bind(R.id.sessionContentTextView)
        TextView sessionContentTextView;

        @Bind(R.id.sessionContentContainer)
        LinearLayout sessionContentContainer;

        @Bind(R.id.dynamicPanelTitleTextView)
        TextView dynamicPanelTitleTextView;

        @Bind(R.id.sessionFront)
        LinearLayout sessionFront;


        /**
         * Fills the annotated fields through the generated ViewBinder for this class.
         */
        SubmitInfoViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class SectionViewHolder {
        @Bind(R.id.sectionName)
        TextView sectionName;

        /**
         * Binds sectionName through the generated ViewBinder for this class.
         */
        SectionViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
