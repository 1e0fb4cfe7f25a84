/*
 * Fills the four view fields of a CreateWorkflowDateSelectItem from its inflated layout and clears
 * them again on unbind. For each id, bind first finds the view with findRequiredView, then casts
 * it to the field's type with castView. The quoted string names the field in the error raised when
 * a view is missing. The editable date field is looked up under item_dateSelectEditText, not under
 * an id that matches its field name.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateWorkflowDateSelectItem$$ViewBinder<T extends CreateWorkflowDateSelectItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_keyTextView, "field 'item_keyTextView'");
    target.item_keyTextView = finder.castView(view, R.id.item_keyTextView, "field 'item_keyTextView'");
    view = finder.findRequiredView(source, R.id.item_getButton, "field 'itemGetButton'");
    target.itemGetButton = finder.castView(view, R.id.item_getButton, "field 'itemGetButton'");
    view = finder.findRequiredView(source, R.id.item_dateSelectEditText, "field 'item_valueEditText'");
    target.item_valueEditText = finder.castView(view, R.id.item_dateSelectEditText, "field 'item_valueEditText'");
    view = finder.findRequiredView(source, R.id.item_valueTextView, "field 'valueTextView'");
    target.valueTextView = finder.castView(view, R.id.item_valueTextView, "field 'valueTextView'");
  }

  /**
   * Nulls the same four fields bind filled, so the item's setters and click handlers must not run
   * after unbind.
   */
  @Override public void unbind(T target) {
    target.item_keyTextView = null;
    target.itemGetButton = null;
    target.item_valueEditText = null;
    target.valueTextView = null;
  }
}
