/*
 * Renders a statistics result list that mixes section headers with per-person data rows, for a
 * list view that pins section headers while scrolling. Each row's type comes from its backing
 * item, so getItemViewType, createViews and getView agree on which layout a recycled view holds.
 * Data rows look up the staff member in the contact store using the corp id from setCorpId, so
 * rows bound before that call look up with a null corp id. Detail lines are rebuilt on every bind.
 * updateWorkFlows swaps in a new backing list and refreshes the view.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowStatisticResultListData;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.StatisticResultResponse;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PinnedSectionListView;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.StatisticDetailContent;

import java.util.LinkedList;
import java.util.List;

public class StatisticResultListAdapter extends ArrayAdapter<WorkFlowStatisticResultListData> implements PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Backing rows read by getCount, getItem and getView; updateWorkFlows replaces this reference,
     * while the superclass keeps the list given to the constructor.
     */
    private List<WorkFlowStatisticResultListData> data;
    private Context context;

    /**
     * Section rows are the ones the pinned list view keeps stuck at the top.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    public StatisticResultListAdapter(Context context, int resource, List<WorkFlowStatisticResultListData> objects) {
        super(context, resource, objects);
        this.context = context;
        this.data = objects;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Used with each row's uid to find the staff member; null until setCorpId is called.
     */
    private String corpId;

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WorkFlowStatisticResultListData getItem(int position) {
        return data.get(position);
    }

    /**
     * Returning false makes the list view ask isEnabled for each row, which is how section headers
     * become unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Row type values; they must stay within 0 to TYPE_COUNT - 1 because the list view uses them
     * to index its recycled-view pools.
     */
    public final static int TYPE_DATA = 0;
    public final static int TYPE_SECTION = 1;

    public static final int TYPE_COUNT = 2;

    /**
     * Inflates a fresh view for a row type, and data rows also get the list item background; an
     * unknown type returns null.
     */
    private View createViews(int itemType, ViewGroup parent) {
        View convertView = null;
        switch (itemType) {
            case TYPE_DATA:
                convertView = layoutInflater.inflate(R.layout.statistic_worflow_list_result_item, parent, false);
                convertView.setBackgroundResource(R.drawable.bg_blue_list_item);
                break;
            case TYPE_SECTION:
                convertView = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
        }
        return convertView;
    }

    /**
     * Reuses the holder cached in the view's tag, borrowing ContactsAdapter's section holder, and
     * only looks up the text view on first bind.
     */
    private void setSectionView(String section, View convertView) {
        ContactsAdapter.SectionViewHolder viewHolder = (ContactsAdapter.SectionViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ContactsAdapter.SectionViewHolder();
            viewHolder.sectionNameTextView = (TextView) convertView.findViewById(R.id.sectionName);
        }
        viewHolder.sectionNameTextView.setText(section);
        convertView.setTag(viewHolder);
    }

    /**
     * Binds one person's statistics into a data row. The label is the name followed by the count
     * in brackets, so a count of 5 gives "Name(5)". A uid with no matching staff falls back to the
     * anonymous string.
     */
    private void setDataView(StatisticResultResponse.StatisticResultResponseData data, View convertView) {
        StatisticResultListResultHolder resultHolder = (StatisticResultListResultHolder) convertView.getTag();
        if (resultHolder == null) {
            resultHolder = new StatisticResultListResultHolder();
            resultHolder.logo = (RoundedLogoView) convertView.findViewById(R.id.workflow_statistics_result_staff_logo);
            resultHolder.name = (TextView) convertView.findViewById(R.id.workflow_statistics_result_staff_name);
            resultHolder.detailFrame = (LinearLayout) convertView.findViewById(R.id.statistic_details_frame);
        }
        // A new contact lookup object is created on every bind.
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Staff staff = contactAO.getSingleStaff(corpId, data.getUid());

        String text = "(" + String.valueOf(data.getCount()) + ")";
        // The row whose uid is "-1" gets no logo and a fixed label instead of a person's name.
        if (data.getUid().equals("-1")) {
            // 全部
            resultHolder.logo.setVisibility(View.GONE);
            resultHolder.name.setText("全部" + text);
        } else {
            // 人员
            resultHolder.logo.setVisibility(View.VISIBLE);
            Tools.setStaffLogoView(staff, resultHolder.logo);
            if (staff != null) {
                resultHolder.name.setText(staff.getName() + text);
            } else {
                resultHolder.name.setText(context.getString(R.string.anonymous) + text);
            }
        }
        // Drops detail views left from the row this view showed before and hides the frame until a
        // detail qualifies; without this, recycled rows would keep stale details.
        resultHolder.detailFrame.removeAllViews();
        resultHolder.detailFrame.setVisibility(View.GONE);
        LinkedList<StatisticResultResponse.ResultDataItem> details = data.getDetails();
        if (details != null && details.size() > 0) {
            boolean hasDetail = false;
            for (int i = 0; i < details.size(); i++) {
                StatisticResultResponse.ResultDataItem item = details.get(i);
                // A detail is added only when its trimmed value is non-empty and not "0"; a blank
                // key gives an untitled line. For example, key null with value " 3 " adds a line
                // with an empty title, and key "A" with value "0" is skipped.
                if (item.getKey() == null || item.getKey().trim().length() == 0) {
                    if (item.getValue().trim().length() > 0 && !item.getValue().trim().equals("0")) {
                        StatisticDetailContent detailContent = new StatisticDetailContent(context, "", item.getValue());
                        resultHolder.detailFrame.addView(detailContent);
                        hasDetail = true;
                    }
                } else if (item.getKey() != null && item.getKey().trim().length() > 0 && item.getValue().trim().length() > 0 && !item.getValue().trim().equals("0")) {
                    StatisticDetailContent detailContent = new StatisticDetailContent(context, item.getKey(), item.getValue());
                    resultHolder.detailFrame.addView(detailContent);
                    hasDetail = true;
                }
            }
            if (hasDetail) {
                resultHolder.detailFrame.setVisibility(View.VISIBLE);
            } else {
                resultHolder.detailFrame.setVisibility(View.GONE);
            }
        }
        // The bound data stays on the holder and can be read back through the view's tag.
        resultHolder.data = data;
        convertView.setTag(resultHolder);
    }

    /**
     * A recycled view is only passed in for the same view type, so each setter's cast matches the
     * holder made for that layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkFlowStatisticResultListData listItem = this.getItem(position);
        View workFlowListItem = convertView;

        if (workFlowListItem == null) { // otherwize use converted view
            workFlowListItem = createViews(listItem.getType(), parent);
        }
        switch (listItem.getType()) {
            case TYPE_DATA: {
                setDataView(listItem.getData(), workFlowListItem);
                break;
            }
            case TYPE_SECTION: {
                setSectionView(listItem.getSection(), workFlowListItem);
                break;
            }
        }
        return workFlowListItem;
    }

    @Override
    public int getItemViewType(int position) {
        return this.getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Section headers cannot be clicked; every other row can.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION;
    }

    /**
     * Empties the current list before switching to the new one, so any other code holding the old
     * list sees it emptied.
     */
    public void updateWorkFlows(List<WorkFlowStatisticResultListData> datas) {
        this.data.clear();
        this.data = datas;
        notifyDataSetChanged();
    }

    /**
     * Cached child views of a data row plus its data, stored in the row's tag.
     */
    public static class StatisticResultListResultHolder {
        LinearLayout detailFrame;
        RoundedLogoView logo;
        TextView name;
        public StatisticResultResponse.StatisticResultResponseData data;
    }
}
