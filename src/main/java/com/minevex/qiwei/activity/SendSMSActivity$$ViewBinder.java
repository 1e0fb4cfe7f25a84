/*
 * Connects SendSMSActivity's views and click handlers to its layout. bind looks up each view by id
 * through the Finder, casts it into the matching target field, and attaches click listeners that
 * forward to sendSMSHold and gotoSendSMS. unbind clears the four field references but leaves the
 * click listeners in place.
 */
package com.minevex.qiwei.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;

public class SendSMSActivity$$ViewBinder<T extends SendSMSActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, quoting the field or method description, when the id is absent
        // from the layout, so bind needs every listed id to be present.
        view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.toolBar, "field 'toolBar'");
        target.toolBar = finder.castView(view, R.id.toolBar, "field 'toolBar'");
        view = finder.findRequiredView(source, R.id.alertTextView, "field 'alertTextView'");
        target.alertTextView = finder.castView(view, R.id.alertTextView, "field 'alertTextView'");
        view = finder.findRequiredView(source, R.id.alertContextTextView, "field 'alertContextTextView'");
        target.alertContextTextView = finder.castView(view, R.id.alertContextTextView, "field 'alertContextTextView'");
        view = finder.findRequiredView(source, R.id.sendHoldTextView, "method 'sendSMSHold'");
        // DebouncingOnClickListener ignores further clicks for a short time after one is handled,
        // so a double tap calls the target method once.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.sendSMSHold(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.gotoSendSMSTextView, "method 'gotoSendSMS'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.gotoSendSMS(p0);
            }
          });
    }

    @Override public void unbind(T target) {
        target.titleTextView = null;
        target.toolBar = null;
        target.alertTextView = null;
        target.alertContextTextView = null;
    }
}
