/*
 * Binds the views of a SignMapView to its fields and connects its click handlers. Each id is
 * looked up through the finder in source and cast to the field's type. Four of the views also get
 * a debounced click listener that forwards the click to a handler method on the target. unbind
 * clears the same twelve fields, so the target no longer holds the views.
 */
package com.minevex.qiwei.widget.map;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps2d.MapView;
import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.ButtonAwesome;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.TextAwesome;

/**
 * Its type parameter lets one binder serve SignMapView and any subclass of it, since only fields
 * and methods declared on SignMapView are touched.
 */
public class SignMapView$$ViewBinder<T extends SignMapView> implements ButterKnife.ViewBinder<T> {
  /**
   * Binding happens in declaration order, and each lookup must succeed before the next one runs.
   * If an id is missing from the inflated layout, ButterKnife's findRequiredView throws, and the
   * description string names the field and method that needed it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    // This view is both stored in a field and given a click listener, so the description lists
    // both uses.
    view = finder.findRequiredView(source, R.id.leftTopTextView, "field 'dateTextView' and method 'onDateViewClicked'");
    target.dateTextView = finder.castView(view, R.id.leftTopTextView, "field 'dateTextView'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so the handler is not run twice by a double tap. The same applies to the three
    // other listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onDateViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rightTopTextView, "field 'notSignTextView' and method 'onNotSubmitCountClicked'");
    target.notSignTextView = finder.castView(view, R.id.rightTopTextView, "field 'notSignTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onNotSubmitCountClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mapViewLayout, "field 'mapViewLayout'");
    target.mapViewLayout = finder.castView(view, R.id.mapViewLayout, "field 'mapViewLayout'");
    view = finder.findRequiredView(source, R.id.signAddressNameTextView, "field 'signAddressNameTextView'");
    target.signAddressNameTextView = finder.castView(view, R.id.signAddressNameTextView, "field 'signAddressNameTextView'");
    view = finder.findRequiredView(source, R.id.closeListButton, "field 'closeListButton' and method 'closeListClicked'");
    target.closeListButton = finder.castView(view, R.id.closeListButton, "field 'closeListButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.closeListClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signListView, "field 'signListView'");
    target.signListView = finder.castView(view, R.id.signListView, "field 'signListView'");
    view = finder.findRequiredView(source, R.id.listViewContainer, "field 'listViewContainer'");
    target.listViewContainer = finder.castView(view, R.id.listViewContainer, "field 'listViewContainer'");
    view = finder.findRequiredView(source, R.id.selectedStaffViewContainer, "field 'selectedStaffViewContainer' and method 'selectedStaffViewContainerClicked'");
    target.selectedStaffViewContainer = finder.castView(view, R.id.selectedStaffViewContainer, "field 'selectedStaffViewContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.selectedStaffViewContainerClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.staffImageView, "field 'staffImageView'");
    target.staffImageView = finder.castView(view, R.id.staffImageView, "field 'staffImageView'");
    view = finder.findRequiredView(source, R.id.panelUserName, "field 'panelUserName'");
    target.panelUserName = finder.castView(view, R.id.panelUserName, "field 'panelUserName'");
    view = finder.findRequiredView(source, R.id.panelSendTime, "field 'panelSendTime'");
    target.panelSendTime = finder.castView(view, R.id.panelSendTime, "field 'panelSendTime'");
  }

  /**
   * Only field references are cleared here. The click listeners stay on the views, which are
   * dropped along with the view tree.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.dateTextView = null;
    target.notSignTextView = null;
    target.mapViewLayout = null;
    target.signAddressNameTextView = null;
    target.closeListButton = null;
    target.signListView = null;
    target.listViewContainer = null;
    target.selectedStaffViewContainer = null;
    target.staffImageView = null;
    target.panelUserName = null;
    target.panelSendTime = null;
  }
}
