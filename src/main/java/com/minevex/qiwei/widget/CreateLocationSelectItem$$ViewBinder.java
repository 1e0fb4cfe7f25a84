/*
 * Connects the nine views of an inflated CreateLocationSelectItem layout to the widget's
 * package-visible fields, and later releases them. bind looks up each id in the source through the
 * ButterKnife Finder and casts the view to the field's type. unbind nulls the same fields so the
 * widget stops holding those views.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps2d.MapView;
import com.minevex.qiwei.R;

public class CreateLocationSelectItem$$ViewBinder<T extends CreateLocationSelectItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls follows one pattern. The id must exist in the layout, and the view must
    // match the field's declared type: for example, miniMap must be a MapView and itemGetButton a
    // TextAwesome. Otherwise the Finder fails, and the quoted field description goes into its
    // error message.
    view = finder.findRequiredView(source, R.id.item_keyTextView, "field 'itemKeyTextView'");
    target.itemKeyTextView = finder.castView(view, R.id.item_keyTextView, "field 'itemKeyTextView'");
    view = finder.findRequiredView(source, R.id.itemLocationSelect, "field 'itemLocationSelect'");
    target.itemLocationSelect = finder.castView(view, R.id.itemLocationSelect, "field 'itemLocationSelect'");
    view = finder.findRequiredView(source, R.id.locationTextView, "field 'locationTextView'");
    target.locationTextView = finder.castView(view, R.id.locationTextView, "field 'locationTextView'");
    view = finder.findRequiredView(source, R.id.adjustLocationTextView, "field 'adjustLocationTextView'");
    target.adjustLocationTextView = finder.castView(view, R.id.adjustLocationTextView, "field 'adjustLocationTextView'");
    view = finder.findRequiredView(source, R.id.miniMap, "field 'miniMap'");
    target.miniMap = finder.castView(view, R.id.miniMap, "field 'miniMap'");
    view = finder.findRequiredView(source, R.id.itemLocationDetail, "field 'itemLocationDetail'");
    target.itemLocationDetail = finder.castView(view, R.id.itemLocationDetail, "field 'itemLocationDetail'");
    view = finder.findRequiredView(source, R.id.item_getButton, "field 'itemGetButton'");
    target.itemGetButton = finder.castView(view, R.id.item_getButton, "field 'itemGetButton'");
    view = finder.findRequiredView(source, R.id.item_valueTextView, "field 'item_valueTextView'");
    target.item_valueTextView = finder.castView(view, R.id.item_valueTextView, "field 'item_valueTextView'");
    view = finder.findRequiredView(source, R.id.locationContainer, "field 'locationContainer'");
    target.locationContainer = finder.castView(view, R.id.locationContainer, "field 'locationContainer'");
  }

  /**
   * Must clear exactly the fields that bind sets, so adding a bound field means adding it to both
   * methods.
   */
  @Override public void unbind(T target) {
    target.itemKeyTextView = null;
    target.itemLocationSelect = null;
    target.locationTextView = null;
    target.adjustLocationTextView = null;
    target.miniMap = null;
    target.itemLocationDetail = null;
    target.itemGetButton = null;
    target.item_valueTextView = null;
    target.locationContainer = null;
  }
}
