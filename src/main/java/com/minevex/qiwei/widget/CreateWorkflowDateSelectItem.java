/*
 * Shows one date field of a workflow form: a label, a tappable text holding the date as
 * year-month-day with a two-digit month and day, a read-only copy of that text, and an optional
 * remote-fetch button. On creation it fills in today's date, moved forward one day by checkHour
 * when the hour plus eight passes midnight. mYear, mMonth (zero-based) and mDate are shared by
 * init, checkHour, setDefaultValue and the picker callback, so the picker opens on the last date
 * shown or chosen. Values arrive through setContent or setCustContent, both ending in
 * setDefaultValue. They leave through getContent, which reads the displayed text.
 */
package com.minevex.qiwei.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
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

public class CreateWorkflowDateSelectItem extends CreateWorkflowItemBase implements View.OnClickListener {
	private Context context;

	/**
	 * 展示key的控件
	 */
	@Bind(R.id.item_keyTextView)
	TextView item_keyTextView;
	
	/**
	 * 弹出日期选择框的控件
	 */
	@Bind(R.id.item_dateSelectEditText)
	TextView item_valueEditText;
	
	/**
	 * 获取远程数据的按钮
	 */
	@Bind(R.id.item_getButton)
	TextAwesome itemGetButton;
	
	/**
	 * Read-only copy of the date, shown instead of the tappable field while the item is disabled.
	 */
	@Bind(R.id.item_valueTextView)
	TextView valueTextView;

	/**
	 * Date the picker opens on; mMonth is zero-based as in DatePicker, and mDate is the day of the
	 * month.
	 */
	private int mYear;
	private int mMonth;
	private int mDate;
	/**
	 * Set by setCachedValueColor and cleared by the next setDefaultValue, which then turns the
	 * date text black again.
	 */
	private boolean cachedValue = false;

	public CreateWorkflowDateSelectItem(final Context context, final WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener listener) {
		// Passes type code 4 to the base; init inflates and binds the views, so no view field may
		// be used before it returns.
		super(context, 4, itemKeyValue, listener);

		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater);
		item_keyTextView.setText(formatKey());
        itemGetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The click is ignored when the item has no remote URL; otherwise the listener
            	// receives the needed keys, the URL and this item.
            	String remoteUrl = itemKeyValue.getRemoteUrl();
            	if(!TextUtils.isEmpty(remoteUrl)) {
            		remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), CreateWorkflowDateSelectItem.this);
            	}
            	
            }
        });
        
        String remoteUrl = itemKeyValue.getRemoteUrl();
    	if(TextUtils.isEmpty(remoteUrl)) {
    		itemGetButton.setVisibility(View.GONE);
    	}else{
    		itemGetButton.setVisibility(View.VISIBLE);
    	}
    	
        // Today's date is read from a Time set to the GMT+8 zone; only the editable field gets it
        // here, and valueTextView stays empty until setDefaultValue or a picked date fills it.
        Time time_now = new Time("GMT+8");
        time_now.setToNow();
        
        mYear = time_now.year;
        mMonth = time_now.month;
        mDate = time_now.monthDay;
        
        checkHour(time_now.hour);
        item_valueEditText.setOnClickListener(this);
        item_valueEditText.setText(mYear + "-" + getNumberString(mMonth + 1) + "-" + getNumberString(mDate));
	}
	
	/**
	 * Adds 8 to the given hour and, when the sum reaches 24, moves mYear/mMonth/mDate forward one
	 * day, rolling over month and year. 31 January (mMonth 0) at hour 20 gives curhour 28 and
	 * becomes 1 February (mMonth 1). 28 February 2023 becomes 1 March (mMonth 2), while in 2024 it
	 * becomes 29 February. 31 December becomes 1 January of the next year. Hours below 16 change
	 * nothing.
	 */
	private void checkHour(int hour) {
		int curhour = hour+8;
		int realMonth = mMonth+1;
        if(curhour>=24){
        	if(mDate<28){
        		mDate = mDate+1;
        	}else if(mDate<=29&&realMonth==2){
        		// && binds tighter than ||, so this matches years divisible by 4 but not by 100,
        		// or divisible by 400.
        		if(mYear%4==0&&mYear%100!=0||mYear%400==0){
                	if(mDate==29){
                		mDate = 1;
                		mMonth = 2;
                	}else{
                		mDate = mDate+1;
                	}
                }else{
                	if(mDate==28){
                		mDate = 1;
                		mMonth = 2;
                	}
                }
        	}else if(mDate==30&&(realMonth==4||realMonth==6||realMonth==9||realMonth==11)){
        		mDate = 1;
        		mMonth = mMonth+1;
        	}else if(mDate==31&&(realMonth==1||realMonth==3||realMonth==5||realMonth==7||realMonth==8||realMonth==10)){
        		mDate = 1;
        		mMonth = mMonth+1;
        	}else if(mDate==31&&realMonth==12){
        		mDate = 1;
        		mMonth = 0;
        		mYear = mYear+1;
        	}else{
        		// Reached for a day of 28 or more that is not the last of its month, such as 30
        		// March, which becomes 31 March.
        		mDate = mDate+1;
        	}
        }
	}

	/**
	 * Inflates the layout into this LinearLayout, then binds the annotated fields through the
	 * ViewBinder.
	 */
	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.create_workflow_dateselect_item_widget, this);
		ButterKnife.bind(this);
	}

	/**
	 * 作用于选项
	 */
	public void setCustContent(String jsonOptions) {
		// Accepts a JSON array of strings parsed with Gson; only the first element is used, so
		// ["2024-3-7","x"] shows 2024-03-07, and an empty string or empty array changes nothing.
		if(!TextUtils.isEmpty(jsonOptions)){
			Type type  = new TypeToken<LinkedList<String>>() {}.getType();
			LinkedList<String> options = ProviderFactory.getGson().fromJson(jsonOptions, type);
			if(options != null && options.size() > 0){
				String temOption = options.get(0);
				setContent(temOption);
			}
		}
	}
	
	/**
	 * 外部获取的Item值
	 */
	@Override
	public String getContent() {
		// Reads the shown text rather than the stored content, so a picked date replaces whatever
		// setContent stored; the result is also written back into content.
		content = item_valueEditText.getText().toString().trim();
		return content;
	}

	/**
	 * DatePicker passes a zero-based month, which is stored as is for the next picker and
	 * displayed plus one, so a pick of month 2 shows "-03-". The text turns black, the same color
	 * setDefaultValue restores after a cached value.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDate = dayOfMonth;
			
			String dateStr = year + "-" + getNumberString((monthOfYear + 1)) + "-" + getNumberString(dayOfMonth);
			item_valueEditText.setTextColor(getResources().getColor(R.color.black));
			item_valueEditText.setText(dateStr);
			valueTextView.setText(dateStr);
		}
	};
	
	/**
	 * Pads to two digits: 7 gives "07", and 12 stays "12".
	 */
	private String getNumberString(int number) {
		String numberStr = number + "";
		if(number < 10) {
			numberStr = "0" + number;
		}
		return numberStr;
	}

	/**
	 * 系统控制设置默认值
	 */
	@Override
	public void setDefaultValue(String defaultValue) {
		// A date shown in the cached-value color goes back to black once any new default arrives.
		if(cachedValue){
			cachedValue = false;
			item_valueEditText.setTextColor(getResources().getColor(R.color.black));
		}
		
		// An empty value resets the date to today exactly as init does, but also fills
		// valueTextView.
		if(TextUtils.isEmpty(defaultValue)) {
			Time time_now = new Time("GMT+8");
	        time_now.setToNow();
	        
	        mYear = time_now.year;
	        mMonth = time_now.month;
	        mDate = time_now.monthDay;
	        checkHour(time_now.hour);
	        
	        item_valueEditText.setText(mYear + "-" + getNumberString(mMonth + 1) + "-" + getNumberString(mDate));
	        valueTextView.setText(mYear + "-" + getNumberString(mMonth + 1) + "-" + getNumberString(mDate));
		}else{
			// Expects three dash-separated numbers with a 1-based month, so "2024-3-7" shows
			// "2024-03-07". Any other part count leaves both texts unchanged. A non-numeric part
			// throws NumberFormatException. mYear/mMonth/mDate follow the value, so the picker
			// opens on it.
			String[] split_value = defaultValue.split("-");
			int yyear = 0 , ymonth = 0 ,yDate = 0;
			if(split_value != null && split_value.length != 0 && split_value.length == 3) {
				yyear = Integer.parseInt(split_value[0]);
		        ymonth = Integer.parseInt(split_value[1]);
		        yDate = Integer.parseInt(split_value[2]);
		        mYear = yyear;
		        mMonth = ymonth - 1;
		        mDate = yDate;
		        
		        item_valueEditText.setText(yyear + "-" + getNumberString(ymonth) + "-" + getNumberString(yDate));
		        valueTextView.setText(yyear + "-" + getNumberString(ymonth) + "-" + getNumberString(yDate));
			}
		}
	}
	
	@Override
	public void setContent(String content) {
		// The raw string is kept in the base content before setDefaultValue parses and displays
		// it; getContent later returns the formatted text, not this raw string.
		super.setContent(content);
		setDefaultValue(content);
	}


	@Override
	public void onClick(View v) {
		// A disabled item ignores taps, so no picker opens.
		if(!isItemEnable()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.item_dateSelectEditText: // 日期选择按钮
		    InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Assumes the context is an Activity; the soft input is hidden only when a view has focus.
			View focusView = ((Activity) getContext()).getCurrentFocus();
			if (focusView != null) {
				mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			// mMonth is passed zero-based, as DatePickerDialog expects.
			DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, mYear, mMonth, mDate);
			datePickerDialog.show();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Order matters: setContent runs setDefaultValue, which turns the text black if a previous
	 * cached value was shown. Only then are the edit_label color and the flag applied, so the
	 * cached color lasts until the next setDefaultValue or picked date.
	 */
	public void setCachedValueColor(String cachedValue){
		setContent(cachedValue);
		item_valueEditText.setTextColor(getResources().getColor(R.color.edit_label));
		this.cachedValue = true;
	}

	@Override
	public void setItemEnable(boolean mEditable) {
		// Editable items show the tappable field; disabled ones hide it and show the black
		// read-only copy next to a greyed label.
		super.setItemEnable(mEditable);
		changeLabelColor(mEditable);
		item_valueEditText.setEnabled(mEditable);
		if(mEditable) {
			item_valueEditText.setVisibility(View.VISIBLE);
			valueTextView.setVisibility(View.GONE);
		}else{
			item_valueEditText.setVisibility(View.GONE);
			valueTextView.setVisibility(View.VISIBLE);
			valueTextView.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	private void changeLabelColor(boolean editAble) {
		if(editAble) {
			item_keyTextView.setTextColor(getResources().getColor(R.color.edit_label));
		}else{
			item_keyTextView.setTextColor(getResources().getColor(R.color.unedit_label));
		}
	}
	
	/**
	 * 修改label和key的值颜色
	 */
	public void setItemModifyTextColor(int color) {
		super.setItemModifyTextColor(color);
		item_keyTextView.setTextColor(color);
		valueTextView.setTextColor(color);
	}
	
	/**
	 * 强制去除远程按钮
	 */
	@Override
	public void forceHideGetButton() {
		itemGetButton.setVisibility(View.GONE);
	}
	
	@Override
	public void setRemoteProgreebarShow(boolean show) {
		// Builds a new animation on each call that fades the remote button from opaque to
		// invisible over 500 ms and back, repeating until a false call clears it.
		AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if(show) {
        	itemGetButton.startAnimation(alphanimation);
        }else{
        	itemGetButton.clearAnimation();
        }
	}
}
