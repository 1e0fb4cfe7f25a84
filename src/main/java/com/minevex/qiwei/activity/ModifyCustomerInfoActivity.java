/*
 * Edits the name, mobile, score and remark of one customer, who may have one stored record per
 * corp. onCreate reads the customer and corp ids from the intent, binds the fields and then calls
 * initControl, which loads every record for the customer. When there is more than one record or
 * corp, initControl shows a strip of corp items, and tapping one swaps which record fills the
 * fields. Save checks the score and mobile, sends a modify request and waits for an HTTP result of
 * type 58. On success it copies the fields into the in-memory record, starts a sync and shows an
 * alert.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.http.models.ModifyCustomerInfoRequest;
import com.minevex.qiwei.http.requests.ModifyCustomerInfoHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.WorkflowCorpItem;

import java.util.ArrayList;
import java.util.List;

public class ModifyCustomerInfoActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. The customer id selects the records to edit; the corp
     * id, when given, picks which record is shown first.
     */
    public static final String SELECTED_CUSTOMER_ID_EXTRA = "selected_customer_id_extra";
    public static final String SELECTED_CORP_ID_EXTRA = "selected_corp_id_extra";

    private EditText nameEditText;
    private EditText mobileEditText;
    private EditText scoreEditText;
    private EditText remarkEditText;
    private Button customerTelButton;
    private ProgressDialog saveCustomerInfoDialog;

    private Toolbar toolbar;
    private TextView titleTextView;

    /**
     * Id of the corp whose record is shown first. It comes from the extras, or else initControl
     * sets it to the single record's corp or to the first corp in the strip.
     */
    public String selectedCorpId;
    private String selectedCustomerId;
    /**
     * Every record stored under selectedCustomerId. Its order fixes the order of the strip items
     * and what selectedCorpIndex points at.
     */
    private List<Customer> customers;

    private HorizontalScrollView horizontalScrollView;
    private LinearLayout corpsLinearLayout;

    /**
     * Corp whose id goes into a save request; a tap on a strip item replaces it.
     */
    private Corp selectedCorp;
    private List<Corp> corps;
    /**
     * Width in pixels of one strip slot, computed in initControl and reused when scrolling.
     */
    private int corpitemViewWidth;
    /**
     * Index into both customers and corps of the record now in the fields. Java's default 0 stands
     * on the single-record path or when no corp id matches.
     */
    private int selectedCorpIndex;
    /**
     * One toast shared by the three length watchers. Once it exists it is reused with new text, so
     * repeated overflows update one toast instead of stacking new ones.
     */
    private Toast warnToast;

    private TextWatcher mobileTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Past 11 characters (after trimming), this warns, removes the character just before
            // the cursor, writes the text back and puts the cursor at the remembered start
            // position.
            editStart = mobileEditText.getSelectionStart();
            editEnd = mobileEditText.getSelectionEnd();
            if (s.toString().trim().length() > 11) {
                if (warnToast != null) {
                    warnToast.setText("手机号码不能超过11位");
                    warnToast.show();
                } else {
                    Toast toast = Toast.makeText(ModifyCustomerInfoActivity.this, "手机号码不能超过11位", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    warnToast = toast;
                }
                // 删除多余输入的字（不会显示出来）
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mobileEditText.setText(s);

                mobileEditText.setSelection(tempSelection);
            }
        }
    };

    /**
     * Same handling as the mobile watcher, with a 20-character limit on the name.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = nameEditText.getSelectionStart();
            editEnd = nameEditText.getSelectionEnd();
            if (s.toString().trim().length() > 20) {
                if (warnToast != null) {
                    warnToast.setText("姓名不能超过20位");
                    warnToast.show();
                } else {
                    Toast toast = Toast.makeText(ModifyCustomerInfoActivity.this, "姓名不能超过20位", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    warnToast = toast;
                }
                // 删除多余输入的字（不会显示出来）
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                nameEditText.setText(s);

                nameEditText.setSelection(tempSelection);
            }
        }
    };

    /**
     * Same handling with a 10-character limit. Ten digits can still exceed the int range, and the
     * save step reports such a score as not right.
     */
    private TextWatcher scoreTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = scoreEditText.getSelectionStart();
            editEnd = scoreEditText.getSelectionEnd();
            if (s.toString().trim().length() > 10) {
                if (warnToast != null) {
                    warnToast.setText("积分不能超过10位");
                    warnToast.show();
                } else {
                    Toast toast = Toast.makeText(ModifyCustomerInfoActivity.this, "积分不能超过10位", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    warnToast = toast;
                }
                // 删除多余输入的字（不会显示出来）
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                scoreEditText.setText(s);

                scoreEditText.setSelection(tempSelection);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_customer_info);
        // Takes the save's answer (type 58) from the EventBus; left at the default the screen was
        // never registered and the answer never arrived.
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        initToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedCorpId = bundle.getString(SELECTED_CORP_ID_EXTRA);
            selectedCustomerId = bundle.getString(SELECTED_CUSTOMER_ID_EXTRA);
            // Without a corp id, selectedCorp stays null and initControl falls back to the first
            // corp in the strip.
            if ((selectedCorpId != null)) {
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                selectedCorp = contactAO.getSingleCorp(selectedCorpId);
            }
        }

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        corpsLinearLayout = (LinearLayout) findViewById(R.id.corpsLinearLayout);

        nameEditText = (EditText) findViewById(R.id.customerNameEditText);
        nameEditText.addTextChangedListener(nameTextWatcher);
        mobileEditText = (EditText) findViewById(R.id.customerMobileEditText);
        mobileEditText.addTextChangedListener(mobileTextWatcher);
        scoreEditText = (EditText) findViewById(R.id.customerScoreEditText);
        scoreEditText.addTextChangedListener(scoreTextWatcher);
        remarkEditText = (EditText) findViewById(R.id.customerRemarkEditText);
        remarkEditText.addTextChangedListener(new RemarkContentWatcher());

        customerTelButton = (Button) findViewById(R.id.customerTelButton);

        // Runs last because it fills the fields found above and shows or hides the strip views.
        initControl();
    }

    /**
     * Puts the screen title in the shared toolbar layout, hides its time label, and makes the
     * navigation arrow act like the back button.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        titleTextView.setText(R.string.msg_modify_customer_info_title);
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

    /**
     * Loads the corp list and this customer's records, then chooses between two paths. With
     * exactly one record and one corp, it hides the strip and shows that record. Otherwise it
     * builds one strip item per record and fills the fields from the selected one.
     */
    private void initControl() {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        List<Corp> tempCorps = contactAO.getCorpList();

        CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
        customers = customerAO.getAllCustomerByCustomerId(selectedCustomerId);
        if (customers.size() == 1 && tempCorps.size() == 1) {
            horizontalScrollView.setVisibility(View.GONE);
            corpsLinearLayout.setVisibility(View.GONE);
            findViewById(R.id.seperatorView).setVisibility(View.GONE);

            refreshEditTexts(customers.get(0));
            selectedCorpId = customers.get(0).getCorpId();
            // Replaces any corp taken from the extras with the corp of the only record, so a save
            // targets that record's corp.
            selectedCorp = contactAO.getSingleCorp(selectedCorpId);
        } else {
            horizontalScrollView.setVisibility(View.VISIBLE);
            corpsLinearLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.seperatorView).setVisibility(View.VISIBLE);

            // Built from the records rather than from tempCorps, so index i of corps and of
            // customers always refer to the same record.
            corps = new ArrayList<Corp>();
            for (int i = 0; i < customers.size(); i++) {
                Customer customer = customers.get(i);
                Corp corp = contactAO.getSingleCorp(customer.getCorpId());
                corps.add(corp);
            }

            corpsLinearLayout.removeAllViews();
            // Unspecified specs let each item report its natural width before layout, for the
            // margin sum below.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            // Available width is the screen minus two session_count_width margins, split into at
            // most four slots. For example, a 1080 px screen with a 40 px dimension gives 1000 px:
            // 250 per slot for five or more corps, 500 for two.
            int hviewWidth = screenWidth - (getResources().getDimensionPixelOffset(R.dimen.session_count_width) * 2);
            corpitemViewWidth = 0;
            if (corps.size() >= 4) {
                corpitemViewWidth = hviewWidth / 4;
            } else {
                corpitemViewWidth = hviewWidth / corps.size();
            }
            for (int i = 0; i < corps.size(); i++) {
                final Corp corp = corps.get(i);
                // With no corp from the extras, the first corp becomes the selection.
                if (i == 0 && selectedCorp == null) {
                    selectedCorpId = corp.getCorpId();
                    selectedCorp = corp;
                }
                // Finds where the chosen corp sits in the strip; if no id matches, the index keeps
                // its earlier value.
                if (corp.getCorpId().equals(selectedCorpId)) {
                    selectedCorpIndex = i;
                }
                WorkflowCorpItem corpItemView = new WorkflowCorpItem(this);
                corpItemView.setWorkflowCorpItem(corp, selectedCorp);
                // The tag carries the position so one listener shape can find its record in corps
                // and customers.
                corpItemView.setTag(i);
                corpItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (Integer) view.getTag();
                        selectedCorp = corps.get(index);
                        selectedCorpIndex = index;
                        // Every item is told the new selection so that only the tapped one looks
                        // selected.
                        for (int i = 0; i < corpsLinearLayout.getChildCount(); i++) {
                            WorkflowCorpItem child = (WorkflowCorpItem) corpsLinearLayout.getChildAt(i);
                            child.updateSelectCorp(selectedCorp);
                        }

                        refreshEditTexts(customers.get(index));
                    }
                });
                corpItemView.measure(w, h);
                int itemWidth = corpItemView.getMeasuredWidth();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Centres the item in its slot. For example, a 250 px slot holding a 170 px item
                // gets 40 px on each side.
                int itemMargin = (corpitemViewWidth - itemWidth) / 2;
                layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
                layoutParams.gravity = Gravity.CENTER;
                corpItemView.setLayoutParams(layoutParams);
                corpsLinearLayout.addView(corpItemView);
            }

            refreshEditTexts(customers.get(selectedCorpIndex));
            // Only the first four slots fit on screen, so a selection at index 4 or later needs a
            // scroll.
            if (selectedCorpIndex > 3) {
                scrollToCurrentCorp(horizontalScrollView, corpitemViewWidth);
            }
        }
    }

    /**
     * Scrolls so the selected item sits in the fourth visible slot: the left edge goes to the item
     * three places before it. For example, index 5 with 250 px slots and a 40 px dimension gives
     * 40 + 250 × 2 = 540 px.
     */
    private void scrollToCurrentCorp(final HorizontalScrollView frameView,
                                     final int itemWidth) {
        int horizontalView_x = getResources().getDimensionPixelOffset(R.dimen.session_count_width);
        int leftindex;
        if (selectedCorpIndex - 3 < 0) {
            leftindex = 0;
        } else {
            leftindex = selectedCorpIndex - 3;
        }
        int leftLocation_x = horizontalView_x + (itemWidth * leftindex);
        frameView.smoothScrollTo(leftLocation_x, 0);
    }

    /**
     * Copies one record into the four fields, placing each cursor at the end of its text, and
     * enables the call button to match the record.
     */
    private void refreshEditTexts(Customer customer) {
        nameEditText.setText(customer.getCustomerName());
        nameEditText.setSelection(nameEditText.getText().length());

        // A stored mobile of "0" counts as no number. The field is emptied and the hint shows
        // instead.
        if (customer.getMobile() != null && !customer.getMobile().trim().equals("0")) {
            mobileEditText.setText(customer.getMobile());
            mobileEditText.setSelection(mobileEditText.getText().length());
        } else {
            mobileEditText.setText("");
            mobileEditText.setHint(getResources().getString(R.string.customer_no_info));
        }

        // Concatenation turns the int into text, so a stored 0 shows as "0" rather than as an
        // empty field.
        scoreEditText.setText("" + customer.getScore());
        scoreEditText.setSelection(scoreEditText.getText().length());

        remarkEditText.setText(customer.getRemark());
        remarkEditText.setSelection(remarkEditText.getText().length());

        // Calling is allowed only when the stored mobile is non-empty and not exactly "0"; the
        // button is grey when disabled and blue when enabled.
        if (TextUtils.isEmpty(customer.getMobile()) || TextUtils.equals(customer.getMobile(), "0")) {
            customerTelButton.setEnabled(false);
            customerTelButton.setTextColor(Color.parseColor("#8f8f8f"));
        } else {
            customerTelButton.setEnabled(true);
            customerTelButton.setTextColor(Color.parseColor("#3194FE"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);

        InputMethodManager imm = ((InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides the soft keyboard when an input method is active, using the window token of the
        // focused view.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    /**
     * Opens the dialler with the shown record's mobile filled in; ACTION_DIAL lets the user
     * confirm before any call is placed.
     */
    public void onCallButtonClicked(View view) {
        Customer customer = customers.get(selectedCorpIndex);

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer.getMobile()));
        startActivity(intent);
    }

    /**
     * A fresh spinner dialog is made for each save attempt. It can be cancelled, so the user can
     * dismiss it with back while waiting.
     */
    private void initCustomerInfoDialog() {
        saveCustomerInfoDialog = new ProgressDialog(this);
        saveCustomerInfoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        saveCustomerInfoDialog.setCancelable(true);
        saveCustomerInfoDialog.setMessage(getString(R.string.msg_modifying_customer_info_progress));
    }

    /**
     * True only when every character of the trimmed mobile is an ASCII digit, so an empty string
     * also passes. For example, "138a" returns false.
     */
    private Boolean checkMobile() {
        Boolean b = true;
        String mobile = mobileEditText.getText().toString().trim();

        if (mobile != null) {
            for (int i = 0; i < mobile.length(); i++) {
                char c = mobile.charAt(i);
                if (c < '0' || c > '9') {
                    b = false;
                    break;
                }
            }
        }

        return b;
    }

    /**
     * Validates the input, builds the request and starts it; the answer comes back through
     * processHttpSuccess. The score is checked first, and a wrong score stops the mobile check
     * from running at all.
     */
    public void onSaveInfoButtonClicked(View view) {
        initCustomerInfoDialog();
        boolean isScoreRight = true;
        if (!TextUtils.isEmpty(scoreEditText.getText())) {
            try {
                // The parsed value is discarded; only whether parsing succeeds matters. For
                // example, "12.5" and "9999999999" both fail.
                int score = Integer.parseInt(scoreEditText.getText().toString());
            } catch (Exception e) {
                isScoreRight = false;
            }
        }

        if (!isScoreRight) {
            Dialogs.textAlert(this, R.string.msg_not_right_customer_score, null).show();
        } else {
            boolean mobileRight = true;
            // An empty mobile is allowed and is sent as "".
            if (!TextUtils.isEmpty(mobileEditText.getText())) {
                mobileRight = checkMobile();
            }

            if (!mobileRight) {
                Dialogs.textAlert(this, R.string.msg_not_right_customer_mobile, null).show();
            } else {
                ModifyCustomerInfoRequest request = new ModifyCustomerInfoRequest();
                // The session token is read from the registry provider under the key "token".
                request.setToken(ProviderFactory.getRegProvider().getString("token"));
                request.setType();
                request.setCorpId(selectedCorp.getCorpId());
                request.setSubsId(selectedCustomerId);
                // Empty text fields are sent as "" and an empty score as 0, so clearing a field
                // clears it on the server.
                if (!TextUtils.isEmpty(nameEditText.getText())) {
                    request.setName(nameEditText.getText().toString());
                } else {
                    request.setName("");
                }
                if (!TextUtils.isEmpty(remarkEditText.getText())) {
                    request.setRemark(remarkEditText.getText().toString());
                } else {
                    request.setRemark("");
                }
                if (!TextUtils.isEmpty(mobileEditText.getText())) {
                    request.setMobile(mobileEditText.getText().toString());
                } else {
                    request.setMobile("");
                }
                if (!TextUtils.isEmpty(scoreEditText.getText())) {
                    request.setScore(Integer.parseInt(scoreEditText.getText().toString()));
                } else {
                    request.setScore(0);
                }

                // The dialog shows only once the input has passed validation, so failed checks
                // leave no spinner behind.
                saveCustomerInfoDialog.show();
                ModifyCustomerInfoHttpRequest httpRequest = new ModifyCustomerInfoHttpRequest(null, this);
                httpRequest.startModifyCustomerInfo(request);
            }
        }
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        // Registers the modify result type, so the base class passes its events to this screen.
        needProcessedHttpTypes.add(58);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        try {
            // A failure from dismissing is swallowed so the record update and alert below still
            // run.
            saveCustomerInfoDialog.dismiss();
        } catch (Exception ex) {
        }

        // The cached record takes what the request sent: a field cleared before saving becomes ""
        // (the score 0), as on the server.
        Customer customer = customers.get(selectedCorpIndex);
        if (!TextUtils.isEmpty(nameEditText.getText())) {
            customer.setCustomerName(nameEditText.getText().toString());
        } else {
            customer.setCustomerName("");
        }
        if (!TextUtils.isEmpty(mobileEditText.getText())) {
            customer.setMobile(mobileEditText.getText().toString());
        } else {
            customer.setMobile("");
        }
        if (!TextUtils.isEmpty(scoreEditText.getText())) {
            try {
                customer.setScore(Integer.parseInt(scoreEditText.getText().toString()));
            } catch (Exception e) {
                customer.setScore(0);
            }
        } else {
            customer.setScore(0);
        }
        if (!TextUtils.isEmpty(remarkEditText.getText())) {
            customer.setRemark(remarkEditText.getText().toString());
        } else {
            customer.setRemark("");
        }

        // Re-applies the refreshEditTexts call-button rule to the just-saved mobile, so clearing
        // it disables calling at once.
        if (TextUtils.isEmpty(customer.getMobile()) || TextUtils.equals(customer.getMobile(), "0")) {
            customerTelButton.setEnabled(false);
            customerTelButton.setTextColor(Color.parseColor("#8f8f8f"));
        } else {
            customerTelButton.setEnabled(true);
            customerTelButton.setTextColor(Color.parseColor("#3194FE"));
        }
        // Asks SyncService to sync now, so other stored data can pick up the change.
        Intent intent = new Intent();
        intent.setAction(SyncService.SYNC_MESSAGE_NOW);
        intent.setClass(this, SyncService.class);
        startService(intent);

        Dialogs.textAlert(this, R.string.msg_modifying_customer_info_success, null).show();
    }

    /**
     * Closes the spinner. As in processHttpSuccess, any exception from dismissing is ignored, so a
     * dialog already dismissed causes no failure.
     */
    @Override
    public void preProcessHttpResult(HttpEvent event) {
        try {
            saveCustomerInfoDialog.dismiss();
        } catch (Exception ex) {
        }
    }


    /**
     * Caps the remark at 1000 characters. It trims the text and keeps the first 1000 characters,
     * then puts the cursor at the end.
     */
    private class RemarkContentWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            if (text.length() > 1000) {
                // setText fires this watcher again, but the new text is at most 1000 characters,
                // so the second pass changes nothing.
                remarkEditText.setText(text.subSequence(0, 1000));
                remarkEditText.setSelection(1000);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    }
}
