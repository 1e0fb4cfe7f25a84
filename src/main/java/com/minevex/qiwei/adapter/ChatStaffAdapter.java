/*
 * Shows a list of staff as rows with an avatar, a name and an optional phone icon. The current
 * user's id is read once from the registration provider under "uid" so the icon can be hidden on
 * the user's own row. Taps on the icon are reported through TelIconClickListener with the staff's
 * phone string. getCount and getItem read staffList, which updateChatStaff replaces and
 * deleteStaff shrinks.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatStaffAdapter extends ArrayAdapter<Staff> {

    private List<Staff> staffList;

    private LayoutInflater layoutInflater;

    ImageLoader imageLoader;
    /**
     * False with the first constructor, so rows built by it never show the phone icon.
     */
    private boolean showTelIcon = false;

    private String myselfId;

    private Context curContext;

    private TelIconClickListener telIconClickListener;

    public ChatStaffAdapter(Context context, int textViewResourceId, List<Staff> objects) {
        super(context, textViewResourceId, objects);

        // The list passed in is kept as is, so later clear and remove calls here change the
        // caller's list too.
        this.staffList = objects;
        layoutInflater = LayoutInflater.from(context);
        imageLoader = ProviderFactory.getImageLoader();
        curContext = context;
        getMyselfId();
    }

    public ChatStaffAdapter(Context context, int textViewResourceId,
                            List<Staff> objects, boolean showTelIcon,
                            TelIconClickListener telIconClickListener) {
        super(context, textViewResourceId, objects);
        this.staffList = objects;
        layoutInflater = LayoutInflater.from(context);
        imageLoader = ProviderFactory.getImageLoader();
        this.showTelIcon = showTelIcon;
        this.telIconClickListener = telIconClickListener;
        curContext = context;
        getMyselfId();
    }

    /**
     * Despite the name it returns nothing; it stores the id in myselfId, and both constructors
     * call it.
     */
    public void getMyselfId() {
        myselfId = ProviderFactory.getRegProvider(curContext).getString("uid");
    }

    @Override
    public int getCount() {
        return staffList.size();
    }

    @Override
    public Staff getItem(int position) {
        return staffList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.manager_item, null);
        }

        // The holder is built once per inflated view and stored as the tag at the end of getView,
        // so recycled rows skip the findViewById calls.
        StaffInfoViewHolder viewHolder = (StaffInfoViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new StaffInfoViewHolder();
            viewHolder.staffLogoImageView = (RoundedLogoView) view.findViewById(R.id.managerLogoImageView);
            viewHolder.staffNameTextView = (TextView) view.findViewById(R.id.managerNameTextView);
            viewHolder.telTextAwesome = (TextAwesome) view.findViewById(R.id.telTextAsesome);
        }
        final Staff staff = getItem(position);
        Tools.setStaffLogoView(staff, viewHolder.staffLogoImageView);
        // A null staff or an empty name shows the anonymous string instead.
        String name = "";
        if (staff != null) {
            name = staff.getName();
        }

        if (TextUtils.isEmpty(name)) {
            viewHolder.staffNameTextView.setText(R.string.anonymous);
        } else {
            viewHolder.staffNameTextView.setText(name);
        }

        // The icon appears only when enabled, for someone other than the current user, and when
        // getResignation is 0; every other case uses GONE.
        if (staff != null && showTelIcon && !myselfId.equals(staff.getId()) && staff.getResignation() == 0) {
            viewHolder.telTextAwesome.setVisibility(View.VISIBLE);
            // The listener is set again on every bind so it captures this row's staff, not the one
            // a recycled view last showed.
            viewHolder.telTextAwesome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (telIconClickListener != null) {
                        String phoneStr = staff.getPhone();
                        telIconClickListener.telIconClick(phoneStr);
                    }
                }
            });
        } else {
            viewHolder.telTextAwesome.setVisibility(View.GONE);
        }

        viewHolder.staff = staff;

        view.setTag(viewHolder);

        return view;
    }

    public void updateChatStaff(List<Staff> staffs) {
        // The old list is emptied before the field points to the new one, so whoever passed the
        // old list also sees it empty.
        staffList.clear();

        staffList = staffs;
        notifyDataSetChanged();
    }

    /**
     * Removes by position and redraws; the position must be within the current list.
     */
    public void deleteStaff(int position) {
        staffList.remove(position);
        notifyDataSetChanged();
    }

    public List<Staff> getStaffList() {
        return staffList;
    }

    public interface TelIconClickListener {
        public void telIconClick(String phone);
    }

    public static class StaffInfoViewHolder {
        public RoundedLogoView staffLogoImageView;
        public TextView staffNameTextView;
        public Staff staff;
        public TextAwesome telTextAwesome;

    }
}
