/*
 * Connects CreateWorkLogActivity's annotated fields to its layout. bind looks up each id in
 * source, casts the view to the field's type and stores it on the target. unbind sets the same
 * seven fields back to null. The send button also gets a click listener that calls
 * startSendWorkLog.
 */
package com.minevex.qiwei.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.SelectedImageContainer;
import com.minevex.qiwei.widget.TextAwesome;

public class CreateWorkLogActivity$$ViewBinder<T extends com.minevex.qiwei.activity.CreateWorkLogActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing from source, and the description string
        // names the field in that error. The cast step reports a view of the wrong type the same
        // way.
        view = (View) finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
        target.titleTextView = (TextView) finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.workflow_item_container, "field 'workflowItemContainer'");
        target.workflowItemContainer = (LinearLayout) finder.castView(view, R.id.workflow_item_container, "field 'workflowItemContainer'");
        view = (View) finder.findRequiredView(source, R.id.selectedImageContainer, "field 'selectedImageContainer'");
        target.selectedImageContainer = (SelectedImageContainer) finder.castView(view, R.id.selectedImageContainer, "field 'selectedImageContainer'");
        view = (View) finder.findRequiredView(source, R.id.create_workflow_btn, "field 'createWorkLogButton' and method 'startSendWorkLog'");
        target.createWorkLogButton = (Button) finder.castView(view, R.id.create_workflow_btn, "field 'createWorkLogButton'");
        // ButterKnife's debouncing listener ignores repeated clicks that arrive before it
        // re-enables itself, so a fast double tap calls startSendWorkLog once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.startSendWorkLog();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.histroyTextAwe, "field 'histroyTextAwe'");
        target.histroyTextAwe = (TextAwesome) finder.castView(view, R.id.histroyTextAwe, "field 'histroyTextAwe'");
        view = (View) finder.findRequiredView(source, R.id.subTitleTextView, "field 'subTitleTextView'");
        target.subTitleTextView = (TextView) finder.castView(view, R.id.subTitleTextView, "field 'subTitleTextView'");
    }

    @Override
    public void unbind(T target) {
        // Clears every reference that bind set, so the target no longer holds the views after
        // unbinding.
        target.titleTextView = null;
        target.toolbar = null;
        target.workflowItemContainer = null;
        target.selectedImageContainer = null;
        target.createWorkLogButton = null;
        target.histroyTextAwe = null;
        target.subTitleTextView = null;
    }
}
