/*
 * Copies the two required views of a worklog module row, found by id in the source view, into the
 * holder's fields on bind, and sets both fields back to null on unbind so the holder stops
 * referring to those views.
 */
package com.minevex.qiwei.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class WorklogModuleListAdapter$ViewHolder$$ViewBinder<T extends com.minevex.qiwei.adapter.WorklogModuleListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.workLogIconTextView, "field 'moduleIconTextView'");
    target.moduleIconTextView = finder.castView(view, R.id.workLogIconTextView, "field 'moduleIconTextView'"); 
    view = finder.findRequiredView(source, R.id.workLogModuleTitle, "field 'moduleTitleTextView'");
    target.moduleTitleTextView = finder.castView(view, R.id.workLogModuleTitle, "field 'moduleTitleTextView'"); 
  }

  @Override public void unbind(T target) {
    target.moduleIconTextView = null; 
    target.moduleTitleTextView = null; 
  }
}
