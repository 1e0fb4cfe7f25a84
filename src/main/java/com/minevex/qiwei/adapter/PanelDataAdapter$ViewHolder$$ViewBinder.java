/*
 * Connects a panel entry holder to its staff logo, user name, send time, log content container and
 * attachment container by id. unbind nulls the same five fields. findRequiredView fails when
 * panel_data_item lacks one of these ids, and castView fails when a view's type differs from the
 * field's declared type, such as a non-LinearLayout at LogContentContainer. The layout and the
 * holder must therefore change together.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.RoundedLogoView;

public class PanelDataAdapter$ViewHolder$$ViewBinder<T extends PanelDataAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.staffImageView, "field 'staffImageView'");
    target.staffImageView = finder.castView(view, R.id.staffImageView, "field 'staffImageView'");
    view = finder.findRequiredView(source, R.id.panelUserName, "field 'panelUserName'");
    target.panelUserName = finder.castView(view, R.id.panelUserName, "field 'panelUserName'");
    view = finder.findRequiredView(source, R.id.panelSendTime, "field 'panelSendTime'");
    target.panelSendTime = finder.castView(view, R.id.panelSendTime, "field 'panelSendTime'");
    view = finder.findRequiredView(source, R.id.LogContentContainer, "field 'LogContentContainer'");
    target.LogContentContainer = finder.castView(view, R.id.LogContentContainer, "field 'LogContentContainer'");
    view = finder.findRequiredView(source, R.id.attachmentContent, "field 'attachmentContent'");
    target.attachmentContent = finder.castView(view, R.id.attachmentContent, "field 'attachmentContent'");
  }

  @Override public void unbind(T target) {
    target.staffImageView = null;
    target.panelUserName = null;
    target.panelSendTime = null;
    target.LogContentContainer = null;
    target.attachmentContent = null;
  }
}
