/*
 * Adapts a flat list of workflow history rows for a list view, where each row is either a form
 * title or a key/value content line, chosen by the row's type field. getView recycles or inflates
 * a view through createView, then fills it through initTitleView or initContentView according to
 * getItemViewType. Each filled view caches its child views in a holder stored as the view tag.
 * Title rows look up their module in the database on every bind to get the icon and background
 * colour. The row list is shared with the caller and replaced or extended through the add and
 * update methods.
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
import com.minevex.qiwei.adapter.models.WorkflowHistoryItemInfo;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 历史表单查询列表
 */
public class WorkflowhistoryAdapter extends ArrayAdapter<WorkflowHistoryItemInfo> {

    /**
     * Row type values compared against WorkflowHistoryItemInfo.type; the count of 2 tells the list
     * view to keep two recycling pools, so a recycled view always matches its row's layout.
     */
    public static final int HISTORY_ITEM_TYPE_TITLE = 0;
    public static final int HISTORY_ITEM_TYPE_CONTENT = 1;
    public static final int HISTORY_ITEM_TYPE_COUNT = 2;

    /**
     * The list read by getCount and getItem; it is the caller's list at first and may later be
     * swapped by updatePreviousInfos.
     */
    public List<WorkflowHistoryItemInfo> infos;

    private ImageLoader imageLoader;

    public WorkflowhistoryAdapter(Context context, int resId, List<WorkflowHistoryItemInfo> infos) {
        super(context, resId, infos);
        this.infos = infos;
        this.imageLoader = ProviderFactory.getImageLoader();
    }

    /**
     * Appends to the end of the current list and redraws; a null or empty argument is ignored, so
     * no change notice is sent.
     */
    public void addPreviousInfos(List<WorkflowHistoryItemInfo> infos) {
        if (infos != null && infos.size() > 0) {
            this.infos.addAll(infos);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Empties the current list, then points the adapter at the given list instead of copying it;
     * null or empty input leaves everything as it was.
     */
    public void updatePreviousInfos(List<WorkflowHistoryItemInfo> infos) {
        if (infos != null && infos.size() > 0) {
            this.infos.clear();
            this.infos = infos;
            this.notifyDataSetInvalidated();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public WorkflowHistoryItemInfo getItem(int i) {
        return infos.get(i);
    }

    /**
     * A recycled view is only reused for a row of the same type because getItemViewType and
     * getViewTypeCount partition the pools; a type other than 0 or 1 makes createView return null.
     */
    @Override
    public View getView(int position, View conView, ViewGroup viewGroup) {
        View view;
        if (conView == null) {
            view = createView(position, viewGroup);
        } else {
            view = conView;
        }

        WorkflowHistoryItemInfo item = getItem(position);
        int type = item.type;
        if (type == HISTORY_ITEM_TYPE_TITLE) {
            initTitleView(view, item);
        }
        if (type == HISTORY_ITEM_TYPE_CONTENT) {
            initContentView(view, item);
        }
        return view;
    }

    /**
     * Reuses the holder from the view tag when present, otherwise finds the two child views once
     * and stores the holder at the end.
     */
    private void initTitleView(View view, WorkflowHistoryItemInfo historyItem) {
        WfHisTitleViewHolder holder = (WfHisTitleViewHolder) view.getTag();
        if (holder == null) {
            holder = new WfHisTitleViewHolder();
            holder.moduleIconTextView = (BackgroundTextAwesome) view.findViewById(R.id.workflowIconTextView);
            holder.titleTextView = (TextView) view.findViewById(R.id.workflwoTitleTextView);
        }

        // Runs a database lookup on each bind; a missing module, or a null icon or colour, falls
        // back to the globe icon and a light grey.
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlowModule info = workFlowAO.getWorkFlowModule(historyItem.moduleId, historyItem.corpId);
        String icon = "icon-fa-globe";
        String bgColor = "#ECECEC";
        if (info != null) {
            if (info.getIcon() != null)
                icon = info.getIcon();
            if (info.getBgColor() != null)
                bgColor = info.getBgColor();
        }
        // An icon name absent from the font map also falls back to the globe glyph.
        Integer iconInt = Tools.FontMap.get(icon);
        if (iconInt == null) {
            iconInt = Tools.FontMap.get("icon-fa-globe");
        }

        // Half the button size as every corner radius gives a circle when the icon view is that
        // size; for example 48 px gives eight values of 24, one x and one y per corner.
        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.app_btn_size) / 2;
        final float[] roundedRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        final ShapeDrawable drable = new ShapeDrawable(new RoundRectShape(roundedRadii, null, null));
        // Color.parseColor throws IllegalArgumentException if the stored colour string is
        // malformed.
        drable.getPaint().setColor(Color.parseColor(bgColor));
        holder.moduleIconTextView.setBackGroundWithDrawable(drable);
        holder.moduleIconTextView.setText(iconInt);
        holder.titleTextView.setText(historyItem.title);

        view.setTag(holder);
    }

    private void initContentView(View view, WorkflowHistoryItemInfo historyItem) {
        WfHisContentViewHolder holder = (WfHisContentViewHolder) view.getTag();
        if (holder == null) {
            holder = new WfHisContentViewHolder();
            holder.contentKeyTextView = (TextView) view.findViewById(R.id.item_keyTextView);
            holder.contentValueTextView = (TextView) view.findViewById(R.id.item_valueTextView);
        }

        // A colon is appended to the key, so "Name" shows as "Name:".
        holder.contentKeyTextView.setText(historyItem.contentKey + ":");
        holder.contentValueTextView.setText(historyItem.contentValue);
        view.setTag(holder);
    }

    /**
     * Picks the layout from the row type; the view is inflated without being attached, since the
     * list view attaches it.
     */
    private View createView(int position, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int type = getItemViewType(position);
        View view = null;
        if (type == HISTORY_ITEM_TYPE_TITLE) {
            view = inflater.inflate(R.layout.workflow_his_title, viewGroup, false);
        }
        if (type == HISTORY_ITEM_TYPE_CONTENT) {
            view = inflater.inflate(R.layout.workflow_his_content_item, viewGroup, false);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return HISTORY_ITEM_TYPE_COUNT;
    }

    public static class WfHisTitleViewHolder {
        BackgroundTextAwesome moduleIconTextView;
        TextView titleTextView;
    }

    public static class WfHisContentViewHolder {
        TextView contentKeyTextView;
        TextView contentValueTextView;
    }
}
