/*
 * Fetches a company's marketing campaigns over HTTP and lists them grouped under month headers.
 * onCreate reads the corp id and a flag from the intent, then loadCampaigns shows a spinner and
 * sends the request. The result comes back through preProcessHttpResult, which closes the spinner,
 * and processHttpSuccess, which hands the list to processCampaignsData to build header and item
 * rows for MarketCampaignListAdapter. When opened with the advertisement flag, tapping a campaign
 * returns it to the caller; otherwise the tap opens a web preview. Back and the toolbar arrow both
 * finish with RESULT_CANCELED.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.MarketCampaignListAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.advertisement.Campaign;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.CorpMarketCampaignGetRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CorpMarketCampaignGetHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class ClientMarketCampaignActivity extends BaseActivity {

    private RegProvider regProvider;

    private Toolbar toolbar;
    private TextView titleTextView;
    private ListView listView;
    private LinearLayout emptylinearLayout;
    private ProgressDialog operatProgressDialog;

    private String selectCorpId;
    private Corp selectcorp;
    private String token;
    /**
     * True when launched with COMEIN_EDIT_ADVERTISEMENT set, which switches item clicks from
     * previewing to picking.
     */
    private boolean comeinAdv;

    //传递参数key
    public static final String SELECT_CORPID = "corpid";
    public static final String COMEIN_EDIT_ADVERTISEMENT = "advertisement";

    private MarketCampaignListAdapter campaignListAdapter = null;
    public static final String CAMPAGIN_INFO = "campagin";

    /**
     * Row model for the list. Section type 0 is a month header whose Campaign carries only the
     * month key as its title and whose count is the number of campaigns under it. Type 1 is a
     * campaign row, whose count stays 0.
     */
    public class CampaignData {
        private Campaign data;
        private int type;
        private int count;

        public Campaign getData() {
            return data;
        }

        public void setData(Campaign data) {
            this.data = data;
        }

        public int getSectionType() {
            return type;
        }

        public void setSectionType(int type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            MarketCampaignListAdapter.CampaignViewHolder campaignViewHolder = (MarketCampaignListAdapter.CampaignViewHolder) v.getTag();
            Campaign campaign = campaignViewHolder.data;
            if(comeinAdv) {//添加活动消息
                // Puts the chosen campaign on the launching intent under CAMPAGIN_INFO and returns
                // that intent to the caller with RESULT_OK.
                setResult(RESULT_OK, getIntent().putExtra(CAMPAGIN_INFO, campaign));
                finish();
            }else {
                Intent intent = new Intent(ClientMarketCampaignActivity.this, MarketCampaignPreviewActivity.class);
                Bundle data = new Bundle();
                // The preview URL is the base preview URL followed directly by the campaign id.
                String loadurl = new String(QiWei.MarketCampaignPreviewUrl + campaign.getId());
                data.putString("url_val", loadurl);
                intent.putExtras(data);
                startActivity(intent);
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_market_list);

        Tools.addActivity(this);

        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;

        initToolbar();

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        // getExtras() must be non-null.
        selectCorpId = data.getString(SELECT_CORPID);
        comeinAdv = data.getBoolean(COMEIN_EDIT_ADVERTISEMENT,false);

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        selectcorp = contactAO.getSingleCorp(selectCorpId);

        regProvider = ProviderFactory.getRegProvider(this);
        token = regProvider.getString("token");

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), false, true));
        listView.setOnItemClickListener(onListItemClickListener);

        // Unlike the draft screen, this list comes from the server, so nothing shows until the
        // response arrives.
        loadCampaigns();

    }

    private void initToolbar() {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText("营销活动");
        View tipView = toolbar.findViewById(R.id.chatLatestUseTime);
        tipView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A caller waiting for a picked campaign gets RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                ClientMarketCampaignActivity.this.finish();
            }
        });

    }

    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(this);
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.phone_paper_get_detail));
    }

    private void loadCampaigns() {
        // The dialog is created on first use and reused for later loads.
        if (operatProgressDialog == null) {
            initProgressDialog();
        }
        operatProgressDialog.show();
        CorpMarketCampaignGetRequest getRequest = new CorpMarketCampaignGetRequest();
        getRequest.setCorpId(selectCorpId);
        getRequest.setToken(token);
        CorpMarketCampaignGetHttpRequest httpRequest = new CorpMarketCampaignGetHttpRequest(null,this);
        httpRequest.startCorpMarketCampaign(getRequest);
    }


    /**
     * Rebuilds the rows from the server list. For results A (month M1), B (M2) and C (M2), the
     * walk goes C, B, then A. It yields [header M1 count 1, A, header M2 count 2, B, C].
     */
    private void processCampaignsData(ArrayList<Campaign> results) {
        ArrayList<CampaignData> listDatas = new ArrayList<>();
        int count = 0;
        if (results != null && results.size()>0) {
            // The month key is the date string with its text after the last '-' removed. The
            // string must contain '-', or substring(0, -1) throws.
            String befdateSection = StringUtils.getDateStrFromLong2(results.get(results.size()-1).getTimestamp());
            befdateSection = befdateSection.substring(0, befdateSection.lastIndexOf("-"));
            // Walks from the last result to the first and inserts each row at index 0. This keeps
            // the server order while each header lands above the rows already collected for its
            // month.
            for (int i = results.size() - 1; i >= 0; i--) {
                Campaign campaign = results.get(i);
                long curTimestampe = campaign.getTimestamp();
                String dateSection = StringUtils.getDateStrFromLong2(curTimestampe);
                dateSection = dateSection.substring(0, dateSection.lastIndexOf("-"));

                //先添加跨月的
                if (!dateSection.equals(befdateSection)) {
                    // When the month changes, the finished group's header goes above that group
                    // with its count. The counter then restarts for the new month.
                    CampaignData dateSectionData = new CampaignData();
                    dateSectionData.setSectionType(0);

                    Campaign data = new Campaign();
                    data.setTitle(befdateSection);
                    dateSectionData.setCount(count);
                    dateSectionData.setData(data);

                    listDatas.add(0, dateSectionData);

                    befdateSection = dateSection;
                    count = 0;
                }

                CampaignData InfoData = new CampaignData();
                InfoData.setSectionType(1);
                InfoData.setData(campaign);
                listDatas.add(0, InfoData);

                count++;
                if (i == 0) {//添加最后一个分区
                    // The first result ends the walk, so its month also gets a header. With a
                    // single campaign, this is the only header, with count 1.
                    CampaignData dateSectionData = new CampaignData();
                    dateSectionData.setSectionType(0);

                    Campaign data = new Campaign();
                    data.setTitle(dateSection);
                    dateSectionData.setCount(count);
                    dateSectionData.setData(data);
                    listDatas.add(0, dateSectionData);

                }
            }
        }
        // Null or empty results leave listDatas empty, so the empty view is shown and the adapter
        // is not touched.
        if (listDatas.size() == 0) {
            emptylinearLayout = (LinearLayout) findViewById(android.R.id.empty);
            emptylinearLayout.setVisibility(View.VISIBLE);

        } else {
            emptylinearLayout = (LinearLayout) findViewById(android.R.id.empty);
            emptylinearLayout.setVisibility(View.GONE);

            // The adapter is created once and refilled with updateDatas on later calls.
            if (campaignListAdapter == null) {
                campaignListAdapter = new MarketCampaignListAdapter(
                        ClientMarketCampaignActivity.this, R.layout.campaign_list_item, listDatas);
            } else {
                campaignListAdapter.updateDatas(listDatas);
            }

            listView.setAdapter(campaignListAdapter);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_CANCELED before finishing, and the key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {

        HttpResponse response = (HttpResponse) event.object;
        long code = response.getCode();
        if (code == 0 && response.getResponseData() != null) {
            ArrayList<Campaign> campaignsData = (ArrayList<Campaign>) response.getResponseData();
            processCampaignsData(campaignsData);
        }
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        try {
            operatProgressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds 59 to needProcessedHttpTypes after the base class fills it.
        needProcessedHttpTypes.add(59);
    }
}
