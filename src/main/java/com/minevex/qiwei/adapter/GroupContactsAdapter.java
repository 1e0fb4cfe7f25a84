/*
 * Turns a list of GroupContact rows into list views of five kinds: section headers, greyed hint
 * headers, department rows, staff rows and one "no staff" placeholder. Each row's own type picks
 * both the inflated layout and the branch of getView that fills it. Department rows query
 * ContactAO on every bind to build their "N个部门,M位成员" summary. The backing list is the caller's own
 * list, changed in place by the constructor and by updateGroupContacts, which both insert a lone
 * TYPE_EMPTY row when there is no data.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.GroupContact;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.List;

public class GroupContactsAdapter extends BaseAdapter {

    /**
     * View-type codes read from each GroupContact; ListView needs them to stay in 0..TYPE_COUNT-1,
     * so a new type must be added below TYPE_COUNT and TYPE_COUNT raised.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_STAFF = 2;
    public static final int TYPE_SECTION_HINT = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_COUNT = 5;

    /**
     * The list handed to the constructor, kept by reference, so later clear/addAll calls change
     * the caller's list too.
     */
    private List<GroupContact> groupContacts;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public GroupContactsAdapter(Context context, List<GroupContact> tDataList) {
        this.groupContacts = tDataList;
        // An empty list gets a single TYPE_EMPTY row added into the caller's list, so the view
        // shows the "no staff" text instead of nothing.
        if(groupContacts.size() == 0){
            GroupContact gc = new GroupContact();
            gc.setType(TYPE_EMPTY);
            groupContacts.add(gc);
        }
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return groupContacts.size();
    }

    @Override
    public GroupContact getItem(int i) {
        return groupContacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; rows are told apart only by position and type.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is returned as the view type, so ListView recycles a row only into
        // rows of the same kind.
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Inflates a fresh row for a view type; hint headers reuse the section layout with a
     * transparent background, and an unknown type returns null.
     */
    private View createGroupStaffView(int type, ViewGroup parent) {
        View view = null;
        switch (type) {
            case TYPE_SECTION:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                break;
            case TYPE_GROUP:
                view = layoutInflater.inflate(R.layout.group_item, parent, false);
                break;
            case TYPE_STAFF:
                view = layoutInflater.inflate(R.layout.staff_item, parent, false);
                break;
            case TYPE_SECTION_HINT:
                view = layoutInflater.inflate(R.layout.section_item, parent, false);
                view.setBackgroundColor(Color.TRANSPARENT);
                break;
            case TYPE_EMPTY:
                view = layoutInflater.inflate(R.layout.empty_staff, parent, false);
                view.setBackgroundColor(Color.TRANSPARENT);
            default:
                break;
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView can be reused as is because getItemViewType makes ListView pass back only a
        // view that was built for this same type.
        int type = getItemViewType(position);
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = createGroupStaffView(type, parent);
            //在非section_item中设置 background
            if (type != TYPE_SECTION && type != TYPE_SECTION_HINT && type != TYPE_EMPTY)
                view.setBackgroundResource(R.drawable.bg_blue_list_item);
        }

        GroupContact tData = getItem(position);
        switch (type) {
            case TYPE_SECTION:
            case TYPE_SECTION_HINT:
                // The holder lives in the view's tag; the first bind of a new view finds null,
                // looks up the text view once, and then stores the holder so recycled views skip
                // findViewById.
                ContactsAdapter.SectionViewHolder sectionViewHolder = (ContactsAdapter.SectionViewHolder) view.getTag();
                if (sectionViewHolder == null) {
                    sectionViewHolder = new ContactsAdapter.SectionViewHolder();
                    sectionViewHolder.sectionNameTextView = (TextView) view.findViewById(R.id.sectionName);
                }
                // Hint headers are told apart from plain headers only by grey text, since both
                // share the section layout.
                if (type == TYPE_SECTION_HINT)
                    sectionViewHolder.sectionNameTextView.setTextColor(Color.GRAY);
                sectionViewHolder.sectionNameTextView.setText(tData.getSectionName());
                view.setTag(sectionViewHolder);
                break;

            case TYPE_GROUP:
                Group group = tData.getGroup();
                GroupViewHolder groupViewHolder = (GroupViewHolder) view.getTag();
                if (groupViewHolder == null) {
                    groupViewHolder = new GroupViewHolder();
                    groupViewHolder.groupImageView = (RoundedLogoView) view.findViewById(R.id.groupImageView);
                    groupViewHolder.groupNameTextView = (TextView) view.findViewById(R.id.groupNameTextView);
                    groupViewHolder.groupInfoTextView = (TextView) view.findViewById(R.id.groupInfoTextView);
                }

                String logoUrl = group.getLogoUrl();
                // With no logo URL a rounded icon-font glyph on a department background is shown;
                // otherwise the URL is loaded with ic_department as the fallback image.
                if (TextUtils.isEmpty(logoUrl)) {//if no logo url ,use default icon
                    groupViewHolder.groupImageView.setLogoRoundedViewTextAwebyResId(R.string.fa_department_chat_logo);
                    groupViewHolder.groupImageView.setLogoRoundedViewTextAweBackgroundByResId(R.drawable.background_view_rounded__department);
                } else {
                    groupViewHolder.groupImageView.setLogoRoundedViewImageByUrl(logoUrl, R.drawable.ic_department);
                }

                groupViewHolder.groupNameTextView.setText(group.getName());


                // Both counts are read from the database while the row is bound, so each
                // department row costs two queries every time it scrolls into view.
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                int staffCount = contactAO.getCountOfStaffInGroup(group.getCorpId(), group.getId() + "");
                List<Group> groupChilds = contactAO.getGroupChilds(group.getId() + "");
                // Builds the summary from whichever parts are nonzero, e.g. 3 child groups and 12
                // staff give "3个部门,12位成员", 0 and 5 give "5位成员", and 0 and 0 leave the line empty.
                String des = "";
                String split = "";
                if (groupChilds.size() > 0) {
                    des += groupChilds.size() + "个部门";
                    split = ",";
                }
                if (staffCount > 0) {
                    des += split+staffCount + "位成员";
                }
                groupViewHolder.groupInfoTextView.setText(des);
                
                groupViewHolder.groupInfoTextView.setVisibility(View.VISIBLE);
                // The bound Group is put on the public holder field, so code that reads the row's
                // tag gets the department now shown.
                groupViewHolder.group = group;
                view.setTag(groupViewHolder);
                break;

            case TYPE_STAFF:
                Staff staff = tData.getStaff();
                ContactsAdapter.StaffViewHolder staffViewHolder = (ContactsAdapter.StaffViewHolder) view.getTag();
                if (staffViewHolder == null) {
                    staffViewHolder = new ContactsAdapter.StaffViewHolder();
                    staffViewHolder.staffSelectCheckbox = (CheckBox) view.findViewById(R.id.staffCheckbox);
                    staffViewHolder.staffLogoImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
                    staffViewHolder.staffNameTextView = (TextView) view.findViewById(R.id.staffNameTextView);
                    staffViewHolder.staffWorkTextView = (TextView) view.findViewById(R.id.staffWorkTextView);
                    staffViewHolder.staffSignatureTextView = (TextView) view.findViewById(R.id.staffSignature);
                }

                Tools.setStaffLogoView(staff, staffViewHolder.staffLogoImageView);

                // The shared staff layout has a selection checkbox, which this list always hides.
                staffViewHolder.staffSelectCheckbox.setVisibility(View.GONE);
                staffViewHolder.staffNameTextView.setText(staff.getName());

                // A non-empty signature is shown as the SpannableStringBuilder from
                // ParseMsgUtil.convetToHtml; null or empty hides the line so it takes no space.
                if (null != staff.getSignature() && staff.getSignature().length() > 0) {
                    staffViewHolder.staffSignatureTextView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableString = ParseMsgUtil.convetToHtml(staff.getSignature(), mContext);
                    staffViewHolder.staffSignatureTextView.setText(spannableString);

                } else {
                    staffViewHolder.staffSignatureTextView.setVisibility(View.GONE);
                }

                // The work line follows the same rule: shown only when non-null and non-empty,
                // otherwise GONE.
                if (staff.getWork() != null && staff.getWork().length() > 0) {
                    staffViewHolder.staffWorkTextView.setVisibility(View.VISIBLE);
                    staffViewHolder.staffWorkTextView.setText(staff.getWork());
                } else {
                    staffViewHolder.staffWorkTextView.setVisibility(View.GONE);
                }
                staffViewHolder.staff = staff;
                view.setTag(staffViewHolder);
                break;
            case TYPE_EMPTY:
            	EmptyStaffViewHolder holder = (EmptyStaffViewHolder)view.getTag();
            	if(holder == null){
            		holder = new EmptyStaffViewHolder();
            		holder.emptyTextView = (TextView)view.findViewById(R.id.emptyStarStaffTextView);
            	}
            	// The placeholder text always comes from R.string.contact_no_staff, since the
            	// TYPE_EMPTY row holds no data of its own.
            	String noStaffText = mContext.getString(R.string.contact_no_staff);
            	holder.emptyTextView.setText(noStaffText);
            	view.setTag(holder);
            	
            	break;
            default:
                break;

        }
        return view;
    }


    /**
     * Holder for department rows; its group field is refreshed on each bind.
     */
    static public class GroupViewHolder {
        public Group group;
        RoundedLogoView groupImageView;
        TextView groupNameTextView;
        TextView groupInfoTextView;
    }
    
    /**
     * Holder for the single placeholder row's text view.
     */
    static public class EmptyStaffViewHolder{
    	TextView emptyTextView;
    }

    /**
     * Replaces the rows in place in the same list object, and adds the TYPE_EMPTY placeholder
     * again when the new data is empty, so getCount is never zero.
     */
    public void updateGroupContacts(List<GroupContact> contacts) {
        groupContacts.clear();
        groupContacts.addAll(contacts);
        if(contacts.size() == 0){
            GroupContact gc = new GroupContact();
            gc.setType(TYPE_EMPTY);
            groupContacts.add(gc);
        }
        this.notifyDataSetChanged();
    }
}
