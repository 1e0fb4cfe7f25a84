/*
 * Shows a day-count field of a workflow form that changes only through plus and minus buttons,
 * keeping the value between the min and max of its configuration. Each click parses step, min and
 * max from itemKeyValue and the current value from item_daysSelectEditText. It clamps the new
 * value, writes it to both the editable text and valueTextView, and recolors the buttons through
 * dealShowButton. The value is held only as text, starting at "0.0"; setContent and setCustContent
 * replace it through setDefaultValue, and getContent returns it. setItemEnable switches between
 * the button row and the read-only text.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class CreateWorkflowDaysSelectItem extends CreateWorkflowItemBase implements View.OnClickListener{
	private Context context;

	/**
	 * 展示key的控件
	 */
	@Bind(R.id.item_keyTextView)
	TextView item_keyTextView;
	
	/**
	 * 展示value值的控件
	 */
	@Bind(R.id.item_daysSelectEditText)
	TextView item_daysSelectEditText;
	
	/**
	 * Hidden when the item is disabled, in which case valueTextView is shown instead.
	 */
	@Bind(R.id.item_container)
	LinearLayout itemContainer;
	/**
	 * 减少天数的按钮
	 */
	@Bind(R.id.minus_days_btn)
	ImageButton minus_days_btn;
	
	/**
	 * 增加天数的按钮
	 */
	@Bind(R.id.add_days_btn)
	ImageButton add_days_btn;
	
	/**
	 * 获取远程数据的按钮
	 */
	@Bind(R.id.item_getButton)
	TextAwesome itemGetButton;


	@Bind(R.id.item_valueTextView)
	TextView valueTextView;
	
	public CreateWorkflowDaysSelectItem(Context context,final WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener listener) {
		// Passes type code 7 to the base; the layout is inflated and bound first, since every
		// following line uses the bound views.
		super(context, 7, itemKeyValue, listener);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater);
		this.context = context;
		item_keyTextView.setText(formatKey());
		itemGetButton.setOnClickListener(this);
		
		String remoteUrl = itemKeyValue.getRemoteUrl();
    	if(TextUtils.isEmpty(remoteUrl)) {
    		itemGetButton.setVisibility(View.GONE);
    	}else{
    		itemGetButton.setVisibility(View.VISIBLE);
    	}
    	
    	add_days_btn.setOnClickListener(this);
        minus_days_btn.setOnClickListener(this);
        
        // The value starts at 0.0, and the minus button starts with the greyed drawable without
        // min being read.
        item_daysSelectEditText.setText("0.0");
        minus_days_btn.setBackgroundResource(R.drawable.bg_days_minus_unclick);
	}

	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.create_workflow_days_item_widget, this);
		ButterKnife.bind(this);
	}

	/**
	 * 作用于选项
	 */
	public void setCustContent(String jsonOptions) {
		// Only the first string of the JSON array is used; an empty string or empty array leaves
		// the value as it is.
		if(!TextUtils.isEmpty(jsonOptions)){
			Type type  = new TypeToken<LinkedList<String>>() {}.getType();
			LinkedList<String> options = ProviderFactory.getGson().fromJson(jsonOptions, type);
			if(options != null && options.size() > 0){
				setContent(options.get(0));
			}
		}
	}
	
	/**
	 * 外部获取的Item值
	 */
	@Override
	public String getContent() {
		// Both branches return the trimmed text, so an untouched item yields "0.0".
		if(item_daysSelectEditText.getText().toString().trim().equals("0.0")) {
			content = new String("0.0");
		}else{
			content = item_daysSelectEditText.getText().toString().trim();
		}
		return content;
	}


	@Override
	public void setContent(String content) {
		super.setContent(content);
		setDefaultValue(content);
	}


	@Override
	public void onClick(View v) {
		if(!isItemEnable()) {
			return;
		}
		
		// All four values are parsed before the switch, for every button including the remote one;
		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException on null.
		double step = Double.parseDouble(itemKeyValue.getStep());
		double min = Double.parseDouble(itemKeyValue.getMin());
		double max = Double.parseDouble(itemKeyValue.getMax());
		double selectDays = Double.parseDouble(item_daysSelectEditText.getText().toString());
		
		switch (v.getId()) {
		case R.id.item_getButton:
			String remoteUrl = itemKeyValue.getRemoteUrl();
        	if(!TextUtils.isEmpty(remoteUrl)) {
        		remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), this);
        	}
			break;
		case R.id.minus_days_btn:
			// Steps only while strictly inside the bound, and stops at it. With value 1.0, step 0.5
			// and min 0, minus gives "0.5"; the text comes from String.valueOf(double).
			if(selectDays > min) {
				minus_days_btn.setBackgroundResource(R.drawable.bg_minus_days_click);
				double days = Math.max(selectDays - step, min);
				item_daysSelectEditText.setText(String.valueOf(days));
				valueTextView.setText(String.valueOf(days));
				dealShowButton(days,min,max);
			}
			break;
		case R.id.add_days_btn:
			// Mirrors minus: with value 4.5, step 1 and max 5, plus gives 5.0, and dealShowButton
			// then greys the plus button.
			if(selectDays < max) {
				add_days_btn.setBackgroundResource(R.drawable.bg_days_add_click);
				double days = Math.min(selectDays + step, max);
				item_daysSelectEditText.setText(String.valueOf(days));
				valueTextView.setText(String.valueOf(days));
				dealShowButton(days,min,max);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Runs three independent checks, so with min 0 and max 5 a value of 0 greys minus, 2.5 enables
	 * both, and 5 greys plus. When min equals max, the first and third checks both match, and the
	 * third, running last, wins: minus stays clickable and plus is greyed.
	 */
	private void dealShowButton(double selectDays,double min,double max) {
		if(selectDays <= min) {
			//变灰减少按钮
			minus_days_btn.setBackgroundResource(R.drawable.bg_days_minus_unclick);
			add_days_btn.setBackgroundResource(R.drawable.bg_days_add_click);
		}
		
		if(selectDays > min && selectDays < max) {
			//正常
			minus_days_btn.setBackgroundResource(R.drawable.bg_minus_days_click);
			add_days_btn.setBackgroundResource(R.drawable.bg_days_add_click);
		}
		
		if(selectDays >= max) {
			//变灰添加按钮
			minus_days_btn.setBackgroundResource(R.drawable.bg_minus_days_click);
			add_days_btn.setBackgroundResource(R.drawable.bg_days_add_unclick);
		}
	}


	/**
	 * 系统控制设置默认值
	 */
	@Override
	public void setDefaultValue(String defaultValue) {
		// Stores the text unparsed and leaves the button drawables as they are; a non-numeric
		// value only fails on the next click or on setItemEnable(true).
		if(TextUtils.isEmpty(defaultValue)) {
			item_daysSelectEditText.setText("0.0");
			valueTextView.setText("0.0");
		}else{
			item_daysSelectEditText.setText(defaultValue);
			valueTextView.setText(defaultValue);
		}
	}


	@Override
	public void setItemEnable(boolean mEditable) {
		super.setItemEnable(mEditable);
		changeLabelColor(mEditable);
		minus_days_btn.setEnabled(mEditable);
		add_days_btn.setEnabled(mEditable);
		if(mEditable) {
			itemContainer.setVisibility(View.VISIBLE);
			valueTextView.setVisibility(View.GONE);
			// Refreshing the drawables here brings them in line with a value set by
			// setDefaultValue.
			double days = Double.parseDouble(item_daysSelectEditText.getText().toString());
			double min = Double.parseDouble(itemKeyValue.getMin());
			double max = Double.parseDouble(itemKeyValue.getMax());
			dealShowButton(days,min,max);
		}else{
			itemContainer.setVisibility(View.GONE);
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
		// Builds a new animation on each call that fades the remote button out over 500 ms and
		// back, repeating until a false call clears it.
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
