/*
 * Lists a company's report modules grouped under a header per corp, and opens CreateReportActivity
 * for a tapped module whose state is 0. The company id, name and corp id list come from the
 * launching intent. An AsyncTask loads modules and corps in the background and turns them into
 * ReportModuleListData rows for ReportModuleTypeListAdapter. When the creation screen returns
 * RESULT_OK, this screen finishes too.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ReportModuleTypeListAdapter;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.company.ReportModule;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyReportModuleListActivity extends BaseActivity {
	private LinearLayout linearLayout;
	private ListView listView;
	private ReportModuleListLoader moduleListLoader;
	private ReportModuleTypeListAdapter moduleTypeListAdapter;
	/**
	 * Same key values as CompanyReportListActivity, which fills these extras when starting this
	 * screen.
	 */
	public static final String CURCOMPNYID = "companyid";
	public static final String CURCOMPNYNAME = "companyname";
	public static final String CORPIDS = "corpids";
	/**
	 * Request code for CreateReportActivity; onActivityResult does not check it.
	 */
	private static final int REQUESTCODEREPORT = 0;
	private String companyId;
	private List<String> corpIdList;
	private Toolbar toolbar;
	private TextView titleTextView;
	private TextView subTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportmodule_list);
		Tools.addActivity(this);
		// Must run before the titles are set, because it looks up the title and subtitle views.
		initToolbar();
		Intent intent = getIntent();
		// Extras are used without a null check, and corpIdList is iterated later, so the intent
		// must carry CORPIDS.
		Bundle data = intent.getExtras();
		companyId = data.getString(CURCOMPNYID);
		String companyName = data.getString(CURCOMPNYNAME);
		corpIdList = data.getStringArrayList(CORPIDS);
		titleTextView.setText(R.string.company_report_type);
		subTitleTextView.setText(companyName);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(onListItemClickListener);
		linearLayout = (LinearLayout) findViewById(android.R.id.empty);
		linearLayout.setVisibility(View.GONE);
		LoadReportModules();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		subTitleTextView = (TextView) toolbar
				.findViewById(R.id.chatLatestUseTime);
		String bgColor = "#BEBEBE";
		subTitleTextView.setTextColor(Color.parseColor(bgColor));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// 返回键：取消并关闭页面
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Cancels a running load and drops the adapter so the next result builds and attaches a fresh
	 * one.
	 */
	private void LoadReportModules() {
		if (moduleListLoader != null) {
			moduleListLoader.cancel(true);
			moduleTypeListAdapter = null;
		}
		moduleListLoader = new ReportModuleListLoader();
		moduleListLoader.execute();
	}

	private class ReportModuleListLoader
			extends
			AsyncTask<Object, Object, List<ReportModuleListData>> {
		@Override
		protected List<ReportModuleListData> doInBackground(
				Object... params) {
			CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

			List<ReportModule> reportModules = companyAO
					.getReportModulesByCompanyId(companyId, corpIdList);

			List<Corp> corps = contactAO.getCorpList();

			// Maps each requested corp id to its Corp by scanning all corps; ids with no matching
			// corp stay out of the map.
			HashMap<String, Corp> corpName = new HashMap<String, Corp>();

			for (String corpId : corpIdList) {
				for (Corp corp : corps) {
					if (corpId.equals(corp.getCorpId())) {
						corpName.put(corpId, corp);
						break;
					}
				}
			}

			List<ReportModuleListData> moduleListDatas = new ArrayList<ReportModuleListData>();
			// Grouping follows the query order: a type 0 header row is added whenever a module's
			// corp differs from the previous module's. For example, modules from corps A, A, B
			// give header A, module, module, header B, module.
			if (reportModules.size() > 0) {
				String tempCorpId = new String("");
				String tempCorpName = new String("");
				String tempCorpLogo = new String("");
				for (ReportModule reportModule : reportModules) {
					if (!tempCorpId.equals(reportModule.getCorpId())) {
						ReportModuleListData sectionModuleListData = new ReportModuleListData();
						sectionModuleListData.setType(0);
						sectionModuleListData.setReportModule(reportModule);
						tempCorpId = reportModule.getCorpId();
						tempCorpName = corpName.get(tempCorpId).getShortName();
						tempCorpLogo = corpName.get(tempCorpId).getLogo();
						sectionModuleListData.setCorpName(tempCorpName);
						sectionModuleListData.setCorpLogo(tempCorpLogo);
						moduleListDatas.add(sectionModuleListData);
					}

					ReportModuleListData infoModuleListData = new ReportModuleListData();
					infoModuleListData.setType(1);
					infoModuleListData.setReportModule(reportModule);
					infoModuleListData.setCorpName(tempCorpName);
					infoModuleListData.setCorpLogo(tempCorpLogo);
					moduleListDatas.add(infoModuleListData);
				}

			}
			return moduleListDatas;
		}

		@Override
		protected void onPostExecute(
				List<ReportModuleListData> moduleListDatas) {
			// An empty result shows the empty layout and leaves any existing adapter in place.
			if (moduleListDatas.size() == 0) {
				linearLayout.setVisibility(View.VISIBLE);
			} else {
				// First result creates and attaches the adapter; later results replace its data.
				if (moduleTypeListAdapter == null) {
					moduleTypeListAdapter = new ReportModuleTypeListAdapter(
							CompanyReportModuleListActivity.this,
							R.layout.workflow_type_item, moduleListDatas);
					listView.setAdapter(moduleTypeListAdapter);
				} else {
					moduleTypeListAdapter.updateModule(moduleListDatas);
				}
			}
		}
	}

	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Reads the module from the tapped row's holder tag; only state 0 starts
			// CreateReportActivity with the module id as moduleid, and other states are ignored.
			ReportModuleTypeListAdapter.ModuleViewHolder viewHolder = (ReportModuleTypeListAdapter.ModuleViewHolder) v
					.getTag();
			ReportModule reportModule = viewHolder.reportModule;
			if (reportModule.getState() == 0) {
				Intent intent = new Intent();
				intent.setClass(CompanyReportModuleListActivity.this,
						CreateReportActivity.class);
				Bundle data = new Bundle();
				data.putLong("moduleid",
						reportModule.getId());
				intent.putExtras(data);
				startActivityForResult(intent, REQUESTCODEREPORT);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("resultCode", String.valueOf(resultCode));
		// RESULT_OK from any started activity closes this screen as well.
		if (resultCode == RESULT_OK) {
			finish();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	/**
	 * Row model for the adapter: type 0 is a corp header carrying the first module of its group,
	 * and type 1 is a module row. Both carry the corp's short name and logo.
	 */
	public class ReportModuleListData {
		private ReportModule reportModule;
		private int type;
		private String corpName;
		private String corpLogo;

		public ReportModule getReportModule() {
			return reportModule;
		}

		public void setReportModule(ReportModule reportModule) {
			this.reportModule = reportModule;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getCorpName() {
			return corpName;
		}

		public void setCorpName(String corpName) {
			this.corpName = corpName;
		}

		public String getCorpLogo() {
			return corpLogo;
		}

		public void setCorpLogo(String corpLogo) {
			this.corpLogo = corpLogo;
		}
	}
}
