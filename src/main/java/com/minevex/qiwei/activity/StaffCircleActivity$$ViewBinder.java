/*
 * Binds the activity's toolbar, title text view and list view from the inflated layout into the
 * activity's fields, and clears those same fields again when unbinding.
 */
package com.minevex.qiwei.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.ParallaxListView;

public class StaffCircleActivity$$ViewBinder<T extends StaffCircleActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and then cast to the field's type; the quoted field name is
   * used in the error when a view is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.titleToolbarTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleToolbarTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'circleListView'");
    target.circleListView = finder.castView(view, android.R.id.list, "field 'circleListView'");
  }

  /**
   * Nulls the three fields set in bind, so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.titleTextView = null;
    target.circleListView = null;
  }
}
