/*
 * Runs the verification-code step of account opening: a countdown, a six-digit code checked
 * locally, then the chain of server calls that finishes the account. A Timer ticks once a second
 * into the Handler; when the count reaches zero a voice code is requested instead. When the typed
 * code's MD5 digest matches the one passed in, startVerify sends the open-account request,
 * uploading a license image first through ImageSender if one is set. Server replies come back
 * through the base-class HTTP callbacks keyed by event type: success on type 43 offers contact
 * import, then completeOpenAccount leads to user sync, and success on type 3 closes the screen
 * with RESULT_OK.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.OpenAccountRequest;
import com.minevex.qiwei.http.models.OpenAccountSendSmsRequest;
import com.minevex.qiwei.http.models.QiWeiSyncRequest;
import com.minevex.qiwei.http.models.SignSetRequest;
import com.minevex.qiwei.http.requests.OpenAccountHttpRequest;
import com.minevex.qiwei.http.requests.OpenAccountSendSmsHttpRequest;
import com.minevex.qiwei.http.requests.SignSetHttpRequst;
import com.minevex.qiwei.http.requests.UserSyncHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.TextAwesome;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The screen's progress is kept in its fields: remainSeconds and the timer for the countdown,
 * openAccountRequest for the data to submit, and the progress dialogs dismissed by event type in
 * the HTTP callbacks.
 */
public class TeamVertifyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled from the launch extras, then replaced by the value stored under
	 * "user_open_account_phone" in onCreate.
	 */
	private String phoneNumber;
	private int verifyType;
	/**
	 * Expected MD5 digest of the six-digit code plus QiWei.SRC_STR; while null, a six-digit entry
	 * triggers nothing.
	 */
	private String veritifyMd5Str;
	private TextView secondsCountdown;
	private TextView veritifyHintLabel;
	private EditText inputVeritifyCode;
	private TextView changeMobile;
	private TextAwesome backBtn;
	/**
	 * Seconds left before a voice code is requested; reset to 60 by initVertifyInfo and
	 * decremented by the Handler.
	 */
	private int remainSeconds;
	private Context mContext;

	/**
	 * Set only when verifyType is VERIFY_TYPE_CREATE; startVerify and ImageSender read it only on
	 * that path.
	 */
	private OpenAccountRequest openAccountRequest;
	private UserSyncHttpRequest userSyncHttpRequest;

	public static final String REQUEST_EXTRA = "request_extra";

	private TextView veritifyTitleNumber;

	private ProgressDialog authProgressDialog;
	private ProgressDialog verifyCodeProgressDialog;
	private ProgressDialog syncUserInfoProgressDialog;
	private ProgressDialog processImageDialog;

	public static final int VERIFY_TYPE_CREATE = 1;

	public static final int RC_IMPORT_CONTACT = 10086;

	private Timer timer;

	private TimerTask task = null;

	public static final String VERIFY_TYPE_EXTRA = "verify_type_extra";

	public static final String VERIFY_MD5STRING = "verify_md5str";

	public static final String PHONENUMBER = "phonenumber";

	public static final String CORP_ID_EXTRA = "corp_id_extra";

	private ImageSender imageSender;

	private byte[] needSendImageBytes;

	// 标识发送语音验证码请求次数
	private int veritify_repeat = -1;

	/**
	 * Reads the launch data, wires the views and dialogs, builds the tappable "change mobile"
	 * prompt, and starts the countdown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_create_team);

		keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;

		Tools.addActivity(this);
		mContext = this;

		final Intent intent = getIntent();
		final Bundle data = intent.getExtras();

		// Without extras the screen closes at once and no field below is set, so nothing here may
		// run later.
		if (data == null) {
			finish();
		} else {
			phoneNumber = data.getString(PHONENUMBER);

			RegProvider regProvider = ProviderFactory.getRegProvider() ;
			// The stored phone number takes priority over the extra, and the key is removed so it
			// is used only once.
			phoneNumber = regProvider.getString("user_open_account_phone");
			regProvider.remove("user_open_account_phone");

			verifyType = data.getInt(VERIFY_TYPE_EXTRA);

			veritifyMd5Str = data.getString(VERIFY_MD5STRING);

			// Any other verify type leaves openAccountRequest null, and startVerify then does
			// nothing beyond showing its dialog.
			if (verifyType == VERIFY_TYPE_CREATE) {
				openAccountRequest = (OpenAccountRequest) data.getParcelable(REQUEST_EXTRA);
			}

			veritifyHintLabel = (TextView) findViewById(R.id.verifyHintMsg);

			inputVeritifyCode = (EditText) findViewById(R.id.team_join_vertifyEditText);
			inputVeritifyCode.addTextChangedListener(verifyCodeTextWatcher);

			secondsCountdown = (TextView) findViewById(R.id.voiceRemainSecondsHint);

			veritifyTitleNumber = (TextView) findViewById(R.id.titleNumber);
			veritifyTitleNumber.setText("\n+86  " + phoneNumber);

			backBtn = (TextAwesome) findViewById(R.id.veritifyBack);
			backBtn.setOnClickListener(this);

			changeMobile = (TextView) findViewById(R.id.join_team_changeMobileTextView);
			changeMobile.setOnClickListener(this);

			authProgressDialog = new ProgressDialog(this);
			authProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			authProgressDialog.setCancelable(true);
			authProgressDialog.setMessage(getString(R.string.msg_authenticating));
			// The listener is empty; the dialog's button only dismisses the dialog, as Android
			// dialog buttons do by default.
			authProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.msg_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			verifyCodeProgressDialog = new ProgressDialog(this);
			verifyCodeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user cannot back out of it while a verification request is
			// running.
			verifyCodeProgressDialog.setCancelable(false);
			verifyCodeProgressDialog.setMessage(getString(R.string.msg_verifying_code));

			int hyperlinkColor = Color.rgb(44, 127, 203);

			String changePrompt = getString(R.string.msg_verify_prompt2);

			// The link, color and underline spans all cover the whole prompt text, from 0 to its
			// length.
			int start = 0, end = changePrompt.length();
			SpannableString spanableVerifyPrompt = new SpannableString(
					changePrompt);
			spanableVerifyPrompt.setSpan(changeMobileSpan, start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableVerifyPrompt.setSpan(
					new ForegroundColorSpan(hyperlinkColor), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableVerifyPrompt.setSpan(new UnderlineSpan(), start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			changeMobile.setText(spanableVerifyPrompt);
			// LinkMovementMethod is needed for changeMobileSpan to receive taps; without it the
			// span shows but does nothing.
			changeMobile.setMovementMethod(LinkMovementMethod.getInstance());

			initVertifyInfo();
		}
	}

	/**
	 * Resets the countdown to 60 and fills the label before starting the timer, so the first value
	 * is on screen at once.
	 */
	private void initVertifyInfo() {
		// 默认是1分钟
		remainSeconds = 60;

		// 初始化提示剩余秒数控件秒数
		initRemainSecondsTextView();
		startTimer();
	}

	/**
	 * Hides the keyboard and asks the server for a voice code; it runs when the countdown ends and
	 * from the retry dialog.
	 */
	public void onStartVoiceVeifyCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// 语音验证码
		OpenAccountSendSmsRequest request = new OpenAccountSendSmsRequest();
		request.setType(4);
		request.setPhone(phoneNumber);
		// Set to 2 so that a successful type-44 reply replaces the hint with "please answer the
		// call".
		veritify_repeat = 2;
		OpenAccountSendSmsHttpRequest httpRequest = new OpenAccountSendSmsHttpRequest(null, this);
		httpRequest.startOpenAccountSendSms(request);
	}

	/**
	 * Shows either the countdown or, at zero, a "still fetching the code" hint; the countdown text
	 * is updated even when hidden.
	 */
	private void initRemainSecondsTextView() {

		String remainText = String.format(getString(R.string.msg_verify_remain), remainSeconds);

		if (remainSeconds == 0) {
			secondsCountdown.setVisibility(View.GONE);

			veritifyHintLabel.setVisibility(View.VISIBLE);
			veritifyHintLabel.setText("    正在获取验证码，如果该提示持续较长时间，请检查手机网络是否正常。");
		} else {
			secondsCountdown.setVisibility(View.VISIBLE);
			veritifyHintLabel.setText(getString(R.string.msg_verify_prompt3));
			veritifyHintLabel.setVisibility(View.VISIBLE);
		}
		secondsCountdown.setText(remainText);
	}

	/**
	 * Keeps the input to six characters and verifies automatically as soon as exactly six are
	 * entered.
	 */
	TextWatcher verifyCodeTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void onTextChanged(
				CharSequence s,
				int start,
				int before,
				int count) {

		}

		public void beforeTextChanged(
				CharSequence s,
				int start,
				int count,
				int after) {
		}

		// 只允许输入6位数字
		public void afterTextChanged(
				Editable s) {

			// The caret is read before any edit, because the deletion below is placed relative to
			// it.
			editStart = inputVeritifyCode.getSelectionStart();
			editEnd = inputVeritifyCode.getSelectionEnd();

			String codeStr = s.toString().trim();
			if (codeStr.length() >= 6) {
				if (codeStr.length() > 6) {
					// Removes the character just before the caret; e.g. a seventh digit typed at
					// the end gives caret 7 and deletes range 6 to 7. These edits re-enter this
					// watcher.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputVeritifyCode.setText(s);
					inputVeritifyCode.setSelection(tempSelection);
					s.toString().trim();
					// Reuses a dialog that is already showing, so repeated over-long input does
					// not stack alerts.
					if (verifyDialog != null && verifyDialog.isShowing()) {
						verifyDialog.setMessage("验证码不能超过6位");
					} else {
						verifyDialog = Dialogs.textAlert(TeamVertifyActivity.this,
								"验证码不能超过6位", null);
						verifyDialog.show();
					}

				} else if (codeStr.length() == 6 && veritifyMd5Str != null) {

					// The check is made locally: code plus SRC_STR is hashed and compared with the
					// digest from the extras, so no request is sent for a wrong code.
					String md5Text = codeStr + QiWei.SRC_STR;
					String verityCodeMd5 = Tools.toMD5(md5Text);
					if (verityCodeMd5.equals(veritifyMd5Str)) {
						// The timer stops first so that the countdown cannot reach zero and
						// request a voice code while verification runs.
						stopTimer();
						startVerify();
					} else {
						if (verifyDialog != null && verifyDialog.isShowing()) {
							verifyDialog.setMessage(getString(R.string.msg_verify_wrong_code));
						} else {
							verifyDialog = Dialogs.textAlert(TeamVertifyActivity.this,
									R.string.msg_verify_wrong_code, null);
							verifyDialog.show();
						}
					}

				}

			}
		}
	};

	/**
	 * Shared by the too-long and wrong-code alerts so that only one of them is shown at a time.
	 */
	private AlertDialog verifyDialog = null;

	/**
	 * Hides the keyboard, shows the verifying dialog and submits the code; with a license image
	 * path the upload runs first and ImageSender sends the request.
	 */
	private void startVerify() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputVeritifyCode.getWindowToken(), 0);

		String verifyCode = inputVeritifyCode.getText().toString().trim();

		verifyCodeProgressDialog.show();

		if (verifyType == VERIFY_TYPE_CREATE) {
			if (TextUtils.isEmpty(openAccountRequest.getLicenseimage())) {
				openAccountRequest.setVerifyCode(verifyCode);

				OpenAccountHttpRequest httpRequest = new OpenAccountHttpRequest(null, this);
				httpRequest.startOpenAccount(openAccountRequest);
			} else {
				startProcessImage();
			}
		}

	}

	/**
	 * Created on the UI thread, so the timer's background ticks are applied to the views here. On
	 * message 1 it counts down one second; at zero it stops, dismisses the verifying dialog and
	 * requests a voice code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				remainSeconds--;

				initRemainSecondsTextView();

				if (remainSeconds == 0) {
					stopTimer();
					verifyCodeProgressDialog.dismiss();
					onStartVoiceVeifyCode();
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Any existing timer is stopped first, since two tasks would each decrement remainSeconds. The
	 * first tick fires immediately, so 60 turns to 59 at once and zero is reached after about 59
	 * seconds.
	 */
	private void startTimer() {
		stopTimer();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, new Date(), 1000);
	}

	/**
	 * Can be called any number of times; each reference is cancelled and cleared only if it is
	 * set.
	 */
	private void stopTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != task) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Both controls leave with RESULT_CANCELED; the change-mobile path leaves the timer to
	 * onDestroy.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.veritifyBack:
			stopTimer();

			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.join_team_changeMobileTextView:

			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the timer so that no ticks reach the Handler after the screen is gone.
		stopTimer();
		Tools.removeActivity(this);
	}

	/* 注册推送标识 */
	private void startSignSet() {

		Log.d("AuthActivity", "AuthCode sign set ");

		RegProvider regProvider = ProviderFactory.getRegProvider() ;
		String xgPushId = regProvider.getString("XinGe_Push_Id");
		String token = regProvider.getString("token");

		// Without a stored token nothing is sent, so the chain that leads to user sync does not
		// continue on this path.
		if (!StringUtils.isEmpty(token)) {
			SignSetRequest request = new SignSetRequest();
			request.setToken(token);
			request.setKey("Ali");
			SignSetRequest.Sign sign = new SignSetRequest.Sign();
			sign.setChannelId(QiWei.PUSH_CHANNEL_ID);
			sign.setUserId(xgPushId);
			request.setSign(sign);
			SignSetHttpRequst httpRequst = new SignSetHttpRequst(null, this);
			httpRequst.startSignSet(request);

		}
	}

	// 用户数据同步
	private void startUserSync() {

		// A new dialog is built for each call; its cancel button cancels the sync request created
		// below.
		syncUserInfoProgressDialog = new ProgressDialog(this);
		syncUserInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		syncUserInfoProgressDialog.setCancelable(true);
		syncUserInfoProgressDialog.setMessage(getString(R.string.msg_syncing_user_info));
		syncUserInfoProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.msg_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						userSyncHttpRequest.cancelRequests();
					}
				});
		syncUserInfoProgressDialog.show();

		QiWeiSyncRequest request = new QiWeiSyncRequest();

		String token = ProviderFactory.getRegProvider().getString("token");
		request.setToken(token);

		userSyncHttpRequest = new UserSyncHttpRequest(null, this);
		userSyncHttpRequest.startUserSync(request);

	}

	/**
	 * OK sends the voice-code request again; cancel just closes, and the countdown does not
	 * restart.
	 */
	private void showRetryVoiceAuth() {
		String msgVoiceVerify = new String("获取语音验证码失败！请点击确定重试");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_title_voice_verifycode)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msgVoiceVerify)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onStartVoiceVeifyCode();
					}
				}).setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * Adds the four event types the success and dialog handlers below branch on.
	 */
	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();

		needProcessedHttpTypes.add(44);
		needProcessedHttpTypes.add(43);
		needProcessedHttpTypes.add(12);
		needProcessedHttpTypes.add(3);
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		RegProvider regProvider = ProviderFactory.getRegProvider() ;

		HttpResponse response = (HttpResponse) event.object;
		if (event.httpEventType == 43) {

			if (response.getCode() == 0) {
				// 启动通讯录导入流程
				regProvider.setString("user_phone", phoneNumber);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.import_contact_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.import_contact_alert)
						.setPositiveButton(mContext.getString(R.string.import_now),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										importContactPerson();
									}
								})
						.setNegativeButton(mContext.getString(R.string.import_later), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								completeOpenAccount();
							}
						});
				builder.create().show();
				return;
			} else {

				if (response.getCode() != 0) {
					// Any failure clears the input so the user types the code again; known codes
					// get their own message, others a generic one.
					inputVeritifyCode.setText("");
				}

				if (response.getCode() == 110) {
					Dialogs.textAlert(this,
							R.string.verify_code_out_time, null).show();
				} else if (response.getCode() == 1106) {
					Dialogs.textAlert(this, R.string.msg_corp_name_same, null)
							.show();
				} else if (response.getCode() == 106) {
					Dialogs.textAlert(this,
							R.string.msg_verify_wrong_code, null).show();
				} else if (response.getCode() == 9) {
					Dialogs.textAlert(this, "您当前的系统时间不正确", null).show();
				} else {
					Tools.showReturnErrorCode(this, (int) response.getCode());
				}
			}

		}

		if (event.httpEventType == 44) {

			int ret = (int) response.getCode();
			switch (ret) {
			case 0:
				// Only after a voice-code request does success change the hint to "please answer
				// the call".
				if (veritify_repeat == 2) {
					veritifyHintLabel.setText("请接听电话");
				}
				break;
			case 104:
				Dialogs.textAlert(this,
						R.string.msg_auth_too_frequently, null).show();
				break;
			case 105:
				Dialogs.textAlert(this,
						R.string.msg_auth_no_phone, null).show();
				break;
			case 106:
				inputVeritifyCode.setText("");
				Dialogs.textAlert(this,
						R.string.msg_verify_wrong_code, null).show();
				break;
			default:
				// Any code not listed above offers to retry the voice-code request.
				showRetryVoiceAuth();
				break;
			}
		}

		if (event.httpEventType == 12) {
			// Success on type 12 moves on to user sync.
			startUserSync();
		}
		if (event.httpEventType == 3) {
			// Success on type 3 ends the flow, returning RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public void processHttpFailed(HttpEvent event) {
	}

	/**
	 * Dismisses the progress dialog that belongs to the event type; exceptions are swallowed, e.g.
	 * when the sync dialog has not been built yet.
	 */
	@Override
	public void preProcessHttpResult(HttpEvent event) {
		try {
			switch (event.httpEventType) {
			case 43:
				verifyCodeProgressDialog.dismiss();
				break;
			case 44:
				authProgressDialog.dismiss();
				break;
			case 3:
				syncUserInfoProgressDialog.dismiss();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Repeats the same dismissals when a request ends; dismissing a dialog that is already closed
	 * has no effect.
	 */
	@Override
	public void processHttpEnd(HttpEvent event) {
		try {
			switch (event.httpEventType) {
			case 43:
				verifyCodeProgressDialog.dismiss();
				break;
			case 44:
				authProgressDialog.dismiss();
				break;
			case 3:
				syncUserInfoProgressDialog.dismiss();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Without a push id, user sync starts at once and SyncService is started with action
	 * "sync_start_xg_push"; with one, the push sign is registered first, and its type-12 success
	 * then starts user sync.
	 */
	private void completeOpenAccount() {
		String xgPushId = ProviderFactory.getRegProvider().getString("XinGe_Push_Id");
		if (StringUtils.isEmpty(xgPushId)) {
			startUserSync();
			Intent intent = new Intent();
			intent.setAction("sync_start_xg_push");
			intent.setClass(this, SyncService.class);
			startService(intent);
		} else {
			startSignSet();
		}
	}
	
	/**
	 * Tapping the prompt cancels the flow: it stops the countdown and returns RESULT_CANCELED.
	 */
	private ClickableSpan changeMobileSpan = new ClickableSpan() {
		@Override
		public void onClick(View textView) {
			stopTimer();
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * Opens contact import for the new corp's root group; if either stored id is empty the import
	 * is skipped and the account is completed directly.
	 */
	private void importContactPerson() {

		RegProvider regProvider = ProviderFactory.getRegProvider() ;
		String importCorpId = regProvider.getString(
				"openAccountCorpId");
		String rootGroupId = regProvider.getString(
				"openAccountRootGroupId");
		if (TextUtils.isEmpty(importCorpId) || TextUtils.isEmpty(rootGroupId)) {
			completeOpenAccount();
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString(CORP_ID_EXTRA, importCorpId);
		bundle.putString(ImportContactActivity.GROUP_ID_EXTRA, rootGroupId);

		Intent intent = new Intent();
		intent.setClass(mContext, ImportContactActivity.class);
		intent.putExtras(bundle);
		// The result comes back in onActivityResult, which completes the account whatever the
		// result code.
		startActivityForResult(intent, RC_IMPORT_CONTACT);

	}

	/**
	 * Sets RESULT_CANCELED before finishing, so that the caller sees a cancel.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	/**
	 * A new dialog is made on each run; onPostExecute dismisses it and clears the field.
	 */
	private void createProcessImageDialog() {
		processImageDialog = new ProgressDialog(TeamVertifyActivity.this);
		processImageDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		processImageDialog.setCancelable(true);
		processImageDialog.setMessage(getString(R.string.msg_processing_image));
	}

	/**
	 * Any earlier upload task is cancelled first, so that only one result can send the
	 * open-account request.
	 */
	private void startProcessImage() {
		if (imageSender != null) {
			imageSender.cancel(true);
			imageSender = null;
		}

		createProcessImageDialog();
		processImageDialog.show();

		imageSender = new ImageSender();
		imageSender.execute();
	}

	/**
	 * Off the UI thread, it prepares the license image under a random UUID file name, uploads it,
	 * and returns the first URL, or null on any failure or exception.
	 */
	private class ImageSender extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String imageUrl = null;

			try {
				String path = openAccountRequest.getLicenseimage();
				Uri selectedImageUri = Uri.fromFile(new File(path));

				String fileName = UUID.randomUUID().toString() + ".jpg";
				String savedFilePath = Tools
						.getWorkFlowTypeImagePath(fileName);

				// The thumbnail path is derived from the saved path; replaceAll treats ".qivI" as
				// a regular expression.
				String thumbFilePath = savedFilePath.replaceAll(
						".qivI", "_t.qivI");
				PhotoUpload photoUpload = new PhotoUpload(selectedImageUri);

				// The upload runs only if the image and its thumbnail were prepared; otherwise the
				// result stays null.
				if (Tools.prepareSendImage(TeamVertifyActivity.this,
						photoUpload,
						savedFilePath, thumbFilePath, path)) {
					FilesUploader filesUploader = new FilesUploader();
					FilesUploader.UploadFileInfo upinfo = new FilesUploader.UploadFileInfo();
					upinfo.fileName = fileName;
					upinfo.filePath = savedFilePath;
					upinfo.originFilePath = path;
					upinfo.isSrc = 0;
					HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
							.uploadFile(upinfo);

					// The first URL listed for this upload becomes the result; an empty or missing
					// list leaves it null.
					if (urlMap != null && urlMap.size() > 0) {
						LinkedList<String> upData = urlMap
								.get(upinfo);
						if (upData == null || upData.size() <= 0) {
						} else {
							imageUrl = upData.get(0);
						}
					}
				}

			} catch (Exception e) {
			}

			return imageUrl;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (processImageDialog != null) {
					processImageDialog.dismiss();
					processImageDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With a URL, the request is sent with the current code and the uploaded image in
			// place of the local path; with null, nothing is sent.
			if (result != null) {
				String verifyCode = inputVeritifyCode.getText().toString().trim();
				openAccountRequest.setVerifyCode(verifyCode);
				openAccountRequest.setLicenseimage(result.toString());

				OpenAccountHttpRequest httpRequest = new OpenAccountHttpRequest(null, TeamVertifyActivity.this);
				httpRequest.startOpenAccount(openAccountRequest);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The return from contact import always leads to completing the account, whether or not
		// the import finished.
		if (requestCode == RC_IMPORT_CONTACT) {
			completeOpenAccount();
		}

	}
}
