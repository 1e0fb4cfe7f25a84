/*
 * Shows a single WorkflowMarketCoverFragment inside a ViewPager under a toolbar titled with the
 * client marketing string. The fragment is told to show only corps with client power and reports
 * corp changes back through UpdateCorpListener. updateCorp then writes the corp's short name into
 * the grey toolbar subtitle. TabFragmentAdapter serves the pages from a list of fragments, and
 * that list can be replaced later.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class PhonePaperFunctionListActivity extends BaseFragmentActivity implements WorkflowMarketCoverFragment.UpdateCorpListener{
	private ViewPager viewPager;
	private Toolbar toolbar;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private List<Fragment> fragments;
	WorkflowMarketCoverFragment workflowMarketCoverFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientmarketwin);
		Tools.addActivity(this);
		initToolbar();
		titleTextView.setText(R.string.client_marketing);
		
		workflowMarketCoverFragment = new WorkflowMarketCoverFragment();
		workflowMarketCoverFragment.setOnlyShowClientPowerCorps(true);
		// Registers this activity as the listener, so the fragment's current-corp changes reach
		// updateCorp and refresh the subtitle.
		workflowMarketCoverFragment.setUpdateCorpListener(this);
		
		fragments = new ArrayList<Fragment>();
		fragments.add(workflowMarketCoverFragment);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);
		subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhonePaperFunctionListActivity.this.finish();
			}
		});
	}
	
	/**
	 * 当前企业变化监听
	 */
	@Override
	public void updateCorp(Corp corp) {
		 // A null corp leaves whatever subtitle was already shown.
		 if (corp != null) {
			 subTitleTextView.setText(corp.getShortName());
		 }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	public void onGoBackClick(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Pages come from the list given by the caller; the list is held directly, so the activity's
	 * fragments list is the one used here.
	 */
	public static class TabFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> tabList;

		public TabFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.tabList = list;
		}

		@Override
		public Fragment getItem(int position) {
			return tabList.get(position);
		}

		@Override
		public int getCount() {
			return tabList.size();
		}

		public void updateFragments(List<Fragment> fragmentsNew) {
			// Clears the current list, which may be the activity's own list, before adopting the
			// new one and asking the pager to refresh.
			tabList.clear();
			tabList = fragmentsNew;
			notifyDataSetChanged();
		}
		
		/**
		 * POSITION_NONE marks every page as changed, so after notifyDataSetChanged the pager
		 * rebuilds all pages from the new list instead of keeping the old fragments.
		 */
		public int getItemPosition(Object object) {  
            return FragmentStatePagerAdapter.POSITION_NONE;  
    }
	}
}
