/*
 * Wires the cascade field's four views after its layout is inflated: for each view id it asks the
 * finder for the required view inside the source, casts it, and stores it on the matching field of
 * the target.
 */
package com.minevex.qiwei.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateWorkFlowCascadeItem$$ViewBinder<T extends CreateWorkFlowCascadeItem>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.item_keyTextView,
				"field 'itemKeyTextView'");
		target.itemKeyTextView = finder.castView(view, R.id.item_keyTextView,
				"field 'itemKeyTextView'");

		view = finder.findRequiredView(source, R.id.valueContainer,
				"field 'valueContainer'");
		target.valueContainer = finder.castView(view, R.id.valueContainer,
				"field 'valueContainer'");

		view = finder.findRequiredView(source, R.id.item_getButton,
				"field 'itemGetButton'");
		target.itemGetButton = finder.castView(view, R.id.item_getButton,
				"field 'itemGetButton'");

		view = finder.findRequiredView(source, R.id.item_valueTextView, "field 'item_valueTextView'");
		target.item_valueTextView = finder.castView(view, R.id.item_valueTextView, "field 'item_valueTextView'");

	}

	@Override
	public void unbind(final T target) {
		// Clears the same four fields that bind filled, so the target no longer holds the views
		// once unbound.
		target.itemKeyTextView = null;
		target.valueContainer = null;
		target.itemGetButton = null;
		target.item_valueTextView = null;
	}

}
