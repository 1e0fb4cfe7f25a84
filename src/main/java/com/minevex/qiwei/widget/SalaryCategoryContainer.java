/*
 * Builds one salary category block: a title plus one key/value row per sub-item, in list order.
 * All rows are created once in the constructor from the SalaryItem passed in, and nothing in this
 * class changes them afterwards.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.salary.SalaryItem;

import java.util.LinkedList;

/**
 * 项目名称：QiWei
 * 类描述：薪资明细分类
 */
public class SalaryCategoryContainer extends LinearLayout {

	private SalaryItem item;
	private LinearLayout subContainer;

	public SalaryCategoryContainer(Context context, SalaryItem aItem) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.salary_item_category_container, this);
		subContainer = (LinearLayout) findViewById(R.id.subContainer);
		item = aItem;
		TextView categoryTitle = (TextView) findViewById(R.id.categoryTitleTextView);
		categoryTitle.setText(item.getTitle());
		createSubItems(item.getItems());
	}

	private void createSubItems(LinkedList<SalaryItem.SalarySubItem> subItems) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int index = 0;
		for (SalaryItem.SalarySubItem subItem : subItems) {
			// Inflated with the container as parent but not attached, so the row gets matching
			// layout params; it is added only after its texts are set.
			View subItemView = inflater.inflate(R.layout.salary_sub_item, subContainer, false);
			TextView keyTextView = (TextView) subItemView.findViewById(R.id.subItemKey);
			TextView valueTextView = (TextView) subItemView.findViewById(R.id.subItemValue);
			keyTextView.setText(subItem.getKey() + ":");valueTextView.setText(subItem.getValue());
			View seperator = subItemView.findViewById(R.id.subItemSeperator);
			// Only the last row hides its separator, and an empty list adds no rows.
			if (index == subItems.size() - 1) {
				seperator.setVisibility(View.GONE);
			}
			subContainer.addView(subItemView);
			index++;
		}
	}

}
