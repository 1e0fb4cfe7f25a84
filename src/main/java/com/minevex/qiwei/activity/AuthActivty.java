/*
 * Runs phone-number login in two steps on a ViewSwitcher: child 0 takes an 11-digit number, and
 * child 1 takes a 6-digit code. A confirmed number goes out as an HTTP request of type 1 and
 * starts a 60-second countdown. If the countdown reaches zero, a voice-code request of the same
 * type is sent instead. A 6-digit code is sent as type 2, whose success leads through push-id
 * registration (type 12) or straight to user sync (type 3), and sync success finishes the activity
 * with RESULT_OK. The four HTTP callbacks share phoneNumber, modifyMd5Str,
 * veritify_type/veritify_repeat, remainSeconds and the timer fields, and branch on the event type.
 * A slogan web page in topLayout is hidden while the keyboard shrinks the layout.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.minevex.qiwei.Application;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.LoginAuthRequest;
import com.minevex.qiwei.http.models.LoginVerifyCodeRequest;
import com.minevex.qiwei.http.models.QiWeiSyncRequest;
import com.minevex.qiwei.http.models.SignSetRequest;
import com.minevex.qiwei.http.requests.LoginAuthHttpRequest;
import com.minevex.qiwei.http.requests.LoginVerifyCodeHttpRequest;
import com.minevex.qiwei.http.requests.SignSetHttpRequst;
import com.minevex.qiwei.http.requests.UserSyncHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.NewVersionEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ProgressWebView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 处理手机号认证、输入验证码认证和获取成员信息事务
 * 
 */
public class AuthActivty extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult gives AUTH_CREATE_SHOW_PACT,
	 * AUTH_CREATE_TEAM and AUTH_CREATE_CORP their own branches, and any other code falls through
	 * to forwarding the result and finishing.
	 */
	public static final int AUTH_CREATE_TEAM = 1;
	public static final int AUTH_JOIN_TEAM = 2;
	public static final int AUTH_ONLY = 3;
	public static final int AUTH_CREATE_SHOW_PACT = 4;// 群主创建群时，先展示使用协议
	public static final int AUTH_CREATE_CORP = 5;// 非群主创建群，用户登录验证通过后，创建群
	
	public static final int RCT_USER_SET = 1;

	// 监听键盘变化
	private LinearLayout authLayout;
	private Context mContext;
	private FrameLayout topLayout;

	// 软件简介
	private ProgressWebView sloganWebView;
	private TextView supportTextView;

	private EditText phoneNumberEditText; // 手机号码输入框

	private Button authButton; // 提交（认证的）手机号码按钮
	private TextView clearTextView; // 清空手机号码输入框按钮

	private EditText veifyCodeEditText; // 验证码输入框
	private TextView veritifyTitleNumber; // 验证码对应手机号码

	private TextView verifyHintMsgTextView; // 验证提示信息：输入验证码、选择语言验证提示
	private TextView verifyRemainSecondsTextView; // 语音验证剩余等待时间

	private RegProvider regProvider; // regProvider

	private ViewSwitcher viewSwitcher;

	private InputMethodManager imm;

	private ProgressDialog authProgressDialog;
	private ProgressDialog verifyCodeProgressDialog;
	private ProgressDialog syncUserInfoProgressDialog;
	/**
	 * phoneNumber is rewritten from the input field by checkPhoneNumber and onResume, and it is
	 * the value every request sends; modifyMd5Str holds the data of the last successful type-1
	 * response, and code verification is only started once it is non-null.
	 */
	private String phoneNumber, modifyMd5Str;
	private UserSyncHttpRequest userSyncHttpRequest;

	private LoginAuthHttpRequest loginAuthhttpRequest;
	private LoginVerifyCodeHttpRequest loginVerifyCodeHttpRequest;

	/**
	 * Set to 60 when a countdown starts and lowered by one on each timer tick in handler; zero
	 * triggers the voice fallback.
	 */
	private int remainSeconds; // 语音验证倒计时，60秒；
	private Timer timer;
	private View rootView;
	/**
	 * Keyboard state read by the layout listener: 0 at start, 1 after the layout shrinks by more
	 * than 300 pixels, 2 after any other change while it was 1.
	 */
	private int sloganState;
	/**
	 * Kept separately from the ViewSwitcher so onResume can restore the code-entry view.
	 */
	private int curDisplayedChildIndex = 0; // 两种情况：显示手机号码输入状态-0，显示验证码输入状态-1

	private int veritify_type = -1; // -1默认值、0键盘认证、2语音认证
	private int veritify_repeat = -1; // 发送短信命令的[重发标志]：0首次发送，1重发，2语音

	/**
	 * Link on the code-entry screen: drops the stored "uid" entry, returns to phone entry, clears
	 * the typed code and stops the countdown so no voice request fires later.
	 */
	private ClickableSpan changeMobileSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			regProvider.remove("uid");

			viewSwitcher.setDisplayedChild(0); // 显示手机号码输入状态
			veifyCodeEditText.setText("");
			stopTimer();
			curDisplayedChildIndex = 0;
		}
	};

	private ClickableSpan authAgainSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// Requests are refused while a countdown is between 1 and 59; for example, at 45 the
			// too-frequent alert shows, while at 0 (expired) or 60 (just reset) startAuthenticate
			// runs and resets the count.
			if (remainSeconds > 0 && remainSeconds < 60) {
				Log.d("AuthActivity", remainSeconds + "");
				Dialog tipDialog = Dialogs.textAlert(AuthActivty.this, R.string.msg_invalid_verify_again_too_frequently, null);
				tipDialog.show();
			} else
				startAuthenticate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.auth_mobile, null);
		setContentView(rootView);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
		regProvider = ProviderFactory.getRegProvider(this);
		mContext = this;
		sloganState = 0;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		authLayout = (LinearLayout) findViewById(R.id.authLayout);
		authLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// num is positive when the bottom edge moves up. For example, oldBottom 1800 and
				// bottom 1000 give 800 > 300, so state becomes 1; when the keyboard closes, num is
				// -800, which is not above 300, so state 1 becomes 2.
				int num = oldBottom - bottom;
				if (num != 0) {
					if (num > 300) {
						sloganState = 1;
					} else {
						if (sloganState == 1) {
							sloganState = 2;
						}
					}
					// The change is applied 100 ms later and re-reads sloganState then, so only
					// the latest state counts, and visibility is only touched when it differs from
					// the wanted one.
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (sloganState == 1 && topLayout.getVisibility() == View.VISIBLE) {
								topLayout.setVisibility(View.GONE);
							} else if (sloganState == 2 && topLayout.getVisibility() == View.GONE) {
								topLayout.setVisibility(View.VISIBLE);
							}
						}
					}, 100);
				}
			}
		});
		// Assigned after the listener is added; the listener only reads topLayout inside the
		// delayed runnable.
		topLayout = (FrameLayout) findViewById(R.id.topLayout);

		String sloganUrl = QiWei.BaseWebUrl + QiWei.sloganUrl;

		sloganWebView = (ProgressWebView) findViewById(R.id.sloganWebView);
		WebSettings webSettings = sloganWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		// A private app directory named "database" is passed as the geolocation database path.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);

		sloganWebView.setWebViewClient(webViewClient);
		sloganWebView.loadUrlWithToken(sloganUrl);

		supportTextView = (TextView) findViewById(R.id.supportTextView);
		supportTextView.setOnClickListener(this);

		phoneNumberEditText = (EditText) findViewById(R.id.loginAuthEditText);
		phoneNumberEditText.addTextChangedListener(phoneNumberTextWatcher);
		// DONE on the phone keyboard acts like the auth button; returning false leaves the default
		// IME handling in place.
		phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onStartAuthButtonClicked(v);
				}

				return false;
			}
		});

		clearTextView = (TextView) findViewById(R.id.clearTextView);
		clearTextView.setOnClickListener(this);

		authButton = (Button) findViewById(R.id.authButton);

		// Stays disabled until the phone watcher sees a valid number.
		authButton.setEnabled(false);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		verifyHintMsgTextView = (TextView) findViewById(R.id.verifyHintMsg);
		verifyRemainSecondsTextView = (TextView) findViewById(R.id.voiceRemainSecondsHint);

		veritifyTitleNumber = (TextView) findViewById(R.id.titleNumber);

		veifyCodeEditText = (EditText) findViewById(R.id.veifyCodeEditText);
		veifyCodeEditText.addTextChangedListener(verifyCodeTextWatcher);
		veifyCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// NEXT only starts verification for exactly six characters and after a type-1
				// response has set modifyMd5Str.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					String verifyCode = veifyCodeEditText.getEditableText().toString();
					if (verifyCode.length() == 6 && null != modifyMd5Str) {
						startVerify();
					}
				}
				return false;
			}
		});

		remainSeconds = 60;

		createAuthProgressDialog();
	}

	/**
	 * The auth dialog can be cancelled, and its Cancel button aborts the pending type-1 request
	 * and the countdown. The code dialog cannot be cancelled and is closed only by
	 * preProcessHttpResult for type 2.
	 */
	private void createAuthProgressDialog() {// 创建验证要显示等待的dialog
		authProgressDialog = new ProgressDialog(this);
		authProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		authProgressDialog.setCancelable(true);
		authProgressDialog.setMessage(getString(R.string.msg_authenticating));
		authProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// loginAuthhttpRequest is assigned in startAuthenticate on the main thread in the
				// same call that shows this dialog, so it is set before this button can be
				// pressed.
				loginAuthhttpRequest.cancelRequests();
				stopTimer();
			}
		});

		verifyCodeProgressDialog = new ProgressDialog(this);
		verifyCodeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		verifyCodeProgressDialog.setCancelable(false);
		verifyCodeProgressDialog.setMessage(getString(R.string.msg_verifying_code));
	}

	@Override
	public void onClick(View v) {
		// Back from the code screen returns to phone entry and stops the countdown; from phone
		// entry it is a normal back press.
		if (v.getId() == R.id.veritifyBack) {
			if (viewSwitcher.getDisplayedChild() == 1) {
				viewSwitcher.setDisplayedChild(0);
				stopTimer();
				curDisplayedChildIndex = 0;
			} else
				onBackPressed();
		} else {
			// Toggles the slogan area by hand, independently of the keyboard logic.
			if (v.getId() == R.id.supportTextView) {
				if (topLayout.getVisibility() == View.GONE)
					topLayout.setVisibility(View.VISIBLE);
				else
					topLayout.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.clearTextView)
				phoneNumberEditText.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; a newer version is reported back through NewVersionEvent.
		startCheckVersion();
		// 读取手机号码
		phoneNumber = phoneNumberEditText.getText().toString();
		if (phoneNumber != null && phoneNumber.length() != 0) {
			clearTextView.setVisibility(View.VISIBLE);
			if (curDisplayedChildIndex == 1) {
				initVerifyView();
				viewSwitcher.setDisplayedChild(1); // 显示验证码输入状态
			}
		} else {// 没有输入手机号码
			clearTextView.setVisibility(View.GONE);
			viewSwitcher.setDisplayedChild(0);
			authButton.setEnabled(false);
			authButton.setTextColor(getResources().getColor(R.color.tab_gray));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
		Tools.removeActivity(this);
	}

	/**
	 * True only for exactly 11 characters after trimming, all ASCII digits: "13800138000" passes,
	 * "1380013800a" fails on the letter, and "+8613800138000" fails on length. The trimmed text is
	 * also stored in phoneNumber as a side effect.
	 */
	private Boolean checkPhoneNumber() {
		phoneNumber = phoneNumberEditText.getText().toString().trim();
		if (phoneNumber == null || phoneNumber.length() == 0 || phoneNumber.length() != 11) {
			return false;
		} else {// 只允许数字
			for (int i = 0; i < phoneNumber.length(); i++) {
				char ch = phoneNumber.charAt(i);
				if (ch < '0' || ch > '9')
					return false;
			}
		}

		return true;
	}

	// 初始化验证码输入界面
	private void initVerifyView() {
		// The number is always shown with the +86 prefix; checkPhoneNumber accepts only 11 bare
		// digits.
		veritifyTitleNumber.setText("+86  " + phoneNumber); // 验证界面初始化认证号码

		// The whole prompt string, from 0 to its length, becomes one link: a click span, colour
		// rgb(44,127,203) and an underline. LinkMovementMethod is needed for the click span to
		// receive taps.
		String changePrompt = getString(R.string.msg_verify_prompt2);
		int start = 0;
		int end = changePrompt.length();
		SpannableString spanableVerifyPrompt = new SpannableString(changePrompt);
		int hyperlinkColor = Color.rgb(44, 127, 203);
		spanableVerifyPrompt.setSpan(changeMobileSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableVerifyPrompt.setSpan(new ForegroundColorSpan(hyperlinkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableVerifyPrompt.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView changeMobileTextView = (TextView) findViewById(R.id.changeMobileTextView);
		changeMobileTextView.setText(spanableVerifyPrompt);
		changeMobileTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * At zero, the countdown text is hidden and a waiting message is shown; otherwise, the
	 * countdown line and the code prompt are both shown. The formatted text is set in both cases.
	 */
	private void initRemainSecondsTextView() {
		String remainText = String.format(getString(R.string.msg_verify_remain), remainSeconds);
		if (remainSeconds == 0) {
			verifyRemainSecondsTextView.setVisibility(View.GONE);
			verifyHintMsgTextView.setVisibility(View.VISIBLE);
			verifyHintMsgTextView.setText("    正在获取验证码，如果该提示持续较长时间，请检查手机网络是否正常。");
		}

		else {
			verifyRemainSecondsTextView.setVisibility(View.VISIBLE);
			verifyHintMsgTextView.setText(getString(R.string.msg_verify_prompt3));
			verifyHintMsgTextView.setVisibility(View.VISIBLE);
		}

		verifyRemainSecondsTextView.setText(remainText);
	}

	/**
	 * An invalid number gets an alert. A valid one gets a confirmation dialog whose middle button
	 * opens the agreement page through QivSchemaUtils, and only OK starts authentication.
	 */
	public void onStartAuthButtonClicked(View view) {
		if (!checkPhoneNumber()) {
			Dialog authPhoneInvalid = Dialogs.textAlert(this, R.string.msg_auth_invalid_phone, null);
			authPhoneInvalid.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_alert)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setMessage(R.string.login_auth_prompt)
			       .setNegativeButton(getString(android.R.string.cancel), null)
			       .setNeutralButton(getString(R.string.login_button_read_protocol), new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
				           QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
				           qivSchemaUtils.parse(AuthActivty.this,QiWei.PactWebUrl);
			         }
			       })
			       .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
			           startAuthenticate();
			         }
			       });
			
			 builder.create().show();
		}
	}

	/**
	 * Starts the countdown before the request is sent, so the voice fallback runs even if no reply
	 * arrives. Setting veritify_repeat to 0 makes the type-1 success branch switch to the code
	 * screen.
	 */
	private void startAuthenticate() {
		remainSeconds = 60;
		startTimer();
		authProgressDialog.show();

		LoginAuthRequest request = new LoginAuthRequest();
		request.setId(phoneNumber);
		request.setRepeat(0);
		regProvider.setString("user_phone", phoneNumber);
		veritify_type = 0;
		veritify_repeat = 0;
		loginAuthhttpRequest = new LoginAuthHttpRequest(null, this, request);
		loginAuthhttpRequest.startLoginAuth(request);
	}

	/**
	 * Sends the same request with repeat flag 2, with no progress dialog or countdown.
	 * veritify_type 2 makes a type-1 failure show the retry dialog, and a success only changes the
	 * hint text.
	 */
	public void onStartVoiceVeifyCode() {

		LoginAuthRequest request = new LoginAuthRequest();
		request.setId(phoneNumber);
		request.setRepeat(2);
		regProvider.setString("user_phone", phoneNumber);

		veritify_type = 2;
		veritify_repeat = 2;

		loginAuthhttpRequest = new LoginAuthHttpRequest(null, this, request);
		loginAuthhttpRequest.startLoginAuth(request);
	}

	/**
	 * OK calls onStartVoiceVeifyCode again, so the user can retry as many times as they like.
	 */
	private void showRetryVoiceAuth() {
		String msgVoiceVerify = new String("获取语音验证码失败！请点击确定重试");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_title_voice_verifycode).setIcon(android.R.drawable.ic_dialog_alert).setMessage(msgVoiceVerify)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onStartVoiceVeifyCode();
					}
				}).setNegativeButton(R.string.button_cancel, null);
		builder.show();

	}

	/**
	 * Created with the activity instance; onCreate attaches them to the two input fields.
	 */
	TextWatcher verifyCodeTextWatcher = new FormatVerifyCodeTextWatcher();
	TextWatcher phoneNumberTextWatcher = new FormatPhoneNumberTextWatcher();

	/**
	 * 该watcher会在编辑改变文字后自动被调用
	 * 
	 */
	private class FormatVerifyCodeTextWatcher implements TextWatcher {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * When the trimmed text grows past six characters, the character just before the cursor is
		 * deleted, so typing a seventh digit at the end of "123456" restores "123456". Setting the
		 * text runs this watcher again with six characters, which can start verification from
		 * there. The same alert is reused if it is already showing.
		 */
		public void afterTextChanged(Editable s) {
			editStart = veifyCodeEditText.getSelectionStart();
			editEnd = veifyCodeEditText.getSelectionEnd();
			String codeStr = s.toString().trim();
			// 如果输入长度到6位时，验证是否正确
			if (codeStr.length() >= 6) {
				if (codeStr.length() > 6) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					veifyCodeEditText.setText(s);
					veifyCodeEditText.setSelection(tempSelection);
					codeStr = s.toString().trim();
					if (null != verifyDialog && verifyDialog.isShowing())
						verifyDialog.setMessage("验证码不能超过6位");
					else {
						verifyDialog = Dialogs.textAlert(AuthActivty.this, "验证码不能超过6位", null);
						verifyDialog.show();
					}
				} else if (codeStr.length() == 6 && null != modifyMd5Str) {
					// 验证码由服务器校验，错误时服务器返回106
					startVerify();
				}
			}
		}
	}

	/**
	 * 该watcher会在编辑改变文字后自动被调用
	 * 
	 */
	private class FormatPhoneNumberTextWatcher implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * The clear button is shown exactly while the field is non-empty.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 只要输入框有文字，就显示清除按钮
			if (TextUtils.isEmpty(s.toString())) {
				clearTextView.setVisibility(View.GONE);
			} else {
				clearTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Each edit runs checkPhoneNumber, which also refreshes phoneNumber, and sets the button's
		 * enabled state and colour to match.
		 */
		public void afterTextChanged(Editable s) {
			boolean isPhoneNumber = checkPhoneNumber();
			if (isPhoneNumber) {
				authButton.setEnabled(true);
				authButton.setTextColor(getResources().getColor(R.color.bg_login_logo));
			} else {
				authButton.setEnabled(false);
				authButton.setTextColor(getResources().getColor(R.color.tab_gray));
			}
		}
	}

	/**
	 * The countdown is stopped first so the voice fallback cannot fire while a code is being
	 * checked. The keyboard is hidden, and the trimmed code is sent with phoneNumber as a type-2
	 * request.
	 */
	private void startVerify() {

		stopTimer();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(veifyCodeEditText.getWindowToken(), 0);
		String verifyCode = veifyCodeEditText.getText().toString().trim();
		verifyCodeProgressDialog.show();// 显示进度条

		LoginVerifyCodeRequest request = new LoginVerifyCodeRequest();
		request.setId(phoneNumber);
		request.setVerifycode(verifyCode);

		loginVerifyCodeHttpRequest = new LoginVerifyCodeHttpRequest(null, this);
		loginVerifyCodeHttpRequest.startLoginVerifyCode(request);
	}

	/**
	 * Both references are cleared, so calling it again does nothing; startTimer depends on this to
	 * avoid running two countdowns.
	 */
	private void stopTimer() {// 停止计时器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

	}

	private TimerTask task = null;

	/**
	 * The first tick fires at once and then every 1000 ms; each tick only posts message 1 to
	 * handler, so the UI changes run on the main thread.
	 */
	private void startTimer() {// 启动语音验证倒计时器
		stopTimer();
		remainSeconds = 60;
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

	// 定义Handler，在主线程中处理计时器发来的消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Starting from 60, the tick at start already gives 59, so zero is reached on
					// the 60th tick, about 59 s later. At zero, the auth dialog is closed and the
					// voice request sent.
					remainSeconds = remainSeconds - 1;
					initRemainSecondsTextView();
					if (remainSeconds == 0) {// 倒计时结束，改用语音验证
						stopTimer();
						authProgressDialog.dismiss();
						onStartVoiceVeifyCode();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Every back key press is consumed: on the code screen it returns to phone entry and stops the
	 * countdown, and on phone entry it finishes with RESULT_CANCELED. Other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int childIndex = viewSwitcher.getDisplayedChild();
			if (childIndex == 1) { // 显示验证码输入状态
				viewSwitcher.setDisplayedChild(0);
				stopTimer();
				curDisplayedChildIndex = 0;
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	/*
	 * 当前用户已经通过登录验证，直接进入QiWei 应用，并且加载群和群内部成员信息
	 */
	private void startUserSync() {
		try {
			syncUserInfoProgressDialog = new ProgressDialog(this);
			syncUserInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			syncUserInfoProgressDialog.setCancelable(true);
			syncUserInfoProgressDialog.setMessage(getString(R.string.msg_syncing_user_info));
			syncUserInfoProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userSyncHttpRequest.cancelRequests();
						}
					});
			syncUserInfoProgressDialog.show();
		} catch (Exception e) {
		}
		QiWeiSyncRequest request = new QiWeiSyncRequest();
		String token = regProvider.getString("token");
		request.setToken(token);
		userSyncHttpRequest = new UserSyncHttpRequest(null, this);
		userSyncHttpRequest.startUserSync(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AUTH_CREATE_SHOW_PACT) { // 显示协议完成，创建群
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.setClass(this, CreateTeamActivity.class);
				startActivityForResult(intent, AUTH_CREATE_TEAM);
			}
		} else if (requestCode == AUTH_CREATE_TEAM) { // 创建群完成
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == AUTH_CREATE_CORP) { // 登录完成 ， 创建群完成
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		needProcessedHttpTypes.add(1); // 手机号认证
		needProcessedHttpTypes.add(2); // 验证码验证
		needProcessedHttpTypes.add(12); // 推送标识设置
		needProcessedHttpTypes.add(3); // 同步用户信息

	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		// Code 0 means success; any other code goes to the error branch.
		HttpResponse response = (HttpResponse) event.object;
		long responseCode = response.getCode();

		if (responseCode == 0L) { // 请求成功

			switch (event.httpEventType) {
				// Both branches end in user sync: with no device id, SyncService is asked to start
				// push setup and sync begins at once; with an id, it is stored and registered
				// first, and the type-12 success then starts sync.
				case 2:// 验证码验证成功
					String xgPushId = Application.deviceId;// 获取信鸽的push id
					if (StringUtils.isEmpty(xgPushId)) {
						Intent intent = new Intent();
						intent.setAction("sync_start_xg_push");
						intent.setClass(this, SyncService.class);
						startService(intent);
						startUserSync();
					} else {
						regProvider.setString("XinGe_Push_Id", xgPushId);
						startSignSet(QiWei.PUSH_CHANNEL_ID, xgPushId);
					}
					break;
				case 1:
					// Stores the response data, which unlocks code verification. On a first send,
					// the code screen is shown once and the countdown is restarted at 60; on a
					// voice send, only the hint changes.
					modifyMd5Str = response.getResponseData().toString();
					if (veritify_repeat == 0) {// 首次点击提交按钮发送手机号码
						int childIndex = viewSwitcher.getDisplayedChild();
						regProvider.setString("user_phone", phoneNumber);
						if (childIndex == 0) {// 显示手机号码输入状态-0
							initVerifyView();
							initRemainSecondsTextView();
							viewSwitcher.setDisplayedChild(1); // 显示验证码输入状态-1
							curDisplayedChildIndex = 1;
						}
						startTimer(); // 启动语音验证倒计时器
					} else if (veritify_repeat == 2) {// 超过有效时间后的语音验证
						verifyHintMsgTextView.setText("请接听电话");
					} else if (veritify_repeat == 1) { // 重发

					}
					break;
				case 12:
					startUserSync();
					break;
				case 3:
					setResult(Activity.RESULT_OK);
					finish();
					break;
				default:
					break;
			}
		} else {
			// If the response carries non-empty data, it is shown as "错误码：N,<data>" and the method
			// returns, skipping the per-code handling below. For example, code 106 with a message
			// does not clear the code field.
			String msg = "错误码：" + responseCode;
			if (response.getResponseData() != null) {
				String warmsg = response.getResponseData().toString();
				if (!StringUtils.isEmpty(warmsg)) {
					msg += "," + warmsg;
					Dialog tipDialog = Dialogs.textAlert(this, msg, null);
					tipDialog.show();
					return;
				}
				msg += ",未知错误";
			} else {
				msg += ",未知错误";
			}

			// The long code is narrowed to int for the switch. In the default case, voice-mode
			// type-1 errors offer a retry, and others show the composed "错误码" text.
			switch ((int) responseCode) {
				case 9:
					Dialog authExisted = Dialogs.textAlert(this, getString(R.string.msg_bad_timestamp), null);
					authExisted.show();
					break;
				case 104:
					Dialog tooFreDialog = Dialogs.textAlert(this, R.string.msg_auth_too_frequently, null);
					tooFreDialog.show();
					break;
				case 105:
					Dialog noPhoneDialog = Dialogs.textAlert(this, R.string.msg_auth_no_phone, null);
					noPhoneDialog.show();
					break;
				case 106:// 服务器判断是错误验证码
					veifyCodeEditText.setText("");
					Dialog wrongCodeDialog = Dialogs.textAlert(this, R.string.msg_verify_wrong_code, null);
					wrongCodeDialog.show();
					break;
				default:
					if (this.veritify_type == 2 && event.httpEventType == 1) {
						verifyRemainSecondsTextView.setVisibility(View.GONE);
						showRetryVoiceAuth();
					} else {
						Dialog defaultWarnDialog = Dialogs.textAlert(this, msg, null);
						defaultWarnDialog.show();
					}
					break;
			}
		}
	}

	/**
	 * Sends a type-12 request with the stored token, a fixed key and a sign holding the channel id
	 * and push id. The push id is also written to the debug log.
	 */
	private void startSignSet(String channel_id, String tpush_token) {
		Log.d("AuthActivity", "AuthCode sign set: " + tpush_token);
		SignSetRequest request = new SignSetRequest();
		request.setToken(regProvider.getString("token"));
		request.setKey("Ali");
		SignSetRequest.Sign sign = new SignSetRequest.Sign();
		sign.setChannelId(channel_id);
		sign.setUserId(tpush_token);
		request.setSign(sign);

		SignSetHttpRequst setSign = new SignSetHttpRequst(null, this);
		setSign.startSignSet(request);
	}

	@Override
	public void processHttpFailed(HttpEvent event) {
		switch (event.httpEventType) {
			case 1:
				if (this.veritify_type == 2) {// 语音验证
					verifyRemainSecondsTextView.setVisibility(View.GONE);
					showRetryVoiceAuth();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void preProcessHttpResult(HttpEvent event) {
		switch (event.httpEventType) {
			case 1:
				authProgressDialog.dismiss();
				break;
			case 2:
				verifyCodeProgressDialog.dismiss();
				break;
			case 3:
				syncUserInfoProgressDialog.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Created with the activity, before onCreate attaches it. Certificate errors cancel the load,
	 * load errors log the URL and clear the cache, and a finished page hides the placeholder image
	 * and the progress view.
	 */
	private WebViewClient webViewClient = new ProgressWebView.ProgressWebViewClient(this) {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // 证书无效时不加载页面
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("failingUrl", failingUrl);
			view.clearCache(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.sloganImageView).setVisibility(View.GONE);

			sloganWebView.hideProgresssView();
		}
	};

	private AlertDialog verifyDialog = null;

	/**
	 * Does nothing when no change log is stored. Otherwise it shows the log, and OK opens the
	 * stored latest-version address with ACTION_VIEW.
	 */
	protected void dialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		String versionLog = regProvider.getString("lastCheckVersionChangLog");
		if (TextUtils.isEmpty(versionLog))
			return;
		builder.setMessage(getString(R.string.msg_checkversion_message) + "\n" + versionLog)
		.setTitle(getString(R.string.title_info))
		.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				String versionAddress = regProvider.getString("latestVersionAddress");
				Uri uri = Uri.parse(versionAddress);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		})
		.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Asks SyncService for a version check with action "check_version_now".
	 */
	private void startCheckVersion() {
		Intent intent = new Intent();
		intent.setClass(this, SyncService.class);
		intent.setAction("check_version_now");
		startService(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NewVersionEvent event) {
		dialog();
	}

	/**
	 * Hides the keyboard and marks sloganState as 2 so the layout listener shows the slogan again.
	 * Any exception is ignored.
	 */
	private void hideSoftKeyboard(View view) {
		// 弹起键盘的时候隐藏。
		try {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			sloganState = 2;
		} catch (Exception e) {
			// ignore
		}
	}
}
