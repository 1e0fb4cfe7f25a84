/*
 * Wires the four views of a single-choice row from its inflated layout into the widget's fields by
 * resource id in bind, and sets the same four fields back to null in unbind.
 */
package com.minevex.qiwei.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateWorkflowTypeSelectItem$$ViewBinder<T extends CreateWorkflowTypeSelectItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup is a required one, so bind fails if the layout lacks the id instead of leaving
    // the field null; the quoted text only names the field in that failure.
    view = finder.findRequiredView(source, R.id.item_keyTextView, "field 'item_keyTextView'");
    target.item_keyTextView = finder.castView(view, R.id.item_keyTextView, "field 'item_keyTextView'");
    view = finder.findRequiredView(source, R.id.item_getButton, "field 'itemGetButton'");
    target.itemGetButton = finder.castView(view, R.id.item_getButton, "field 'itemGetButton'");
    view = finder.findRequiredView(source, R.id.type_select_container, "field 'typeSelectGroup'");
    // typeSelectGroup is bound to the view with id type_select_container, whose type must match
    // the field.
    target.typeSelectGroup = finder.castView(view, R.id.type_select_container, "field 'typeSelectGroup'");
    view = finder.findRequiredView(source, R.id.item_valueTextView, "field 'item_valueTextView'");
    target.item_valueTextView = finder.castView(view, R.id.item_valueTextView, "field 'item_valueTextView'");
  }
  @Override public void unbind(T target) {
    target.item_keyTextView = null;
    target.itemGetButton = null;
    target.typeSelectGroup = null;
    target.item_valueTextView = null;
  }
}
