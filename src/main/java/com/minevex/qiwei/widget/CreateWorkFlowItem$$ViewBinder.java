/*
 * Wires the text field's edit box, fetch button and row layout to the target after inflation. Each
 * view is looked up by id as a required view and cast to the field's type. unbind nulls all three
 * fields.
 */
package com.minevex.qiwei.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateWorkFlowItem$$ViewBinder<T extends CreateWorkFlowItem>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.item_valueEditText,
				"field 'item_valueEditText'");
		target.item_valueEditText = finder.castView(view,
				R.id.item_valueEditText, "field 'item_valueEditText'");

		view = finder.findRequiredView(source, R.id.item_getButton,
				"field 'itemGetButton'");
		target.itemGetButton = finder.castView(view, R.id.item_getButton,
				"field 'itemGetButton'");

		view = finder.findRequiredView(source, R.id.item_layout,
				"field 'item_layout'");
		target.item_layout = finder.castView(view, R.id.item_layout, "field 'item_layout'");
	}

	@Override
	public void unbind(final T target) {
		target.item_valueEditText = null;
		target.itemGetButton = null;
		target.item_layout = null;
	}

}
