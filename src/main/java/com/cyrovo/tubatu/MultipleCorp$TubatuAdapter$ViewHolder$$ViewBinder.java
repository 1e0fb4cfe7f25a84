/*
 * Fills a page ViewHolder's icon, badge and name fields from the item view passed as source; this
 * is the binder that ButterKnife.bind(this, view) in the ViewHolder constructor uses. Every id is
 * required, so an item layout missing one of them fails at bind time. unbind clears the three
 * fields to null.
 */
package com.cyrovo.tubatu;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MultipleCorp$TubatuAdapter$ViewHolder$$ViewBinder<T extends MultipleCorp.TubatuAdapter.ViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circle_corp_icon, "field 'corpIcon'");
    target.corpIcon = finder.castView(view, R.id.circle_corp_icon, "field 'corpIcon'");
    view = finder.findRequiredView(source, R.id.circle_corp_new_notify, "field 'notify'");
    target.notify = finder.castView(view, R.id.circle_corp_new_notify, "field 'notify'");
    view = finder.findRequiredView(source, R.id.circle_corp_name, "field 'corpName'");
    target.corpName = finder.castView(view, R.id.circle_corp_name, "field 'corpName'");
  }

  @Override public void unbind(T target) {
    target.corpIcon = null;
    target.notify = null;
    target.corpName = null;
  }
}
