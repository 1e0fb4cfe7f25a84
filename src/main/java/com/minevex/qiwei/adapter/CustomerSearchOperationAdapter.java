/*
 * Lists a fixed set of search operations, each an icon and a label given as resource ids. Rows
 * whose operation is not clickable are disabled and drawn in gray. The base adapter is built
 * without items, so count, items and enabled state all come from the operations list held here.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.TextAwesome;

import java.util.ArrayList;

public class CustomerSearchOperationAdapter extends ArrayAdapter<CustomerSearchOperationAdapter.CustomerSearchOperation>{

	private ArrayList<CustomerSearchOperation> operations;
	
	/**
	 * One row's data: imageId and textId are resource ids set as text, and clickable decides
	 * whether the row can be selected and which color it gets.
	 */
	public static class CustomerSearchOperation
	{
		public int imageId;
		public int textId;
		public boolean clickable;
	}
	
	public CustomerSearchOperationAdapter(Context context, int textViewResourceId, 
			ArrayList<CustomerSearchOperation> operations) {
		// No objects are passed to the base, so its own list stays empty and the overrides below
		// must supply everything.
		super(context, textViewResourceId);
		this.operations = operations;
	}

	public static class OperationViewHolder {
		TextAwesome operationImageView;
		TextView operationTextView;
	}
	
	@Override
	public int getCount() {
		return operations.size();
	}	
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public CustomerSearchOperation getItem(int position) {
		return operations.get(position);
	}
	
	/**
	 * The list view uses this to refuse clicks and selection on rows whose operation has clickable
	 * set to false.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).clickable;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		}
		else
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.customer_search_operation_item, parent, false);
			view.setBackgroundResource(R.drawable.bg_blue_list_item);
		}
		OperationViewHolder operationViewHolder = (OperationViewHolder) view.getTag();
		if (operationViewHolder == null) {
			operationViewHolder = new OperationViewHolder();
			operationViewHolder.operationImageView = (TextAwesome) view.findViewById(R.id.messageButton);
			operationViewHolder.operationTextView = (TextView) view.findViewById(R.id.searchTextView);
		}
		CustomerSearchOperation item = getItem(position);
		operationViewHolder.operationImageView.setText(item.imageId);
		operationViewHolder.operationTextView.setText(item.textId);
		// Both colors are set in each branch because a reused row may still carry the other
		// state's color.
		if (item.clickable) {
			operationViewHolder.operationImageView.setTextColor(getContext().getResources().getColor(R.color.group_customer_msgbtn_color));
			operationViewHolder.operationTextView.setTextColor(getContext().getResources().getColor(R.color.group_customer_msgbtn_color));
		}
		else
		{
			operationViewHolder.operationImageView.setTextColor(getContext().getResources().getColor(R.color.tab_gray));
			operationViewHolder.operationTextView.setTextColor(getContext().getResources().getColor(R.color.tab_gray));
		}
		return view;			
	}

}
