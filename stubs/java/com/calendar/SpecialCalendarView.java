// Stands in for SpecialCalendarView of a calendar library (package com.calendar) that no registry
// serves: a month calendar drawn as a grid, with the members the company report screens,
// DatePickerView and CreateDatePeriodSelectItem call.
package com.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A title row ("2024年3月" between "<" and ">" that turn the month), a row of week day names and a
 * grid of the month's days, Sunday first. Tapping a day selects it and reports it to the date click
 * listener as "yyyy-MM-dd-w", w being the day of the week (0 for Sunday to 6 for Saturday).
 */
public class SpecialCalendarView extends View {

    public interface dateClickInterface {
        void dateClick(String dateStr);
    }

    public interface monthChangeInterface {
        void monthChange();
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * First day of the month shown.
     */
    private Calendar shownMonth;

    /**
     * Grid cell of the selected day (day of month + first cell - 1), or -1 for none.
     */
    private int selectPosition = -1;

    private boolean furtureEnable = true;

    private boolean showOneMonth;

    private Set<String> notifyDates = new HashSet<String>();

    private dateClickInterface dateClickListener;

    private monthChangeInterface monthClickListener;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpecialCalendarView(Context context) {
        this(context, null);
    }

    public SpecialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shownMonth = Calendar.getInstance();
        toFirstDay(shownMonth);
        selectToday();
    }

    public void setDateClickListener(dateClickInterface listener) {
        this.dateClickListener = listener;
    }

    public void setMonthClickListener(monthChangeInterface listener) {
        this.monthClickListener = listener;
    }

    /**
     * Whether days after today can be tapped.
     */
    public void setFurtureEnable(boolean furtureEnable) {
        this.furtureEnable = furtureEnable;
        invalidate();
    }

    /**
     * Keeps the calendar on the month it shows: the arrows do nothing.
     */
    public void setShowOneMonth() {
        this.showOneMonth = true;
        invalidate();
    }

    /**
     * Shows the month this many months and years away from the current one.
     */
    public void setJumpData(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        toFirstDay(calendar);
        calendar.add(Calendar.YEAR, year);
        calendar.add(Calendar.MONTH, month);
        shownMonth = calendar;
        selectPosition = -1;
        invalidate();
    }

    /**
     * Shows the current month with today selected.
     */
    public void enterCurDay() {
        shownMonth = Calendar.getInstance();
        toFirstDay(shownMonth);
        selectToday();
        invalidate();
    }

    public void setSelectPositon(int position) {
        this.selectPosition = position;
        invalidate();
    }

    /**
     * Days ("yyyy-MM-dd") that get a dot under their number.
     */
    public void updateNotityData(Set<String> dates) {
        notifyDates = dates != null ? dates : new HashSet<String>();
        invalidate();
    }

    /**
     * The month shown, "yyyy-MM".
     */
    public String getCurShowMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(shownMonth.getTime());
    }

    /**
     * First day of the month shown, "yyyy-MM-dd".
     */
    public String getShowStartDateofMonth() {
        return dayFormat.format(shownMonth.getTime());
    }

    /**
     * Last day of the month shown, "yyyy-MM-dd".
     */
    public String getShowLastDateofMonth() {
        Calendar last = (Calendar) shownMonth.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dayFormat.format(last.getTime());
    }

    private static void toFirstDay(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        toStartOfDay(calendar);
    }

    private static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void selectToday() {
        selectPosition = firstCell() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }

    /**
     * Grid cell of the month's first day: 0 when it is a Sunday.
     */
    private int firstCell() {
        return shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private Calendar dayAt(int cell) {
        Calendar day = (Calendar) shownMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, cell - firstCell());
        return day;
    }

    private boolean isInShownMonth(int cell) {
        int day = cell - firstCell() + 1;
        return day >= 1 && day <= shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private boolean isFuture(Calendar day) {
        Calendar today = Calendar.getInstance();
        toStartOfDay(today);
        return day.after(today);
    }

    private void changeMonth(int months) {
        if (showOneMonth) {
            return;
        }
        shownMonth.add(Calendar.MONTH, months);
        selectPosition = -1;
        invalidate();
        if (monthClickListener != null) {
            monthClickListener.monthChange();
        }
    }

    private float rowHeight() {
        return getHeight() / 8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Eight rows (title, week days, six weeks) of square-ish cells.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 8 / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(rowHeight * 0.4f);
        paint.setColor(Color.DKGRAY);
        float baseline = rowHeight * 0.6f;
        canvas.drawText(shownMonth.get(Calendar.YEAR) + "年" + (shownMonth.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, baseline, paint);
        if (!showOneMonth) {
            canvas.drawText("<", cellWidth / 2, baseline, paint);
            canvas.drawText(">", getWidth() - cellWidth / 2, baseline, paint);
        }
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), rowHeight + baseline, paint);
        }
        for (int cell = 0; cell < 42; cell++) {
            if (!isInShownMonth(cell)) {
                continue;
            }
            Calendar day = dayAt(cell);
            float cx = cellWidth * (cell % 7 + 0.5f);
            float top = rowHeight * (cell / 7 + 2);
            if (cell == selectPosition) {
                paint.setColor(Color.rgb(44, 127, 203));
                canvas.drawCircle(cx, top + rowHeight / 2, Math.min(cellWidth, rowHeight) * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(!furtureEnable && isFuture(day) ? Color.LTGRAY : Color.BLACK);
            }
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, top + baseline, paint);
            if (notifyDates.contains(dayFormat.format(day.getTime()))) {
                paint.setColor(Color.RED);
                canvas.drawCircle(cx, top + rowHeight * 0.85f, rowHeight * 0.06f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        float cellWidth = getWidth() / 7f;
        int row = (int) (event.getY() / rowHeight());
        int column = Math.min(6, (int) (event.getX() / cellWidth));
        if (row == 0) {
            if (column == 0) {
                changeMonth(-1);
            } else if (column == 6) {
                changeMonth(1);
            }
        } else if (row >= 2) {
            int cell = (row - 2) * 7 + column;
            if (cell < 42 && isInShownMonth(cell)) {
                Calendar day = dayAt(cell);
                if (furtureEnable || !isFuture(day)) {
                    selectPosition = cell;
                    invalidate();
                    if (dateClickListener != null) {
                        dateClickListener.dateClick(dayFormat.format(day.getTime()) + "-"
                                + (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                    }
                }
            }
        }
        return true;
    }
}
