/*
 * A clickable row showing one workflow reply's summary beside a radio-button image, with a checked
 * flag. A click calls the listener first, passing this item, and then flips the image and the
 * flag. So a listener that clears every item with setCheck(false) leaves the clicked one checked:
 * the flag is cleared to false, the handler sees false, draws the on image and toggles the flag to
 * true. getOptionId and getOptionText expose the reply's option value and trimmed text.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowModuleReply;

public class WorkflowOptionItem extends LinearLayout {

	private TextView optionTextView;
	private ImageView radiobuttonImageView;
	private boolean itemIsChecked = false;
	private WorkFlowModuleReply reply;
	
	public interface OptionCheckChangedListener{
		void onOptionCheckChanged(WorkflowOptionItem item);
	}
	private OptionCheckChangedListener checkChangedListener;
	
	public WorkflowOptionItem(Context context, WorkFlowModuleReply reply, OptionCheckChangedListener checkChangedListener) {
		super(context);
		this.reply = reply;
		LayoutInflater i = LayoutInflater.from(context);
		makeLayout(i);
		
		this.setClickable(true);
		
		optionTextView = (TextView)findViewById(R.id.optionTextView);
		// The row displays the reply's summary, while getOptionText returns the reply's text
		// field, so the two can differ.
		optionTextView.setText(reply.getSummary());
		
		radiobuttonImageView = (ImageView)findViewById(R.id.radiobuttonImageView);
		
		this.checkChangedListener = checkChangedListener;
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkflowOptionItem.this.checkChangedListener.onOptionCheckChanged(WorkflowOptionItem.this);
				
				if(isChecked()){
					radiobuttonImageView.setImageResource(android.R.drawable.radiobutton_off_background);
				}else {
					radiobuttonImageView.setImageResource(android.R.drawable.radiobutton_on_background);
				}
				
				itemIsChecked = !itemIsChecked;
			}			
		});
	}
	
	protected void makeLayout(LayoutInflater l){
		l.inflate(R.layout.workflow_option_select_item, this);
	}
	
	public void setCheck(boolean isCheck){
		itemIsChecked = isCheck;
		if(isCheck){
			radiobuttonImageView.setImageResource(android.R.drawable.radiobutton_on_background);
		}else{
			radiobuttonImageView.setImageResource(android.R.drawable.radiobutton_off_background);
		}
	}
	
	public boolean isChecked(){
		return itemIsChecked;
	}
	public int getOptionId(){
		return reply.getOption();
	}
	public String getOptionText(){
		// Trimmed, so leading or trailing whitespace in the stored reply text never reaches the
		// text box that callers fill from it.
		return reply.getText().trim();
	}

}
