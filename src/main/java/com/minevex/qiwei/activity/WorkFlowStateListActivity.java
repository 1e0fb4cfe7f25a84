/*
 * Shows one category of workflows as a sectioned list with pinned headers and a tab bar; the
 * category is picked by the integer state in the launching intent. onCreate reads the extras and
 * starts WorkFlowStateListLoader, whose background step getWorkflows reads the local database.
 * That step drops items whose corp is not in the local corp list, marks items unread when their
 * linked chat session has new messages, and gives each item a date section name. onPostExecute
 * then builds the module list, title, menu and tab state. Each tab handler copies totalWorkFlows,
 * filters the copy, and passes it through dealSectionWorkFlowList, which inserts header rows
 * before the result goes to the adapter. The filter state (selected module, status, staff and
 * isSortWorkFlow) lives in fields shared by the menu, the filter dialog, onActivityResult and
 * changeTabState.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorkFlowStateListAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PinnedSectionListView;
import com.minevex.qiwei.widget.SubmenuItem;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFlowStateListActivity extends BaseActivity implements
		View.OnClickListener {
	private WorkFlowStateListAdapter workFlowStateListAdapter;
	/**
	 * At most one loader is in flight, because loadWorkFlows cancels the previous one before
	 * starting a new one.
	 */
	private WorkFlowStateListLoader workFlowStateListLoader;
	private PinnedSectionListView listView;
	/**
	 * List returned by the last load, copied in onPostExecute. Every tab handler starts from a
	 * fresh copy, so filtering never changes which items this list holds, although the WorkFlow
	 * objects inside are shared and their section fields get rewritten.
	 */
	private List<WorkFlow> totalWorkFlows;
	/**
	 * Workflows created by the staff passed in STAFF_EXTRA. Filled only when that extra is
	 * non-null, and shown for state 9.
	 */
	private List<WorkFlow> workFlowsForCreater;
	/**
	 * Filled for states 16 and 17.
	 */
	private List<WorkFlow> observeWorkFlows;
	/**
	 * Filled for states 4, 18 and 19.
	 */
	private List<WorkFlow> myDealWorkFlows;
	/**
	 * Filled for states 5 and 15. It is also the only source for sortByWorkflowStatus.
	 */
	private List<WorkFlow> myCreateWorkFlows;
	/**
	 * Modules of the loaded list, with a synthetic entry of id -1 at index 0 meaning every module.
	 * Indices line up with wfTypeArray and with submenu tags minus 100.
	 */
	private List<WorkFlowModule> workflowModules;

	/**
	 * 0 means no filter is active, so only the all and unread tabs show. 1 means a module/status
	 * filter from the dialog is active, and 2 means a staff filter from the staff picker. Any
	 * value above 0 makes the middle tab visible and turns the right tab into the filter result.
	 */
	private int isSortWorkFlow;
	private LinearLayout linearLayout;
	/**
	 * Staff chosen in StaffSearchActivity. While it is null, filterWorkflowByStaff returns an
	 * empty list.
	 */
	private Staff selectStaff;

	public final static String WORKFLOWS_FOR_DEALING = "workflow_for_dealing";
	public final static String WORKFLOWS_FOR_FINISH = "workflow_for_finish";
	public final static String WORKFLOW_STATE = "workflow_state";

	/**
	 * Selects which list getWorkflows loads. It handles 1, 4, 5, 6, 7, 9, 15, 16, 17, 18 and 19;
	 * for any other value an empty list is returned.
	 */
	private int currentWorkflowState;
	/**
	 * May be null. The lists for states 7, 1 and 9 are only filled when it is set.
	 */
	private Staff staff;
	/**
	 * Passed in through WORKFLOWS_FOR_FINISH and read only for state 1. getWorkflows replaces each
	 * entry with the database copy.
	 */
	private List<WorkFlow> finishWorkFlows;
	/**
	 * Passed in through WORKFLOWS_FOR_DEALING and read only for state 7. Entries are replaced with
	 * database copies the same way.
	 */
	private List<WorkFlow> dealingWorkFlows;

	public final static String SELECT_STAFF_EXTRA = "select_staff_extra";
	public final static String STAFF_EXTRA = "staff_extra";
	/**
	 * Created lazily and reused. It is not cancelable, so the user waits until the first load's
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog statisticsDialog;
	private RegProvider regProvider;
	private TextView unReadTextView;
	private Context mContext;
	private Corp currentCorp = null;
	public final static String CORP_EXTRA = "corp_extra";
	private List<WorkFlow> allDealWorkFlows;
	private List<WorkFlow> needMyDealWorkFlows;
	private List<WorkFlow> newWorkFlows;

	/**
	 * Recomputed on every load from all workflows with status -1, narrowed by the wType chosen in
	 * getWorkflows.
	 */
	private List<WorkFlow> archiveWorkFlows;
	private TextView titleTextView;

	/**
	 * -1 means no tab has been chosen yet, which makes onPostExecute pick the initial tab from the
	 * state. Values 0, 1 and 2 are the left, middle and right tabs.
	 */
	private final static int TAB_TYPE_DEFAULT = -1;
	private final static int TAB_TYPE_LEFT = 0;
	private final static int TAB_TYPE_MID = 1;
	private final static int TAB_TYPE_RIGHT = 2;
	/**
	 * Remembers the focused tab, so a reload after returning from the detail screen reapplies the
	 * same tab and filter.
	 */
	private int tabFocusIndex;

	private TextView leftTabTextView;
	private TextView midTabTextView;
	private TextView rightTabTextView;
	private Toolbar toolbar;

	private LinearLayout linear_archive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workflow_state_list);
		mContext = this;
		// Starting at the default lets the first onPostExecute choose the opening tab.
		tabFocusIndex = TAB_TYPE_DEFAULT;
		isSortWorkFlow = 0;
		initToolbar();

		leftTabTextView = (TextView) findViewById(R.id.leftTabTextView);
		leftTabTextView.setOnClickListener(this);

		midTabTextView = (TextView) findViewById(R.id.midTabTextView);
		midTabTextView.setOnClickListener(this);

		rightTabTextView = (TextView) findViewById(R.id.rightTabTextView);
		rightTabTextView.setOnClickListener(this);

		listView = (PinnedSectionListView) findViewById(android.R.id.list);
		// With pauseOnScroll false and pauseOnFling true, image loading only pauses during a
		// fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory
				.getImageLoader(), false, true));
		listView.setOnItemClickListener(onListItemClickListener);
		// The adapter starts empty. Section display is turned on so header rows render as pinned
		// headers.
		workFlowStateListAdapter = new WorkFlowStateListAdapter(this,
				R.layout.workflow_state_item, new ArrayList<WorkFlow>());
		workFlowStateListAdapter.setShowSection(true);
		listView.setAdapter(workFlowStateListAdapter);
		Intent intent = getIntent();
		// The intent must carry extras, or this throws. A missing WORKFLOW_STATE reads as 0, which
		// no branch of getWorkflows handles, so the list stays empty.
		Bundle data = intent.getExtras();
		currentWorkflowState = data.getInt(WORKFLOW_STATE);
		staff = data.getParcelable(STAFF_EXTRA);
		currentCorp = data.getParcelable(CORP_EXTRA);
		// The handed-over lists are read only for the state that uses them, which matches the
		// branches in getWorkflows.
		if (currentWorkflowState == 7) {
			dealingWorkFlows = data
					.getParcelableArrayList(WORKFLOWS_FOR_DEALING);
		}
		if (currentWorkflowState == 1) {
			finishWorkFlows = data.getParcelableArrayList(WORKFLOWS_FOR_FINISH);
		}
		regProvider = ProviderFactory.getRegProvider(this);
		// The empty placeholder stays hidden while loading. onPostExecute or a tab handler shows
		// it when no rows remain.
		linearLayout = (LinearLayout) findViewById(android.R.id.empty);
		linearLayout.setVisibility(View.GONE);
		// The loader is started before the dialog is shown. Only onPostExecute dismisses the
		// dialog, or onDestroy if the activity goes away first.
		loadWorkFlows();
		showPrintingDialog();

	}

	/**
	 * The action bar title is hidden because titleTextView and the unread badge on the toolbar are
	 * filled in by initTitle.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.titleTextView);
		unReadTextView = (TextView) toolbar.findViewById(R.id.unReadTextView);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The navigation arrow reports RESULT_CANCELED to the caller before closing.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * First rewrites the tab labels from isSortWorkFlow, then paints the focus and runs the data
	 * handler for that tab. With no filter, the middle tab is hidden and the right tab shows
	 * unread items. With a filter, the middle tab shows unread items and the right tab shows the
	 * filter result. Any focusIndex other than 0 or 2, including TAB_TYPE_MID, takes the last
	 * branch. For example, isSortWorkFlow 2 with focus 2 runs onSortStaffClicked.
	 */
	private void changeTabState(int focusIndex) {
		if (isSortWorkFlow > 0) {
			midTabTextView.setVisibility(View.VISIBLE);
			midTabTextView.setText(R.string.str_update);
			rightTabTextView.setText(R.string.str_sort_result);
		} else {
			midTabTextView.setVisibility(View.GONE);
			rightTabTextView.setText(R.string.str_update);
		}
		// Stored before the handler runs so that onPostExecute can reapply it after a reload.
		tabFocusIndex = focusIndex;
		if (focusIndex == 0) {
			leftTabTextView.setTextColor(Color.WHITE);
			leftTabTextView.setBackgroundResource(R.drawable.bg_tab_left_focus);

			if (isSortWorkFlow > 0) {
				midTabTextView.setTextColor(Color.BLACK);
				midTabTextView.setBackgroundResource(R.drawable.bg_tab_mid);
			}

			rightTabTextView.setTextColor(Color.BLACK);
			rightTabTextView.setBackgroundResource(R.drawable.bg_tab_right);

			onAllClicked();
		} else if (focusIndex == 2) {
			leftTabTextView.setTextColor(Color.BLACK);
			leftTabTextView.setBackgroundResource(R.drawable.bg_tab_left);

			if (isSortWorkFlow > 0) {
				midTabTextView.setTextColor(Color.BLACK);
				midTabTextView.setBackgroundResource(R.drawable.bg_tab_mid);
				rightTabTextView.setText(R.string.str_sort_result);
				// Dialog filters (1) and staff filters (2) each have their own handler for the
				// result tab.
				if (isSortWorkFlow == 1) {
					onSortClicked();
				}
				if (isSortWorkFlow == 2) {
					onSortStaffClicked();
				}
			} else {
				onUpdateClicked();
			}

			rightTabTextView.setTextColor(Color.WHITE);
			rightTabTextView
					.setBackgroundResource(R.drawable.bg_tab_right_focus);

		} else {
			leftTabTextView.setTextColor(Color.BLACK);
			leftTabTextView.setBackgroundResource(R.drawable.bg_tab_left);

			midTabTextView.setTextColor(Color.WHITE);
			midTabTextView.setBackgroundResource(R.drawable.bg_tab_mid_focus);
			rightTabTextView.setTextColor(Color.BLACK);
			rightTabTextView.setBackgroundResource(R.drawable.bg_tab_right);

			onUpdateClicked();

		}
	}

	private void showPrintingDialog() {
		// A single dialog instance is reused across loads.
		if (statisticsDialog == null) {
			statisticsDialog = new ProgressDialog(this);
			statisticsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			statisticsDialog.setCancelable(false);
			statisticsDialog.setMessage("正在查询...");
		}
		statisticsDialog.show();
	}

	private void dismissPrintingDialog() {
		// Does nothing if the dialog was never created.
		if (statisticsDialog != null) {
			statisticsDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
		// cancel(true) keeps onPostExecute from running, so a late result never touches the views
		// of a destroyed activity.
		if (workFlowStateListLoader != null) {
			workFlowStateListLoader.cancel(true);
		}
		dismissPrintingDialog();
		// The popup is dismissed as well, so it is not left attached to a finished window.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	/**
	 * Any return from the detail screen with this code triggers a full reload, whatever the result
	 * code.
	 */
	public final static int RC_WORKFLOW_DETAIL = 100;
	/**
	 * Request code for the staff picker. Only a RESULT_OK return applies the staff filter.
	 */
	public final static int RC_WORKFLOW_LIST_CHANGE_STAFF = 10012;
	private int notReadCount = 0;

	/**
	 * Ids of the item rows handed to the detail screen, in list order, with header rows left out.
	 */
	private long[] resultWorkflowIds = null;

	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The scroll position is saved here so onPostExecute can restore it after the reload
			// that follows the detail screen.
			curTopPosition = listView.getFirstVisiblePosition();
			positionTop = listView.getChildAt(0).getTop();
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Cancels the push notification for workflows, since the user is now looking at them.
			nm.cancel(PushService.NOTIFICATION_ID);
			if (workFlowStateListAdapter == null)
				return;

			final int viewType = workFlowStateListAdapter
					.getItemViewType(position);
			// Header rows are ignored; only item rows open the detail screen.
			if (viewType == WorkFlowStateListAdapter.TYPE_WORKFLOW) {
				final WorkFlowStateListAdapter.WorkFlowStateListViewHolder workflowViewHolder = (WorkFlowStateListAdapter.WorkFlowStateListViewHolder) v
						.getTag();
				final WorkFlow workFlow = workflowViewHolder.workFlow;
				// The item is marked read only in the adapter. The title badge is recounted at
				// once because initTitle reads the same shared objects.
				if (workFlow.getIsread() == 0) {
					workFlowStateListAdapter.getItem(position).setIsread(1);
					workFlowStateListAdapter.notifyDataSetChanged();
					initTitle();
				}
				int clickIndex = 0;
				List<WorkFlow> curworkflows = workFlowStateListAdapter
						.getWorkFlows();
				resultWorkflowIds = new long[curworkflows.size()];
				WorkFlow tempwf;
				for (int i = 0; i < curworkflows.size(); i++) {
					tempwf = curworkflows.get(i);
					if (tempwf.getSectionType() == 0) {// 当前的类型为：0 需要使用这个作为分隔标识
						resultWorkflowIds[i] = -100;
					} else {
						resultWorkflowIds[i] = tempwf.getWorkFlowId();
					}
				}

				// Collects the ids of item rows only, in display order, so the detail screen can
				// page through them.
				ArrayList<Long> serialIds = new ArrayList<Long>();
				for (int i = 0; i < curworkflows.size(); i++) {
					tempwf = curworkflows.get(i);
					if (tempwf.getSectionType() != 0) {
						serialIds.add(tempwf.getWorkFlowId());
					}
				}

				// clickIndex is the position among item rows, not the adapter position. For
				// [header, A, B, header, C], clicking C gives ids [A, B, C] and index 2. If an id
				// appears twice, the last match wins.
				resultWorkflowIds = new long[serialIds.size()];
				for (int i = 0; i < serialIds.size(); i++) {
					if (serialIds.get(i) == workFlow.getWorkFlowId()) {
						clickIndex = i;
					}
					resultWorkflowIds[i] = serialIds.get(i);
				}

				Intent intent = new Intent();
				intent.setClass(WorkFlowStateListActivity.this,
						WorkFlowDetailActivity.class);
				Bundle data = new Bundle();
				data.putLongArray(WorkFlowDetailActivity.WORKFLOWIDS_ARRAY,
						resultWorkflowIds);
				data.putInt(WorkFlowDetailActivity.CLICK_WORKFLOW_INDEX, clickIndex);
				data.putBoolean(WorkFlowDetailActivity.CREATE_WORKFLOW_PREVIEW, false);
				intent.putExtras(data);
				startActivityForResult(intent, RC_WORKFLOW_DETAIL);
			}
		}
	};

	private int curTopPosition = 0;
	private int positionTop = 0;

	private void loadWorkFlows() {

		// Cancelling first means only the newest load's result reaches onPostExecute.
		if (workFlowStateListLoader != null) {
			workFlowStateListLoader.cancel(true);
		}
		workFlowStateListLoader = new WorkFlowStateListLoader();
		workFlowStateListLoader.execute();
	}

	/**
	 * Only items marked read are checked. Such an item flips back to unread when its chat session
	 * has new messages; an unread item is never marked read here. A workflow id below 50000000000
	 * gets that amount added to form the session id, so 123 becomes "50000000123", while a larger
	 * id is used unchanged.
	 */
	private void updateWorkflowReadBySession(WorkFlow wf) {
		if (wf.getIsread() == 1) {
			long wfid = wf.getWorkFlowId();
			if (wfid < 50000000000L) {
				wfid += 50000000000L;
			}
			String sid = String.valueOf(wfid);
			MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
			Session wfsession = messageAO
					.getWorkflowSessionByCorpIdAndWorkflowId(wf.getCorpId(),
							sid);
			if (wfsession != null && wfsession.getNewMsgCount() > 0) {
				wf.setIsread(0);
			}
		}
	}

	/**
	 * Runs on the loader's background thread. It fills the list field for the current state and
	 * returns it. Each branch removes items whose corp id is missing from corpValid, decrementing
	 * the index after each removal so the next item is not skipped. It then refreshes the unread
	 * flag and sets the section name to either the before-last-Monday label or a date string built
	 * from a state-specific timestamp.
	 */
	private List<WorkFlow> getWorkflows() {
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		List<WorkFlow> allWorkFlows = workFlowAO.getAllWorkFlow();
		// Timestamps at or before this cut-off all share the before-last-Monday section.
		long lastModayTime = Tools.getLastMondayZero();
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> corps = contactAO.getCorpList();
		// Acts as a set of locally known corp ids; a null lookup means the workflow's corp is
		// unknown.
		final HashMap<String, Boolean> corpValid = new HashMap<String, Boolean>();
		for (final Corp corp : corps) {
			corpValid.put(corp.getCorpId(), true);
		}

		if (currentWorkflowState == 6) {
			needMyDealWorkFlows = workFlowAO.getNeedMyDealWorkFlowsNew();

			for (int i = 0; i < needMyDealWorkFlows.size(); i++) {
				final WorkFlow wf = needMyDealWorkFlows.get(i);
				if (corpValid.get(wf.getCorpId()) == null) {
					needMyDealWorkFlows.remove(i);
					i--;
				} else {
					// Every need-to-handle item is tagged with wType 5.
					wf.setwType(5);
					updateWorkflowReadBySession(wf);

					// This list is sectioned by the time the item was sent to the user.
					long sendTomeTime = wf.getSendTomeTimeStamp();
					if (sendTomeTime <= lastModayTime) {// 上周一之前的工作发起
						String section = getString(R.string.workflow_state_last_Monday_before);
						wf.setSectionName(section);
					} else {
						String section = StringUtils
								.getDateStrFromLong2(sendTomeTime);
						wf.setSectionName(section);
					}
				}
			}
		}
		if (currentWorkflowState == 16
				|| currentWorkflowState == 17
				) {
			
			observeWorkFlows = workFlowAO.getAllObservedWorkflow();
			
			for (int i = 0; i < observeWorkFlows.size(); i++) {
				final WorkFlow wf = observeWorkFlows.get(i);
				if (corpValid.get(wf.getCorpId()) == null) {
					observeWorkFlows.remove(i);
					i--;
				} else {
					updateWorkflowReadBySession(wf);
					long sendTomeTime = wf.getSendTomeTimeStamp();
					if (sendTomeTime <= lastModayTime) {
						String section = getString(R.string.workflow_state_last_Monday_before);
						wf.setSectionName(section);
					} else {
						String section = StringUtils
								.getDateStrFromLong2(sendTomeTime);
						wf.setSectionName(section);
					}

				}
			}
		}
		// This local provider shadows the field of the same name.
		RegProvider regProvider = ProviderFactory
				.getRegProvider(ProviderFactory.getApplicationContext());

		if (currentWorkflowState == 5 || currentWorkflowState == 15) {
			String myselfId = regProvider
					.getString("uid");
			myCreateWorkFlows = workFlowAO.getMyWorkFlows(myselfId);
			for (int i = 0; i < myCreateWorkFlows.size(); i++) {
				final WorkFlow wf = myCreateWorkFlows.get(i);
				if (corpValid.get(wf.getCorpId()) == null) {
					myCreateWorkFlows.remove(i);
					i--;
				} else {
					updateWorkflowReadBySession(wf);
					// Items the user created are sectioned by creation time.
					long createTime = wf.getCreateTime();

					if (createTime <= lastModayTime) {
						String section = getString(R.string.workflow_state_last_Monday_before);
						wf.setSectionName(section);
					} else {
						String section = StringUtils
								.getDateStrFromLong2(createTime);
						wf.setSectionName(section);
					}
				}
			}
		}

		if (currentWorkflowState == 4
				|| currentWorkflowState == 18
				|| currentWorkflowState == 19
				) {
			myDealWorkFlows = workFlowAO.getMyRecentDealWorkFlows();
			for (int i = 0; i < myDealWorkFlows.size(); i++) {

				final WorkFlow wf = myDealWorkFlows.get(i);
				if (corpValid.get(wf.getCorpId()) == null) {
					myDealWorkFlows.remove(i);
					i--;
				} else {
					updateWorkflowReadBySession(wf);
					// Items the user dealt with are sectioned by the time they left the user.
					long leaveTime = wf.getLeaveMeTimeStamp();
					if (leaveTime <= lastModayTime) {
						String section = getString(R.string.workflow_state_last_Monday_before);
						wf.setSectionName(section);
					} else {
						String section = StringUtils
								.getDateStrFromLong2(leaveTime);
						wf.setSectionName(section);
					}
				}
			}
		}

		if (staff != null) {
			// Loaded whenever a staff was passed in, whatever the state; it is only displayed for
			// state 9.
			workFlowsForCreater = workFlowAO.getMyWorkFlows(staff.getId());
			if (currentWorkflowState == 7
					&& dealingWorkFlows != null) {
				for (int j = 0; j < dealingWorkFlows.size(); j++) {

					// Each handed-over item is re-read by id. Items no longer in the database are
					// removed, and the rest are replaced in place by the database copy, which gets
					// the section name.
					WorkFlow workFlow = workFlowAO
							.getWorkFlowById(dealingWorkFlows.get(j)
									.getWorkFlowId());
					if (workFlow == null) {
						dealingWorkFlows.remove(j);
						j--;
						continue;
					}
					if (workFlow != null) {
						if (corpValid.get(workFlow.getCorpId()) == null) {
							dealingWorkFlows.remove(j);
							j--;
							continue;
						} else {
							updateWorkflowReadBySession(workFlow);
						}

					}
					long createTime = workFlow.getCreateTime();
					if (createTime <= lastModayTime) {
						String section = getString(R.string.workflow_state_last_Monday_before);
						workFlow.setSectionName(section);
					} else {
						String section = StringUtils
								.getDateStrFromLong2(createTime);
						workFlow.setSectionName(section);
					}
					dealingWorkFlows.set(j, workFlow);
				}
			} else if (currentWorkflowState == 1
					&& finishWorkFlows != null) {

				for (int j = 0; j < finishWorkFlows.size(); j++) {
					WorkFlow workFlow = workFlowAO
							.getWorkFlowById(finishWorkFlows.get(j)
									.getWorkFlowId());
					if (workFlow == null) {
						finishWorkFlows.remove(j);
						j--;
						continue;
					}

					if (workFlow != null) {
						if (corpValid.get(workFlow.getCorpId()) == null) {
							finishWorkFlows.remove(j);
							j--;
							continue;
						} else {
							updateWorkflowReadBySession(workFlow);
						}
					}
					long createTime = workFlow.getCreateTime();
					if (createTime <= lastModayTime) {
						String section = getString(R.string.workflow_state_last_Monday_before);
						workFlow.setSectionName(section);
					} else {
						String section = StringUtils
								.getDateStrFromLong2(createTime);
						workFlow.setSectionName(section);
					}
					finishWorkFlows.set(j, workFlow);

				}
			}
		}
		// For an item that has events, the section comes from comparing the item's own timestamp
		// to the cut-off. The timestamp is then overwritten with the first event's latest modify
		// time, so the sort below orders by that time. An item with no events keeps the section
		// name and timestamp it was read with.
		if (currentWorkflowState == 9) {
			if (workFlowsForCreater != null) {
				for (int i = 0; i < workFlowsForCreater.size(); i++) {
					WorkFlow workFlow = workFlowsForCreater.get(i);
					if (corpValid.get(workFlow.getCorpId()) == null) {
						workFlowsForCreater.remove(i);
						i--;
					} else {
						updateWorkflowReadBySession(workFlow);
						List<WorkFlowEvent> events = workFlowAO
								.getWorkFlowEventByWorkFlowId(workFlow
										.getWorkFlowId());
						for (int j = events.size() - 1; j >= 0; j--) {
							if (workFlow.getTimeStamp() > Tools
									.getLastMondayZero()) {
								String section = StringUtils
										.getDateStrFromLong2(events.get(0)
												.getLatestModifyTime());
								workFlow.setSectionName(section);
							} else {
								String section = getString(R.string.workflow_state_last_Monday_before);
								workFlow.setSectionName(section);
							}
							workFlow.setTimeStamp(events.get(0)
									.getLatestModifyTime());
						}
					}
				}

				// Sorts by timestamp, newest first; the comparator returns 1 when lhs is older.
				Collections.sort(workFlowsForCreater, new Comparator<WorkFlow>() {
					@Override
					public int compare(WorkFlow lhs, WorkFlow rhs) {
						return lhs.getTimeStamp() < rhs.getTimeStamp() ? 1
								: (lhs.getTimeStamp() > rhs.getTimeStamp() ? -1 : 0);
					}
				});
			}
		}
		List<WorkFlow> workFlowList = new ArrayList<WorkFlow>();
		int wType = 0;

		// wType is passed to getArchivedWorkFlows: 1 for lists the user created, 2 for lists the
		// user dealt with, and 0 otherwise. An unhandled state returns the empty list created
		// above.
		switch (currentWorkflowState) {
			case 5:
				wType = 1;
				workFlowList = myCreateWorkFlows;
				break;
			case 6:
				workFlowList = needMyDealWorkFlows;
				break;
			case 4:
				wType = 2;
				workFlowList = myDealWorkFlows;
				break;
			case 7:
				workFlowList = dealingWorkFlows;
				break;
			case 1:
				workFlowList = finishWorkFlows;
				break;
			case 9:
				workFlowList = workFlowsForCreater;
				break;
			case 16:
				workFlowList = observeWorkFlows;
				break;
		
			case 15:
				wType = 1;
				workFlowList = myCreateWorkFlows;
				break;
			case 18:
				wType = 2;
				workFlowList = myDealWorkFlows;
				break;
			case 17:
				workFlowList = observeWorkFlows;
				break;
			case 19:
				wType = 2;
				workFlowList = myDealWorkFlows;
				break;
		}
		archiveWorkFlows = getArchivedWorkFlows(allWorkFlows, wType);
		

		return workFlowList;
	}

	private int getNotReadCount(List<WorkFlow> workFlows) {
		int notReadCount = 0;
		// A list that was never loaded counts as 0 unread.
		if (workFlows == null) {
			return 0;
		}
		for (int i = 0; i < workFlows.size(); i++) {
			if (workFlows.get(i).getIsread() == 0) {
				notReadCount += 1;
			}
		}
		return notReadCount;
	}

	/**
	 * Builds a flat list of header rows (sectionType 0) and item rows (sectionType 1), grouped by
	 * section name. Distinct names are sorted as strings and emitted in reverse. If there is more
	 * than one section and the before-last-Monday label sorts last, it is moved to the front so
	 * that it is emitted last. For example, [A, B, L] becomes [L, A, B], which is emitted as B, A,
	 * L. The input must be non-null and every item needs a non-null section name.
	 */
	private List<WorkFlow> dealSectionWorkFlowList(List<WorkFlow> workFlows,
			int wtype) {
		List<WorkFlow> newWorkFlows = new ArrayList<WorkFlow>();
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < workFlows.size(); i++) {
			if (!sections.contains(workFlows.get(i).getSectionName())) {
				sections.add(workFlows.get(i).getSectionName());
			}
		}
		Collections.sort(sections);

		if (sections.size() > 1
				&& sections.get(sections.size() - 1).equals(
						getString(R.string.workflow_state_last_Monday_before))) {
			sections.add(0, getString(R.string.workflow_state_last_Monday_before));
			sections.remove(sections.size() - 1);
		}

		for (int i = sections.size() - 1; i >= 0; i--) {
			String section = sections.get(i);
			// Header rows are new WorkFlow objects. Item rows are the same objects as the input,
			// with their section type set.
			WorkFlow wfSection = new WorkFlow();
			// A section named "1970-01-01" gets the archive label as its header and no wType.
			if (!section.equals("1970-01-01")) {
				wfSection.setwType(wtype);
				wfSection.setSectionName(section);
			} else {
				wfSection.setSectionName(getResources().getString(R.string.msg_workflow_archive_issues));
			}
			wfSection.setSectionType(0);
			newWorkFlows.add(wfSection);
			for (int j = 0; j < workFlows.size(); j++) {
				WorkFlow wFlow = workFlows.get(j);
				if (wFlow.getSectionName().equals(section)) {
					wFlow.setSectionName(section);
					wFlow.setSectionType(1);
					newWorkFlows.add(wFlow);
				}
			}
		}

		// Each header gets the number of item rows under it. For the "1970-01-01" section the
		// header carries the archive label, which getWorkflowsBySectionName maps back to those
		// items.
		for (int i = 0; i < newWorkFlows.size(); i++) {
			if (newWorkFlows.get(i).getSectionType() == 0) {
				List<WorkFlow> sectionWorkFlowst = getWorkflowsBySectionName(
						newWorkFlows.get(i).getSectionName(), newWorkFlows);
				newWorkFlows.get(i).setSectionCount(sectionWorkFlowst.size());
			}
		}

		return newWorkFlows;
	}

	/**
	 * Returns the item rows of one section. An item whose section is "1970-01-01" only counts
	 * toward a header named with the archive label, because that label replaces the date on the
	 * header.
	 */
	private List<WorkFlow> getWorkflowsBySectionName(String section,
			List<WorkFlow> workFlows) {
		List<WorkFlow> sectionWorkFlows = new ArrayList<WorkFlow>();
		for (int i = 0; i < workFlows.size(); i++) {
			if (workFlows.get(i).getSectionName().equals("1970-01-01") && workFlows.get(i).getSectionType()==1) {
				if(section.equals(getString(R.string.msg_workflow_archive_issues))){
					sectionWorkFlows.add(workFlows.get(i));
				}
			} else if (workFlows.get(i).getSectionName().equals(section)
					&& workFlows.get(i).getSectionType() == 1) {
				sectionWorkFlows.add(workFlows.get(i));
			}
		}
		return sectionWorkFlows;
	}

	/**
	 * Sets the toolbar title, the empty-state text and the unread badge for the current state. A
	 * state with no case keeps the default title and the previous notReadCount. It is called after
	 * each load and whenever a click marks an item read.
	 */
	private void initTitle() {
		TextView emptyTextView = (TextView) findViewById(R.id.empty_workflow_text);
		String title = getResources().getString(R.string.tab_job);
		String emString = getString(R.string.empty_workflow_title);
		switch (currentWorkflowState) {
			case 5:
			case 15:
				title = getString(R.string.workflow_op_mywork_title_text);
				emString = getString(R.string.empty_workflow_title_text);
				notReadCount = getNotReadCount(myCreateWorkFlows);
				break;
			case 6:
				title = "需处理的工作";
				emString = "暂无事项";
				notReadCount = getNotReadCount(needMyDealWorkFlows);
				break;
			case 4:
			case 18:
			case 19:
				title = getString(R.string.workflow_op_forwarded_title_text);
				emString = getString(R.string.empty_workflow_title_text);
				notReadCount = getNotReadCount(myDealWorkFlows);
				break;
			case 7:
				title = "正在办理的工作";
				emString = "暂无事项";
				notReadCount = getNotReadCount(dealingWorkFlows);
				break;
			case 1:
				title = "已办结的工作";
				emString = "暂无事项";
				notReadCount = getNotReadCount(finishWorkFlows);
				break;
			case 9:
				title = "创建的工作";
				emString = "暂无事项";
				notReadCount = getNotReadCount(workFlowsForCreater);
				break;
			case 16:
			case 17:
				title = "关注的工作";
				emString = "暂无事项";
				notReadCount = getNotReadCount(observeWorkFlows);
				break;
		}

		// The badge is hidden at 0 and shows "99+" above 99, so 150 unread items display as "99+".
		if (notReadCount > 0) {
			unReadTextView.setVisibility(View.VISIBLE);
			if (notReadCount > 99) {
				unReadTextView.setText("99+");
			} else {
				unReadTextView.setText(String.valueOf(notReadCount));
			}
		} else {
			unReadTextView.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		emptyTextView.setText(emString);
		// The archive entry is wired to the click handler but hidden every time the title is
		// refreshed.
		linear_archive = (LinearLayout) findViewById(R.id.linear_archive);
		linear_archive.setOnClickListener(this);
		linear_archive.setVisibility(View.GONE);
	}


	/**
	 * Picks items with status -1. wType 2 keeps those owned by someone else, 1 keeps the user's
	 * own, and 0 keeps all of them. The owner check compares getUid with the "uid" stored in
	 * RegProvider, so getUid must be non-null for types 1 and 2.
	 */
	private List<WorkFlow> getArchivedWorkFlows(List<WorkFlow> wflows,
			int wType) {
		List<WorkFlow> lists = new ArrayList<WorkFlow>();
		String myselfId = regProvider
				.getString("uid");// 保存自己的ID
		for (int i = 0; i < wflows.size(); i++) {
			WorkFlow aflow = wflows.get(i);
			if (wType == 2 && aflow.getStatus() == -1
					&& !aflow.getUid().equals(myselfId)) {
				lists.add(aflow);
			}
			if (wType == 1 && aflow.getStatus() == -1
					&& aflow.getUid().equals(myselfId)) {
				lists.add(aflow);
			}
			if (wType == 0 && aflow.getStatus() == -1) {
				lists.add(aflow);
			}
		}
		return lists;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_WORKFLOW_DETAIL) {
			loadWorkFlows();
		}

		if (requestCode == RC_WORKFLOW_LIST_CHANGE_STAFF
				&& resultCode == RESULT_OK) {
			// A picked staff switches to staff-filter mode and shows the result tab, which runs
			// onSortStaffClicked.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Staff staff = bundle.getParcelable(SELECT_STAFF_EXTRA);
				if (staff != null) {
					selectStaff = staff;
					isSortWorkFlow = 2;
					changeTabState(TAB_TYPE_RIGHT);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onGoBackClick(View view) {
		finish();
	}

	private void onShowArchiveWorkflows() {
	}

	@Override
	public void onClick(View v) {
		// Each tab click goes through changeTabState, so the labels and focus always match the
		// handler that filled the list.
		switch (v.getId()) {
			case R.id.leftTabTextView:
				changeTabState(TAB_TYPE_LEFT);
				break;
			case R.id.midTabTextView:
				changeTabState(TAB_TYPE_MID);
				break;
			case R.id.rightTabTextView:
				changeTabState(TAB_TYPE_RIGHT);
				break;
			case R.id.linear_archive:
				onShowArchiveWorkflows();
				break;
		}
	}

	/**
	 * doInBackground runs getWorkflows off the UI thread. onPostExecute then uses the fields that
	 * call filled, on the UI thread.
	 */
	private class WorkFlowStateListLoader extends
			AsyncTask<Object, Object, List<WorkFlow>> {
		@Override
		protected List<WorkFlow> doInBackground(Object... params) {
			return getWorkflows();
		}

		@Override
		protected void onPostExecute(List<WorkFlow> workFlows) {
			try {
				dismissPrintingDialog();
			} catch (Exception e) {

			}
			// Module titles are copied in the same order as workflowModules, so a picker index
			// selects the matching module.
			workflowModules = selectModule();
			wfTypeArray = new String[workflowModules.size()];
			for (int i = 0; i < workflowModules.size(); i++) {
				wfTypeArray[i] = workflowModules.get(i).getTitle();
			}
			// workFlows must be non-null here, or the copy throws.
			totalWorkFlows = new ArrayList<WorkFlow>(workFlows);
			// The placeholder is only shown here. The tab handler that runs next hides it again
			// when its filtered list has rows.
			if (workFlows.size() == 0) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			initTitle();
			// Rebuilds the menu so onCreateOptionsMenu sees the loaded fields and adds its
			// actions.
			supportInvalidateOptionsMenu();
			if (tabFocusIndex == TAB_TYPE_DEFAULT) {
				// On the first load, states 15, 17 and 19 open on the right tab, which shows
				// unread items when no filter is active. The other states open on the left tab.
				if (currentWorkflowState == 15
						|| currentWorkflowState == 17
						|| currentWorkflowState == 19) {
					changeTabState(TAB_TYPE_RIGHT);
				} else {
					changeTabState(TAB_TYPE_LEFT);
				}
			} else {
				changeTabState(tabFocusIndex);
			}

			// Restores the saved scroll position, clamped to the last row. A saved position 12 in
			// a 10-row list scrolls to row 9.
			if (curTopPosition >= 0) {
				if (curTopPosition <= workFlowStateListAdapter.getCount() - 1) {
					listView.setSelectionFromTop(curTopPosition, positionTop);
				} else {
					listView.setSelectionFromTop(
							workFlowStateListAdapter.getCount() - 1,
							positionTop);
				}
			}
		}

	}

	/**
	 * Opens StaffSearchActivity limited to the given staff ids. The pick comes back through
	 * onActivityResult under RC_WORKFLOW_LIST_CHANGE_STAFF.
	 */
	private void callSelectStaff(ArrayList<String> staffIds) {
		final Bundle bundle = new Bundle();
		bundle.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_ONLY_STAFF_IDS);
		bundle.putStringArrayList(StaffSearchActivity.STAFF_IDS_EXTRA,
				staffIds);
		final Intent intent = new Intent();
		intent.setClass(mContext, StaffSearchActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RC_WORKFLOW_LIST_CHANGE_STAFF);
	}

	/**
	 * Shows the workflows whose processors include selectStaff. The switch only runs before the
	 * first load has set totalWorkFlows; afterwards workflowType stays 0 for the headers.
	 */
	public void onSortStaffClicked() {
		List<WorkFlow> workFlowList = null;
		int workflowType = 0;
		if (totalWorkFlows != null) {
			workFlowList = new ArrayList<WorkFlow>(totalWorkFlows);
		} else {
			workFlowList = new ArrayList<WorkFlow>();
			switch (currentWorkflowState) {
				case 5:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 15:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 6:
					workflowType = 0;
					workFlowList.addAll(needMyDealWorkFlows);
					break;
				case 18:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				
				case 19:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				case 16:
					workflowType = 0;
					workFlowList.addAll(observeWorkFlows);
					break;
				default:
					break;
			}
		}
		// The staff filter replaces the list with a new one. An empty result shows the
		// placeholder, and the adapter gets that empty list.
		workFlowList = filterWorkflowByStaff(workFlowList);
		if (workFlowList.size() > 0) {
			linearLayout.setVisibility(View.GONE);
			workFlowList = dealSectionWorkFlowList(workFlowList, workflowType);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
		workFlowStateListAdapter.updateWorkFlows(workFlowList);

	}

	/**
	 * Applies the dialog filters: the module first, then the status. A selected state of -1 means
	 * any status.
	 */
	public void onSortClicked() {
		List<WorkFlow> workFlowList = null;
		int workflowType = 0;
		if (totalWorkFlows != null) {
			workFlowList = new ArrayList<WorkFlow>(totalWorkFlows);
		} else {
			workFlowList = new ArrayList<WorkFlow>();
			switch (currentWorkflowState) {
				case 5:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 15:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 6:
					workflowType = 0;
					workFlowList.addAll(needMyDealWorkFlows);
					break;
				case 18:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				
				case 19:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				case 16:
					workflowType = 0;
					workFlowList.addAll(observeWorkFlows);
					break;
				default:
					break;
			}
		}
		workFlowList = filterWorkFlowByModuleType(workFlowList);
		workFlowList = filterWorkFlowByState(workFlowList, curSelectWorkFlowState);
		if (workFlowList.size() > 0) {
			linearLayout.setVisibility(View.GONE);
			workFlowList = dealSectionWorkFlowList(workFlowList, workflowType);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
		workFlowStateListAdapter.updateWorkFlows(workFlowList);
	}

	/**
	 * Shows only unread items from a copy of the loaded list.
	 */
	public void onUpdateClicked() {
		List<WorkFlow> workFlowList = null;
		int workflowType = 0;
		if (totalWorkFlows != null) {
			workFlowList = new ArrayList<WorkFlow>(totalWorkFlows);
		} else {
			workFlowList = new ArrayList<WorkFlow>();
			switch (currentWorkflowState) {
				case 5:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 15:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 6:
					workFlowList.addAll(needMyDealWorkFlows);
					break;
				case 18:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				case 19:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
					
				case 16:
					workflowType = 0;
					workFlowList.addAll(observeWorkFlows);
					break;
				default:
					break;
			}
		}
		for (int i = 0; i < workFlowList.size(); i++) {
			WorkFlow wf = workFlowList.get(i);
			if (wf.getIsread() == 1) {
				// remove(Object) drops the first element equal to wf. Decrementing i keeps the
				// next item from being skipped.
				workFlowList.remove(wf);
				i--;
			}
		}
		if (workFlowList.size() > 0) {
			linearLayout.setVisibility(View.GONE);
			workFlowList = dealSectionWorkFlowList(workFlowList, workflowType);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
		workFlowStateListAdapter.updateWorkFlows(workFlowList);
	}

	/**
	 * Shows the whole loaded list, sectioned.
	 */
	public void onAllClicked() {
		List<WorkFlow> workFlowList = null;
		int workflowType = 0;
		if (totalWorkFlows != null) {
			workFlowList = new ArrayList<WorkFlow>(totalWorkFlows);
		} else {
			workFlowList = new ArrayList<WorkFlow>();
			switch (currentWorkflowState) {
				case 5:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 15:
					workflowType = 1;
					workFlowList.addAll(myCreateWorkFlows);
					break;
				case 6:
					workflowType = 0;
					workFlowList.addAll(needMyDealWorkFlows);
					break;
				case 18:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				
				case 19:
					workflowType = 2;
					workFlowList.addAll(myDealWorkFlows);
					break;
				case 16:
					workflowType = 0;
					workFlowList.addAll(observeWorkFlows);
					break;
				default:
					break;
			}
		}
		if (workFlowList.size() > 0) {
			linearLayout.setVisibility(View.GONE);
			workFlowList = dealSectionWorkFlowList(workFlowList, workflowType);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
		workFlowStateListAdapter.updateWorkFlows(workFlowList);
	}

	/**
	 * Builds the module list from the current state's list. Items are keyed by module id, so the
	 * last item per id decides which corp is used for the module lookup. Modules the database
	 * cannot find are skipped, and the id -1 "全部" entry always goes first. The order of the other
	 * entries follows HashMap iteration. The list field for the matching case must be non-null, or
	 * addAll throws.
	 */
	private ArrayList<WorkFlowModule> selectModule() {
		ArrayList<WorkFlowModule> modules = new ArrayList<WorkFlowModule>();

		List<WorkFlow> workFlowList = new ArrayList<WorkFlow>();
		switch (currentWorkflowState) {
			case 5:
				workFlowList.addAll(myCreateWorkFlows);
				break;
			case 2:
				workFlowList.addAll(myCreateWorkFlows);
				break;
			case 6:
				workFlowList.addAll(needMyDealWorkFlows);
				break;
			case 4:
				workFlowList.addAll(myDealWorkFlows);
				break;
			case 18:
				workFlowList.addAll(myDealWorkFlows);
				break;
			
			case 19:
				workFlowList.addAll(myDealWorkFlows);
				break;
			case 7:
				workFlowList.addAll(dealingWorkFlows);
				break;
			case 9:
				workFlowList.addAll(workFlowsForCreater);
				break;
			case 16:
			case 17:
				workFlowList.addAll(observeWorkFlows);
				break;
			case 1:
				workFlowList.addAll(finishWorkFlows);
				break;
		}
		Map<Long, WorkFlow> wfTypeMap = new HashMap<Long, WorkFlow>();
		for (WorkFlow wf : workFlowList) {
			wfTypeMap.put((long) wf.getModuleId(), wf);
		}
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		for (WorkFlow workFlow : wfTypeMap.values()) {
			long moduleId = workFlow.getModuleId();
			WorkFlowModule module = workFlowAO.getWorkFlowModule(moduleId,
					workFlow.getCorpId());
			if (module != null) {
				modules.add(module);
			}
		}
		WorkFlowModule allModule = new WorkFlowModule();
		allModule.setId(-1);
		allModule.setTitle("全部");
		modules.add(0, allModule);
		return modules;
	}

	/**
	 * Null or id -1 means any module.
	 */
	private WorkFlowModule curSelectModule = null;
	/**
	 * -1 means any status; otherwise it is compared with getStatus. The status picker shows this
	 * value plus one.
	 */
	private int curSelectWorkFlowState = -1;

	/**
	 * Runs only when a module was selected before or is selected now, so repeating a null
	 * selection does nothing. It reads the per-state fields rather than totalWorkFlows, and the
	 * headers get wType 0.
	 */
	private void sortByModule(WorkFlowModule seleModule) {
		if (curSelectModule != null || seleModule != null) {
			curSelectModule = seleModule;
			List<WorkFlow> workFlowList = new ArrayList<WorkFlow>();
			switch (currentWorkflowState) {
				case 4:
					workFlowList.addAll(myDealWorkFlows);
					break;
				case 7:
					workFlowList.addAll(dealingWorkFlows);
					break;
				case 1:
					workFlowList.addAll(finishWorkFlows);
					break;
				case 9:
					workFlowList.addAll(workFlowsForCreater);
					break;
				case 16:
				case 17:
					workFlowList.addAll(newWorkFlows);
					break;
			}
			// Id -1 is the "all" entry, so nothing is filtered out.
			if (seleModule == null || seleModule.getId() == -1) {
			} else {
				for (int i = 0; i < workFlowList.size(); i++) {
					if (workFlowList.get(i).getModuleId() != seleModule.getId()) {
						workFlowList.remove(i);
						i--;
					}
				}
			}
			workFlowList = dealSectionWorkFlowList(workFlowList, 0);
			workFlowStateListAdapter.updateWorkFlows(workFlowList);
		}
	}

	/**
	 * Built once by createSubMenu and reused. onDestroy dismisses it if it is still showing.
	 */
	private PopupWindow menuWindow = null;
	private int menuWidth;
	private int menuHeight;
	/**
	 * Decodes the tag given to each submenu item. Tags 100 to 199 are module indices offset by
	 * 100, so tag 103 picks workflowModules.get(3). Tags 201 to 205 are fixed actions, and 203 to
	 * 205 filter by status 0, 1 and 2.
	 */
	private View.OnClickListener submenuClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			int index = (Integer) v.getTag();
			if (index >= 100 && index < 200) {
				WorkFlowModule seleModule = workflowModules.get(index - 100);
				sortByModule(seleModule);
			} else {
				switch (index) {
					case 201: // 更新
						onUpdateClicked();
						break;
					case 202: // 全部
						onAllClicked();
						break;
					case 203: // 待审批
						sortByWorkflowStatus(0);
						break;
					case 204: // 审批通过
						sortByWorkflowStatus(1);
						break;
					case 205: // 撤销
						sortByWorkflowStatus(2);
						break;
				}
			}
		}
	};

	/**
	 * Builds the popup only once. States that list modules get one item per module, tagged 100 +
	 * i. Other states get unread and all (201, 202), plus three status items (203 to 205) for
	 * states 5 and 15.
	 */
	private void createSubMenu() {
		if (menuWindow == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.submenu_view, null);
			LinearLayout container = (LinearLayout) layout
					.findViewById(R.id.AssociateListFrame);
			// This default height only applies when no item was added. Otherwise the last measured
			// item's height is used as the row height.
			int submenuHeight = Tools.dip2px(this, 105.0F);
			if ((currentWorkflowState == 4 || currentWorkflowState == 9
					|| currentWorkflowState == 7
					|| currentWorkflowState == 1
					|| currentWorkflowState == 16
					|| currentWorkflowState == 17) && workflowModules != null) {
				for (int i = 0; i < workflowModules.size(); i++) {
					WorkFlowModule module = workflowModules.get(i);
					boolean lastMenu = false;
					if (i == workflowModules.size() - 1) {
						lastMenu = true;
					}
					SubmenuItem submenuItem = new SubmenuItem(this,
							module.getTitle(), lastMenu, submenuClickListner,
							(100 + i));
					container.addView(submenuItem);
					submenuItem.measure(0, 0);
					submenuHeight = submenuItem.getMeasuredHeight();
				}
			} else {
				List<String> menuText = new ArrayList<String>();
				menuText.add(getString(R.string.workflow_unread));
				menuText.add(getString(R.string.workflow_sort_all));
				if (currentWorkflowState == 5
						|| currentWorkflowState == 15) {
					menuText.add(getString(R.string.msg_workflow_pending));
					menuText.add(getString(R.string.workflow_op_dealed_text));
					menuText.add(getString(R.string.msg_web_login_cancel));
				}
				for (int i = 0; i < menuText.size(); i++) {
					boolean lastMenu = false;
					if (i == menuText.size() - 1) {
						lastMenu = true;
					}
					SubmenuItem submenuItem = new SubmenuItem(this,
							menuText.get(i), lastMenu, submenuClickListner,
							(201 + i));
					container.addView(submenuItem);
					submenuItem.measure(0, 0);
					submenuHeight = submenuItem.getMeasuredHeight();
				}
			}
			layout.measure(0, 0);
			// Caps the popup at six rows; with 40-pixel rows, a 400-pixel menu is cut to 240.
			int maxHeight = submenuHeight * 6;
			menuWidth = layout.getMeasuredWidth();
			menuHeight = layout.getMeasuredHeight();
			if (menuHeight > maxHeight) {
				menuHeight = maxHeight;
			}
			menuWindow = new PopupWindow((Context) this);
			// A background drawable is set so that outside touches can dismiss the popup.
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			menuWindow.setWidth(menuWidth);
			menuWindow.setHeight(menuHeight);
			menuWindow.setOutsideTouchable(true);
			menuWindow.setFocusable(true);
			menuWindow.setContentView(layout);

		}
	}

	/**
	 * createSubMenu must run first, or menuWindow is null. The popup is right-aligned 20 pixels
	 * from the screen edge at the content frame's top, so a 1080-pixel screen and a 400-pixel menu
	 * give x = 660.
	 */
	private void showPopupWindow() {
		FrameLayout contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
		contentFrame.measure(0, 0);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// screen coordinates of the content frame
		int[] location = new int[2];
		contentFrame.getLocationOnScreen(location);
		menuWindow.showAtLocation(contentFrame, Gravity.NO_GRAVITY, width
				- menuWidth - 20, location[1]);
	}

	private String[] wfTypeArray = null;

	/**
	 * Does nothing until a load has set wfTypeArray. Two pickers choose a module index and a
	 * status. OK with "all" in both turns the filter off and shows the left tab; any other choice
	 * sets mode 1 and shows the right tab, which runs onSortClicked.
	 */
	private void showFilterWorkflows() {
		if (wfTypeArray != null) {
			View rootView = LayoutInflater.from(mContext).inflate(
					R.layout.year_month_layout, null);
			final NumberPicker wfTypePicker = (NumberPicker) rootView
					.findViewById(R.id.yearWheelView);
			final NumberPicker wfStatePicker = (NumberPicker) rootView
					.findViewById(R.id.monthWheelView);
			// The picker starts on the currently selected module, or on index 0 ("全部") when none
			// is selected.
			int curType = 0;
			if (workflowModules != null && curSelectModule != null) {
				for (int i = 0; i < workflowModules.size(); i++) {
					if (curSelectModule.getId() == workflowModules.get(i)
							.getId()) {
						curType = i;
					}
				}
			}
			wfTypePicker.setDisplayedValues(wfTypeArray);
			wfTypePicker.setMinValue(0);
			wfTypePicker.setMaxValue(wfTypeArray.length - 1);
			wfTypePicker.setValue(curType);
			wfTypePicker.setFocusable(false);
			wfTypePicker.setFocusableInTouchMode(false);
			setDisabledTextViews(wfTypePicker);

			// Shifts the stored state by one, so -1 shows index 0 ("全部") and states 0, 1, 2 show
			// indices 1 to 3.
			int curState = curSelectWorkFlowState + 1;
			String[] stateArray = new String[4];
			stateArray[0] = "全部";
			stateArray[1] = "待处理";
			stateArray[2] = "已办结";
			stateArray[3] = "已取消";

			wfStatePicker.setDisplayedValues(stateArray);
			wfStatePicker.setMinValue(0);
			wfStatePicker.setMaxValue(stateArray.length - 1);
			wfStatePicker.setValue(curState);
			wfStatePicker.setFocusable(false);
			wfStatePicker.setFocusableInTouchMode(false);
			setDisabledTextViews(wfStatePicker);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("选择过滤条件");
			builder.setView(rootView);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int type = wfTypePicker.getValue();
							// Shifting back by one turns picker index 0 into -1, meaning any
							// status.
							curSelectWorkFlowState = wfStatePicker.getValue() - 1;
							curSelectModule = workflowModules.get(type);
							if (curSelectModule.getId() == -1
									&& curSelectWorkFlowState == -1) {
								isSortWorkFlow = 0;
								changeTabState(TAB_TYPE_LEFT);
							} else {
								isSortWorkFlow = 1;
								changeTabState(TAB_TYPE_RIGHT);
							}
						}
					});
			builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			wfStatePicker.invalidate();
			wfTypePicker.invalidate();
		}
	}

	/**
	 * Walks the picker's view tree and sets TYPE_NULL on each EditText, so tapping a value cannot
	 * open the soft keyboard.
	 */
	private void setDisabledTextViews(ViewGroup dp) {
		int n = dp.getChildCount();
		for (int x = 0; x < n; x++) {
			View v = dp.getChildAt(x);
			if (v instanceof EditText) {
				((EditText) v).setInputType(InputType.TYPE_NULL);
			} else if (v instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) v);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// After a load, workflowModules is always set, so both actions appear from then on.
		if (needMyDealWorkFlows != null || myDealWorkFlows != null
				|| workFlowsForCreater != null || finishWorkFlows != null
				|| workflowModules!=null) {
			MenuItem addItem = menu.add("chooseStaff");
			addItem.setIcon(R.drawable.ic_chat_single_detail); // 在ActionBar中显示
			MenuItemCompat.setShowAsAction(addItem,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Gathers the processor ids of every loaded workflow with one database query
					// each; ids can repeat. The picker opens only when at least one id was found.
					WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
					List<WorkFlow> workFlows = new ArrayList<WorkFlow>(
					totalWorkFlows);
					ArrayList<String> staffIdList = new ArrayList<String>();
					for (WorkFlow workFlow : workFlows) {
							List<String> staffIds = workFlowAO.getWorkflowProcessersByWorkflowId(workFlow.getWorkFlowId()+"");
							staffIdList.addAll(staffIds);
					}
					
					if (staffIdList.size() > 0) {
						callSelectStaff(staffIdList);
					}
					
					// Returning false leaves the click unconsumed, so normal menu handling still
					// runs.
					return false;
				}
			});

			MenuItem sortItem = menu.add("sort");
			sortItem.setIcon(R.drawable.ic_sort); // 在ActionBar中显示
			MenuItemCompat.setShowAsAction(sortItem,
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			sortItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					showFilterWorkflows();
					return false;
				}
			});
		}
		return true;
	}

	/**
	 * Always filters myCreateWorkFlows by the exact status, and the headers get wType 1. When
	 * nothing matches, only the placeholder is shown and the adapter is not updated.
	 */
	private void sortByWorkflowStatus(int status) {
		List<WorkFlow> workFlowList = new ArrayList<WorkFlow>(myCreateWorkFlows);
		for (int i = 0; i < workFlowList.size(); i++) {
			if (workFlowList.get(i).getStatus() != status) {
				workFlowList.remove(i);
				i--;
			}
		}
		if (workFlowList.size() > 0) {
			linearLayout.setVisibility(View.GONE);
			workFlowList = dealSectionWorkFlowList(workFlowList, 1);
			workFlowStateListAdapter.updateWorkFlows(workFlowList);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps each workflow whose processor ids include the selected staff id. A workflow that lists
	 * that id twice is added twice. With no selected staff the result is empty.
	 */
	private List<WorkFlow> filterWorkflowByStaff(List<WorkFlow> tFlowList) {
		List<WorkFlow> workFlowList = new ArrayList<WorkFlow>();
		if (selectStaff != null) {
			WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
			for (WorkFlow workFlow : tFlowList) {
				List<String> staffIdList = workFlowAO
						.getWorkflowProcessersByWorkflowId(workFlow
								.getWorkFlowId() + "");
				if (staffIdList.size() > 0) {
					for (String id : staffIdList) {
						if (id.equals(selectStaff.getId())) {
							workFlowList.add(workFlow);
						}
					}
				}
			}
		}
		return workFlowList;
	}

	/**
	 * Works on a copy, so the caller's list keeps its items. Null or id -1 keeps everything.
	 */
	private List<WorkFlow> filterWorkFlowByModuleType(List<WorkFlow> tFlowList) {
		List<WorkFlow> workFlowList = new ArrayList<WorkFlow>(tFlowList);
		if (curSelectModule == null || curSelectModule.getId() == -1) {
		} else {
			for (int i = 0; i < workFlowList.size(); i++) {
				if (workFlowList.get(i).getModuleId() != curSelectModule
						.getId()) {
					workFlowList.remove(i);
					i--;
				}
			}
		}
		return workFlowList;
	}

	/**
	 * Works on a copy. -1, or an empty input, returns the copy unchanged.
	 */
	private List<WorkFlow> filterWorkFlowByState(List<WorkFlow> wfSource, int wfState){
		List<WorkFlow> workFlowList = new ArrayList<WorkFlow>(wfSource);
		if (workFlowList.size()>0 && wfState != -1) {
			for (int i = 0; i < workFlowList.size(); i++) {
				if (workFlowList.get(i).getStatus()!= wfState) {
					workFlowList.remove(i);
					i--;
				}
			}
		}
		return workFlowList;
	}
}
