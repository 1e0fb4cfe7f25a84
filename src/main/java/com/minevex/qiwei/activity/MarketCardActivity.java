/*
 * Shows the marketing cards of one corp in a sectioned list and lets the user open each card in
 * detail. onCreate reads the corp id and the stored token, shows a spinner and sends one card
 * request. The response reaches processHttpSuccess, which passes the cards to processCardInfos to
 * build section rows and a new MarketCardAdapter. Tapping a row opens MarketCardDetialActivity
 * with request code 1 and remembers the tapped position, and a card returned from there replaces
 * the one at that position in the adapter.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.MarketCardAdapter;
import com.minevex.qiwei.http.models.GetMarketCardRequest;
import com.minevex.qiwei.http.models.GetMarketCardResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetMarketCardHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * @ClassName: MarketCardActivity
 * @Description: 营销名片列表
 */
public class MarketCardActivity extends BaseActivity {
    /**
     * Intent extra key for the corp id; onCreate reads it from the extras bundle, which callers
     * must supply.
     */
    public static final String SELECT_CORPID = "corpid";

    private Toolbar toolbar;
    private TextView titleTextView;

    private MarketCardAdapter marketCardAdapter;
    private RegProvider regProvider;
    private ProgressDialog operatProgressDialog;
    private LinearLayout emptylinearLayout;
    private ListView listView;
    private String selectCorpId;
    private String token;
    /**
     * Adapter position of the last tapped row, read back in onActivityResult; positions count
     * section header rows too.
     */
    private int curClickPostion;

    /**
     * @param savedInstanceState
     * @Title: onCreate
     * @Description: 查询该团队名片
     * @return_type: void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_market_list);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);

        initToolbar();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        selectCorpId = bundle.getString(SELECT_CORPID);

        regProvider = ProviderFactory.getRegProvider(this);
        token = regProvider.getString("token");

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(onListItemClickListener);
        // Image loading pauses during a fling but not during a slow scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(), false, true));

        emptylinearLayout = (LinearLayout) findViewById(android.R.id.empty);
        // The empty view stays hidden until a successful response carries no cards; an error code
        // or null data leaves it hidden.
        emptylinearLayout.setVisibility(View.GONE);

        initProgressDialog();
        loadMarketCardData();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.market_card);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        // 使用自定义的Toolbar时需add下面几行
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketCardActivity.this.finish();
            }
        });
    }

    /**
     * The dialog is built once here and shown by loadMarketCardData, so this must run before the
     * first load.
     */
    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(this);
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(getString(R.string.http_request_title));
    }

    private void loadMarketCardData() {
        operatProgressDialog.show();
        GetMarketCardRequest getMarketCardRequest = new GetMarketCardRequest();
        getMarketCardRequest.setToken(token);
        getMarketCardRequest.setCorpId(selectCorpId);
        getMarketCardRequest.setType();

        // The request is sent without waiting; its result comes back through processHttpSuccess or
        // preProcessHttpResult.
        GetMarketCardHttpRequest getMarketCardHttpRequest = new GetMarketCardHttpRequest(null, this);
        getMarketCardHttpRequest.startGetMarketCard(getMarketCardRequest);
    }

    /**
     * 列表项目点击监听
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            curClickPostion = position;
            // The card is taken from the row view's holder rather than from a list index.
            MarketCardAdapter.CardViewHolder cardinfoHolder = (MarketCardAdapter.CardViewHolder) v.getTag();
            GetMarketCardResponse.MyBusinessCardInfo cardInfo = cardinfoHolder.cardInfo;

            Intent intent = new Intent(MarketCardActivity.this, MarketCardDetialActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(MarketCardDetialActivity.CARDINFO_EXTRA, cardInfo);
            bundle.putString(MarketCardDetialActivity.CURRENT_CORP, selectCorpId);
            intent.putExtras(bundle);
            // Request code 1 is the one onActivityResult checks before updating the tapped row.
            startActivityForResult(intent, 1);
        }
    };

    /**
     * 处理名片结构
     *
     * @param cardInfos
     */
    private void processCardInfos(ArrayList<GetMarketCardResponse.MyBusinessCardInfo> cardInfos) {
        // Null or empty input shows the empty view and leaves any earlier adapter in place.
        if (cardInfos != null && cardInfos.size() != 0) {
            // 分出专属营销卡集合
            ArrayList<CardListData> cardActiveinfos = new ArrayList<>();
            // 分出通用营销卡集合
            ArrayList<CardListData> cardCommoninfos = new ArrayList<>();

            for (GetMarketCardResponse.MyBusinessCardInfo cardInfo : cardInfos) {
                CardListData cardListData = new CardListData();
                cardListData.setSectionType(MarketCardAdapter.CARD_TYPE_INFO);
                cardListData.setData(cardInfo);
                // A target manager of "0" files the card as common and any other value as
                // exclusive; the value must not be null.
                if (cardInfo.getTargetManager().equals("0")){
                    cardCommoninfos.add(cardListData);
                }else {
                    cardActiveinfos.add(cardListData);
                }
            }

            // Example: cards with target managers "0", "5", "0" give five rows: the exclusive
            // header with total 1, the "5" card, the common header with total 2, then the two "0"
            // cards. Exclusive rows always come first, and a group with no cards gets no header.
            ArrayList<CardListData> commoncardList = new ArrayList<>();
            // 加入专属营销卡集合
            if (cardActiveinfos.size() > 0) {
                CardListData cardListData = new CardListData();
                cardListData.setSectionType(MarketCardAdapter.CARD_TYPE_SECTION);
                GetMarketCardResponse.MyBusinessCardInfo  sectionInfo = new GetMarketCardResponse.MyBusinessCardInfo();
                sectionInfo.setTag("我的专属营销卡");
                sectionInfo.setTotal(cardActiveinfos.size());
                cardListData.setData(sectionInfo);
                // The header goes in at index 0 so it sits above its group; its total was taken
                // before insertion, so it counts cards only.
                cardActiveinfos.add(0, cardListData);
                commoncardList.addAll(cardActiveinfos);
            }

            // 加入通用营销卡集合
            if (cardCommoninfos.size() > 0) {
                CardListData cardListData = new CardListData();
                cardListData.setSectionType(MarketCardAdapter.CARD_TYPE_SECTION);
                GetMarketCardResponse.MyBusinessCardInfo  sectionInfo = new GetMarketCardResponse.MyBusinessCardInfo();
                sectionInfo.setTag("团队通用营销卡");
                sectionInfo.setTotal(cardCommoninfos.size());
                cardListData.setData(sectionInfo);
                cardCommoninfos.add(0, cardListData);
                commoncardList.addAll(cardCommoninfos);
            }

            emptylinearLayout.setVisibility(View.GONE);
            // A fresh adapter replaces the old one on each successful load.
            marketCardAdapter = new MarketCardAdapter(MarketCardActivity.this, R.layout.market_card_info, commoncardList);
            listView.setAdapter(marketCardAdapter);
        } else {
            emptylinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The detail screen's reply carries the edited card under "COPRCARD_INFO"; if none is
            // present the row stays as it was.
            GetMarketCardResponse.MyBusinessCardInfo cardInfo = data.getParcelableExtra("COPRCARD_INFO");
            if (cardInfo != null) {
                marketCardAdapter.updateCardInfo(curClickPostion, cardInfo);
            }
        }
    }

    /**
     * 初始化HTTP请求Map
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds HTTP type 64 to the types handled here, so card responses reach processHttpSuccess.
        needProcessedHttpTypes.add(Integer.valueOf(64));
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        HttpResponse response = (HttpResponse) event.object;
        // Exceptions from dismiss are swallowed so the response is still handled.
        try {
            operatProgressDialog.dismiss();
        } catch (Exception ex) {
        }

        long code = response.getCode();
        // The response data is cast to a list of cards; a non-zero code or null data leaves the
        // screen unchanged.
        if (code == 0L && response.getResponseData() != null) {
            processCardInfos((ArrayList<GetMarketCardResponse.MyBusinessCardInfo>) response
                    .getResponseData());
        }
    }

    /**
     * 如果不是HTTP成功则进行失败处理
     *
     * @param event HTTP相应的事件及返回值对象
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        // Only hides the spinner; nothing is retried and the empty view is not shown.
        try {
            operatProgressDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * One list row, either a card or a section header whose data holds only a tag and a total; the
     * type marks which of the two it is.
     */
    public class CardListData {
        private int type;
        private GetMarketCardResponse.MyBusinessCardInfo data;

        public GetMarketCardResponse.MyBusinessCardInfo getData() {
            return data;
        }

        public void setData(GetMarketCardResponse.MyBusinessCardInfo data) {
            this.data = data;
        }

        public int getSectionType() {
            return type;
        }

        /**
         * 1普通内容 0标题
         *
         * @param type
         */
        public void setSectionType(int type) {
            this.type = type;
        }
    }

}
