/*
 * Builds a labelled report row for picking a date. The constructor inflates the row into this
 * layout, reads the current time in the GMT+8 zone, lets checkHour push that date one day forward,
 * and shows it as year-month-day with a 1-based month and no zero padding. Clicking the value
 * opens a DatePickerDialog, and its listener writes the picked date back in the same format.
 * getContent hands the shown text to the caller.
 */
package com.minevex.qiwei.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.service.SyncReportModule;

public class CreateReportDateSelectItem extends CreateReportItemBase implements View.OnClickListener {

    private TextView item_valueEditText;
    private TextView item_keyTextView;
    private Context context;
    /**
     * Year, 0-based month and day of month are computed in the constructor. They are the dialog's
     * starting date, and no other method changes them, so the dialog always opens there rather
     * than on the date currently shown.
     */
    private int mYear;
    private int mMonth;
    private int mDate;
    private SyncReportModule.RuleItem itemKeyValue;

    public CreateReportDateSelectItem(Context context, SyncReportModule.RuleItem itemKeyValue) {
        super(context, 4);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        this.context = context;
        this.item_valueEditText = (TextView) findViewById(R.id.item_dateSelectEditText);

        item_keyTextView = (TextView) findViewById(R.id.item_keyTextView);
        item_keyTextView.setText(itemKeyValue.getKey() + ":");

        // Time fields are filled for the GMT+8 zone, so month runs 0 to 11 and monthDay starts at
        // 1.
        Time time = new Time("GMT+8");
        time.setToNow();
        mYear = time.year;
        mMonth = time.month;
        mDate = time.monthDay;
        // 如果北京时间24点以上，则日期加一
        int hour = time.hour;
        checkHour(hour);
        item_valueEditText.setOnClickListener(this);
        item_valueEditText.setText(mYear + "-" + (mMonth + 1) + "-" + mDate);
        this.itemKeyValue = itemKeyValue;
    }

    /**
     * Adds 8 to the given hour, and only when the sum reaches 24 advances mYear/mMonth/mDate by
     * one day. It rolls over month and year ends and treats years divisible by 4 but not 100, or
     * by 400, as leap years. For example, hour 17 on 28 February 2023 gives 25 in a non-leap year,
     * so the date becomes 1 March (mMonth 2). The same hour on 31 December gives 1 January of the
     * next year.
     */
    private void checkHour(int hours) {
        int curhour = hours + 8;
        int realMonth = mMonth + 1;
        if (curhour >= 24) {
            if (mDate >= 28) {
                if (mDate <= 29 && realMonth == 2) {
                    if ((0 == mYear % 4 && 0 != mYear % 100) || (0 == mYear % 400)) {
                        if (mDate == 29) {
                            mDate = 1;
                            mMonth = 2; // 跳到3月
                        } else {
                            mDate++;
                        }
                    } else {
                        if (mDate == 28) {
                            mDate = 1;
                            mMonth = 2; // 跳到3月
                        }
                    }

                } else if (mDate == 30 && (realMonth == 4 || realMonth == 6 || realMonth == 9 || realMonth == 11)) {
                    mDate = 1;
                    mMonth += 1; // 跳到下一个月
                } else if (mDate == 31
                        && (realMonth == 1 || realMonth == 3 || realMonth == 5 || realMonth == 7 || realMonth == 8 || realMonth == 10)) {
                    mDate = 1;
                    mMonth += 1; // 跳到下一个月
                } else if (mDate == 31 && realMonth == 12) {
                    mDate = 1;
                    mMonth = 0; // 跳到第二年1月
                    mYear++;
                } else {
                    mDate++;
                }
            } else {
                mDate++;
            }
        }
    }

    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_dateselect_item_widget, this);

    }

    @Override
    public String getContent() {
        // Stores the trimmed shown text in the inherited content field and returns it, e.g.
        // "2024-3-9".
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    public SyncReportModule.RuleItem getItemKeyValue() {
        return itemKeyValue;
    }

    /**
     * default value like formate : 2012-12-21
     */
    @Override
    public void setDefaultValue(String defaultValue) {
        // Accepts only text with exactly three dash-separated parts. Integer.parseInt throws
        // NumberFormatException for a non-numeric part, and re-joining drops leading zeros, so
        // "2012-03-05" is shown as "2012-3-5". The fields that feed the dialog stay unchanged.
        if (defaultValue != null && defaultValue.trim().length() != 0) {
            String[] split_value = defaultValue.split("-");
            if (split_value != null && split_value.length != 0 && split_value.length == 3) {
                int yyear = Integer.parseInt(split_value[0]);
                int ymonth = Integer.parseInt(split_value[1]);
                int yDate = Integer.parseInt(split_value[2]);
                item_valueEditText.setText(yyear + "-" + ymonth + "-" + yDate);
            }
        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, hence the +1 to match the constructor's format.
            final String dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            item_valueEditText.setText(dateStr);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_dateSelectEditText:
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, mYear, mMonth, mDate);
                datePickerDialog.show();
                break;

            default:
                break;
        }
    }
}
