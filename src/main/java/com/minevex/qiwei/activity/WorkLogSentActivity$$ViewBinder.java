/*
 * Fills the seven view fields of a WorkLogSentActivity from a finder source, casting each view to
 * the field's type, and routes clicks on the page-type view to changePageType. unbind clears the
 * same seven fields so the target no longer holds those views.
 */
package com.minevex.qiwei.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;

// Generated code from Butter Knife. Do not modify!
public class WorkLogSentActivity$$ViewBinder<T extends com.minevex.qiwei.activity.WorkLogSentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.titleToolbarTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleToolbarTextView, "field 'titleTextView'");
    // One view acts as both a bound field and a click target, so the lookup message names the
    // field and the method.
    view = finder.findRequiredView(source, R.id.pageTypeTextView, "field 'pageTypeTextView' and method 'changePageType'");
    target.pageTypeTextView = finder.castView(view, R.id.pageTypeTextView, "field 'pageTypeTextView'");
    // Butter Knife's debouncing listener drops extra clicks that come in quick succession, so
    // rapid taps do not call changePageType more than once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.changePageType();
        }
      });
    view = finder.findRequiredView(source, R.id.subTitleTextView, "field 'subTitleTextView'");
    target.subTitleTextView = finder.castView(view, R.id.subTitleTextView, "field 'subTitleTextView'");
    view = finder.findRequiredView(source, R.id.datePickerView, "field 'mDatePickerView'");
    target.mDatePickerView = finder.castView(view, R.id.datePickerView, "field 'mDatePickerView'");
    view = finder.findRequiredView(source, R.id.datePickerLayout, "field 'datePickerLayout'");
    target.datePickerLayout = finder.castView(view, R.id.datePickerLayout, "field 'datePickerLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  /**
   * Clears exactly the fields that bind set, and no others.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.titleTextView = null;
    target.pageTypeTextView = null;
    target.subTitleTextView = null;
    target.mDatePickerView = null;
    target.datePickerLayout = null;
    target.viewPager = null;
  }
}
