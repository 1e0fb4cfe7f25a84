/*
 * Displays the full text of one corp-circle post. The content string from the launching intent is
 * turned into styled text by ParseMsgUtil, and Linkify then makes any web addresses in it
 * tappable. The toolbar arrow finishes the screen, and Tools registers the activity in onCreate
 * and removes it in onDestroy.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;

import java.util.regex.Pattern;

public class CorpCircleItemDetailActivity extends BaseActivity {

	/**
	 * Intent extra holding the post text; when the intent has no extras, the content view is left
	 * as the layout defines it.
	 */
	public static final String ACTION_EXTRA_CIRCLE_CONTENT = "extra_circle_content";

	private String cirleContent;
	private Context mContext;
	private Pattern urlPat = Pattern
			.compile("[http|https|ftp|www|WWW|HTTP|Http]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%][?][+]]*");
	private Toolbar toolbar;
	private TextView titleTextView;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corp_circle_item_detail);

		mContext = this;
		initToolbar();
		Tools.addActivity(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cirleContent = bundle.getString(ACTION_EXTRA_CIRCLE_CONTENT);

			initControl();
		}
	}

	/**
	 * Sets a fixed title, hides the latest-use-time view, and makes the navigation arrow close the
	 * screen.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar
				.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.msg_circle_content_detail);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);

		// 设置是否显示返回箭头
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CorpCircleItemDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Linkify scans the text the view already holds, so it has to run after setText; run earlier,
	 * its link spans would be replaced along with the old text.
	 */
	private void initControl() {
		TextView circlContentTextView = (TextView) findViewById(R.id.corp_circle_item_content);

		SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(cirleContent,
				mContext);

		circlContentTextView.setText(ssb);
		Linkify.addLinks(circlContentTextView, Linkify.WEB_URLS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Tools.removeActivity(this);
	}
}
