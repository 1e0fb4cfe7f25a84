/*
 * Fills a bottom bar of workflow operation buttons in one of three modes: a single submit button
 * for a create preview, an optional associate button for a finished workflow, or one button per
 * action. Each mode clears the row, measures every button's natural width and centers it in an
 * equal slot of hviewWidth by giving it equal side margins. Button taps go to
 * ReplyOperateClickListener when one is set.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;

import java.util.List;

public class WorkFlowOperateBtnContainer extends LinearLayout {
	private LinearLayout operateBtnContainer;
	/**
	 * With more than maxSize actions all buttons are still added, but slot width is computed for
	 * four.
	 */
	private int maxSize = 4;
	private Context currentContext;
	private ReplyOperateClickListener replyOperateClickListener;
	private int btnItemWidth = 0;
	/**
	 * Usable row width: the display width minus twice the session_count_width dimension, computed
	 * once when the layout is made.
	 */
	private int hviewWidth;
	/**
	 * Receives taps for action buttons, the submit button and the associate button.
	 */
	public interface ReplyOperateClickListener{
		public void optionBtnClick(WorkFlowModuleAction action);
		public void submitCreate();
		public void associateClick();
	}
	
	public WorkFlowOperateBtnContainer(Context context) {
		super(context);
		currentContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater);
	}
	
	public WorkFlowOperateBtnContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		makeLayout(inflater);

	}
	
	/**
	 * Called from both constructors; it sets operateBtnContainer and hviewWidth, which every init
	 * method needs.
	 */
	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.work_flow_operate_container, this);
		operateBtnContainer = (LinearLayout)findViewById(R.id.opreate_btn_group);
		WindowManager wm = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		hviewWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.session_count_width)*2;
	}
	
	public void initForCreatePreview(){
		operateBtnContainer.removeAllViews();
		// Unspecified specs let each button report its natural width for the margin math.
		int w = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int btnSum = 1;
		btnItemWidth = hviewWidth/btnSum;
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,  
				LinearLayout.LayoutParams.FILL_PARENT); 
		layoutParams.gravity = Gravity.CENTER;
		WorkflowOperateItem submitCreateBtn = new WorkflowOperateItem(currentContext);
		String btnName = currentContext.getString(R.string.staff_single_choose_btn);
		String iconName = currentContext.getString(R.string.icon_handle);
		submitCreateBtn.initButton(btnName, iconName, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(replyOperateClickListener != null){
					replyOperateClickListener.submitCreate();
				}
			}
		});
		submitCreateBtn.measure(w, h);
		int itemWidth = submitCreateBtn.getMeasuredWidth();
		// Example: hviewWidth 600 and a button 120 wide give margins of 240 on each side, filling
		// the 600-pixel slot.
		int itemMargin = (btnItemWidth-itemWidth)/2;
		layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
		submitCreateBtn.setLayoutParams(layoutParams);
		operateBtnContainer.addView(submitCreateBtn);
	}
	
	/**
	 * Adds no button when canAssociate is false; btnItemWidth then keeps its previous value.
	 */
	public void initForWorkflowFinished(boolean canAssociate){
		operateBtnContainer.removeAllViews();
		int btnSum=0;
		if(canAssociate){
			btnSum++;
		}
		int w = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		if(btnSum > 0){
			btnItemWidth = hviewWidth/btnSum;
		}
		WorkflowOperateItem associateBtn;
		if(canAssociate){
			associateBtn = new WorkflowOperateItem(currentContext);
			associateBtn.initButton(currentContext.getString(R.string.operate_workflow_associate), 
					currentContext.getString(R.string.icon_workflow_cicle_associate), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(replyOperateClickListener != null){
								replyOperateClickListener.associateClick();
							}
							
						}
					});
			associateBtn.measure(w, h);
			int itemWidth = associateBtn.getMeasuredWidth();
			LinearLayout.LayoutParams layoutParams; 
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,  
					LinearLayout.LayoutParams.FILL_PARENT); 	
			int itemMargin = (btnItemWidth-itemWidth)/2;
			layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
			layoutParams.gravity = Gravity.CENTER;
			associateBtn.setLayoutParams(layoutParams);
			operateBtnContainer.addView(associateBtn);
		}
		
	}
	
	public void init(List<WorkFlowModuleAction> needAddActions){
		operateBtnContainer.removeAllViews();
		int btnSum = needAddActions.size();
		int w = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		// Example: six actions with hviewWidth 600 give 150-pixel slots, so the six slots span 900
		// pixels.
		if(btnSum > maxSize){
			btnItemWidth = hviewWidth/maxSize;
		}
		else if(btnSum > 0){
			btnItemWidth = hviewWidth/btnSum;
		}
		WorkFlowModuleAction action;
		LinearLayout.LayoutParams layoutParams;
		for(int i=0;i<btnSum;i++){
			action = needAddActions.get(i);
			WorkflowOperateItem actionBtn = new WorkflowOperateItem(currentContext);
			actionBtn.initButton(action,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(replyOperateClickListener != null){
						// The clicked button's tag is cast to the action and passed to the
						// listener.
						WorkFlowModuleAction curaction = (WorkFlowModuleAction) v.getTag();
						replyOperateClickListener.optionBtnClick(curaction);
					}
					
				}
			});
			actionBtn.measure(w, h);
			int itemWidth = actionBtn.getMeasuredWidth();
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,  
					LinearLayout.LayoutParams.FILL_PARENT); 
			int itemMargin = (btnItemWidth-itemWidth)/2;
			layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
			layoutParams.gravity = Gravity.CENTER;
			actionBtn.setLayoutParams(layoutParams);
			operateBtnContainer.addView(actionBtn);
		}
	}
	
	/**
	 * May be set after the buttons are built, since each click reads the field when it happens.
	 */
	public void setReplyOperateClickListener(ReplyOperateClickListener listener){
		this.replyOperateClickListener = listener;
	}

}
