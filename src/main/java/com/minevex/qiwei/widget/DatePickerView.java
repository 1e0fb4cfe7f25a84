/*
 * Shows a strip of five month buttons and reports the chosen time range, as a start and end
 * timestamp, through DateSelectListener. Each button keeps its index, range and labels in a Bundle
 * tag. initDate decides which consecutive months fill the strip and which button is focused, and
 * updateView paints labels and highlight from those tags. Tapping an unfocused button focuses it
 * and reports its month, tapping the focused one opens a calendar where dateClick takes two taps
 * as a day range, and tapping the header opens a year/month picker that rebuilds the strip through
 * setSpecifyTimestamp.
 */
package com.minevex.qiwei.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calendar.SpecialCalendarView;
import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.MyDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class DatePickerView extends LinearLayout  implements View.OnClickListener, SpecialCalendarView.dateClickInterface {

	/**
	 * Receives every range this view reports; each report calls it directly, so a listener must be
	 * set through setDateSelectListener before the user can tap a button or confirm a dialog.
	 */
	public static interface DateSelectListener {
		public void onDateSelected(long beginTime, long endTime);
	}
	
	private DateSelectListener dateSelectListener;
	
	private View rootView;
	private Context mContext;
	
	private final int MIN_YEAR = 2000;
	private final int MAX_YEAR = Integer.parseInt(MyDateUtils.getYear(0));
	private int curYear;
	private int curMonth;
	private int curDay;
	
	private int focusYear;
	private int focusMonth;
	private int focusDay;
	private int specifyFlag;//是否指定任意时间的时间戳标志符 作用于setSpecifyTimestamp(long startTime, long endTime)
	private String INDEX_FLAG = "INDEX_FLAG";
	private String START_TIME_FLAG = "START_TIME_FLAG";
	private String END_TIME_FLAG = "END_TIME_FLAG";
	private String YEAR_FLAG = "YEAR_FLAG";
	private String MONTH_FLAG = "MONTH_FLAG";
	
	private int focusIndex;//焦点日期索引
	/**
	 * Range of the last specified or calendar-picked period; setSpecifyTimestamp writes it,
	 * initDate copies it into the day button, and dateClick overwrites it with the picked days.
	 */
	public long startTimeStamp;
	public long endTimeStamp;
	
	/**
	 * Ids of the five strip buttons, left to right; init stores each position as INDEX_FLAG in
	 * that button's tag, so index i and layout[i] always name the same button.
	 */
	public static int[] layout = { 
		R.id.workflow_statistics_result_date1,
		R.id.workflow_statistics_result_date2,
		R.id.workflow_statistics_result_date3,
		R.id.workflow_statistics_result_date4,
		R.id.workflow_statistics_result_date5
		};
	
	public static int[] yearLayout = { 
		R.id.workflow_statistics_result_year1,
		R.id.workflow_statistics_result_year2,
		R.id.workflow_statistics_result_year3, 
		R.id.workflow_statistics_result_year4, 
		R.id.workflow_statistics_result_year5 
		};
	
	public static int[] monthLayout = { 
		R.id.workflow_statistics_result_month1,
		R.id.workflow_statistics_result_month2,
		R.id.workflow_statistics_result_month3, 
		R.id.workflow_statistics_result_month4, 
		R.id.workflow_statistics_result_month5 
		};
	
	LinearLayout workflowStatisticsResultChangeDateLayout;
    TextView workflowStatisticsResultChangeDate;
    LinearLayout contentFrame;
    
    public Map<Integer, String> workflowDateMap;
	public Map<Integer, String> workflowDateMap2;
	/**
	 * Year and month of the last chosen month joined by a hyphen; createDateSelectDialog splits it
	 * at the hyphen to jump the calendar there.
	 */
	public String selectedDate =  MyDateUtils.getYear(0)+"-"+MyDateUtils.getMonth(0);
    
	public boolean isCurrentMonthSelected =  true;
	public int dateSelectCount =  0;
	public TextView selectHintView;
	public TextView selectYearView;//选择YearMonth
	public String  selectDurationStr = "";
	public String  selectMonth = "";
	public String  startDate;
	public String  endDate;
	public Dialog dateSelectDialog;
	
	/**
	 * 初始化控件实例
	 * 
	 * @param context
	 */
	public DatePickerView(Context context) {
		super(context);
		init(context);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	
	/**初始化控件
	 * @param tContext
	 */
	private void init(Context tContext) {
		mContext = tContext;
		rootView = LayoutInflater.from(mContext).inflate(R.layout.date_picker, this);
		workflowStatisticsResultChangeDateLayout = (LinearLayout) rootView.findViewById(R.id.workflowStatisticsResultChangeDateLayout);
		workflowStatisticsResultChangeDate =	(TextView) rootView.findViewById(R.id.workflowStatisticsResultChangeDate);
		contentFrame =	(LinearLayout) rootView.findViewById(R.id.contentFrame);
		workflowStatisticsResultChangeDateLayout.setOnClickListener(this);
		specifyFlag = 0;
		
		// The tags must exist before initDate runs, because initDate and updateView read and
		// extend each button's Bundle through getTag.
		for (int i = 0; i < layout.length; i++) {
			View view = findViewById(layout[i]);
			Bundle bundle = new Bundle();
			bundle.putInt(INDEX_FLAG, i);
			view.setTag(bundle);
			view.setOnClickListener(this);
		}
		
		Calendar calendar = Calendar.getInstance();
		focusYear = calendar.get(Calendar.YEAR);
		focusMonth = calendar.get(Calendar.MONTH) + 1;
		focusDay = 0;
		
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;
		curDay = calendar.get(Calendar.DATE);
	
		initDate();
	}
	
	public void setDateSelectListener(DateSelectListener listener){
		this.dateSelectListener = listener;
	}
	
	
	/**
	 * Focuses the month of startTime and rebuilds the strip. When start and end fall on the same
	 * calendar day, specifyFlag is raised and the strip is anchored on the current month with that
	 * day in the last button; the flag stays set until showYearMonthView clears it.
	 */
	public void setSpecifyTimestamp(long startTime, long endTime) {
		this.startTimeStamp = startTime;
		this.endTimeStamp = endTime;
		focusDay = 0;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTimeStamp);
		int sYear = calendar.get(Calendar.YEAR);
		int sMonth = calendar.get(Calendar.MONTH) + 1;
		int sDay =  calendar.get(Calendar.DATE);
		
		focusYear = calendar.get(Calendar.YEAR);
		focusMonth = calendar.get(Calendar.MONTH) + 1;
		
		calendar.setTimeInMillis(endTimeStamp);
		int eYear = calendar.get(Calendar.YEAR);
		int eMonth = calendar.get(Calendar.MONTH) + 1;
		int eDay =  calendar.get(Calendar.DATE);
		
		if (sYear == eYear && sMonth == eMonth && sDay == eDay) {
			specifyFlag = 1;
			focusYear = curYear;
			focusMonth = curMonth;
			focusDay = sDay;
		}
		
		initDate();
	}
	
	/**
	 * Works out the strip's first month (tYear, tMonth) and the focused index for focusYear and
	 * focusMonth, then writes each button's month range and labels into its tag and redraws.
	 */
	public void initDate() {
		// With a specified day the last button is taken by that day, so only four month buttons
		// are filled and the current-year cases shift the focus one place left.
		int tOffset = 0;
		if (specifyFlag > 0) {
			tOffset = 1;
		}
		int tYear = focusYear;
		int tMonth = focusMonth;
		focusIndex = 0;
		// In the earliest year the strip cannot start before January, so January sits at index 0,
		// February at index 1, and later months at index 2.
		if (focusYear == MIN_YEAR) {
			if (focusMonth == 1) {
				focusIndex = 0;
			} else if (focusMonth == 2) {
				focusIndex = 1;
				tMonth--;
			} else {
				tMonth = tMonth - 2;
				focusIndex = 2;
			}
		}
		
		if (focusYear == curYear) {
			//编辑工作流 任意时间戳统计  case  生成Date ButtonGroup
			if (focusMonth == curMonth) {
				// Example with current month 3 and no specified day: focusIndex is 4 and tMonth is
				// -1, which wraps to November of last year, so the strip shows November to March
				// with March focused.
				focusIndex = 4 - tOffset;
				tMonth = tMonth - 4 + tOffset;
			} else if (focusMonth == curMonth - 1) {
				focusIndex = 3 - tOffset;
				tMonth = tMonth - 3 + tOffset;
			} else {
				// Months two or more before the current one sit at index 2, in the middle, and the
				// two months after them never pass the current month.
				focusIndex = 2;
				tMonth = tMonth - 2;
			}
			// Wraps a zero or negative month into the previous year, e.g. 0 becomes December of
			// tYear - 1.
			if (tMonth < 1) {
				tMonth = tMonth + 12;
				tYear = tYear - 1;
			}
		}
		
		// For a year after 2000 and before the current one, the focused month is put in the middle
		// unless that would push the strip past the current month of the next year.
		if (focusYear > MIN_YEAR && focusYear < curYear) {
			if ((tMonth + 2) > 12 && tYear + 1 == curYear) {
				// offset is only 0 or 1, since this branch needs tMonth of 11 or 12 and curMonth
				// is at least 1. Example with current month 1 and December of last year focused:
				// 12 + 2 - 12 - 1 = 1, so focusIndex is 3 and tMonth 9, giving September to
				// January.
				int offset = Math.max(0, tMonth + 2 - 12 - curMonth);
				if (offset == 0) {
					focusIndex =  2;
				}
				if (offset == 1) {
					focusIndex =  3;
				}
				tMonth = tMonth - (offset + 2);
			} else {
				focusIndex = 2;
				tMonth = tMonth - 2;
			}
			if (tMonth < 1) {
				tMonth = tMonth + 12;
				tYear = tYear - 1;
			}
		}

		// Months from the current month back to the strip's first month, added to i for each
		// button below. For November of last year with current month 3: -12 + (11 - 3) = -4.
		int offsetMonth = ((tYear - curYear) * 12) + (tMonth - curMonth);
		
		
		for (int i = 0; i < layout.length - tOffset; i++) {
			String yearStr = MyDateUtils.getYear(offsetMonth + i);
			String monthStr = MyDateUtils.getMonth(offsetMonth + i);
			long startTime = MyDateUtils.getStartTimeStamp(yearStr + "-" + monthStr, 0);
			long endTime = MyDateUtils.getStartTimeStamp(yearStr + "-" + monthStr, 1) - 1;
			
			View view = findViewById(layout[i]);
			Bundle bundle = (Bundle)view.getTag();
			bundle.putLong(START_TIME_FLAG, startTime);
			bundle.putLong(END_TIME_FLAG, endTime);
			LinearLayout yearmonthLayout = ((LinearLayout)view);
			TextView monthView = ((TextView)yearmonthLayout.getChildAt(0));
			//本月的结束时间取今天结束的时间戳
			if (yearStr.equals(curYear+"") && monthStr.equals(curMonth+"")) {
				monthStr = "本月";
				endTime = MyDateUtils.getTodayEndTimestamp();
				bundle.putLong(END_TIME_FLAG, endTime);
			}
			monthView.setText(monthStr);
			bundle.putString(YEAR_FLAG, yearStr);
			bundle.putString(MONTH_FLAG, monthStr);
			view.setTag(bundle);
			//设置年份
			TextView yearView = ((TextView)yearmonthLayout.getChildAt(1));
			yearView.setText(yearStr);
		}

		// The last button gets the exact specified range and the focus; for a day in the current
		// month it reads 当天 for today or else the day number, with the month number in the year
		// label.
		if (specifyFlag > 0) {
			focusIndex = layout.length - 1;
			View view = findViewById(layout[focusIndex]);
			Bundle bundle = (Bundle)view.getTag();
			bundle.putLong(START_TIME_FLAG, startTimeStamp);
			bundle.putLong(END_TIME_FLAG, endTimeStamp);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTimeStamp);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);
			LinearLayout yearmonthLayout = ((LinearLayout)view);
			TextView monthView = ((TextView)yearmonthLayout.getChildAt(0));
			TextView yearView = ((TextView)yearmonthLayout.getChildAt(1));
			String monthStr;
			String yearStr;
			//当天
			if (year == curYear && month == curMonth) {
				if (day == curDay) {
					monthStr = "当天";
				} else {
					monthStr = day + "";
				}
				monthView.setText(monthStr);
				//设置 月字 左侧显示
				yearStr = month +"";
				yearView.setText(yearStr);
			} else {
				// Outside the current month the labels are only stored in the tag; updateView
				// below writes them to the button.
				monthStr = day + "";
				yearStr = month +"";
			}
			bundle.putString(YEAR_FLAG, yearStr);
			bundle.putString(MONTH_FLAG, monthStr);
			view.setTag(bundle);	
		}
		updateView();
	
	}
	
	/**
	 * Redraws all five buttons from their tags, so it has to follow any change to focusIndex or to
	 * the MONTH_FLAG and YEAR_FLAG strings; only the button at focusIndex gets the selected
	 * background and white text.
	 */
	public void updateView() {
		for (int i = 0; i < layout.length; i++) {
			View parentView = findViewById(layout[i]);
			Bundle bundle = (Bundle)parentView.getTag();
			LinearLayout rootView = (LinearLayout)parentView;
			TextView view = (TextView)rootView.getChildAt(0);
			view.setText(bundle.getString(MONTH_FLAG));
			TextView yearView = (TextView)rootView.getChildAt(1);
			yearView.setText(bundle.getString(YEAR_FLAG));
			if (focusIndex == i) {
				rootView.setBackgroundResource(R.drawable.workflow_statistics_result_date_selected);
				view.setTextColor(Color.WHITE);
				yearView.setTextColor(Color.WHITE);
			} else {
				rootView.setBackgroundResource(R.drawable.workflow_statistics_result_date);
				view.setTextColor(Color.parseColor("#007AFF"));
				yearView.setTextColor(Color.GRAY);
			}
		}
	}
	// 日期获取
	public String getCurrentSelectedDate(){
		return selectedDate;
	}
	
	/**
	 *月份选择对话框
	 */
	private void showYearMonthView(){
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.year_month_layout, null);
		final NumberPicker yearWheelView = (NumberPicker)rootView.findViewById(R.id.yearWheelView);
		final NumberPicker monthWheelView = (NumberPicker)rootView.findViewById(R.id.monthWheelView);
		yearWheelView.setMinValue(MIN_YEAR);
		yearWheelView.setMaxValue(curYear);
		yearWheelView.setValue(curYear);
		yearWheelView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Any year change resets the month to curMonth - 1; a past year opens all twelve
				// months.
				int year = yearWheelView.getValue();
				if(year == curYear){
					monthWheelView.setMinValue(0);
					monthWheelView.setMaxValue(curMonth-1);
					monthWheelView.setValue(curMonth-1);
				}else{
					monthWheelView.setMinValue(0);
					monthWheelView.setMaxValue(11);
					monthWheelView.setValue(curMonth-1);
				}
			}
			
		});
		yearWheelView.setFocusable(false);
		yearWheelView.setFocusableInTouchMode(false);
		String[] monthArray = new String[12];
		for (int i = 0; i < monthArray.length; i++) {
			int j = i + 1;
			if(j < 10){
				monthArray[i] = "0"+j;
			}else{
				monthArray[i] = ""+j;
			}
		}
		monthWheelView.setDisplayedValues(monthArray);
		monthWheelView.setMinValue(0);
		monthWheelView.setMaxValue(curMonth-1);
		monthWheelView.setValue(curMonth-1);
		monthWheelView.setFocusable(false);
		monthWheelView.setFocusableInTouchMode(false);
		monthWheelView.invalidate();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("选择日期");
		builder.setView(rootView);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				focusYear = yearWheelView.getValue();
				// The wheel value is zero-based, so value 2 becomes month 3.
				focusMonth = monthWheelView.getValue()+1;
				selectedDate = focusYear+"-"+focusMonth;
				isCurrentMonthSelected = focusYear == curYear && focusMonth == curMonth;
				long startTime = MyDateUtils.getStartTimeStamp(selectedDate, 0);
				long endTime = MyDateUtils.getStartTimeStamp(selectedDate, 1) - 1;
				// Clearing specifyFlag makes setSpecifyTimestamp treat the month as a range; a
				// whole month never starts and ends on one day, so the flag stays clear and the
				// strip is rebuilt around the chosen month.
				specifyFlag = 0;
				setSpecifyTimestamp(startTime, endTime);
				dateSelectListener.onDateSelected(startTime, endTime);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Reads the tapped button's tag for its range. A tap on the focused button opens the day
	 * calendar, after first reporting the stored range if it is the specified day button; a tap on
	 * any other button moves the focus and reports that button's month.
	 */
	public void onDatePickerClick(View v){
		Bundle bundle = (Bundle)v.getTag();
		long startTime = bundle.getLong(START_TIME_FLAG);
		long endTime = bundle.getLong(END_TIME_FLAG);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// Set before branching so that a calendar opened below jumps to this button's month.
		selectedDate = year+"-"+month;
		
		boolean isShowCalendar = false;
		int index = bundle.getInt(INDEX_FLAG);
		//工作流统计  任意时间统计
		if (index == layout.length-1 && specifyFlag > 0 && index == focusIndex){
			dateSelectListener.onDateSelected(startTime, endTime);
		}
		if (index == focusIndex){
			isShowCalendar = true;
		}else {
			focusIndex = index;
		}
		
		//再次点击已选中项时选择时间段
		if (isShowCalendar){
			// dateClick later writes the picked day range into this button's year label.
			selectYearView = (TextView) ((LinearLayout)findViewById(layout[index])).getChildAt(1);
			createDateSelectDialog(false);
		} else {
			// With a specified day the ranges are reported as stored in the tag; otherwise they
			// are recomputed, and the current month ends at the end of today instead of the end of
			// the month.
			if (specifyFlag == 0){
				//本月
				if (year == curYear && month == curMonth){
					isCurrentMonthSelected = true;
					startTime = MyDateUtils.getFirstDayInCurrentMonthTimeStamp();
					endTime = MyDateUtils.getTodayEndTimestamp();
				}else {
					isCurrentMonthSelected = false;
					//获取选中月份的起止时间戳
					startTime = MyDateUtils.getStartTimeStamp(selectedDate, 0);
					endTime = MyDateUtils.getStartTimeStamp(selectedDate, 1) - 1;
				}
			}
			dateSelectListener.onDateSelected(startTime, endTime);
		}
		updateView();
	}
	
	public boolean isSelectedCurrentMonth() {
		return isCurrentMonthSelected;
	}
	
	//calendar main code
	public void createDateSelectDialog(boolean furtureEnable) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.calendar_window, null);
		final SpecialCalendarView calendarView = (SpecialCalendarView)layout.findViewById(R.id.calendarView);
		calendarView.setFurtureEnable(furtureEnable);
		View  dateSelectContainer =  layout.findViewById(R.id.dateSelectContainer);
		dateSelectContainer.setVisibility(View.VISIBLE)	;
		selectHintView =  (TextView) layout.findViewById(R.id.dateSelectHint);
		selectHintView.setText("选择开始日期");
		dateSelectCount = 0;
		calendarView.setShowOneMonth();
		if(!isCurrentMonthSelected){
			String[] YearandMonth =  selectedDate.split("-");
			int  Year =  Integer.parseInt(YearandMonth[0]);
			int  Month =  Integer.parseInt(YearandMonth[1]);
			int  curYear =  Integer.parseInt(MyDateUtils.getYear(0));
			int	curMonth =  Integer.parseInt(MyDateUtils.getMonth(0));
			int  destMonth =  Month-curMonth;
			int	 destYear =	 Year-curYear;
			calendarView.setJumpData(destMonth,destYear);
		}
		calendarView.setDateClickListener(this);
		dateSelectDialog = new  Dialog(mContext);
		dateSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateSelectDialog.setCanceledOnTouchOutside(true);
		dateSelectDialog.setContentView(layout);
		dateSelectDialog.show();
	}
	
	/**
	 * Returns the number of days in a yyyy-MM month, e.g. 29 for a leap-year February. If the text
	 * does not parse, the calendar keeps the current time and the current month's length comes
	 * back.
	 */
	public int calDayByYearAndMonth(String yearMonth)
	{
		SimpleDateFormat simpleDate =       new SimpleDateFormat("yyyy-MM");
		Calendar rightNow  = Calendar.getInstance();

		try {
			rightNow.setTime(simpleDate.parse(yearMonth));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	public void dateClick(String dateStr) {
		String s = dateStr.substring(0,dateStr.lastIndexOf("-"));//获取年月日
		dateSelectCount++;
		if(dateSelectCount == 1){
			startDate =  s;
			selectHintView.setText("选择结束日期");
		}else if(dateSelectCount == 2){
			endDate =  s;
			dateSelectCount =  0;
			dateSelectDialog.dismiss();
			// The two dates are ordered by comparing them as strings.
			if(startDate.compareTo(endDate)>0){	//日期判断
				String tempData =  startDate;
				startDate =  endDate;
				endDate =  tempData;
			}
			// days is the length of endDate's month and tells below whether endDate is that
			// month's last day.
			int days =  calDayByYearAndMonth(endDate.substring(0,endDate.lastIndexOf("-")));
			int endDateDay =  Integer.parseInt(endDate.subSequence(endDate.lastIndexOf("-")+1,endDate.length()) .toString());
			int startDateDay =    Integer.parseInt(startDate.subSequence(startDate.lastIndexOf("-")+1,startDate.length()) .toString());
			// Example: days 5 and 12 give the label 5日-12日, while the same day picked twice gives
			// 5日.
			if(startDateDay == endDateDay){
				selectDurationStr = startDateDay+"日";
			}else{
				selectDurationStr = startDateDay+"日-"+endDateDay+"日";
			}
			selectYearView.setText(selectDurationStr);
			
			// On the month's last day, adding one would give a day past the month. This case
			// ends the range at the end of endDate's month instead.
			if(endDateDay == days){
				startTimeStamp = MyDateUtils.getStartTimeStamp(startDate);
				endTimeStamp =  MyDateUtils.getStartTimeStamp(endDate.substring(0,endDate.lastIndexOf("-")), 1) - 1;
				}else{
					// Otherwise the range ends one less than the start of the day after endDate,
					// e.g. day 12 becomes day 13 of the same month.
					endDateDay =  endDateDay+1;
					endDate  =  endDate.substring(0,endDate.lastIndexOf("-"))+"-"+endDateDay;
					startTimeStamp =  MyDateUtils.getStartTimeStamp(startDate);
					endTimeStamp =  MyDateUtils.getStartTimeStamp(endDate)-1;
				}
			dateSelectListener.onDateSelected(startTimeStamp, endTimeStamp);
			}
	}
	
	public String   getSelectDurationStr(){
		return  selectDurationStr;
	}

	//main swtich  visibility status
	@Override
	public void onClick(View v) {
		int viewId =  v.getId();
		if(viewId == R.id.workflowStatisticsResultChangeDateLayout){
			showYearMonthView();
		}else{
			onDatePickerClick(v);
		}
	}

}
