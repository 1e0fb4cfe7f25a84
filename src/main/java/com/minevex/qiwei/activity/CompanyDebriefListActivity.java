/*
 * Lists one company's reports grouped by corp and opens a report's detail screen when one is
 * tapped. onCreate reads the company id, company name and corp id list from the intent, sets the
 * toolbar title and subtitle, hides the empty view, and starts a background loader. The loader
 * queries the reports and the corp list, then builds flat rows: a section header (type 0) each
 * time the corp id changes from the previous report, followed by one info row (type 1) per report.
 * onPostExecute shows the empty view when there are no rows, and otherwise creates the adapter or
 * passes it the new data.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ReportDataListAdapter;
import com.minevex.qiwei.adapter.models.ReportDataListData;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公司汇报列表
 */
public class CompanyDebriefListActivity extends BaseActivity {

    public static final String CORPIDS = "corpids";
    public static final String CURCOMPNYID = "companyid";
    public static final String CURCOMPNYNAME = "companyname";
    private Toolbar toolbar;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private LinearLayout linearLayout;
    private String companyId;
    private ListView listView;
    private List<String> corpIdList;
    private ReportDataListAdapter adapter;
    private CompanyDebriefListActivity.ReportDataListLoader dataLoader;
    /**
     * Only info rows (type 1) react to taps; the row's view holder tag supplies the ReportData,
     * whose id is passed to the detail screen under "reportid". Header rows are ignored.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (adapter.getItemViewType(position) == 1) {
                ReportDataListAdapter.InfoViewHolder viewHolder = (ReportDataListAdapter.InfoViewHolder) v.getTag();
                ReportData reportData = viewHolder.reportData;
                Intent intent = new Intent();
                intent.setClass(CompanyDebriefListActivity.this, CompanyReportDetailActivity.class);
                Bundle b = new Bundle();
                b.putLong("reportid", reportData.getId());
                intent.putExtras(b);
                CompanyDebriefListActivity.this.startActivity(intent);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportmodule_list);
        Tools.addActivity(this);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        companyId = b.getString(CompanyDebriefListActivity.CURCOMPNYID);
        String companyName = b.getString(CompanyDebriefListActivity.CURCOMPNYNAME);
        // This list both filters the report query and limits which corps get a name and logo; it
        // must not be null, because the loader iterates it.
        corpIdList = b.getStringArrayList(CompanyDebriefListActivity.CORPIDS);
        initToolbar();
        titleTextView.setText(R.string.company_debrief);
        subTitleTextView.setText(companyName);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onListItemClickListener);
        linearLayout = (LinearLayout) findViewById(android.R.id.empty);
        // The empty view stays hidden until the loader returns zero rows.
        linearLayout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.empty_workflow_text)).setText("暂无事项");
        this.loadReportData();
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
                // Leaving through the navigation icon reports RESULT_CANCELED to the caller.
                CompanyDebriefListActivity.this.setResult(Activity.RESULT_CANCELED);
                CompanyDebriefListActivity.this.finish();
            }
        });
    }

    private void loadReportData() {
        // A running loader is cancelled, so its onPostExecute never runs, and adapter is cleared
        // so the new loader's result builds a fresh adapter.
        if (dataLoader != null) {
            dataLoader.cancel(true);
            adapter = null;
        }
        dataLoader = new ReportDataListLoader();
        dataLoader.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }


    private class ReportDataListLoader extends AsyncTask<Object, Object, List<ReportDataListData>> {

        @Override
        protected List<ReportDataListData> doInBackground(Object... params) {
            CompanyAO companyAO = new CompanyAO(ProviderFactory.getConn());
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // Section headers are emitted whenever the corp id changes, so a corp whose reports
            // are not contiguous in this list gets more than one header.
            List<ReportData> reportDatas = companyAO.getReportData(2, companyId, corpIdList);
            List<Corp> corps = contactAO.getCorpList();
            HashMap<String, Corp> corpName = new HashMap<String, Corp>();
            // Builds a lookup from corp id to the first Corp with that id; requested ids with no
            // matching Corp are left out of the map.
            for (String corpId : corpIdList) {
                for (Corp corp : corps) {
                    if (corpId.equals(corp.getCorpId())) {
                        corpName.put(corpId, corp);
                        break;
                    }
                }
            }
            List<ReportDataListData> reportDataListDatas = new ArrayList<ReportDataListData>();
            if (reportDatas.size() > 0) {
                // Starting from an empty id makes the first report open a section.
                String tempCorpId = new String("");
                String tempCorpName = new String("");
                String tempCorpLogo = new String("");
                for (ReportData reportData : reportDatas) {
                    // Example: reports for corps A, A and B produce the rows header A, info, info,
                    // header B, info.
                    if (!tempCorpId.equals(reportData.getCorpId())) {
                        ReportDataListData sectionModuleListData = new ReportDataListData();
                        sectionModuleListData.setType(0);
                        sectionModuleListData.setReportData(reportData);
                        tempCorpId = reportData.getCorpId();
                        tempCorpName = corpName.get(tempCorpId).getShortName();
                        tempCorpLogo = corpName.get(tempCorpId).getLogo();
                        sectionModuleListData.setCorpName(tempCorpName);
                        sectionModuleListData.setCorpLogo(tempCorpLogo);
                        reportDataListDatas.add(sectionModuleListData);
                    }
                    // Each info row carries the name and logo of the section it belongs to.
                    ReportDataListData infoListData = new ReportDataListData();
                    infoListData.setType(1);
                    infoListData.setReportData(reportData);
                    infoListData.setCorpName(tempCorpName);
                    infoListData.setCorpLogo(tempCorpLogo);
                    reportDataListDatas.add(infoListData);
                }
            }
            return reportDataListDatas;
        }

        @Override
        protected void onPostExecute(List<ReportDataListData> ListDatas) {
            // No rows means the empty view is shown, and the list keeps whatever adapter it
            // already had.
            if (ListDatas.size() == 0) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                // adapter is null on the first load and after loadReportData resets it; otherwise
                // the existing adapter gets the new rows.
                if (adapter == null) {
                    adapter = new ReportDataListAdapter(CompanyDebriefListActivity.this, R.layout.workflow_type_item, ListDatas);
                    listView.setAdapter(adapter);
                } else {
                    adapter.updateData(ListDatas);
                }
            }
        }
    }
}
