/*
 * Lays out up to five first-page action items in one row and passes a tapped item's
 * DpFirstPageAction to a listener. init inflates the row once, and each setActionContainerInfo
 * call clears the row, stores the listener and rebuilds the items.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.minevex.qiwei.database.dynamicpanels.DpFirstPageAction;
import com.minevex.qiwei.R;

import java.util.ArrayList;

/**
 * 首页事项容器
 */
public class DpActionContainter extends LinearLayout {

	public interface ActionOnClickListener {
		public void onActionItemClick(DpFirstPageAction action);
	}

	private LinearLayout actionContainer;
	private Context mContext;
	private int viewWidth;
	private int maxItemSize = 5;

	private ActionOnClickListener actionOnClickListener;

	public DpActionContainter(Context context) {
		super(context);
		init(context);
	}

	public DpActionContainter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DpActionContainter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context tContext) {
		mContext = tContext;
		LayoutInflater.from(mContext).inflate(R.layout.dp_action_container,this);
		actionContainer = (LinearLayout) findViewById(R.id.actionContainer);

		// 设置可见区域的宽度
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// 可用于放置item的总宽度
		viewWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.session_count_width) * 2;
	}

	/**
	 * Each call replaces all shown items and the listener; entries past the fifth are dropped, and
	 * an empty list leaves the row empty.
	 */
	public void setActionContainerInfo(final ArrayList<DpFirstPageAction> actionList, ActionOnClickListener listener) {
		actionContainer.removeAllViews();
		actionOnClickListener = listener;
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// 初始化每个item的预估宽度
		int itemWidth = 0;
		// item的个数
		int itemCount = actionList.size();
		if (itemCount > maxItemSize) {
			itemWidth = viewWidth / maxItemSize;
		} else if (itemCount > 0) {
			itemWidth = viewWidth / itemCount;
		}
		for (int i = 0; i < actionList.size(); i++) {
			if (i >= 5)
				break;
			DpFirstPageAction pageAction = actionList.get(i);
			DpActionItem actionItem = new DpActionItem(mContext);
			actionItem.initActionItem(pageAction, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action comes from the clicked view's tag, so a click on a view with no
					// tag is ignored.
					DpFirstPageAction action = (DpFirstPageAction) v.getTag();
					if (action != null) {
						actionOnClickListener.onActionItemClick(action);
					}
				}
			});
			actionItem.measure(w, h);
			int width = actionItem.getMeasuredWidth();
			// A zero width with weight 1 makes the items share the row equally, e.g. three items
			// get a third each.
			LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1.0f);
			actionItem.setLayoutParams(layoutParams);
			actionContainer.addView(actionItem);
		}
	}

}
