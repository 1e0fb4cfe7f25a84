/*
 * A form row that lets the user pick one calendar day, shown as yyyy-MM-dd, and exposes that day
 * both as text and as millisecond bounds. The chosen day is held in mYear, a zero-based mMonth and
 * mDate. init, setDefaultValue and the date-picker callback each write these fields and then write
 * the same padded text into the editable view and the read-only view; setItemEnable decides which
 * of the two is visible. getContent reads the text back, while getStartTimestamp and
 * getEndTimestamp read the fields, and makeLayout must bind the views before any of them is
 * touched.
 */
package com.minevex.qiwei.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class CreateWorkLogDateSelectItem extends CreateWorkflowItemBase implements View.OnClickListener {

    @Bind(R.id.item_keyTextView)
    TextView item_keyTextView;
    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;

    @Bind(R.id.item_dateSelectEditText)
    TextView item_valueEditText;

    private int mYear;
    private int mMonth;
    private int mDate;

    /**
     * Set by setCachedValueColor after it recolors the text; the next setDefaultValue clears it
     * and turns the text black again.
     */
    private boolean cachedValue = false;

    private Context context;

    /**
     * Runs when the picker's date is confirmed. monthOfYear is zero-based, so it is stored as is
     * in mMonth and shown plus one, e.g. (2024, 2, 5) shows 2024-03-05 in both views.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDate = dayOfMonth;

            String monthStr = "" + (monthOfYear + 1);
            if (monthOfYear + 1 < 10) {
                monthStr = "0" + (monthOfYear + 1);
            }
            String dayStr = "" + dayOfMonth;
            if (dayOfMonth < 10) {
                dayStr = "0" + dayOfMonth;
            }
            String dateStr = year + "-" + monthStr + "-" + dayStr;
            item_valueEditText.setText(dateStr);
            valueTextView.setText(dateStr);
        }
    };

    @Bind(R.id.item_valueTextView)
    TextView valueTextView;

    public CreateWorkLogDateSelectItem(Context context, WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener listener) {
        super(context, 10, itemKeyValue, listener);
        this.context = context;
        init();
    }

    /**
     * makeLayout has to run first, because every later step uses the views it binds.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        item_keyTextView.setText(formatKey());
        // The click handler checks the remote URL again, so the listener is only called with a
        // non-empty URL.
        itemGetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String remoteUrl = itemKeyValue.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl)) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), CreateWorkLogDateSelectItem.this);
                }
            }
        });
        String remoteUrl = itemKeyValue.getRemoteUrl();
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(View.GONE);
        } else {
            itemGetButton.setVisibility(View.VISIBLE);
        }

        // The starting day is today's date as read from Time, moved one day ahead by checkHour
        // when needed; the picker later opens on these same fields.
        Time time = new Time("GMT+8");
        time.setToNow();
        mYear = time.year;
        mMonth = time.month;
        mDate = time.monthDay;
        checkHour(time.hour);
        item_valueEditText.setOnClickListener(this);
        String monthStr = String.valueOf(mMonth + 1);
        if (mMonth + 1 < 10) {
            monthStr = "0" + (mMonth + 1);
        }
        String dateStr = "" + mDate;
        if (mDate < 10) {
            dateStr = "0" + mDate;
        }
        item_valueEditText.setText(mYear + "-" + monthStr + "-" + dateStr);
    }

    /**
     * Adds 8 to the given hour and, if the sum reaches 24, advances the held date by one day,
     * rolling over the month and year. For example, 2023-12-31 with hour 17 gives 25, so the date
     * becomes 2024-01-01 with mMonth 0; with hour 15 the sum is 23 and the date stays.
     */
    private void checkHour(int hour) {
        int curhour = hour + 8;
        // mMonth 为从零开始计的月 所以月份+1
        int realMonth = mMonth + 1;
        if (curhour >= 24) {
            if (mDate >= 28) {
                // February: in a leap year, 28 moves to 29 and 29 moves to March 1; in other
                // years, 28 moves to March 1 (mMonth 2).
                if (mDate <= 29 && realMonth == 2) {
                    if (((mYear % 4 == 0) && (mYear % 100 != 0)) || (mYear % 400 == 0)) {
                        if (mDate == 29) {
                            mDate = 1;
                            mMonth = 2;
                        } else {
                            mDate++;
                        }
                    } else {
                        if (mDate == 28) {
                            mDate = 1;
                            mMonth = 2;
                        }
                    }
                } else if (mDate == 30 && (realMonth == 4 || realMonth == 6 || realMonth == 9 || realMonth == 11)) {
                    mDate = 1;
                    mMonth++;
                } else if (mDate == 31 && (realMonth == 1 || realMonth == 3 || realMonth == 5 || realMonth == 7 || realMonth == 8 || realMonth == 10)) {
                    mDate = 1;
                    mMonth++;
                } else if (mDate == 31 && realMonth == 12) {
                    mDate = 1;
                    mMonth = 0;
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
        ButterKnife.bind(this);
    }

    /**
     * Expects a JSON array of strings and uses only its first element; empty text or an empty
     * array leaves the value unchanged.
     */
    @Override
    public void setCustContent(String jsonOptions) {
        if (!TextUtils.isEmpty(jsonOptions)) {
            Type jsonType = new TypeToken<LinkedList<String>>() {
            }.getType();
            LinkedList<String> content = ProviderFactory.getGson().fromJson(jsonOptions, jsonType);
            if (content != null && content.size() > 0) {
                setContent(content.get(0));
            }
        }
    }

    /**
     * Returns the trimmed editable text and also stores it in the inherited content field.
     */
    @Override
    public String getContent() {
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    @Override
    public void setContent(String content) {
        // The base class stores the raw value first; setDefaultValue then updates the date fields
        // and both views.
        super.setContent(content);
        setDefaultValue(content);
    }

    /**
     * Only the date text opens the picker, and only while the item is enabled; the picker starts
     * on the currently held day.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_dateSelectEditText:
                if (isItemEnable()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, mYear, mMonth, mDate);
                    datePickerDialog.show();
                }
                break;
        }
    }

    public void setCachedValueColor(String content) {
        // Order matters: setContent runs setDefaultValue, which resets the color to black if
        // cachedValue was set, so the edit_label color and the flag are applied after it.
        setContent(content);
        item_valueEditText.setTextColor(getResources().getColor(R.color.edit_label));
        this.cachedValue = true;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        if (cachedValue) {
            cachedValue = false;
            item_valueEditText.setTextColor(getResources().getColor(R.color.black));
        }
        // Null or blank input falls back to today, computed the same way as in init.
        if (defaultValue == null || defaultValue.trim().length() == 0) {
            Time time = new Time("GMT+8");
            time.setToNow();
            mYear = time.year;
            mMonth = time.month;
            mDate = time.monthDay;
            checkHour(time.hour);
            String str = mYear + "-" + getNumString(mMonth + 1) + "-" + getNumString(mDate);
            item_valueEditText.setText(str);
            valueTextView.setText(str);
        } else {
            // Only text with exactly three dash-separated parts is used; anything else leaves the
            // fields and views as they were. Each part goes through Integer.parseInt, so a
            // non-numeric part throws NumberFormatException. For example, 2024-3-5 sets mMonth to
            // 2 and shows 2024-03-05.
            String[] split_value = defaultValue.split("-");
            if (split_value != null && split_value.length != 0 && split_value.length == 3) {
                int yyear = Integer.parseInt(split_value[0]);
                int ymonth = Integer.parseInt(split_value[1]);
                int yDate = Integer.parseInt(split_value[2]);
                mYear = yyear;
                mMonth = ymonth - 1;
                mDate = yDate;
                String str = yyear + "-" + getNumString(ymonth) + "-" + getNumString(yDate);
                item_valueEditText.setText(str);
                valueTextView.setText(str);
            }

        }
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 7 becomes 07 and 12 stays 12.
     */
    public String getNumString(int num) {
        String numStr = "" + num;
        if (num < 10) {
            numStr = "0" + num;
        }
        return numStr;
    }

    /**
     * Turns mMonth back into a one-based month, parses the held day with Joda, and returns the
     * millis of that day's start in Joda's default time zone.
     */
    public long getStartTimestamp() {
        DateTime dateTime = DateTime.parse(mYear + "-" + (mMonth + 1) + "-" + mDate);
        return dateTime.getMillis();
    }

    public long getEndTimestamp() {
        // Adds one day minus 1 ms to the start, e.g. a start of 0 gives 86399999.
        long timestamp = getStartTimestamp();
        // last millisecond of the day
        return timestamp + 86400000L - 1;
    }

    @Override
    public void setItemEnable(boolean mEditable) {
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);
        item_valueEditText.setEnabled(mEditable);
        // Edit mode shows the clickable text. Read-only mode hides it and shows valueTextView in
        // black instead, which always receives the same text.
        if (mEditable) {
            item_valueEditText.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.GONE);
        } else {
            item_valueEditText.setVisibility(View.GONE);
            valueTextView.setVisibility(View.VISIBLE);
            valueTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void changeLabelColor(boolean editAble) {
        if (editAble) {
            item_keyTextView.setTextColor(getResources().getColor(R.color.edit_label));
        } else {
            item_keyTextView.setTextColor(getResources().getColor(R.color.unedit_label));
        }
    }

    @Override
    public void setItemModifyTextColor(int color) {
        super.setItemModifyTextColor(color);
        item_keyTextView.setTextColor(color);
        valueTextView.setTextColor(color);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean show) {
        // While show is true, the get button fades from opaque to clear over 500 ms and back,
        // repeating until this is called with false.
        AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if (show) {
            itemGetButton.startAnimation(alphanimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }
}
