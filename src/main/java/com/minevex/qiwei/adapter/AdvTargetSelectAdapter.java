/*
 * Shows customer groups as rows with a checkbox, a name and an optional member count, so that
 * target groups can be picked. getView binds each row from the group list. It checks the box when
 * the group's id is in the list given to setDefaultCheckedStaffIds, and shows the count at the
 * same position in groupCustomerCounts when that count is above zero. Each row's GroupViewHolder
 * is stored as the view's tag and records the group the row now shows.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvTargetSelectAdapter extends ArrayAdapter<CustomerGroup> {
    private List<CustomerGroup> groups;
    /**
     * May be null, which hides every count; otherwise it is read by the same index as groups, so
     * it needs at least as many entries as there are groups.
     */
    private List<Integer> groupCustomerCounts; //每个组中员工数
    private LayoutInflater layoutInflater;
    // 被选中的群组
    public static HashMap<String, GroupViewHolder> selectedGroupsMap = new HashMap<String, GroupViewHolder>();
    /**
     * Ids are matched with equals through indexOf; the list starts empty, so no box is checked
     * until the setter is called.
     */
    private List<String> defaultCheckedGroups = new ArrayList<String>(); // 默认选中的群组Ids

    public AdvTargetSelectAdapter(Context context, int textViewResourceId,
                                  List<CustomerGroup> objects, List<Integer> groupCustomerCounts) {
        super(context, textViewResourceId, objects);
        this.groups = objects;
        this.groupCustomerCounts = groupCustomerCounts;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置默认选中群组Ids
     *
     * @param groupIds
     */
    public void setDefaultCheckedStaffIds(List<String> groupIds) {
        // Copies the ids, so later changes to the caller's list do not alter which boxes are
        // checked.
        this.defaultCheckedGroups = new ArrayList<String>(groupIds);
    }

    public List<String> getSelectedGroupIds() {
        // Returns the adapter's own copy, not the list passed to the setter; changes made to it
        // show on rows bound afterwards.
        return defaultCheckedGroups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CustomerGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerGroup group = getItem(position);

        GroupViewHolder groupViewHolder = null;
        // A freshly inflated row gets a new holder; a recycled row reuses the holder stored as its
        // tag at the end of its previous binding.
        if (convertView == null) { // 第一次初始化数据
            convertView = layoutInflater.inflate(
                    R.layout.adv_target_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.selectCheckBox = (CheckBox) convertView
                    .findViewById(R.id.groupCheckbox);
            groupViewHolder.groupImageView = (RoundedLogoView) convertView.findViewById(R.id.groupImageView);
            groupViewHolder.groupName = (TextView) convertView
                    .findViewById(R.id.groupNameTextView);
            groupViewHolder.groupStaffCounts = (TextView) convertView.findViewById(R.id.groupStaffSumTextView);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.groupImageView.setLogoRoundedViewImageByResId(R.drawable.ic_department);

        // checkbox 相关
        boolean insertSelected = false;
        // The checked state is set explicitly either way, because a recycled row's checkbox still
        // holds its previous group's state.
        if (defaultCheckedGroups
                .indexOf(group.getCustomerGroupId()) != -1) {
            insertSelected = true;
        }

        if (insertSelected) { // 选择改用户
            groupViewHolder.selectCheckBox.setChecked(true);
        } else { // 移除改用户
            groupViewHolder.selectCheckBox.setChecked(false);
        }
        groupViewHolder.groupName.setText(group.getCustomerGroupName());
        // Hidden first so a recycled row never keeps an old count; it is shown only for counts
        // above zero, e.g. 3 becomes "(3人)" while 0 stays hidden.
        groupViewHolder.groupStaffCounts.setVisibility(View.GONE);
        if (this.groupCustomerCounts != null) {
            int counts = this.groupCustomerCounts.get(position);
            if (counts > 0) {
                groupViewHolder.groupStaffCounts.setVisibility(View.VISIBLE);
                groupViewHolder.groupStaffCounts.setText("(" + counts + "人)");
            }
        }
        // Lets code holding the row view read back which group the row currently shows.
        groupViewHolder.group = group;
        convertView.setTag(groupViewHolder);
        return convertView;
    }

    public static class GroupViewHolder {
        public CustomerGroup group;
        RoundedLogoView groupImageView;
        TextView groupName;
        TextView groupStaffCounts;
        public CheckBox selectCheckBox;
    }

}
