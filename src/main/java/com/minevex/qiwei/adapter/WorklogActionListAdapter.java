/*
 * Shows a list of first-page actions as rows with a round coloured icon and a title. getView
 * inflates the row layout given to the constructor only when no view can be recycled, binds a
 * ViewHolder through ButterKnife and keeps it in the view tag. Each bind builds a circular
 * background from the action's enabled colour and maps its icon name through the font map.
 * updateWorkLogModules replaces the contents of the same list object the adapter was built with.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.dynamicpanels.DpFirstPageAction;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;

import java.util.List;

public class WorklogActionListAdapter extends ArrayAdapter<DpFirstPageAction> {
    LayoutInflater layoutInflater;
    private List<DpFirstPageAction> actions;
    private int layoutId;

    public WorklogActionListAdapter(Context context, int resource, List<DpFirstPageAction> objects) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        this.actions = objects;
        this.layoutId = resource;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public DpFirstPageAction getItem(int position) {
        return actions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view gets a new holder stored as its tag; a recycled view brings back the holder
        // set when it was inflated.
        com.minevex.qiwei.adapter.WorklogActionListAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, parent, false);
            viewHolder = new com.minevex.qiwei.adapter.WorklogActionListAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (com.minevex.qiwei.adapter.WorklogActionListAdapter.ViewHolder) convertView.getTag();
        }

        DpFirstPageAction action = getItem(position);
        // The bound action is kept on the holder so code holding the row's tag can reach the
        // action it shows.
        viewHolder.pageAction = action;

        // The radius is half the module dimension, so a square icon of that size becomes a circle.
        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.work_log_module) / 2;
        final float[] roundedRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        final ShapeDrawable drable = new ShapeDrawable(new RoundRectShape(roundedRadii, null, null));
        drable.getPaint().setColor(Color.parseColor(action.getEnableBackColor()));
        // View.setBackground exists from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.moduleIconTextView.setBackgroundDrawable(drable);
        } else {
            viewHolder.moduleIconTextView.setBackground(drable);
        }

        // Unknown icon names fall back to the globe glyph.
        String icon = action.getIcon();
        Integer iconInt = Tools.FontMap.get(icon);
        if (iconInt == null) {
            iconInt = Tools.FontMap.get("icon-fa-globe");
        }
        viewHolder.moduleIconTextView.setText(iconInt);
        viewHolder.moduleTitleTextView.setText(action.getTitle());
        return convertView;
    }

    /**
     * Copies into the existing list so the list held by the superclass stays the same object;
     * passing the adapter's own list leaves it empty, since it is cleared before the copy.
     */
    public void updateWorkLogModules(List<DpFirstPageAction> actions_temp) {
        actions.clear();
        actions.addAll(actions_temp);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        @Bind(R.id.workLogIconTextView)
        BackgroundTextAwesome moduleIconTextView;
        @Bind(R.id.workLogModuleTitle)
        TextView moduleTitleTextView;

        public DpFirstPageAction pageAction;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
