/*
 * Fills each view field of a staff row holder from the inflated row, and clears them all on
 * unbind. bind finds every required child by id within the source and then casts it to the field's
 * declared type. The string argument names the field in the error reported when a view is missing
 * or has the wrong type. Every id listed here must exist in the row layout, or binding the row
 * fails.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.RoundedLogoView;

public class SubmitInfoAdapter$SubmitInfoViewHolder$$ViewBinder<T extends SubmitInfoAdapter.SubmitInfoViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The same local is reused for each lookup; the order of the lookups does not change the result.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.SessionImageView, "field 'SessionImageView'");
    target.SessionImageView = finder.castView(view, R.id.SessionImageView, "field 'SessionImageView'");
    view = finder.findRequiredView(source, R.id.sessionTitleTextView, "field 'sessionTitleTextView'");
    target.sessionTitleTextView = finder.castView(view, R.id.sessionTitleTextView, "field 'sessionTitleTextView'");
    view = finder.findRequiredView(source, R.id.sessionTimeTextView, "field 'sessionTimeTextView'");
    target.sessionTimeTextView = finder.castView(view, R.id.sessionTimeTextView, "field 'sessionTimeTextView'");
    view = finder.findRequiredView(source, R.id.sessionContentTextView, "field 'sessionContentTextView'");
    target.sessionContentTextView = finder.castView(view, R.id.sessionContentTextView, "field 'sessionContentTextView'");
    view = finder.findRequiredView(source, R.id.sessionContentContainer, "field 'sessionContentContainer'");
    target.sessionContentContainer = finder.castView(view, R.id.sessionContentContainer, "field 'sessionContentContainer'");
    view = finder.findRequiredView(source, R.id.dynamicPanelTitleTextView, "field 'dynamicPanelTitleTextView'");
    target.dynamicPanelTitleTextView = finder.castView(view, R.id.dynamicPanelTitleTextView, "field 'dynamicPanelTitleTextView'");
    view = finder.findRequiredView(source, R.id.sessionFront, "field 'sessionFront'");
    target.sessionFront = finder.castView(view, R.id.sessionFront, "field 'sessionFront'");
  }

  /**
   * Nulling each field makes the holder stop referring to the row's views.
   */
  @Override public void unbind(T target) {
    target.SessionImageView = null;
    target.sessionTitleTextView = null;
    target.sessionTimeTextView = null;
    target.sessionContentTextView = null;
    target.sessionContentContainer = null;
    target.dynamicPanelTitleTextView = null;
    target.sessionFront = null;
  }
}
