/*
 * Connects the fourteen view fields of WorkFlowReplyContainer to the views in its inflated layout,
 * and releases them again. bind looks up each resource id in the source through the finder, casts
 * the view to the field's type and assigns it. unbind sets the same fields back to null. The ids
 * and field names here must stay in step with the @Bind annotations on the container, because a
 * required lookup fails as soon as an id is missing.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class WorkFlowReplyContainer$$ViewBinder<T extends com.minevex.qiwei.widget.WorkFlowReplyContainer> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so findRequiredView fails on any id absent from the source, and the
   * string argument names the field in that failure. Two fields use ids with different names:
   * replyListView is bound from replylist and progressBar from seekbar.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.replyLabel, "field 'replyLabel'");
    target.replyLabel = finder.castView(view, R.id.replyLabel, "field 'replyLabel'");
    view = finder.findRequiredView(source, R.id.cachReplyFrame, "field 'cachReplyFrame'");
    target.cachReplyFrame = finder.castView(view, R.id.cachReplyFrame, "field 'cachReplyFrame'");
    view = finder.findRequiredView(source, R.id.replyTextView, "field 'replyTextView'");
    target.replyTextView = finder.castView(view, R.id.replyTextView, "field 'replyTextView'");
    view = finder.findRequiredView(source, R.id.inputReplyFrame, "field 'inputReplyFrame'");
    target.inputReplyFrame = finder.castView(view, R.id.inputReplyFrame, "field 'inputReplyFrame'");
    view = finder.findRequiredView(source, R.id.replylist, "field 'replyListView'");
    target.replyListView = finder.castView(view, R.id.replylist, "field 'replyListView'");
    view = finder.findRequiredView(source, R.id.pauseSeekBarFrame, "field 'pauseSeekBarFrame'");
    target.pauseSeekBarFrame = finder.castView(view, R.id.pauseSeekBarFrame, "field 'pauseSeekBarFrame'");
    view = finder.findRequiredView(source, R.id.decreseProgress, "field 'decreseProgress'");
    target.decreseProgress = finder.castView(view, R.id.decreseProgress, "field 'decreseProgress'");
    view = finder.findRequiredView(source, R.id.addProgress, "field 'addProgress'");
    target.addProgress = finder.castView(view, R.id.addProgress, "field 'addProgress'");
    view = finder.findRequiredView(source, R.id.seekbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.seekbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.inputReplyLabel, "field 'inputReplyLabel'");
    target.inputReplyLabel = finder.castView(view, R.id.inputReplyLabel, "field 'inputReplyLabel'");
    view = finder.findRequiredView(source, R.id.reply_inputEdit, "field 'replyInputEdit'");
    target.replyInputEdit = finder.castView(view, R.id.reply_inputEdit, "field 'replyInputEdit'");
    view = finder.findRequiredView(source, R.id.btnGroup, "field 'btnGroup'");
    target.btnGroup = finder.castView(view, R.id.btnGroup, "field 'btnGroup'");
    view = finder.findRequiredView(source, R.id.backStepOneBtn, "field 'backStepOneBtn'");
    target.backStepOneBtn = finder.castView(view, R.id.backStepOneBtn, "field 'backStepOneBtn'");
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
  }

  /**
   * Clears exactly the fields that bind set, so the container stops holding its views; any use of
   * them afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.replyLabel = null;
    target.cachReplyFrame = null;
    target.replyTextView = null;
    target.inputReplyFrame = null;
    target.replyListView = null;
    target.pauseSeekBarFrame = null;
    target.decreseProgress = null;
    target.addProgress = null;
    target.progressBar = null;
    target.inputReplyLabel = null;
    target.replyInputEdit = null;
    target.btnGroup = null;
    target.backStepOneBtn = null;
    target.nextBtn = null;
  }
}
