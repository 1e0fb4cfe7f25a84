/*
 * Builds a row of round staff logos, one for each selected uid, inside the inflated staff
 * container. Each uid is looked up as a Staff in the given corp, kept in a map by uid and attached
 * to its logo as the view tag. Every logo shares the optional click listener.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkFlowCreateSendStaffsItem extends LinearLayout {
    private Context context;
    private String selectCorpId;
    private LinearLayout staffContainer;
    private HashMap<String, Staff> eventStaffs = new HashMap<String, Staff>();

    private ImageLoader imageLoader;

    public WorkFlowCreateSendStaffsItem(Context context,
                                        ArrayList<String> selectUids, String corpId, View.OnClickListener imgClickListener) {
        super(context);
        this.context = context;
        this.imageLoader = ProviderFactory.getImageLoader();
        this.selectCorpId = corpId;
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.workflow_create_staffs, this);
        staffContainer = (LinearLayout) findViewById(R.id.pre_send_staffsFrame);

        for (int i = 0; i < selectUids.size(); i++) {
            Staff staff = contactAO.getSingleStaff(selectCorpId, selectUids.get(i));
            // A repeated uid replaces its map entry but still adds a second logo, since views are
            // added per list position.
            eventStaffs.put(selectUids.get(i), staff);
            RoundedLogoView attendee = new RoundedLogoView(getContext());
            // Logos are 40 dp square with 2 dp padding on each side, so each one spans 44 dp
            // across.
            int logoSize = Tools.dip2px(context, 40f);
            attendee.setRoundedLogoSize(logoSize, logoSize);
            int leftPadding = Tools.dip2px(getContext(), 2f);

            attendee.setPadding(leftPadding, 0, leftPadding, 0);
            Tools.setStaffLogoView(staff, attendee);
            attendee.setClickable(true);
            if (imgClickListener != null) {
                attendee.setOnClickListener(imgClickListener);
            }
            // The tag carries the Staff, so the shared listener can tell which logo was clicked by
            // reading getTag.
            attendee.setTag(staff);
            staffContainer.addView(attendee);
        }
    }

}
