/*
 * Shows one staff member's profile from the local contact store. onCreate takes the staff id and
 * corp id from the extras, or only the staff id from a qiv URI, loads the Staff record, and closes
 * at once if there is none. initControl then fills in name, signature and phone and adds one
 * StaffDetailCorpView per corp entry. onResume switches between the send-message row and the
 * show-myself row by comparing the logged-in uid with the staff id. The remaining View-taking
 * methods handle clicks: popups with the full name or signature, chat or SMS, dial confirmations,
 * and jumps to MeActivity or the staff circle. Both popup handlers share signPopWindow, so at most
 * one popup is open.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.StaffDetailCorpView;
import com.minevex.qiwei.widget.TextViewEllipseEndFixed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StaffDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleTextView;
    private Context mContext;
    /**
     * Extra keys read in onCreate; an empty corp id or "-1" is treated as no corp.
     */
    public static final String STAFFID_EXTRA = "staffId_extra";
    public static final String CURRENT_CORPID_EXTRA = "corpId_extra";
    private PopupWindow signPopWindow;
    private float winPosX;
    private float winPosY;
    public static final int RC_CREATE_GROUP = 100;
    private RegProvider regProvider;

    // 显示策略
    DisplayImageOptions userLogoOptions;
    DisplayImageOptions corpLogoOptions;
    ImageLoader imageLoader;
    /**
     * Result code set when a chat is opened from this screen, so a caller that started it for
     * result can tell.
     */
    public static final int RESULT_SINGLE_CHAT = 1002;
    private Staff currentStaff;
    private LinearLayout staffDetailLayout;
    private TextView resignationTextView;
    private LinearLayout corpWorkContainer;
    public static final int ADD_STARSTAFF = 1;
    public static final int DELETE_STARSTAFF = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_detail);
        // Registered in the Tools activity list here and removed again in onDestroy.
        Tools.addActivity(this);
        mContext = this;
        initToolbar();

        Intent startIntent = getIntent();
        Bundle bundle = startIntent.getExtras();
        String staffId = null;
        String corpId = null;
        Uri uri = startIntent.getData();

        // Extras take precedence: the URI is read only when the intent carries no extras.
        if (bundle == null && uri != null) {
            String text = uri.toString();
            // The whole URI is parsed, e.g. "qiv://staff/detail/12". Parts 0 and 1 must be
            // "staff" and "detail", and part 2 is the id. corpId stays null here, so it becomes ""
            // below.
            String[] schema = Tools.parseQivSchema(text);
            if (schema[0].equals("staff") && schema[1].equals("detail")) {
                staffId = schema[2];
            }
        } else {
            staffId = bundle.getString(STAFFID_EXTRA);
            corpId = bundle.getString(CURRENT_CORPID_EXTRA);
        }

        // Both an empty id and "-1" become "", so extras with corpId "-1" and a URI launch look up
        // the staff the same way.
        if (TextUtils.isEmpty(corpId) || TextUtils.equals(corpId, "-1")) {
            corpId = "";
        }

        ContactAO ca = new ContactAO(ProviderFactory.getConn());
        currentStaff = ca.getSingleStaff(corpId, staffId);

        // Calling finish() inside onCreate makes the system skip onStart and onResume and go to
        // onDestroy, so onResume never sees a null currentStaff. The return keeps initControl from
        // running.
        if (currentStaff == null) {
            finish();
            return;
        }

        regProvider = ProviderFactory.getRegProvider(mContext);

        // 显示策略
        userLogoOptions = ProviderFactory.getUserLogoOptions();
        imageLoader = ProviderFactory.getImageLoader();

        initControl();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uid = regProvider.getString("uid");

        // Rechecked on every resume. If the profile is the signed-in user's own, messaging is
        // hidden and the show-myself row appears instead.
        if (uid.equals(currentStaff.getId())) {
            findViewById(R.id.sendMessageContainer).setVisibility(View.GONE);
            findViewById(R.id.sendMessageSeperator).setVisibility(View.GONE);
            findViewById(R.id.showMyselfContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.showMyselfSeperator).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sendMessageContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.sendMessageSeperator).setVisibility(View.VISIBLE);
            findViewById(R.id.showMyselfContainer).setVisibility(View.GONE);
            findViewById(R.id.showMyselfSeperator).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the user's own profile and closes this one, unlike onShowMeClicked, which keeps this
     * screen beneath.
     */
    public void onShowMyselfClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    private void initControl() {
        titleTextView.setText(R.string.staff_detail);

        ScrollView sv = (ScrollView) findViewById(R.id.staffScrollView);
        // setOverScrollMode exists from API 9 (Gingerbread), hence the version check; it turns off
        // the over-scroll effect.
        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }

        RoundedLogoView staffImageView = (RoundedLogoView) findViewById(R.id.staffImageView);
        Tools.setStaffLogoView(currentStaff, staffImageView);

        TextView staffNameTextView = (TextView) findViewById(R.id.staffNameTextView);
        String name = currentStaff.getName();
        SpannableStringBuilder ssbStaffName = ParseMsgUtil.convetToHtml(name, mContext);
        staffNameTextView.setText(ssbStaffName);

        TextViewEllipseEndFixed signatureTextView = (TextViewEllipseEndFixed) findViewById(R.id.staffSignatureTextView);
        String signature = currentStaff.getSignature();
        // The placeholder is only for display; onShowSignature checks the stored signature, so no
        // popup opens for it.
        if (signature == null || signature.length() == 0) {
            signature = getString(R.string.msg_no_signature);
        }

        SpannableStringBuilder ssbSign = ParseMsgUtil.convetToHtml(signature, mContext);
        signatureTextView.setText(ssbSign);

        staffDetailLayout = (LinearLayout) findViewById(R.id.staffDetailLayout);
        resignationTextView = (TextView) findViewById(R.id.resignationTextView);

        TextView phonNumberTextView = (TextView) findViewById(R.id.phoneNumberTextView);
        String phoneStr = currentStaff.getPhone();
        // A phone of "0" counts as missing, like an empty one: placeholder text is shown and the
        // telephone icon hidden.
        if (StringUtils.isEmpty(phoneStr) || phoneStr.equals("0")) {
            phoneStr = mContext.getString(R.string.msg_phone_secrete);
            findViewById(R.id.telTextAsesome).setVisibility(View.GONE);
        }

        phonNumberTextView.setText(phoneStr);

        corpWorkContainer = (LinearLayout) findViewById(R.id.corpWorkContainer);
        ContactAO ca = new ContactAO(ProviderFactory.getConn());
        // One corp view is added per entry, in list order; an empty list hides the detail block
        // and shows the resignation text instead.
        List<StaffDetailCorpInfo> list = ca.getStaffDetailCorpInfos(currentStaff.getId());

        for (StaffDetailCorpInfo it : list) {
            initCorpInfo(it);
        }
        if (list.size() == 0) {
            staffDetailLayout.setVisibility(View.GONE);
            resignationTextView.setVisibility(View.VISIBLE);
        }
    }

    public void onShowSignature(View view) {
        // Any popup still open from either handler is closed first.
        if (signPopWindow != null) {
            signPopWindow.dismiss();
            signPopWindow = null;
        }

        TextViewEllipseEndFixed mSignTextView = (TextViewEllipseEndFixed) findViewById(R.id.staffSignatureTextView);
        // The popup opens only when the signature view reports exactly two laid-out lines and the
        // stored signature is not empty. A one-line signature or the placeholder returns without a
        // popup.
        if (mSignTextView.getLineCount() != 2 || StringUtils.isEmpty(currentStaff.getSignature())) {
            return;
        }

        View tView = getLayoutInflater().inflate(R.layout.sign_pop_window, null);
        // The last argument makes the popup focusable; together with the background drawable and
        // the outside-touchable flag below, a touch outside closes it.
        signPopWindow = new PopupWindow(tView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView signTextView = (TextView) tView.findViewById(R.id.signTextView);
        String signString = currentStaff.getSignature();
        SpannableStringBuilder ssbSign = ParseMsgUtil.convetToHtml(signString, mContext);
        signTextView.setText(ssbSign);
        // Lets a long text scroll inside the popup instead of being cut.
        signTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        signPopWindow.setOutsideTouchable(true);
        signPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_mid_more));
        signPopWindow.showAsDropDown(view);
    }

    public void onShowName(View view) {
        if (signPopWindow != null) {
            signPopWindow.dismiss();
            signPopWindow = null;
        }

        // Unlike the signature popup, this one opens for any non-empty name, with no line-count
        // check.
        if (StringUtils.isEmpty(currentStaff.getName())) {
            return;
        }

        View tView = getLayoutInflater().inflate(R.layout.sign_pop_window, null);
        signPopWindow = new PopupWindow(tView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView signTextView = (TextView) tView.findViewById(R.id.signTextView);
        String nameString = currentStaff.getName();
        SpannableStringBuilder ssbName = ParseMsgUtil.convetToHtml(nameString, mContext);
        signTextView.setText(ssbName);
        signTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        signPopWindow.setOutsideTouchable(true);
        signPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_mid_more));
        signPopWindow.showAsDropDown(view);
    }

    public void onSendMessageClcicked(View view) {

        // A state other than 0 opens an in-app one-to-one chat, with session type 0 keyed by the
        // staff id. State 0 instead opens the SMS app addressed to the staff's phone, with a
        // prewritten body.
        if (currentStaff.getState() != 0) {
            Bundle bundle = new Bundle();

            Session session = new Session();
            session.setSid(currentStaff.getId());
            session.setSessionType(0);

            bundle.putParcelable(ChatActivity.SESSION_EXTRA, session);

            Intent chatIntent = new Intent();
            chatIntent.setClass(this, ChatActivity.class);
            chatIntent.putExtras(bundle);
            startActivity(chatIntent);
            // The result is set while this screen stays open; the caller receives it only when
            // this activity finishes.
            setResult(RESULT_SINGLE_CHAT);
        } else {
            Uri smsToUri = Uri.parse("smsto:" + currentStaff.getPhone());
            Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
            mIntent.putExtra("sms_body", getString(R.string.msg_send_sms_content));
            startActivity(mIntent);
        }
    }

    public void onCallVpmnClcicked(View view) {
        // A missing, empty or "0" number shows an alert instead of dialing.
        if (currentStaff.getVpmn() == null || currentStaff.getVpmn().length() <= 0 || currentStaff.getVpmn().equals("0")) {
            Dialogs.textAlert(this, R.string.msg_no_vpmn, null).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentStaff.getVpmn()));
            startActivity(intent);
        }
    }

    public void onDirectCallClcicked(View view) {
        // Only the literal "0" triggers the no-number alert here; any other value is shown in a
        // confirmation dialog.
        if (!currentStaff.getPhone().equals("0")) {
            final String phoneStr = currentStaff.getPhone();

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(phoneStr);
            ab.setPositiveButton(R.string.msg_cancel, null);
            // The dial action is on the negative button. The positive button carries the cancel
            // label and has no listener, so it just closes the dialog.
            ab.setNegativeButton(R.string.msg_dialing, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneStr));
                    startActivity(intent);
                }
            });

            ab.create().show();
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.title_info);
            ab.setMessage("暂无号码，不能拨打电话！");
            ab.create().show();
        }
    }

    public void onGoBackClick(View view) {
        finish();
    }

    private void initCorpInfo(StaffDetailCorpInfo info) {
        StaffDetailCorpView view = new StaffDetailCorpView(this, false);
        view.setStaffCorpInfo(info, currentStaff.getId());
        corpWorkContainer.addView(view);
    }

    public void onVpmnClicked(View view) {

        // The number travels in the clicked view's tag; a missing, empty or "0" value shows the
        // same alert as onCallVpmnClcicked.
        final String vpmnStr = (String) view.getTag();

        if (vpmnStr == null || vpmnStr.length() <= 0 || vpmnStr.equals("0")) {
            Dialogs.textAlert(this, R.string.msg_no_vpmn, null).show();
            return;
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(vpmnStr);
        ab.setPositiveButton(R.string.msg_cancel, null);
        ab.setNegativeButton(R.string.msg_dialing, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vpmnStr));
                startActivity(intent);
            }
        });

        ab.create().show();
    }

    public void onFixedTelPhoneClicked(View view) {
        // The number comes from the view's tag and, unlike onVpmnClicked, is shown in the dialog
        // without an emptiness check.
        final String fixedPhone = (String) view.getTag();
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(fixedPhone);
        ab.setPositiveButton(R.string.msg_cancel, null);
        ab.setNegativeButton(R.string.msg_dialing, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fixedPhone));
                startActivity(intent);
            }
        });

        ab.create().show();
    }

    public void onShowMeClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MeActivity.class);
        startActivity(intent);
    }

    public void onStaffCircleClicked(View view) {
        // The corp id comes from the clicked view's tag. The staff is reloaded for that corp, so
        // the circle screen receives that corp's record of the same person.
        String corpId = (String) view.getTag();
        ContactAO ca = new ContactAO(ProviderFactory.getConn());
        Staff staff = ca.getSingleStaff(corpId, currentStaff.getId());
        Intent intent = new Intent(this, StaffCircleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(StaffCircleActivity.CURRENT_STAFF_EXTRA, staff);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
