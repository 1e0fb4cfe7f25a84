/*
 * Binds a flat list of PanelDataIReceivedItem entries to list rows of three kinds: section
 * headers, group rows and staff rows, each with its own layout. Each item's type field drives both
 * getItemViewType and the switch in getView, so the ListView only hands back a recycled row that
 * was inflated for the same kind. getView inflates through createGroupStaffView when no row is
 * offered, then reads the row's view holder from its tag or builds one, and fills it. updateItems
 * refills the single list shared with the ArrayAdapter superclass and triggers a redraw.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.PanelDataIReceivedItem;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.List;

public class PanelDataIReceivedAdapter extends ArrayAdapter<PanelDataIReceivedItem> {
    /**
     * Must match the number of distinct type values the items carry, because ListView expects
     * getItemViewType to return values from 0 up to this count minus one and sizes its recycle
     * pools by it.
     */
    public static final int VIEW_TYPE_COUNT = 3;
    /**
     * This is the same list object passed to the superclass constructor, so getCount, getItem and
     * the superclass's own operations all see the same contents; updateItems changes it in place
     * to keep that true.
     */
    public List<PanelDataIReceivedItem> items;
    public LayoutInflater inflater;

    public LayoutInflater layoutInflater;

    public PanelDataIReceivedAdapter(Context context, int resource, List<PanelDataIReceivedItem> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's stored type unchanged, so each item's type must be one of the three
        // panel constants for recycling and getView's switch to agree.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PanelDataIReceivedItem getItem(int position) {
        return items.get(position);
    }

    // 0: section, 1: group, 2: staff
    private View createGroupStaffView(int dataType, ViewGroup parent) {
        View view = null;
        // Picks the layout per kind; staff rows use the received work-log count layout, whose
        // child ids the staff holder looks up in getView.
        switch (dataType) {
            case PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_SECTION:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
            case PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_SUB_GROUP:
                view = layoutInflater.inflate(R.layout.group_item, parent, false);
                break;
            case PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_STAFF:
                view = layoutInflater.inflate(R.layout.received_work_log_count_item, parent, false);
                break;
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view;
        // A recycled row is reused as is, because the ListView only passes rows of the same view
        // type, so its background and tag holder already fit.
        if (convertView != null) {
            view = convertView;
        } else {
            view = createGroupStaffView(type, parent);
            // The blue list-item background is applied once, at inflation; section headers keep
            // the background from their own layout.
            if (type != PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_SECTION) {
                view.setBackgroundResource(R.drawable.bg_blue_list_item);
            }
        }

        PanelDataIReceivedItem data = getItem(position);

        switch (type) {
            case PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_SECTION:
                PanelDataSectionViewHolder sectionViewHolder = (PanelDataSectionViewHolder) view.getTag();

                // A freshly inflated row has no tag yet, so the holder is built once by looking up
                // the child views and is cached with setTag below; later binds of the same row
                // skip the lookups.
                if (sectionViewHolder == null) {
                    sectionViewHolder = new PanelDataSectionViewHolder();
                    sectionViewHolder.sectionNameTextView = (TextView) view.findViewById(R.id.sectionName);
                }

                sectionViewHolder.sectionNameTextView.setText(data.sectionName);
                sectionViewHolder.item = data;

                view.setTag(sectionViewHolder);
                break;
            case PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_SUB_GROUP:
                Group group = data.group;
                PanelDataGroupViewHolder groupViewHolder = (PanelDataGroupViewHolder) view.getTag();
                if (groupViewHolder == null) {
                    groupViewHolder = new PanelDataGroupViewHolder();
                    groupViewHolder.groupImageView = (RoundedLogoView) view.findViewById(R.id.groupImageView);
                    groupViewHolder.groupNameTextView = (TextView) view.findViewById(R.id.groupNameTextView);
                    groupViewHolder.groupInfoTextView = (TextView) view.findViewById(R.id.groupInfoTextView);
                }

                // Groups whose logo URL is null or empty get a text icon on the department
                // background; otherwise the URL is loaded, with ic_department passed along to the
                // image call.
                String logoUrl = group.getLogoUrl();
                if (TextUtils.isEmpty(logoUrl)) {
                    groupViewHolder.groupImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_department_chat_logo);
                    groupViewHolder.groupImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__department);
                } else {
                    groupViewHolder.groupImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_department);
                }
                groupViewHolder.groupNameTextView.setText(group.getName());

                // Visibility is set on every bind so the count shows whatever state the view was
                // left in.
                groupViewHolder.groupInfoTextView.setVisibility(View.VISIBLE);
                // Counts above zero print as a number and anything else as a dash; for example, a
                // count of 7 shows 7, while 0 or a negative count shows the dash.
                String unread = "—";
                if (data.count > 0) {
                    unread = data.count + "";
                }
                groupViewHolder.groupInfoTextView.setText(unread);
                groupViewHolder.item = data;
                view.setTag(groupViewHolder);
                break;
            case PanelDataIReceivedItem.PANEL_DATA_I_RECEIVED_ITEM__TYPE_STAFF:
                Staff staff = data.staff;

                PanelDataStaffCountViewHolder staffViewHolder = (PanelDataStaffCountViewHolder) view.getTag();

                if (staffViewHolder == null) {
                    staffViewHolder = new PanelDataStaffCountViewHolder();
                    staffViewHolder.staffPanelCountTextView = (TextView) view.findViewById(R.id.staffPanelCountTextView);
                    staffViewHolder.staffImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
                    staffViewHolder.staffNameTextView = (TextView) view.findViewById(R.id.staffNameTextView);
                }

                // The staff may be null: the name then shows as an empty string, and the logo
                // helper receives the null as is.
                Tools.setStaffLogoView(staff, staffViewHolder.staffImageView);
                staffViewHolder.staffNameTextView.setText(staff == null ? "" : staff.getName());

                // Same rule as group rows: a count of 3 shows 3, and a count of 0 shows the dash.
                String panelSize = "—";
                if (data.count > 0) {
                    panelSize = data.count + "";
                }
                staffViewHolder.staffPanelCountTextView.setText(panelSize);

                staffViewHolder.item = data;
                view.setTag(staffViewHolder);
                break;
        }

        return view;
    }

    /**
     * Clears and refills the shared list instead of replacing the reference, so the superclass
     * keeps seeing the same list; notifyDataSetChanged then makes the ListView rebind its visible
     * rows.
     */
    public void updateItems(List<PanelDataIReceivedItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Each holder adds the bound item so that it can be read back from the row's tag; the section
     * and group holders reuse the view fields declared in the contacts adapters' holders.
     */
    public static class PanelDataSectionViewHolder extends ContactsAdapter.SectionViewHolder {
        public PanelDataIReceivedItem item;
    }

    public static class PanelDataGroupViewHolder extends GroupContactsAdapter.GroupViewHolder {
        public PanelDataIReceivedItem item;
    }

    public static class PanelDataStaffCountViewHolder {
        TextView staffPanelCountTextView;
        RoundedLogoView staffImageView;
        TextView staffNameTextView;
        public PanelDataIReceivedItem item;
    }
}
