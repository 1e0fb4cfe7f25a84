/*
 * Shows a company's reports on a month calendar, with a list of the reports filed on one selected
 * day grouped under a header per corp. The company id, name and corp id list come from the
 * launching intent. A ReportDataListLoader task then runs on the first load, on date clicks, on
 * month changes and from the Today button. Each loader requeries the whole month only when
 * initData is set or the calendar's month differs from the cached one; otherwise it filters the
 * cached month by date. Loaders share the month cache fields with the activity, and tapping a row
 * opens a report's details or the module list.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calendar.SpecialCalendarView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ReportDataListAdapter;
import com.minevex.qiwei.adapter.models.ReportDataListData;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompanyReportListActivity extends BaseActivity implements
		SpecialCalendarView.dateClickInterface, SpecialCalendarView.monthChangeInterface {
	private LinearLayout emptylinearLayout;
	private ListView listView;
	private ReportDataListAdapter adapter;
	/**
	 * Intent extra keys; CompanyReportModuleListActivity declares the same three values and reads
	 * them when this screen starts it.
	 */
	public static final String CURCOMPNYID = "companyid";
	public static final String CURCOMPNYNAME = "companyname";
	public static final String CORPIDS = "corpids";
	private String companyId;
	private String companyName;
	/**
	 * Corp ids from the intent; they filter the report query, key the corp lookup map and are
	 * passed on unchanged to the module list.
	 */
	private List<String> corpIdList;
	private Toolbar toolbar;
	private TextView titleTextView;
	private TextView subTitleTextView;
	/**
	 * Serves the first load, date clicks and the Today button; month changes use their own loader,
	 * so cancelling one never cancels the other.
	 */
	private ReportDataListLoader dataLoader;
	private ReportDataListLoader monthChangeDataLoader;
	private SpecialCalendarView calendarView;
	/**
	 * Report date strings that have at least one report in the cached month; handed to the
	 * calendar so it can mark those days.
	 */
	private Set<String> curMonthNotify = new HashSet<String>(); // 当前月的通知
	private List<ReportData> curMonthData; // 当前月下的所有通知,不在同样日期合并
	/**
	 * Month whose reports sit in curMonthData, in the form returned by getCurShowMonth; a
	 * different shown month forces a requery.
	 */
	private String curMonthStr = ""; // 当前显示的月份
	/**
	 * Forces the next loader to requery the month and refresh the calendar marks; cleared only
	 * after a non-empty result is shown.
	 */
	private boolean initData = true;
	/**
	 * Fallback selected date, today in yyyy-MM-dd taken once in onCreate; used whenever a loader
	 * is run without a date.
	 */
	private String curDateStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporthistory_list);
		Tools.addActivity(this);
		Intent intent = getIntent();
		// Extras are used without a null check, so the launching intent must carry them; CORPIDS
		// must be set because the loader iterates corpIdList.
		Bundle data = intent.getExtras();
		companyId = data.getString(CURCOMPNYID);
		companyName = data.getString(CURCOMPNYNAME);
		corpIdList = data.getStringArrayList(CORPIDS);
		initToolbar();
		titleTextView.setText(R.string.company_report_history);
		subTitleTextView.setText(companyName);
		calendarView = (SpecialCalendarView) findViewById(R.id.calendarView);
		calendarView.setFurtureEnable(false);
		calendarView.setDateClickListener(this);
		calendarView.setMonthClickListener(this);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(onListItemClickListener);
		listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory
				.getImageLoader(), false, true));
		emptylinearLayout = (LinearLayout) findViewById(android.R.id.empty);
		emptylinearLayout.setVisibility(View.GONE);

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		curDateStr = sdf.format(date);
		loadReportData();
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
	 * Cancels a running loader and drops the adapter so the next result builds a fresh one, then
	 * loads with today's date.
	 */
	private void loadReportData() {
		if (dataLoader != null) {
			dataLoader.cancel(true);
			adapter = null;
		}
		dataLoader = new ReportDataListLoader();
		dataLoader.execute(curDateStr);
	}

	private class ReportDataListLoader extends
			AsyncTask<String, Object, List<ReportDataListData>> {
		String curDate = "";

		@Override
		protected List<ReportDataListData> doInBackground(String... params) {
			CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			// Month bounds are read on the background thread, so they reflect whatever month the
			// calendar shows when the task runs.
			String startDate = calendarView.getShowStartDateofMonth();
			String lastDate = calendarView.getShowLastDateofMonth();
			if (params != null && params.length > 0) {
				curDate = params[0];
			}
			// The database is queried only on a first or forced load or when the shown month has
			// changed; a date click in the same month only refilters curMonthData.
			if (initData
					|| !curMonthStr.equals(calendarView.getCurShowMonth())) {
				curMonthData = companyAO.getReportData(
						1, companyId, startDate,
						lastDate, corpIdList);
				curMonthStr = calendarView.getCurShowMonth();
				// Rebuilt from the new month's reports; duplicate dates collapse into one entry.
				curMonthNotify = new HashSet<String>();
				if (curMonthData.size() > 0) {
					for (ReportData reportData : curMonthData) {
						curMonthNotify.add(reportData.getReportDate());
					}
				}
			}

			List<Corp> corps = contactAO.getCorpList();

			// Maps each requested corp id to its Corp by scanning all corps; ids with no match are
			// left out of the map.
			HashMap<String, Corp> corpName = new HashMap<String, Corp>();

			for (String corpId : corpIdList) {
				for (Corp corp : corps) {
					if (corpId.equals(corp.getCorpId())) {
						corpName.put(corpId, corp);
						break;
					}
				}
			}

			// 数据集合，这个集合包含所有要显示的列表
			List<ReportDataListData> ReportDataListDatas = new ArrayList<ReportDataListData>();
			// Grouping follows query order: a type 0 header row is added whenever a matching
			// report's corp differs from the previous match. For example, matches from corps A, A,
			// B give header A, report, report, header B, report.
			if (curMonthData.size() > 0) {
				String tempCorpId = new String("");
				String tempCorpName = new String("");
				String tempCorpLogo = new String("");
				String selectDate = curDate;
				if (curDate.trim().length() == 0) {
					selectDate = curDateStr;
				}
				for (ReportData reportData : curMonthData) {
					String dataReportDate = reportData.getReportDate();
					// Dates are compared as exact strings, so selectDate must have the same format
					// as getReportDate.
					if (dataReportDate.equals(selectDate)) {
						if (!tempCorpId.equals(reportData.getCorpId())) {
							ReportDataListData sectionModuleListData = new ReportDataListData();
							sectionModuleListData.setType(0);
							sectionModuleListData.setReportData(reportData);
							tempCorpId = reportData.getCorpId();
							tempCorpName = corpName.get(tempCorpId)
									.getShortName();
							tempCorpLogo = corpName.get(tempCorpId).getLogo();
							sectionModuleListData.setCorpName(tempCorpName);
							sectionModuleListData.setCorpLogo(tempCorpLogo);
							ReportDataListDatas.add(sectionModuleListData);
						}

						ReportDataListData infoListData = new ReportDataListData();
						infoListData.setType(1);
						infoListData.setReportData(reportData);
						infoListData.setCorpName(tempCorpName);
						infoListData.setCorpLogo(tempCorpLogo);
						ReportDataListDatas.add(infoListData);
					}
				}
			}

			// Two rows always close the list: a type 3 spacer with no report and a type 2 row
			// holding a placeholder ReportData with id -100. The list therefore always has at
			// least two rows.
			ReportDataListData marginListData = new ReportDataListData();
			marginListData.setType(3);
			marginListData.setReportData(null);
			ReportDataListDatas.add(marginListData);

			ReportDataListData createListData = new ReportDataListData();
			createListData.setType(2);
			ReportData reportData = new ReportData();
			reportData.setId(-100L);
			createListData.setReportData(reportData);
			ReportDataListDatas.add(createListData);
			return ReportDataListDatas;
		}

		@Override
		protected void onPostExecute(List<ReportDataListData> ListDatas) {
			// Calendar marks are refreshed only on a first or forced load, or when the loader got
			// no date, as after a month change or Today within the shown month.
			if (initData || curDate.trim().length() == 0) {
				calendarView.updateNotityData(curMonthNotify);
			}

			if (ListDatas.size() == 0) {
				emptylinearLayout.setVisibility(View.VISIBLE);
			} else {
				emptylinearLayout.setVisibility(View.GONE);
				// A null adapter, left by whoever cancelled the previous loader, makes this result
				// build and attach a new one; otherwise the existing adapter's data is replaced.
				if (adapter == null) {
					adapter = new ReportDataListAdapter(
							CompanyReportListActivity.this,
							R.layout.workflow_type_item, ListDatas);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(ListDatas);
				}
				initData = false;
			}
		}
	}

	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Type 1 rows are reports: the report comes from the row's holder tag and its id is
			// sent as reportid. A type 2 row opens the module list with this screen's extras; the
			// cast holds because corpIdList came from getStringArrayList. Other row types do
			// nothing.
			if (adapter.getItemViewType(position) == 1) {
				ReportDataListAdapter.InfoViewHolder viewHolder = (ReportDataListAdapter.InfoViewHolder) v.getTag();
				ReportData reportData = viewHolder.reportData;
				Intent intent = new Intent();
				intent.setClass(CompanyReportListActivity.this,
						CompanyReportDetailActivity.class);
				Bundle data = new Bundle();
				data.putLong("reportid", reportData.getId());
				intent.putExtras(data);
				startActivity(intent);
			} else if (adapter.getItemViewType(position) == 2) {
				Intent reportModuleIntent = new Intent();
				reportModuleIntent.setClass(CompanyReportListActivity.this,
						CompanyReportModuleListActivity.class);
				Bundle data = new Bundle();
				data.putString(CURCOMPNYID, companyId);
				data.putString(CURCOMPNYNAME, companyName);
				data.putStringArrayList(CORPIDS,
						(ArrayList<String>) corpIdList);
				reportModuleIntent.putExtras(data);
				startActivity(reportModuleIntent);

			}
		}
	};

	@Override
	public void dateClick(String dateStr) {

		if (dataLoader != null) {
			dataLoader.cancel(true);
			adapter = null;
		}
		dataLoader = new ReportDataListLoader();
		// Drops everything after the last '-' of the calendar's string and uses the rest as the
		// selected date; a string without '-' makes substring throw.
		String s = dateStr.substring(0, dateStr.lastIndexOf("-"));
		dataLoader.execute(s);
	}

	@Override
	public void monthChange() {

		// No date is passed, so the loader falls back to curDateStr; the new month differs from
		// curMonthStr, so it requeries and refreshes the marks while keeping the current adapter.
		if (monthChangeDataLoader != null) {
			monthChangeDataLoader.cancel(true);
		}
		monthChangeDataLoader = new ReportDataListLoader();
		monthChangeDataLoader.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	// 在actionbar上添加“今天”按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds an always-visible Today action that brings the calendar back to the current month.
		MenuItem aMenuItemForCapture = menu.add("今天");
		aMenuItemForCapture.setIcon(null);
		aMenuItemForCapture.setTitle("今天");

		MenuItemCompat.setShowAsAction(aMenuItemForCapture,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		aMenuItemForCapture
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						skipCurMonth();
						return true;
					}
				});
		return super.onCreateOptionsMenu(menu);
	}

	private void skipCurMonth() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sysDate = sdf.format(date);
		String curshowDate = calendarView.getShowStartDateofMonth();
		// Both dates are cut at their last '-', so yyyy-MM-dd becomes yyyy-MM and only year and
		// month are compared.
		String sysDateMonth = sysDate.substring(0, sysDate.lastIndexOf("-"));
		if (curshowDate.substring(0, curshowDate.lastIndexOf("-")).equals(
				sysDateMonth)) {
			// Same month: clears the calendar selection and loads without a date, so the cached
			// month is filtered by curDateStr; the previous loader is not cancelled here.
			calendarView.setSelectPositon(-1);
			dataLoader = new ReportDataListLoader();
			dataLoader.execute();
		} else {
			// Other month: moves the calendar to today and sets initData, so the new loader
			// requeries today's month and refreshes the marks even though it was given a date.
			calendarView.enterCurDay();
			if (dataLoader != null) {
				dataLoader.cancel(true);
				adapter = null;
			}
			initData = true;
			dataLoader = new ReportDataListLoader();
			dataLoader.execute(sysDate);
		}
	}
}
