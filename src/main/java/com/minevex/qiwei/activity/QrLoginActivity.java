/*
 * Shows the result of a QR code scan and lets the user act on it, either confirming a web login or
 * sending a workflow to print. onCreate reads the code, a validation flag, an error message, the
 * action type and the workflow id from the intent. It then adjusts the prompts depending on
 * whether any corp is stored locally and whether the scan was valid. The main button leads either
 * to a server request (validation or print) or to a re-scan. Replies come back through the base
 * class's HTTP event callbacks, which close the progress dialogs and either finish the screen or
 * switch it into the re-scan state.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.QrCodeValidateRequest;
import com.minevex.qiwei.http.models.WorkFlowPrintRequest;
import com.minevex.qiwei.http.requests.QrCodeValidateHttpRequest;
import com.minevex.qiwei.http.requests.WorkFlowPrintHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.dtr.zxing.activity.CaptureActivity;

import java.util.List;

public class QrLoginActivity extends BaseActivity  {
	/**
	 * Extra keys for the launching intent; the two LOGIN_ACTION_TYPE values choose between web
	 * login and workflow printing.
	 */
	public static final String QR_CODE_EXTRA = "qr_code_extra";
	public static final String VALIDATE_OK_EXTRA = "qr_code_validate_ok";
	public static final String QR_CODE_ERROR_MESSAGE = "qr_code_error_message";
	public static final String LOGIN_ACTION_TYPE = "login_action_type";
	public static final String NEED_PRINT_WORKFLOW_ID = "need_print_workflow_id";
	public static final int LOGIN_ACTION_TYPE_LOGIN = 1;
	public static final int LOGIN_ACTION_TYPE_PRINT = 2;
	/**
	 * Result code returned to the caller in print mode when the user asks to scan again.
	 */
	public static final int RESULT_CODE_RE_SCAN = 10001;
	private TextView qrPromptTextView;
	private TextView qrPromptTextViewSub;
	private String qrCode;
	private String errorMsg;
	/**
	 * 1 means the scanned code was accepted and 0 means it was rejected; -1 remains only when the
	 * activity starts without extras.
	 */
	private int qrCodeValidateOk;
	private Button loginOkBtn;
	private ImageView qrImageView;
	private ProgressDialog vaidateProgressDialog;
	private ProgressDialog printingDialog;
	private int loginType;
	private long needPrintWorkflowId;
	private Toolbar toolbar;
	private TextView titleTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scan_result);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
		qrImageView = (ImageView) findViewById(R.id.qrLoginImageView);
		qrPromptTextView = (TextView) findViewById(R.id.qrCodeValidatePromptTextView);
		qrPromptTextViewSub = (TextView) findViewById(R.id.qrCodeValidatePromptTextViewSub);
		loginOkBtn = (Button) findViewById(R.id.loginOkBtn);
		qrCodeValidateOk = -1;
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if(data != null) {
			qrCode = data.getString(QR_CODE_EXTRA);
			// Bundle.getInt returns 0 for a missing key, so extras without this flag are treated
			// as a rejected scan.
			qrCodeValidateOk = data.getInt(VALIDATE_OK_EXTRA);
			errorMsg = data.getString(QR_CODE_ERROR_MESSAGE);
            loginType = data.getInt(LOGIN_ACTION_TYPE);
            needPrintWorkflowId = data.getLong(NEED_PRINT_WORKFLOW_ID);
        }
		// 判断是否有企业,如果有企业,可登录
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> corpList = contactAO.getCorpList();
		// With no corp stored, web login is impossible: the prompt says so and the button is
		// hidden. With corps present, only a rejected code changes the screen, and an empty
		// message falls back to a default error text.
		if(corpList.size() > 0) {
			if(qrCodeValidateOk == 0) {
				if(TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.msg_qr_validate_error_prompt);
				}
                qrPromptTextView.setText("错误提示");
				qrPromptTextViewSub.setText(errorMsg);
                loginOkBtn.setText("重新扫描");
			}
		}
		else {
            qrPromptTextView.setText(R.string.msg_login_web_title);
			qrPromptTextViewSub.setText(R.string.msg_login_web_no_corp);
			loginOkBtn.setVisibility(View.GONE);
		}
        // Runs after the checks above, so its title, prompt and button text replace what they set;
        // the sub-prompt and the button's visibility keep their values.
        initToolbar();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		// Any loginType other than LOGIN_ACTION_TYPE_LOGIN, including 0 from missing extras, gets
		// the print wording.
		if(loginType == LOGIN_ACTION_TYPE_LOGIN) {
			titleTextView.setText(getString(R.string.msg_login_web_qiv_ok));
			qrPromptTextView.setText(getString(R.string.msg_validate_prompt));
			loginOkBtn.setText(getString(R.string.msg_login_web_qiv_ok));
		}
		else {
			titleTextView.setText(getString(R.string.msg_print_title));
			qrPromptTextView.setText(getString(R.string.msg_validate_print_prompt));
			loginOkBtn.setText(getString(R.string.msg_print_title));
		}
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The up arrow opens MainActivity before finishing, instead of simply going back.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(QrLoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
			}
		});
	}

	/**
	 * Button handler: an accepted code triggers the login validation or the print request.
	 * Otherwise, login mode starts a new scan through the main activity, while print mode returns
	 * RESULT_CODE_RE_SCAN so the caller can scan again.
	 */
	public void onWebLoginClicked(View view) {
		if(qrCodeValidateOk == 1) {
            // login
            if(loginType == LOGIN_ACTION_TYPE_LOGIN) {
                startValidateQrCode(qrCode);
            }
            else {
                startPrintWorkflow();
            }
        }
		else {
            if(loginType == LOGIN_ACTION_TYPE_LOGIN) {
                onReScanQrCodeClicked();
            }
            else {
                setResult(RESULT_CODE_RE_SCAN);
                finish();
            }
        }
	}

    private void createPrintingDialog() {
        printingDialog = new ProgressDialog(QrLoginActivity.this);
        printingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        printingDialog.setCancelable(false);
        printingDialog.setMessage(getString(R.string.msg_workflow_printing));
    }

    /**
     * Creates a new non-cancelable dialog on each call; it stays up until processHttpSuccess or
     * processHttpFailed dismisses it. The request carries the stored token, the workflow id, the
     * scanned code and the type value 2, and goes to the print path under QiWei.BaseUrl.
     */
    public void startPrintWorkflow(){
        createPrintingDialog();
        printingDialog.show();
        WorkFlowPrintRequest request = new WorkFlowPrintRequest();
        String token = ProviderFactory.getRegProvider().getString("token");
        request.setToken(token);
        request.setId(needPrintWorkflowId);
        request.setQrCode(qrCode);
        request.setType(2);
        WorkFlowPrintHttpRequest workFlowPrintHttpRequest = new WorkFlowPrintHttpRequest(null, this);
        workFlowPrintHttpRequest.startPrint(request, QiWei.BaseUrl + QiWei.WorkflowNewPrintUrl);
    }

	public void onCancelWebLoginClicked(View view) {
		finish();
	}

	public void onGoBackClick(View view) {
		onCancelWebLoginClicked(view);
	}

	/**
	 * An empty code sends nothing. The dialog is created and shown only while the field is still
	 * null, so it appears on the first attempt only. The request carries the stored token, type 2
	 * and the code.
	 */
	private void startValidateQrCode(String qrCode) {
		if (!TextUtils.isEmpty(qrCode)) {
			if (vaidateProgressDialog == null) {
				creatValidateDialog();
				vaidateProgressDialog.show();
			}
			String token = ProviderFactory.getRegProvider().getString("token");

            int wxType = 2;
			QrCodeValidateRequest request = new QrCodeValidateRequest();
			request.setToken(token);
            request.setType(wxType);
			request.setQrcode(qrCode);
			QrCodeValidateHttpRequest httpRequest = new QrCodeValidateHttpRequest(null, this);
			httpRequest.startValidateQrCode(request);
		}
	}

	/**
	 * Adds two HTTP event type codes to the base class's list of types this activity processes.
	 */
	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		needProcessedHttpTypes.add(Integer.valueOf(26));
        needProcessedHttpTypes.add(Integer.valueOf(29));
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		// Either dialog may never have been created, so each dismiss sits in its own try block and
		// any exception is ignored; the second dismiss still runs if the first throws.
		try {
			vaidateProgressDialog.dismiss();
		} catch (Exception e) {
		}

		try {
			printingDialog.dismiss();
		} catch (Exception ex) {}

		HttpResponse response = (HttpResponse) event.object;
		// Code 0 ends the screen. Any other code shows the server message, or a default text when
		// it is empty, and sets qrCodeValidateOk to 0 so the next button press takes the re-scan
		// path.
		if (response.getCode() == 0) {
			finish();
		} else {
			String errorMsg = response.getMsg();
			if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getString(R.string.msg_qr_validate_error_prompt);
			}

			qrPromptTextView.setText(errorMsg);
			loginOkBtn.setText("重新扫码");
            qrCodeValidateOk = 0;
		}
	}

	@Override
	public void processHttpFailed(HttpEvent event) {
		// A failure only closes the dialogs; the screen and the flag stay as they were, so the
		// user can press the button again.
		try {
			vaidateProgressDialog.dismiss();
		} catch (Exception e) {
		}
		try {
			printingDialog.dismiss();
		} catch (Exception ex) {}
	}

	public void onReScanQrCodeClicked() {
		Intent intent = new Intent();
		// The scanner is launched from Tools.mainActivity with RC_SCAN_CODE, so its result goes
		// to the main activity, not this one, which finishes right away.
		intent.setClass(Tools.mainActivity, CaptureActivity.class);
		Tools.mainActivity.startActivityForResult(intent,
				MainActivity.RC_SCAN_CODE);
		finish();
	}

	/**
	 * Unlike the print dialog, this one can be cancelled by the user.
	 */
	private void creatValidateDialog() {
		vaidateProgressDialog = new ProgressDialog(this);
		vaidateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vaidateProgressDialog.setCancelable(true);
		vaidateProgressDialog.setMessage(getString(R.string.msg_web_logining));
	}
}
