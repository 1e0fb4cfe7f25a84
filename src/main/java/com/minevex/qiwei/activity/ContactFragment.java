/*
 * Shows the contact directory of one or more corporations as a browsable tree of groups and staff
 * in a parallax list, with a search box and, when there are several corporations, a corporation
 * switcher header. onResume calls receiveRefresh, which calls refresh when the corp list has
 * changed; refresh rebuilds the list headers and adapter and starts a GroupContactLoader for
 * currentGroupId, whose onPostExecute fills groupContactsAdapter. Clicking a group descends by
 * moving currentGroup into parentGroup and reloading, while goToParentGroup and goToRootGroup walk
 * back up. Typing in either search box swaps in a separate search adapter, tAdapter, and its
 * non-null value marks search mode for clicks, back navigation and corp switches.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ContactsAdapter;
import com.minevex.qiwei.adapter.GroupContactsAdapter;
import com.minevex.qiwei.adapter.models.GroupContact;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ParallaxListView;
import com.cyrovo.tubatu.MultipleCorp;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ContactFragment extends ListFragment implements MultipleCorp.CorpSelectedInterface {

	/**
	 * Reserved corp ids; onListItemClick compares the current corp id against the same "-1" value
	 * as a literal.
	 */
	public static final String ASSISTANT_CORP_ID = "-1";//默认id
	public static final String ASSISTAN_GROUP_CORP_ID = "-2";//我的企业
	public static final String ASSISTAN_MY_CORP_ID = "-3";

	private Context mContext;

	private TextView emptyView;
	/**
	 * Browse adapter over mDataList. tAdapter holds search results and is non-null only while a
	 * non-empty query is shown.
	 */
	private GroupContactsAdapter groupContactsAdapter;
	private GroupContactsAdapter tAdapter;

	private Corp currentCorp;         //当前显示的企业

	private MultipleCorp multipleCorp;

	/**
	 * Backing list handed to each new browse adapter; loader results reach the screen through
	 * updateGroupContacts rather than by replacing this field.
	 */
	private List<GroupContact> mDataList;
	private List<Corp> corpList;     //企业列表

	private Group rootGroup; // 从企业获取的 根 group
	private Group currentGroup; // 当前
	private long currentGroupId; //当前的GroupId
	private boolean isSubGroup; // 当前是在group下面的 子
	private GroupContactLoader groupContactLoader;
	private ParallaxListView listView;
	private View corpHeadView;
	private LinearLayout headSearchLayout;
	private EditText headSearchEditText;
	private ImageButton headSearchButton;
	private View searchViewHeader;
	private ImageView mIvHead;

	private LinearLayout searchLayout;
	private ImageButton searchButton;
	private EditText searchEditText;
	private RelativeLayout dragView;

	/**
	 * One level above currentGroup, set on each descent; goToParentGroup relies on it being
	 * non-null once the user is below the root.
	 */
	private Group parentGroup;
	private boolean lastShowStaffDetail;
	private int positionTop = 0;
	/**
	 * positions holds one first-visible index per descent, but positionTop keeps only the pixel
	 * offset of the latest descent. restorePosition asks the next loader result to pop and apply
	 * them.
	 */
	private Stack<Integer> positions;
	private boolean restorePosition;

	private RegProvider regProvider;

	private int screenHeight;

	/**
	 * The first onCorpSelected loads the chosen corp at once, without the mask window or the delay
	 * used by later switches.
	 */
	private boolean isFirstCall = true;

	private PopupWindow switchWindow = null;
	/**
	 * Last query applied by showSearchResult. It also lets onScroll copy one query into whichever
	 * search box is showing.
	 */
	private String searchStr = "";

	private MainActivity mainActivity;
	private InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hosting activity must be MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		mContext = mainActivity;
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		// corpList is read here already because onScroll and SearchTextWatcher dereference it
		// before refresh replaces it.
		corpList = contactAO.getCorpList();   //获取corp列表
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		View rootView = inflater.inflate(R.layout.contact, container, false);

		dragView = (RelativeLayout) rootView.findViewById(R.id.dragView);

		searchLayout = (LinearLayout) rootView.findViewById(R.id.searchLayout);
		searchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires SearchTextWatcher, which passes "" to showSearchResult
				// and so brings back the browse adapter.
				searchEditText.setText("");
				// The header copy of the search box is in the list only after refresh has added
				// headers.
				if (listView.getHeaderViewsCount() > 0) {
					headSearchEditText.setText("");
				}
				hideSoftKeyboard();
			}
		});
		searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new SearchTextWatcher());

		listView = (ParallaxListView) rootView.findViewById(android.R.id.list);
		emptyView = (TextView) rootView.findViewById(android.R.id.empty);

		emptyView.setText(R.string.contact_no_staff);
		// 拦截空视图上的触摸事件
		emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mDataList = new ArrayList<GroupContact>();
		positions = new Stack<Integer>();
		// A null tAdapter means browse mode.
		tAdapter = null;

		// initHeadView uses listView, so it must run after listView is found above.
		initHeadView(mContext);
		return rootView;
	}

	/**
	 * Inflates the switcher header and the search header without adding them; refresh decides
	 * which ones go into the list.
	 */
	private void initHeadView(final Context context) {
		corpHeadView = View.inflate(context, R.layout.staff_head_view, null);
		multipleCorp = (MultipleCorp) corpHeadView.findViewById(R.id.multipleCorp);

		// 设置大图的高度
		int corpHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.multiple_corp_height);
		multipleCorp.setCorpBigImageHeight(corpHeight);
		mIvHead = multipleCorp.getCorpBigImageView();

		// 初始化头部搜索框
		searchViewHeader = View.inflate(context, R.layout.staff_search_headview, null);
		headSearchLayout = (LinearLayout) searchViewHeader.findViewById(R.id.searchLayout);
		headSearchButton = (ImageButton) searchViewHeader.findViewById(R.id.searchButton);
		headSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				headSearchEditText.setText("");
				hideSoftKeyboard();
			}
		});

		headSearchEditText = (EditText) searchViewHeader.findViewById(R.id.searchEditText);
		headSearchEditText.addTextChangedListener(new SearchTextWatcher());

		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final int sdkVersion = Tools.getAndroidSDKVersion();
		// 布局完成后设置视差大图，只执行一次
		ViewTreeObserver vto = listView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older devices need
				// the deprecated name.
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// mIvHead是大图的背景
				listView.setParallaxImage(mIvHead);
			}
		});

		// 顶部伪装的搜索框的显示与隐藏
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header search row scrolls away with the list, so a pinned copy,
				// searchLayout, is shown once the first visible item index is 1 or more. With
				// several corps the switcher is index 0 and the search row is index 1, so the
				// pinned box appears as soon as the switcher scrolls off; with one corp only the
				// search row, index 0, precedes the data. setText runs only when the text differs,
				// because each setText fires the watcher again.
				if (corpList != null && corpList.size() > 0) {
					if (firstVisibleItem >= 1) {
						searchLayout.setVisibility(View.VISIBLE);
						if (!searchEditText.getText().toString().equals(searchStr)) {
							searchEditText.setText(searchStr);
						}
					} else {
						searchLayout.setVisibility(View.GONE);
						if (!headSearchEditText.getText().toString().equals(searchStr)) {
							headSearchEditText.setText(searchStr);
						}
					}
				}
			}
		});
	}

	/**
	 * Chooses the corp saved under "last_dynamic_corp", or else the first corp, which is then
	 * saved. corpList must be non-empty; refresh calls this only when it holds more than one corp.
	 * screenHeight later sizes the mask window.
	 */
	private void multipleCorpInit() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		regProvider = ProviderFactory.getRegProvider(getActivity());

		String defaultCorpId = regProvider.getString("last_dynamic_corp");
		Corp selectCorp = null;
		if (!StringUtils.isEmpty(defaultCorpId)) {
			for (Corp corp : corpList) {
				if (corp.getCorpId().equals(defaultCorpId)) {
					selectCorp = corp;
					break;
				}
			}
		}

		if (selectCorp == null) {
			selectCorp = corpList.get(0);
			regProvider.setString("last_dynamic_corp", selectCorp.getCorpId());
		}
		multipleCorp.setCorps(corpList, null, this, selectCorp);

		// On the first pass currentCorp is only adopted, and refresh loads its root group. If a
		// different saved corp is chosen later, loadGroup resets the tree to that corp.
		if (currentCorp == null) {
			currentCorp = selectCorp;
		} else if (!currentCorp.getCorpId().equals(selectCorp.getCorpId())) {
			currentCorp = selectCorp;
			loadGroup();
		}
	}

	private boolean isVisibleToUser;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
	}

	@Override
	public void onCorpSelected(Corp corp) {
		mainActivity.setSubTitleTextView(corp.getCorpName());
		if (isFirstCall) {
			currentCorp = corp;
			loadGroup();
			isFirstCall = false;
		} else {
			if (!corp.getCorpId().equals(currentCorp.getCorpId())) {
				if (isVisibleToUser) {
					final int[] operateLocation = new int[2];
					headSearchLayout.getLocationInWindow(operateLocation);
					if (switchWindow != null) {
						switchWindow.setHeight(screenHeight - operateLocation[1]);
						switchWindow.showAtLocation(headSearchLayout, Gravity.NO_GRAVITY, operateLocation[0], operateLocation[1]);
					}
				}
				// Set before the delayed run, so the posted loadGroup reads the new corp.
				currentCorp = corp;
				Handler delayHandler = new Handler();
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadGroup();
					}
				}, 600);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on pause so the mask does not stay up while the fragment is in the background.
		if (switchWindow != null && switchWindow.isShowing()) {
			switchWindow.dismiss();
		}
	}

	/**
	 * Resets browsing to the root group of currentCorp and saves the corp as the last one used. If
	 * a search is showing, clearing both boxes returns to the browse adapter before the new load
	 * starts.
	 */
	private void loadGroup() {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		this.rootGroup = contactAO.getGroupOfCorpBase(currentCorp.getCorpId());
		this.currentGroup = rootGroup;
		currentGroupId = currentGroup.getId();
		regProvider.setString("last_dynamic_corp", currentCorp.getCorpId());
		mainActivity.setSubTitleTextView(currentCorp.getCorpName());
		if (tAdapter != null) {
			searchEditText.setText("");
			headSearchEditText.setText("");
		}
		loadGroupContacts();
		isSubGroup = false;
		mainActivity.initToolBarMenu();
	}

	private void createSwitchBranchOperateWindow() {
		// Created once and reused for every later corp switch.
		if (switchWindow == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.workflow_mask, null);

			switchWindow = new PopupWindow(getActivity()); //显示整个屏幕
			switchWindow.setContentView(layout);
			switchWindow.setFocusable(true);
			switchWindow.setBackgroundDrawable(new BitmapDrawable());
			switchWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			switchWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		}
	}

	/**
	 * Callers check that switchWindow exists before calling this, and run() dismisses it 200 ms
	 * later.
	 */
	private void hideSwitchWindow() {
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switchWindow.dismiss();
			}
		}, 200);
	}


	/**
	 * 搜索
	 * 包含：当前群组和整个企业的员工
	 *
	 * @param searchString 搜索关键字
	 */
	private void showSearchResult(String searchString) {
		// The two search boxes mirror each other through setText, so the same query arrives more
		// than once; returning early when it equals searchStr avoids rebuilding the same results.
		if (!searchStr.equals(searchString)) {
			searchStr = searchString;
			if (TextUtils.isEmpty(searchString)) {
				listView.setAdapter(groupContactsAdapter);
				tAdapter = null;
			} else {
				ContactAO cAo = new ContactAO(ProviderFactory.getConn());
				List<GroupContact> groupContacts = new ArrayList<GroupContact>();
				// Any matches added before an exception are still shown, because the adapter is
				// built after the catch.
				try {
					List<Staff> staffs = cAo.getStaffListByGroupId(currentGroupId + "", currentCorp.getCorpId());
					// The "current group" section header is added only before the first match, so
					// no header is shown when nothing in the group matches.
					boolean isaddGroupSection = false;//分组是否已经添加
					//当前群组
					for (Staff staff : staffs) {
						if (isRightStaff(staff, searchString)) {
							if (!isaddGroupSection) {
								GroupContact groupContact = new GroupContact();
								groupContact.setType(GroupContactsAdapter.TYPE_SECTION);
								groupContact.setSectionName(mContext.getString(R.string.section_name_cur_group));
								groupContacts.add(groupContact);
								isaddGroupSection = true;
							}
							GroupContact staffContact = new GroupContact();
							staffContact.setType(GroupContactsAdapter.TYPE_STAFF);
							staffContact.setStaff(staff);
							groupContacts.add(staffContact);
						}
					}
					//所有企业
					List<Staff> corpStaffList = cAo.getCorpStaffByGroup(currentCorp.getCorpId());
					if (corpStaffList.size() > 0) {
						String bakGroupId = "fhy";
						String curGrupId = "";
						for (Staff staff : corpStaffList) {
							if (isRightStaff(staff, searchString)) {
								// A staff with no group names keeps the previous curGrupId, so it
								// falls under the previous section.
								List<String> group = staff.getGroupNames();
								if (group.size() > 0) {
									curGrupId = group.get(0);
								}
								//新的组名
								if (!TextUtils.isEmpty(curGrupId) && !curGrupId.equals(bakGroupId)) {
									GroupContact groupContact = new GroupContact();
									groupContact.setType(GroupContactsAdapter.TYPE_SECTION);
									// The first group name is passed to getGroup as its key, and
									// the section is titled with the returned group's name.
									Group tGroup = cAo.getGroup(curGrupId);


								groupContact.setSectionName(tGroup.getName());
								groupContacts.add(groupContact);
								bakGroupId = curGrupId;
							}
							GroupContact staffContact = new GroupContact();
							staffContact.setType(GroupContactsAdapter.TYPE_STAFF);
							staffContact.setStaff(staff);
							groupContacts.add(staffContact);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// A new adapter is built for each query; setting tAdapter switches clicks and back
				// navigation to search mode.
				tAdapter = new GroupContactsAdapter(mContext, groupContacts);
				listView.setAdapter(tAdapter);
			}
		}
	}

	/**
	 * 姓名、拼音或电话包含关键字时匹配
	 * @param tStaff 员工
	 * @param searchString 搜索关键字
	 * @return 是否匹配
	 */
	private boolean isRightStaff(Staff tStaff, String searchString) {
		// Matches when the query is a case-sensitive substring of the name, pinyin2 or phone.
		// Empty queries never reach here because showSearchResult handles them first.
		boolean right = false;
		String staffName = tStaff.getName();
		String staffPinYin = tStaff.getPinyin2();
		String staffPhone = tStaff.getPhone();
		if (staffName.contains(searchString) || staffPinYin.contains(searchString) || staffPhone.contains(searchString)) {
			right = true;
		}
		return right;
	}

	private void loadGroupContacts() {
		// cancel(true) on an AsyncTask stops its onPostExecute from running, so results for a
		// group the user has already left cannot overwrite the list.
		if (groupContactLoader != null) {
			groupContactLoader.cancel(true);
			groupContactLoader = null;
		}
		groupContactLoader = new GroupContactLoader();
		// currentGroupId is boxed to Long here, and doInBackground unboxes params[0].
		groupContactLoader.execute(currentGroupId);
	}

	@Override
	public void onResume() {
		super.onResume();
		receiveRefresh();
	}


	private boolean isInit = false;

	/**
	 * The first call always refreshes. After that, a refresh runs when either list is null, the
	 * sizes differ, or any corp at the same index differs in id, name or short name. For example,
	 * the same two corps with one renamed trigger a refresh.
	 */
	public void receiveRefresh() {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> corpListInDB = contactAO.getCorpList();
		boolean isNeedRefresh = false;
		// 首次调用或企业列表有变化时刷新
		if (!isInit) {
			isInit = true;
			isNeedRefresh = true;
		} else {
			if (corpListInDB == null || corpList == null) {
				isNeedRefresh = true;
			} else if (corpList.size() != corpListInDB.size()) {
				isNeedRefresh = true;
			} else {
				int corpCount = corpList.size();
				for (int i = 0; i < corpCount; i++) {
					Corp corpInDb = corpListInDB.get(i);
					Corp corp = corpList.get(i);
					if (!corp.getCorpId().equals(corpInDb.getCorpId())) {
						isNeedRefresh = true;
					} else if (!corp.getCorpName().equals(corpInDb.getCorpName())) {
						isNeedRefresh = true;
					} else if (!corp.getShortName().equals(corpInDb.getShortName())) {
						isNeedRefresh = true;
					}
				}
			}
		}

		if (isNeedRefresh) {
			refresh();
		}
	}

	/**
	 * Rebuilds the screen from the corp list in the database, or shows the empty view when there
	 * are no corps.
	 */
	public void refresh() {
		try {
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			this.corpList = contactAO.getCorpList();   //获取corp列表
			if (corpList != null && corpList.size() > 0) {
				emptyView.setVisibility(View.GONE);
				dragView.setVisibility(View.VISIBLE);

				// Both headers are removed before being re-added, so repeated refreshes do not
				// stack duplicates.
				if (this.listView.getHeaderViewsCount() > 0) {
					// 需要这个判断
					listView.removeHeaderView(corpHeadView);
					listView.removeHeaderView(searchViewHeader);
				}
				// With one corp only the search header is added and the pinned box is hidden; with
				// more, the mask window, switcher header and search header are set up and
				// multipleCorpInit picks the corp.
				if (corpList.size() == 1) { //不需要切换
					searchLayout.setVisibility(View.GONE);
					currentCorp = corpList.get(0);
					listView.addHeaderView(searchViewHeader); //只添加搜索框
				} else {
					createSwitchBranchOperateWindow();
					listView.addHeaderView(corpHeadView); //添加企业切换头部
					listView.addHeaderView(searchViewHeader);
					multipleCorpInit();
				}

				// A fresh browse adapter over the same mDataList is bound on every refresh.
				groupContactsAdapter = new GroupContactsAdapter(mContext, this.mDataList);
				listView.setAdapter(groupContactsAdapter);
				// 根组尚未加载时从当前企业加载
				if (rootGroup == null || currentGroup == null) {
					this.rootGroup = contactAO.getGroupOfCorpBase(currentCorp.getCorpId());
					this.currentGroup = rootGroup;
					currentGroupId = currentGroup.getId();
					isSubGroup = false;
				}
				if (currentGroup != null) {
					loadGroupContacts();
				}
				mainActivity.setSubTitleTextView(currentCorp.getCorpName());
			} else { //企业不存在
				emptyView.setText(R.string.contact_no_staff);
				emptyView.setVisibility(View.VISIBLE);
				dragView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * False at the root. It is set by a group click and cleared by loadGroup, goToRootGroup, and
	 * goToParentGroup when it reaches the root.
	 */
	public boolean isInSubGroup() { //当前处于group里面，是group nod，而不是所有员工列表
		return isSubGroup;
	}

	public void goToParentGroup() {
		// In search mode, clearing both boxes only leaves the search; the group does not change.
		if (tAdapter != null) {
			searchEditText.setText("");
			headSearchEditText.setText("");
		} else {
			lastShowStaffDetail = false;
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			try {
				// The grandparent is fetched before parentGroup is overwritten. When the parent is
				// the root, the tree stops there and parentGroup is left as it is.
				Group grandParentGroup = contactAO.getGroupParent(String.valueOf(parentGroup.getId()));
				if (parentGroup.getId() == rootGroup.getId()) {
					currentGroup = rootGroup;
					isSubGroup = false; //不是子结点
				} else {
					currentGroup = parentGroup;
					parentGroup = grandParentGroup;
				}
				currentGroupId = currentGroup.getId();
				// Asks the next loader result to restore the scroll position saved when this level
				// was entered.
				restorePosition = true;
				loadGroupContacts();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Jumps straight to the root; isSubGroup and parentGroup are cleared so back navigation starts
	 * over from there.
	 */
	public void goToRootGroup() { //回到根节点目录
		parentGroup = null;
		currentGroup = rootGroup;
		currentGroupId = rootGroup.getId();
		isSubGroup = false;
		loadGroupContacts();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Click positions count the list headers. With two headers, a click at position 5 is
		// adapter item 3.
		int headViewCount = listView.getHeaderViewsCount();
		if (listView.getHeaderViewsCount() > 0) {
			position = position - headViewCount;
		}

		if (tAdapter != null) {
			// In search mode the staff is read from the row's view holder rather than from the
			// position.
			ContactsAdapter.StaffViewHolder viewHolder = (ContactsAdapter.StaffViewHolder) v.getTag();
			Staff staff = viewHolder.staff;
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			Staff curstaff;
			// An empty or "-1" corp id makes the lookup use an empty corp id.
			if (currentCorp == null || TextUtils.isEmpty(currentCorp.getCorpId()) || (TextUtils.equals(currentCorp.getCorpId(), "-1"))) {
				curstaff = contactAO.getSingleStaff("", staff.getId());
			} else {
				curstaff = contactAO.getSingleStaff(currentCorp.getCorpId(), staff.getId());
			}
			// The detail screen opens only when the database finds the staff, and it receives both
			// the staff id and the corp id.
			if (curstaff != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, StaffDetailActivity.class);
				Bundle data = new Bundle();
				data.putString("staffId_extra", staff.getId());
				data.putString("corpId_extra", currentCorp.getCorpId());
				intent.putExtras(data);

				startActivity(intent);
			}
		} else {
			if (groupContactsAdapter.getItemViewType(position) == GroupContactsAdapter.TYPE_GROUP) { // 如果是Group
				lastShowStaffDetail = false;
				// The scroll position is saved before opening a subgroup. onPostExecute pops it
				// when returning to the parent on API levels above 21.
				positions.push(listView.getFirstVisiblePosition());
				// The pixel offset of the partly scrolled first row, which setSelectionFromTop
				// reapplies when returning to the parent.
				positionTop = listView.getChildAt(0).getTop();
				GroupContactsAdapter.GroupViewHolder viewHolder = (GroupContactsAdapter.GroupViewHolder) v.getTag();
				parentGroup = currentGroup;// 保存父级Group
				currentGroup = viewHolder.group; // 新的节点
				currentGroupId = currentGroup.getId();
				isSubGroup = true;
				loadGroupContacts();
			} else { // 是成员项的点击
				try {
					lastShowStaffDetail = true;
					ContactsAdapter.StaffViewHolder viewHolder = (ContactsAdapter.StaffViewHolder) v.getTag();
					Staff staff = viewHolder.staff;
					ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
					Staff curstaff;
					if (currentCorp == null || TextUtils.isEmpty(currentCorp.getCorpId()) || (TextUtils.equals(currentCorp.getCorpId(), "-1"))) {
						curstaff = contactAO.getSingleStaff("", staff.getId());
					} else {
						curstaff = contactAO.getSingleStaff(currentCorp.getCorpId(), staff.getId());
					}
					if (curstaff != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, StaffDetailActivity.class);
						Bundle data = new Bundle();
						data.putString("staffId_extra", staff.getId());
						data.putString("corpId_extra", currentCorp.getCorpId());
						intent.putExtras(data);

						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Refreshes the toolbar after navigation, since isSubGroup may have changed.
			mainActivity.initToolBarMenu();
		}
	}

	/**
	 * Hides the keyboard using the focused view's window token. Exceptions are swallowed, for
	 * example when getActivity returns null after detach.
	 */
	private void hideSoftKeyboard() {
		try {
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the rows for one group off the main thread: a groups section with child group rows, a
	 * staff section with staff rows, and, at the root only, a hint row with the inactive count. It
	 * reads currentCorp and rootGroup when it runs.
	 */
	private class GroupContactLoader extends AsyncTask<Object, Object, List<GroupContact>> {
		@Override
		protected List<GroupContact> doInBackground(Object... params) {
			List<GroupContact> groupContacts = new ArrayList<GroupContact>();
			long currnetGroupId = (Long) params[0];
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			List<Group> groups = null;
			List<Staff> staffs = null;
			// If a query throws, the lists stay null and their sections are skipped; if only the
			// staff query fails, the groups are still shown.
			try {
				groups = contactAO.getGroupChilds(String.valueOf(currnetGroupId));
				staffs = contactAO.getStaffListByGroupId(String.valueOf(currnetGroupId), currentCorp.getCorpId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (groups != null && groups.size() > 0) {
				GroupContact groupContact = new GroupContact();
				groupContact.setType(GroupContactsAdapter.TYPE_SECTION);
				groupContact.setSectionName(mContext.getString(R.string.section_name_group));
				groupContacts.add(groupContact);

				for (Group group : groups) {
					GroupContact groupItem = new GroupContact();
					groupItem.setType(GroupContactsAdapter.TYPE_GROUP);
					groupItem.setGroup(group);
					groupContacts.add(groupItem);
				}
			}

			if (staffs != null && staffs.size() > 0) {
				GroupContact groupContact = new GroupContact();
				groupContact.setType(GroupContactsAdapter.TYPE_SECTION);
				groupContact.setSectionName(mContext.getString(R.string.section_name_staff));
				groupContacts.add(groupContact);

				for (Staff staff : staffs) {
					GroupContact staffItem = new GroupContact();
					staffItem.setType(GroupContactsAdapter.TYPE_STAFF);
					staffItem.setStaff(staff);
					groupContacts.add(staffItem);
				}
			}
			// With currentCorp.getInactive() equal to 3, the hint row shows str_inactive_count
			// formatted with 3.
			if (currnetGroupId == rootGroup.getId()) {
				int inactiveCount = currentCorp.getInactive();
				if (inactiveCount > 0) {
					GroupContact groupContact = new GroupContact();
					groupContact.setType(GroupContactsAdapter.TYPE_SECTION_HINT);
					String inactiveFormat = mContext.getString(R.string.str_inactive_count);
					String inactiveStr = String.format(inactiveFormat, inactiveCount);
					groupContact.setSectionName(inactiveStr);
					groupContacts.add(groupContact);
				}
			}
			return groupContacts;
		}

		@Override
		protected void onPostExecute(List<GroupContact> result) {
			groupContactsAdapter.updateGroupContacts(result);
			// The saved scroll position is restored only above LOLLIPOP (API 21). restorePosition
			// is cleared on every device, so the flag never carries over to a later load.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				// 恢复进入子组前的滚动位置
				if (restorePosition && !positions.isEmpty()) {
					int firstVisiblePosition = positions.pop();
					listView.setSelectionFromTop(firstVisiblePosition, positionTop);
				}
			}
			restorePosition = false;

			// A corp switch finishes here, so the mask shown by onCorpSelected is dismissed.
			if (switchWindow != null && switchWindow.isShowing()) {
				hideSwitchWindow();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Each search box gets its own instance; both end in showSearchResult with the box's full
	 * text.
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
			// Empty text hides both clear buttons and the keyboard; any text shows the buttons.
			// The corpList.size() check guards the header button.
			if (TextUtils.isEmpty(curString)) {
				searchButton.setVisibility(View.GONE);
				if (corpList.size() > 0) {
					headSearchButton.setVisibility(View.GONE);
				}
				hideSoftKeyboard();
			} else {
				searchButton.setVisibility(View.VISIBLE);
				if (corpList.size() > 0) {
					headSearchButton.setVisibility(View.VISIBLE);
				}
			}
			showSearchResult(curString);
		}
	}
}
