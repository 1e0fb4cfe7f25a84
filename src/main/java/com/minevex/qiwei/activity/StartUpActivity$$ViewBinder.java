/*
 * Finds each of the five views that StartUpActivity marks with @Bind in the given source and
 * assigns them to its fields, then nulls them all on unbind so the activity drops its view
 * references. bind has to run after the layout is set, because findRequiredView throws for any id
 * it cannot find.
 */
package com.minevex.qiwei.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

import de.hdodenhof.circleimageview.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class StartUpActivity$$ViewBinder<T extends com.minevex.qiwei.activity.StartUpActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched as a plain View and then cast to the field's type; the field name travels
   * with the call, so a missing id or a wrong type reports which field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.startupCorpImageView, "field 'startupCorpImageView'");
    target.startupCorpImageView = finder.castView(view, R.id.startupCorpImageView, "field 'startupCorpImageView'");
    view = finder.findRequiredView(source, R.id.viewSwitcher, "field 'viewSwitcher'");
    target.viewSwitcher = finder.castView(view, R.id.viewSwitcher, "field 'viewSwitcher'");
    view = finder.findRequiredView(source, R.id.coverImageView, "field 'coverImageView'");
    target.coverImageView = finder.castView(view, R.id.coverImageView, "field 'coverImageView'");
    view = finder.findRequiredView(source, R.id.startupTextView, "field 'startupTextView'");
    target.startupTextView = finder.castView(view, R.id.startupTextView, "field 'startupTextView'");
    view = finder.findRequiredView(source, R.id.logoImageView, "field 'logoImageView'");
    target.logoImageView = finder.castView(view, R.id.logoImageView, "field 'logoImageView'");
  }

  /**
   * Clears exactly the fields that bind set, so any field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.startupCorpImageView = null;
    target.viewSwitcher = null;
    target.coverImageView = null;
    target.startupTextView = null;
    target.logoImageView = null;
  }
}
