/*
 * Collects the order details passed in the launching Intent, shows the goods name and total price,
 * and lets the user choose Alipay app payment or web payment before placing an order. The pay
 * button builds an AddOrderRequest and sends it while a progress dialog is shown. The reply comes
 * back as an HttpEvent of type 51, which initNeedProcessedHttpTypes registers. processHttpSuccess
 * then either hands the order data to AlipayUtil or starts AlipayWebActivity for a result.
 * payState is set by the two option rows and read both when the request is built and when the
 * reply arrives, so both steps use the same payment channel.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.AlipayUtil;
import com.alipay.AlipayWebActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.AddOrderRequest;
import com.minevex.qiwei.http.models.AddOrderResposne;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.AddOrderHttpReqeust;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PaymentActivity";
	public static final String ACTION_EXTRA_CORP_ID = "corp_id";
	public static final String ACTION_EXTRA_SUBJECT_ID = "subject_id";
	public static final String ACTION_EXTRA_SUBJECT_NAME = "subject_name";
	public static final String ACTION_EXTRA_SUBJECT_BODY = "subject_body";
	public static final String ACTION_EXTRA_SUBJECT_TOTAL_PRICE = "subject_total_price";

	/**
	 * Request code for AlipayWebActivity; onActivityResult matches it to tell that the web payment
	 * has returned.
	 */
	public static final int RC_ALIPAY_WEB = 10001;
	private TextView goodsNameTextView;
	private TextView payNumberTextView;
	private Button payButton;
	private ImageView appPayImageView;
	private ImageView webPayImageView;
	private View payAppView;
	private View payWebView;
	private ProgressDialog payProgressDialog;
	private AlipayUtil alipayUtil;
	// 支付模块控制变量 true-App支付
	private boolean payState;

	private String goodsName; // 商品名称
	private double goodsTotalPrice; // 商品总金额
	private String payNumber;

	private String mCorpId; // 企业ID

	private Context mContext;
	private Toolbar toolbar;
	private TextView titleTextView;
	private ActionBar mActionBar;
	/**
	 * Filled from the long stored under ACTION_EXTRA_SUBJECT_ID and sent as the order count; it
	 * must be above 0 for the pay button to do anything.
	 */
	private long count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		Tools.addActivity(this);
		keepEventBusType = 1;
		mContext = this;

		initToolbar();

		// 初始化
		init();

		// Extras are optional: without them mCorpId stays null and count stays 0, so the screen
		// still shows but the pay button is inert; the price defaults to 0.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mCorpId = b.getString(ACTION_EXTRA_CORP_ID);
			count = b.getLong(ACTION_EXTRA_SUBJECT_ID, 0);

			goodsName = b.getString(ACTION_EXTRA_SUBJECT_NAME);
			goodsTotalPrice = b.getDouble(ACTION_EXTRA_SUBJECT_TOTAL_PRICE, 0);
		}

		String zllProductString = mContext.getString(R.string.zll_product_name);
		String productName = String.format(zllProductString, goodsName);
		goodsNameTextView.setText(productName);

		String zllPriceString = mContext.getString(R.string.zll_price_str);
		// The price double is passed to a format string from resources, so its decimal layout is
		// decided by that resource.
		String productPrice = String
				.format(zllPriceString, goodsTotalPrice);
		payNumberTextView.setText(productPrice);
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar
				.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.zll_pay);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		// Enables the up arrow; the navigation click below goes through onBackPressed so that
		// leaving by the arrow also sets RESULT_CANCELED.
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

	public void init() {
		payAppView = findViewById(R.id.alipayAppLayout);
		payAppView.setOnClickListener(this);

		payWebView = findViewById(R.id.alipayWebLayout);
		payWebView.setOnClickListener(this);

		goodsNameTextView = (TextView) findViewById(R.id.goodsNameTextView);
		payNumberTextView = (TextView) findViewById(R.id.payNumberTextView);
		payButton = (Button) findViewById(R.id.payButton);
		payButton.setOnClickListener(this);

		appPayImageView = (ImageView) findViewById(R.id.appPayImageView);
		webPayImageView = (ImageView) findViewById(R.id.webPayImageView);

		// App payment is the starting choice, matching payType 0 in onStartAddOrders unless the
		// user taps the web row.
		payState = true;

		alipayUtil = new AlipayUtil(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipayAppLayout:
			setPayImageState(true);
			break;
		case R.id.alipayWebLayout:
			setPayImageState(false);
			break;
		case R.id.payButton: // 支付
			// Ignores the tap when the corp ID or a positive count is missing, so no order is sent
			// with incomplete data.
			if (mCorpId != null && count > 0)
				onStartAddOrders();
			break;
		}
	}

	/**
	 * The parameter shadows the field; it is stored first and then one icon is set enabled and the
	 * other disabled, so exactly one option looks selected.
	 */
	private void setPayImageState(boolean payState) {
		this.payState = payState;
		if (payState) {
			appPayImageView.setImageResource(R.drawable.ic_pay_enable);
			webPayImageView.setImageResource(R.drawable.ic_pay_disable);
		} else {
			appPayImageView.setImageResource(R.drawable.ic_pay_disable);
			webPayImageView.setImageResource(R.drawable.ic_pay_enable);
		}
	}

	@SuppressWarnings("unused")
	private void startAlipayAppPay(AddOrderResposne.AddOrderResposneData mData) {
		this.alipayUtil.PayForGoods(mData);
	}

	private void startAlipayWebPay() {
	}

	/**
	 * One dialog instance is reused for every order; back can cancel it, but a touch outside
	 * cannot.
	 */
	private void showPayProgressDialog() {
		if (payProgressDialog == null) {
			payProgressDialog = new ProgressDialog(mContext);
		}
		payProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		payProgressDialog.setMessage(mContext
				.getString(R.string.zll_make_order));
		payProgressDialog.setCancelable(true);
		payProgressDialog.setCanceledOnTouchOutside(false);
		payProgressDialog.show();
	}

	private void dismissPayProgressDialog() {
		if (payProgressDialog != null) {
			payProgressDialog.dismiss();
		}
	}

	/**
	 * 开始下单
	 */
	private void onStartAddOrders() {
		if (mCorpId != null) {
			AddOrderRequest request = new AddOrderRequest();
			// Maps payState to the server's pay type: true (app) gives 0, false (web) gives 1.
			int payType = 0;
			if (payState == false) {
				payType = 1;
			}
			String token = ProviderFactory.getRegProvider(mContext).getString(
					"token");
			request.setPayType(payType);
			request.setCorpId(mCorpId);
			request.setToken(token);
			request.setCount(count);

			showPayProgressDialog();

			// Nothing is returned here; the reply is delivered later as an HttpEvent to
			// processHttpSuccess.
			AddOrderHttpReqeust httpReqeust = new AddOrderHttpReqeust(null,
					mContext);
			httpReqeust.startAddOrder(request);
		}
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		// Keeps the base class's types and adds 51, without which order replies would not reach
		// this activity.
		super.initNeedProcessedHttpTypes();
		// 下单请求
		needProcessedHttpTypes.add(51);
	}

	/**
	 * 处理成功的结果
	 */
	@Override
	public void processHttpSuccess(HttpEvent httpEvent) {
		HttpResponse httpResponse = (HttpResponse) httpEvent.object;
		int retCode = (int) httpResponse.getCode();
		HttpEvent event = httpEvent;

		if (event.httpEventType == 51) {

			dismissPayProgressDialog();
			if (retCode == 0) {
				// The response data is cast to the order data type, because only type 51 replies
				// reach this branch.
				AddOrderResposne.AddOrderResposneData mData = (AddOrderResposne.AddOrderResposneData) httpResponse.getResponseData();
				if (payState == true) {
					this.alipayUtil.PayForGoods(mData);
				} else {
					Bundle bundle = new Bundle();
					// The web activity reads the order number, subject name and money under these
					// keys; money is turned into a string by appending it to "".
					bundle.putString("order_no", mData.getOrderNO());
					bundle.putString("goods_subject", mData.getSubInfo()
							.getSubjectName());
					bundle.putString("goods_money_fee", mData.getSubInfo()
							.getMoney() + "");

					Intent intent = new Intent();
					intent.setClass(mContext, AlipayWebActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, RC_ALIPAY_WEB);
				}
			} else {

				// Any non-zero code shows an alert and leaves the user on this screen, so they can
				// try again.
				Dialogs.textAlert(PaymentActivity.this,
						R.string.zll_can_not_pay, null).show();

				return;
			}
		}
	}

	/**
	 * Hides the spinner for every result passed here, so a failed request does not leave it
	 * showing; dismiss is guarded only by the null check.
	 */
	@Override
	public void preProcessHttpResult(HttpEvent event) {
		dismissPayProgressDialog();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		Tools.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the web payment closes this screen with RESULT_OK; any other
		// result keeps it open so the user can retry.
		if (requestCode == RC_ALIPAY_WEB && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
