/*
 * Renders contact search results as a list mixing staff rows, section headers, empty-result
 * notices and a text-only group entry, each SearchedStaff item carrying its own type code. getView
 * inflates a layout per type through createStaffViews when no recycled view exists. It then hands
 * off to one setter per type, which binds data through a holder kept in the view tag. With
 * checkboxes shown, a staff row is checked if its id is in the static selectedStaffsMap or in the
 * default id list, and default hits are moved into that map as they are drawn. Section and empty
 * rows are disabled for clicks.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.SearchedStaff;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchedStaffAdapter extends ArrayAdapter<SearchedStaff> {

    public static final int TYPE_SEARCHED_STAFF = 0;
    public static final int TYPE_SEARCHED_SECTION = 1;
    public static final int TYPE_EMPTY = 2;//just for search empty data
    public static final int TYPE_GROUP_SECTION = 3;
    public static final int TYPE_COUNT = 4;

    private LayoutInflater layoutInflater;
    /**
     * Static and keyed by staff id, so it is shared by every instance; this class only adds
     * entries, each holding the row holder current when the staff was recorded.
     */
    public static HashMap<String, ContactsAdapter.StaffViewHolder> selectedStaffsMap = new HashMap<String, ContactsAdapter.StaffViewHolder>();
    /**
     * Ids to pre-check; an id leaves this list once its staff row is drawn with checkboxes and
     * moved into selectedStaffsMap.
     */
    private List<String> defaultCheckedStaffIds;
    private List<SearchedStaff> staffs;
    private boolean showCheckbox;
    private String searchKey;

    public SearchedStaffAdapter(Context context, int textViewResourceId,
                                List<SearchedStaff> objects, String searchKey,
                                boolean showCheckbox) {
        super(context, textViewResourceId, objects);
        staffs = objects;
        this.searchKey = searchKey;
        this.showCheckbox = showCheckbox;

        layoutInflater = LayoutInflater.from(context);
        defaultCheckedStaffIds = new ArrayList<String>();

    }

    public void setDefaultCheckedStaffIds(List<String> staffIds) {
        // The ids are copied, so later changes to the caller's list have no effect; null or empty
        // just clears the defaults.
        defaultCheckedStaffIds.clear();
        if (staffIds != null && staffIds.size() > 0) {
            defaultCheckedStaffIds.addAll(staffIds);
        }

    }

    @Override
    public int getCount() {
        return staffs.size();
    }

    @Override
    public SearchedStaff getItem(int position) {
        return staffs.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = null;
        SearchedStaff tempStaff = getItem(position);
        if (convertView != null) {
            returnView = convertView;
        } else {
            returnView = createStaffViews(tempStaff.getType(), parent);
            // Only staff and group rows get the pressed-state background, matching the rows
            // isEnabled leaves clickable.
            if (tempStaff.getType() == TYPE_SEARCHED_STAFF || tempStaff.getType() == TYPE_GROUP_SECTION) {
                returnView.setBackgroundResource(R.drawable.bg_blue_list_item);
            }
        }
        // A recycled convertView comes from a row of the same view type, so each setter can cast
        // the tag to its own holder type.
        switch (tempStaff.getType()) {
            case TYPE_SEARCHED_STAFF:
                setStaffView(tempStaff.getStaff(), returnView);
                break;
            case TYPE_SEARCHED_SECTION:
                setSectionView(tempStaff.getSection(), returnView);
                break;
            case TYPE_EMPTY:
                setEmptyView(tempStaff.getSection(), returnView);
                break;
            case TYPE_GROUP_SECTION:
                setGroupView(returnView);
                break;
            default:
                break;
        }
        return returnView;
    }

    private void setEmptyView(String sectionName, View parentView) {

        EmptyStaffViewHolder viewHolder = (EmptyStaffViewHolder) parentView.getTag();
        if (viewHolder == null) {
            viewHolder = new EmptyStaffViewHolder();
            viewHolder.emptyTextView = (TextView) parentView.findViewById(R.id.emptyStarStaffTextView);
        }
        String emptyText;
        // Two sentinel section names pick fixed messages; any other value is formatted into the
        // string resource together with the current search key.
        if (sectionName.equals("-100")) {
            emptyText = new String("该企业没有可加入群的成员");
        } else if (sectionName.equals("-101")) {
            emptyText = new String("没有符合条件联系人");
        } else {
            emptyText = String.format(getContext().getString(R.string.msg_search_corp_empty_staff), sectionName, searchKey);
        }
        viewHolder.emptyTextView.setText(emptyText);
        parentView.setTag(viewHolder);
    }

    private void setStaffView(Staff staff, View parentView) {
        ContactsAdapter.StaffViewHolder staffViewHolder = (ContactsAdapter.StaffViewHolder) parentView.getTag();

        if (staffViewHolder == null) {
            staffViewHolder = new ContactsAdapter.StaffViewHolder();
            staffViewHolder.staffSelectCheckbox = (CheckBox) parentView.findViewById(R.id.staffCheckbox);
            staffViewHolder.staffLogoImageView = (RoundedLogoView) parentView.findViewById(R.id.staffImageView);
            staffViewHolder.staffNameTextView = (TextView) parentView.findViewById(R.id.staffNameTextView);
            staffViewHolder.staffWorkTextView = (TextView) parentView.findViewById(R.id.staffWorkTextView);
            staffViewHolder.staffSignatureTextView = (TextView) parentView.findViewById(R.id.staffSignature);
            staffViewHolder.staffWorkTextView = (TextView) parentView.findViewById(R.id.staffWorkTextView);
        }

        boolean isSelect = false;


        Tools.setStaffLogoView(staff, staffViewHolder.staffLogoImageView);

        // The selected map is checked before the default list, so a staff already recorded there
        // stays checked even after its id has left the defaults.
        if (showCheckbox) {
            staffViewHolder.staffSelectCheckbox.setVisibility(View.VISIBLE);
            //判断是否要预选
            //判断删选集合中是否存在
            if (selectedStaffsMap.size() > 0 && selectedStaffsMap.get(staff.getId()) != null) {
                isSelect = true;
                staffViewHolder.staffSelectCheckbox.setChecked(true);


            } else {

                //判断defaultList中是否存在
                for (String staffid : defaultCheckedStaffIds) {
                    if (staffid.equals(staff.getId())) {
                        isSelect = true;
                        break;
                    }
                }
                if (isSelect) {
                    staffViewHolder.staffSelectCheckbox.setChecked(true);
                } else {
                    // Unchecking explicitly matters because a recycled row may still show the
                    // previous staff's checked state.
                    staffViewHolder.staffSelectCheckbox.setChecked(false);
                }
            }
        } else {
            staffViewHolder.staffSelectCheckbox.setVisibility(View.GONE);
        }

        staffViewHolder.staffNameTextView.setText(staff.getName());
        // Group names are shown comma-joined in the signature line, e.g. groups A and B give
        // "A,B"; with none the line is cleared and hidden.
        if (staff.getGroupNames() != null && staff.getGroupNames().size() > 0) {
            staffViewHolder.staffSignatureTextView.setVisibility(View.VISIBLE);
            staffViewHolder.staffSignatureTextView.setText(TextUtils.join(",", staff
                    .getGroupNames().toArray()));
        } else {
            staffViewHolder.staffSignatureTextView.setText("");
            staffViewHolder.staffSignatureTextView.setVisibility(View.GONE);
        }

        // Works follow the same rule: joined with commas, or cleared and hidden when absent.
        if (staff.getWorks() != null && staff.getWorks().size() > 0) {
            staffViewHolder.staffWorkTextView.setVisibility(View.VISIBLE);
            staffViewHolder.staffWorkTextView.setText(TextUtils.join(",", staff
                    .getWorks().toArray()));
        } else {
            staffViewHolder.staffWorkTextView.setText("");
            staffViewHolder.staffWorkTextView.setVisibility(View.GONE);
        }


        staffViewHolder.staff = staff;

        // Example: defaults ["s1"], staff s1 drawn with checkboxes shown. It is not yet in the map
        // but is found in defaults, so it is checked, put in the map under s1 and removed from
        // defaults. Later draws find it in the map. With checkboxes hidden, isSelect stays false
        // and nothing is recorded.
        if (isSelect) {
            if (selectedStaffsMap.get(staff.getId()) == null) {
                selectedStaffsMap.put(staff.getId(), staffViewHolder);
                defaultCheckedStaffIds.remove(staff.getId());
            }
        }

        parentView.setTag(staffViewHolder);

    }

    private void setSectionView(String sectionName, View parentView) {

        ContactsAdapter.SectionViewHolder sectionViewHolder = (ContactsAdapter.SectionViewHolder) parentView.getTag();
        if (sectionViewHolder == null) {
            sectionViewHolder = new ContactsAdapter.SectionViewHolder();
            sectionViewHolder.sectionNameTextView = (TextView) parentView.findViewById(R.id.sectionName);
        }
        sectionViewHolder.sectionNameTextView.setText(sectionName);
        parentView.setTag(sectionViewHolder);
    }

    private void setGroupView(View parentView) {
        // The holder is never set as the tag here, so each bind looks the text view up again.
        GroupViewHolder viewHolder = (GroupViewHolder) parentView.getTag();
        if (viewHolder == null) {
            viewHolder = new GroupViewHolder();
            viewHolder.groupTextView = (TextView) parentView.findViewById(R.id.onlyTextTextView);
        }
        // The label is fixed; the group row takes no data from its item.
        viewHolder.groupTextView.setText("选择部门/群组");
    }


    private View createStaffViews(int type, ViewGroup parent) {
        View view = null;
        switch (type) {
            case TYPE_SEARCHED_STAFF:
                view = layoutInflater.inflate(R.layout.staff_item, parent, false);
                break;
            case TYPE_SEARCHED_SECTION:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
            case TYPE_EMPTY:
                view = layoutInflater.inflate(R.layout.empty_staff, parent, false);
                break;
            case TYPE_GROUP_SECTION:
                view = layoutInflater.inflate(R.layout.only_text_item, parent, false);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(
            int position) {
        return getItem(position).getType();
    }


    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(
            int position) {
        // Section headers and empty notices cannot be clicked; staff and group rows can, and any
        // other type code counts as enabled.
        return getItemViewType(position) != TYPE_SEARCHED_SECTION && getItemViewType(position) != TYPE_EMPTY;
    }

    public void updateStaffs(List<SearchedStaff> staffs, String searchKey) {
        // Contents are copied into the existing list rather than replacing it, so the superclass
        // keeps the same list object. The search key is updated with it so empty-row text matches
        // the new query.
        this.staffs.clear();
        this.staffs.addAll(staffs);

        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    public static class EmptyStaffViewHolder {
        TextView emptyTextView;
    }

    public static class GroupViewHolder {
        TextView groupTextView;
    }


}
