/*
 * A clickable row that shows one vote option's text beside a checkbox image and tracks whether it
 * is checked. A click first notifies the listener given at construction, passing this item, and
 * only then flips the image and the flag, so the listener reads the state from before the click.
 * setCheck lets a caller force the state, and getOptionId returns the option's id.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.Circle.CircleMessageContent;

public class VoteChooseItem extends LinearLayout {

	private TextView optionTextView;
	private ImageView checkboxImageView;
	/**
	 * Starts unchecked; only the click handler and setCheck change it, and each change is paired
	 * with the matching checkbox image.
	 */
	private boolean itemIsChecked = false;
	private CircleMessageContent.circleMessageContentVoteOption option;
	
	public interface OptionCheckChangedListener{
		void onOptionCheckChanged(VoteChooseItem item);
	}
	private OptionCheckChangedListener checkChangedListener;
	
	public VoteChooseItem(Context context, CircleMessageContent.circleMessageContentVoteOption option, OptionCheckChangedListener checkChangedListener) {
		super(context);
		this.option = option;
		LayoutInflater i = LayoutInflater.from(context);
		// Inflation must come before the findViewById calls below, since those child views exist
		// only once the layout is inflated into this row.
		makeLayout(i);
		
		this.setClickable(true);
		
		optionTextView = (TextView)findViewById(R.id.optionTextView);
		optionTextView.setText(option.getOption());
		
		checkboxImageView = (ImageView)findViewById(R.id.checkboxImageView);
		
		this.checkChangedListener = checkChangedListener;
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VoteChooseItem.this.checkChangedListener.onOptionCheckChanged(VoteChooseItem.this);
				
				if(isChecked()){
					checkboxImageView.setImageResource(android.R.drawable.checkbox_off_background);
				}else {
					checkboxImageView.setImageResource(android.R.drawable.checkbox_on_background);
				}
				
				itemIsChecked = !itemIsChecked;
			}
		});
	}
	
	protected void makeLayout(LayoutInflater l){
		l.inflate(R.layout.vote_option_choose_item, this);
	}
	
	public void setCheck(boolean isCheck){
		itemIsChecked = isCheck;
		if(isCheck){
			checkboxImageView.setImageResource(android.R.drawable.checkbox_on_background);
		}else{
			checkboxImageView.setImageResource(android.R.drawable.checkbox_off_background);
		}
	}
	
	public boolean isChecked(){
		return itemIsChecked;
	}
	public int getOptionId(){
		return option.getId();
	}

}
