/*
 * Implements ButterKnife's ViewBinder for CreateSubmitInfoListView: bind finds the required
 * android.R.id.list view in source, casts it and stores it in the target's list field, and unbind
 * sets that field back to null.
 */
package com.minevex.qiwei.widget;

import android.view.View;

import butterknife.ButterKnife;

public class CreateSubmitInfoListView$$ViewBinder<T extends CreateSubmitInfoListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'list'");
    target.list = finder.castView(view, android.R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
