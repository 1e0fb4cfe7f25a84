/*
 * Shows sign records in a list, each row giving the staff's logo, the record's name and a friendly
 * form of its time. For every bind, getView looks the staff up in the database using the corp id
 * given to the constructor and the record's staff id. It then parses the record's time text into
 * milliseconds before formatting it. updateSignInfos replaces the list contents in place and
 * redraws.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.GetSignInfoResponse;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SignAdapter extends ArrayAdapter<GetSignInfoResponse.SignInfo> {
    /**
     * The same list object given to ArrayAdapter; getCount and getItem read it.
     */
    private List<GetSignInfoResponse.SignInfo> dataInfos;

    private LayoutInflater layoutInflater;
    ImageLoader imageLoader;
    public boolean showSelected;
    /**
     * Corp id used with each record's staffId to find its staff.
     */
    String corpId;

    public SignAdapter(Context context, int resource, List<GetSignInfoResponse.SignInfo> objects, String corpId) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        dataInfos = objects;
        this.corpId = corpId;
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {
        return dataInfos.size();
    }

    @Override
    public GetSignInfoResponse.SignInfo getItem(int position) {
        return dataInfos.get(position);
    }

    public static class ViewHolder {
        @Bind(R.id.staffImageView)
        RoundedLogoView staffImageView;
        @Bind(R.id.panelUserName)
        TextView panelUserName;
        @Bind(R.id.panelSendTime)
        TextView panelSendTime;

        public GetSignInfoResponse.SignInfo info;

        /**
         * ButterKnife fills the annotated fields from the view when the holder is created.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // The holder is created and tagged only on inflation; a recycled view already carries it.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.sign_list_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        GetSignInfoResponse.SignInfo info = getItem(position);
        viewHolder.info = info;

        // One database lookup per bind of each row.
        ContactAO contactAO  = new ContactAO(ProviderFactory.getConn());
        Staff staff = contactAO.getSingleStaff(corpId,info.staffId);

        Tools.setStaffLogoView(staff, viewHolder.staffImageView);

        viewHolder.panelUserName.setText(info.name);

        // The time text must match yyyy-MM-dd HH:mm exactly, or parseDateTime throws
        // IllegalArgumentException; it is read in the default time zone.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        DateTime dt = formatter.parseDateTime(info.time);
        viewHolder.panelSendTime.setText(Tools.getFriendlyTimeStr(dt.getMillis(),1));

        return view;
    }

    /**
     * Copies the given records into the adapter's own list; passing that same list leaves it empty
     * because clear runs first.
     */
    public void updateSignInfos(List<GetSignInfoResponse.SignInfo> infos) {
        dataInfos.clear();
        dataInfos.addAll(infos);
        notifyDataSetChanged();
    }
}
