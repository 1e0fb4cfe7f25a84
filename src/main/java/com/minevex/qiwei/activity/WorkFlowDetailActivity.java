/*
 * Shows a swipeable pager of workflow detail pages, either for existing workflow ids passed in the
 * launching Intent or as a single preview page for a workflow being created. onCreate reads the
 * extras into fields, and WorkflowPagerAdapter passes those fields to each WorkFlowDetailFragment
 * it builds. Fragments report their title and discussion count back through updateTitle, which
 * also marks the workflow's messages read. The static curWorkflowIndex, kept in step by the page
 * listener and onResume, picks which cached fragment the toolbar buttons and the right-hand drawer
 * act on. initToolbar must run before the extras are read, because the preview branch already
 * hides the discuss container.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.TextAwesome;
import com.minevex.qiwei.widget.WorkFlowDetailDrawerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkFlowDetailActivity extends BaseFragmentActivity implements WorkFlowDetailFragment.UpdateTitleListener {
    /**
     * Keys for the Intent extras that onCreate reads; callers must put values under these exact
     * strings.
     */
    public static final String WORKFLOWIDS_ARRAY = "workflowids_extra";
    public static final String CREATE_WORKFLOW_PREVIEW = "create_preview";
    public static final String CREATE_WORKFLOW_CONTENT = "create_workflow_content";
    public static final String CREATE_WORKFLOW_TITLE = "create_workflow_title";
    public static final String CREATE_WORKFLOW_IMAGES = "create_workflow_images";
    public static final String SELECT_CORPID = "select_corpid";
    public static final String SEND_ORIGIN_IMAGE = "SEND_ORIGIN_IMAGE";
    public static final String SEND_IMAGE_LOCATION = "SEND_IMAGE_LOCATION";
    public static final String SELECT_BRANCE_PARENTID = "branch_parent_eventid";
    public static final String SELECT_BRANCE_UID = "select_brance_uid";
    public static final String COMEIN_ACTIVITY = "comein_activity";
    public static final String ADVERTISEMENT_ID = "advertisement_id";
    public static final String SELECT_UID = "selectuid";
    public static final String SELECT_MODULETYPE = "select_module_type";
    public static final String CLICK_WORKFLOW_INDEX = "workflow_index";
    public static final String PREORDER_MODULE_ID = "preorder_module_id";
    public static final String PREORDER_WORKFLOW_ID = "preorder_workflow_id";
    /**
     * Static, so every instance of this activity shares one current page index; onResume re-reads
     * it from the pager for that reason.
     */
    public static int curWorkflowIndex = 0;
    /**
     * Set true while the pager is being dragged and cleared once it settles or a page is selected.
     */
    public static boolean isScroll = false;
    ViewPager pager;
    FragmentManager fm;
    private RegProvider regProvider;
    /**
     * One workflow id per page; getCount returns its length, so this array alone decides how many
     * pages exist.
     */
    private long[] slideWorkflowIds = null;
    private String myselfId;
    /**
     * -1 when the extra is absent, and it is passed unchanged to every non-preview fragment.
     */
    private long selectBranceParentId = -1;
    private String selectedBranceUid = "";
    private String comeinActivity;
    private boolean isCreatePreview;
    private String workflowContent;
    private String workflowTitle;
    private String[] selectedImages;
    private String selectCorpId;
    private int sendOriginImage;
    private int sendImageLocation;
    private Toolbar toolbar;
    private TextView titleTextView;
    private long selectModuleType;
    private WorkflowPagerAdapter workflowPagerAdapter;
    private WorkflowPagerChangeListener workflowPagerChangeListener;
    /**
     * -1 means no workflow was preselected; the value goes to both the preview fragment and the
     * drawer.
     */
    private long preAssocaiteWFiD = -1;
    private long preAssocaiteModuleId = -1;
    private DrawerLayout mDrawerlayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private WorkFlowDetailDrawerView rightDrawerView;
    private String advId = "";
    private ArrayList<String> selectUIds;
    private FrameLayout discussContainer;
    private TextAwesome history_btn;
    private TextAwesome discuss_btn;
    private TextView discuss_unReadTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_viewpager);

        pager = (ViewPager) findViewById(R.id.show_workflow_pager);

        // Registers this activity with Tools; onDestroy removes it again.
        Tools.addActivity(this);
        // Must run before the extras are read, since the preview branch below already uses
        // discussContainer and titleTextView.
        initToolbar();

        regProvider = ProviderFactory.getRegProvider(this);
        myselfId = regProvider.getString("uid");

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Without extras there is nothing to show, so the activity closes before any field is
        // read.
        if (null == data) {
            finish();
            return;
        }

        selectedBranceUid = data.getString(SELECT_BRANCE_UID);

        if (null == data)
            finish();
        else {

            // A blank or missing branch uid falls back to the signed-in user's uid from the
            // RegProvider.
            if (selectedBranceUid == null || selectedBranceUid.trim().length() == 0)
                selectedBranceUid = myselfId;

            selectBranceParentId = data.getLong(SELECT_BRANCE_PARENTID, -1);
            comeinActivity = data.getString(COMEIN_ACTIVITY);
            slideWorkflowIds = data.getLongArray(WORKFLOWIDS_ARRAY);

            curWorkflowIndex = data.getInt(CLICK_WORKFLOW_INDEX, 0);

            isCreatePreview = data.getBoolean(CREATE_WORKFLOW_PREVIEW, false);

            sendOriginImage = data.getInt(SEND_ORIGIN_IMAGE);
            sendImageLocation = data.getInt(SEND_IMAGE_LOCATION);

            // Preview mode builds its page from the draft content in the extras instead of stored
            // workflow ids.
            if (isCreatePreview) {
                discussContainer.setVisibility(View.GONE);
                workflowContent = data.getString(CREATE_WORKFLOW_CONTENT);
                workflowTitle = data.getString(CREATE_WORKFLOW_TITLE);
                selectCorpId = data.getString(SELECT_CORPID);
                selectModuleType = data.getLong(SELECT_MODULETYPE);

                selectedImages = data.getStringArray(CREATE_WORKFLOW_IMAGES);

                preAssocaiteWFiD = data.getLong(PREORDER_WORKFLOW_ID, -1);
                preAssocaiteModuleId = data.getLong(PREORDER_MODULE_ID, -1);

                selectUIds = data.getStringArrayList(SELECT_UID);
                advId = data.getString(ADVERTISEMENT_ID);

                // A single placeholder id of -1 gives getCount a value of 1, so the preview shows
                // exactly one page.
                slideWorkflowIds = new long[1];
                slideWorkflowIds[0] = -1;

                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                WorkFlowModule currentWorkFlowModule = workFlowAO.getWorkFlowModule(
                        selectModuleType, selectCorpId);

                // The title is the module's title plus the preview suffix, with the tab_job string
                // used when no module matches the type and corp id.
                if (currentWorkFlowModule != null)
                    titleTextView.setText(currentWorkFlowModule.getTitle() + getString(R.string.msg_workflow_preview_btn));
                else
                    titleTextView.setText(getString(R.string.tab_job) + getString(R.string.msg_workflow_preview_btn));
            }

            workflowPagerChangeListener = new WorkflowPagerChangeListener();

            fm = getSupportFragmentManager();
            workflowPagerAdapter = new WorkflowPagerAdapter(fm);
            pager.setAdapter(workflowPagerAdapter);
            // Keeps two pages on each side of the current one alive, so getFragment can still find
            // them.
            pager.setOffscreenPageLimit(2);
            pager.setOnPageChangeListener(workflowPagerChangeListener);
            // Called after setAdapter, because the pager can only jump to an index once it knows
            // how many pages there are.
            pager.setCurrentItem(curWorkflowIndex);

            initDrawer();

        }
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) toolbar.findViewById(R.id.titleTextView);

        discussContainer = (FrameLayout) toolbar.findViewById(R.id.discuss_workflow_Container);
        discuss_btn = (TextAwesome) toolbar.findViewById(R.id.discuss_workflow);
        discuss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the fragment under the shared current index; pages already destroyed by
                // the adapter give null, and the click then does nothing.
                WorkFlowDetailFragment curFragment = workflowPagerAdapter.getFragment(curWorkflowIndex);
                if (curFragment != null)
                    curFragment.callDiscuss();
            }
        });
        discuss_unReadTextView = (TextView) toolbar.findViewById(R.id.unReadTextView);
        history_btn = (TextAwesome) toolbar.findViewById(R.id.show_workflowHistory);

        history_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is locked closed, so this button is how the user opens it.
                openRightLayout();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initDrawer() {

        mDrawerlayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        // Drawers cannot be opened by swiping
        mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        rightDrawerView = (WorkFlowDetailDrawerView) findViewById(R.id.right_drawer_layout);

        // Builds two unspecified measure specs; their return values are not used.
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams params = rightDrawerView.getLayoutParams();
        // Drawer width is 80% of the screen width, so 1080 px gives 864 px.
        params.width = (int) (screenWidth * 0.8); //设置当前布局的大小
        rightDrawerView.setLayoutParams(params);

        // The toggle gets the drawer's state changes and configuration changes forwarded to it.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerlayout,
                R.drawable.ic_launcher,
                R.string.drawer_open,
                R.string.drawer_close);
    }

    @Override
    public void updateTitle(String title, int discussCount, boolean isRelativeMe, int curSlideIndex) {
        // Fragments on offscreen pages also report in; only the one whose slide index matches the
        // visible page may change the toolbar.
        if (curWorkflowIndex == curSlideIndex) {
            titleTextView.setText(title);
            if (isRelativeMe) {
                discussContainer.setVisibility(View.VISIBLE);
                if (discussCount > 0) {
                    // Counts above 99 show "N", so 150 shows "N" and 7 shows "7"; a count of 0
                    // hides the badge.
                    if (discussCount > 99)
                        discuss_unReadTextView.setText("N");
                    else
                        discuss_unReadTextView.setText(discussCount + "");
                    discuss_unReadTextView.setVisibility(View.VISIBLE);
                } else
                    discuss_unReadTextView.setVisibility(View.GONE);
            } else
                discussContainer.setVisibility(View.GONE);
            // Opening a page on screen counts as reading it, so its workflow and chat messages are
            // marked read.
            updateRelativeMsgRead(slideWorkflowIds[curWorkflowIndex]);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Marks the workflow read, then marks each unread chat message whose content is this workflow
     * id as read, and lowers each affected session's unread count by the number of messages
     * cleared from it.
     */
    private void updateRelativeMsgRead(long curwfId) {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

        workFlowAO.updateWorkFlowToRead(curwfId, 1);

        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        String content = curwfId + "";
        List<ChatMessage> chatMessage = messageAO.getUnReadWorkFlowMessageByContent(content);
        // Counts messages per sid, adding to the sid of the previous message; sids A, A, B give
        // A=2 and B=1.
        HashMap<String, Integer> msgMap = new HashMap<>();
        String sid = "";
        for (int i = 0; i < chatMessage.size(); i++) {
            ChatMessage msg = chatMessage.get(i);
            if (i == 0) {
                msgMap.put(msg.getSid(), 1);
                sid = msg.getSid();
            } else {
                if (msg.getSid().equals(sid)) {
                    msgMap.put(sid, msgMap.get(sid) + 1);
                } else {
                    msgMap.put(msg.getSid(), 1);
                    sid = msg.getSid();
                }
            }
            // Each message is marked read as it is counted, so the session totals below match what
            // was changed.
            messageAO.updateMessage(msg.getUuid(), msg.getSuuid(), 1, "", "");
        }
        for (String key : msgMap.keySet()) {
            Session curssion = messageAO.getSessionBySidAndSessionType(key, 0);
            int msgCount = msgMap.get(key);
            if (curssion != null)
                messageAO.updateSessionNewMessageCountBySidAndSessionType(key, (curssion.getNewMsgCount() - msgCount), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another instance of this activity may have changed the static index, so it is re-read
        // from this pager.
        curWorkflowIndex = pager.getCurrentItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves, with RESULT_CANCELED.
        if (mDrawerlayout.isDrawerOpen(rightDrawerView)) {
            mDrawerlayout.closeDrawer(rightDrawerView);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle can adjust to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles the right drawer, first filling it with data from the visible page's workflow when a
     * fragment for that page exists.
     */
    public void openRightLayout() {
        if (mDrawerlayout.isDrawerOpen(rightDrawerView)) {
            mDrawerlayout.closeDrawer(rightDrawerView);
        } else {
            final WorkFlowDetailFragment curFragment = workflowPagerAdapter.getFragment(curWorkflowIndex);
            if (curFragment != null) {
                WorkFlow currentWorkflow = curFragment.getCurrentWorkFlow();
                // In preview mode the drawer only gets this data; the web, observe and show-in-web
                // settings below are left unset.
                rightDrawerView.init(isCreatePreview, currentWorkflow.getUid(), currentWorkflow.getModuleId(), currentWorkflow.getCorpId(), preAssocaiteWFiD);
                if (!isCreatePreview) {
                    rightDrawerView.setOnWebShowListener(new WorkFlowDetailDrawerView.onWebShowListener() {
                        @Override
                        public void showWeb() {
                            mDrawerlayout.closeDrawer(rightDrawerView);
                            curFragment.scan();
                        }
                    });

                    // The add-observe entry appears only when the status is 0 and role bit 0x2 is
                    // set; otherwise its listener is cleared so an earlier page's callback cannot
                    // fire.
                    if (currentWorkflow.getStatus() == 0 && (currentWorkflow.getRole() & 0x2) == 0x2) {
                        rightDrawerView.setObserveFrameVisibility(true);
                        rightDrawerView.setOnAddObserveListener(new WorkFlowDetailDrawerView.onAddObserveListener() {
                            @Override
                            public void onAddObserveClick() {
                                mDrawerlayout.closeDrawer(rightDrawerView);
                                curFragment.operateObserve();
                            }
                        });
                    } else {
                        rightDrawerView.setObserveFrameVisibility(false);
                        rightDrawerView.setOnAddObserveListener(null);
                    }
                    // The show-in-web entry depends on role bit 0x2 alone, whatever the status.
                    if ((currentWorkflow.getRole() & 0x2) == 0x2)
                        rightDrawerView.setShowInWebFrameVisibility(true);
                    else
                        rightDrawerView.setShowInWebFrameVisibility(false);
                }
                // Hides the keyboard before the drawer slides over the page.
                curFragment.forceHideSoftInput();
            }
            // Opens even when no fragment was found, in which case the drawer keeps whatever data
            // it held before.
            mDrawerlayout.openDrawer(rightDrawerView);
        }
    }

    /**
     * Forwards every drawer event unchanged to mDrawerToggle.
     */
    private class MyDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }

    private class WorkflowPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to its live fragment so the activity can call into the visible page;
         * entries exist only between getItem and destroyItem.
         */
        private HashMap<Integer, WorkFlowDetailFragment> mPageReferenceMap = new HashMap<>();

        WorkflowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            WorkFlowDetailFragment fragment = null;

            // Preview pages all come from the draft fields, and no title listener is set, so they
            // never call updateTitle.
            if (isCreatePreview) {
                fragment = WorkFlowDetailFragment.CreateWorkflowInstance(workflowContent,
                        selectUIds,
                        workflowTitle,
                        selectCorpId,
                        selectModuleType,
                        preAssocaiteWFiD,
                        preAssocaiteModuleId,
                        advId,
                        selectedImages,
                        position,
                        sendOriginImage,
                        sendImageLocation);
            } else if (slideWorkflowIds != null && slideWorkflowIds.length > 0) {
                // Only the id is set here; the fragment is given the rest through its arguments.
                WorkFlow wf = new WorkFlow();
                wf.setWorkFlowId(slideWorkflowIds[position]);

                fragment = WorkFlowDetailFragment.Instance(wf, selectedBranceUid, selectBranceParentId, comeinActivity, position);
                fragment.setUpdateTitleListener(WorkFlowDetailActivity.this);
            }

            // Stored even when null, which happens when neither branch applies.
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry lets getFragment return null for pages beyond the offscreen
            // limit, so callers must check for null.
            mPageReferenceMap.remove(position);
        }

        public WorkFlowDetailFragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public int getCount() {
            return slideWorkflowIds.length;
        }
    }

    private class WorkflowPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling counts as finished, so isScroll clears when the finger lifts, not only once
            // the page is fully idle.
            if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE)
                isScroll = false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            isScroll = true;
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the shared index first, because every toolbar button and the drawer read the
            // fragment at this index.
            curWorkflowIndex = position;
            isScroll = false;
            if (!isCreatePreview) {
                WorkFlowDetailFragment curFragment = workflowPagerAdapter.getFragment(curWorkflowIndex);
                if (curFragment != null) {
                    ArrayList<String> titleInfo = curFragment.getTitleInfo();
                    // The fragment's title info holds the title at index 0 and the discussion
                    // count as text at index 1; an empty list means it has not loaded yet, and the
                    // title then waits for the fragment's own updateTitle call.
                    if (titleInfo.size() > 0)
                        updateTitle(titleInfo.get(0), Integer.parseInt(titleInfo.get(1)), curFragment.isRelativeMe(), curFragment.getCurSlideIndex());
                }
            }
        }
    }
}
