/*
 * Connects a contact row holder to its logo, name, phone and checkbox views by id, and unbind
 * nulls the same four fields. ButterKnife.bind in the holder's constructor reaches bind here.
 * findRequiredView fails when an id is absent from the inflated layout, and castView fails when
 * the found view's type does not match the field's declared type. The person_item layout and the
 * holder's field types must therefore stay in step.
 */
package com.minevex.qiwei.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.widget.RoundedLogoView;

public class ImportContactAdapter$ViewHolder$$ViewBinder<T extends ImportContactAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.personLogoView, "field 'personLogoView'");
    target.personLogoView = finder.castView(view, R.id.personLogoView, "field 'personLogoView'");
    view = finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.nameTextView, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.phoneTextView, "field 'phoneTextView'");
    target.phoneTextView = finder.castView(view, R.id.phoneTextView, "field 'phoneTextView'");
    view = finder.findRequiredView(source, R.id.contactCheckbox, "field 'contactCheckbox'");
    target.contactCheckbox = finder.castView(view, R.id.contactCheckbox, "field 'contactCheckbox'");
  }

  @Override public void unbind(T target) {
    target.personLogoView = null;
    target.nameTextView = null;
    target.phoneTextView = null;
    target.contactCheckbox = null;
  }
}
