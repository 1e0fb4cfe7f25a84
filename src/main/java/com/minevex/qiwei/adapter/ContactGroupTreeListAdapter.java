/*
 * Feeds a list view with group tree entries: each row shows an element's title and is indented by
 * 25 pixels of left padding per tree level. Rows are inflated once and then reused, and a holder
 * of child views kept in the row's tag means the lookups only happen when the tag is empty.
 * updateGroupTrees swaps the whole list and then redraws.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.GroupTreeElement;
import com.minevex.qiwei.widget.TextAwesome;

import java.util.List;

public class ContactGroupTreeListAdapter extends ArrayAdapter<GroupTreeElement>{

	/**
	 * Count and items come from this field, not from the base adapter's copy, so replacing it
	 * changes what is shown.
	 */
	private List<GroupTreeElement> groupTreeElements;
	private LayoutInflater layoutInflater;

	public static class GroupTreeViewHolder {
		TextAwesome groupTreeImageView;
		TextView groupNameTextView;
		public GroupTreeElement groupTreeElement;
	}

	public ContactGroupTreeListAdapter(Context context, int textViewResourceId,
			List<GroupTreeElement> objects) {
		super(context, textViewResourceId, objects);
		this.groupTreeElements = objects;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groupTreeElements.size();
	}

	@Override
	public GroupTreeElement getItem(int position) {
		return groupTreeElements.get(position);
	}

	private View createGroupTreeView(ViewGroup parent) {
		return layoutInflater.inflate(R.layout.group_tree_item, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		}else {
			view = createGroupTreeView(parent);
			// The background is set only on freshly inflated rows; recycled rows already have it.
			view.setBackgroundResource(R.drawable.bg_tree_item);
		}
		GroupTreeElement groupTreeElement = getItem(position);
		GroupTreeViewHolder groupTreeViewHolder = (GroupTreeViewHolder) view.getTag();
		if (groupTreeViewHolder == null) {
			groupTreeViewHolder = new GroupTreeViewHolder();
			groupTreeViewHolder.groupTreeImageView = (TextAwesome) view.findViewById(R.id.tree_view_item_icon);
			groupTreeViewHolder.groupNameTextView = (TextView) view.findViewById(R.id.tree_view_item_title);
		}
		groupTreeViewHolder.groupNameTextView.setText(groupTreeElement.getTitle());
		groupTreeViewHolder.groupTreeElement = groupTreeElement;
		// For example, level 2 gives 50 pixels of left padding, and top, right and bottom are
		// reset to 0.
		view.setPadding(groupTreeElement.getLevel()*25,0,0,0);
		view.setTag(groupTreeViewHolder);
		return view;
	}
	
	public void updateGroupTrees(List<GroupTreeElement> groupTreeElements) {
		this.groupTreeElements.clear();
		this.groupTreeElements = groupTreeElements;
		notifyDataSetChanged();
	}
}
