/*
 * Builds three NumberPickers of equal width in a horizontal row and keeps the day wheel's upper
 * bound matched to the chosen year and month. A user change on the year or month wheel runs
 * updateDayRange through one shared listener. setSelectedItem calls it directly, because
 * NumberPicker.setValue does not notify listeners. The getters read the wheels and return text,
 * with month and day padded to two digits.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Year, month and day wheels side by side. Mode 0 picks a day, mode 1 a month (the day wheel is
 * hidden). Months count from 1; the day wheel always holds the days of the chosen month.
 */
public class DateTimePickView extends LinearLayout {

    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DateTimePickView(Context context) {
        super(context);
        init(context);
    }

    public DateTimePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context, MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);
        // Calendar months are zero-based, hence the +1; for example, March is 2 in Calendar and 3
        // on the wheel.
        Calendar today = Calendar.getInstance();
        setSelectedItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Keeps the picker's text field from taking focus, so values are changed by scrolling
        // rather than typed in.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDayRange() {
        // Asks a calendar for the length of the month, shifting the month back to zero-based: 2024
        // and 2 give 29, 2023 and 2 give 28. Lowering the maximum pulls a larger current day down,
        // so day 31 becomes 30 on a switch to April.
        int days = new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue() - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(days);
    }

    /**
     * 0: year, month and day; 1: year and month only.
     */
    public void setMode(int mode) {
        // Any mode other than 1 shows the day wheel.
        dayPicker.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }

    public void setSelectedItem(int year, int month) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        updateDayRange();
    }

    public void setSelectedItem(int year, int month, int day) {
        // The range is updated before the day is set. Otherwise, moving from a February to 31
        // January would set day 31 while the maximum was still 28 or 29.
        setSelectedItem(year, month);
        dayPicker.setValue(day);
    }

    public String getSelectedYear() {
        return String.valueOf(yearPicker.getValue());
    }

    public String getSelectedMonth() {
        // Locale.US keeps the digits ASCII; 3 becomes "03".
        return String.format(Locale.US, "%02d", monthPicker.getValue());
    }

    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", dayPicker.getValue());
    }
}
