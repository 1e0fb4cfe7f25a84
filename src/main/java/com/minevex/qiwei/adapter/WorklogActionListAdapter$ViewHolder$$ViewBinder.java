/*
 * Binds a WorklogActionListAdapter row holder to its layout, setting the icon view and the title
 * view from their ids, and clears both fields on unbind.
 */
package com.minevex.qiwei.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class WorklogActionListAdapter$ViewHolder$$ViewBinder<T extends WorklogActionListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.workLogIconTextView, "field 'moduleIconTextView'");
        target.moduleIconTextView = finder.castView(view, R.id.workLogIconTextView, "field 'moduleIconTextView'");
        view = (View) finder.findRequiredView(source, R.id.workLogModuleTitle, "field 'moduleTitleTextView'");
        target.moduleTitleTextView = finder.castView(view, R.id.workLogModuleTitle, "field 'moduleTitleTextView'");
    }

    @Override
    public void unbind(T target) {
        target.moduleIconTextView = null;
        target.moduleTitleTextView = null;
    }
}
