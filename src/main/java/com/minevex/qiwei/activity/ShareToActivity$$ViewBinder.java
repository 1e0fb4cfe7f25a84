/*
 * Wires ShareToActivity's views for Butter Knife. bind finds each required view in source by id
 * and casts it into the matching field of target. For the three share rows it also installs a
 * click listener that calls shareToChat, shareToCircle or shareToWorkFlow. unbind clears the same
 * seven fields, so bind has to run before the fields are read.
 */
package com.minevex.qiwei.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.RoundedLogoView;

public class ShareToActivity$$ViewBinder<T extends ShareToActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text only names the field in the error raised when the id is not found in
        // source; it has no other effect.
        view = finder.findRequiredView(source, R.id.fileImageView, "field 'fileImageView'");
        target.fileImageView = finder.castView(view, R.id.fileImageView, "field 'fileImageView'");
        view = finder.findRequiredView(source, R.id.fileNameTextView, "field 'fileNameTextView'");
        target.fileNameTextView = finder.castView(view, R.id.fileNameTextView, "field 'fileNameTextView'");
        view = finder.findRequiredView(source, R.id.fileSizeTextView, "field 'fileSizeTextView'");
        target.fileSizeTextView = finder.castView(view, R.id.fileSizeTextView, "field 'fileSizeTextView'");
        view = finder.findRequiredView(source, R.id.caseLayout, "field 'caseLayout'");
        target.caseLayout = finder.castView(view, R.id.caseLayout, "field 'caseLayout'");
        view = finder.findRequiredView(source, R.id.toChatTextView, "field 'toChatTextView' and method 'shareToChat'");
        target.toChatTextView = finder.castView(view, R.id.toChatTextView, "field 'toChatTextView'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap starts the next screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.shareToChat(view);
            }
        });
        view = finder.findRequiredView(source, R.id.toCircleTextView, "field 'toCircleTextView' and method 'shareToCircle'");
        target.toCircleTextView = finder.castView(view, R.id.toCircleTextView, "field 'toCircleTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.shareToCircle(view);
            }
        });
        view = finder.findRequiredView(source, R.id.toWorkFlowTextView, "field 'toWorkFlowTextView' and method 'shareToWorkFlow'");
        target.toWorkFlowTextView = finder.castView(view, R.id.toWorkFlowTextView, "field 'toWorkFlowTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.shareToWorkFlow(view);
            }
        });
    }

    /**
     * Only the field references are dropped; the click listeners stay attached to the views.
     */
    @Override public void unbind(T target) {
        target.fileImageView = null;
        target.fileNameTextView = null;
        target.fileSizeTextView = null;
        target.caseLayout = null;
        target.toChatTextView = null;
        target.toCircleTextView = null;
        target.toWorkFlowTextView = null;
    }
}
