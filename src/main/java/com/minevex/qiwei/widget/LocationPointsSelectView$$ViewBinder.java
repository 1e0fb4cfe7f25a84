/*
 * ButterKnife binder for LocationPointsSelectView. bind looks up each required view by id in the
 * source, casts it to the field's type and assigns it to the target's package-private field.
 * unbind sets the same five fields back to null. findRequiredView fails if an id is absent from
 * the inflated layout, so every id listed here must exist in it.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class LocationPointsSelectView$$ViewBinder<T extends LocationPointsSelectView> implements ButterKnife.ViewBinder<T> {
  /**
   * The field names in the messages only appear in the error raised when a view is missing or of
   * the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchEditText, "field 'searchEditText'");
    target.searchEditText = finder.castView(view, R.id.searchEditText, "field 'searchEditText'");
    view = finder.findRequiredView(source, R.id.clearTextView, "field 'clearTextView'");
    target.clearTextView = finder.castView(view, R.id.clearTextView, "field 'clearTextView'");
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.okButton, "field 'okButton'");
    target.okButton = finder.castView(view, R.id.okButton, "field 'okButton'");
    view = finder.findRequiredView(source, R.id.locationPointsListView, "field 'locationPointsListView'");
    target.locationPointsListView = finder.castView(view, R.id.locationPointsListView, "field 'locationPointsListView'");
  }

  /**
   * This clears exactly the fields that bind assigned, so the views are no longer referenced by
   * the target.
   */
  @Override public void unbind(T target) {
    target.searchEditText = null;
    target.clearTextView = null;
    target.cancelButton = null;
    target.okButton = null;
    target.locationPointsListView = null;
  }
}
