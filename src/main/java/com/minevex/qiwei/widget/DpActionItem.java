/*
 * Lays out one tappable action entry, an icon-font glyph above or beside a title, from a
 * DpFirstPageAction. Each constructor inflates the same layout through initWidget, and
 * initActionItem then fills in the icon and title and wires the click.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.dynamicpanels.DpFirstPageAction;
import com.minevex.qiwei.utils.Tools;

public class DpActionItem extends LinearLayout{
	private Context mContext;
	
	private View acionItemLayout;
	private TextAwesome actionTextAwe;
	private TextView actionTextView;

	public DpActionItem(Context context) {
		super(context);
		initWidget(context);
	}

	public DpActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	public DpActionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget(context);
	}

	private void initWidget(Context tContext) {
		mContext = tContext;
		// Passing this as root attaches the inflated children to this LinearLayout, which the
		// findViewById calls below depend on.
		LayoutInflater.from(mContext).inflate(R.layout.dp_action_item, this);

		acionItemLayout = findViewById(R.id.acionItemLayout);
		actionTextAwe = (TextAwesome) findViewById(R.id.actionTextAwe);
		actionTextView = (TextView) findViewById(R.id.actionTextView);
	}

	/**
	 * If either argument is null, nothing is changed. Otherwise the clickable layout carries the
	 * action as its tag, so the listener can read it back from the view it is handed in onClick.
	 */
	public void initActionItem(DpFirstPageAction dpAction, View.OnClickListener acionListener){
		if(dpAction == null || acionListener == null)
			return;
		acionItemLayout.setTag(dpAction);
		setActionItemInfo(dpAction.getIcon(), dpAction.getTitle());
		acionItemLayout.setOnClickListener(acionListener);
	}
	
	public void setActionItemInfo(String iconStr, String acionStr) {
		if (!TextUtils.isEmpty(iconStr)) {
			// A nonzero FontMap entry is used as a string resource id. Zero falls back to building
			// the glyph text from the raw icon string. An empty icon or title leaves the previous
			// text in place.
			int iconResId = Tools.FontMap.get(iconStr);
			if(iconResId != 0){
				actionTextAwe.setText(iconResId);
  			}else{
  				actionTextAwe.setText(Tools.getAweFontString(iconStr));
  			}
		}
		if (!TextUtils.isEmpty(acionStr)) {
			actionTextView.setText(acionStr);
		}
	}
}
