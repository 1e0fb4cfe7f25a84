/*
 * Shows the team the caller entered, lets the user confirm or change the opener's name and phone,
 * and starts the code request that leads to TeamVertifyActivity. onNextClicked builds
 * openAccountRequest, saves the phone in RegProvider, shows a spinner and starts the send-code
 * request with this activity as its receiver. The result comes back later as an HttpEvent of type
 * 44 through the BaseActivity hooks: preProcessHttpResult dismisses the spinner, then
 * processHttpSuccess or processHttpFailed handles it. processHttpSuccess reads openAccountRequest,
 * so it depends on onNextClicked having built it before the request went out.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.OpenAccountRequest;
import com.minevex.qiwei.http.models.OpenAccountSendSmsRequest;
import com.minevex.qiwei.http.requests.OpenAccountSendSmsHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;

/**
 * The step after CreateTeamActivity: shows the team as entered ("teaminfo": name, address,
 * contact, contact phone, licence image path) and asks for the opener's name and phone. "Next"
 * has a code sent to that phone and opens TeamVertifyActivity with the open-account request; its
 * RESULT_OK is passed back up.
 */
public class CreateTeamPreviewActivity extends BaseActivity {

    /**
     * onCreate needs at least five entries under this key, and onNextClicked reads the same
     * indexes 0 to 4 again, so the caller's order is shared by both methods.
     */
    public static final String TEAM_INFO_EXTRA = "teaminfo";
    /**
     * onActivityResult acts only on this request code, and only when it comes back with RESULT_OK.
     */
    public static final int RC_TEAM_VERIFY = 1;
    /**
     * The open-account type (what OpenAccountRequest.getType answers); the code for it is asked
     * by SMS with the same type, TeamVertifyActivity asks 4 for a voice call.
     */
    private static final int OPEN_ACCOUNT_TYPE = 3;

    private Toolbar toolbar;
    private TextView titleTextView;
    private EditText myNameEditText;
    private EditText myPhoneEditText;
    /**
     * Built on the first Next tap and reused after that; preProcessHttpResult dismisses it
     * whenever a type-44 event arrives.
     */
    private ProgressDialog sendSmsProgressDialog;
    /**
     * Set only in onCreate; if it is null or has fewer than five entries, the activity finishes
     * before any view reads it.
     */
    private ArrayList<String> teamInfo;
    /**
     * Rebuilt on each Next tap, so the latest field values replace the earlier ones;
     * processHttpSuccess passes it on as a Parcelable.
     */
    private OpenAccountRequest openAccountRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_team_preview);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        // Registered with Tools here and removed again in onDestroy.
        Tools.addActivity(this);
        initToolbar();
        Bundle data = getIntent().getExtras();
        if (data != null) {
            teamInfo = data.getStringArrayList(TEAM_INFO_EXTRA);
        }
        // This guards every teamInfo.get(0..4) below and in onNextClicked; a four-entry list
        // closes the screen. The return stops view setup from running after finish.
        if (teamInfo == null || teamInfo.size() < 5) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.previewCorpName)).setText(teamInfo.get(0));
        ((TextView) findViewById(R.id.previewCorpAddress)).setText(teamInfo.get(1));
        ((TextView) findViewById(R.id.previewLinkMan)).setText(teamInfo.get(2));
        ((TextView) findViewById(R.id.previewLinkMobile)).setText(teamInfo.get(3));
        ImageView licenseImageView = (ImageView) findViewById(R.id.previewLicenseImage);
        ProviderFactory.getImageLoader().displayImage(teamInfo.get(4), licenseImageView);

        // The contact is the likely opener, so the fields start with the contact's name and phone.
        myNameEditText = (EditText) findViewById(R.id.previewMyName);
        myNameEditText.setText(teamInfo.get(2));
        myPhoneEditText = (EditText) findViewById(R.id.previewMyPhone);
        myPhoneEditText.setText(teamInfo.get(3));
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.create_team_preview_title);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow sets RESULT_CANCELED before finishing, so the caller gets an explicit
        // cancel.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Wired from the layout. Values are trimmed first, so a name of "  " becomes "", which shows
     * the need-opener alert and sends nothing.
     */
    public void onNextClicked(View view) {
        String myName = myNameEditText.getText().toString().trim();
        String myPhone = myPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(myName) || TextUtils.isEmpty(myPhone)) {
            Dialogs.textAlert(this, R.string.create_team_need_opener, null).show();
            return;
        }
        openAccountRequest = new OpenAccountRequest();
        openAccountRequest.setType(OPEN_ACCOUNT_TYPE);
        openAccountRequest.setAccountname(teamInfo.get(0));
        openAccountRequest.setAddress(teamInfo.get(1));
        openAccountRequest.setLink(teamInfo.get(2));
        openAccountRequest.setLinkmobile(teamInfo.get(3));
        // The picked image is kept as a file URI; the upload reads it as a plain path.
        openAccountRequest.setLicenseimage(teamInfo.get(4).replace("file:///", ""));
        openAccountRequest.setMyname(myName);
        openAccountRequest.setMyphone(myPhone);

        // TeamVertifyActivity takes the phone from here.
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // Overwritten on every tap, so the stored phone always matches the one the latest code was
        // sent to.
        regProvider.setString("user_open_account_phone", myPhone);

        // setCancelable(false) keeps the spinner up until preProcessHttpResult dismisses it on the
        // type-44 event.
        if (sendSmsProgressDialog == null) {
            sendSmsProgressDialog = new ProgressDialog(this);
            sendSmsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sendSmsProgressDialog.setCancelable(false);
            sendSmsProgressDialog.setMessage(getString(R.string.msg_authenticating));
        }
        sendSmsProgressDialog.show();
        OpenAccountSendSmsRequest request = new OpenAccountSendSmsRequest();
        request.setType(OPEN_ACCOUNT_TYPE);
        request.setPhone(myPhone);
        // Nothing is returned here; the outcome arrives as a type-44 HttpEvent in the hooks below.
        OpenAccountSendSmsHttpRequest httpRequest = new OpenAccountSendSmsHttpRequest(null, this);
        httpRequest.startOpenAccountSendSms(request);
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Adds 44 after the types the base class registers; each hook in this class acts only on
        // that type.
        needProcessedHttpTypes.add(44);
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        // The null check covers a type-44 event arriving before any tap has created the dialog.
        if (event.httpEventType == 44 && sendSmsProgressDialog != null) {
            sendSmsProgressDialog.dismiss();
        }
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        if (event.httpEventType != 44) {
            return;
        }
        HttpResponse response = (HttpResponse) event.object;
        // Code 0 opens verification, 104 shows the too-frequent alert, and any other value goes to
        // Tools.showReturnErrorCode.
        int code = (int) response.getCode();
        if (code == 0) {
            Bundle bundle = new Bundle();
            bundle.putString(TeamVertifyActivity.PHONENUMBER, openAccountRequest.getMyphone());
            bundle.putInt(TeamVertifyActivity.VERIFY_TYPE_EXTRA, TeamVertifyActivity.VERIFY_TYPE_CREATE);
            // The response data is cast to String; data of any other type would throw
            // ClassCastException here.
            bundle.putString(TeamVertifyActivity.VERIFY_MD5STRING, (String) response.getResponseData());
            // TeamVertifyActivity receives the whole request with the entered fields, along with
            // the phone and the create verify type.
            bundle.putParcelable(TeamVertifyActivity.REQUEST_EXTRA, openAccountRequest);
            Intent intent = new Intent();
            intent.setClass(this, TeamVertifyActivity.class);
            intent.putExtras(bundle);
            // Started for a result so that onActivityResult can close this screen once
            // verification succeeds.
            startActivityForResult(intent, RC_TEAM_VERIFY);
        } else if (code == 104) {
            Dialogs.textAlert(this, R.string.msg_auth_too_frequently, null).show();
        } else {
            Tools.showReturnErrorCode(this, code);
        }
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        if (event.httpEventType == 44) {
            // A failed type-44 request shows the bad-network alert and leaves the fields as they
            // are for a retry.
            Dialogs.textAlert(this, R.string.msg_bad_net, null).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification leaves this screen open with its fields intact.
        if (requestCode == RC_TEAM_VERIFY && resultCode == RESULT_OK) {
            // Passes the success back so the screen that opened this one also gets RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the Tools.addActivity call in onCreate.
        Tools.removeActivity(this);
    }
}
