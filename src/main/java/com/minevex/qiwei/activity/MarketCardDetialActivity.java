/*
 * Shows one market card passed in through the launching Intent: its tag as the toolbar title, its
 * balance, a QR code built from its URL, and the logo of a corp looked up by id in the local
 * contact database. The refresh menu item sends a request carrying the saved token, the corp id
 * and the card id. A successful reply replaces the card and redraws it through initInfo. Back
 * navigation returns the refreshed card as the result once a refresh has succeeded, and a canceled
 * result otherwise.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.GetMarketCardResponse;
import com.minevex.qiwei.http.models.GetMarketCorpCardRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetMarketCorpCardHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MarketCardDetialActivity extends BaseActivity {

    public static final String CARDINFO_EXTRA = "cardinfo";
    public static final String CURRENT_CORP = "corp";
    private RegProvider regProvider;
    private Toolbar toolbar;

    private GetMarketCardResponse.MyBusinessCardInfo cardInfo;
    private String token;
    private TextView titleTextView;
    private Corp currentCorp;

    private ProgressDialog operatProgressDialog;
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_card_detail);
        Tools.addActivity(this);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // A missing extras bundle or an unreadable parcel throws here and is swallowed, which
        // leaves cardInfo null so the setup block below is skipped.
        try {
            cardInfo = data.getParcelable(CARDINFO_EXTRA);
        } catch (Exception e) {
        }
        if (null != cardInfo) {
            regProvider = ProviderFactory.getRegProvider(this);
            token = regProvider.getString("token");
            String corpId = data.getString(CURRENT_CORP);
            // Without a corp id, currentCorp stays null: no logo is drawn and refresh requests
            // carry no corp id.
            if (null != corpId) {
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                currentCorp = contactAO.getSingleCorp(corpId);
            }
            // initToolbar must run before initInfo, because initInfo writes the card tag into the
            // titleTextView that initToolbar looks up.
            initToolbar();
            initInfo();
            initProgressDialog();
        }
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.market_card);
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

    private void initInfo() {
        // Replaces the fixed market_card title set in initToolbar with the card's own tag.
        titleTextView.setText(cardInfo.getTag());

        TextView balanceTextView = (TextView) findViewById(R.id.card_balance);
        // Concatenating with an empty string passes a String, so setText shows the balance as
        // text.
        balanceTextView.setText(""+cardInfo.getBalance());

        ImageView qrCodeImageView = (ImageView) findViewById(R.id.qrCodeImageView);
        // The QR bitmap is rebuilt from the card URL on every call, so a refreshed card with a new
        // URL gets a new code.
        Bitmap bitmap = Tools.createQrCodeBitimap(cardInfo.getUrl());
        qrCodeImageView.setImageBitmap(bitmap);

        ImageLoader imageLoader = ProviderFactory.getImageLoader();
        if (null != currentCorp) {
            String logoUrl = currentCorp.getLogo();
            RoundedImageView corpLogoImageView = (RoundedImageView) findViewById(R.id.corpImageView);
            imageLoader.displayImage(logoUrl, corpLogoImageView, ProviderFactory.getCorpLogoOptions());
        }
    }

    private void initProgressDialog() {
        operatProgressDialog = new ProgressDialog(this);
        operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner can be dismissed by the user while the request is still running;
        // processHttpSuccess dismisses it again inside a try.
        operatProgressDialog.setCancelable(true);
        operatProgressDialog.setMessage(this.getString(R.string.market_card_refresh));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // isRefresh is set only in processHttpSuccess after a code-0 reply, so the caller receives
        // the card under COPRCARD_INFO only when it was actually replaced.
        if (isRefresh) {
            Intent data = new Intent();
            data.putExtra("COPRCARD_INFO", cardInfo);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem refreshItem = menu.add("refresh");
        refreshItem.setIcon(R.drawable.menu_refresh_icon);
        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startRefreshQuest();
                // Returning false means the click is not reported as consumed by this listener.
                return false;
            }
        });
        MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private void startRefreshQuest() {
        operatProgressDialog.show();
        GetMarketCorpCardRequest request = new GetMarketCorpCardRequest();
        request.setToken(token);
        // The corp id is added only when the corp was resolved in onCreate.
        if (null != currentCorp) {
            request.setCorpId(currentCorp.getCorpId());
        }
        request.setId(cardInfo.getId());
        request.setType();
        GetMarketCorpCardHttpRequest httpRequest = new GetMarketCorpCardHttpRequest(null, this);
        httpRequest.startGetMarketCorpCard(request);
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds type 71 to the HTTP event types this activity handles, on top of those the base
        // class registers.
        needProcessedHttpTypes.add(71);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        try {
            operatProgressDialog.dismiss();
        } catch (Exception e) {
        }
        HttpResponse response = (HttpResponse) event.object;
        long code = response.getCode();
        // Only a code of 0 with response data replaces the card. Any other reply leaves the old
        // card on screen and isRefresh unchanged.
        if (code==0 && response.getResponseData()!=null) {
            cardInfo = (GetMarketCardResponse.MyBusinessCardInfo) response.getResponseData();
            isRefresh = true;
            initInfo();
        }

    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        // Closing the spinner here as well as in processHttpSuccess means it is closed on every
        // HTTP result the base class passes through this hook.
        try {
            operatProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
