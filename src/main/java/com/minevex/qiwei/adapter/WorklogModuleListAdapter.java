/*
 * Feeds a list view with worklog modules, where each row shows a rounded, colour-filled icon and
 * the module title. getView either reuses a recycled row's ViewHolder from its tag or inflates a
 * new row and binds one, then fills it from the module at that position. updateWorkLogModules
 * swaps the contents of the shared list in place and tells the list to redraw.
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
import com.minevex.qiwei.database.dynamicpanels.WorkLogModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;

import java.util.List;

public class WorklogModuleListAdapter extends ArrayAdapter<WorkLogModule> {

    LayoutInflater layoutInflater;
    private List<WorkLogModule> modules;
    private int layoutId;

    public WorklogModuleListAdapter(Context context, int resource, List<WorkLogModule> objects) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        // The same list object is handed to the superclass and kept here, so count, item lookups
        // and updates all read and write one list.
        modules = objects;
        layoutId = resource;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public WorkLogModule getItem(int position) {
        return modules.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a freshly inflated row gets a new holder; it is stored as the row's tag so that
        // later recycled rows skip the id lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WorkLogModule module = getItem(position);

        // 设置背景颜色
        int r = getContext().getResources().getDimensionPixelSize(R.dimen.work_log_module) / 2;
        // All eight radii (x and y for each of the four corners) equal half the dimension, so an
        // icon whose sides match that dimension is drawn as a circle.
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        bgDrawable.getPaint().setColor(Color.parseColor(module.getBgColor()));
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.moduleIconTextView.setBackgroundDrawable(bgDrawable);
        } else {
            viewHolder.moduleIconTextView.setBackground(bgDrawable);
        }

        // 设置module 内容
        String icon = module.getIcoCode();
        Integer font = Tools.FontMap.get(icon);
        // font 不存在的话, 设置一个默认的
        if (font == null) {
            font = Tools.FontMap.get("icon-fa-globe");
        }
        viewHolder.moduleIconTextView.setText(font);
        viewHolder.moduleTitleTextView.setText(module.getTitle());

        // Keeping the module on the holder lets code that holds a row's tag get back the module
        // shown in that row.
        viewHolder.workLogModule = module;

        return convertView;
    }

    public void updateWorkLogModules(List<WorkLogModule> temp){
        modules.clear();
        modules.addAll(temp);
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        @Bind(R.id.workLogIconTextView)
        BackgroundTextAwesome moduleIconTextView;
        @Bind(R.id.workLogModuleTitle)
        TextView moduleTitleTextView;

        public WorkLogModule workLogModule;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
