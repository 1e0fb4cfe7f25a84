/*
 * Binds CascadeItem's title text view and spinner to their layout ids on bind, and clears both
 * fields on unbind.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CascadeItem$$ViewBinder<T extends com.minevex.qiwei.widget.CascadeItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field in its message, if the id is not found in the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.cascade_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.cascade_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.cascade_spinner, "field 'selectionSpinner'");
    target.selectionSpinner = finder.castView(view, R.id.cascade_spinner, "field 'selectionSpinner'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.selectionSpinner = null;
  }
}
