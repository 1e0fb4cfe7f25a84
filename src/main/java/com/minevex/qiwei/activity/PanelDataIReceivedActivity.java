/*
 * Shows, for one panel and date range, the counts per team and per staff member, and lets the user
 * drill down through nested teams. A stack of visited groups holds the navigation path. Each step
 * loads the group's sub-groups and staff from the local contact database in a background task,
 * caches them, then sends a count request for the ids in needShowGroupIds. The success callback
 * turns the response into a flat list of section, group and staff rows. Tapping a row either
 * descends into a group, shows an alert for a zero count, or opens WorkLogSentActivity; Back and
 * the breadcrumb buttons pop the stack and reload the parent.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.PanelDataIReceivedAdapter;
import com.minevex.qiwei.adapter.models.PanelDataIReceivedItem;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.GetPanelDataCountRequest;
import com.minevex.qiwei.http.models.GetPanelDataCountResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.GetPanelDataCountHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.MyDateUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PanelDataIReceivedActivity extends PanelDataListActivity {

	/**
	 * Set to false when the root level has no groups, whether that comes from the cache or from
	 * the loader.
	 */
	public boolean hasRightReceivePanelData = true;

	// 最顶层group
	public Group rootGroup;
	// 记录当前已经展示的团队
	public Stack<Group> showedGroups;

	// 用于存放GroupInfo，这样来避免每次需要向ContactAO进行查询
	public HashMap<Long, GroupInfo> groupInfoHashMap;
	// 用于存放Group基本信息，供查询使用
	public HashMap<Long, Group> groupBasicInfoHashMap;
	// 存放所有的联系人，用于获取联系人头像等信息
	public HashMap<String, Staff> staffMap;
	public ContactAO contactAO;
	public RegProvider regProvider;

	/**
	 * Sent as the group list of each count request; the loader replaces it with its own list, and
	 * showRootGroup replaces it with the cached root's sub-group ids.
	 */
	public List<Long> needShowGroupIds = new ArrayList<Long>();

	public ImageView groupFirstLevelBtn;
	public ImageView groupSecondLevelBtn;
	public Button parentGroupTextView;
	public TextView currentGroupTextView;
	/**
	 * Kept equal to the top of showedGroups by the navigation methods; id 0 marks the root level.
	 */
	public Group currentGroup;
	/**
	 * Created on the first result, so later results only swap the adapter's items.
	 */
	public PanelDataIReceivedAdapter receivedAdapter;
	// The group and staff counts, shown above the superclass's list in its listViewContainer.
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactAO = new ContactAO(ProviderFactory.getConn());
		regProvider = ProviderFactory.getRegProvider();

		// If the staff lookup throws, staffMap stays null.
		try {
			staffMap = contactAO.getStaffMap(corpId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView = new NoScrollListView(this);
		((LinearLayout) findViewById(R.id.listViewContainer)).addView(listView, 0);
		// Row taps go to selectItem, which acts on the row's view type.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// The 1dp divider is converted to pixels for this screen's density.
		listView.setDividerHeight(Tools.dip2px(this, 1.0F));
		groupFirstLevelBtn = (ImageView) findViewById(R.id.groupFirstLevelBtn);
		groupSecondLevelBtn = (ImageView) findViewById(R.id.groupSecondLevelBtn);
		parentGroupTextView = (Button) findViewById(R.id.parentGroupTextView);
		currentGroupTextView = (TextView) findViewById(R.id.currentGroupTextView);

		groupInfoHashMap = new HashMap<Long, GroupInfo>();
		groupBasicInfoHashMap = new HashMap<Long, Group>();
		showedGroups = new Stack<Group>();
		// The root is a synthetic group with id 0, registered in groupBasicInfoHashMap so id 0
		// resolves like any loaded group.
		rootGroup = new Group();
		rootGroup.setId(0);
		rootGroup.setName("团队");
		currentGroup = rootGroup;
		groupBasicInfoHashMap.put(0l, rootGroup);

		// When either end of the range is 0, the range defaults to the first day of the current
		// month through the end of today.
		if (startTimeStamp == 0 || endTimeStamp == 0) {
			startTimeStamp = MyDateUtils.getFirstDayInCurrentMonthTimeStamp();
			endTimeStamp = MyDateUtils.getTodayEndTimestamp();
		}
		mDatePicker.setSpecifyTimestamp(startTimeStamp, endTimeStamp);

		// showedGroups is still empty here, so showRootGroup's size check passes and, with an
		// empty cache, the first load starts.
		showRootGroup();
	}

	/**
	 * Each call starts a new MyGroupLoader for the current group; its results are applied on the
	 * UI thread in onPostExecute.
	 */
	public void loadGroup() {
		MyGroupLoader myGroupLoader = new MyGroupLoader();
		myGroupLoader.execute(currentGroup.getId());
	}

	public void showRootGroup() {
		// Does nothing when already at the root (stack size 1), so tapping the corp button there
		// triggers no reload.
		if (showedGroups.size() != 1) {
			showedGroups.clear();
			showedGroups.push(rootGroup);
			currentGroup = rootGroup;
			updateThreePartContainer();
			// A cached root skips the database: its sub-group ids become the request's group list,
			// or an empty list is shown when it has none.
			GroupInfo groupInfo = groupInfoHashMap.get(rootGroup.getId());
			if (groupInfo == null) {
				loadGroup();
			} else {
				needShowGroupIds = groupInfo.getSubGroupIds();
				if (needShowGroupIds.size() == 0) {
					hasRightReceivePanelData = false;
					showPanelCountData(new ArrayList<PanelDataIReceivedItem>());
				} else {
					onDateSelected(startTimeStamp, endTimeStamp);
				}
			}
		}
	}

	public void updateThreePartContainer() {
		// Sets the breadcrumb by depth. At the root everything is hidden; one level down shows the
		// first-level button and the current name. From three levels down it also shows the second
		// button and the parent name, taken from the entry below the top; e.g. stack [root, A, B]
		// shows parent A and current B.
		if (showedGroups.size() == 1) {
			groupFirstLevelBtn.setVisibility(View.GONE);
			groupSecondLevelBtn.setVisibility(View.GONE);
			parentGroupTextView.setVisibility(View.GONE);
			currentGroupTextView.setVisibility(View.GONE);
		}
		if (showedGroups.size() == 2) {
			groupFirstLevelBtn.setVisibility(View.VISIBLE);
			groupSecondLevelBtn.setVisibility(View.GONE);
			parentGroupTextView.setVisibility(View.GONE);
			currentGroupTextView.setVisibility(View.VISIBLE);
			currentGroupTextView.setText(currentGroup.getName());
		}

		if (showedGroups.size() >= 3) {
			groupFirstLevelBtn.setVisibility(View.VISIBLE);
			groupSecondLevelBtn.setVisibility(View.VISIBLE);
			parentGroupTextView.setVisibility(View.VISIBLE);
			currentGroupTextView.setVisibility(View.VISIBLE);
			currentGroupTextView.setText(currentGroup.getName());
			parentGroupTextView.setText(showedGroups
					.get(showedGroups.size() - 2).getName());
		}
	}

	/**
	 * The id must be in groupBasicInfoHashMap, which holds the root and every group the loader has
	 * returned. Pushing before the load keeps the breadcrumb in step with the request.
	 */
	public void showGroupInfo(long groupId) {
		currentGroup = groupBasicInfoHashMap.get(groupId);
		showedGroups.push(currentGroup);
		updateThreePartContainer();
		loadGroup();
	}

	public void showParentGroup() {
		// Pops the current group and then its parent, because showGroupInfo pushes the parent
		// again. For example, [root, A, B] becomes [root, A] and reloads A, while [root, A]
		// becomes [root] and reloads the root.
		if (showedGroups.size() > 1) {
			showedGroups.pop();
			Group parentGroup = showedGroups.get(showedGroups.size() - 1);
			showedGroups.pop();
			showGroupInfo(parentGroup.getId());
		}
	}

	/**
	 * The loader registers every sub-group in groupBasicInfoHashMap so section names can be looked
	 * up later. If the staff query throws, subStaffs stays null.
	 */
	public GroupInfo getGroupInfo(long groupId) {
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.subGroups = contactAO.getSubGroups(groupId);
		try {
			groupInfo.subStaffs = contactAO.getStaffListByGroupId("" + groupId,
					corpId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return groupInfo;
	}

	@Override
	public void onDateSelected(long startTime, long endTime) {
		// The range is stored so later navigation reloads reuse it; preProcessHttpResult dismisses
		// the dialog.
		startTimeStamp = startTime;
		endTimeStamp = endTime;
		statisticsDialog.show();
		GetPanelDataCountRequest request = new GetPanelDataCountRequest();
		request.setToken(regProvider.getString("token"));
		request.setCorpId(corpId);
		request.setPanelId(panelId);
		request.setStartTimestamp(startTimeStamp);
		request.setEndTimestamp(endTimeStamp);
		// The ids are whatever the loader or showRootGroup last put in needShowGroupIds.
		request.setGroupIds(needShowGroupIds);

		GetPanelDataCountHttpRequest httpRequest = new GetPanelDataCountHttpRequest(null,
				this);
		httpRequest.startGetPanelDataCount(request);
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		// 80 is the same type registered in initNeedProcessedHttpTypes.
		if (event.httpEventType == 80) {

			HttpResponse httpResponse = (HttpResponse) event.object;
			LinkedList<GetPanelDataCountResponse.GetPanelDataCountResponseData> dataList = (LinkedList<GetPanelDataCountResponse.GetPanelDataCountResponseData>) httpResponse
					.getResponseData();
			// A null payload is treated as no data and yields an empty list.
			if (dataList == null) {
				dataList = new LinkedList<GetPanelDataCountResponse.GetPanelDataCountResponseData>();
			}
			ArrayList<PanelDataIReceivedItem> items = new ArrayList<PanelDataIReceivedItem>();
			for (GetPanelDataCountResponse.GetPanelDataCountResponseData data : dataList) {
				long groupId = data.getGroupId();

				PanelDataIReceivedItem sectionItem = new PanelDataIReceivedItem();
				// Row types are 0 for a section header, 1 for a sub-group and 2 for a staff
				// member; selectItem relies on these values.
				sectionItem.type = 0;
				// Entries for group id 0 list staff rows straight from the response, in response
				// order, under a blank header; an unknown staff id gives a null staff.
				if (groupId == 0) {
					sectionItem.sectionName = "  ";
					items.add(sectionItem);
					for (GetPanelDataCountResponse.GetPanelDataCountResponseStaffData staffDataInfo : data
							.getDataInfo()) {
						PanelDataIReceivedItem staffItem = new PanelDataIReceivedItem();
						staffItem.staff = staffMap.get(staffDataInfo
								.getStaffId());
						staffItem.count = staffDataInfo.getCount();
						staffItem.type = 2;
						items.add(staffItem);
					}
				} else {
					// The section name needs the group to be in groupBasicInfoHashMap, which the
					// loader fills.
					sectionItem.sectionName = groupBasicInfoHashMap
							.get(groupId).getName();
					items.add(sectionItem);
					LinkedList<GetPanelDataCountResponse.GetPanelDataCountResponseStaffData> subGroups = data
							.getSubGroups();
					// Sub-group counts are keyed by the id's string form, so the lookup below uses
					// "" + id.
					HashMap<String, Integer> subGroupMap = new HashMap<String, Integer>();
					if (subGroups != null && subGroups.size() > 0) {
						for (GetPanelDataCountResponse.GetPanelDataCountResponseStaffData groupData : subGroups) {
							subGroupMap.put(groupData.getGroupId(),
									groupData.getCount());
						}
					}

					GroupInfo groupInfo = groupInfoHashMap.get(groupId);
					// Every cached sub-group gets a row even without a count in the response. For
					// example, sub-groups 12 and 15 with a response entry only for "12" with count
					// 3 give rows 12 → 3 and 15 → 0.
					if (groupInfo.subGroups.size() > 0) {
						for (Group group : groupInfo.subGroups) {
							PanelDataIReceivedItem groupItem = new PanelDataIReceivedItem();
							groupItem.group = group;

							Integer tCount = subGroupMap.get("" + group.getId());
							if (tCount == null) {
								tCount = 0;
							}

							groupItem.count = tCount;
							groupItem.type = 1;
							items.add(groupItem);
						}
					}

					HashMap<String, Integer> staffPanelCountMap = new HashMap<String, Integer>();
					for (GetPanelDataCountResponse.GetPanelDataCountResponseStaffData staffDataInfo : data
							.getDataInfo()) {
						staffPanelCountMap.put(staffDataInfo.getStaffId(),
								staffDataInfo.getCount());
					}

					// Staff rows follow this group's cached member list, not the response, so
					// members without data show 0 and response entries for other staff are
					// dropped.
					for (Staff staff : groupInfo.subStaffs) {
						PanelDataIReceivedItem staffItem = new PanelDataIReceivedItem();
						staffItem.staff = staffMap.get(staff.getId());
						staffItem.count = staffPanelCountMap.get(staff.getId()) == null ? 0
								: staffPanelCountMap.get(staff.getId());
						staffItem.type = 2;
						items.add(staffItem);
					}
				}
			}
			showPanelCountData(items);
			initSubTitle();
		}
	}

	public void showPanelCountData(ArrayList<PanelDataIReceivedItem> items) {
		// Creates the adapter on the first call and binds it to the list; later calls only replace
		// its items.
		if (receivedAdapter == null) {
			receivedAdapter = new PanelDataIReceivedAdapter(this,
					R.layout.received_work_log_count_item, items);
			listView.setAdapter(receivedAdapter);
		} else {
			receivedAdapter.updateItems(items);
		}
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		// Registers type 80, the one processHttpSuccess handles, alongside the superclass's types.
		needProcessedHttpTypes.add(80);
	}

	@Override
	public void preProcessHttpResult(HttpEvent event) {
		// Dismisses the dialog only when it is showing.
		if (statisticsDialog.isShowing()) {
			statisticsDialog.dismiss();
		}
	}

	class MyGroupLoader extends AsyncTask<Long, Object, List<Group>> {
		// Filled off the UI thread and copied into the shared fields in onPostExecute.
		private final List<Long> loadedGroupIds = new ArrayList<Long>();
		private final HashMap<Long, GroupInfo> loadedGroupInfos = new HashMap<Long, GroupInfo>();

		@Override
		protected List<Group> doInBackground(Long... params) {
			loadedGroupIds.clear();
			Long parentGroupId = params[0];
			List<Group> groups;
			// Id 0 means the root, which lists the user's groups in the corp instead of running a
			// sub-group query.
			if (parentGroupId == 0) {
				groups = contactAO.getAllMyGroupInCorp(corpId);
			} else {
				groups = contactAO.getSubGroups(parentGroupId);
			}

			List<Group> shouldShowSubGroups = new ArrayList<Group>();
			for (Group group : groups) {
				// Each listed group's own sub-groups and staff are cached too, so response entries
				// for these groups find their GroupInfo in processHttpSuccess.
				GroupInfo groupInfo = getGroupInfo(group.getId());
				if (parentGroupId == 0) {
					loadedGroupIds.add(group.getId());
				}
				shouldShowSubGroups.add(group);
				loadedGroupInfos.put(group.getId(), groupInfo);
			}
			// The parent's own GroupInfo lists exactly the groups returned above; the root gets an
			// empty staff list.
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.subGroups = shouldShowSubGroups;
			if (parentGroupId == 0) {
				groupInfo.subStaffs = new ArrayList<Staff>();
				loadedGroupInfos.put(0l, groupInfo);
			} else {
				try {
					groupInfo.subStaffs = (contactAO
							.getStaffListByGroupId("" + parentGroupId, corpId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadedGroupInfos.put(parentGroupId, groupInfo);
			}
			// Below the root, the request covers just the parent group; at the root the list keeps
			// every top-level id until onPostExecute.
			if (parentGroupId != 0) {
				loadedGroupIds.clear();
				loadedGroupIds.add(parentGroupId);
			}
			return shouldShowSubGroups;
		}

		@Override
		protected void onPostExecute(List<Group> groups) {
			// Runs on the UI thread, so the shared caches are written only here and not from the
			// background thread.
			groupInfoHashMap.putAll(loadedGroupInfos);
			for (GroupInfo loadedInfo : loadedGroupInfos.values()) {
				for (Group group : loadedInfo.subGroups) {
					groupBasicInfoHashMap.put(group.getId(), group);
				}
			}
			needShowGroupIds = loadedGroupIds;
			// At the root, the request ids are reset to [0] even when groups were found. With no
			// groups, an empty list is shown first and the request still goes out.
			if(currentGroup.getId() == 0){
				if (groups == null || groups.size() == 0) {
					hasRightReceivePanelData = false;
					showPanelCountData(new ArrayList<PanelDataIReceivedItem>());
				}
				needShowGroupIds.clear();
				needShowGroupIds.add(currentGroup.getId());
				onDateSelected(startTimeStamp, endTimeStamp);
			}else{
				GroupInfo groupInfo = groupInfoHashMap.get(currentGroup.getId());
				// Below the root, a group with neither sub-groups nor staff shows an empty list
				// and sends no request.
				if(groupInfo.shouldShow()){
					onDateSelected(startTimeStamp, endTimeStamp);
				}else{
					showPanelCountData(new ArrayList<PanelDataIReceivedItem>());
				}
			}
		}
	}

	public void onParentGroupClicked(View v) {
		showParentGroup();
	}

	public void onCorpClicked(View v) {
		showRootGroup();
	}

	public void selectItem(int position) {
		// Header rows (type 0) ignore taps.
		int type = receivedAdapter.getItemViewType(position);
		if (type == 0) {
			return;
		}
		PanelDataIReceivedItem item = receivedAdapter.getItem(position);
		if (type == 1) {
			showGroupInfo(item.group.getId());
		}
		if (type == 2) {
			int staffPanelDataCount = item.count;
			Staff staff = item.staff;
			// A zero count shows an alert naming the staff member (blank when unknown) instead of
			// opening an empty list.
			if (staffPanelDataCount == 0) {
				Dialogs.textAlert(this, (staff == null ? "" : staff.getName()) + "没有提交任何工作日志", null)
						.show();
			} else {
				// Otherwise the staff member's entries open in WorkLogSentActivity with the same
				// corp, panel and date range.
				Intent intent = new Intent(this, WorkLogSentActivity.class);
				Bundle b = new Bundle();
				b.putString(WorkLogSentActivity.QUERY_MODULE_CORP_ID_EXTRA, corpId);
				b.putLong(WorkLogSentActivity.QUERY_START_TIMESTAMP_EXTRA, startTimeStamp);
				b.putLong(WorkLogSentActivity.QUERY_END_TIMESTAMPEXTRA, endTimeStamp);
				b.putLong(WorkLogSentActivity.QUERY_PANEL_ID_EXTRA, panelId);
				b.putString(WorkLogSentActivity.QUERY_STAFF_ID_EXTRA, staff.getId());
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	/**
	 * Cached contents of one group: its direct sub-groups and its staff, as loaded from the
	 * contact database.
	 */
	public static class GroupInfo {
		public List<Group> subGroups;
		public List<Staff> subStaffs;

		public boolean shouldShow() {
			// True when either list is non-empty; both lists must be non-null.
			return this.subGroups.size() > 0 || this.subStaffs.size() > 0;
		}

		/**
		 * Returns the ids in subGroups order, in a new list that the caller may modify.
		 */
		public List<Long> getSubGroupIds() {
			ArrayList<Long> subIds = new ArrayList<Long>();
			for (Group group : subGroups) {
				subIds.add(group.getId());
			}
			return subIds;
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks up one group level at a time until the root, then leaves the activity as
		// usual.
		if(showedGroups.size() > 1){
			onParentGroupClicked(null);
		}else{
			super.onBackPressed();
		}
	}
}
