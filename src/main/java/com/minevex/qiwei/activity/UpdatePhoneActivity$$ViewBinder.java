/*
 * Looks up the title text view and toolbar by resource id in the bound source, casts them and
 * stores them in the activity's fields, and unbind clears both fields. findRequiredView fails with
 * the quoted field name when a view is absent.
 */
package com.minevex.qiwei.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class UpdatePhoneActivity$$ViewBinder<T extends com.minevex.qiwei.activity.UpdatePhoneActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.toolBar, "field 'toolBar'");
        target.toolBar = finder.castView(view, R.id.toolBar, "field 'toolBar'");

    }

    @Override public void unbind(T target) {
        target.titleTextView = null;
        target.toolBar = null;

    }
}
