/*
 * Binds and releases the five views of a WorkFlowContentVersionView. bind finds each id in the
 * given source and stores the cast view in the matching field of the target. unbind sets every one
 * of those fields back to null.
 */
package com.minevex.qiwei.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class WorkFlowContentVersionView$$ViewBinder<T extends com.minevex.qiwei.widget.WorkFlowContentVersionView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a missing id makes findRequiredView throw, and the string names the
   * field in that error. The target must already hold its inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.versionContent, "field 'versionContent'");
    target.versionContent = finder.castView(view, R.id.versionContent, "field 'versionContent'");
    view = finder.findRequiredView(source, R.id.modifyStaffInfo, "field 'modifyStaffInfo'");
    target.modifyStaffInfo = finder.castView(view, R.id.modifyStaffInfo, "field 'modifyStaffInfo'");
    view = finder.findRequiredView(source, R.id.contentVersion, "field 'contentVersion'");
    target.contentVersion = finder.castView(view, R.id.contentVersion, "field 'contentVersion'");
    view = finder.findRequiredView(source, R.id.versionDetailImageView, "field 'versionDetailImageView'");
    target.versionDetailImageView = finder.castView(view, R.id.versionDetailImageView, "field 'versionDetailImageView'");
    view = finder.findRequiredView(source, R.id.versionDetail, "field 'versionDetail'");
    target.versionDetail = finder.castView(view, R.id.versionDetail, "field 'versionDetail'");
  }

  @Override public void unbind(T target) {
    target.versionContent = null;
    target.modifyStaffInfo = null;
    target.contentVersion = null;
    target.versionDetailImageView = null;
    target.versionDetail = null;
  }
}
