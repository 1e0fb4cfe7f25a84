/*
 * Presents a searchable, letter-indexed contact list across one or more corps. Depending on the
 * search-type extra, it opens a contact's detail or workflow list, returns one picked contact, or
 * collects a single- or multi-contact selection for the caller. onCreate reads the extras, fixes
 * the corp lists and runs init() for the per-mode UI, then InitCorpView builds the list headers
 * and starts StaffLoader, ConditionStaffLoader or StaffIdsLoader. The loaders fill the shared
 * staffPinYinMap and groupStaffMap, from which SearchedStaff rows are built along with the
 * alphaIndexer and sections arrays the letter bar reads. Typing in either search box runs
 * SearchResultProcesser over the same maps, and clearing the text reloads the full list. Selection
 * state lives in the static SearchedStaffAdapter.selectedStaffsMap and the static existsStaffs
 * list, which the exit paths clear, and processSelectedStaff packs the chosen ids into the result
 * and records them as recent contacts.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ContactsAdapter.StaffViewHolder;
import com.minevex.qiwei.adapter.SearchedStaffAdapter;
import com.minevex.qiwei.adapter.models.SearchedStaff;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.LatestAttachContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.ConditionStaff;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo.StaffDetailGroupInfo;
import com.minevex.qiwei.database.lacontact.LatestAttachContact;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ParallaxListView;
import com.minevex.qiwei.widget.ResizeLayout;
import com.minevex.qiwei.widget.ResizeLayout.OnResizeListener;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.StaffLetterListView;
import com.minevex.qiwei.widget.StaffLetterListView.OnTouchingLetterChangedListener;
import com.cyrovo.tubatu.MultipleCorp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class StaffSearchActivity extends BaseActivity implements MultipleCorp.CorpSelectedInterface {

    /**
     * Used only by STAFF_SEARCH_STAFF_FROM_CORPIDS: a String[] of corp ids, each resolved through
     * ContactAO.getSingleCorp into the corp picker.
     */
    public static final String CORP_IDS_EXTRA = "corp_ids_extra";
    /**
     * ArrayList<String> of staff ids for STAFF_SEARCH_ONLY_STAFF_IDS; onCreate removes duplicates,
     * and an absent or empty list leaves the screen without a loaded list.
     */
    public static final String STAFF_IDS_EXTRA = "staff_ids_extras";
    /**
     * When this list is non-empty it becomes allCorps directly, taking priority over CORP_EXTRA
     * and the database corp list.
     */
    public static final String SAME_CORPS_EXTRA = "samecorps_extra";
    /**
     * A single Corp parcel; when present and SAME_CORPS_EXTRA is empty, the screen is limited to
     * this corp and it starts as currentCorp.
     */
    public static final String CORP_EXTRA = "corp_extra";
    /*搜索类型 */
    public static final String SEARCH_TYPE = "search_type";
    // module id, only transpond muti-select need
    public static final String SEARCH_MODULE_ID = "module_id";
    /**
     * Role bitmask filter where 0 turns it off; otherwise a contact is kept only if it shares at
     * least one bit, e.g. needRoles 6 keeps roles 4 but drops roles 1.
     */
    public static final String NEED_ROLES_EXTRA = "need_roles_extra";
    /**
     * 选择联系人返回时，把联系人id放在这个数值中
     */
    public static final String SELECTED_STAFF_IDS_EXTRA = "selected_staff_ids";

    // select session return
    public static final String SELECT_SESSION_EXTRA = "select_session_extra";
    /**
     * Name of the launching screen. Any non-empty value lets StaffLoader build department entries
     * in join-group and forward modes, and the value "SessionFragment" makes a department result
     * open ChatActivity instead of being returned.
     */
    public static final String COME_IN_ACTIVITY = "comein_activity";
    /**
     * Request codes; onActivityResult branches on RC_CORP_GROUP and
     * RC_WORKFLOW_STATE_LIST_BYSTAFF.
     */
    public final static int RC_CORP_GROUP = 10012;
    public final static int RC_WORKFLOW_STATE_LIST_BYSTAFF = 10011;
    public final static int RC_CONDITION_SEARCH = 10013;
    /**
     * Contacts hidden from the list and counted against the group size limit. Being static, it
     * outlives this activity, so onCreate appends the current user each time and the exit paths
     * clear it.
     */
    public static List<Staff> existsStaffs = new ArrayList<Staff>();
    // staff with 加入群，转发
    public static final int STAFF_SEARCH_JOIN_GROUP = -3;
    /**
     * Mode values for SEARCH_TYPE, all negative. init() sets title, checkboxes and bottom bar per
     * mode and onItemClick picks the click action by them; join, transpond, workflow, observe and
     * condition modes are multi-select, forward is single-select.
     */
    public static final int STAFF_SEARCH_TRANSPOND_WORK = -4;
    public static final int STAFF_SEARCH_FORWARD = -5;
    public static final int STAFF_SEARCH_WORKFLOW_CREATER = -6;
    public static final int STAFF_SEARCH_WORKFLOW_DEALING = -8;
    public static final int STAFF_SEARCH_WORKFLOW_FINISH = -9;
    public static final int STAFF_SEARCH_WORKFLOW = -10;
    public static final int STAFF_SEARCH_WORKFLOW_OBSERVE = -11;
    // search一个或全部
    public static final int STAFF_SEARCH_ONE_CORP = -2;
    /**
     * Browse modes: clicking a contact opens its detail screen and no checkboxes are shown;
     * ALL_CORPS also gets a "全部" corp entry when at least two corps are listed.
     */
    public static final int STAFF_SEARCH_ALL_CORPS = -1;
    /**
     * Picker that lists only the ids in STAFF_IDS_EXTRA; a click returns that Staff as
     * "select_staff_extra" at once.
     */
    public static final int STAFF_SEARCH_ONLY_STAFF_IDS = -12;
    /**
     * Lists every corp from CORP_IDS_EXTRA behind a "全部" entry whose id is "-1".
     */
    public static final int STAFF_SEARCH_STAFF_FROM_CORPIDS = -13;
    /**
     * Lists contacts filtered by the CONDITION_* extras through ConditionStaffLoader and returns
     * the picks as JSON under CONDITION_RESULT_EXTRA.
     */
    public static final int STAFF_SEARCH_STAFF_FROM_CONDITION = -14;
    /**
     * ArrayList<String> of staff ids shown pre-selected in join-group and observe modes; they are
     * drawn as avatars and passed to the adapter as default checks.
     */
    public static final String JOIN_GROUP_PREVIEW_STAFFIDS = "preview_staffids";
    public static final String CONDITION_RESULT_EXTRA = "condition_result_extra";
    /**
     * The condition extras are comma-separated id or phone lists split in onCreate; an absent or
     * empty string leaves the matching array null, which ConditionStaffLoader treats as no filter.
     */
    public static final String CONDITION_CORP_IDS_EXTRA = "condition_corp_ids_extra";
    public static final String CONDITION_GROUP_IDS_EXTRA = "condition_group_ids_extra";
    public static final String CONDITION_USER_IDS_EXTRA = "condition_user_ids_extra";
    public static final String CONDITION_PHONES_EXTRA = "condition_phones_extra";
    /**
     * Role bitmask for the condition filter; -1, the default, turns it off, otherwise a contact
     * needs every bit, e.g. 6 keeps roles 7 but drops roles 4.
     */
    public static final String CONDITION_ROLE_EXTRA = "condition_role_extra";
    public int conditionRole;
    public String[] conditionCorpIds;
    public String[] conditionGroupIds;
    public String[] conditionUserIds;
    public String[] conditionPhones;
    private ParallaxListView listView;
    private MultipleCorp multipleCorp;
    /**
     * Window size read once in onCreate; screenHeight sizes the corp-switch mask popup.
     */
    private int screenWidth, screenHeight;
    private ImageView mIvHead;
    private LinearLayout searchLayout;
    private ImageButton searchButton;
    private EditText searchEditer;
    /**
     * Current trimmed query shared by both search boxes; SearchResultWatcher compares against it,
     * so copying text between the two boxes does not start a second search.
     */
    private String searchKey;

    private SearchResultWatcher searchResultWatcher;
    /**
     * Staff ids a workflow mode limits the list to; null or empty means no limit in
     * StaffLoader.processStaff.
     */
    private List<String> needShowStaffIds;
    private SearchResultProcesser searchResultProcesser;

    private LinearLayout chooseContainer;
    private Button chooseButton;

    private LinearLayout joinContainer;
    private Button joinButton;

    private View searchViewHeader;
    private View corpHeadView;
    private LinearLayout headSearchLayout;
    private ImageButton headSearchButton;
    private EditText headSearchEditText;

    // 26个字母的listView
    private StaffLetterListView letterListView;
    /**
     * Floating letter bubble added to the window in initOverlay; overlayThread hides it 1500 ms
     * after the last letter touch.
     */
    private TextView overlay;
    private OverlayThread overlayThread;

    /**
     * alphaIndexer maps a section title to the index of its first row, and sections holds that
     * title at the same index with nulls elsewhere; every load or search result rebuilds both.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    /**
     * Uppercased first letter of a contact's short pinyin mapped to the contacts under it, filled
     * by the loaders and read by the search task and the row builders.
     */
    private HashMap<String, List<Staff>> staffPinYinMap;
    private Handler handler;

    private int currentSearchType;

    /**
     * Handed to SearchedStaffAdapter; init() sets it true for the selecting modes.
     */
    private boolean showCheckbox;

    // 选择人员返回时携带公司信息
    private Corp currentCorp;
    /**
     * allCorps are the real corps whose contacts get loaded, showAllCorps the picker entries,
     * which may start with a "全部" entry whose id is "-1"; when that entry is chosen allCorps
     * becomes showAllCorps without index 0.
     */
    private List<Corp> allCorps;
    private List<Corp> showAllCorps;
    
    /**
     * Horizontal strip of selected-contact avatars; the last child of joinStaffsContainer is kept
     * as the trailing slot, so avatars are inserted before it.
     */
    private HorizontalScrollView joinStaffsFrames;
    // 加入群聊的头像组成方框
    private ResizeLayout joinStaffsContainer;
    private RoundedLogoView defaultJoinImageView;
    private RoundedLogoView defaultChooseImageView;

    private SearchedStaffAdapter searchedStaffAdapter;

    // /get company's staffs
    private StaffLoader staffLoader;

    private RegProvider regProvider;

    private int needRoles;
    /**
     * Makes the first onCorpSelected callback load at once; later ones show the mask popup and
     * load after a delay.
     */
    private boolean isFirstCall = true;
    private AlertDialog noStaffDialog;

    /**
     * Group mapped to its visible contacts, filled by the loaders and used by the search task to
     * match department names.
     */
    private HashMap<Group, List<Staff>> groupStaffMap;

    private ContactAO contactAO;
    private InputMethodManager imm;
    private OnFocusChangeListener focusChangeListener;

    /**
     * Pre-selected ids from JOIN_GROUP_PREVIEW_STAFFIDS; handed to the first adapter created and
     * then cleared so a later adapter does not reapply them.
     */
    private List<String> checkedStaffIds = null;
    private String comeInActivity;

    /**
     * Departments of the current user built by StaffLoader.processDepart; when non-empty a
     * department entry row is put at the top of the list.
     */
    private List<StaffDetailGroupInfo> groupInfos;
    private ConditionStaffLoader conditionStaffLoader;

    private TextView titleTextView;
    private Toolbar toolbar;
    
    private String[] corpIds;
    
    /**
     * De-duplicated ids for STAFF_SEARCH_ONLY_STAFF_IDS, read by StaffIdsLoader.
     */
    private ArrayList<String> customStaffIds;
    
    public int getNeedRoles() {
        return needRoles;
    }

    public void setNeedRoles(int needRoles) {
        this.needRoles = needRoles;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_search);
        // Registers this activity with the Tools activity list; onDestroy removes it again.
        Tools.addActivity(this);
        
        // initToolbar has to run before init(), which writes the mode title into titleTextView.
        initToolbar();

        View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // This picker reference is replaced in initHeadView by the one inside the inflated list
        // header, and the later setup uses that one.
        multipleCorp = (MultipleCorp) this.findViewById(R.id.multipleCorp);

        listView = (ParallaxListView) this.findViewById(android.R.id.list);
        
        listView.setOnItemClickListener(onListItemClickListener);

        // One ContactAO on the shared connection, reused by onCreate, both loaders and
        // processSelectedStaff.
        contactAO = new ContactAO(ProviderFactory.getConn());

        joinContainer = (LinearLayout) this.findViewById(R.id.joinButtonContainer);
        joinButton = (Button) this.findViewById(R.id.joinButton);

        chooseContainer = (LinearLayout) this.findViewById(R.id.chooseStaffContainer);
        chooseButton = (Button) this.findViewById(R.id.chooseButton);

        letterListView = (StaffLetterListView) this.findViewById(R.id.staff_letterListView);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        handler = new Handler();
        overlayThread = new OverlayThread();

        joinStaffsFrames = (HorizontalScrollView) findViewById(R.id.joinStaffsFrames);
        joinStaffsContainer = (ResizeLayout) this.findViewById(R.id.joinStaffsContainer);
        // When an added avatar makes the strip wider, scroll so its right end is visible, e.g. a
        // frame ending at x 700 and a strip ending at 820 scrolls by 120; shrinking never scrolls.
        joinStaffsContainer.setOnResizeListener(new OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (w > oldw) {
                    int[] ll = new int[2];
                    joinStaffsContainer.getLocationInWindow(ll);

                    int[] sr = new int[2];
                    joinStaffsFrames.getLocationInWindow(sr);

                    int sr_endx = sr[0] + joinStaffsFrames.getWidth();
                    int ll_endx = ll[0] + joinStaffsContainer.getWidth();

                    if (sr_endx < ll_endx) {
                        joinStaffsFrames.smoothScrollBy(ll_endx - sr_endx,
                                0);
                    }
                }
            }
        });
        defaultJoinImageView = (RoundedLogoView) this
                .findViewById(R.id.defaultStaffImageView);
        // Both placeholders start as a dotted circle; forward mode later swaps the choose
        // placeholder for the picked contact's picture.
        defaultJoinImageView.setLogoRoundedViewImageByResId(R.drawable.dotted_box_circle);

        defaultChooseImageView = (RoundedLogoView) this
                .findViewById(R.id.defaultChooseImageView);
        defaultChooseImageView.setLogoRoundedViewImageByResId(R.drawable.dotted_box_circle);

        // One watcher instance serves both the pinned and the header search box.
        searchResultWatcher = new SearchResultWatcher();

        // init headers

        searchLayout = (LinearLayout) this.findViewById(R.id.searchLayout);
        searchEditer = (EditText) findViewById(R.id.searchEditText);
        searchButton = (ImageButton) this.findViewById(R.id.searchButton);
        // Clearing the pinned box also clears the header box; the watcher then sees an empty key
        // and reloads the full list.
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditer.setText("");
                if (listView.getHeaderViewsCount() > 0) {

                    headSearchEditText.setText("");
                }
            }

        });
        imm = (InputMethodManager) StaffSearchActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        focusChangeListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (imm.isActive()) {
                } else {
                    if (hasFocus) {

                        imm.showSoftInput(v, 0);
                    } else {
                        imm.hideSoftInputFromWindow(v
                                .getWindowToken(), 0);
                    }
                }
            }
        };
        searchEditer.setOnFocusChangeListener(focusChangeListener);
        searchEditer.addTextChangedListener(searchResultWatcher);

        // The launching intent must carry extras; SEARCH_TYPE selects the mode for the whole
        // screen.
        Bundle data = this.getIntent().getExtras();

        currentSearchType = data.getInt(SEARCH_TYPE);

        currentCorp = data.getParcelable(CORP_EXTRA);
        // 非必须
        currentModuleId = data.getInt(SEARCH_MODULE_ID);
        this.needRoles = data.getInt(NEED_ROLES_EXTRA, 0);
        
        comeInActivity = data.getString(COME_IN_ACTIVITY, "");

        // Each condition string is split on commas, e.g. "12,15" gives {"12","15"}.
        String tempCondition = data.getString(CONDITION_CORP_IDS_EXTRA, "");
        if (!TextUtils.isEmpty(tempCondition)) {
            conditionCorpIds = tempCondition.split(",");
        }
        
        tempCondition = data.getString(CONDITION_GROUP_IDS_EXTRA, "");
        if (!TextUtils.isEmpty(tempCondition)) {
            conditionGroupIds = tempCondition.split(",");
        }
        
        tempCondition = data.getString(CONDITION_USER_IDS_EXTRA, "");
        if (!TextUtils.isEmpty(tempCondition)) {
            conditionUserIds = tempCondition.split(",");
        }
        tempCondition = data.getString(CONDITION_PHONES_EXTRA, "");
        if (!TextUtils.isEmpty(tempCondition)) {
            conditionPhones = tempCondition.split(",");
        }
        
        conditionRole = data.getInt(CONDITION_ROLE_EXTRA, -1);

        // Corp list priority: SAME_CORPS_EXTRA, then CORP_EXTRA alone, then every corp in the
        // database.
        ArrayList<Corp> sameCorps = data
                .getParcelableArrayList(SAME_CORPS_EXTRA);

        if (sameCorps != null && sameCorps.size() > 0) {
            allCorps = new ArrayList<Corp>();
            allCorps.addAll(sameCorps);
        }else {

            if (currentCorp == null) {
                try {
                    allCorps = contactAO.getCorpList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                allCorps = new ArrayList<Corp>();
                allCorps.add(currentCorp);
            }
        }

        // showAllCorps starts as a separate list so entries added to it later do not change
        // allCorps.
        showAllCorps = new ArrayList<Corp>(allCorps);

        // A condition corp filter replaces both lists with the database corps whose ids are
        // listed; with two or more matches a "全部" entry goes first, e.g. ids {a,b} give picker
        // entries [全部,a,b].
        if (conditionCorpIds != null && conditionCorpIds.length > 0) {
        	showAllCorps = new ArrayList<Corp>();
            allCorps = new ArrayList<Corp>();
            for (Corp corp : contactAO.getCorpList()) {
                for (String corpId : conditionCorpIds) {
                    if (corp.getCorpId().equals(corpId)) {
                        allCorps.add(corp);
                    }
                }

            }
            if (allCorps.size() > 1) {
                Corp allCorp = new Corp();
                allCorp.setCorpId(new String("-1"));
                allCorp.setShortName("全部");
                showAllCorps.add(0, allCorp);
            }
            showAllCorps.addAll(allCorps);
        }

        // With no corp to show, the caller gets RESULT_CANCELED and nothing else runs.
        if (showAllCorps.size() == 0) {
            this.setResult(Activity.RESULT_CANCELED);
            StaffSearchActivity.this.finish();
            return;
        }

        // Staff object for the current user built from the stored uid and name, so the loaders can
        // hide the user by id.
        Staff mySelf = new Staff();
        RegProvider regProvider = ProviderFactory.getRegProvider(this);
        mySelf.setId(regProvider.getString("uid"));
        mySelf.setName(regProvider.getString("user_name"));

        // 发送工作流，不去除已存在人员,当选择完成时，添加至已存在人员的功能用于去掉自己
        if (currentSearchType != STAFF_SEARCH_WORKFLOW) {
            // Every mode except STAFF_SEARCH_WORKFLOW hides the user; ALL_CORPS and ONE_CORP then
            // clear the list again in init(), so those modes list the user.
            existsStaffs.add(mySelf);
        }

        // 选人 加入群 观察者 预览操作 需要显示已选中人员
        if (currentSearchType == STAFF_SEARCH_JOIN_GROUP
                || currentSearchType == STAFF_SEARCH_WORKFLOW_OBSERVE) {
            // Only join-group and observe modes receive preselected contacts.
            checkedStaffIds = data.getStringArrayList(JOIN_GROUP_PREVIEW_STAFFIDS);
        }

        // Workflow modes need CORP_EXTRA here, because init() queries by currentCorp, which at
        // this point is only what the extras gave.
        init();

        // 需要显示的联系人为0时直接跳出
        if (currentSearchType == STAFF_SEARCH_WORKFLOW_CREATER
                || currentSearchType == STAFF_SEARCH_WORKFLOW_DEALING
                || currentSearchType == STAFF_SEARCH_WORKFLOW_FINISH) {
            // A workflow mode with nobody to show stops here, before InitCorpView, so no list is
            // loaded.
            if (needShowStaffIds.size() == 0) {
                return;
            }
        }

        if (currentSearchType == STAFF_SEARCH_ONLY_STAFF_IDS) {
            customStaffIds = data
                    .getStringArrayList(StaffSearchActivity.STAFF_IDS_EXTRA);

            if (customStaffIds == null
                    || customStaffIds.size() == 0) {
                return;
            }

            // Keeps the first occurrence of each id in order, e.g. [a,b,a,c] becomes [a,b,c].
            ArrayList<String> tStaffIds = new ArrayList<String>();
            for (String id : customStaffIds) {

                int j = 0;
                for (; j < tStaffIds.size(); j++) {

                    if (id.equals(tStaffIds.get(j))) {
                        break;
                    }
                }
                if (j == tStaffIds.size()) {

                    tStaffIds.add(id);
                }
            }
            customStaffIds.clear();
            customStaffIds.addAll(tStaffIds);
        }
        if (currentSearchType == STAFF_SEARCH_STAFF_FROM_CORPIDS) {
            // This mode requires CORP_IDS_EXTRA. The listed corps replace the corps chosen above,
            // then "全部" goes to index 0 so InitCorpView can take the rest with subList(1, ...).
            corpIds = data.getStringArray(StaffSearchActivity.CORP_IDS_EXTRA);

            showAllCorps = new ArrayList<Corp>();
            for (String corpId : corpIds) {
                Corp corp = contactAO.getSingleCorp(corpId);
                showAllCorps.add(corp);

            }
            Corp allCorp = new Corp();
            allCorp.setCorpId(new String("-1"));
            allCorp.setShortName("全部");
            showAllCorps.add(0, allCorp);
        }

        // InitCorpView builds the headers and starts the first load; it also sets currentCorp when
        // the extras gave none.
        InitCorpView();
        // Runs after InitCorpView because the preset avatars are looked up in currentCorp.
        joinStaffContainerInit();

        // 工作流切分公司
        createSwitchBranchOperateWindow();

        // letterlist
        initOverlay();

    }
    
    /**
     * init head view
     */
    private void initHeadView(){
        // Builds two list headers: the corp picker with its large image, and a search box that
        // scrolls with the list. The corp header is added only with more than one entry outside
        // only-ids mode, and it is added first so it sits above the search header.
        corpHeadView = View.inflate(this, R.layout.staff_head_view, null);
        multipleCorp = (MultipleCorp) corpHeadView.findViewById(R.id.multipleCorp);
        // Fixes the picker image height from resources before that image is handed to the list as
        // its parallax image.
        int corpHeight = this.getResources().getDimensionPixelOffset(R.dimen.multiple_corp_height);
        multipleCorp.setCorpBigImageHeight(corpHeight);
        mIvHead = multipleCorp.getCorpBigImageView();
        
        searchViewHeader = View.inflate(this, R.layout.staff_search_headview, null);
    	headSearchLayout = (LinearLayout) searchViewHeader.findViewById(R.id.searchLayout);
        headSearchButton = (ImageButton) searchViewHeader.findViewById(R.id.searchButton);
        // Clearing from the header box also clears the pinned box, keeping both in step with
        // searchKey.
        headSearchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditer.setText("");
                headSearchEditText.setText("");
            }

        });
        headSearchEditText = (EditText) searchViewHeader.findViewById(R.id.searchEditText);
        headSearchEditText.addTextChangedListener(searchResultWatcher);
        
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        final int sdkVersion = Tools.getAndroidSDKVersion();
        // Waits for the first layout so the list has a size before it receives the parallax image,
        // then removes itself so this runs once; the older removal method serves platforms before
        // Jelly Bean.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                listView.setParallaxImage(mIvHead);
            }
        });

        // Swaps between the two search boxes: once the first row has scrolled off the pinned box
        // shows, otherwise it hides, and the box in use gets searchKey copied in; the watcher
        // ignores unchanged text, so the copy starts no new search.
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (listView.getHeaderViewsCount() > 0) {
                    if (firstVisibleItem >= 1) {
                        searchLayout.setVisibility(View.VISIBLE);
                        if (!searchEditer.getText()
                                .toString().equals(searchKey)) {
                            searchEditer.setText(searchKey);
                        }
                    } else {
                        searchLayout.setVisibility(View.GONE);
                        if (!headSearchEditText.getText().toString().equals(searchKey)) {
                            headSearchEditText.setText(searchKey);
                        }
                    }
                }
            }
        });

        if (showAllCorps != null && showAllCorps.size() > 1 && currentSearchType != STAFF_SEARCH_ONLY_STAFF_IDS) {
            listView.addHeaderView(corpHeadView);
        }

        listView.addHeaderView(searchViewHeader);
    }
    
    /**
     * Uses the custom toolbar as action bar with an up arrow and no built-in title; titleTextView
     * carries the title instead.
     */
    private void initToolbar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Up navigation drops the static selection state and returns RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                existsStaffs.clear();
                SearchedStaffAdapter.selectedStaffsMap.clear();
                StaffSearchActivity.this.setResult(Activity.RESULT_CANCELED);
                StaffSearchActivity.this.finish();

            }
        });
    }
    
    /**
     * 初始化公司
     */
    private void InitCorpView() {
        // Only ALL_CORPS gets the "全部" entry here, and only with at least two corps, e.g. [a,b]
        // becomes [全部,a,b].
        if (currentSearchType == STAFF_SEARCH_ALL_CORPS
                || currentSearchType == STAFF_SEARCH_JOIN_GROUP
                || currentSearchType == STAFF_SEARCH_FORWARD
                || currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {
            if (showAllCorps != null && showAllCorps.size() > 1) {
                if (currentSearchType == STAFF_SEARCH_ALL_CORPS) {

                    if (showAllCorps.size() > 1) {
                        Corp allCorp = new Corp();
                        allCorp.setCorpId(new String("-1"));
                        allCorp.setShortName("全部");
                        showAllCorps.add(0, allCorp);
                    }
                }
            }
        }

        // The headers depend on the final showAllCorps, so initHeadView runs after any entry is
        // added.
        initHeadView();

        // With a single entry or in only-ids mode the picker is not set up and the pinned search
        // box is hidden.
        if (currentSearchType == STAFF_SEARCH_ONLY_STAFF_IDS || showAllCorps.size() == 1) {
            searchLayout.setVisibility(View.GONE);
        } else {
            multipleCorpInit();
        }

        // When neither the extras nor multipleCorpInit set a corp, the first entry, possibly "全部",
        // becomes current.
        if (currentCorp == null) {
            currentCorp = showAllCorps.get(0);
        }
        
        // In these multi-corp modes the loaded corps follow the choice: the one real corp, or
        // every corp after the "全部" entry when id "-1" is current.
        if (currentSearchType == STAFF_SEARCH_ALL_CORPS
                || currentSearchType == STAFF_SEARCH_JOIN_GROUP
                || currentSearchType == STAFF_SEARCH_FORWARD
                || currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {
            if (!currentCorp.getCorpId().equals("-1")) {
                allCorps.clear();
                allCorps.add(currentCorp);

            } else {
                allCorps = new ArrayList<Corp>(showAllCorps.subList(1, showAllCorps.size()));
            }
        }

        // 根据企业IDS 加载企业
        if (currentSearchType == STAFF_SEARCH_STAFF_FROM_CORPIDS) {
            // The fixed-id mode loads by id, condition mode uses its own loader, and all others,
            // the corp-list mode with every listed corp, use StaffLoader.
            allCorps = new ArrayList<Corp>(showAllCorps.subList(1, showAllCorps.size()));
            loadStaffs();
        } else if(currentSearchType == STAFF_SEARCH_ONLY_STAFF_IDS){
            startStaffIdsLoader();
        } else if (currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {
            loadConditionStaffs();
        } else {
            loadStaffs();
        }

    }

    /**
     * Restores the corp last chosen, stored under "last_dynamic_corp", if it is still among the
     * entries; otherwise picks the first and stores it. It sets regProvider, which onCorpSelected
     * relies on, and registers this activity as the picker's callback.
     */
    private void multipleCorpInit() {

        regProvider = ProviderFactory.getRegProvider(this);
        String defaultCorpId = regProvider.getString("last_dynamic_corp");
        Corp selectCorp = null;
        if (!StringUtils.isEmpty(defaultCorpId)) {
            for (Corp corp : showAllCorps) {
                if (corp.getCorpId().equals(defaultCorpId)) {
                    selectCorp = corp;
                    break;
                }
            }
        }
        if (selectCorp == null) {
            selectCorp = showAllCorps.get(0);
            regProvider.setString("last_dynamic_corp", selectCorp.getCorpId());
        }
        currentCorp = selectCorp;
        multipleCorp.setCorps(showAllCorps, null, this, selectCorp);
    }

	/**
	 * Every choice is remembered. After the first call, picking the corp already current does
	 * nothing more; a new corp shows the mask popup from the header search box down to the screen
	 * bottom and loads 600 ms later, e.g. a box at y 300 on an 1800 px screen gives a 1500 px
	 * mask. The mask is hidden when loading finishes.
	 */
	@Override
    public void onCorpSelected(Corp corp) {

        regProvider.setString("last_dynamic_corp", corp.getCorpId());

        if (isFirstCall) {
            this.currentCorp = corp;
            this.loadStaff();
            isFirstCall = false;
        } else if (!corp.getCorpId().equals(currentCorp.getCorpId())) {

            int[] operateLocation = new int[2];
            headSearchLayout.getLocationInWindow(operateLocation);

            // workflow
            if (switchWindow != null) {
                switchWindow.setHeight(screenHeight - operateLocation[1]);
                switchWindow.showAtLocation(headSearchLayout,
                        Gravity.NO_GRAVITY,
                        operateLocation[0],
                        operateLocation[1]);
            }

            this.currentCorp = corp;
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadStaff();
                }
            }, 600);

        }
    }

    /**
     * Reload after a corp change: narrows allCorps to the choice, drops the adapter so a fresh one
     * is built, clears selections, avatars and the join count, and keeps condition mode on its own
     * loader.
     */
    private void loadStaff() {

        if (!currentCorp.getCorpId().equals("-1")) {
            allCorps.clear();
            allCorps.add(currentCorp);

        } else {
            allCorps = new ArrayList<Corp>(showAllCorps.subList(1, showAllCorps.size()));
        }

        if (searchedStaffAdapter != null) {
            searchedStaffAdapter = null;
            SearchedStaffAdapter.selectedStaffsMap.clear();
            // removeViews keeps only the last child, the trailing slot, e.g. four children lose
            // the first three.
            if (joinStaffsContainer.getChildCount() > 1) {
                joinStaffsContainer.removeViews(0,
                        joinStaffsContainer.getChildCount() - 1);
            }
            defaultJoinImageView.setVisibility(View.VISIBLE);
            setJoinButtonText(0);
        }
        
        if (currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {
            loadConditionStaffs();
        } else {
        	loadStaffs();
        }
    }


    // 加入群聊 工作流
    private void joinStaffContainerInit() {
        // Draws an avatar for each preselected id, looked up in currentCorp, ahead of the trailing
        // slot, and sets the join count to the number of ids; nothing happens when there are none.
        if (checkedStaffIds == null || checkedStaffIds.size() == 0) {

            return;
        }
        defaultJoinImageView.getLayoutParams();
        ContactAO contactAO = new ContactAO(ProviderFactory
                .getConn());
        for (int i = 0; i < checkedStaffIds.size(); i++) {
            Staff staff = contactAO.getSingleStaff(
                    this.currentCorp.getCorpId(),
                    checkedStaffIds.get(i));
            RoundedLogoView addimg = new RoundedLogoView(this);
            int logoSize = this.getResources().getDimensionPixelSize(
                    R.dimen.staff_logo_size);
            addimg.setRoundedLogoSize(logoSize, logoSize);
            int leftPadding = Tools.dip2px(getApplicationContext(),
                    2);
            addimg.setPadding(leftPadding, 0, leftPadding, 0);
            addimg.setTag(staff);
            addimg.setClickable(true);

            // Customer corps, whose id contains "_customer", get the customer picture; ids not
            // found get the default logo.
            if (staff != null) {
                String corpId = staff.getCorpId();
                if (corpId.contains("_customer")) {
                    addimg.setLogoRoundedViewImageByResId(R.drawable.customer_default_img);
                } else {
                    Tools.setStaffLogoView(staff, addimg);
                }
            } else {
                addimg.setLogoRoundedViewImageByResId(R.drawable.default_logo);
            }

            Tools.setStaffLogoView(staff, addimg);

            // Clicking a preset avatar removes it only when its id is in selectedStaffsMap; it
            // then resyncs the visible checkboxes and the join count.
            addimg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Staff curstaff = (Staff) v.getTag();
                    if (curstaff != null && SearchedStaffAdapter.selectedStaffsMap.get(curstaff.getId()) != null) {
                        joinStaffsContainer.removeView(v);

                        SearchedStaffAdapter.selectedStaffsMap.remove(curstaff.getId());

                        // 刷新界面
                        SearchedStaffAdapter.selectedStaffsMap.keySet();

                        // Resyncs only the rows on screen; header and section rows have no
                        // staffItemContainer and are skipped.
                        int childCount = listView.getChildCount();
                        if (childCount > 0) {
                            for (int i = 0; i < childCount; i++) {
                                View childView = listView.getChildAt(i);

                                View itemContainer = childView
                                        .findViewById(R.id.staffItemContainer);
                                if (itemContainer != null) {
                                    View checkboxView = childView
                                            .findViewById(R.id.staffCheckbox);
                                    if (checkboxView != null) {
                                        CheckBox staffCheckbox = (CheckBox) checkboxView;
                                        staffCheckbox.setChecked(false);
                                        StaffViewHolder itemViewHolder = (StaffViewHolder) itemContainer
                                                .getTag();
                                        Staff ItemStaff = itemViewHolder.staff;
                                        if (SearchedStaffAdapter.selectedStaffsMap
                                                .get(ItemStaff.getId()) != null) {
                                            staffCheckbox.setChecked(true);
                                        }
                                    }
                                }

                            }
                        }
                        searchedStaffAdapter.notifyDataSetChanged();
                        setJoinButtonText(SearchedStaffAdapter.selectedStaffsMap.size());

                        defaultJoinImageView.setVisibility(View.VISIBLE);

                    }
                }
            });

            // Inserted just before the last child, which stays the trailing slot.
            joinStaffsContainer.addView(addimg, joinStaffsContainer.getChildCount() - 1);

        }

        setJoinButtonText(checkedStaffIds.size());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
        // removeView throws when the overlay was never added, so that failure is ignored.
        try {

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlay);
        } catch (Exception e) {

        }
        // Static selection state must not leak into the next instance.
        if (SearchedStaffAdapter.selectedStaffsMap != null
                && SearchedStaffAdapter.selectedStaffsMap.size() > 0) {

            SearchedStaffAdapter.selectedStaffsMap.clear();
        }
    }
    
    /**
     * Writes the count into the msg_join_btn format and enables the button only for a positive
     * count; 0 gives the disabled background.
     */
    private void setJoinButtonText(int joinCount){
        String text = String.format(
                getString(R.string.msg_join_btn),
                joinCount);
        joinButton.setText(text);
        if (joinCount > 0) {
            joinButton.setEnabled(true);
            joinButton.setBackgroundResource(R.drawable.bg_join_btn);
        } else {

            joinButton.setEnabled(false);
            joinButton.setBackgroundResource(R.drawable.bg_join_btn_disable);
        }
    }
    
    private OnItemClickListener onListItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        	// position counts the list headers, so subtracting them gives the adapter index, e.g.
        	// two headers and position 5 give index 3.
        	int headViewCount = listView.getHeaderViewsCount();
            int partition = position;
            if(listView.getHeaderViewsCount()>0){
            	partition = position-headViewCount;
            }
            
            
            int type = searchedStaffAdapter.getItemViewType(partition);
            
            // 3: department entry
            if(type == SearchedStaffAdapter.TYPE_GROUP_SECTION){
            	
            	// The department row opens CorpGroupActivity with the user's departments; its
            	// answer returns under RC_CORP_GROUP.
            	Intent intent = new Intent();
                intent.setClass(StaffSearchActivity.this, CorpGroupActivity.class);
                Bundle data = new Bundle();
                data.putParcelable(CORP_EXTRA, currentCorp);
                data.putSerializable(CorpGroupActivity.DEPARTMENT_INFO, (ArrayList<StaffDetailGroupInfo>)groupInfos);
                intent.putExtras(data);
                startActivityForResult(intent, RC_CORP_GROUP);
            	
            	return;
            }
            
            // only staff items (type 0) are handled below
            if(type != SearchedStaffAdapter.TYPE_SEARCHED_STAFF){
                return;
            }
        	
            
            // Staff rows carry a StaffViewHolder as view tag, which gives the Staff behind the
            // row.
            StaffViewHolder viewHolder = (StaffViewHolder)v.getTag();

            Staff staff = viewHolder.staff;
            
            // Only-ids mode returns the clicked Staff straight away.
            if (currentSearchType == STAFF_SEARCH_ONLY_STAFF_IDS) {
                existsStaffs.clear();
                Bundle bundle = new Bundle();
                bundle.putParcelable("select_staff_extra", staff);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                StaffSearchActivity.this.setResult(Activity.RESULT_OK, intent);
                StaffSearchActivity.this.finish();
                return;
            }

            // 进入individualActivity
            if (currentSearchType == STAFF_SEARCH_ALL_CORPS
                    || currentSearchType == STAFF_SEARCH_ONE_CORP) {

                // Browse modes look the contact up in the current corp, or in any corp while "全部"
                // is current, and open the detail screen only when it is found.
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

                Staff curstaff = null;
                if ((currentCorp != null && !TextUtils.isEmpty(currentCorp
                                .getCorpId()))
                                && !TextUtils.equals(currentCorp.getCorpId(), "-1")) {
                    curstaff = contactAO.getSingleStaff(currentCorp
                            .getCorpId(), staff.getId());
                } else {
                    curstaff = contactAO.getSingleStaff("", staff.getId());
                }

                if (curstaff != null) {
                    Intent intent = new Intent();
                    intent.setClass(StaffSearchActivity.this, StaffDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putString(StaffDetailActivity.STAFFID_EXTRA, staff.getId());

                    if (currentCorp != null) {
                        data.putString(StaffDetailActivity.CURRENT_CORPID_EXTRA, currentCorp
                                .getCorpId());
                    }
                    intent.putExtras(data);
                    startActivity(intent);
                }

            } else if (currentSearchType == STAFF_SEARCH_WORKFLOW_CREATER) {
                // Creator mode opens the workflow list for the clicked contact with the current
                // corp.
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putInt("workflow_state", 9);
                data.putParcelable("staff_extra", staff);
                data.putParcelable(CORP_EXTRA, currentCorp);
                intent.setClass(StaffSearchActivity.this, WorkFlowStateListActivity.class);
                intent.putExtras(data);
                startActivityForResult(intent, RC_WORKFLOW_STATE_LIST_BYSTAFF);
            } else {
                WorkFlowAO workflowAO = new WorkFlowAO(ProviderFactory.getConn());
                // Dealing and finished modes first fetch their workflow lists from WorkFlowAO and
                // pass them along with the contact and corp.
                if (currentSearchType == STAFF_SEARCH_WORKFLOW_DEALING) {
                    ArrayList<WorkFlow> someoneWorkFlow

                    = workflowAO.getProcessingWorkflowByStaffIdAndCorpId(currentCorp.getCorpId());
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    data.putInt("workflow_state", 7);
                    data.putParcelable("staff_extra", staff);
                    data.putParcelable(CORP_EXTRA, currentCorp);
                    data.putParcelableArrayList("workflow_for_dealing", someoneWorkFlow);
                    intent.setClass(StaffSearchActivity.this, WorkFlowStateListActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, RC_WORKFLOW_STATE_LIST_BYSTAFF);
                } else if (currentSearchType == STAFF_SEARCH_WORKFLOW_FINISH) {
                    ArrayList<WorkFlow> someoneWorkFlow = workflowAO.getFinishedWorkflowByStaffIdAndCorpId(staff.getId(), currentCorp.getCorpId());
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    data.putInt("workflow_state", 1);
                    data.putParcelable("staff_extra", staff);
                    data.putParcelable(CORP_EXTRA, currentCorp);
                    data.putParcelableArrayList("workflow_for_finish", someoneWorkFlow);
                    intent.setClass(StaffSearchActivity.this, WorkFlowStateListActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, RC_WORKFLOW_STATE_LIST_BYSTAFF);

                }
                // 选择人员
                else if (currentSearchType == STAFF_SEARCH_JOIN_GROUP
                        || currentSearchType == STAFF_SEARCH_TRANSPOND_WORK
                        || currentSearchType == STAFF_SEARCH_WORKFLOW
                        || currentSearchType == STAFF_SEARCH_WORKFLOW_OBSERVE
                        || currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {

                    // Multi-select toggle: an unselected contact is added unless the join-group
                    // limit is reached, and a selected one is removed together with its avatar.
                    if (SearchedStaffAdapter.selectedStaffsMap.get(staff.getId()) == null) {

                        // Group size counts both picks and hidden contacts, e.g. with a limit of
                        // 50, one hidden user and 49 picks the next click sees 50 and is refused
                        // with a toast.
                        int selectedCount = SearchedStaffAdapter.selectedStaffsMap.size();
                        selectedCount += existsStaffs.size();

                        if (currentSearchType == STAFF_SEARCH_JOIN_GROUP
                                && selectedCount >= currentCorp.getGroupMaxNumber()) {
                            Toast.makeText(StaffSearchActivity.this, String.format("群聊最多可添加%1$d人",
                                    currentCorp.getGroupMaxNumber()), Toast.LENGTH_SHORT).show();
                            defaultJoinImageView.setVisibility(View.GONE);
                            return;
                        } else {

                            // The holder is stored so processSelectedStaff can read the Staff back
                            // by id.
                            SearchedStaffAdapter.selectedStaffsMap.put(staff.getId(), viewHolder);

                            RoundedLogoView addimg = new RoundedLogoView(StaffSearchActivity.this);
                            int logoSize = StaffSearchActivity.this.getResources()
                                    .getDimensionPixelSize(R.dimen.staff_logo_size);
                            addimg.setRoundedLogoSize(logoSize, logoSize);
                            int leftPadding = Tools.dip2px(getApplicationContext(), 2);
                            addimg.setPadding(leftPadding, 0, leftPadding, 0);
                            addimg.setTag(staff);
                            addimg.setClickable(true);

                            if (staff != null) {
                                String corpId = staff.getCorpId();
                                if (corpId.contains("_customer")) {
                                    addimg.setLogoRoundedViewImageByResId(R.drawable.customer_default_img);
                                } else {
                                    Tools.setStaffLogoView(staff, addimg);
                                }
                            } else {
                                addimg.setLogoRoundedViewImageByResId(R.drawable.default_logo);
                            }

                            // Clicking this avatar unselects the contact and removes the avatar.
                            addimg.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Staff curstaff = (Staff) v.getTag();
                                    if (SearchedStaffAdapter.selectedStaffsMap.get(curstaff.getId()) != null) {

                                        joinStaffsContainer.removeView(v);
                                        SearchedStaffAdapter.selectedStaffsMap.remove(curstaff.getId());
                                        searchedStaffAdapter.notifyDataSetChanged();
                                        StaffSearchActivity.this.
                                        setJoinButtonText(SearchedStaffAdapter.selectedStaffsMap.size());

                                        defaultJoinImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // Index size-1 places the new avatar after the earlier picks and
                            // before the trailing slot, e.g. the third pick goes to index 2.
                            joinStaffsContainer.addView(addimg,
                                    SearchedStaffAdapter.selectedStaffsMap.size() - 1);

                            // Hides the trailing slot once the group is full.
                            selectedCount = SearchedStaffAdapter.selectedStaffsMap.size();
                            selectedCount += existsStaffs.size();

                            if (currentSearchType == STAFF_SEARCH_JOIN_GROUP
                                    && selectedCount >= currentCorp.getGroupMaxNumber()) {
                                defaultJoinImageView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        SearchedStaffAdapter.selectedStaffsMap.remove(staff.getId());

                        // Searches the avatars by tagged staff id, skipping the last child, the
                        // trailing slot.
                        for (int i = 0; i < joinStaffsContainer.getChildCount() - 1; i++) {
                            RoundedLogoView view = (RoundedLogoView) joinStaffsContainer.getChildAt(i);
                            Staff avatarStaff = (Staff) view.getTag();
                            if (avatarStaff != null && avatarStaff.getId().equals(staff.getId())) {

                                joinStaffsContainer.removeView(StaffSearchActivity.this
                                        .joinStaffsContainer.getChildAt(i));

                                break;
                            }
                        }

                        defaultJoinImageView.setVisibility(View.VISIBLE);

                    }

                    // keySet is a live view of the map, so its size below reflects the change just
                    // made.
                    Set<String> staffIdsSet = SearchedStaffAdapter.selectedStaffsMap.keySet();

                    // Resyncs the checkboxes of rows on screen with selectedStaffsMap; header and
                    // section rows lack staffItemContainer and are skipped.
                    int childCount = listView.getChildCount();
                    if (childCount > 0) {
                        for (int i = 0; i < childCount; i++) {
                            View childView = listView.getChildAt(i);

                            View itemContainer = childView.findViewById(R.id.staffItemContainer);
                            if (itemContainer != null) {
                                View checkboxView = childView.findViewById(R.id.staffCheckbox);
                                if (checkboxView != null) {
                                    CheckBox staffCheckbox = (CheckBox) checkboxView;
                                    staffCheckbox.setChecked(false);
                                    StaffViewHolder itemViewHolder =
                                            (StaffViewHolder) itemContainer.getTag();
                                    Staff ItemStaff = itemViewHolder.staff;
                                    if (SearchedStaffAdapter.selectedStaffsMap
                                            .get(ItemStaff.getId()) != null) {
                                        staffCheckbox.setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                    setJoinButtonText(staffIdsSet.size());

                } else if (currentSearchType == STAFF_SEARCH_FORWARD) {

                    // Forward mode is single-select: the map is emptied first, clicking the
                    // checked contact leaves nothing chosen, and any other contact becomes the
                    // only choice.
                    CheckBox choiceCheckbox = viewHolder.staffSelectCheckbox;
                    boolean checked = choiceCheckbox.isChecked();
                    SearchedStaffAdapter.selectedStaffsMap.clear();
                    if (checked) {
                        defaultChooseImageView.setLogoRoundedViewImageByResId(R.drawable.dotted_box_circle);
                        defaultChooseImageView.setClickable(false);
                    } else {
                        choiceCheckbox.setChecked(true);

                        SearchedStaffAdapter.selectedStaffsMap.put(staff.getId(),
                                viewHolder);

                        defaultChooseImageView.setClickable(true);
                        if (staff != null) {
                            // Picture choice: customer corp gives the customer image, state 0 the
                            // default logo, no URL a picture generated from name, gender and id,
                            // and otherwise the URL, turned into a thumbnail URL unless it
                            // contains the domain checked below.
                            String logourl = staff.getLogoUrl();

                            String corpId = staff.getCorpId();
                            if (corpId.contains("_customer")) {
                                defaultChooseImageView.setLogoRoundedViewImageByResId(R.drawable.customer_default_img);
                            } else if (staff.getState() != 0) {
                                if (TextUtils.isEmpty(logourl)) {
                                    defaultChooseImageView.setLogoRoundedViewByGenderAndUid(
                                            staff.getName(), staff.getGender(), staff.getId());
                                } else {
                                    if (logourl.indexOf("qiniudn.com") == -1) {
                                        logourl = Tools.getThumbUrl(logourl);
                                    }
                                    defaultChooseImageView.setLogoRoundedViewImageByUrl(logourl,
                                            R.drawable.default_logo);
                                }
                            } else {
                                defaultChooseImageView
                                        .setLogoRoundedViewImageByResId(R.drawable.default_logo);
                            }
                        } else {
                            defaultChooseImageView.setLogoRoundedViewImageByResId(R.drawable.default_logo);
                        }

                        // Clicking the chosen picture undoes the choice and disables the choose
                        // button.
                        defaultChooseImageView
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        defaultChooseImageView
                                                .setLogoRoundedViewImageByResId(
                                                R.drawable.dotted_box_circle);
                                        defaultChooseImageView.setClickable(false);
                                        SearchedStaffAdapter.selectedStaffsMap.clear();

                                        searchedStaffAdapter.notifyDataSetChanged();

                                        chooseButton.setEnabled(false);
                                        chooseButton.setBackgroundResource(R.color.disable_corlor);
                                    }
                                });
                    }

                    // The choose button is enabled exactly while one contact is chosen.
                    if (SearchedStaffAdapter.selectedStaffsMap.size() > 0) {
                        chooseButton.setEnabled(true);
                        chooseButton.setBackgroundResource(R.color.enable_corlor);
                    } else {
                        chooseButton.setEnabled(false);
                        chooseButton.setBackgroundResource(R.color.disable_corlor);
                    }

                    int childCount = listView.getChildCount();
                    if (childCount > 0) {
                        for (int i = 0; i < childCount; i++) {
                            View childView = listView.getChildAt(i);

                            View itemContainer = childView.findViewById(R.id.staffItemContainer);
                            if (itemContainer != null) {
                                View checkboxView = childView.findViewById(R.id.staffCheckbox);
                                if (checkboxView != null) {
                                    CheckBox staffCheckbox = (CheckBox) checkboxView;
                                    staffCheckbox.setChecked(false);
                                    StaffViewHolder itemViewHolder =
                                            (StaffViewHolder) itemContainer.getTag();
                                    Staff ItemStaff = itemViewHolder.staff;
                                    if (SearchedStaffAdapter.selectedStaffsMap.get(ItemStaff.getId()) != null) {
                                        staffCheckbox.setChecked(true);
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }
    };

    /**
     * Configures the UI for the mode: whether rows show checkboxes, which bottom bar shows (the
     * join bar with a count or the single choose bar) and the title. Browse modes clear
     * existsStaffs so the user is listed, and the creator, dealing and finished modes fetch the
     * ids to show for currentCorp; other values keep the layout defaults.
     */
    public void init() {

        WorkFlowAO workflowAO = new WorkFlowAO(ProviderFactory.getConn());
        switch (currentSearchType) {
            // 全部人员 search
            case STAFF_SEARCH_ALL_CORPS:
                showCheckbox = false;
                joinContainer.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.staff_search_title));
                chooseContainer.setVisibility(View.GONE);

                existsStaffs.clear();

                break;

            case STAFF_SEARCH_ONE_CORP:
                showCheckbox = false;
                joinContainer.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.staff_search_title));
                chooseContainer.setVisibility(View.GONE);
                existsStaffs.clear();
                break;

            case STAFF_SEARCH_JOIN_GROUP:
                showCheckbox = true;
                joinContainer.setVisibility(View.VISIBLE);
                chooseContainer.setVisibility(View.GONE);
                setJoinButtonText(0);
                titleTextView.setText(getString(R.string.staff_search_title_join_group));

                break;

            case STAFF_SEARCH_TRANSPOND_WORK:
                showCheckbox = true;
                joinContainer.setVisibility(View.VISIBLE);
                chooseContainer.setVisibility(View.GONE);
                titleTextView.setText(getString(R.string.staff_search_title_transpond));

                setJoinButtonText(0);
                break;

            case STAFF_SEARCH_WORKFLOW_CREATER:
                showCheckbox = false;
                joinContainer.setVisibility(View.GONE);
                titleTextView.setText("联系人");
                chooseContainer.setVisibility(View.GONE);

                // needShowStaffIds becomes the list filter in StaffLoader.processStaff.
                needShowStaffIds = workflowAO.getWorkflowCreaters(currentCorp.getCorpId());

                break;
            case STAFF_SEARCH_WORKFLOW_DEALING:
                showCheckbox = false;
                joinContainer.setVisibility(View.GONE);
                titleTextView.setText("联系人");
                chooseContainer.setVisibility(View.GONE);

                needShowStaffIds = workflowAO.getWorkflowProcessersByCorpId(currentCorp.getCorpId());

                break;
            case STAFF_SEARCH_WORKFLOW_FINISH:
                showCheckbox = false;
                joinContainer.setVisibility(View.GONE);
                titleTextView.setText("联系人");
                chooseContainer.setVisibility(View.GONE);

                needShowStaffIds = workflowAO.getWorkflowFinishersByCorpId(currentCorp.getCorpId());
                break;

            case STAFF_SEARCH_WORKFLOW_OBSERVE:
                showCheckbox = true;
                joinContainer.setVisibility(View.VISIBLE);
                chooseContainer.setVisibility(View.GONE);

                setJoinButtonText(0);
                // 添加观察者
                titleTextView.setText(getString(R.string.add_observer));

                break;

            case STAFF_SEARCH_FORWARD:
                showCheckbox = true;
                joinContainer.setVisibility(View.GONE);
                chooseContainer.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.staff_search_title_forward));
                break;

            case STAFF_SEARCH_WORKFLOW:
                showCheckbox = true;
                joinContainer.setVisibility(View.VISIBLE);
                chooseContainer.setVisibility(View.GONE);
                setJoinButtonText(0);

                titleTextView.setText(getString(R.string.workflow_search));
                break;
            case STAFF_SEARCH_ONLY_STAFF_IDS:
                showCheckbox = false;
                joinContainer.setVisibility(View.GONE);
                titleTextView.setText("选择联系人");
                chooseContainer.setVisibility(View.GONE);
                break;
            case STAFF_SEARCH_STAFF_FROM_CONDITION:
                showCheckbox = true;
                joinContainer.setVisibility(View.VISIBLE);
                titleTextView.setText("选择联系人");
                chooseContainer.setVisibility(View.GONE);
                
                break;
            default:
                break;

        }

    }


    /**
     * Layout click handler for going back; it clears the static state and leaves the default
     * result.
     */
    public void onGoBackClick(View view) {
        existsStaffs.clear();
        SearchedStaffAdapter.selectedStaffsMap.clear();
        this.finish();
    }


    /**
     * Cancels a running load before starting another; a cancelled AsyncTask skips onPostExecute,
     * so an older result cannot overwrite the newer list.
     */
    private void loadStaffs() {
        if (staffLoader != null) {
            staffLoader.cancel(true);
            staffLoader = null;
        }
        staffLoader = new StaffLoader();
        staffLoader.execute();
    }
    
    /**
     * Same cancel-then-start pattern as loadStaffs, for the condition loader.
     */
    private void loadConditionStaffs() {
        if (conditionStaffLoader != null) {
            conditionStaffLoader.cancel(true);
            conditionStaffLoader = null;

        }
        conditionStaffLoader = new ConditionStaffLoader();
        conditionStaffLoader.execute();
    }
    
    /**
     * Turns the loader maps into rows on the UI thread: an optional "常用" section, one section per
     * first letter in sorted order with contacts sorted by id, the letter index, and an optional
     * department row on top. Empty results in join or forward mode get one TYPE_EMPTY row with
     * code "-100" or "-101". The first call creates the adapter, later ones update it, and the
     * mask popup is hidden.
     */
    public void processLoadResult(){
        final List<SearchedStaff> searchStaffs = new ArrayList<SearchedStaff>();
        LatestAttachContactAO laAO = new LatestAttachContactAO(ProviderFactory.getConn());
        if (currentCorp != null && currentSearchType != STAFF_SEARCH_STAFF_FROM_CONDITION) {
            int type = currentSearchType;
            // Recent contacts are stored per type, and transpond mode files them under the module
            // id instead of the mode.
            if (currentSearchType == STAFF_SEARCH_TRANSPOND_WORK) {
                type = currentModuleId;
            }
            List<Staff> laStaffs =
                    laAO.getLatestAttachContactsOfCorp(currentCorp.getCorpId(), type);
            List<Staff> needShowLaStaffs = new ArrayList<Staff>();

            // Recent contacts of this corp minus hidden ones, capped at 10 and filtered by
            // needRoles, form the "常用" section, e.g. 14 candidates keep the first 10.
            if (laStaffs.size() > 0) {
                for (Staff staff : laStaffs) {
                    boolean needShow = true;

                    for (Staff existStaf : existsStaffs) {
                        if (existStaf.getId().equals(staff.getId())) {
                            needShow = false;
                            break;
                        }
                    }
                    if (needShow) {
                        needShowLaStaffs.add(staff);
                    }
                }
            }

            if (needShowLaStaffs.size() > 0) {
                // 最多只显示10个常用
                if (needShowLaStaffs.size() > 10) {

                    needShowLaStaffs = needShowLaStaffs.subList(0, 10);
                }
                for (Staff staff : needShowLaStaffs) {

                    // The signature is blanked for these rows, whereas loader rows carry the group
                    // name as signature.
                    staff.setSignature("");
                    SearchedStaff searchedStaff = new SearchedStaff();
                    searchedStaff.setStaff(staff);
                    searchedStaff.setSection("常用");
                    searchedStaff.setType(SearchedStaffAdapter.TYPE_SEARCHED_STAFF);

                    boolean needShow = true;
                    if (existsStaffs.size() > 0) {

                        for (Staff existsStaff : existsStaffs) {
                            if (existsStaff.getId().equals(staff.getId())) {
                                needShow = false;
                                break;
                            }
                        }
                    }

                    if (needRoles != 0 && (needRoles & staff.getRoles()) == 0) {

                        needShow = false;
                    }
                    if (needShow) {

                        searchStaffs.add(searchedStaff);
                    }
                }
                // The section header goes in only when at least one recent contact survives the
                // filters.
                if (searchStaffs.size() > 0) {
                    SearchedStaff section = new SearchedStaff();
                    section.setSection("常用");
                    section.setType(SearchedStaffAdapter.TYPE_SEARCHED_SECTION);
                    searchStaffs.add(0, section);
                }

            }
        }

        // The TreeMap orders letter keys by string order, so "A" precedes "B"; the "常用" section
        // stays first because it was added before.
        TreeMap<String, List<Staff>> treemap = new TreeMap<String, List<Staff>>(staffPinYinMap);

        Set<String> keys = treemap.keySet();
        for (String key : keys) {

            SearchedStaff section = new SearchedStaff();
            section.setSection(key);
            section.setType(SearchedStaffAdapter.TYPE_SEARCHED_SECTION);
            searchStaffs.add(section);

            List<Staff> staffs = treemap.get(key);
            Collections.sort(staffs, new SortByStaffId());
            for (Staff staff : staffs) {

                SearchedStaff searchedStaff = new SearchedStaff();
                searchedStaff.setStaff(staff);
                searchedStaff.setSection(key);
                searchedStaff.setType(SearchedStaffAdapter.TYPE_SEARCHED_STAFF);
                searchStaffs.add(searchedStaff);
            }
        }

        // init alpha Index
        alphaIndexer = new HashMap<String, Integer>();
        // Marks where each section starts, e.g. row sections [常用,常用,A,A,B] give alphaIndexer
        // {常用:0, A:2, B:4} with sections[0], [2] and [4] set and the rest null.
        sections = new String[searchStaffs.size()];

        for (int i = 0; i < searchStaffs.size(); i++) {

            String currentStr = searchStaffs.get(i).getSection();

            String previousStr = (i - 1) >= 0 ? searchStaffs
                    .get(i - 1).getSection() : "";

            if (!previousStr.equals(currentStr)) {
                alphaIndexer.put(currentStr, i);
                sections[i] = currentStr;
            }
        }

        // The department row is added after the letter index has been built.
        if (groupInfos != null && groupInfos.size() > 0) {

            SearchedStaff departStaff = new SearchedStaff();
            departStaff.setSection("");
            departStaff.setType(SearchedStaffAdapter.TYPE_GROUP_SECTION);
            searchStaffs.add(0, departStaff);

        }

        if (searchStaffs.size() == 0) {

            if (currentSearchType == STAFF_SEARCH_JOIN_GROUP) {

                String warnCode = "-100";
                SearchedStaff typeStaff = new SearchedStaff();
                typeStaff.setSection(warnCode);
                typeStaff.setType(SearchedStaffAdapter.TYPE_EMPTY);

                searchStaffs.add(typeStaff);
            } else if (currentSearchType == STAFF_SEARCH_FORWARD) {

                String warnCode = "-101";
                SearchedStaff typeStaff = new SearchedStaff();
                typeStaff.setSection(warnCode);
                typeStaff.setType(SearchedStaffAdapter.TYPE_EMPTY);

                searchStaffs.add(typeStaff);
            } else {
                // Other modes show an empty list and only hide the mask.
                if (switchWindow != null && switchWindow.isShowing()) {

                    hideSwitchWindow();
                }
            }

        }

        if (searchedStaffAdapter == null) {

            searchedStaffAdapter =
                    new SearchedStaffAdapter(StaffSearchActivity.this,
                            R.layout.staff_item, searchStaffs,
                            "", showCheckbox);

            // Preselected ids go to the first adapter only and are cleared afterwards.
            if (checkedStaffIds != null && checkedStaffIds.size() > 0) {
                searchedStaffAdapter
                        .setDefaultCheckedStaffIds(checkedStaffIds);
                checkedStaffIds.clear();
            }
            listView.setAdapter(searchedStaffAdapter);
        } else {
            searchedStaffAdapter.updateStaffs(searchStaffs, searchKey);
        }

        if (switchWindow != null && switchWindow.isShowing()) {

            hideSwitchWindow();
        }
    }

    /**
     * Cancels an earlier search so only the latest query's result reaches the list.
     */
    private void processSearchKey() {
        if (searchResultProcesser != null) {
            searchResultProcesser.cancel(true);
            searchResultProcesser = null;
        }

        searchResultProcesser = new SearchResultProcesser();

        searchResultProcesser.execute();
    }

    /**
     * Back behaves like the up arrow: clears static state, sets RESULT_CANCELED and finishes; the
     * event is still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            SearchedStaffAdapter.selectedStaffsMap.clear();
            existsStaffs.clear();

            StaffSearchActivity.this.setResult(Activity.RESULT_CANCELED);
            StaffSearchActivity.this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends a selection. With at least one pick it returns RESULT_OK with the id list and
     * currentCorp's id, plus a Session in forward mode and a JSON list in condition mode; with
     * none it returns RESULT_CANCELED. Each pick is then counted as a recent contact of
     * currentCorp under the mode type, and the static state is cleared before finishing.
     */
    private void processSelectedStaff() {

        searchEditer.clearFocus();
        Set<String> staffIdsSet = SearchedStaffAdapter.selectedStaffsMap.keySet();
        if (staffIdsSet.size() > 0) {

            ArrayList<String> selectedStaffIds =
                    new ArrayList<String>(staffIdsSet);

            Intent data = new Intent();
            data.putExtra(SELECTED_STAFF_IDS_EXTRA, selectedStaffIds);

            // With "全部" current this id is "-1".
            data.putExtra("SELECTED_CORPID", currentCorp.getCorpId());

            // staff with forward show session
            if (currentSearchType == STAFF_SEARCH_FORWARD) {
                // Forward uses the first and only selected id: a Session keyed by that id, titled
                // with the contact's name, with an empty corp id and session type 0.
                Staff staff =
                        SearchedStaffAdapter.selectedStaffsMap
                        .get(selectedStaffIds.get(0)).staff;
                Session session = new Session();
                session.setSid(selectedStaffIds.get(0));
                session.setTitle(staff.getName());
                staff.getCorpId();

                int sessionType = 0;

                session.setCorpId("");
                session.setSessionType(sessionType);
                data.putExtra(SELECT_SESSION_EXTRA, session);
            }

            List<ConditionStaff> conditionStaffs = new ArrayList<ConditionStaff>();
            
            // Condition mode wraps each picked Staff in ConditionStaff and serialises the list
            // with the shared Gson instance.
            if (currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {
                for (String staffId : staffIdsSet) {
                    Staff staff = SearchedStaffAdapter.selectedStaffsMap.get(staffId).staff;
                    ConditionStaff conditionStaff = new ConditionStaff(staff);
                    conditionStaffs.add(conditionStaff);
                }
                String conditionStr = ProviderFactory.getGson().toJson(conditionStaffs);
                data.putExtra(CONDITION_RESULT_EXTRA, conditionStr);
            }

            this.setResult(Activity.RESULT_OK, data);
        } else {

            this.setResult(Activity.RESULT_CANCELED);
        }

        // Cleared before the recent-contact loop, which does not read it.
        existsStaffs.clear();
        if (staffIdsSet.size() > 0) {

            List<String> staffStrs = new ArrayList<String>(staffIdsSet);
            for (String staffId : staffStrs) {

                LatestAttachContactAO laAO = new LatestAttachContactAO(ProviderFactory.getConn());

                // With no current corp, the first corp the contact belongs to is used; if none is
                // found currentCorp stays null.
                if (currentCorp == null) {
                    List<Corp> corpList = contactAO.getCorpListOfStaffIn(staffId);
                    if (corpList.size() > 0) {
                        currentCorp = corpList.get(0);
                    }
                }
                int type = currentSearchType;
                if (currentSearchType == STAFF_SEARCH_TRANSPOND_WORK) {
                    type = currentModuleId;
                }
                // A contact already recorded for this corp and type gets its count raised with the
                // current time; otherwise a new record with that time is saved.
                if (laAO.isStaffSavedAsAttachcontact(currentCorp
                        .getCorpId(), staffId, type)) {
                    laAO.addAttachNum(currentCorp.getCorpId(),
                            staffId, type,
                            System.currentTimeMillis());
                } else {

                    LatestAttachContact laContact = new LatestAttachContact();
                    laContact.corpId = currentCorp.getCorpId();
                    laContact.uid = staffId;
                    laContact.type = type;
                    laContact.timestamp = System.currentTimeMillis();
                    laAO.saveLatestAttachContact(laContact);
                }

            }
        }
        SearchedStaffAdapter.selectedStaffsMap.clear();
        StaffSearchActivity.this.finish();
    }

    /**
     * Layout handler for the choose button; it and onJoinButtonClick both finish through
     * processSelectedStaff.
     */
    public void onChooseButtonClicked(View view) {

        processSelectedStaff();
    }

    // choose
    public void onJoinButtonClick(View view) {
        processSelectedStaff();

    }

    /**
     * Orders contacts by id string, so ids compare character by character, e.g. "10" sorts before
     * "9".
     */
    class SortByStaffId implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {

            Staff s1 = (Staff) o1;
            Staff s2 = (Staff) o2;
            return s1.getId().compareTo(s2.getId());
        }
    }

    /**
     * Adds the letter bubble as its own window that neither takes focus nor touches, so touches
     * reach the list below; failures are ignored and onDestroy removes it.
     */
    private void initOverlay() {
        try {
            overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
            overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp =
                    new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlay, lp);
        } catch (Exception e) {

        }
    }

    /**
     * Clears both boxes only when a query exists; the watcher then reloads the full list.
     */
    public void onClearButtonClicked(View view) {

        if (searchKey != null && searchKey.length() > 0) {
            searchKey = "";
            searchEditer.setText("");
            headSearchEditText.setText("");
            searchEditer.clearFocus();
        }
    }


    /**
     * A workflow list result whose code equals RC_CORP_GROUP returns early and keeps this screen,
     * as does a cancelled department pick. A department pick carrying a Session opens ChatActivity
     * when launched from "SessionFragment" and otherwise hands the Session back as RESULT_OK;
     * every other path finishes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_WORKFLOW_STATE_LIST_BYSTAFF
                && resultCode == RC_CORP_GROUP) {
            return;
        }

        if (requestCode == RC_CORP_GROUP) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            Session session = data.getParcelableExtra(SELECT_SESSION_EXTRA);
            if (session != null) {
                if (!StringUtils.isEmpty(comeInActivity)
                        && comeInActivity.equals("SessionFragment")) {
                    Intent intent = new Intent();
                    intent.setClass(this, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ChatActivity.SESSION_EXTRA, session);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Intent bundle = new Intent();
                    bundle.putExtra(SELECT_SESSION_EXTRA, session);
                    setResult(Activity.RESULT_OK, bundle);
                }
            }
        }

        finish();
    }

    private PopupWindow switchWindow = null;

    /**
     * Builds the full-screen mask popup shown during corp switches; onCorpSelected later sets its
     * height and position. The popup is focusable and gets a background drawable, which older
     * platforms need before a PopupWindow reacts to outside touches and back.
     */
    private void createSwitchBranchOperateWindow() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.workflow_mask, null);

       
        switchWindow = new PopupWindow(this);
        switchWindow.setContentView(layout);

        switchWindow.setFocusable(true);

        switchWindow.setBackgroundDrawable(new BitmapDrawable());
        switchWindow.setWidth(LayoutParams.MATCH_PARENT);
        switchWindow.setHeight(LayoutParams.MATCH_PARENT);

        switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);

    }

    /**
     * Dismisses the mask after 200 ms, only when it is showing.
     */
    private void hideSwitchWindow() {
        if (switchWindow != null && switchWindow.isShowing()) {
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    switchWindow.dismiss();
                }

            }, 200);
        }
    }



    /**
     * Cancel-then-start like loadStaffs, for the only-ids loader.
     */
    private void startStaffIdsLoader() {
        if (staffIdsLoader != null) {
            staffIdsLoader.cancel(true);
            staffIdsLoader = null;
        }

        staffIdsLoader = new StaffIdsLoader();
        staffIdsLoader.execute(new String[] {});
    }

    private StaffIdsLoader staffIdsLoader;

    /**
     * Builds rows for the fixed id list: looks up each id and skips unknown ones, buckets contacts
     * by first pinyin letter, then emits sorted sections and the letter index, with no
     * recent-contact or department rows. onPostExecute creates or updates the adapter the same way
     * processLoadResult does.
     */
    private class StaffIdsLoader extends AsyncTask<String, Integer, String> {
        private List<SearchedStaff> searchStaffs;

        @Override
        protected String doInBackground(String... params) {

            searchStaffs = new ArrayList<SearchedStaff>();

            if (staffPinYinMap == null) {

                staffPinYinMap = new HashMap<String, List<Staff>>();
            }

            staffPinYinMap.clear();

            ContactAO contactAO = new ContactAO(ProviderFactory
                    .getConn());

            for (String staffId : customStaffIds) {

                Staff staff = contactAO
                        .getStaffById(staffId);
                if (staff == null) {
                    continue;
                }
                // The bucket key is the uppercased first pinyin letter, e.g. short pinyin "zs"
                // goes under "Z".
                String firstStr = staff.getShortPinyin().substring(0, 1);
                firstStr = firstStr.toUpperCase();

                List<Staff> staffList = staffPinYinMap.get(firstStr);
                if (staffList == null) {
                    staffList = new ArrayList<Staff>();
                }
                staffList.add(staff);
                staffPinYinMap.put(firstStr, staffList);

            }

            TreeMap<String, List<Staff>> treemap =
                    new TreeMap<String, List<Staff>>(staffPinYinMap);

            Set<String> keys = treemap.keySet();
            for (String key : keys) {

                SearchedStaff section = new SearchedStaff();
                section.setSection(key);
                section.setType(SearchedStaffAdapter.TYPE_SEARCHED_SECTION);
                searchStaffs.add(section);

                List<Staff> staffs = treemap.get(key);
                Collections.sort(staffs, new SortByStaffId());
                for (Staff staff : staffs) {

                    SearchedStaff searchedStaff = new SearchedStaff();
                    searchedStaff.setStaff(staff);
                    searchedStaff.setSection(key);
                    searchedStaff.setType(SearchedStaffAdapter.TYPE_SEARCHED_STAFF);
                    searchStaffs.add(searchedStaff);
                }
            }

            // init alpha Index
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[searchStaffs.size()];

            for (int i = 0; i < searchStaffs.size(); i++) {

                String currentStr = searchStaffs.get(i).getSection();

                String previousStr = (i - 1) >= 0 ? searchStaffs
                        .get(i - 1).getSection() : "";

                if (!previousStr.equals(currentStr)) {
                    alphaIndexer.put(currentStr, i);
                    sections[i] = currentStr;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (searchedStaffAdapter == null) {

                searchedStaffAdapter =
                        new SearchedStaffAdapter(StaffSearchActivity.this,
                                R.layout.staff_item, searchStaffs, "",
                                showCheckbox);

                if (checkedStaffIds != null && checkedStaffIds.size() > 0) {
                    searchedStaffAdapter
                            .setDefaultCheckedStaffIds(checkedStaffIds);
                    checkedStaffIds.clear();
                }

                listView.setAdapter(searchedStaffAdapter);
            } else {

                searchedStaffAdapter.updateStaffs(searchStaffs, searchKey);

            }
        }

    }

    /**
     * Posted by the letter listener to hide the bubble.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Jumps the list to the first row of the touched letter and shows that title in the bubble;
     * letters without a section are ignored. Each touch drops the pending hide and schedules a new
     * one 1500 ms later.
     */
    private class LetterListViewListener implements OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer != null && alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listView.setSelection(position);

                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    /**
     * Runs after either box changes, but only a change of the trimmed text counts, e.g. "ab "
     * after "ab" does nothing. A non-empty key starts a search; an empty key hides the clear
     * buttons and keyboard and reloads the full list with the mode's loader.
     */
    private class SearchResultWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            String curString = s.toString().trim();
            if (!curString.equals(searchKey)) {
                searchKey = curString;

                if (TextUtils.isEmpty(searchKey)) {
                    searchButton.setVisibility(View.GONE);
                    headSearchButton.setVisibility(View.GONE);
                    hideSoftKeyboard();
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    headSearchButton.setVisibility(View.VISIBLE);
                }

                if (searchKey != null && searchKey.length() > 0) {
                    processSearchKey();
                } else {

                    if (currentSearchType == STAFF_SEARCH_ONLY_STAFF_IDS) {
                        startStaffIdsLoader();
                    } else if(currentSearchType == STAFF_SEARCH_STAFF_FROM_CONDITION) {
                    	loadConditionStaffs();
                    } else {

                        loadStaffs();
                    }
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    /**
     * Module id from SEARCH_MODULE_ID, used as the recent-contact type in transpond mode.
     */
    private int currentModuleId;

    /**
     * Filters the loaded maps by the uppercased query off the UI thread. A matching department
     * lists all its visible contacts under the department name, and each letter bucket keeps
     * contacts whose short pinyin, pinyin2 or phone contains the query. Any exception yields null,
     * which leaves the list unchanged.
     */
    private class SearchResultProcesser extends AsyncTask<Object, Object, List<SearchedStaff>> {

        @Override
        protected List<SearchedStaff> doInBackground(Object... params) {

            List<SearchedStaff> searchStaffs;
            try {

                String upSearchKey;
                if (searchKey != null && searchKey.length() > 0) {
                    upSearchKey = searchKey.toUpperCase();
                } else {

                    upSearchKey = searchKey;
                }

                searchStaffs = new ArrayList<SearchedStaff>();

                // Workflow and only-ids modes skip department matching; in only-ids mode
                // groupStaffMap is never filled.
                if (currentSearchType != STAFF_SEARCH_WORKFLOW
                        && currentSearchType != STAFF_SEARCH_WORKFLOW_CREATER
                        && currentSearchType != STAFF_SEARCH_WORKFLOW_DEALING
                        && currentSearchType != STAFF_SEARCH_WORKFLOW_FINISH
                        && currentSearchType != STAFF_SEARCH_ONLY_STAFF_IDS) {
                    Set<Group> groups = groupStaffMap.keySet();

                    for (Group group : groups) {

                        if (group.getShortPinyin().toUpperCase().contains(upSearchKey)
                            || group.getPinyin2().toUpperCase().contains(upSearchKey)) {

                            SearchedStaff section = new SearchedStaff();
                            section.setSection(group.getName());
                            section.setType(SearchedStaffAdapter.TYPE_SEARCHED_SECTION);
                            searchStaffs.add(section);

                            List<Staff> staffs = groupStaffMap.get(group);
                            for (Staff staff : staffs) {

                                SearchedStaff searchedStaff = new SearchedStaff();
                                searchedStaff.setStaff(staff);
                                searchedStaff.setSection(group.getName());
                                searchedStaff.setType(SearchedStaffAdapter.TYPE_SEARCHED_STAFF);
                                searchStaffs.add(searchedStaff);
                            }
                        }
                    }
                }

                // Buckets come in map iteration order, not sorted, and a contact can appear both
                // under its department and under its letter.
                Set<String> staffPinyinSet = staffPinYinMap.keySet();
                for (String staffPinyin : staffPinyinSet) {

                    List<Staff> staffs = staffPinYinMap.get(staffPinyin);
                    List<SearchedStaff> pinYinStaffs = new ArrayList<SearchedStaff>();
                    for (Staff staff : staffs) {

                        // The phone test uses the uppercased query too, which leaves digits
                        // unchanged.
                        if (staff.getShortPinyin().toUpperCase().contains(upSearchKey)
                        		|| staff.getPinyin2().toUpperCase().contains(upSearchKey)
                                || staff.getPhone().contains(upSearchKey)) {

                            SearchedStaff searchedStaff = new SearchedStaff();
                            searchedStaff.setStaff(staff);
                            searchedStaff.setSection(staffPinyin);
                            searchedStaff.setType(SearchedStaffAdapter.TYPE_SEARCHED_STAFF);
                            pinYinStaffs.add(searchedStaff);
                        }
                    }
                    if (pinYinStaffs.size() > 0) {

                        SearchedStaff section = new SearchedStaff();
                        section.setSection(staffPinyin);
                        section.setType(SearchedStaffAdapter.TYPE_SEARCHED_SECTION);
                        searchStaffs.add(section);
                        searchStaffs.addAll(pinYinStaffs);
                    }
                }
            } catch (Exception e) {
                searchStaffs = null;
                e.printStackTrace();
            }

            return searchStaffs;
        }

        @Override
        protected void onPostExecute(List<SearchedStaff> result) {

            if (result != null) {

                // Same letter index as processLoadResult, with department titles indexed as
                // sections too.
                alphaIndexer = new HashMap<String, Integer>();
                sections = new String[result.size()];

                for (int i = 0; i < result.size(); i++) {

                    String currentStr = result.get(i).getSection();

                    String previousStr = (i - 1) >= 0 ? result.get(i - 1).getSection() : "";

                    if (!previousStr.equals(currentStr)) {
                        alphaIndexer.put(currentStr, i);
                        sections[i] = currentStr;
                    }
                }

                if (searchedStaffAdapter == null) {

                    searchedStaffAdapter =
                            new SearchedStaffAdapter(StaffSearchActivity.this,
                                    R.layout.staff_item, result, searchKey,
                                    showCheckbox);

                    if (checkedStaffIds != null && checkedStaffIds.size() > 0) {
                        searchedStaffAdapter
                                .setDefaultCheckedStaffIds(checkedStaffIds);
                        checkedStaffIds.clear();
                    }

                    listView.setAdapter(searchedStaffAdapter);
                } else {
                    searchedStaffAdapter.updateStaffs(result, searchKey);

                }
            }
        }
    }

    /**
     * Loads every corp in allCorps group by group into groupStaffMap and staffPinYinMap, plus the
     * user's departments in join or forward mode when a launching screen was named; onPostExecute
     * hands off to processLoadResult.
     */
    private class StaffLoader extends AsyncTask<Object, Object, Object> {

        /**
         * Applies the list filters to one group member: resigned contacts, hidden ones, ones
         * outside needShowStaffIds and, unless a customer, ones sharing no needRoles bit are
         * dropped. A kept contact joins the group's list and its letter bucket, where one entry
         * per corp and id collects every group name and work value.
         */
        private void processStaff(Group group, List<Staff> needShowStaffs, Staff staff,
                boolean isCustomer) {
            if (staff.getResignation() == 1) {
                return;
            }

            // The row's signature becomes the group name.
            staff.setSignature(group.getName());

            boolean needShow = true;

            if (existsStaffs.size() > 0) {

                for (Staff existsStaff : existsStaffs) {
                    if (existsStaff.getId().equals(staff.getId())) {
                        needShow = false;
                        break;
                    }
                }
            }

            if (needShow) {
                if (needShowStaffIds != null && needShowStaffIds.size() > 0) {

                    if (!needShowStaffIds.contains(staff.getId())) {
                        needShow = false;
                    }
                }
            }

            if (!needShow) {
                return;
            }
            if (needRoles != 0 &&!isCustomer &&(needRoles & staff.getRoles()) == 0) {

                needShow = false;
            }

            if (needShow) {

                needShowStaffs.add(staff);

                // Short pinyin must not be empty here; substring would throw, and the catch in
                // processCorpGroupStaff would end that corp's remaining groups.
                String firstStr = staff.getShortPinyin()
                        .substring(0, 1);
                firstStr = firstStr.toUpperCase();

                List<Staff> staffList = staffPinYinMap.get(firstStr);
                if (staffList == null) {
                    staffList = new ArrayList<Staff>();
                }

                // 同一公司的同一个人只保留一条
                Staff tempStaff = null;
                // E.g. a contact in groups Sales and Ops of one corp stays a single entry with
                // both group names, while the same id in another corp is its own entry.
                for (Staff temp : staffList) {
                    if (temp.getCorpId().equals(staff.getCorpId())
                        && temp.getId().equals(staff.getId())) {

                        tempStaff = temp;
                        break;
                    }
                }

                if (tempStaff == null) {
                    staffList.add(staff);
                    tempStaff = staff;

                    tempStaff.addGrouName(group.getName());
                    tempStaff.addWork(staff.getWork());
                } else {
                    tempStaff.addGrouName(group.getName());
                    tempStaff.addWork(staff.getWork());
                }

                staffPinYinMap.put(firstStr, staffList);
            }
        }

        /**
         * 加载给定公司的联系人
         * 
         * @param corp
         */
        private void processCorpGroupStaff(Corp corp) {
            // Browse modes keep every contact; other modes keep only contacts whose state has its
            // lowest bit set. Groups with no visible contacts stay out of groupStaffMap.
            try {

                List<Group> groups = contactAO.getGroupList(corp.getCorpId());

                for (Group group : groups) {

                    List<Staff> staffs = contactAO
                            .getStaffListByGroupId(String
                                    .valueOf(group.getId()),
                                    corp.getCorpId());

                    if (staffs == null || staffs.size() <= 0) {
                        continue;
                    }
                    List<Staff> needShowStaffs = new ArrayList<Staff>();
                    
                    for (Staff staff : staffs) {

                        if (currentSearchType == STAFF_SEARCH_ALL_CORPS
                                || currentSearchType == STAFF_SEARCH_ONE_CORP) {
                            processStaff(group, needShowStaffs, staff, false);
                        } else if ((staff.getState() & 1) == 1) {
                            processStaff(group, needShowStaffs, staff, false);
                        }

                    }
                    if (needShowStaffs.size() > 0) {
                        groupStaffMap.put(group, needShowStaffs);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the user's departments in the corp, names top-level ones (parent id 0) after the
         * corp, records member counts and drops departments with at most one member.
         */
        private void processDepart(Corp corp) {
            ContactAO contactAO = new ContactAO(ProviderFactory
                    .getConn());

            String myselfId = ProviderFactory.getRegProvider(
                    StaffSearchActivity.this).getString(
                            "uid");
            groupInfos = contactAO.getStaffGroupsInCorp(corp.getCorpId(), myselfId);
            if (groupInfos.size() > 0 && groupInfos.size() > 0) {
                for (int i = 0; i < groupInfos.size(); i++) {
                    StaffDetailGroupInfo groupInfo = groupInfos.get(i);

                    if (groupInfo.getParentId() == 0) {
                        groupInfo.setGroupName(corp.getShortName());
                    }

                    try {
                        List<Staff> groupStaffs = null;

                        groupStaffs =
                                contactAO.getStaffListByGroupId(String
                                        .valueOf(groupInfo
                                                .getGroupId()), corp
                                        .getCorpId());

                        groupInfo.setMembersCount(groupStaffs.size());

                        if (groupStaffs.size() <= 1) {
                            groupInfos.remove(i);
                            // Stepping back after a removal keeps the next department from being
                            // skipped, e.g. removing index 1 of [A,B,C] checks C at index 1 next.
                            i--;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Both maps are reset before loading, so a result holds only the corps in allCorps.
            if (groupStaffMap == null) {
                groupStaffMap = new HashMap<Group, List<Staff>>();
            }

            groupStaffMap.clear();

            if (staffPinYinMap == null) {

                staffPinYinMap = new HashMap<String, List<Staff>>();
            }

            staffPinYinMap.clear();

            for (Corp corp : allCorps) {

                processCorpGroupStaff(corp);

                // 进入处理自己的群组
                if (!comeInActivity.equals("")
                    && (currentSearchType == STAFF_SEARCH_JOIN_GROUP 
                    		|| currentSearchType == STAFF_SEARCH_FORWARD)) {

                    // Department entries are built only for join or forward when a launching
                    // screen was named.
                    processDepart(corp);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        	processLoadResult();
        }
    }
    
    /**
     * Loads contacts for condition mode, applying the CONDITION_* filters instead of existsStaffs,
     * needShowStaffIds and needRoles, then hands off to processLoadResult.
     */
    private class ConditionStaffLoader extends AsyncTask<Object, Object, Object> {

        /**
         * Like StaffLoader.processStaff minus the hidden, id and role filters: skips resigned
         * contacts and merges the rest by corp and id into their letter bucket.
         */
        private void processStaff(Group group, List<Staff> needShowStaffs, Staff staff,
                boolean isCustomer) {
            if (staff.getResignation() == 1) {
                return;
            }

            staff.setSignature(group.getName());
            needShowStaffs.add(staff);

            String firstStr = staff.getShortPinyin()
                    .substring(0, 1);
            firstStr = firstStr.toUpperCase();

            List<Staff> staffList = staffPinYinMap.get(firstStr);
            if (staffList == null) {
                staffList = new ArrayList<Staff>();
            }

            // 同一公司的同一个人只保留一条
            Staff tempStaff = null;
            for (Staff temp : staffList) {
                if (temp.getCorpId().equals(staff.getCorpId())
                    && temp.getId().equals(staff.getId())) {

                    tempStaff = temp;
                    break;
                }
            }

            if (tempStaff == null) {
                staffList.add(staff);
                tempStaff = staff;

                tempStaff.addGrouName(group.getName());
                tempStaff.addWork(staff.getWork());
            } else {
                tempStaff.addGrouName(group.getName());
                tempStaff.addWork(staff.getWork());
            }

            staffPinYinMap.put(firstStr, staffList);
        }

        private void processCorpGroupStaff(Corp corp) {
            try {

                List<Group> groups = contactAO.getGroupList(corp.getCorpId());

                for (Group group : groups) {

                	// A group passes when no group ids were given or its id is among them.
                	boolean needShowGroup = false;
                	
                	if (conditionGroupIds == null || conditionGroupIds.length <= 0) {
                		needShowGroup = true;
                	} else {
                		for (String groupId : conditionGroupIds) {
							if (groupId.equals(String.valueOf(group.getId()))) {
								needShowGroup = true;
								break;
							}
						}
                	}
                	
                	if (!needShowGroup) {
                		continue;
                	}
                	
                    List<Staff> staffs = contactAO
                            .getStaffListByGroupId(String
                                    .valueOf(group.getId()),
                                    corp.getCorpId());

                    if (staffs == null || staffs.size() <= 0) {
                        continue;
                    }
                    List<Staff> needShowStaffs = new ArrayList<Staff>();
                    
                    for (Staff staff : staffs) {

                    	// A contact must hold every conditionRole bit, be in conditionUserIds and
                    	// conditionPhones when those are given, and have the lowest state bit set,
                    	// e.g. user ids {u1} with phones {p2} keep only u1, and only if its phone
                    	// is p2.
                    	if (conditionRole != -1 && (staff.getRoles() & conditionRole) != conditionRole) {
                    		continue;
						}
                    	
                    	boolean needShowStaff = false;
                    	
                    	if (conditionUserIds == null || conditionUserIds.length <= 0) {
                    		needShowStaff = true;
                    	} else {
                    		for (String userId : conditionUserIds) {
								if (userId.equals(staff.getId())) {
									needShowStaff = true;
									break;
								}
							}
                    	}
                    	
                    	if (!needShowStaff) {
							continue;
						}
                    	
                    	
                    	if (conditionPhones == null || conditionPhones.length <= 0) {
                    		needShowStaff = true;
                    	} else {
                    		needShowStaff = false;
                    		for (String phone : conditionPhones) {
								if (phone.equals(staff.getPhone())) {
									needShowStaff = true;
									break;
								}
							}
                    	}
                    	
                    	if (!needShowStaff) {
                    		continue;
                    	}
                        if ((staff.getState() & 1) == 1) {
                            processStaff(group, needShowStaffs, staff, false);
                        }

                    }
                    if (needShowStaffs.size() > 0) {
                        groupStaffMap.put(group, needShowStaffs);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Resets both maps, then loads every corp in allCorps, which onCreate narrowed to
            // conditionCorpIds when those were given.
            if (groupStaffMap == null) {
                groupStaffMap = new HashMap<Group, List<Staff>>();
            }

            groupStaffMap.clear();

            if (staffPinYinMap == null) {

                staffPinYinMap = new HashMap<String, List<Staff>>();
            }

            staffPinYinMap.clear();

            for (Corp corp : allCorps) {

                processCorpGroupStaff(corp);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        	processLoadResult();
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus; errors are ignored.
     */
    private void hideSoftKeyboard() {
        try {

            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
}
