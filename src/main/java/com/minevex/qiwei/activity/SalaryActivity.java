/*
 * Lists the salary records stored locally, keeping only those whose corp is also stored. onCreate
 * sets up the toolbar and loads the list once. The SalaryAdapter renders the rows and keeps a
 * static image cache, which onDestroy empties after recycling its bitmaps. Opening the screen also
 * resets the unread counter of one fixed message session.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.SalaryAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SalaryAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.salary.Salary;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SalaryActivity extends BaseActivity {
	private Toolbar toolbar;
	private TextView titleTextView;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salary_list);
		Tools.addActivity(this);
		mContext = this;
		initToolbar();
		loadSalaries();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.window_title_salary);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void onGoBackClick(View view) {
		finish();
	}

	/**
	 * The cache is static and outlives this activity, so its bitmaps are recycled here and the map
	 * is cleared. Entries whose reference is already empty or whose bitmap is already recycled are
	 * skipped, and after clearing, no recycled bitmap remains reachable through the cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
		if (SalaryAdapter.imagcache != null && SalaryAdapter.imagcache.size() > 0) {
			Set<String> keys = SalaryAdapter.imagcache.keySet();
			for (String key : keys) {
				Bitmap bitmap = SalaryAdapter.imagcache.get(key).get();
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			SalaryAdapter.imagcache.clear();
		}
	}

	private void loadSalaries() {
		MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		HashMap<String, Corp> corpMap = new HashMap<String, Corp>();
		// A failure while reading corps is only logged and leaves the map empty, so every salary
		// is then filtered out below.
		try {
			List<Corp> corps = contactAO.getCorpList();
			if (corps != null) {
				for (Corp corp : corps) {
					corpMap.put(corp.getCorpId(), corp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resets the unread count of the message session with this fixed id whenever the screen
		// opens.
		messageAO.setSessionMsgCountZero("-10000000003");

        SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
        List<Salary> salaries = salaryAO.getAllSalary();
        List<Salary> tempSalaries = new ArrayList<>();
        // Keeps only salaries whose corp id is in the map. For example, with salaries from corps A
        // and B and only A stored, only A's rows are shown.
        for(Salary salary : salaries) {
            if(corpMap.get(salary.getCorpId()) != null) {
                tempSalaries.add(salary);
            }
        }
        SalaryAdapter salaryAdapter = new SalaryAdapter(this, R.layout.salary_item, tempSalaries);
        // The layout's list must use android.R.id.list for this lookup to find it.
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(salaryAdapter);
	}
}
