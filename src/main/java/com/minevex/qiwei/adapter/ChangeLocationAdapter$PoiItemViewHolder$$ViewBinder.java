/*
 * Binds a ChangeLocationAdapter.PoiItemViewHolder to its row view with ButterKnife. bind looks up
 * the title, subtitle and focus marker by id, failing if a required view is missing, then casts
 * each to its field type. unbind sets the same three fields back to null.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.TextAwesome;

public class ChangeLocationAdapter$PoiItemViewHolder$$ViewBinder<T extends ChangeLocationAdapter.PoiItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.subTextView, "field 'subTextView'");
    target.subTextView = finder.castView(view, R.id.subTextView, "field 'subTextView'");
    view = finder.findRequiredView(source, R.id.focusTextAwe, "field 'focusTextAwe'");
    target.focusTextAwe = finder.castView(view, R.id.focusTextAwe, "field 'focusTextAwe'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.subTextView = null;
    target.focusTextAwe = null;
  }
}
