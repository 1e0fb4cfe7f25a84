/*
 * Shows workflow modules as rows of a rounded, colored icon and a title. getView reuses
 * convertView and caches the child views in a holder on the tag. When a module lacks an icon or a
 * color, it falls back to the globe glyph and a light grey background. updateWorkFlows swaps in
 * the new list, emptying the old list first only when the two are different objects.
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

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;

import java.util.List;

public class WorkFlowStatisticsAdapter extends ArrayAdapter<WorkFlowModule> {

	private List<WorkFlowModule> workFlowModules;

	private LayoutInflater layoutInflater;

	public WorkFlowStatisticsAdapter(Context context, int textViewResourceId, List<WorkFlowModule> objects) {
		super(context, textViewResourceId, objects);
		this.workFlowModules = objects;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return workFlowModules.size();
	}

	@Override
	public WorkFlowModule getItem(int position) {
		return workFlowModules.get(position);
	}

    /**
     * Reporting false makes the list check isEnabled row by row instead of assuming every row is
     * enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			view = layoutInflater.inflate(R.layout.workflow_statistics_item, parent, false);
			view.setBackgroundResource(R.drawable.bg_blue_list_item);
		}

		WorkFlowModule workFlowModule = getItem(position);

		WorkFlowTypeListViewHolder viewHolder = (WorkFlowTypeListViewHolder) view.getTag();
		
		if (viewHolder == null) {
			viewHolder = new WorkFlowTypeListViewHolder();
			viewHolder.icon = (BackgroundTextAwesome) view.findViewById(R.id.workflow_statistics_item_icon);
			viewHolder.title = (TextView) view.findViewById(R.id.workflow_statistics_item_title);
		}
		
		String icon = "icon-fa-globe";
		String bgCorlor = "#ECECEC";
		
		if(workFlowModule != null) {
			if (workFlowModule.getIcon() != null) {
				icon = workFlowModule.getIcon();
			}

			if (workFlowModule.getBgColor() != null) {
				bgCorlor = workFlowModule.getBgColor();
			}
		}

		// Icon names not found in Tools.FontMap fall back to the globe glyph.
		Integer font = Tools.FontMap.get(icon);
		
		if (font == null) {
			font = Tools.FontMap.get("icon-fa-globe");
		}

		// Half the staff logo size is used for all eight corner radii of the icon background.
		int radius = getContext().getResources().getDimensionPixelSize(R.dimen.staff_logo_size)/2;

		float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

		ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));

		bgDrawable.getPaint().setColor(Color.parseColor(bgCorlor));

		viewHolder.icon.setBackGroundWithDrawable(bgDrawable);
		
		viewHolder.icon.setText(font.intValue());
		
		viewHolder.title.setText(workFlowModule.getTitle());
		
		viewHolder.workFlowModule = workFlowModule;
		view.setTag(viewHolder);
		
		return view;

	}

	public void updateWorkFlows(List<WorkFlowModule> workFlowModules) {
		// Only a different list object is cleared, because clearing the same object would empty
		// the list that is then kept.
		if (this.workFlowModules != workFlowModules) {
			this.workFlowModules.clear();
		}
		this.workFlowModules = workFlowModules;
		notifyDataSetChanged();
	}

	public static class WorkFlowTypeListViewHolder {
		public WorkFlowModule workFlowModule;
		BackgroundTextAwesome icon;
		TextView title;
	}

}
