/*
 * Binds the section header holder's sectionName field to the view with id sectionName in the
 * source, failing if that view is missing or not a TextView, and unbind clears the field again.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class ImportContactAdapter$LetterViewHolder$$ViewBinder<T extends ImportContactAdapter.LetterViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sectionName, "field 'sectionName'");
    target.sectionName = finder.castView(view, R.id.sectionName, "field 'sectionName'");
  }

  @Override public void unbind(T target) {
    target.sectionName = null;
  }
}
