/*
 * Fills the seven view fields of a CreateWorkflowDaysSelectItem from its inflated layout and
 * clears them on unbind. bind looks up each id with findRequiredView, which raises an error naming
 * the quoted field when the view is absent. castView then converts the view to the field's
 * declared type, such as ImageButton for the two step buttons and LinearLayout for the container.
 * unbind nulls the same seven fields.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateWorkflowDaysSelectItem$$ViewBinder<T extends CreateWorkflowDaysSelectItem> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id must exist in the inflated layout; binding stops with an error at the first one that
   * is missing, leaving the later fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_keyTextView, "field 'item_keyTextView'");
    target.item_keyTextView = finder.castView(view, R.id.item_keyTextView, "field 'item_keyTextView'");
    view = finder.findRequiredView(source, R.id.item_daysSelectEditText, "field 'item_daysSelectEditText'");
    target.item_daysSelectEditText = finder.castView(view, R.id.item_daysSelectEditText, "field 'item_daysSelectEditText'");
    view = finder.findRequiredView(source, R.id.item_valueTextView, "field 'valueTextView'");
    target.valueTextView = finder.castView(view, R.id.item_valueTextView, "field 'valueTextView'");
    view = finder.findRequiredView(source, R.id.minus_days_btn, "field 'minus_days_btn'");
    target.minus_days_btn = finder.castView(view, R.id.minus_days_btn, "field 'minus_days_btn'");
    view = finder.findRequiredView(source, R.id.add_days_btn, "field 'add_days_btn'");
    target.add_days_btn = finder.castView(view, R.id.add_days_btn, "field 'add_days_btn'");
    view = finder.findRequiredView(source, R.id.item_getButton, "field 'itemGetButton'");
    target.itemGetButton = finder.castView(view, R.id.item_getButton, "field 'itemGetButton'");
    view = finder.findRequiredView(source, R.id.item_container, "field 'itemContainer'");
    target.itemContainer = finder.castView(view, R.id.item_container, "field 'itemContainer'");
  }

  @Override public void unbind(T target) {
    target.item_keyTextView = null;
    target.item_daysSelectEditText = null;
    target.valueTextView = null;
    target.minus_days_btn = null;
    target.add_days_btn = null;
    target.itemGetButton = null;
    target.itemContainer = null;
  }
}
