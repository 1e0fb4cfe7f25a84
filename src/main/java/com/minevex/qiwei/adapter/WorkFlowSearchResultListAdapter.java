/*
 * Shows one staff member's workflow search results as rows with that person's logo, the workflow
 * title, its creation date and a module icon. The staff member and corp id are fixed per adapter,
 * so every row shows the same logo and every module lookup uses the same corp id. Each bind reads
 * the workflow module through WorkFlowAO and builds a rounded background for the icon in the
 * module's colour, and a holder in the view tag caches the child views.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.WorkFlowSearchResultListActivty.SearchResultByStaffData;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.List;

public class WorkFlowSearchResultListAdapter extends
        ArrayAdapter<SearchResultByStaffData> {

    private List<SearchResultByStaffData> datas;
    private LayoutInflater layoutInflater;
    /**
     * Staff member whose logo is drawn on every row.
     */
    private Staff staff;
    /**
     * Corp id paired with each item's moduleId for module lookups.
     */
    private String corpId;

    public WorkFlowSearchResultListAdapter(Context context,
                                           int textViewResourceId, List<SearchResultByStaffData> objects,
                                           Staff staff, String corpId) {
        super(context, textViewResourceId, objects);
        this.datas = objects;
        this.staff = staff;
        this.corpId = corpId;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SearchResultByStaffData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = createResultByStaffView(position, parent);
        }

        SearchResultByStaffData data = getItem(position);
        WorkFlowSearchResultByStaffViewHolder viewHolder = (WorkFlowSearchResultByStaffViewHolder) view
                .getTag();
        if (viewHolder == null) {
            viewHolder = new WorkFlowSearchResultByStaffViewHolder();
            viewHolder.workflowImageView = (RoundedLogoView) view
                    .findViewById(R.id.staffImageView);
            viewHolder.workflowTimestampTextView = (TextView) view
                    .findViewById(R.id.workflow_approv_time);
            viewHolder.workflowTitleTextView = (TextView) view
                    .findViewById(R.id.workflow_item_title);
            viewHolder.moduleIconTextView = (BackgroundTextAwesome) view
                    .findViewById(R.id.workflowIconTextView);
        }
        // The logo comes from the adapter's staff field, not from the item, so it is the same on
        // every row.
        Tools.setStaffLogoView(staff, viewHolder.workflowImageView);
        viewHolder.workflowTitleTextView.setText(data.title);
        viewHolder.workflowTimestampTextView.setText("创建日期 : " + StringUtils.getDateStrFromLong(data.createtime));

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlowModule workFlowModule = workFlowAO.getWorkFlowModule(
                data.moduleId, corpId);
        // Defaults used when no module row exists, or when the row leaves its icon or colour null.
        String icon = "icon-fa-globe";
        String bgCorlor = "#ECECEC";
        if (workFlowModule != null) {
            if (workFlowModule.getIcon() != null) {
                icon = workFlowModule.getIcon();
            }
            if (workFlowModule.getBgColor() != null) {
                bgCorlor = workFlowModule.getBgColor();
            }
        }

        // Icon names missing from Tools.FontMap fall back to the globe glyph as well.
        Integer font = Tools.FontMap.get(icon);
        if (font == null) {
            icon = "icon-fa-globe";
            font = Tools.FontMap.get(icon);
        }
        // The corner radius is half the staff logo size, so a square icon of that size is fully
        // rounded; with a 48 px dimension, each corner gets radius 24. RoundRectShape takes eight
        // values, an x and a y radius for each of the four corners.
        int radius = getContext().getResources()
                .getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
        float[] outerR = new float[]{radius, radius, radius, radius, radius,
                radius, radius, radius,};
        ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR,
                null, null));
        // Color.parseColor accepts strings such as the #ECECEC default and throws
        // IllegalArgumentException for text it cannot parse, so a module's bgColor must be in a
        // form it accepts.
        bgDrawable.getPaint().setColor(Color.parseColor(bgCorlor));
        viewHolder.moduleIconTextView.setBackGroundWithDrawable(bgDrawable);
        viewHolder.moduleIconTextView.setText(font);
        viewHolder.data = data;
        view.setTag(viewHolder);
        return view;
    }

    /**
     * The position argument is not used; every row inflates the same layout.
     */
    public View createResultByStaffView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.workflow_search_result_staff,
                parent, false);
    }

    public static class WorkFlowSearchResultByStaffViewHolder {
        public SearchResultByStaffData data;
        TextView workflowTitleTextView;
        BackgroundTextAwesome moduleIconTextView;
        TextView workflowTimestampTextView;
        RoundedLogoView workflowImageView;
    }
}
