/*
 * Copies the views of a DynamicPanelActivity layout into the activity's fields by resource id, and
 * later clears those fields. bind looks up each required view through the finder and casts it to
 * the field's type. It also gives closeButton a click listener that forwards to
 * closeButtonClicked. unbind sets the same sixteen fields back to null, so bind must run before
 * the activity touches any of them.
 */
package com.minevex.qiwei.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.ButtonAwesome;
import com.minevex.qiwei.widget.DpActionContainter;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.minevex.qiwei.widget.SignDateTimePickView;
import com.minevex.qiwei.widget.StaffLetterListView;
import com.minevex.qiwei.widget.TextAwesome;
import com.cyrovo.tubatu.MultipleCorp;

public class DynamicPanelActivity$$ViewBinder<T extends DynamicPanelActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with an exception whose message carries the quoted description when the view
   * is missing or has the wrong type, so every one of these ids must exist in the layout that is
   * passed in.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolBarMenu1, "field 'toolBarMenu1'");
    target.toolBarMenu1 = (TextAwesome) finder.castView(view, R.id.toolBarMenu1, "field 'toolBarMenu1'");
    view = finder.findRequiredView(source, R.id.toolBarMenu2, "field 'toolBarMenu2'");
    target.toolBarMenu2 = (TextAwesome) finder.castView(view, R.id.toolBarMenu2, "field 'toolBarMenu2'");
    // The resource id and the field name differ here (checkinToolbar goes into toolBar). The
    // description string names the field so that an error points at the Java side.
    view = finder.findRequiredView(source, R.id.checkinToolbar, "field 'toolBar'");
    target.toolBar = (Toolbar) finder.castView(view, R.id.checkinToolbar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ParallaxScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.staffLetterListView, "field 'staffLetterListView'");
    target.staffLetterListView = (StaffLetterListView) finder.castView(view, R.id.staffLetterListView, "field 'staffLetterListView'");
    view = finder.findRequiredView(source, R.id.dpActionContainer, "field 'dpActionContainer'");
    target.dpActionContainer = (DpActionContainter) finder.castView(view, R.id.dpActionContainer, "field 'dpActionContainer'");
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.subTitleTextView, "field 'subTitleTextView'");
    target.subTitleTextView = (TextView) finder.castView(view, R.id.subTitleTextView, "field 'subTitleTextView'");
    view = finder.findRequiredView(source, R.id.dpLayout, "field 'dpLayout'");
    target.dpLayout = (LinearLayout) finder.castView(view, R.id.dpLayout, "field 'dpLayout'");
    view = finder.findRequiredView(source, R.id.dpActionLayout, "field 'dpActionLayout'");
    target.dpActionLayout = (LinearLayout) finder.castView(view, R.id.dpActionLayout, "field 'dpActionLayout'");
    view = finder.findRequiredView(source, R.id.centerLayout, "field 'centerLayout'");
    target.centerLayout = (FrameLayout) finder.castView(view, R.id.centerLayout, "field 'centerLayout'");
    view = finder.findRequiredView(source, R.id.multipleCorp, "field 'multipleCorp'");
    target.multipleCorp = (MultipleCorp) finder.castView(view, R.id.multipleCorp, "field 'multipleCorp'");
    // The id is spelled tooBarShareMenu while the field is shareMenuButton; renaming either one
    // means changing both this lookup and the annotation on the activity.
    view = finder.findRequiredView(source, R.id.tooBarShareMenu, "field 'shareMenuButton'");
    target.shareMenuButton = (ImageButton) finder.castView(view, R.id.tooBarShareMenu, "field 'shareMenuButton'");
    view = finder.findRequiredView(source, R.id.signDateTimePickView, "field 'signDateTimePickView'");
    target.signDateTimePickView = (SignDateTimePickView) finder.castView(view, R.id.signDateTimePickView, "field 'signDateTimePickView'");
    // The description names both the field and the click method, so a failed lookup reports both
    // bindings that depend on this view.
    view = finder.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'closeButtonClicked'");
    target.closeButton = (ButtonAwesome) finder.castView(view, R.id.closeButton, "field 'closeButton'");
    // The debouncing listener drops further clicks until the main thread runs again, so a burst of
    // taps reaches closeButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The view that was tapped is passed through unchanged as the method's argument.
        target.closeButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scrolllayout, "field 'scrollLayout'");
    target.scrollLayout = (LinearLayout) finder.castView(view, R.id.scrolllayout, "field 'scrollLayout'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays attached to the close button
   * view.
   */
  @Override public void unbind(T target) {
    target.toolBarMenu1 = null;
    target.toolBarMenu2 = null;
    target.toolBar = null;
    target.scrollView = null;
    target.staffLetterListView = null;
    target.dpActionContainer = null;
    target.titleTextView = null;
    target.subTitleTextView = null;
    target.dpLayout = null;
    target.dpActionLayout = null;
    target.centerLayout = null;
    target.multipleCorp = null;
    target.shareMenuButton = null;
    target.signDateTimePickView = null;
    target.closeButton = null;
    target.scrollLayout = null;
  }
}
