/*
 * Copies three views out of an inflated row into a ContactsAdapter.ViewHolder and clears them
 * again. bind must run before the holder's fields are read, and unbind drops the view references.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.RoundedLogoView;

public class ContactsAdapter$ViewHolder$$ViewBinder<T extends ContactsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking one of the three ids fails here, with
   * the quoted field name used in the error text.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meImageView, "field 'meImageView'");
    target.meImageView = finder.castView(view, R.id.meImageView, "field 'meImageView'");
    view = finder.findRequiredView(source, R.id.meNameTextView, "field 'meNameTextView'");
    target.meNameTextView = finder.castView(view, R.id.meNameTextView, "field 'meNameTextView'");
    view = finder.findRequiredView(source, R.id.meInfoTextView, "field 'meInfoTextView'");
    target.meInfoTextView = finder.castView(view, R.id.meInfoTextView, "field 'meInfoTextView'");
  }

  @Override public void unbind(T target) {
    target.meImageView = null;
    target.meNameTextView = null;
    target.meInfoTextView = null;
  }
}
