/*
 * Binds the section holder's text field to the sectionName view inside the given source, and
 * clears it again on unbind so the holder drops that reference.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class SubmitInfoAdapter$SectionViewHolder$$ViewBinder<T extends SubmitInfoAdapter.SectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sectionName, "field 'sectionName'");
    target.sectionName = finder.castView(view, R.id.sectionName, "field 'sectionName'");
  }

  @Override public void unbind(T target) {
    target.sectionName = null;
  }
}
