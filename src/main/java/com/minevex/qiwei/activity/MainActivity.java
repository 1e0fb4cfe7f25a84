/*
 * Hosts four tab pages (sessions, contacts, circle, workflow) in a pager the user cannot swipe. It
 * keeps the toolbar buttons and tab badges in step with the selected tab, and routes QR scan
 * results, version checks and message-sync events. onCreate builds the toolbar, tab widgets,
 * fragments and adapter. Each onResume refreshes the tab state, may start a message sync, and
 * recounts the badges through BindNewMessageCount. EventBus subscribers refresh the fragments and
 * badges when a sync finishes. currentTabIndex is the shared selection: tab clicks and page
 * changes write it, and the toolbar, badge, back-key and circle-flag logic read it.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.LatestAttachContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.lacontact.LatestAttachContact;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.http.models.CheckVersionRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CheckVersionHttpRequest;
import com.minevex.qiwei.notification.CircleUpdateEvent;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.NewVersionEvent;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.notification.TooOldToUpgradeEvent;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.HttpHeadRequester;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CustomViewPager;
import com.minevex.qiwei.widget.TabWidget;
import com.minevex.qiwei.widget.TextAwesome;
import com.dtr.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主面板Activity
 */
public class MainActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		CircleFragment.CircleTabMenuUpdateListener {


	/**
	 * Positions of the pages in both the fragments list and the tabWidgets array, so they must
	 * match the order in which changeWorkflowFragment adds fragments and the tab0..tab3 view ids.
	 */
	public static final int SESSION_FRAGMENT_INDEX = 0;
	public static final int CONTACTS_FRAGMENT_INDEX = 1;
	public static final int CIRCLE_FRAGMENT_INDEX = 2;
	public static final int WORK_FRAGMENT_INDEX = 3;
	public static final int CIRCLE_MAX_IMAGES = 9; // 微圈中最大多图显示

	/**
	 * Sizes the tabWidgets array and sets the pager's offscreen limit, so all four pages stay
	 * loaded at once.
	 */
	private static final int MAX_TAB_COUNT = 4;

	public static final String TAG = "MainActivity";
	public static final String FOCUS_FRAGMENT_INDEX = "focus_fragment_index";

	public static final String CIRCLE_FOCUS_CORP_ID = "circle_focus_corp_id";
	public static final String NEW_VERSION_ACTION = "new_version";
	public static final String TOO_OLD_VERSION = "too_old_version";
	public static final String START_FROM_STARTUP = "start_from_startup";
	/**
	 * Result codes that other activities hand back to onActivityResult; RESULT_CAMERA_ERROR and
	 * RESULT_SALARY_PASSWORD_EXCEED have their own branches there.
	 */
	public static final int RESULT_CAMERA_ERROR = 10002;
	public static final int RESULT_SALARY_PASSWORD_CANCELLED = 10003;
	public static final int RESULT_SALARY_PASSWORD_EXCEED = 10004;
	public static final int RESULT_SCAN_BADNET = 10005;
	/**
	 * Request codes used to tell apart the results that arrive in onActivityResult.
	 */
	public static final int RC_SCAN_CODE = 2;
	public static final int RC_SEND_SCANNED_BAR_CODE = 3;
	public static final int RC_SALARY_PASSWORD = 4;
	public static final int RC_SHARE_TO_CHAT = 5;
	
	/**
	 * Static, so every instance shares it; each call to initToolbar overwrites it with the
	 * measured toolbar height.
	 */
	public static int toolBarHeight = 0;

	public static final String SCAN_CODE_RESULT_EXTRA = "scan_code_result_extra";
	
	public static final String CIRCLE_UPDATE_ACTION = "CIRCLE_UPDATE_ACTION";
	/**
	 * Index of the visible tab; onPageSelected and onTabWidgetClicked write it, and it picks the
	 * toolbar branch in initToolBarMenu and the highlighted tab in setTabWidgetsState.
	 */
	public int currentTabIndex = 0;
	private TextView titleTextView = null;
	private TextView subTitleTextView = null;

	private TextAwesome toolbarBackAwe=null;
	private TextAwesome toolbarMenuAwe1=null;
	private TextAwesome toolbarMenuAwe2=null;
	
	private TabWidget[] tabWidgets;
	private List<Fragment> fragments;

	SessionFragment sessionFragment;
	ContactFragment contactsFragment;
	CircleFragment circleFragment;
	WorkFlowCoverFragment workflowFragment;
	private LinearLayout tabLayout;

	private Context mContext;
	private RegProvider regProvider;
	private ProgressDialog receiveMessageProgressDialog;
	private ProgressDialog getLatestVersionInfoDialog;
	private Bundle bundle;
	/**
	 * Holds the last scanned text between two activity results: it is set when the scan returns
	 * and read again when the staff-search result comes back for RC_SEND_SCANNED_BAR_CODE.
	 */
	private String qrCode = "";
	private LoadCorpStaffCount loadCorpStaffCount;

	/**
	 * True after onCreate so that the first onResume skips startReceiveMessage; onResume clears
	 * it, so later resumes do sync.
	 */
	private boolean startFromStartup;
	private Dialog warnDialog;
	/**
	 * Key in regProvider marking that the no-team warning was already shown; onDestroy removes it
	 * so a new instance can show the warning again.
	 */
	private static final String TEAM_WARN_SHOW_STATE = "team_warn_show_state";
    private AlertDialog versionUpdateDialog;

    private CustomViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keepEventBusType = BaseActivity.KEEP_EVENT_BUS_TYPE_ALWAYS;
		setContentView(R.layout.main);
		// Registers this activity in the list that resetData finishes and onDestroy removes it
		// from.
		Tools.addActivity(this);
		mContext = this;
		regProvider = ProviderFactory.getRegProvider(this);
		// Created before the first onResume, which may show it through startReceiveMessage.
		createReceiveProgressDialog();
		tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
		Tools.deleteAllInstallFile();
		Tools.mainActivity = this;
		Tools.clearTempDirectory();
		// initFragments first runs initToolbar, which calls initToolBarMenu while currentTabIndex
		// is 0. Only the session branch runs at that point, and that matters because
		// contactsFragment and circleFragment do not exist yet.
		initFragments();
		startFromStartup = true;
	}
	

	/**
	 * Looks up the custom title and icon views, hides the action bar's own title and home views,
	 * and records the toolbar height.
	 */
	private void initToolbar( ) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		titleTextView = (TextView)toolbar.findViewById(R.id.titleTextView);
		subTitleTextView = (TextView)toolbar.findViewById(R.id.subTitleTextView);
		
		toolbarBackAwe = (TextAwesome)toolbar.findViewById(R.id.toolBarBackAwe);
		toolbarMenuAwe1 = (TextAwesome)toolbar.findViewById(R.id.menuTextAwe1);
		toolbarMenuAwe2 = (TextAwesome)toolbar.findViewById(R.id.menuTextAwe2);
		
		initToolBarMenu();
		// Measures with UNSPECIFIED specs so the toolbar reports its natural height before any
		// layout pass has run.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		toolbar.measure(w, h);
		toolBarHeight = toolbar.getMeasuredHeight();
	}

	/**
	 * Hides every optional toolbar view, then re-shows and rewires only those that belong to the
	 * current tab. The corp list is read from the database on every call, and the add and settings
	 * buttons appear only when at least one corp exists. The workflow tab has no branch, so on
	 * that tab all optional views stay hidden.
	 */
	public void initToolBarMenu() {
		subTitleTextView.setVisibility(View.GONE);
		toolbarBackAwe.setVisibility(View.GONE);
		toolbarMenuAwe1.setVisibility(View.GONE);
		toolbarMenuAwe2.setVisibility(View.GONE);
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> corpList = contactAO.getCorpList();
		// 初始化会话界面
		if (currentTabIndex == SESSION_FRAGMENT_INDEX) {
			toolbarBackAwe.setText(R.string.fa_web_scan_code);
			toolbarBackAwe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onScanCodeClicked();
				}
			});
			toolbarBackAwe.setVisibility(View.VISIBLE);
			
			toolbarMenuAwe2.setText(R.string.icon_fa_add_group_chat);
			toolbarMenuAwe2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sessionFragment != null) {
						sessionFragment.onShowAddGroupChat();
					}
				}
			});
			// With no corp (empty list) the group-chat button stays hidden.
			if (corpList.size() > 0) {
				toolbarMenuAwe2.setVisibility(View.VISIBLE);
			}
		}

		// 通讯录页
		if (currentTabIndex == CONTACTS_FRAGMENT_INDEX) {
			toolbarBackAwe.setText(R.string.fa_arrow_left);
			toolbarBackAwe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toolbar is rebuilt after moving up a level so the back arrow disappears
					// once the contact list reaches its root.
					contactsFragment.goToParentGroup();
					initToolBarMenu();
				}
			});
			
			toolbarBackAwe.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					contactsFragment.goToRootGroup();
					initToolBarMenu();
					// Returns false, so the long press is not marked as consumed.
					return false;
				}
			});
			
			if (contactsFragment.isInSubGroup()) {
				toolbarBackAwe.setVisibility(View.VISIBLE);
			}
			
			toolbarMenuAwe2.setText(R.string.icon_settings);
			toolbarMenuAwe2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MeActivity.class);
					startActivity(intent);
				}
			});
			
			// The subtitle is shown only on the contacts tab and only when corps exist;
			// setSubTitleTextView fills in its text.
			if (corpList.size() > 0) {
				toolbarMenuAwe2.setVisibility(View.VISIBLE);
				subTitleTextView.setVisibility(View.VISIBLE);
			}

		}

		// 圈子初始化
		if (currentTabIndex == CIRCLE_FRAGMENT_INDEX) {
			toolbarMenuAwe2.setText(R.string.fa_nav_plus);
			toolbarMenuAwe2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					circleFragment.releaseImage();
				}
			});
			if (corpList.size() > 0) {
				toolbarMenuAwe2.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setSubTitleTextView(String subString) {
		subTitleTextView.setText(subString);
	}
	
	/**
	 * Order matters here: the toolbar views must exist before any tab logic uses them, and the
	 * three fragments must exist before changeWorkflowFragment puts them in the list.
	 */
	private void initFragments() {
		initToolbar();
		
		tabWidgets = new TabWidget[MAX_TAB_COUNT];

		TabWidget widget = (TabWidget) findViewById(R.id.tab0);
		tabWidgets[0] = widget;

		widget = (TabWidget) findViewById(R.id.tab1);
		tabWidgets[1] = widget;

		widget = (TabWidget) findViewById(R.id.tab2);
		tabWidgets[2] = widget;

		widget = (TabWidget) findViewById(R.id.tab3);
		tabWidgets[3] = widget;

		// Each tab stores its own index so onTabWidgetClicked can map the clicked view back to a
		// page.
		for (int index = 0; index < MAX_TAB_COUNT; index++) {
			tabWidgets[index].setTabId(index);
		}

		sessionFragment = new SessionFragment();
		contactsFragment = new ContactFragment();
		circleFragment = new CircleFragment();
		// Lets the circle page call back into CircleMenuUpdate to refresh its badge.
		circleFragment.setCircleTabMenuUpdateListener(this);
		// Passes false because viewPager has not been looked up yet, and the refresh path reads
		// it.
		changeWorkflowFragment(false);

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		// Swiping is off, so only tab clicks (onTabWidgetClicked) change pages.
		viewPager.setPagingEnabled(false);
		viewPager.setOffscreenPageLimit(MAX_TAB_COUNT);
		viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Recomputes the badges for the session, workflow and circle tabs from the database, and also
	 * runs checkCorp (which may show the team warning) and refreshes the workflow page. A positive
	 * count is shown as the badge; -1 is passed when there is nothing to show.
	 */
	public void BindNewMessageCount() {

		Log.d(TAG, "BindNewMessageCount");
		checkCorp();
		if (workflowFragment != null) {
			workflowFragment.refreshWorkFlows();
		}
		int messageCount = 0;
		if(sessionFragment!=null){
			messageCount = sessionFragment.getMsgNewCount();
		}
		if (messageCount > 0) {
			tabWidgets[SESSION_FRAGMENT_INDEX].setTabWidgetCount(messageCount);
		} else {
			tabWidgets[SESSION_FRAGMENT_INDEX].setTabWidgetCount(-1);
		}
		// The unread session count is pushed to the launcher icon, including zero.
		ShortcutBadger
		.applyCount(mContext, messageCount);
		
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

		int workflowCount;
		int workflowCreatedCount = 0;
		int workflowTraceCount = 0;
		int workflowObserveCount = 0;
		RegProvider regProvider = ProviderFactory.getRegProvider();
		new LatestAttachContactAO(ProviderFactory.getConn());
		String myselfId = regProvider.getString("uid");
		List<WorkFlow> myCreateWorkFlows = workFlowAO
				.getMyWorkFlows(myselfId);
		// Before each workflow is counted, updateWorkflowReadBySession may turn a read workflow
		// back to unread when its chat session still has new messages.
		for (int i = 0; i < myCreateWorkFlows.size(); i++) {
			WorkFlow wf = myCreateWorkFlows.get(i);
			updateWorkflowReadBySession(wf);
			if (wf.getIsread() == 0) {
				workflowCreatedCount++;
			}
		}

		List<WorkFlow> myDealWorkFlows = workFlowAO
				.getMyRecentDealWorkFlows();
		for (int i = 0; i < myDealWorkFlows.size(); i++) {
			WorkFlow wf = myDealWorkFlows.get(i);
			updateWorkflowReadBySession(wf);
			if (wf.getIsread() == 0) {
				workflowTraceCount++;
			}
		}
		List<WorkFlow> observeWorkFlows = workFlowAO.getAllObservedWorkflow();
		for (int i = 0; i < observeWorkFlows.size(); i++) {
			WorkFlow wf = observeWorkFlows.get(i);
			updateWorkflowReadBySession(wf);
			if (wf.getIsread() == 0) {
				workflowObserveCount++;
			}
		}

		List<WorkFlow> needMyDealWorkFlows = workFlowAO
				.getNeedMyDealWorkFlowsNew();
		// Total = pending-for-me + unread created + unread traced + unread observed. For example,
		// 2 pending, 1 created, 0 traced and 3 observed give a badge of 6. A workflow that appears
		// in several lists is counted once per list.
		workflowCount = needMyDealWorkFlows.size(); // 等待处理
		workflowCount += workflowTraceCount + workflowCreatedCount + workflowObserveCount;
		if (workflowCount > 0) {
			tabWidgets[WORK_FRAGMENT_INDEX].setTabWidgetCount(workflowCount);
		} else {
			tabWidgets[WORK_FRAGMENT_INDEX].setTabWidgetCount(-1);
		}

		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
		int newPostCount = circleAO.getAllCircleNewPostNum();
		int newMsgCount = circleAO.getAllCircleNewMsgTipNum();

		// New circle messages take precedence over new posts. With 5 new posts and 0 messages the
		// badge gets 0; with 2 messages it gets 2; with neither it gets -1.
		if (newPostCount > 0 || newMsgCount > 0) {
			if (newMsgCount > 0) {
				tabWidgets[CIRCLE_FRAGMENT_INDEX].setTabWidgetCount(newMsgCount);
			} else {
				tabWidgets[CIRCLE_FRAGMENT_INDEX].setTabWidgetCount(0);
			}

		} else {
			tabWidgets[CIRCLE_FRAGMENT_INDEX].setTabWidgetCount(-1);
		}
	}

	// 已读的工作流若其会话中仍有新消息，则视为未读
	private void updateWorkflowReadBySession(WorkFlow wf) {
		// Only workflows marked read are checked; unread ones stay unread.
		if (wf.getIsread() == 1) {
			long wfid = wf.getWorkFlowId();
			long sidLong = wfid;
			// The session id is the workflow id shifted up by 50000000000 when it is below that
			// value. For example, 123 becomes "50000000123", while 50000000123 is used as is.
			if(wfid < 50000000000L){
				sidLong += 50000000000L;
			}
			String sid = String.valueOf(sidLong);
			MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
			Session wfsession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(wf.getCorpId(), sid);
			// A missing session, or one with no new messages, leaves the workflow read.
			if(wfsession!=null && wfsession.getNewMsgCount() > 0){
				wf.setIsread(0);
			}
		}
	}

	/**
	 * Builds a spinner that the user can cancel, shown during the first message sync;
	 * startReceiveMessage may rebuild it.
	 */
	private void createReceiveProgressDialog() {
		receiveMessageProgressDialog = new ProgressDialog(this);
		receiveMessageProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		receiveMessageProgressDialog.setCancelable(true);
		receiveMessageProgressDialog
				.setMessage(getString(R.string.msg_receiving_message));
	}

	// 版本升级的提示框
	protected void showVersionUpdateDialog() {

		// The dialog is built once and cached. When the stored change log is empty the method
		// returns before building it, so a later call tries again.
		if (versionUpdateDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String versionLog = regProvider
					.getString("lastCheckVersionChangLog");

			if (TextUtils.isEmpty(versionLog)) {
				return;
			}

			builder.setMessage(getString(R.string.msg_checkversion_message)
					+ "\n" + versionLog);
			builder.setTitle(getString(R.string.title_info));

			builder.setPositiveButton(getString(R.string.msg_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The download address is read when the button is pressed, not when
							// the dialog is built, and it is opened with an ACTION_VIEW intent.
							String versionAddress = regProvider
									.getString("latestVersionAddress");
							Uri uri = Uri.parse(versionAddress);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});

			builder.setNegativeButton(getString(R.string.msg_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			versionUpdateDialog = builder.create();
		}

		// Guards against showing the cached dialog a second time while it is already open.
		if (!versionUpdateDialog.isShowing()) {
			versionUpdateDialog.show();
		}

	}


	/**
	 * Walks every stored workflow and each event the current user created in it, and records each
	 * target other than the user as a recent contact keyed by corp, uid and module type. An
	 * existing entry gets its attach count raised with the new timestamp; otherwise a new row is
	 * saved. It does one event query per workflow and returns early when the uid is null or blank.
	 */
	public void initLatestAttachContact() {
		RegProvider regProvider = ProviderFactory.getRegProvider();
		LatestAttachContactAO laAO = new LatestAttachContactAO(
				ProviderFactory.getConn());
		String myselfId = regProvider.getString("uid");
		if (myselfId == null || myselfId.trim().length() == 0)
			return;
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		List<WorkFlow> workFlows = workFlowAO.getAllWorkFlow();

		for (WorkFlow workFlow : workFlows) {
			List<WorkFlowEvent> events = workFlowAO
					.getWorkFlowEventByWorkFlowId(workFlow.getWorkFlowId());
			for (WorkFlowEvent event : events) {
				if (event.getUid().equals(myselfId)) {
					LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = event.getTargetInfo();
					if (targetInfos == null || targetInfos.size() <= 0)
						continue;
					for (ReceivedWorkFlowEvent.WfTargetInfo info : targetInfos) {
						if (info.getUid().equals(myselfId))
							continue;
						LatestAttachContact laContact = new LatestAttachContact();
						laContact.corpId = workFlow.getCorpId();
						laContact.type = workFlow.getModuleId();
						laContact.uid = info.getUid();
						laContact.timestamp = info.getTimestamp();
						if (laAO.isStaffSavedAsAttachcontact(
								laContact.corpId, laContact.uid,
								laContact.type)) {
							laAO.addAttachNum(laContact.corpId,
									laContact.uid, laContact.type,
									laContact.timestamp);
						} else {
							laAO.saveLatestAttachContact(laContact);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Pending share data takes precedence: ShareToActivity is opened and the tab refresh, sync
        // and badge work are skipped for this resume.
        if(Tools.hasShareInfo()) {
            startShareTo();
        } else {
            setTabWidgetsState(currentTabIndex);

            // The recent-contact scan runs once; the stored flag set right after it stops later
            // resumes from repeating it.
            if (regProvider.getLong("collect_latest_contact", 0) == 0) {
                initLatestAttachContact();
                regProvider.setLong("collect_latest_contact", 1);
            }

            // No sync without a network, and none on the first resume after onCreate.
            if (Tools.isNetworkAvailable() && !startFromStartup) {
                startReceiveMessage();
            }
            startFromStartup = false;

            BindNewMessageCount();
        }
	}

    private void startShareTo() {
        Intent intent = new Intent();
        intent.setClass(mContext, ShareToActivity.class);
        startActivity(intent);
    }


    @Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each fragment is detached and its field nulled; the null checks elsewhere (event
		// handlers, onPageSelected) then skip them.
		sessionFragment.onDetach();
		sessionFragment = null;
		circleFragment.onDetach();
		circleFragment = null;
		contactsFragment.onDetach();
		contactsFragment = null;
		workflowFragment.onDetach();
		workflowFragment = null;
        // Undoes the registrations made in onCreate, and clears the team-warning flag so the next
        // instance can show the warning again.
        Tools.removeActivity(this);
		Tools.mainActivity = null;
		regProvider.remove(TEAM_WARN_SHOW_STATE);
	}

	/**
	 * 提示扫描到的二维码无法识别，确认后可选择会话发送该内容
	 * 
	 * @param qrCode
	 *            扫描到的二维码内容
	 */
	private void showOtherQrCode(String qrCode) {
		String scanedString = String.format(
				getString(R.string.msg_invalidate_qr_code), qrCode);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_alert)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(scanedString)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens staff search in forward mode; the chosen session comes
								// back as RC_SEND_SCANNED_BAR_CODE, where the qrCode field (not
								// this parameter) becomes the message.
								Intent staffIntent = new Intent();
								staffIntent.setClass(MainActivity.this,
										StaffSearchActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_FORWARD);
								staffIntent.putExtras(bundle);
								startActivityForResult(staffIntent,
										RC_SEND_SCANNED_BAR_CODE);
							}
						})
				.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		builder.create().show();
	}

	/**
	 * Shows an alert with a title and message only; the activity keeps running.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.show();
	}

	public void processScanCode(String qrCode) {
		if(!TextUtils.isEmpty(qrCode)) {

			if(qrCode.startsWith("http://") || qrCode.startsWith("https://")){
				HeadLoader headLoader = new HeadLoader();
				headLoader.execute(qrCode, "x-scan-action", "1");
			} else if(qrCode.startsWith("qiv://")){
				processQivUrl(qrCode);
			} else {
				showOtherQrCode(qrCode);
			}
		}
	}

	public void processQivUrl(String url) {
		QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
		QivSchemaUtils.QivSchemaResult result = qivSchemaUtils.parse(this, url);
		// Only resultState 3 leads to further action here: the first result object is read as a
		// string, prefixed with QiWei.BaseAppUiUrl, and opened in the web view. Any other state
		// opens nothing from this method.
		if(result.resultState == 3 || result.resultState == 3){
			String qivUrl = (String) result.objects.get(0);
			if(result.resultState == 3){
				qivUrl = QiWei.BaseAppUiUrl + qivUrl;
			}
			showWebView(qivUrl);
		}
	}

	/**
	 * Opens PublishItemDetailActivity with its object-type flag set to true and the URL to load.
	 */
	public void showWebView(String url) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
		data.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, url);
		intent.setClass(this, PublishItemDetailActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful scan stores its text in qrCode before processing it. A camera error shows
		// an alert. Any other result except cancel forwards the returned extras to QrLoginActivity
		// with VALIDATE_OK_EXTRA set to 0.
		if (requestCode == RC_SCAN_CODE) { // 二维码扫描
			if (resultCode == RESULT_OK) {
				if (null != data) {
					qrCode = data.getExtras().getString(SCAN_CODE_RESULT_EXTRA);
                    processScanCode(qrCode);
				}
			} else if (resultCode == RESULT_CAMERA_ERROR) {
				displayFrameworkBugMessageAndExit();
			} else if (resultCode != RESULT_CANCELED) {
				int qrState = 0;
				Bundle qrBundle = data.getExtras();
				qrBundle.putInt(QrLoginActivity.VALIDATE_OK_EXTRA,
						qrState);
				Intent intent = new Intent();
				intent.setClass(this, QrLoginActivity.class);
				intent.putExtras(qrBundle);
				startActivity(intent);
			}
		}

		if (requestCode == RC_SEND_SCANNED_BAR_CODE) { // 发送扫描到的二维码消息
			if (resultCode == RESULT_OK) {
				// The chosen session gets a cached chat draft: the shared text when there is any,
				// otherwise the scanned qrCode converted by ParseMsgUtil. ChatActivity then opens
				// with the session and any shared images.
				ContentCacheAO contentCacheAO = new ContentCacheAO(
						ProviderFactory.getConn());
				Session selectSession = (Session) data
						.getParcelableExtra(StaffSearchActivity.SELECT_SESSION_EXTRA);

				ContentCached contentCached = new ContentCached();
				contentCached.id = selectSession.getSid();
				if(TextUtils.isEmpty(Tools.mShareString)){
					contentCached.content = ParseMsgUtil.convertToMsg(qrCode);
				} else {
					contentCached.content = Tools.mShareString;
				}
				contentCached.type = ContentCached.CONTENT_CACHED_TYPE_CHAT;
				contentCacheAO.saveContentCache(contentCached);
				try {
					Intent intent = new Intent();
					intent.setClass(this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable(ChatActivity.SESSION_EXTRA,
							selectSession);
					String[] shareImages = Tools.mShareImages;
					if (shareImages != null && shareImages.length > 0) {
						bundle.putStringArray(ChatActivity.SHARED_IMAGES_EXTRA, shareImages);
					}
					intent.putExtras(bundle);
					startActivityForResult(intent, RC_SHARE_TO_CHAT);
					// Share data is cleared once ChatActivity has been started; exceptions raised
					// while starting it are swallowed.
					Tools.clearShareInfo();
				} catch (Exception e) {
				}
				
			} else {
				Tools.clearShareInfo();
			}
		}

		// Returning from the chat clears the share data again, whatever the result.
		if(requestCode == RC_SHARE_TO_CHAT) {
			Tools.clearShareInfo();
		}
		
		// A correct salary password opens SalaryActivity; exceeding the password limit wipes all
		// local data through resetData.
		if (requestCode == RC_SALARY_PASSWORD && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.setClass(this, SalaryActivity.class);
			startActivity(intent);
		}
		if (requestCode == RC_SALARY_PASSWORD && resultCode == RESULT_SALARY_PASSWORD_EXCEED) {
			resetData();
		}

		// super runs only after every request code above has been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The spinner is shown only when no previous receive timestamp is stored, which is the case
	 * before any sync has recorded one. A dialog that is not showing is replaced by a fresh one
	 * before show. SyncService is then asked to sync now, and the spinner is dismissed when
	 * ReceiveMessageEvent "received_message" arrives or when an HTTP request fails.
	 */
	private void startReceiveMessage() {
		long timestamp = regProvider.getLong("lastReceiveMessage", 0);
		if (timestamp == 0) {
			if (!receiveMessageProgressDialog.isShowing()) {
				createReceiveProgressDialog();
			}
			receiveMessageProgressDialog.show();
		}
		Intent intent = new Intent();
		intent.setAction(SyncService.SYNC_MESSAGE_NOW);
		intent.setClass(this, SyncService.class);
		startService(intent);
	}

	/**
	 * Back cannot cancel this spinner; its only way out is the positive button, labelled cancel,
	 * or processHttpSuccess/processHttpFailed dismissing it.
	 */
	private void createGetLatestVersionDialog() {
		getLatestVersionInfoDialog = new ProgressDialog(this);
		getLatestVersionInfoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		getLatestVersionInfoDialog.setCancelable(false);
		getLatestVersionInfoDialog.setMessage(getString(R.string.msg_getting_latest_version_info));
		getLatestVersionInfoDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getLatestVersionInfoDialog.dismiss();
					}
				});

	}

	private void startCheckVersion() {
		if (getLatestVersionInfoDialog == null) {
			createGetLatestVersionDialog();
		}
		getLatestVersionInfoDialog.show();

		String version = "";
		try {
			// If the version name lookup fails, the request is sent with an empty version string.
			version = getPackageManager().getPackageInfo(getPackageName(), 4).versionName;
		} catch (Exception e) {
		}

		CheckVersionRequest request = new CheckVersionRequest();
		request.setType("android");
		request.setVersion(version);

		CheckVersionHttpRequest checkVersionHttpRequest = new CheckVersionHttpRequest(
				null, request, this, regProvider);
		// The reply comes back through processHttpSuccess or processHttpFailed with event type 13.
		checkVersionHttpRequest.startCheckVersion(request);
	}

	/**
	 * Confirming starts a version check; the negative button has no listener and only closes the
	 * dialog.
	 */
	private void showUpgradeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_alert)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.msg_too_old_version_main)
				.setPositiveButton(getString(R.string.msg_too_old_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startCheckVersion();
							}
						})
				.setNegativeButton(getString(R.string.msg_too_old_cancel),
						null).show();
	}

	/**
	 * Finishes every tracked activity (errors ignored), cancels the push notification, resets the
	 * database, clears all stored settings, and restarts at StartUpActivity.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context
	 * rather than an activity.
	 */
	private void resetData() {
		Context context = ProviderFactory.getApplicationContext();
		for (Activity activity : Tools.getActivities()) {
			if (activity != null) {
				try {
					activity.finish();
				} catch (Exception e) {
				}
			}
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(PushService.NOTIFICATION_ID);
		ProviderFactory.getConn().resetDatabase(null);
		RegProvider regProvider = ProviderFactory
				.getRegProvider(context);
		regProvider.clear();
		Intent intent = new Intent();
		intent.setClass(context, StartUpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		finish();

	}

	/**
	 * The scan result returns under RC_SCAN_CODE.
	 */
	public void onScanCodeClicked() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, RC_SCAN_CODE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	@Override
	public void CircleMenuUpdate() {
		// Applies the same circle badge rule as BindNewMessageCount, but only while the circle tab
		// is the current one.
		if (currentTabIndex == CIRCLE_FRAGMENT_INDEX) {
			CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
			int newPostCount = circleAO.getAllCircleNewPostNum();
			int newMsgCount = circleAO.getAllCircleNewMsgTipNum();
			if (newPostCount > 0 || newMsgCount > 0) {
				if (newMsgCount > 0) {
					tabWidgets[CIRCLE_FRAGMENT_INDEX].setTabWidgetCount(newMsgCount);
				} else {
					tabWidgets[CIRCLE_FRAGMENT_INDEX].setTabWidgetCount(0);
				}

			} else {
				tabWidgets[CIRCLE_FRAGMENT_INDEX].setTabWidgetCount(-1);
			}
		}
	}

	/**
	 * Always creates a new workflow fragment and a new list in the order of the index constants.
	 * With needRefresh set, the list is pushed into the adapter, which rebuilds every page because
	 * getItemPosition returns POSITION_NONE, and the previous page index is restored. The stored
	 * need_update_fragments flag is cleared in both cases, so the ReceiveMessageEvent handler
	 * rebuilds only once per flag.
	 */
	public void changeWorkflowFragment(boolean needRefresh) {
			workflowFragment = new WorkFlowCoverFragment();
			fragments = new ArrayList<Fragment>();
			fragments.add(sessionFragment);
			fragments.add(contactsFragment);
			fragments.add(circleFragment);
			fragments.add(workflowFragment);

			if (needRefresh) {
				int currentItem = viewPager.getCurrentItem();
				TabFragmentAdapter adapter = (TabFragmentAdapter) viewPager.getAdapter();
				adapter.updateFragments(fragments);
				viewPager.setCurrentItem(currentItem);
			}

			regProvider.remove("need_update_fragments");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Records the new tab, then refreshes only that tab's page, and finally rebuilds the
		// toolbar for it.
		currentTabIndex = position;
		setTabWidgetsState(currentTabIndex);
		switch (position) {
			case SESSION_FRAGMENT_INDEX:
				if (sessionFragment != null) {
					sessionFragment.listPopToUp();
					sessionFragment.refreshSessions();
				}
				break;
			case CONTACTS_FRAGMENT_INDEX:
				if (contactsFragment != null) {
					contactsFragment.refresh();
				}
				break;
			case CIRCLE_FRAGMENT_INDEX:
				if (circleFragment != null) {
					circleFragment.pageDataLoad();
				}
				break;
			case WORK_FRAGMENT_INDEX:
				if (workflowFragment != null) {
					workflowFragment.refreshWorkFlows();
				}
				break;
			default:
				break;
		}

		initToolBarMenu();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}



	/**
	 * The index comes from the tab id set in initFragments; setCurrentItem then moves the pager,
	 * which calls onPageSelected when the page actually changes.
	 */
	public void onTabWidgetClicked(View view) {
		TabWidget tabWidget = (TabWidget) view;
		currentTabIndex = tabWidget.getTabId();
		setTabWidgetsState(currentTabIndex);
		viewPager.setCurrentItem(currentTabIndex);
	}

	/**
	 * The highlight and title follow the field currentTabIndex, while the circle flag follows
	 * focusIndex. Every caller here passes currentTabIndex, so the two agree.
	 */
	public void setTabWidgetsState(int focusIndex) {
		for (int index = 0; index < MAX_TAB_COUNT; index++) {
			TabWidget tabWidget = tabWidgets[index];
			tabWidget.setTabWidgetState(index == currentTabIndex);

			if( index == currentTabIndex ){
				titleTextView.setText(tabWidget.getTabWidgetTitleText());
			}
		}
		// 记录当前是否正在查看微圈
		if (focusIndex == CIRCLE_FRAGMENT_INDEX) {
			// Stores 1 under FLAG_CIRCLE while the circle tab is visible and removes the key
			// otherwise, so other code can tell whether the circle page is in view.
			regProvider.setLong(CircleFragment.FLAG_CIRCLE, 1);
		} else {
			regProvider.remove(CircleFragment.FLAG_CIRCLE);
		}
	}

	/**
	 * Runs the corp query from getAllCorpsHaveOneStaff off the main thread. Back on the main
	 * thread, a non-empty id list opens the import prompt.
	 */
	private class LoadCorpStaffCount extends
			AsyncTask<String, Integer, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			return contactAO.getAllCorpsHaveOneStaff();
		}

		@Override
		protected void onPostExecute(ArrayList<String> corpIds) {
			if (corpIds.size() != 0) {
				importContactPerson(corpIds);
			}
		}
	}

	/**
	 * Starts the query only when NeedImportContact is still 0 and at least one corp exists;
	 * importContactPerson then sets the flag to 1, so the prompt appears at most once.
	 */
	private void checkImportContacts() {
		long needImportContact = ProviderFactory.getRegProvider().getLong(
				"NeedImportContact", 0);
		if (needImportContact == 0) {
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			List<Corp> corpList = contactAO.getCorpList();
			if (corpList.size() > 0) {
				loadCorpStaffCount = new LoadCorpStaffCount();
				loadCorpStaffCount.execute("");
			}
		}
	}

	private void checkCorp() {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> corpList = contactAO.getCorpList();
		// A null or empty corp list means the user belongs to no team yet, so the team warning is
		// offered.
		if (corpList == null || corpList.size() == 0) {
			teamWarn();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveMessageEvent event) {
		String action = event.action;
		if(action == null || TextUtils.isEmpty(action))
			return;

		if (action.equals("received_message")) {
			try {
				receiveMessageProgressDialog.dismiss();
			} catch (Exception e) {
			}

			if (sessionFragment != null) {
				sessionFragment.refreshSessions();
			}

			if (contactsFragment != null) {
				contactsFragment.receiveRefresh();
			}

			if (regProvider.getLong("need_update_fragments", 0) == 1) {
				changeWorkflowFragment(true);
			}

			BindNewMessageCount();
			checkImportContacts();
		} else if (action.equals("ACTION_RECEIVE_FAILED")) {
			Dialogs.textAlert(this, R.string.msg_bad_net, null).show();
		}
	}

	/**
	 * The dialog is built once and shown only while the stored show-state is 0; showing it sets
	 * the state to 1 until onDestroy removes it. The neutral button hands the account/open URL to
	 * QivSchemaUtils; the positive button only shows an explanatory alert.
	 */
	private void teamWarn() {
		if (warnDialog == null) {
			warnDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.msg_first_login_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.msg_first_login_alert)
					.setNegativeButton(getString(android.R.string.cancel), null)
					.setNeutralButton("创建团队",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String url = QiWei.BaseWebUrl + "account/open";
									QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
									qivSchemaUtils.parse(MainActivity.this, url);
								}
							})
					.setPositiveButton("加入团队",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Dialogs
											.textAlert(
													mContext,
													R.string.title_alert,
													R.string.msg_join_corp_alert,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
								}
							}).create();
		}
		long showState = regProvider.getLong(TEAM_WARN_SHOW_STATE, 0);
		if (showState == 0 && !warnDialog.isShowing()) {
			warnDialog.show();
			regProvider.setLong(TEAM_WARN_SHOW_STATE, 1);
		}
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		// Event type 13 is handled here as the version check reply. The spinner is closed first,
		// and code 0 opens the update dialog, which reads its change log from regProvider.
		if (event.httpEventType == 13) {
			HttpResponse httpResponse = (HttpResponse) event.object;
			try {
				getLatestVersionInfoDialog.dismiss();
			} catch (Exception e) {
			}
			if (httpResponse.getCode() == 0L) {
				showVersionUpdateDialog();
			}

		}
	}

	@Override
	public void processHttpFailed(HttpEvent event) {
		// The version spinner is closed only for type 13, but the sync spinner is closed on every
		// failed request.
		if (event.httpEventType == 13) {
			try {
				getLatestVersionInfoDialog.dismiss();
			} catch (Exception e) {
			}
		}
		try {
			receiveMessageProgressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TooOldToUpgradeEvent event) {
		showUpgradeDialog();
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CircleUpdateEvent event) {

		// The circle tip is updated only when the fragment exists and has a selected corp; the
		// badges are recounted either way.
		if ( circleFragment != null )
		if (circleFragment.getSelectCorp() != null) {
			circleFragment.updateNewMsgTip();
		}
		BindNewMessageCount();
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NewVersionEvent event) {
		showVersionUpdateDialog();
		if (sessionFragment != null) {
			sessionFragment.refreshSessions();
		}
		BindNewMessageCount();
	}

	/**
	 * Sets NeedImportContact before launching, so later checkImportContacts calls do nothing.
	 */
	private void importContactPerson(ArrayList<String> corpIdList) {
		regProvider.setLong("NeedImportContact", 1);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(
				ImportContactActivity.CORP_ID_LIST_EXTRA, corpIdList);
		Intent intent = new Intent();
		intent.setClass(this, ImportContactsPromptActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// On the contacts tab inside a subgroup, back moves up one level and rebuilds the toolbar;
		// in every other case it closes all tracked activities and this one.
		if (currentTabIndex == CONTACTS_FRAGMENT_INDEX) {
			if (contactsFragment.isInSubGroup()) {
				contactsFragment.goToParentGroup();
				initToolBarMenu();
			}else {
				exitQiv();
			}
		} else {
			exitQiv();
		}
	}

	private void exitQiv() {
		Tools.closeAllActivity();
		finish();
	}

	/**
	 * getItemPosition returning POSITION_NONE makes the pager drop and recreate every page on
	 * notifyDataSetChanged, which updateFragments relies on to put the new workflow fragment in
	 * place.
	 */
	public static class TabFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> tabList;

		public TabFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.tabList = list;
		}

		@Override
		public Fragment getItem(int position) {
			return tabList.get(position);
		}

		@Override
		public int getCount() {
			return tabList.size();
		}

		public void updateFragments(List<Fragment> fragmentsNew) {
			// Empties the list the adapter held before, then switches to the new list before
			// notifying the pager.
			this.tabList.clear();
			this.tabList = fragmentsNew;
			notifyDataSetChanged();
		}


		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * Params are, in order, URL, header name and header value; the HEAD result is read from
	 * HttpHeadRequester.
	 */
	class HeadLoader extends AsyncTask<String,Objects, HttpHeadRequester.HeadRequestInfo>{

		@Override
		protected HttpHeadRequester.HeadRequestInfo doInBackground(String... params) {
			String url = params[0];
			String key = params[1];
			String value = params[2];
			HttpHeadRequester httpHeadRequester = new HttpHeadRequester();
			HashMap<String,String> headMap = new HashMap<String,String>();
			headMap.put(key,value);
			return httpHeadRequester.getHeadInfoOfRequest(url,headMap,"");
		}

		@Override
		protected void onPostExecute(HttpHeadRequester.HeadRequestInfo info) {
			// Codes 1 to 3 open the returned location in the web view, code 4 passes it to
			// processQivUrl, and any other code does nothing.
			if (info.code == 1) {
				showWebView(info.location);
			} else if(info.code == 2){
					showWebView(info.location);
			} else if(info.code == 3){
				showWebView(info.location);
			} else if(info.code == 4){
				processQivUrl(info.location);
			}
		}
	}

}
