/*
 * A workflow form item that shows a date range, tapped to pick two dates in a calendar dialog. The
 * first tap on the calendar becomes the start and the second the end, and the two are put in
 * order. The range is then written as start, the separator 至, end into an editable value view and
 * a read-only text view, and setItemEnable decides which of the two is visible. getContent reads
 * the range back from the editable view. An optional button hands the item's remote URL and keys
 * to the listener and can blink while that request runs.
 */
package com.minevex.qiwei.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calendar.SpecialCalendarView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.utils.MyDateUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * 日期区间选择器
 */
public class CreateDatePeriodSelectItem extends CreateWorkflowItemBase implements View.OnClickListener,
        SpecialCalendarView.dateClickInterface {
    @Bind(R.id.item_keyTextView)
    TextView item_keyTextView;
    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;
    @Bind(R.id.item_dateSelectEditText)
    TextView item_valueEditText;
    @Bind(R.id.item_valueTextView)
    TextView valueTextView;

    private Context context;
    public Dialog dateSelectDialog;
    /**
     * 选中点击的次数
     */
    public int dateSelectCount = 0;
    /**
     * While true, the calendar opens on its own default month; when false, selectedDate decides
     * where it jumps.
     */
    public boolean isCurrentMonthSelected = true;
    /**
     * Stored as year, a dash, then month, because createDateSelectDialog splits on the dash and
     * parses both parts as ints.
     */
    public String selectedDate = MyDateUtils.getYear(0) + "-" + MyDateUtils.getMonth(0);
    public String startDate;
    public String endDate;
    public TextView selectHintView;
    /**
     * Set while the value shows a cached entry tinted with edit_label; the next setDefaultValue
     * turns the text black again and clears the flag.
     */
    private boolean cachedValue = false;

    public CreateDatePeriodSelectItem(final Context context, WorkFlowItem.ItemKeyValue itemKeyValue,
                                      GetRemoteUrlListener remoteUrlListener) {
        super(context, 15, itemKeyValue, remoteUrlListener);
        this.context = context;
        init();
    }

    private void init() {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        item_keyTextView.setText(formatKey());
        // An empty default fills the value with today's date as both start and end.
        setDefaultValue("");

        item_valueEditText.setOnClickListener(this);

        itemGetButton.setOnClickListener(this);

        final String remoteUrl = itemKeyValue.getRemoteUrl();
        // The fetch button is shown only when the item has a non-empty remote URL.
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(GONE);
        } else {
            itemGetButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Left-pads values below ten to two digits, so 7 gives "07" and 12 stays "12".
     */
    public String getNumString(int num) {
        String numStr = num + "";
        if (num < 10) {
            numStr = "0" + num;
        }
        return numStr;
    }

    public void createDateSelectDialog(boolean furtureEnable) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.calendar_window, null);
        SpecialCalendarView calendarView = (SpecialCalendarView) layout.findViewById(R.id.calendarView);
        calendarView.setFurtureEnable(furtureEnable);
        LinearLayout dateSelectContainer = (LinearLayout) layout.findViewById(R.id.dateSelectContainer);
        dateSelectContainer.setVisibility(View.VISIBLE);
        selectHintView = (TextView) layout.findViewById(R.id.dateSelectHint);
        selectHintView.setText("选择开始日期");
        // Resetting the tap count means a dialog dismissed after only one tap starts again from
        // the start date.
        dateSelectCount = 0;
        if (!isCurrentMonthSelected) {
            String[] YearandMonth = selectedDate.split("-");
            int Year = Integer.parseInt(YearandMonth[0]);
            int Month = Integer.parseInt(YearandMonth[1]);
            int curYear = Integer.parseInt(MyDateUtils.getYear(0));
            int curMonth = Integer.parseInt(MyDateUtils.getMonth(0));
            // The jump is an offset from the current month. With a year one later and a month of 3
            // against a current month of 5, the view gets destMonth -2 and destYear 1.
            int destMonth = Month - curMonth;
            int destYear = Year - curYear;
            calendarView.setJumpData(destMonth, destYear);
        }
        calendarView.setDateClickListener(this);

        dateSelectDialog = new Dialog(context);
        dateSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateSelectDialog.setCanceledOnTouchOutside(true);
        dateSelectDialog.setContentView(layout);
        dateSelectDialog.show();
    }

    @Override
    public void dateClick(String dateStr) {
        // Drops the last dash-separated part, so "a-b-c" becomes "a-b". A string with no dash
        // makes lastIndexOf return -1, and substring then throws.
        String modifyDateStr = dateStr.substring(0, dateStr.lastIndexOf("-"));
        dateSelectCount++;

        // Odd taps give the start and even taps the end, after which the count returns to zero and
        // the dialog closes.
        if (dateSelectCount == 1) {
            startDate = modifyDateStr;
            selectHintView.setText("选择结束日期");
        } else if (dateSelectCount == 2) {
            endDate = modifyDateStr;
            dateSelectCount = 0;
            dateSelectDialog.dismiss();

            // The comparison is by string, so the two ends are ordered by character order and a
            // later tap can still be the start.
            if (startDate.compareTo(endDate) > 0) {
                String tempData = startDate;
                startDate = endDate;
                endDate = tempData;
            }

            item_valueEditText.setTextColor(getResources().getColor(R.color.black));
            item_valueEditText.setText(startDate + "至" + endDate);
            // Both views get the same text so it shows whichever one setItemEnable leaves visible.
            valueTextView.setText(startDate + "至" + endDate);
        }
    }

    @Override
    public void onClick(View v) {
        // A disabled item ignores taps on both the value and the button.
        if (!isItemEnable()) {
            return;
        }

        if (v.getId() == R.id.item_dateSelectEditText) {
            this.createDateSelectDialog(true);
        } else if (v.getId() == R.id.item_getButton) {
            final String remoteUrl = itemKeyValue.getRemoteUrl();
            if (!TextUtils.isEmpty(remoteUrl)) {
                remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(),
                        itemKeyValue.getRemoteUrl(), this);
            }
        }
    }

    protected void makeLayout(LayoutInflater i) {
        final LayoutInflater inflater = i;
        inflater.inflate(R.layout.create_workflow_dateselect_item_widget, this);
        // Runs the generated view binder after the layout is inflated into this view; init uses
        // the bound fields right after.
        ButterKnife.bind(this);
    }

    @Override
    public void setCustContent(String custContent) {
        if (!TextUtils.isEmpty(custContent)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson parses the JSON
            // into a list of strings. For example, ["a","b"] sets the content to "a", and an empty
            // list changes nothing.
            final Type jsonType = new TypeToken<LinkedList<String>>() {
            }.getType();
            final LinkedList<String> contents = ProviderFactory.getGson().fromJson(
                    custContent, jsonType);
            if (contents != null && contents.size() > 0) {
                setContent(contents.get(0));
            }
        }
    }

    @Override
    public String getContent() {
        // Reads the visible value, trims it, and also stores it in the inherited content field.
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    public void setCachedValueColor(String value) {
        // setContent runs before the flag is set, so its own setDefaultValue call does not clear
        // the new tint.
        setContent(value);
        item_valueEditText.setTextColor(getResources().getColor(R.color.edit_label));
        cachedValue = true;
    }

    @Override
    public void setContent(String contentParam) {
        super.setContent(contentParam);
        // Also updates the views, so an empty string resets the display to today's range.
        setDefaultValue(contentParam);
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        if (cachedValue) {
            item_valueEditText.setTextColor(getResources().getColor(R.color.black));
            cachedValue = false;
        }

        if (TextUtils.isEmpty(defaultValue)) {
            DateTime dateTime = DateTime.now();
            // Builds year-month-day with two-digit month and day; month 5 and day 9 give "05" and
            // "09".
            String dateStr = dateTime.getYear() + "-" + getNumString(dateTime.getMonthOfYear()) + "-" + getNumString(dateTime.getDayOfMonth());

            item_valueEditText.setText(dateStr + "至" + dateStr);
            // The read-only view gets the single date here, while the editable view gets the
            // two-date range.
            valueTextView.setText(dateStr);
        } else {
            item_valueEditText.setText(defaultValue);
            valueTextView.setText(defaultValue);
        }
    }

    @Override
    public void setItemEnable(boolean mEditable) {
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);
        item_valueEditText.setEnabled(mEditable);
        // Editable items show the clickable value view; read-only items show the plain text view
        // in black instead.
        if (mEditable) {
            item_valueEditText.setVisibility(VISIBLE);
            valueTextView.setVisibility(GONE);
        } else {
            item_valueEditText.setVisibility(GONE);
            valueTextView.setVisibility(VISIBLE);
            valueTextView.setTextColor(getResources().getColor(
                    R.color.black));
        }
    }

    private void changeLabelColor(boolean isEditAble) {
        if (isEditAble) {
            item_keyTextView.setTextColor(getResources().getColor(
                    R.color.edit_label));
        } else {
            item_keyTextView.setTextColor(getResources().getColor(
                    R.color.unedit_label));
        }
    }

    @Override
    public void setItemModifyTextColor(int color) {
        super.setItemModifyTextColor(color);
        // Only the label and read-only value are recolored; the editable value keeps its own
        // color.
        item_keyTextView.setTextColor(color);
        valueTextView.setTextColor(color);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean isShow) {
        // Fades alpha from 1 to 0 over 500 ms, reverses and repeats without end. The button blinks
        // until a call with false clears the animation, and each call builds a new animation
        // object.
        AlphaAnimation mAnnimation = new AlphaAnimation(1, 0);
        mAnnimation.setDuration(500);
        mAnnimation.setRepeatMode(Animation.REVERSE);
        mAnnimation.setRepeatCount(Animation.INFINITE);

        if (isShow) {
            itemGetButton.startAnimation(mAnnimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }
}
