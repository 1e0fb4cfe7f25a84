/*
 * Connects the import-contact screen's views to the activity's fields and back again. bind looks
 * up each view by id, casts it to the field's type and assigns it, and also wires the import
 * button to startUpdateContacts. unbind clears the same eight fields.
 */
package com.minevex.qiwei.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.ParallaxListView;
import com.minevex.qiwei.widget.ResizeLayout;
import com.minevex.qiwei.widget.RoundedLogoView;

/**
 * The binder is generic over subclasses of ImportContactActivity, so it can fill the
 * package-private fields of any such target.
 */
public class ImportContactActivity$$ViewBinder<T extends ImportContactActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent from source, so
        // every view listed here must exist in the inflated layout.
        view = (View)finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
        target.titleTextView = (TextView) finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
        view = (View)finder.findRequiredView(source, R.id.toolBar, "field 'toolBar'");
        target.toolBar = (Toolbar) finder.castView(view, R.id.toolBar, "field 'toolBar'");
        view = (View)finder.findRequiredView(source, R.id.contactList, "field 'contactList'");
        target.contactList = (ParallaxListView) finder.castView(view, R.id.contactList, "field 'contactList'");
        view = (View)finder.findRequiredView(source, R.id.defaultContactImageView, "field 'defaultContactImageView'");
        target.defaultContactImageView = (RoundedLogoView) finder.castView(view, R.id.defaultContactImageView, "field 'defaultContactImageView'");
        view = (View)finder.findRequiredView(source, R.id.joinContactContainer, "field 'joinContactContainer'");
        target.joinContactContainer = (ResizeLayout) finder.castView(view, R.id.joinContactContainer, "field 'joinContactContainer'");
        view = (View)finder.findRequiredView(source, R.id.joinContactFrames, "field 'joinContactFrames'");
        target.joinContactFrames = (HorizontalScrollView) finder.castView(view, R.id.joinContactFrames, "field 'joinContactFrames'");
        // The description names both the field and the click method, because this one view serves
        // both roles.
        view = (View)finder.findRequiredView(source, R.id.importButton, "field 'importButton' and method 'startUpdateContacts'");
        target.importButton = (Button) finder.castView(view, R.id.importButton, "field 'importButton'");
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on
        // the main thread, so a fast double tap calls startUpdateContacts once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startUpdateContacts();
            }
        });
        view = (View)finder.findRequiredView(source, R.id.joinButtonContainer, "field 'joinButtonContainer'");
        target.joinButtonContainer = (LinearLayout) finder.castView(view, R.id.joinButtonContainer, "field 'joinButtonContainer'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the eight fields that bind assigned, so the target holds no view
        // references from this layout.
        target.titleTextView = null;
        target.toolBar = null;
        target.contactList = null;
        target.defaultContactImageView = null;
        target.joinContactContainer = null;
        target.joinContactFrames = null;
        target.importButton = null;
        target.joinButtonContainer = null;
    }
}
