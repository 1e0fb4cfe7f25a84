/*
 * Shows a confirmation screen before inviting a set of phone numbers by SMS, then hands the
 * numbers to the device's messaging app. onCreate reads the number list and count from the intent
 * extras, closes at once when the extras or the list are missing, and fills the count-based alert
 * and the invitation text. Tapping the send view opens a SENDTO intent for result. Whatever that
 * intent returns, onActivityResult reports RESULT_OK and closes, while the hold view and back
 * report RESULT_CANCELED.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.RecommendSMSRequest;
import com.minevex.qiwei.http.requests.RecommendSMSHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.widget.LinkMovementClickMethod;

public class SendSMSActivity extends BaseActivity {
    @Bind(R.id.titleTextView)
    TextView titleTextView;

    @Bind(R.id.toolBar)
    Toolbar toolBar;

    @Bind(R.id.alertTextView)
    TextView alertTextView;

    @Bind(R.id.alertContextTextView)
    TextView alertContextTextView;

    private Context mContext;
    private String phoneList;
    private int phoneCount;
    public static String SMS_PHONE_NUMBERS = "sms_phone_numbers";
    public static String SMS_PHONE_COUNT = "sms_phone_count";

    /**
     * Attached to the link range of the invitation text; a tap opens the fixed URI with
     * ACTION_VIEW.
     */
    private ClickableSpan UrlClickableSpan = new ClickableSpan() {

        public void onClick(View widget) {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://invite.example");
            it.setData(uri);
            startActivity(it);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_sms);
        ButterKnife.bind(this);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        mContext = this;

        initToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneList = bundle.getString(SMS_PHONE_NUMBERS);
            phoneCount = bundle.getInt(SMS_PHONE_COUNT);
            // TextUtils.isEmpty treats both a missing key (null) and an empty string as no
            // numbers, and the screen then closes without showing anything.
            if (TextUtils.isEmpty(phoneList)) {
                finish();
            } else {
                String alertContent = getString(R.string.send_sms_message);
                // The resource is a format string whose placeholder is filled with phoneCount; the
                // result is parsed as HTML so it can carry styling.
                alertContent = String.format(alertContent, phoneCount);
                alertTextView.setText(Html.fromHtml(alertContent));
                setSMSContent();
            }

        } else {
            finish();
        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Registers HTTP type 86 in the inherited needProcessedHttpTypes list, on top of whatever
        // the superclass adds.
        needProcessedHttpTypes.add(86);
    }

    private void initToolbar() {
        titleTextView.setText(R.string.sms_invitation);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @OnClick(R.id.sendHoldTextView)
    public void sendSMSHold(View view) {
        onBackPressed();
    }

    @OnClick(R.id.gotoSendSMSTextView)
    public void gotoSendSMS(View view) {
        if (!TextUtils.isEmpty(phoneList)) {
            gotoSystemSendSMSView(phoneList);
        }
    }

    private void setSMSContent() {
        String content = getString(R.string.send_sms_content);
        SpannableString spanString = new SpannableString(content);

        int urlHyperlinkStart = content.indexOf("http://");
        if (urlHyperlinkStart == -1) {
            urlHyperlinkStart = content.indexOf("https://");
        }
        int end = content.indexOf(".cn");

        int urlEnd = end + ".cn".length();
        int color = Color.rgb(44, 127, 203);

        spanString.setSpan(UrlClickableSpan, urlHyperlinkStart, urlEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(color), urlHyperlinkStart, urlEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertContextTextView.setText(spanString);
        // A ClickableSpan only receives taps when the TextView has a link-handling movement method
        // set.
        alertContextTextView.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    private void gotoSystemSendSMSView(String mobileName) {
        // Drops the last character of the list before building the smsto: URI, e.g. a 20-character
        // list keeps its first 19. gotoSendSMS only calls this with a non-empty string, so
        // substring gets a valid range.
        Uri uri = Uri.parse("smsto:" + mobileName.substring(0, mobileName.length() - 1));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", getString(R.string.msg_send_sms_content));
        // Started for result so that returning from the messaging app runs onActivityResult, which
        // closes this screen.
        startActivityForResult(it, 10010);

    }

    @SuppressWarnings("unused")
    private void startGetRecommendSMS() {
        RegProvider regProvider = ProviderFactory.getRegProvider();
        RecommendSMSRequest recommendSMSRequest = new RecommendSMSRequest();
        recommendSMSRequest.token = regProvider.getString("token");
        RecommendSMSHttpRequest smsHttpRequest = new RecommendSMSHttpRequest(null, mContext);
        smsHttpRequest.startRecommendSMS(recommendSMSRequest);
        showProgressDialog("", "正在获取发送内容......");
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        super.preProcessHttpResult(event);
        dismissProgressDialog();
        // Any event reaching here is cast to HttpResponse, and code 0 rebuilds the invitation text
        // from the same string resource.
        HttpResponse response = (HttpResponse) event.object;
        if (response.getCode() == 0L) {
            setSMSContent();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is already in place when the default back handling
        // finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any return from the SMS screen reports
        // RESULT_OK and closes this screen.
        setResult(RESULT_OK);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
