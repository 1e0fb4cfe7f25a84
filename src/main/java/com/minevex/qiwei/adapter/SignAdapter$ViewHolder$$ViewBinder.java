/*
 * Fills the three view fields of a SignAdapter.ViewHolder from a row view, and clears them again
 * on unbind.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.RoundedLogoView;

public class SignAdapter$ViewHolder$$ViewBinder<T extends SignAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id as required, so a missing one fails with the quoted field
   * description; it is then cast to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.staffImageView, "field 'staffImageView'");
    target.staffImageView = finder.castView(view, R.id.staffImageView, "field 'staffImageView'");
    view = finder.findRequiredView(source, R.id.panelUserName, "field 'panelUserName'");
    target.panelUserName = finder.castView(view, R.id.panelUserName, "field 'panelUserName'");
    view = finder.findRequiredView(source, R.id.panelSendTime, "field 'panelSendTime'");
    target.panelSendTime = finder.castView(view, R.id.panelSendTime, "field 'panelSendTime'");
  }

  /**
   * Drops the holder's view references, so bind must run again before they are used.
   */
  @Override public void unbind(T target) {
    target.staffImageView = null;
    target.panelUserName = null;
    target.panelSendTime = null;
  }
}
