/*
 * A key/value row for workflow content: the key is shown as plain text, and the value goes through
 * ParseMsgUtil.convetToHtml before display. The constructor that takes a workflowContentInfo also
 * keeps its type and id for getType and getKid. The key/value constructor leaves type at 0 and kid
 * null.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.utils.ParseMsgUtil;

public class ShowWorkFlowContent extends LinearLayout {
	private String key;
	private String value;
	private int type;
	private String kid;
	private TextView item_valueTextView;
	private TextView item_keyTextView;

	public ShowWorkFlowContent(Context context, String key, String value) {
		super(context);
		this.key = key;
		this.value = value;
		init(context);
	}

	public ShowWorkFlowContent(Context context,
			WorkFlowRequest.workflowContentInfo contentInfo) {
		super(context);
		this.key = contentInfo.key;
		this.value = contentInfo.value;
		this.type = contentInfo.type;
		this.kid = contentInfo.id;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keys longer than four characters, such as a five-character key, use the second layout,
		// and shorter keys use the first. Both layouts must hold item_keyTextView and
		// item_valueTextView, since the lookups below run either way.
		if (key.length() > 4) {
			makeLayoutTwo(inflater);
		} else {
			makeLayout(inflater);
		}
		item_valueTextView = (TextView) findViewById(R.id.item_valueTextView);
		item_keyTextView = (TextView) findViewById(R.id.item_keyTextView);
		item_keyTextView.setText(key);
		SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(value, context);
		item_valueTextView.setText(ssb);
	}

	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.show_workflow_context_widget, this);
	}

	protected void makeLayoutTwo(LayoutInflater inflater) {
		inflater.inflate(R.layout.show_workflow_context_two_widget, this);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public String getKid() {
		return kid;
	}
}
