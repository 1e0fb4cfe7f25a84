/*
 * Binds MultipleCorp's view fields once its layout is inflated. bind finds each required id under
 * source, casts the view to the field's type and assigns it, and the quoted field name is used in
 * the error when a view is missing. unbind sets the same three fields back to null.
 */
package com.cyrovo.tubatu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class MultipleCorp$$ViewBinder<T extends MultipleCorp> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.page_container, "field 'pageContainer'");
    target.pageContainer = finder.castView(view, R.id.page_container, "field 'pageContainer'");
    view = finder.findRequiredView(source, R.id.corpBigImage, "field 'corpBigImage'");
    target.corpBigImage = finder.castView(view, R.id.corpBigImage, "field 'corpBigImage'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.pageContainer = null;
    target.corpBigImage = null;
  }
}
