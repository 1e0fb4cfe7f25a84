/*
 * Lets the user pick device contacts and import them into a corp group, in two stages on one list.
 * ContactLoader reads the address book off the main thread, keeps numbers that match the phone
 * pattern, drops those already listed as staff of the current corp, and shows the rest sorted
 * under letter headers. Taps toggle contacts in the static selectedMap and in a row of logos. The
 * import button then swaps the list to a group browser fed by LoadCorpGroup, and a second press
 * sends an ImportContactHttpRequest. Success opens SendSMSActivity with the numbers, and its
 * result finishes this screen.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.GroupContactsAdapter;
import com.minevex.qiwei.adapter.ImportContactAdapter;
import com.minevex.qiwei.adapter.models.GroupContact;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.ImportContactRequest;
import com.minevex.qiwei.http.requests.ImportContactHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.HanziToPinyin;
import com.minevex.qiwei.widget.ParallaxListView;
import com.minevex.qiwei.widget.ResizeLayout;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.cyrovo.tubatu.MultipleCorp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives list taps in both modes and corp taps from the MultipleCorp strip. isSelectGroup
 * decides which adapter the list shows and what a tap or the import button does.
 */
public class ImportContactActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, MultipleCorp.CorpSelectedInterface {
    /**
     * These are the extras: a list of corp ids, one corp id, and a starting group id. onCreate
     * needs either a corp id or a non-empty list.
     */
    public static final String CORP_ID_LIST_EXTRA = "corp_id_list_extra";
    public static final String CORP_ID_EXTRA = "corp_id_extra";
    public static final String GROUP_ID_EXTRA = "group_id_extra";

    @Bind(R.id.toolBar)
    Toolbar toolBar;
    @Bind(R.id.titleTextView)
    TextView titleTextView;
    @Bind(R.id.contactList)
    ParallaxListView contactList;
    @Bind(R.id.defaultContactImageView)
    RoundedLogoView defaultContactImageView;
    @Bind(R.id.joinContactContainer)
    ResizeLayout joinContactContainer;
    @Bind(R.id.joinContactFrames)
    HorizontalScrollView joinContactFrames;
    @Bind(R.id.importButton)
    Button importButton;
    @Bind(R.id.joinButtonContainer)
    LinearLayout joinButtonContainer;

    /**
     * Its only use here is being added to needProcessedHttpTypes.
     */
    private static final int UPDATE_PHONE_LOG2_MSG = 85;

    private Context mContext;
    private ImportContactAdapter mAdapter;
    /**
     * This is the list handed to mAdapter at creation; onItemClick reads tapped rows from it by
     * position.
     */
    private List<ContactPerson> mDataList;
    private LoadCorpGroup loadCorpGroup;
    /**
     * Keyed by the cleaned phone number, so two list rows with the same number count as one
     * selection. It is static, so it outlives this instance, and onDestroy empties it.
     */
    public static HashMap<String, ContactPerson> selectedMap = new HashMap<String, ContactPerson>();
    /**
     * Maps a header letter to one past that header's index in the last built list;
     * ContactLoader.onPostExecute fills it.
     */
    private HashMap<String, Integer> letterIndexMap;

    /**
     * True only while a corp-strip tap may switch the corp. It is set when several corp ids came
     * in, cleared on entering group mode, and restored by back.
     */
    private boolean selectCorpState;
    private ArrayList<String> corpIdList;
    private List<Corp> vaildCorpList;
    /**
     * Holds the deduplicated phone contacts from the last provider read; later loads reuse it
     * while getContact is true.
     */
    private List<ContactPerson> personList;
    /**
     * Holds the full sorted list, letter headers included, from the last load; the search filters
     * this list, not the adapter's.
     */
    private List<ContactPerson> dataList;
    private LinearLayout mHeadView;
    private ImageView mIvHead;
    private MultipleCorp multipleCorp;
    private Corp currentCorp;
    private String rootGroupId;
    private String curCorpId;
    private String curGroupId;
    /**
     * Parent of curGroupId for the breadcrumb. It is null after a corp reset, and
     * updateNavTextView treats rootGroupId the same as null.
     */
    private String parentGroupId;
    private InputMethodManager imm;
    /**
     * Holds the latest loader; each load creates a new one, since an AsyncTask runs only once.
     */
    private ContactLoader contactLoader;
    /**
     * Null outside group mode; LoadCorpGroup creates it on the first load after entering that
     * mode.
     */
    private GroupContactsAdapter groupAdapter;
    private boolean isSelectGroup;
    private boolean isShowCorpList;
    /**
     * Becomes true once the contacts query returns at least one row; after that ContactLoader
     * skips the provider and only re-filters personList.
     */
    private boolean getContact = false;
    /**
     * Holds the contacts sent by the last import request; processHttpSuccess builds the SMS number
     * list from it.
     */
    private LinkedList<ImportContactRequest.SingleContact> selectedStaffList;

    private EditText searchEditText;
    private ImageButton cleanButton;
    private LinearLayout groupsLayout;
    private LinearLayout searchLayout;
    private ImageView groupFirstLevelBtn;
    private ImageView groupSecondLevelBtn;
    private Button parentGroupTextView;
    private TextView currentGroupTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contact);
        ButterKnife.bind(this);
        mContext = this;

        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initToolbar();
        initWidget();

        selectCorpState = false;
        isShowCorpList = false;
        isSelectGroup = false;

        boolean isQuit = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            corpIdList = bundle.getStringArrayList(CORP_ID_LIST_EXTRA);
            curCorpId = bundle.getString(CORP_ID_EXTRA);
            // With no explicit corp id, the first listed corp is used, and more than one listed
            // corp turns on the corp strip and corp switching. For example, ["a","b"] gives
            // curCorpId "a" with both flags true, while ["a"] gives "a" with both flags false.
            if (TextUtils.isEmpty(curCorpId)) {
                if ((corpIdList != null) && (corpIdList.size() > 0)) {
                    curCorpId = corpIdList.get(0);
                    if (corpIdList.size() > 1) {
                        isShowCorpList = true;
                        selectCorpState = true;
                    }
                } else {
                    isQuit = true;
                }
            }

            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // The corp's base group id becomes the root of group browsing and the default target
            // group.
            rootGroupId = "" + contactAO.getGroupOfCorpBase(curCorpId).getId();

            curGroupId = bundle.getString(GROUP_ID_EXTRA);
            if (TextUtils.isEmpty(curGroupId)) {
                curGroupId = rootGroupId;
            }
        } else {
            isQuit = true;
        }

        // Without extras, or with neither a corp id nor any corp ids, the screen closes at once
        // with RESULT_CANCELED.
        if (isQuit) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // This must run after the extras are parsed, because it reads isShowCorpList and
            // corpIdList to decide whether to build the corp strip.
            initHeadView();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            titleTextView.setText(contactAO.getSingleCorp(curCorpId).getCorpName());

            // mDataList starts empty and fills once ContactLoader finishes.
            mDataList = new ArrayList<ContactPerson>();
            dataList = new ArrayList<ContactPerson>();
            mAdapter = new ImportContactAdapter(mContext, mDataList);
            contactList.setAdapter(mAdapter);
            contactList.setOnItemClickListener(this);

            startLoadPhoneContact();
        }
    }

    private void initToolbar() {
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The navigation arrow goes through onBackPressed, so in group mode it returns to the
        // contact list instead of closing the screen.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initWidget() {
        // When a logo is added the container grows. If its right edge now lies past the right edge
        // of the scroll frame, the frame scrolls by the gap so the newest logo shows. For example,
        // a container ending at x=500 in a frame ending at x=400 scrolls by 100; shrinking (w <=
        // oldw) does nothing.
        joinContactContainer.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (w > oldw) {
                    int[] ll = new int[2];
                    joinContactContainer.getLocationInWindow(ll);

                    int[] sr = new int[2];
                    joinContactFrames.getLocationInWindow(sr);
                    int sr_endx = sr[0] + joinContactFrames.getWidth();
                    int ll_endx = ll[0] + joinContactContainer.getWidth();

                    if (sr_endx < ll_endx) {
                        joinContactFrames.smoothScrollBy(ll_endx - sr_endx, 0);
                    }
                }
            }

        });

        defaultContactImageView.setLogoRoundedViewImageByResId(R.drawable.dotted_box_circle);
    }

    /**
     * Builds the list header holding the corp strip, the search box and the group breadcrumb. It
     * is added once as a list header, so list position 0 is always this view.
     */
    private void initHeadView() {
        mHeadView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.corp_container, null);

        multipleCorp = (MultipleCorp) mHeadView.findViewById(R.id.multipleCorp);
        mIvHead = multipleCorp.getCorpBigImageView();

        //搜索布局
        searchLayout = (LinearLayout) mHeadView.findViewById(R.id.searchLayout);
        searchEditText = (EditText) mHeadView.findViewById(R.id.searchEditer);
        cleanButton = (ImageButton) mHeadView.findViewById(R.id.search_btn);

        //分组布局
        groupsLayout = (LinearLayout) mHeadView.findViewById(R.id.groupsLayout);
        parentGroupTextView = (Button) mHeadView.findViewById(R.id.parentGroupTextView);
        groupFirstLevelBtn = (ImageView) mHeadView.findViewById(R.id.groupFirstLevelBtn);
        currentGroupTextView = (TextView) mHeadView.findViewById(R.id.currentGroupTextView);
        groupSecondLevelBtn = (ImageView) mHeadView.findViewById(R.id.groupSecondLevelBtn);

        // Returning false leaves the editor's default action handling in place. The watcher below
        // already filters on every change, so this repeats the current query.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult(searchEditText.getText().toString());
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new SearchTextWatcher());

        // Hides the keyboard, empties the box and reloads the unfiltered list.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchEditText.setText("");
                showSearchResult("");
            }
        });

        contactList.addHeaderView(mHeadView);

        if (isShowCorpList) {
            //多企业布局
            multipleCorp.setVisibility(View.VISIBLE);
            contactList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            final int sdkVersion = Tools.getAndroidSDKVersion();

            // The parallax image is handed over after the first layout, when the list and header
            // have sizes. The listener removes itself so this happens once, using the newer method
            // name from API 16 on and the older one below that.
            contactList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                        contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        contactList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    contactList.setParallaxImage(mIvHead);
                }
            });

            // Loads each listed corp in list order for the strip; initCorpHorizontalView then
            // picks the first one as current if none is set yet.
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            vaildCorpList = new ArrayList<Corp>();
            for (String corpId : corpIdList) {
                Corp corp = contactAO.getSingleCorp(corpId);
                vaildCorpList.add(corp);
            }

            initCorpHorizontalView();
        }
    }

    /**
     * Switches the target corp and resets group navigation to that corp's base group. It is
     * ignored outside corp-switching mode, including during group selection.
     */
    @Override
    public void onCorpSelected(Corp corp) {
        if (selectCorpState) {
            currentCorp = corp;
            curCorpId = currentCorp.getCorpId();
            titleTextView.setText(currentCorp.getCorpName());
            rootGroupId = "" + (new ContactAO(ProviderFactory.getConn())).getGroupOfCorpBase(curCorpId).getId();
            curGroupId = rootGroupId;
            parentGroupId = null;
        }
    }

    /**
     * An empty query starts a new ContactLoader, which reuses personList and re-filters it against
     * the current corp's staff. Otherwise only contact rows (type 1) of dataList are kept, so
     * results carry no letter headers. Name and phone match the query as typed, while pinyin is
     * matched against the upper-cased query, so "li" is compared as "LI".
     */
    private void showSearchResult(String searchStr) {
        if (TextUtils.isEmpty(searchStr)) {
            contactLoader = new ContactLoader();
            contactLoader.execute("重新载入联系人列表");
        } else {
            List<ContactPerson> tDataList = new ArrayList<ContactPerson>();
            for (ContactPerson person : dataList) {
                if (person.getType() == 1) {
                    String name = person.getName();
                    String phone = person.getPhone();
                    String pinyin = person.getPinyin();
                    if (name.contains(searchStr) || phone.contains(searchStr)
                            || pinyin.contains(searchStr.toUpperCase())) {
                        tDataList.add(person);
                    }
                }
            }

            mAdapter.updateContactData(tDataList);
        }
    }

    /**
     * Shows the progress dialog that ContactLoader.onPostExecute dismisses.
     */
    private void startLoadPhoneContact() {
        showProgressDialog("","正在载入联系人......");
        contactLoader = new ContactLoader();
        contactLoader.execute("载入系统联系人");
    }

    /**
     * With one corp the strip is hidden; with more, it lists all of them and marks currentCorp. It
     * returns false only for an empty corp list.
     */
    private boolean initCorpHorizontalView() {
        boolean hasCorp;
        int corpCount = vaildCorpList.size();

        if (corpCount == 0) {
            hasCorp = false;
        } else {
            if (currentCorp == null) {
                currentCorp = vaildCorpList.get(0);
                curCorpId = currentCorp.getCorpId();
            }

            titleTextView.setText(currentCorp.getCorpName());
            if (corpCount == 1) {
                multipleCorp.setVisibility(View.GONE);
            } else {
                multipleCorp.setVisibility(View.VISIBLE);
                multipleCorp.setCorps(vaildCorpList, null, this, currentCorp);
            }

            if (selectCorpState) {
                curCorpId = currentCorp.getCorpId();
            }

            hasCorp = true;
        }

        return hasCorp;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is mHeadView, added as a list header in both modes.
        if (position < 1) {
            return;
        }
        // In group mode a tap descends into that group: the current group becomes the parent and
        // the list reloads with its children. position - 1 skips the header view.
        if (isSelectGroup) {
            GroupContact groupContact = groupAdapter.getItem(position - 1);
            parentGroupId = curGroupId;
            curGroupId = "" + groupContact.getGroup().getId();
            loadGroupList();
        } else {
            // Only contact rows toggle selection; letter headers (type 0) are ignored.
            ContactPerson person = mDataList.get(position - 1);
            if (person.getType() != 1) {
                return;
            }
            String phoneStr = person.getPhone();

            // Selection is keyed by phone, so a second tap on the same number, from any row,
            // deselects it.
            if (selectedMap.get(phoneStr) == null) {
                RoundedLogoView logoImg = new RoundedLogoView(mContext);
                int logoSize = getResources().getDimensionPixelSize(R.dimen.staff_logo_size);
                logoImg.setRoundedLogoSize(logoSize, logoSize);
                int leftPadding = Tools.dip2px(getApplicationContext(), 2);
                logoImg.setPadding(leftPadding, 0, leftPadding, 0);
                // The tag carries the person, so the logo's own click handler and the removal loop
                // below can find its phone.
                logoImg.setTag(person);
                logoImg.setClickable(true);
                logoImg.setLogoRoundedViewByGenderAndUid(person.getName(), 0,
                        person.getPhone());

                // Tapping a logo deselects that contact from the strip side and updates the list
                // and button the same way.
                logoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactPerson tPerson = (ContactPerson) v.getTag();
                        String phone = tPerson.getPhone();
                        selectedMap.remove(phone);
                        mAdapter.notifyDataSetChanged();
                        joinContactContainer.removeView(v);
                        updateImportButtonState();
                    }
                });

                // Inserting at the current selection count keeps logos in tap order, ahead of any
                // later children: with two already selected, the third goes at index 2. The put
                // must come after the insert, or the index would be one too high.
                joinContactContainer.addView(logoImg, selectedMap.size());
                selectedMap.put(phoneStr, person);
            } else {
                selectedMap.remove(phoneStr);
                // Every child is cast to RoundedLogoView, and children with no tag are skipped.
                for (int i = 0; i < joinContactContainer.getChildCount(); i++) {
                    RoundedLogoView childView = (RoundedLogoView) joinContactContainer.getChildAt(i);
                    ContactPerson ct = (ContactPerson) childView.getTag();
                    if ((ct != null) && (ct.getPhone().equals(phoneStr))) {
                        joinContactContainer.removeViewAt(i);
                    }
                }
            }

            // Both branches end here, so the rows and the button reflect the changed selection.
            mAdapter.notifyDataSetChanged();
            updateImportButtonState();
        }
    }

    /**
     * In group mode the button always shows the import label and the enabled look. In contact mode
     * it shows the next label and looks enabled only while something is selected. Only the look
     * changes; startUpdateContacts checks the count itself.
     */
    private void updateImportButtonState() {
        if (isSelectGroup) {
            importButton.setText(R.string.import_now);
            importButton.setBackgroundResource(R.drawable.bg_join_btn);
        } else {
            importButton.setText(R.string.msg_next);
            if (selectedMap.size() > 0) {
                importButton.setBackgroundResource(R.drawable.bg_join_btn);
            } else {
                importButton.setBackgroundResource(R.drawable.bg_join_btn_disable);
            }
        }
    }

    /**
     * Stage one (contact mode): with any selection, it switches the header to the breadcrumb,
     * stops corp switching and loads the current group's children. Stage two (group mode): it
     * builds one name-and-phone entry per selected phone and posts the import for curCorpId and
     * curGroupId. With nothing selected, neither stage acts.
     */
    @OnClick(R.id.importButton)
    public void startUpdateContacts() {
        if (isSelectGroup) {
            if (selectedMap.size() > 0) {
                selectedStaffList = new LinkedList<ImportContactRequest.SingleContact>();
                Set<String> contactPersons = selectedMap.keySet();
                for (String phone : contactPersons) {
                    ContactPerson mPerson = selectedMap.get(phone);
                    ImportContactRequest.SingleContact singleContact = new ImportContactRequest.SingleContact();
                    singleContact.setName(mPerson.getName());
                    singleContact.setPhone(mPerson.getPhone());
                    selectedStaffList.add(singleContact);
                }

                if (selectedStaffList.size() > 0) {
                    RegProvider regProvider = ProviderFactory.getRegProvider();
                    ImportContactRequest request = new ImportContactRequest();
                    // The request carries the token stored in RegProvider under "token".
                    request.setToken(regProvider.getString("token"));
                    request.setCorpId(curCorpId);
                    request.setGroupId(curGroupId);
                    request.setStaffs(selectedStaffList);
                    ImportContactHttpRequest httpRequest = new ImportContactHttpRequest(null, mContext);
                    httpRequest.startImportContact(request);
                    // preProcessHttpResult dismisses this dialog when the response is handled.
                    showProgressDialog("", "正在导入联系人......");
                } else {
                    Toast.makeText(mContext, R.string.no_contact_for_import, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (selectedMap.size() > 0) {
                groupsLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                selectCorpState = false;
                isSelectGroup = true;
                loadGroupList();
            }
        }

        updateImportButtonState();
    }

    /**
     * Creates a new task for each load; its onPostExecute puts the children into groupAdapter.
     */
    private void loadGroupList() {
        loadCorpGroup = new LoadCorpGroup();
        loadCorpGroup.execute(curGroupId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On code 0, it marks the corp as imported in RegProvider under a key built from curCorpId,
     * then opens the SMS screen with the imported numbers. Any other code shows a failure toast
     * and sets RESULT_CANCELED, but the screen stays open.
     */
    @Override
    public void processHttpSuccess(HttpEvent event) {
        RegProvider regProvider = ProviderFactory.getRegProvider();

        HttpResponse response = (HttpResponse) event.object;
        if (response.getCode() == 0) {
            Toast.makeText(mContext, "成功导入联系人", Toast.LENGTH_LONG).show();
            regProvider.setLong("import_contact_corp_flag_" + curCorpId, 1L);

            // Numbers are joined with a trailing comma: two contacts give "a,b," with a count of
            // 2.
            String phoneList = "";
            int phoneCount = 0;

            for (ImportContactRequest.SingleContact person : selectedStaffList) {
                phoneList += person.getPhone() + ",";
                phoneCount++;
            }

            if (!TextUtils.isEmpty(phoneList) && phoneCount > 0) {
                Bundle bundle = new Bundle();
                bundle.putString(SendSMSActivity.SMS_PHONE_NUMBERS, phoneList);
                bundle.putInt(SendSMSActivity.SMS_PHONE_COUNT, phoneCount);
                Intent intent = new Intent();
                intent.setClass(mContext, SendSMSActivity.class);
                intent.putExtras(bundle);
                // Its result reaches onActivityResult, which finishes this screen with a matching
                // result.
                startActivityForResult(intent, 10081);
            }
        } else {
            Toast.makeText(mContext, "导入联系人失败", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        Toast.makeText(mContext, R.string.msg_bad_net, Toast.LENGTH_LONG).show();
        super.processHttpFailed(event);
    }

    @Override
    public void preProcessHttpResult(HttpEvent event) {
        super.preProcessHttpResult(event);
        // Closes the progress dialog shown by startUpdateContacts or by the contact load.
        dismissProgressDialog();
    }

    @Override
    public void initNeedProcessedHttpTypes() {
        // Extends the base set rather than replacing it, since super fills it first.
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(UPDATE_PHONE_LOG2_MSG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10080 is the code intoSystemSettings uses, so returning from settings retries the
        // contacts load. Every other code, such as 10081 from the SMS screen, passes RESULT_OK
        // through or cancels, then finishes.
        if (requestCode == 10080) {
            startLoadPhoneContact();
        } else {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Filters on every edit and shows the clear button only while there is text.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String curString = s.toString();
            if (TextUtils.isEmpty(curString)) {
                cleanButton.setVisibility(View.GONE);
            } else {
                cleanButton.setVisibility(View.VISIBLE);
            }

            showSearchResult(curString);
        }

    }

    /**
     * Each instance is one list row. Type 1 is a phone contact with a name, a cleaned phone and
     * upper-cased pinyin. Type 0 is a letter header whose name is the letter and whose phone and
     * pinyin are empty.
     */
    public class ContactPerson {
        private int type;
        private String name;
        private String phone;
        private String pinyin;
        private List<Corp> corpList;
        private boolean selected;

        public ContactPerson(int type, String name, String phone, String pinyin) {
            this.type = type;
            this.name = name;
            this.phone = phone;
            this.pinyin = pinyin;
            this.selected = false;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public List<Corp> getCorpList() {
            return corpList;
        }

        public void setCorpList(List<Corp> corpList) {
            this.corpList = corpList;
        }

    }

    /**
     * Reads and filters contacts off the main thread, then builds the sectioned list on the main
     * thread in onPostExecute.
     */
    private class ContactLoader extends AsyncTask<String, Integer, List<ContactPerson>> {
        /**
         * Set when the contacts query throws SecurityException, returns null or returns no rows;
         * onPostExecute then asks for permission instead of showing a list.
         */
        private boolean noPermission = false;

        @Override
        protected List<ContactPerson> doInBackground(String... params) {
            List<ContactPerson> contactPersonList = new ArrayList<ContactPerson>();

            // Accepts exactly 11 digits: a three-digit prefix from the listed groups, then eight
            // more digits.
            Pattern phonePattern = Pattern
                    .compile("^((1[3,5,8][0-9])|(14[5,7])|(17[0,6,7,8]))\\d{8}$");
            // Strips a leading +86 or 0086 and every parenthesis, hyphen and whitespace, so "+86
            // 139-1234-5678" becomes "13912345678" before the pattern test.
            String regEx = "^(\\+86)|^(0086)|\\(|\\)|-|\\s";
            Pattern pattern = Pattern.compile(regEx);
            HanziToPinyin toPinyin = HanziToPinyin.getInstance();

            // The provider is read only until it has returned rows once; later runs go straight to
            // the staff filter using the cached personList.
            if (!getContact) {
                personList = new ArrayList<ContactPerson>();
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                    if ((cursor != null) && (cursor.moveToFirst())) {
                        getContact = true;

                        do {
                            String contactId = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cursor
                                    .getString(cursor
                                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            int contactAccountType = cursor
                                    .getInt(cursor
                                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            // Only contacts flagged as having a number get a second query for
                            // their phone rows.
                            if (contactAccountType > 0) {
                                Cursor phones = null;
                                try {
                                    phones = mContext
                                            .getContentResolver()
                                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                    null,
                                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                            + " = " + contactId, null, null);

                                    if (phones.moveToFirst()) {
                                        do {
                                            String phoneNumber = phones.getString(phones
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            Matcher phoneMatcher = pattern.matcher(phoneNumber);
                                            phoneNumber = phoneMatcher.replaceAll("").trim();
                                            Matcher matcher = phonePattern.matcher(phoneNumber);
                                            // A number is kept only if it matches after cleanup
                                            // and the same name and number are not already listed,
                                            // so one contact can add several numbers.
                                            if (matcher.matches()
                                                    && !testPersonInList(name, phoneNumber,
                                                    personList)) {
                                                ContactPerson person = new ContactPerson(1, name,
                                                        phoneNumber, "");
                                                // A PINYIN token contributes its target, anything else
                                                // its source text. The upper-cased result is what
                                                // showSearchResult compares against the upper-cased
                                                // query and what NameComparator sorts on.
                                                ArrayList<HanziToPinyin.Token> pinyinTokens = toPinyin.get(name);
                                                StringBuffer stringBuffer = new StringBuffer();
                                                for (HanziToPinyin.Token token : pinyinTokens) {
                                                    // PINYIN tokens carry a pinyin target
                                                    if (HanziToPinyin.Token.PINYIN == token.type) {
                                                        stringBuffer.append(token.target);
                                                    } else {
                                                        stringBuffer.append(token.source);
                                                    }
                                                }

                                                person.setPinyin(stringBuffer.toString().toUpperCase());
                                                personList.add(person);
                                            }
                                        } while (phones.moveToNext());
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // The phone cursor is closed even when a row throws; such an
                                    // exception also ends the loop over that contact's remaining
                                    // numbers.
                                    if (phones != null) {
                                        phones.close();
                                        phones = null;
                                    }
                                }
                            }

                        } while (cursor.moveToNext());
                    } else {
                        noPermission = true;
                    }
                } catch (SecurityException e) {
                    noPermission = true;
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Drops contacts already present as staff of curCorpId. A staff member with the same
            // name and the same phone excludes the contact, while the same name with another phone
            // keeps it.
            if (personList.size() > 0) {
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                HashMap<String, Staff> nameStaffMap = contactAO.getAllStaffWithName(curCorpId);
                for (ContactPerson person : personList) {
                    String name = person.getName();
                    Staff curStaff = nameStaffMap.get(name);
                    if ((curStaff == null) || !curStaff.getPhone().equals(person.getPhone())) {
                        contactPersonList.add(person);
                    }
                }

                return contactPersonList;
            }

            return contactPersonList;
        }

        @Override
        protected void onPostExecute(List<ContactPerson> contactPersons) {
            super.onPostExecute(contactPersons);

            ImportContactActivity.this.dismissProgressDialog();

            if (noPermission) {
                showPermissionAlert();
            } else {
                // Sorts by pinyin and inserts a header before each run of names sharing a first
                // character; the header letter comes from the name, while the order comes from
                // pinyin. For example, sorted names Amy, Ann, Bob give header A, Amy, Ann, header
                // B, Bob, with A→1 and B→4 in letterIndexMap.
                letterIndexMap = new HashMap<String, Integer>();
                List<ContactPerson> tDataList = new ArrayList<ContactPerson>();
                Collections.sort(contactPersons, new NameComparator());
                String lastLetter = "";
                for (ContactPerson person : contactPersons) {
                    String curLetter = person.getName().substring(0, 1);
                    if (!curLetter.equals(lastLetter)) {
                        ContactPerson letterItem = new ContactPerson(0, curLetter, "", "");
                        tDataList.add(letterItem);
                        lastLetter = curLetter;
                        letterIndexMap.put(curLetter, tDataList.size());
                    }

                    tDataList.add(person);
                }

                // dataList gets its own copy of the rows, so it stays the unfiltered source for
                // searches whatever the adapter does with tDataList.
                dataList.clear();
                dataList.addAll(new ArrayList<ContactPerson>(tDataList));

                mAdapter.updateContactData(tDataList);
            }
        }

        private void showPermissionAlert() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.msg_alert_permission).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.please_give_permission)
                    .setPositiveButton(R.string.msg_system_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            intoSystemSettings();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null);
            builder.create().show();
        }

        /**
         * Uses request code 10080, so onActivityResult reloads contacts when the user comes back.
         */
        private void intoSystemSettings() {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 10080);
        }

        /**
         * A linear scan for an exact name-and-phone pair; the same name with a different number
         * counts as new.
         */
        private boolean testPersonInList(String tName, String tPhone, List<ContactPerson> personList) {
            boolean inList = false;
            for (ContactPerson person : personList) {
                if (tName.equals(person.getName()) && tPhone.equals(person.getPhone())) {
                    inList = true;
                    break;
                }
            }

            return inList;
        }

        /**
         * Orders rows by the upper-cased pinyin with String.compareTo, which is character-code
         * order, so "AMY" comes before "ANN" and "ANN" before "BOB".
         */
        private class NameComparator implements Comparator<ContactPerson> {

            @Override
            public int compare(ContactPerson lhs, ContactPerson rhs) {
                String l = lhs.getPinyin();
                String r = rhs.getPinyin();
                return l.compareTo(r);
            }

        }

    }

    /**
     * Reads the child groups of the given group id off the main thread and shows them on the list
     * under one section row.
     */
    private class LoadCorpGroup extends AsyncTask<String, Integer, List<GroupContact>> {

        @Override
        protected List<GroupContact> doInBackground(String... params) {
            List<GroupContact> groupContactList = new ArrayList<GroupContact>();
            String groupId = params[0];
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            List<Group> groupList = contactAO.getGroupChilds(groupId);

            // The section row comes first, so list position 2 (after the header view and this row)
            // is the first child group.
            GroupContact groupContact = new GroupContact();
            groupContact.setType(GroupContactsAdapter.TYPE_SECTION);
            groupContact.setSectionName(mContext.getString(R.string.section_name_group));
            groupContactList.add(groupContact);

            for (Group group : groupList) {
                GroupContact childContact = new GroupContact();
                childContact.setType(GroupContactsAdapter.TYPE_GROUP);
                childContact.setGroup(group);
                groupContactList.add(childContact);
            }

            return groupContactList;
        }

        @Override
        protected void onPostExecute(List<GroupContact> groups) {
            // The first load after entering group mode swaps the list to a new group adapter, and
            // later loads only replace its data. onBackPressed drops the adapter, so the next
            // visit creates it again.
            if (groupAdapter == null) {
                groupAdapter = new GroupContactsAdapter(mContext, groups);
                contactList.setAdapter(groupAdapter);
            } else {
                groupAdapter.updateGroupContacts(groups);
            }

            updateNavTextView();
            super.onPostExecute(groups);
        }

    }

    /**
     * Hides the keyboard for whichever view currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onTreeClicked(View view) {
    }

    /**
     * Jumps back to the corp's base group and clears the parent.
     */
    public void onCorpClicked(View view) {
        parentGroupId = null;
        curGroupId = rootGroupId;
        loadGroupList();
    }

    /**
     * Moves up one level: the parent becomes current, and the new parent is the grandparent, or
     * null when the old parent was the base group. Any exception is printed rather than passed on.
     */
    public void onParentGroupClicked(View view) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

        try {
            Group grandParentGroup = contactAO.getGroupParent(parentGroupId);
            curGroupId = parentGroupId;
            if (parentGroupId.equals(rootGroupId)) {
                parentGroupId = null;
            } else {
                parentGroupId = "" + grandParentGroup.getId();
            }

            loadGroupList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the parent name and its arrow only when a parent exists and is not the base group. It
     * shows the current group name only away from the base group.
     */
    public void updateNavTextView() {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        groupFirstLevelBtn.setVisibility(View.GONE);
        parentGroupTextView.setVisibility(View.GONE);

        if ((parentGroupId != null) && !parentGroupId.equals(rootGroupId)) {
            groupFirstLevelBtn.setVisibility(View.VISIBLE);
            parentGroupTextView.setVisibility(View.VISIBLE);
            Group parentGroup = contactAO.getGroup(parentGroupId);
            String parentName = String.format("%1$s", parentGroup.getName());
            parentGroupTextView.setText(parentName);
        }

        if (curGroupId.equals(rootGroupId)) {
            currentGroupTextView.setVisibility(View.GONE);
        } else {
            Group currentGroup = contactAO.getGroup(curGroupId);
            currentGroupTextView.setVisibility(View.VISIBLE);
            currentGroupTextView.setText(currentGroup.getName());
        }
    }

    /**
     * In group mode, back returns to the contact list with the selection kept. It restores the
     * contact adapter and search box, resets the target to the corp's base group, and reopens corp
     * switching if several corps were given. Only from the contact list does it cancel and close.
     */
    @Override
    public void onBackPressed() {
        if (isSelectGroup) {
            groupAdapter = null;
            contactList.setAdapter(mAdapter);
            searchLayout.setVisibility(View.VISIBLE);
            groupsLayout.setVisibility(View.GONE);
            isSelectGroup = false;
            curGroupId = "" + (new ContactAO(ProviderFactory.getConn())).getGroupOfCorpBase(curCorpId).getId();
            if (isShowCorpList) {
                selectCorpState = true;
            }

            groupFirstLevelBtn.setVisibility(View.GONE);
            parentGroupTextView.setVisibility(View.GONE);
            currentGroupTextView.setVisibility(View.GONE);
            updateImportButtonState();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs when this screen goes away for good, so selections do not carry over to a later
        // instance.
        selectedMap.clear();
        super.onDestroy();
    }

}
