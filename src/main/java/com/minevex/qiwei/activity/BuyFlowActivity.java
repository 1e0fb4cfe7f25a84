/*
 * Lets the user buy traffic for a corp and reports the corp's balance. Each onResume fetches the
 * balance, and the balance response (event type 49) then fetches the subject list; the subject
 * response (type 50) fills in price, traffic and the count limit. The user changes the count
 * between 1 and maxSubjectCount, and onStartBuy stores the current balance and opens
 * PaymentActivity. A successful payment sets isPayment, and the balance refetched on return is
 * compared with the stored balance to decide whether to offer a restart. Both responses arrive
 * through processHttpSuccess and write the shared price, count and balance fields.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.http.models.CorpGetBalanceRequest;
import com.minevex.qiwei.http.models.CorpGetBalanceResponse;
import com.minevex.qiwei.http.models.CorpGetSubjectsResposne;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CorpGetBalanceHttpRequest;
import com.minevex.qiwei.http.requests.CorpGetSubjectsHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

public class BuyFlowActivity extends BaseActivity {

    private final static String TAG = "BuyFlowActivity";

    public final static String ACTION_EXTRA_CORP_ID = "corp_id";
    /**
     * Key under which onStartBuy stores the balance in RegProvider, read back when the next
     * balance response arrives.
     */
    public final static String LAST_BALANCE = "last_balance";

    /**
     * Request code for PaymentActivity; onActivityResult looks only at the result code.
     */
    public final static int RC_BUY_FLOW = 10006;

    /**
     * Set by onActivityResult and read in the next balance response to decide on the restart
     * dialog.
     */
    private boolean isPayment;

    private ActionBar mActionBar;
    private TextView balanceTextView;
    private TextView countTextView;
    private TextView priceTextView;
    private TextView totalPriceTextView;
    private TextView flowTextView;

    private ProgressDialog getSubjectProgressDialog;
    private ProgressDialog getBalanceProgressDialog;

    private Context mContext;

    private Toolbar toolbar;
    private TextView titleTextView;

    private String mCorpId;
    private String subjectName;
    private String subjectBody;
    private int subjectTraffic;
    /**
     * Upper limit for goodCount. It starts at 1, so the plus button does nothing until the subject
     * response supplies the real maximum.
     */
    private int maxSubjectCount;
    /**
     * Balance minus unsold amount, shown with an "M" suffix and saved under LAST_BALANCE before
     * buying.
     */
    private int balance;
    private int goodCount;
    private double goodPrice;
    private double totalPrice;

    private boolean isNeedGetSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_flow);
        keepEventBusType = 2;

        Tools.addActivity(this);

        mContext = this;

        initToolbar();

        isPayment = false;
        //是否需要获取或者刷新订制(服务)内容
        isNeedGetSubject = true;
        mCorpId = null;
        balanceTextView = (TextView)findViewById(R.id.balanceTextView);

        goodCount = 1;
        countTextView = (TextView)findViewById(R.id.countTextView);
        countTextView.setText(goodCount+"");

        // Placeholder values shown until the subject response arrives: price 0.00, traffic 0, so
        // the total is 0.00 * 1 = 0.00.
        goodPrice = 0.00;
        String mPrice = mContext.getString(R.string.zll_price_str);
        String priceStr = String.format(mPrice, goodPrice);
        priceTextView = (TextView)findViewById(R.id.priceTextView);
        priceTextView.setText(priceStr);

        subjectTraffic = 0;
        String mContain = mContext.getString(R.string.zll_contain_flow);
        String containStr = String.format(mContain, subjectTraffic);
        flowTextView = (TextView)findViewById(R.id.flowTextView);
        flowTextView.setText(containStr);

        totalPrice = goodPrice*goodCount;
        String mTotalPrice = String.format(mPrice, totalPrice);
        totalPriceTextView = (TextView)findViewById(R.id.totalPriceTextView);
        totalPriceTextView.setText(mTotalPrice);

        maxSubjectCount = 1;

        // With no extras mCorpId stays null and is sent as null in the balance request.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mCorpId = bundle.getString(ACTION_EXTRA_CORP_ID);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.zll_buy_flow);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//不显示工具栏Title
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs on first show and on every return, including from PaymentActivity. Android delivers
     * onActivityResult before onResume, so isPayment is already updated when this refetch is sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startGetUserBalance();
    }

    /**
     * The result depends on the locally stored recharge total for all corps, not on whether a
     * purchase happened on this screen: any total above 0.00 reports RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        if(contactAO.getSumOfCorpTotalRecharge() > 0.00){
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    public void onShowUserProtocal(View view){
    }

    /**
     * The response is delivered as event type 50 to processHttpSuccess, which also dismisses this
     * dialog.
     */
    private void startGetSubject(){
        showGetSubjectProgressDialog();
        CorpGetSubjectsHttpRequest httpRequest = new CorpGetSubjectsHttpRequest(null, this);
        httpRequest.startGetCorpSubjects();
    }

    /**
     * The one dialog instance is reused across calls. Back can cancel it but an outside touch
     * cannot, and cancelling only hides it; the request keeps running.
     */
    private void showGetSubjectProgressDialog(){
        if(getSubjectProgressDialog == null){
            getSubjectProgressDialog = new ProgressDialog(mContext);
        }
        getSubjectProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getSubjectProgressDialog.setMessage(mContext.getString(R.string.zll_get_subject));
        getSubjectProgressDialog.setCanceledOnTouchOutside(false);
        getSubjectProgressDialog.setCancelable(true);
        getSubjectProgressDialog.show();
    }

    private void dismissGetSubjectProgressDialog(){
        if(getSubjectProgressDialog != null) getSubjectProgressDialog.dismiss();
    }

    /**
     * Count never goes below 1. Example: count 3 at price 10.0 becomes 2 with a total of 20.0.
     */
    public void onStartSubtract(View view){
        if(goodCount == 1) return;
        goodCount --;
        countTextView.setText(goodCount+"");
        String mPrice = mContext.getString(R.string.zll_price_str);
        totalPrice = goodPrice*goodCount;
        String mTotalPrice = String.format(mPrice, totalPrice);
        totalPriceTextView = (TextView)findViewById(R.id.totalPriceTextView);
        totalPriceTextView.setText(mTotalPrice);
    }

    /**
     * Count stops at maxSubjectCount, so with the initial maximum of 1 this does nothing.
     */
    public void onStartPlus(View view){
        if(goodCount == maxSubjectCount) return;
        goodCount ++;
        countTextView.setText(goodCount+"");
        String mPrice = mContext.getString(R.string.zll_price_str);
        totalPrice = goodPrice*goodCount;
        String mTotalPrice = String.format(mPrice, totalPrice);
        totalPriceTextView = (TextView)findViewById(R.id.totalPriceTextView);
        totalPriceTextView.setText(mTotalPrice);
    }

    /**
     * Saving the balance before leaving lets the balance response after return detect an increase.
     * The bundle carries the corp id, the chosen count, the subject name and the computed total.
     */
    public void onStartBuy(View view){
        ProviderFactory.getRegProvider(mContext).setLong(LAST_BALANCE, balance);
        Bundle bundle = new Bundle();
        bundle.putString("corp_id", mCorpId);
        bundle.putLong("subject_id", goodCount);
        bundle.putString("subject_name", subjectName);
        bundle.putDouble("subject_total_price", totalPrice);
        Intent intent = new Intent();
        intent.setClass(mContext, PaymentActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_BUY_FLOW);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Tools.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Confirming clears the activity stack above StartUpActivity and restarts from there.
     */
    private void showRestartDialog(){
        Dialogs.textAlert(mContext, R.string.zll_msg_payment_success, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mContext, StartUpActivity.class);
                startActivity(intent);
            }
        }).show();
    }

    private void showGetBalanceProgressDialog(){
        if(getBalanceProgressDialog == null){
            getBalanceProgressDialog = new ProgressDialog(mContext);
        }
        getBalanceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getBalanceProgressDialog.setMessage(mContext.getString(R.string.zll_get_balance));
        getBalanceProgressDialog.setCancelable(true);
        getBalanceProgressDialog.setCanceledOnTouchOutside(false);
        getBalanceProgressDialog.show();
    }

    private void dismissGetBalanceProgressDialog(){
        if(getBalanceProgressDialog != null) getBalanceProgressDialog.dismiss();
    }

    /**
     * Uses the stored token and the corp id from the intent. The response comes back as event type
     * 49.
     */
    private void startGetUserBalance(){
        String token = ProviderFactory.getRegProvider(mContext).getString("token");
        CorpGetBalanceRequest corpGetBalanceRequest = new CorpGetBalanceRequest();
        corpGetBalanceRequest.setToken(token);
        corpGetBalanceRequest.setCorpId(mCorpId);
        corpGetBalanceRequest.setType();
        showGetBalanceProgressDialog();
        CorpGetBalanceHttpRequest httpRequest = new CorpGetBalanceHttpRequest(null, this, corpGetBalanceRequest);
        httpRequest.startCorpGetQrCode(corpGetBalanceRequest);
    }

    /**
     * Any result other than RESULT_OK, including a back press in PaymentActivity, clears
     * isPayment, so the next balance response will not offer a restart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            isPayment = true;
            return;
        }
        isPayment = false;
    }

    /**
     * The two type checks are independent, and each dismisses only the dialog of its own request.
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        HttpResponse httpResponse = (HttpResponse)event.object;
        int errno = (int) httpResponse.getCode();
        if(event.httpEventType == 50){
            dismissGetSubjectProgressDialog();
            if(errno == 0){
                CorpGetSubjectsResposne.CorpGetSubjectsResposneData mData = (CorpGetSubjectsResposne.CorpGetSubjectsResposneData) httpResponse.getResponseData();
                // Price, name, body and traffic all come from the base subject. The total is
                // recomputed with the current count, so a count already raised keeps its value.
                maxSubjectCount = mData.getMaxCount();
                goodPrice = mData.getBaseSubject().getMoney();
                subjectName = mData.getBaseSubject().getSubjectName();
                subjectBody = mData.getBaseSubject().getSubjectBody();
                subjectTraffic = mData.getBaseSubject().getTraffic();

                String mPrice = mContext.getString(R.string.zll_price_str);
                String priceStr = String.format(mPrice, goodPrice);
                priceTextView.setText(priceStr);

                String mContain = mContext.getString(R.string.zll_contain_flow);
                String containStr = String.format(mContain, subjectTraffic);
                flowTextView.setText(containStr);

                totalPrice = goodPrice*goodCount;
                String mTotalPrice = String.format(mPrice, totalPrice);
                totalPriceTextView.setText(mTotalPrice);
            }else{
                Dialogs.textAlert(mContext, R.string.zll_get_subject_failed, null).show();
            }
        }
        if(event.httpEventType == 49){
            dismissGetBalanceProgressDialog();
            if(errno==0){
                CorpGetBalanceResponse.CorpGetBalanceResponseData balanceData = (CorpGetBalanceResponse.CorpGetBalanceResponseData) httpResponse.getResponseData();
                // Example: balance 500 with 120 unsold shows "380M".
                balance = balanceData.getBalance() - balanceData.getUnsold();
                String balanceStr = balance + "M";
                balanceTextView.setText(balanceStr);

                // Defaults to 0 when nothing was saved. Example: 380 saved before paying and 880
                // now, with isPayment true, shows the restart dialog.
                long lastBalance = ProviderFactory.getRegProvider(mContext).getLong(LAST_BALANCE, 0);
                if(isPayment && balance > lastBalance){
                    showRestartDialog();
                }

                // Subjects are fetched only after a successful balance response. A failed or 905
                // balance response leaves the placeholder price and the count limit unchanged.
                startGetSubject();
                return;
            }
            // Code 905 shows a dialog whose button closes this activity.
            if(errno == 905){
                //set dialog to finish BuyFlowActivity
                Dialogs.textAlert(this, R.string.workflow_no_right_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BuyFlowActivity.this.finish();
                    }
                }).show();
                return;
            }
            // Any other nonzero code shows a generic failure alert.
            Dialogs.textAlert(mContext, R.string.zll_get_balance_failed, null).show();
        }
    }

    /**
     * The event is not inspected, so both dialogs are dismissed whichever request failed.
     * Exceptions thrown while dismissing are swallowed.
     */
    @Override
    public void processHttpFailed(HttpEvent event) {
        try{
            dismissGetBalanceProgressDialog();
            dismissGetSubjectProgressDialog();
        }catch(Exception e){}
    }

    /**
     * Adds types 50 and 49 to the base class list so that responses of these types are passed to
     * the two handlers above.
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(50);
        needProcessedHttpTypes.add(49);
    }
}
