/*
 * Binds the four views of the date period item to its fields by resource id, and clears those
 * fields again on unbind.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateDatePeriodSelectItem$$ViewBinder<T extends com.minevex.qiwei.widget.CreateDatePeriodSelectItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with the quoted field text if the id is absent from the inflated
    // layout, so the layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.item_keyTextView, "field 'item_keyTextView'");
    target.item_keyTextView = finder.castView(view, R.id.item_keyTextView, "field 'item_keyTextView'");
    view = finder.findRequiredView(source, R.id.item_getButton, "field 'itemGetButton'");
    target.itemGetButton = finder.castView(view, R.id.item_getButton, "field 'itemGetButton'");
    // The view id item_dateSelectEditText is stored in the field item_valueEditText.
    view = finder.findRequiredView(source, R.id.item_dateSelectEditText, "field 'item_valueEditText'");
    target.item_valueEditText = finder.castView(view, R.id.item_dateSelectEditText, "field 'item_valueEditText'");
    view = finder.findRequiredView(source, R.id.item_valueTextView, "field 'valueTextView'");
    target.valueTextView = finder.castView(view, R.id.item_valueTextView, "field 'valueTextView'");
  }

  /**
   * Nulling the fields drops the target's references to the views.
   */
  @Override public void unbind(T target) {
    target.item_keyTextView = null;
    target.itemGetButton = null;
    target.item_valueEditText = null;
    target.valueTextView = null;
  }
}
