/*
 * Wires the SignDateTimePickView layout into its target at bind time. Each required child is
 * looked up by id in the source, cast to its field type and stored in the target's package-private
 * field. The clickable children also get a DebouncingOnClickListener that forwards to the target's
 * handler. unbind drops the eight field references again. The target calls ButterKnife.bind right
 * after inflating, so binding must finish before any bound field is used.
 */
package com.minevex.qiwei.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minevex.qiwei.R;

public class SignDateTimePickView$$ViewBinder<T extends SignDateTimePickView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the source, and the description
        // string only feeds that error message, so every id bound here must exist in the inflated
        // layout.
        view = (View) finder.findRequiredView(source, R.id.dayTextView, "field 'dayTextView' and method 'onDaySelected'");
        target.dayTextView = (TextView) finder.castView(view, R.id.dayTextView, "field 'dayTextView'");
        // The debouncing listener lets only the first of several taps through until the main
        // thread re-enables it, so a quick double tap calls onDaySelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.onDaySelected(p0);
            }
        });
        // dayLine and monthLine are plain views with no click handler; they only carry the
        // underline colour that changeView sets.
        view = (View) finder.findRequiredView(source, R.id.dayLine, "field 'dayLine'");
        target.dayLine = view;
        view = (View) finder.findRequiredView(source, R.id.monthTextView, "field 'monthTextView' and method 'onMonthSelected'");
        target.monthTextView = (TextView) finder.castView(view, R.id.monthTextView, "field 'monthTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View view) {
                target.onMonthSelected(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.monthLine, "field 'monthLine'");
        target.monthLine = view;
        view = (View) finder.findRequiredView(source, R.id.dateTimePickView, "field 'dateTimePickView'");
        target.dateTimePickView = (DateTimePickView) finder.castView(view, R.id.dateTimePickView, "field 'dateTimePickView'");
        view = (View) finder.findRequiredView(source, R.id.selectTimeCancel, "field 'selectTimeCancel' and method 'cancelButtonClicked'");
        target.selectTimeCancel = (TextAwesome) finder.castView(view, R.id.selectTimeCancel, "field 'selectTimeCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.cancelButtonClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.selectTimeToday, "field 'selectTimeToday' and method 'toadyButtonClicked'");
        target.selectTimeToday = (TextAwesome) finder.castView(view, R.id.selectTimeToday, "field 'selectTimeToday'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View p0) {
                target.toadyButtonClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.selectTimeOk, "field 'selectTimeOk' and method 'okButtonClicked'");
        target.selectTimeOk = (TextAwesome) finder.castView(view, R.id.selectTimeOk, "field 'selectTimeOk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.okButtonClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the target drop its view references; any target method that
        // touches a bound field after this meets null.
        target.dayTextView = null;
        target.dayLine = null;
        target.monthTextView = null;
        target.monthLine = null;
        target.dateTimePickView = null;
        target.selectTimeCancel = null;
        target.selectTimeToday = null;
        target.selectTimeOk = null;
    }
}
