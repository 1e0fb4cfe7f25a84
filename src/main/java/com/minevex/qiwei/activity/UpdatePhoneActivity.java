/*
 * Lets the user replace their phone number in two server round trips: a type 1 request asks for a
 * verification code for the typed 11-digit number, and a type 2 request sends that number with the
 * six-digit code. Phone entry and code entry are two children of a ViewSwitcher. A successful type
 * 1 reply stores its data in modifyMd5Str, switches to the code child and starts a 60-second
 * countdown whose ticks reach the UI thread through a Handler. When the countdown reaches zero, a
 * voice-code request (repeat 2) is sent. Results arrive through the base class callbacks: a type 2
 * success updates the local contact and closes the screen, and server error codes are shown in an
 * alert.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.UpdatePhoneRequest;
import com.minevex.qiwei.http.requests.UpdatePhoneHttRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class UpdatePhoneActivity extends BaseActivity {

    private EditText phoneNumberEditText;
    private EditText veifyCodeEditText;
    private Button authButton;
    private ViewSwitcher viewSwitcher;
    private TextView verifyHintMsgTextView;
    private TextView verifyRemainSecondsTextView;
    private ProgressDialog authProgressDialog;
    private ProgressDialog verifyCodeProgressDialog;
    /**
     * Seconds left on the code countdown; startTimer resets it to 60 and each handler tick takes
     * one off.
     */
    private int remainSeconds;
    /**
     * Trimmed phone field text, refreshed by every checkPhoneNumber call and sent as the new phone
     * in both request types and the local contact update.
     */
    private String PhoneNumber;
    /**
     * Data from a successful type 1 reply; while it is null, a complete six-digit code does not
     * trigger the type 2 request.
     */
    private String modifyMd5Str;
    @Bind(R.id.titleTextView)
    TextView titleTextView;
    @Bind(R.id.toolBar)
    Toolbar toolBar;
    /**
     * Created together with task in startTimer and cancelled together in stopTimer; startTimer
     * stops any earlier pair first, so at most one countdown runs.
     */
    private Timer timer;
    private TimerTask task = null;

    /**
     * Clickable prompt on the code child that goes back to the phone child, clears the typed code
     * and stops the countdown so a different number can be entered.
     */
    private ClickableSpan changeMobileSpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            titleTextView.setText(R.string.str_title_update_phone);
            viewSwitcher.setDisplayedChild(0);
            veifyCodeEditText.setText("");
            stopTimer();
        }
    };

    /**
     * Kept so that when the code overflows again while the warning is still open, its message is
     * updated instead of a second alert being stacked.
     */
    private AlertDialog verifyDialog = null;
    /**
     * Type of the last startUpdatePhone call (1 request code, 2 change phone); processHttpSuccess
     * switches on it. onStartVoiceVerifyCode leaves it unchanged.
     */
    private int updateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_phone_update);
        ButterKnife.bind(this);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        Tools.addActivity(this);
        initToolBar();

        phoneNumberEditText = (EditText) findViewById(R.id.loginAuthEditText);
        phoneNumberEditText.addTextChangedListener(phoneNumberTextWatcher);
        // IME "done" on the phone field behaves like the code button; returning false leaves the
        // default handling of the action in place.
        phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!checkPhoneNumber()) {
                        Dialogs.textAlert(UpdatePhoneActivity.this, R.string.msg_auth_invalid_phone, null).show();
                    } else {
                        startUpdatePhone(1);
                    }
                }
                return false;
            }

        });
        authButton = (Button) findViewById(R.id.authButton);
        authButton.setEnabled(false);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        verifyHintMsgTextView = (TextView) findViewById(R.id.verifyHintMsg);
        verifyRemainSecondsTextView = (TextView) findViewById(R.id.voiceRemainSecondsHint);

        veifyCodeEditText = (EditText) findViewById(R.id.veifyCodeEditText);
        veifyCodeEditText.addTextChangedListener(verifyCodeTextWatcher);
        veifyCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String codeStr = veifyCodeEditText.getEditableText().toString();
                    // Submits only a six-character code and only after modifyMd5Str is set; the
                    // timer is stopped first so a late tick cannot send a voice request during the
                    // change.
                    if (codeStr.length() == 6 && modifyMd5Str != null) {
                        stopTimer();
                        verifyCode = veifyCodeEditText.getText().toString();
                        startUpdatePhone(2);
                    }
                }
                return false;
            }
        });

        remainSeconds = 60;
        createAuthProgressDialog();
    }

    private void initToolBar() {
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // On the code child the up arrow returns to the phone child and stops the countdown
        // instead of leaving the activity.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewSwitcher.getDisplayedChild() == 1) {
                    titleTextView.setText(R.string.str_title_update_phone);
                    viewSwitcher.setDisplayedChild(0);
                    stopTimer();
                } else {
                    UpdatePhoneActivity.this.onBackPressed();
                }
            }
        });

        titleTextView.setText(R.string.str_title_update_phone);
    }

    /**
     * Builds new spinner dialogs: the code-request one can be cancelled by the user, the
     * code-submit one cannot. startUpdatePhone calls this before every request, so each request
     * gets new dialog objects.
     */
    private void createAuthProgressDialog() {
        // 获取验证码Progress Dialog
        authProgressDialog = new ProgressDialog(this);
        authProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        authProgressDialog.setCancelable(true);
        authProgressDialog.setMessage(getString(R.string.msg_authenticating));

        verifyCodeProgressDialog = new ProgressDialog(this);
        verifyCodeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        verifyCodeProgressDialog.setCancelable(false);
        verifyCodeProgressDialog.setMessage(getString(R.string.msg_verifying_code));
    }

    /**
     * Shows the number with a +86 prefix as the title and makes the whole prompt string a blue,
     * underlined link bound to changeMobileSpan; LinkMovementMethod is what lets the span receive
     * clicks.
     */
    private void initVerifyView() {
        titleTextView.setText("+86" + "  " + PhoneNumber);
        String changePrompt = getString(R.string.msg_verify_prompt2);
        int start = 0;
        int end = changePrompt.length();
        SpannableString spanableVerifyPrompt = new SpannableString(changePrompt);
        int hyperlinkColor = Color.rgb(0x2c, 0x7f, 0xcb);
        spanableVerifyPrompt.setSpan(changeMobileSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableVerifyPrompt.setSpan(new ForegroundColorSpan(hyperlinkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableVerifyPrompt.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView changeMobileTextView = (TextView) findViewById(R.id.changeMobileTextView);
        changeMobileTextView.setText(spanableVerifyPrompt);
        changeMobileTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    TextWatcher phoneNumberTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Re-validates after every edit, enabling the button and using the active color only while
        // the field holds a valid number.
        @Override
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

    };

    /**
     * 手机号码格式检查
     *
     * @return 成功true，失败false
     */
    private Boolean checkPhoneNumber() {
        // Also stores the trimmed text in PhoneNumber, which later requests read. Example: "
        // 12345678901 " trims to 11 digits and passes, "1234567890a" fails in the digit loop, and
        // a 10-digit entry fails the length test.
        PhoneNumber = phoneNumberEditText.getText().toString().trim();
        if (null != PhoneNumber & PhoneNumber.length() != 0 & PhoneNumber.length() == 11) {
            for (int i = 0; i < PhoneNumber.length(); i++) {
                char ch = PhoneNumber.charAt(i);
                if (!('0' <= ch && ch <= '9')) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Layout click handler that closes the screen without sending a request.
     */
    public void onGoBackClick(View view) {
        this.finish();
    }

    /**
     * 点击"获取短信验证码"按钮
     *
     * @param view
     */
    public void onStartAuthButtonClicked(View view) {
        // Validating here also refreshes PhoneNumber, which startUpdatePhone sends.
        if (!checkPhoneNumber()) {
            Dialogs.textAlert(UpdatePhoneActivity.this, R.string.msg_auth_invalid_phone, null).show();
        } else {
            startUpdatePhone(1);
        }
    }

    /**
     * Created on the main thread, so Timer ticks posted from the timer's background thread update
     * views here. At zero the auth dialog is dismissed and a voice code is requested.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remainSeconds--;
                    initRemainSecondsTextView();
                    if (remainSeconds == 0) {
                        authProgressDialog.dismiss();
                        onStartVoiceVerifyCode();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * At zero, hides the countdown and shows a fixed waiting hint; otherwise shows the countdown
     * with the normal prompt. The countdown text is formatted from remainSeconds in both cases.
     */
    private void initRemainSecondsTextView() {
        String remainText = String.format(getString(R.string.msg_verify_remain), remainSeconds);
        if (remainSeconds == 0) {
            verifyRemainSecondsTextView.setVisibility(View.GONE);
            verifyHintMsgTextView.setVisibility(View.VISIBLE);
            verifyHintMsgTextView.setText("    正在获取验证码，如果该提示持续较长时间，请检查手机网络是否正常。");
        } else {
            verifyRemainSecondsTextView.setVisibility(View.VISIBLE);
            verifyHintMsgTextView.setText(getString(R.string.msg_verify_prompt3));
            verifyHintMsgTextView.setVisibility(View.VISIBLE);
        }
        verifyRemainSecondsTextView.setText(remainText);

    }

    /**
     * Nulls both references after cancelling, so repeated calls do nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    /**
     * The first tick runs at once because the start date is now. Example: the display goes 59, 58,
     * … and the 60th tick, about 59 seconds after start, reaches 0 and sends the voice request.
     */
    private void startTimer() {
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

    /**
     * OK sends the voice request again through onStartVoiceVerifyCode; cancel only closes the
     * dialog.
     */
    private void showRetryVoiceAuth() {
        String msgVoiceVerify = new String("获取语音验证码失败！请点击确定重试");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_title_voice_verifycode).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msgVoiceVerify).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onStartVoiceVerifyCode();
                    }
                }).setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Registers HTTP event type 31 in needProcessedHttpTypes in addition to the base types.
        needProcessedHttpTypes.add(31);
    }

    /**
     * Closes both progress dialogs first, swallowing any dismissal exception so the response is
     * still handled.
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        RegProvider regProvider = ProviderFactory.getRegProvider();
        try {
            verifyCodeProgressDialog.dismiss();
        } catch (Exception e) {

        }
        try {
            authProgressDialog.dismiss();
        } catch (Exception e) {

        }
        HttpResponse response = (HttpResponse) event.object;
        long responseCode = response.getCode();
        if (responseCode == 0) {
            switch (updateType) {
                case 1:
                    // Storing the reply data unlocks code submission from the code field.
                    modifyMd5Str = response.getResponseData().toString();
                    // veritify_repeat says which request succeeded: 0 for a normal code request, 2
                    // for a voice request. Because the voice request leaves updateType at 1, its
                    // success also lands in this case. Only the normal case switches children and
                    // restarts the countdown.
                    if (veritify_repeat == 0) {
                        int childIndex = viewSwitcher.getDisplayedChild();
                        if (childIndex == 0) {
                            initVerifyView();
                            initRemainSecondsTextView();
                            viewSwitcher.setDisplayedChild(1);
                        }
                        startTimer();
                    } else if (veritify_repeat == 2) {
                        verifyHintMsgTextView.setText("请接听电话");
                    } else if (veritify_repeat == 1) {

                    }

                    break;

                case 2:
                    // Writes the new number into the local contacts table for the stored uid, then
                    // closes the screen.
                    ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                    contactAO.updatePhone(PhoneNumber, regProvider.getString("uid"));
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            String msg;
            // Known server codes map to fixed messages; an unknown code for a voice request with
            // event type 1 offers a retry instead of the generic alert.
            switch ((int) responseCode) {
                case 8:
                    msg = "手机号格式不对";
                    break;
                case 104:
                    msg = "验证太频繁";
                    break;
                case 1501:
                    msg = "手机号码不被企业允许";
                    break;
                case 1502:
                    msg = "手机号码已存在，请更换";
                    break;
                case 1503:
                    msg = "验证码错误";
                    break;
                default:
                    if (veritify_repeat == 2 && event.httpEventType == 1) {
                        verifyRemainSecondsTextView.setVisibility(View.GONE);
                        showRetryVoiceAuth();
                        return;
                    }
                    msg = "未知错误";
                    break;
            }
            Dialogs.textAlert(UpdatePhoneActivity.this, msg, null).show();
        }

    }

    /**
     * Only a failed voice request with event type 1 gets a reaction here: the countdown is hidden
     * and a retry is offered.
     */
    @Override
    public void processHttpFailed(HttpEvent event) {
        if (event.httpEventType == 1 && veritify_repeat == 2) {
            verifyRemainSecondsTextView.setVisibility(View.GONE);
            showRetryVoiceAuth();
        }
    }

    /**
     * Closes both progress dialogs before a result is processed, ignoring dismissal exceptions.
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        try {
            verifyCodeProgressDialog.dismiss();
        } catch (Exception e) {

        }
        try {
            authProgressDialog.dismiss();
        } catch (Exception e) {

        }

    }

    /**
     * 开始更换手机号
     *
     * @param type
     *            1 验证手机号 ；2 更换手机号
     */
    private void startUpdatePhone(int type) {
        // Must be set before sending, because the success callback reads it to choose its branch.
        updateType = type;
        // Message and dialog depend on the type: a cancelable spinner for the code request, a
        // non-cancelable one for the change.
        createAuthProgressDialog();
        if (type == 1) {
            authProgressDialog.setMessage(getString(R.string.msg_getting_verify_code));
            authProgressDialog.show();
        } else {
            verifyCodeProgressDialog.setMessage(getString(R.string.msg_verifyCode));
            verifyCodeProgressDialog.show();
        }

        UpdatePhoneRequest request = new UpdatePhoneRequest();
        request.setToken(ProviderFactory.getRegProvider().getString("token"));
        request.setType(type);
        request.setNewPhone(PhoneNumber);
        // Normal requests send repeat 0 and reset veritify_repeat, so their success is handled as
        // a code request, not a voice one.
        request.setRepeat(0);
        veritify_repeat = 0;
        // checkCode is attached whenever verifyCode is non-empty, whatever the type.
        if (!TextUtils.isEmpty(verifyCode)) {
            request.setCheckCode(verifyCode);
        }
        UpdatePhoneHttRequest updatePhoneHttRequest = new UpdatePhoneHttRequest(null, this, request);
        updatePhoneHttRequest.startUpdatePhone(request);

    }

    /**
     * Code taken from the code field just before each type 2 request.
     */
    private String verifyCode = null;
    /**
     * -1 until the first request, 0 after a normal request and 2 after a voice request; both HTTP
     * callbacks read it.
     */
    private int veritify_repeat = -1;

    /**
     * 语音验证码
     */
    public void onStartVoiceVerifyCode() {
        // Stops the countdown so no further ticks fire, then resends a type 1 request with repeat
        // 2; no progress dialog is shown and updateType is not changed.
        stopTimer();
        UpdatePhoneRequest request = new UpdatePhoneRequest();
        request.setToken(ProviderFactory.getRegProvider().getString("token"));
        request.setType(1);
        request.setNewPhone(PhoneNumber);
        request.setRepeat(2);
        veritify_repeat = 2;
        UpdatePhoneHttRequest updatePhoneHttRequest = new UpdatePhoneHttRequest(null, this, request);
        updatePhoneHttRequest.startUpdatePhone(request);

    }

    /**
     * Limits the code field to six characters and sends the change as soon as exactly six are
     * present.
     */
    TextWatcher verifyCodeTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any edit so the caret can be put back after the
            // overflow character is removed.
            editStart = veifyCodeEditText.getSelectionStart();
            editEnd = veifyCodeEditText.getSelectionEnd();
            String codeStr = s.toString().trim();
            // Over six characters, the character before the caret is deleted and a warning shown.
            // Example: typing "7" at the end of "123456" gives selection 7, and delete(6, 7)
            // removes the "7".
            if (codeStr.length() >= 6) {
                if (codeStr.length() > 6) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    veifyCodeEditText.setText(s);
                    veifyCodeEditText.setSelection(tempSelection);
                    s.toString().trim();
                    if (verifyDialog != null && verifyDialog.isShowing()) {
                        verifyDialog.setMessage("验证码不能超过6位");
                    } else {
                        verifyDialog = Dialogs.textAlert(UpdatePhoneActivity.this, "验证码不能超过6位", null);
                        verifyDialog.show();
                    }

                } else if (codeStr.length() == 6) {
                    // Reaching exactly six characters sends the change without a button, but only
                    // after a code request has succeeded.
                    if (modifyMd5Str != null) {
                        stopTimer();
                        verifyCode = veifyCodeEditText.getText().toString();
                        // 正在修改手机号..（验证码由服务器校验，错误时返回1503）
                        startUpdatePhone(2);
                    }
                }
            }
        }
    };

    /**
     * Cancels the countdown so the timer thread stops posting ticks for a destroyed screen, and
     * removes the activity from the list that onCreate added it to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        Tools.removeActivity(UpdatePhoneActivity.this);
    }
}
