/*
 * Binds the four views of the date-select item from its inflated layout into the item's fields,
 * and clears them again on unbind. Each lookup goes through findRequiredView, so a missing id
 * fails at bind time and names the quoted field. castView then checks the view's type. The
 * editable value field is looked up by the item_dateSelectEditText id but stored in
 * item_valueEditText.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minevex.qiwei.R;

public class CreateWorkLogDateSelectItem$$ViewBinder<T extends CreateWorkLogDateSelectItem> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.item_keyTextView, "field 'item_keyTextView'");
        target.item_keyTextView = (TextView) finder.castView(view, R.id.item_keyTextView, "field 'item_keyTextView'");
        view = (View) finder.findRequiredView(source, R.id.item_getButton, "field 'itemGetButton'");
        target.itemGetButton = (TextAwesome) finder.castView(view, R.id.item_getButton, "field 'itemGetButton'");
        view = (View) finder.findRequiredView(source, R.id.item_dateSelectEditText, "field 'item_valueEditText'");
        target.item_valueEditText = (TextView) finder.castView(view, R.id.item_dateSelectEditText, "field 'item_valueEditText'");
        view = (View) finder.findRequiredView(source, R.id.item_valueTextView, "field 'valueTextView'");
        target.valueTextView = (TextView) finder.castView(view, R.id.item_valueTextView, "field 'valueTextView'");
    }

    /**
     * Nulls the same four fields that bind set, so the item stops holding on to those views.
     */
    @Override public void unbind(T target) {
        target.item_keyTextView = null;
        target.itemGetButton = null;
        target.item_valueEditText = null;
        target.valueTextView = null;
    }
}
