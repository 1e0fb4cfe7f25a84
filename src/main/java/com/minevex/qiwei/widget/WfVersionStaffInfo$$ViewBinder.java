/*
 * Fills the five annotated view fields of WfVersionStaffInfo from its inflated layout and clears
 * them again. ButterKnife.bind locates this class by the target's class name followed by
 * $$ViewBinder.
 */
package com.minevex.qiwei.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class WfVersionStaffInfo$$ViewBinder<T extends WfVersionStaffInfo> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by id as a required view, then cast to the field's type; the quoted
   * field name is used in the error when the view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.workflow_create_info, "field 'infoFrame'");
    target.infoFrame = finder.castView(view, R.id.workflow_create_info, "field 'infoFrame'");
    view = finder.findRequiredView(source, R.id.workflow_creater_ImageView, "field 'logoView'");
    target.logoView = finder.castView(view, R.id.workflow_creater_ImageView, "field 'logoView'");
    view = finder.findRequiredView(source, R.id.workflow_creater_time, "field 'timeTextView'");
    target.timeTextView = finder.castView(view, R.id.workflow_creater_time, "field 'timeTextView'");
    view = finder.findRequiredView(source, R.id.workflow_creater_Name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.workflow_creater_Name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.workflow_creater_CorpInfo, "field 'manageInfo'");
    target.manageInfo = finder.castView(view, R.id.workflow_creater_CorpInfo, "field 'manageInfo'");
  }

  /**
   * Nulls every bound field so the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.infoFrame = null;
    target.logoView = null;
    target.timeTextView = null;
    target.nameTextView = null;
    target.manageInfo = null;
  }
}
