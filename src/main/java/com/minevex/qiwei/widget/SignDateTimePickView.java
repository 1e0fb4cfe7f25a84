/*
 * Date-range picker panel with a day tab and a month tab above a DateTimePickView wheel. init
 * inflates the layout, binds the views through the generated binder, labels the three buttons and
 * opens in day mode. Tab taps switch the mode through changeView, which recolours the tabs and
 * preselects the stored date on the wheel. The OK button turns the wheel's strings into start and
 * end timestamps in milliseconds for a whole day or a whole month, and hands them with the mode to
 * the listener. Cancel and Today also report to the listener.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.DateUtils;
import com.minevex.qiwei.utils.MyDateUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SignDateTimePickView extends LinearLayout {
    public View rootView;
    /**
     * Captured once in init and never advanced, so every mode switch preselects the date the view
     * was built on, not the current one.
     */
    private Calendar calendar;
    /**
     * 0 means a single day and 1 a whole month; okButtonClicked treats any other value like 1,
     * while changeView only restyles for 0 and 1.
     */
    public int mode;

    @Bind(R.id.dayTextView)
    TextView dayTextView;
    @Bind(R.id.dayLine)
    View dayLine;
    @Bind(R.id.monthTextView)
    TextView monthTextView;
    @Bind(R.id.monthLine)
    View monthLine;
    @Bind(R.id.dateTimePickView)
    DateTimePickView dateTimePickView;
    @Bind(R.id.selectTimeCancel)
    TextAwesome selectTimeCancel;
    @Bind(R.id.selectTimeToday)
    TextAwesome selectTimeToday;
    @Bind(R.id.selectTimeOk)
    TextAwesome selectTimeOk;

    public OnTimeSelectedListener timeSelectedListener;

    public interface OnTimeSelectedListener {
        public abstract void timeSelected(int mode, long start, long end);

        public abstract void timeSelectCanceled();
    }

    public void setTimeSelectedListener(OnTimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    public SignDateTimePickView(Context context) {
        super(context);
        init();
    }

    public SignDateTimePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignDateTimePickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Inflating into this returns this, so rootView is the view itself; binding has to run
        // before the button texts and setMode below touch the bound fields.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.sign_date_time_pick_view, this);
        ButterKnife.bind(this, rootView);

        selectTimeOk.setText(getResources().getString(R.string.icon_fa_check_circle_o) + " 确定");
        selectTimeCancel.setText(getResources().getString(R.string.icon_fa_close) + " 取消");
        selectTimeToday.setText(getResources().getString(R.string.icon_phone_paper_checking) + " 今天");

        calendar = Calendar.getInstance();

        setMode(0);
    }

    public void setMode(int mode) {
        this.mode = mode;
        changeView();
    }

    @OnClick(R.id.dayTextView)
    public void onDaySelected(View view) {
        // The guard stops a tap on the already active tab from rerunning changeView, which would
        // reset the wheel to the stored calendar date and lose the user's pick.
        if (mode != 0) {
            mode = 0;
            changeView();
        }
    }

    @OnClick(R.id.monthTextView)
    public void onMonthSelected(View view) {
        if (mode != 1) {
            mode = 1;
            changeView();
        }
    }

    private void changeView() {

        if (mode == 0) {
            dayTextView.setTextColor(getResources().getColor(R.color.text_blue));
            dayLine.setBackgroundColor(getResources().getColor(R.color.text_blue));
            monthTextView.setTextColor(getResources().getColor(R.color.black));
            monthLine.setBackgroundColor(getResources().getColor(R.color.window_bg));

            // Calendar months count from 0, so the +1 turns them into 1 to 12 for the wheel.
            dateTimePickView.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }

        if (mode == 1) {
            monthTextView.setTextColor(getResources().getColor(R.color.text_blue));
            monthLine.setBackgroundColor(getResources().getColor(R.color.text_blue));
            dayTextView.setTextColor(getResources().getColor(R.color.black));
            dayLine.setBackgroundColor(getResources().getColor(R.color.window_bg));

            dateTimePickView.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        }
        dateTimePickView.setMode(mode);
    }

    @OnClick(R.id.selectTimeCancel)
    public void cancelButtonClicked(View view) {
        if (this.timeSelectedListener != null)
            this.timeSelectedListener.timeSelectCanceled();
    }

    @OnClick(R.id.selectTimeToday)
    public void toadyButtonClicked(View view) {
        if (this.timeSelectedListener != null) {
            // Sends today's range from MyDateUtils whatever the current mode, so in month mode it
            // still reports a single day.
            this.timeSelectedListener.timeSelected(mode, MyDateUtils.getTodayStartTimestamp(), MyDateUtils.getTodayEndTimestamp());
        }
    }

    @OnClick(R.id.selectTimeOk)
    public void okButtonClicked(View view) {
        DateTime begin;
        DateTime end;
        long startTimestamp, endTimestamp;
        int days;

        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        String year = dateTimePickView.getSelectedYear(), month = dateTimePickView.getSelectedMonth(), day = dateTimePickView.getSelectedDay();
        if (mode == 0) {
            // The wheel values are joined into text and parsed; text that does not fit the pattern
            // makes parseDateTime throw.
            begin = dtf.parseDateTime(year + "-" + month + "-" + day + " 00:00:00");
            end = dtf.parseDateTime(year + "-" + month + "-" + day + " 23:59:59");
        } else {
            begin = dtf.parseDateTime(year + "-" + month + "-1 00:00:00");
            days = DateUtils.calculateDaysInMonth(Integer.valueOf(year), Integer.valueOf(month));
            end = dtf.parseDateTime(year + "-" + month + "-" + days + " 23:59:59");
        }
        startTimestamp = begin.getMillis();
        // Adding 999 ms moves the end to the last millisecond of 23:59:59, so a day covers
        // 00:00:00.000 to 23:59:59.999.
        endTimestamp = end.getMillis() + 0x3E7;

        if (this.timeSelectedListener != null)
            this.timeSelectedListener.timeSelected(mode, startTimestamp, endTimestamp);
    }
}
