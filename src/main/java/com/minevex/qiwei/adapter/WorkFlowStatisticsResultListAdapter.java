/*
 * Fills a list that mixes section header rows and per-staff count rows, with each
 * WorkFlowStatisticsData item saying by its type which one it is. getItemViewType and
 * getViewTypeCount let the ListView keep a separate recycle pool per type, so a convertView given
 * to getView already has the layout for the item's type and only needs rebinding by setSectionView
 * or setDataView. Section rows are reported as disabled, so only count rows can be clicked. Staff
 * names and logos come from the local contact store for corpId, which setCorpId supplies.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowStatisticsData;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.WorkFlowStatisticsResponse.WorkFlowStatisticsResponseData;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkFlowStatisticsResultListAdapter extends ArrayAdapter<WorkFlowStatisticsData> {

    private List<WorkFlowStatisticsData> data;

    private LayoutInflater layoutInflater;

    /**
     * Null until setCorpId is called; setDataView passes it to every staff lookup.
     */
    private String corpId;

    ImageLoader imageLoader;

    public WorkFlowStatisticsResultListAdapter(Context context, int viewResourceId,
            List<WorkFlowStatisticsData> objects) {
        super(context, viewResourceId, objects);
        this.data = objects;
        this.layoutInflater = LayoutInflater.from(context);
        this.imageLoader = ProviderFactory.getImageLoader();
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WorkFlowStatisticsData getItem(int position) {
        return data.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView consult isEnabled for each position, which is how section
        // headers are turned off.
        return false;
    }

    /**
     * Called only when no convertView is available. The data row background is set here once
     * because every data row uses the same drawable; an unknown type returns null.
     */
    private View createViews(int viewType, ViewGroup parent) {
        View view = null;
        switch (viewType) {
            case TYPE_DATA:
                view = layoutInflater.inflate(R.layout.workflow_statistics_result_item, parent, false);
                view.setBackgroundResource(R.drawable.bg_blue_list_item);
                break;
            case TYPE_SECTION:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Reuses ContactsAdapter's section holder type, so a section view's tag holds the
     * sectionNameTextView found on the first bind.
     */
    private void setSectionView(String sectionName, View view) {
        ContactsAdapter.SectionViewHolder sectionViewHolder =
                (ContactsAdapter.SectionViewHolder) view.getTag();

        if (sectionViewHolder == null) {
            sectionViewHolder = new ContactsAdapter.SectionViewHolder();

            sectionViewHolder.sectionNameTextView = (TextView) view
                    .findViewById(R.id.sectionName);
        }

        sectionViewHolder.sectionNameTextView.setText(sectionName);
        view.setTag(sectionViewHolder);
    }

    private void setDataView(WorkFlowStatisticsResponseData responseData, View view) {
        WorkFlowStatisticsResultHolder contactViewHolder = (WorkFlowStatisticsResultHolder) view
                .getTag();

        if (contactViewHolder == null) {
            contactViewHolder = new WorkFlowStatisticsResultHolder();
            contactViewHolder.logo = (RoundedLogoView) view
                    .findViewById(R.id.workflow_statistics_result_staff_logo);
            contactViewHolder.name = (TextView) view
                    .findViewById(R.id.workflow_statistics_result_staff_name);
            contactViewHolder.count =
                    (TextView) view.findViewById(R.id.workflow_statistics_result_count);
        }

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // The numeric uid is converted to a string for the lookup; a missing staff member shows
        // the anonymous string, and the logo helper receives null.
        Staff staff = contactAO.getSingleStaff(corpId, String.valueOf(responseData.getUid()));

        Tools.setStaffLogoView(staff, contactViewHolder.logo);

        if (staff != null) {
            contactViewHolder.name.setText(staff.getName());
        } else {
            contactViewHolder.name.setText(R.string.anonymous);
        }
        // 设置审批人审批的数量
        contactViewHolder.count.setText(String.valueOf(responseData.getCount()));
        contactViewHolder.data = responseData;

        view.setTag(contactViewHolder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkFlowStatisticsData statisticsData = getItem(position);
        View v = null;
        if (convertView != null) {
            v = convertView;
        } else {
            v = createViews(statisticsData.getType(), parent);
        }

        switch (statisticsData.getType()) {
            case TYPE_DATA:
                setDataView(statisticsData.getData(), v);
                break;

            case TYPE_SECTION:
                setSectionView(statisticsData.getSection(), v);
                break;

            default:
                break;
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /**
     * Values must stay within 0 to TYPE_COUNT-1 because ListView uses the view type as an index
     * into its recycle pools.
     */
    public static final int TYPE_DATA = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_COUNT = 2;

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION;
    }

    public void updateWorkFlows(List<WorkFlowStatisticsData> data) {
        // clear empties the list held so far (at first the one given to the constructor, which the
        // caller may still hold) before the field points at the new list; getCount and getItem
        // then read only the new list.
        this.data.clear();
        this.data = data;
        notifyDataSetChanged();
    }

    public static class WorkFlowStatisticsResultHolder {
        public WorkFlowStatisticsResponseData data;
        RoundedLogoView logo;
        TextView name;
        TextView count;
    }
}
