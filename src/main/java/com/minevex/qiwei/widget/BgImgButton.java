/*
 * Compound button that inflates an image, a number badge and a label into a horizontal row, taking
 * its icon and text from the unnamespaced bg_img and label attributes in XML. A touch listener
 * removes the label's shadow while pressed and restores it on release or cancel, and setNumber
 * switches between the image and the badge.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;

public class BgImgButton extends LinearLayout {
	private TextView label;
	private TextView showNumberTextView;
	/**
	 * Only this XML constructor exists and it reads attrs directly, so attrs must not be null.
	 */
	public BgImgButton(Context context,AttributeSet attrs) 
	{
		super(context,attrs);
		setOrientation(HORIZONTAL);			
		setClickable(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		makeLayout(inflater);
		
		ImageView bg_img = (ImageView) findViewById(R.id.bg_img);
		showNumberTextView = (TextView) findViewById(R.id.bg_img_text);
		// A missing attribute yields 0, so only a positive resource id replaces the layout's own
		// image.
		int iconRes = attrs.getAttributeResourceValue(null, "bg_img", 0);
		if (iconRes > 0) {
			bg_img.setImageResource(iconRes);
		}			
		label = (TextView) findViewById(R.id.label);
		int labelRes = attrs.getAttributeResourceValue(null, "label", 0);
		if (labelRes > 0) {
			label.setText(labelRes);
		}
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					label.setShadowLayer(0, 0, 0, 0);//按下时清除阴影
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					label.setShadowLayer(1, 0, 1, Color.WHITE);//按完恢复阴影
				}
				// Returning false leaves the event unconsumed, so normal press and click handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Runs from the constructor before any view lookup, so an override must inflate views with the
	 * ids bg_img, bg_img_text and label.
	 */
	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.bg_imgbtn_widget, this);
	}

	public void setLabel(CharSequence label) {
		TextView tv = (TextView) findViewById(R.id.label);
		tv.setText(label);
	}
	
	/** Shows the number badge instead of the image when number is positive. */
	public void setNumber(int number,int type){
		ImageView bg_img = (ImageView) findViewById(R.id.bg_img);
		if (number > 0) {
			bg_img.setVisibility(View.GONE);
			showNumberTextView.setVisibility(View.VISIBLE);
			showNumberTextView.setText(String.valueOf(number));
			// Type 1 picks one round background; every other value picks the other.
			if (type==1) {
				showNumberTextView.setBackgroundResource(R.drawable.bg_round_createworkflow);
			} else {
				showNumberTextView.setBackgroundResource(R.drawable.bg_round_dealedworkflow);
			}
		} else {
			bg_img.setVisibility(View.VISIBLE);
			showNumberTextView.setVisibility(View.GONE);
		}
	}	
}
