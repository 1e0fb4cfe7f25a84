/*
 * Browses a corp's group hierarchy one level at a time. The list shows the child groups and then
 * the staff of the group whose id is in currentGroupId, each block under a section row. Tapping a
 * group row goes down into it and tapping a staff row opens the staff detail screen. The toolbar
 * arrow, the back key and the go-back view climb through goToParentGroup until the root group is
 * shown, and then finish. Every move sets curentGroup, parentGroup and currentGroupId before
 * calling loadGroupContacts, whose background task reads the database and then rebuilds the list
 * and navigation labels on the UI thread.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ContactsAdapter;
import com.minevex.qiwei.adapter.GroupContactsAdapter;
import com.minevex.qiwei.adapter.models.GroupContact;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@SuppressWarnings("deprecation")
public class ContactGroupActivity extends BaseFragmentActivity
		implements ContactGroupTreeListFragment.GroupChangedListener {
	/**
	 * Key for the Corp parcelable in the launching intent; onCreate reads it and its short name
	 * with no null check, so the extra is required.
	 */
	public final static String CURRENT_CORP_EXTRA = "current_corp_extra";
	public final static String CUREENT_GROUP_EXTRA = "current_group_extra";
	private Group curentGroup; // current group
	private Group parentGroup; // parent group
	/**
	 * Its id is where climbing stops: once currentGroupId equals it, the back actions finish the
	 * screen instead.
	 */
	private Group rootGroup; // corp

	private Corp currentCorp;
	private GroupContactsAdapter groupContactsAdapter;
	private GroupContactLoader groupContactLoader;
	private ListView listView;
	/**
	 * Passed to each load and compared with the root id by every back action; it stays 0 when the
	 * base group lookup fails.
	 */
	private long currentGroupId;
	private Button parentTextView;
	private ImageView parentImageView;
	private View rootView;
	private TextView currentTextView;
	private ImageView currentImageView;
	private TextView titleTextView;

	/**
	 * True after a move down or a pick from the tree, so the reload does not pop a saved scroll
	 * position; false after a climb, so one is popped and restored.
	 */
	private boolean goSubGroups;

	/**
	 * Pixel offset of the top visible row, overwritten on each descent and applied with whichever
	 * position is popped next.
	 */
	private int positionTop = 0;

	private Toolbar toolbar;

	private boolean lastShowStaffDetail;

	/**
	 * One entry is pushed per group-row tap and at most one is popped per reload that follows a
	 * climb.
	 */
	private Stack<Integer> positions;

	/**
	 * Loads the corp's base group synchronously and closes the screen if none comes back, whether
	 * the lookup returned null or threw. Otherwise it installs row click handling and starts the
	 * first load for the root group.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact);

		Tools.addActivity(this);

		initToolbar();
		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		positions = new Stack<Integer>();

		this.currentCorp = data.getParcelable(CURRENT_CORP_EXTRA);
		titleTextView.setText(currentCorp.getShortName());
		parentTextView = (Button) findViewById(R.id.parentGroupTextView);
		parentImageView = (ImageView) findViewById(R.id.groupFirstLevelBtn);
		currentTextView = (TextView) findViewById(R.id.currentGroupTextView);
		currentImageView = (ImageView) findViewById(R.id.groupSecondLevelBtn);

		currentGroupId = 0;
		// load data from database

		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		try {
			this.rootGroup = contactAO
					.getGroupOfCorpBase(currentCorp.getCorpId());
			this.parentGroup = null;
			this.curentGroup = rootGroup;
			if (this.curentGroup != null) {
				currentGroupId = curentGroup.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rootGroup == null) {
			finish();
		} else {
			listView = (ListView) findViewById(R.id.groupContactListview);
			View emptyView = this.findViewById(android.R.id.empty);
			listView.setEmptyView(emptyView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The adapter's view type for the row picks the branch, so section rows fall
					// into the staff branch, where their tag cast throws and is caught.
					if (groupContactsAdapter.getItemViewType(position) == GroupContactsAdapter.TYPE_GROUP) {
						lastShowStaffDetail = false;
						positions.push(listView.getFirstVisiblePosition());
						// getChildAt(0) is the topmost visible row; its top can be negative when
						// it is partly scrolled off, and setSelectionFromTop later reproduces that
						// offset.
						positionTop = listView.getChildAt(0).getTop();
						GroupContactsAdapter.GroupViewHolder viewHolder = (GroupContactsAdapter.GroupViewHolder) v
								.getTag();
						// The group being left becomes the parent, so the next climb returns to
						// it.
						parentGroup = curentGroup;
						curentGroup = viewHolder.group;
						currentGroupId = curentGroup.getId();
						goSubGroups = true;
						loadGroupContacts();
					} else {
						// show staff detail;
						try {
							goSubGroups = false;
							lastShowStaffDetail = true;
							ContactsAdapter.StaffViewHolder viewHolder = (ContactsAdapter.StaffViewHolder) v
									.getTag();
							Staff staff = viewHolder.staff;
							ContactAO contactAO = new ContactAO(
									ProviderFactory.getConn());
							Staff curstaff = null;
							// A missing, empty or "-1" corp id looks the staff up with an empty
							// corp id. Any exception in this branch is caught and printed, so no
							// detail screen opens.
							if (currentCorp == null
									|| TextUtils.isEmpty(currentCorp
											.getCorpId())
									|| TextUtils.equals(
											currentCorp.getCorpId(), "-1")) {
								curstaff = contactAO.getSingleStaff("",
										staff.getId());
							} else {
								curstaff = contactAO.getSingleStaff(
										currentCorp.getCorpId(),
										staff.getId());
							}
							// The detail screen opens only when a staff record exists for the
							// chosen corp id. Its extras carry the tapped row's staff id and the
							// corp id, not fields of the looked-up record.
							if (curstaff != null) {
								Intent intent = new Intent();
								intent.setClass(ContactGroupActivity.this,
										StaffDetailActivity.class);
								Bundle data = new Bundle();
								data.putString(
										"staffId_extra",
										staff.getId());
								data.putString(
										"corpId_extra",
										currentCorp.getCorpId());
								intent.putExtras(data);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			loadGroupContacts();
		}
	}

	/**
	 * Hides the latest-use-time view, leaves the title to chatTitleTextView, and makes the
	 * navigation arrow climb one level unless the root group is showing. The rootGroup null check
	 * lets the arrow simply finish when no base group was loaded.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar
				.findViewById(R.id.chatTitleTextView);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		// 设置是否显示返回箭头
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rootGroup != null
						&& currentGroupId != rootGroup.getId()) {
					goToParentGroup();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Jumps straight to any group with the parent given by the caller rather than read from the
	 * database, then reloads; the positions stack is not touched.
	 */
	private void showGroup(Group selectedGroup, Group currentParent) {
		this.parentGroup = currentParent;
		
		this.curentGroup = selectedGroup;
		this.currentGroupId = curentGroup.getId();
		loadGroupContacts();
	}

	/**
	 * Returns to the root group from any depth in one step, clearing the parent so no parent label
	 * is shown.
	 */
	public void onCorpClicked(View view) {
		Log.d("ContactGroupActivity", "onCorpClicked");
		parentGroup = null;
		this.curentGroup = rootGroup;
		this.currentGroupId = rootGroup.getId();
		loadGroupContacts();
	}

	/**
	 * Shows the corp's group tree over the list; a group picked there is shown (onGroupChanged).
	 */
	public void onTreeClicked(View v) {
		ContactGroupTreeListFragment tree = new ContactGroupTreeListFragment();
		tree.groupChangedListener = this;
		// commitNow runs the transaction at once, so the fragment's view exists before
		// setCurrentCorp starts its background load. The listener is set first so that a picked
		// group reports back to onGroupChanged.
		getSupportFragmentManager().beginTransaction().replace(R.id.groupTreeContainer, tree).commitNow();
		tree.setCurrentCorp(currentCorp);
	}

	public void onParentGroupClicked(View view) {
		goToParentGroup();
	}

	/**
	 * Same rule as the back key; it reads rootGroup without a check, which holds once onCreate did
	 * not finish.
	 */
	public void onGoBackClick(View view) {
		if (currentGroupId != rootGroup.getId()) {
			goToParentGroup();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	/**
	 * A cancelled AsyncTask does not run onPostExecute, so only the newest group's rows reach the
	 * list even if an older query finishes later. The id and the context travel as Object
	 * parameters and are cast back in doInBackground.
	 */
	private void loadGroupContacts() {
		if (groupContactLoader != null) {
			groupContactLoader.cancel(true);
			groupContactLoader = null;
		}
		groupContactLoader = new GroupContactLoader();
		groupContactLoader.execute(this.currentGroupId,
				(Context) ContactGroupActivity.this);
	}

	/**
	 * A parent id of 0 marks a group with no parent. So the parent label shows only when
	 * parentGroup itself has a parent, and the current label only when curentGroup does.
	 */
	public void updateNavTextView() {
		// display or hide parent
		parentImageView.setVisibility(View.GONE);
		parentTextView.setVisibility(View.GONE);
		if (parentGroup != null && parentGroup.getParentId() != 0) {
			parentImageView.setVisibility(View.VISIBLE);
			parentTextView.setVisibility(View.VISIBLE);
			String parentName = String.format("%1$s", parentGroup.getName());
			parentTextView.setText(parentName);
		}
		// set current group
		if (curentGroup != null && curentGroup.getParentId() != 0) {
			currentTextView.setVisibility(View.VISIBLE);
			currentTextView.setText(curentGroup.getName());
		} else {
			currentTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Climbs one level. With root R > A > B and B showing (parent A), A is not R, so A becomes
	 * current and A's database parent becomes the parent. One more climb finds the parent equal to
	 * R, so R is shown with a null parent. If parentGroup is null, the exception is caught and
	 * printed and the screen stays where it is.
	 */
	private void goToParentGroup() {
		goSubGroups = false;
		lastShowStaffDetail = false;
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		try {
			Group gParent = contactAO.getGroupParent(String
					.valueOf(parentGroup.getId()));
			if (parentGroup.getId() == rootGroup.getId()) {
				parentGroup = null;
				curentGroup = rootGroup;
			} else {
				curentGroup = parentGroup;
				parentGroup = gParent;
			}

			currentGroupId = curentGroup.getId();
			loadGroupContacts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * At a sub-group the back key climbs instead of leaving; only at the root does the default
	 * back handling run.
	 */
	@Override
	public void onBackPressed() {
		if (currentGroupId != rootGroup.getId()) {
			goToParentGroup();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Opens staff search for this corp, passing the corp parcelable and a search type of -2.
	 */
	public void onShowSearchViewClicked() {
		Intent intent = new Intent();
		intent.setClass(this, StaffSearchActivity.class);
		Bundle data = new Bundle();
		data.putParcelable("corp_extra", currentCorp);
		data.putInt("search_type", -2);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Removes the tree fragment with an ordinary asynchronous commit and shows the picked group.
	 * goSubGroups is set so the reload does not pop a saved scroll position, even though nothing
	 * was pushed.
	 */
	@Override
	public void onGroupChanged(Group currentGroup, Group currentParent) {
		getSupportFragmentManager().beginTransaction()
				.remove(getSupportFragmentManager().findFragmentById(R.id.groupTreeContainer)).commit();
		goSubGroups = true;
		showGroup(currentGroup, currentParent);
	}

	/**
	 * Builds one flat row list: a group section row followed by the child groups, then a staff
	 * section row followed by the staff. A section is left out when it has no entries, so 2 child
	 * groups and 3 staff give 7 rows, and no children and no staff give an empty list that lets
	 * the empty view show.
	 */
	private class GroupContactLoader extends
			AsyncTask<Object, Object, List<GroupContact>> {
		@Override
		protected List<GroupContact> doInBackground(Object... params) {
			List<GroupContact> groupContacts = new ArrayList<GroupContact>();
			long currnetGroupId = (Long) params[0];
			Context context = (Context) params[1];
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			List<Group> groups = null;
			List<Staff> staffs = null;
			try {
				// get childs group and staffs of current group
				groups = contactAO.getGroupChilds(String
						.valueOf(currnetGroupId));
				// Both queries share one try block, so a failure in the group query also leaves
				// staffs null and the result empty.
				staffs = contactAO.getStaffListByGroupId(
						String.valueOf(currnetGroupId), currentCorp.getCorpId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (groups != null && groups.size() > 0) {
				GroupContact groupContact = new GroupContact();
				groupContact.setType(GroupContactsAdapter.TYPE_SECTION);
				groupContact.setSectionName(context
						.getString(R.string.section_name_group));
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
				groupContact.setSectionName(context
						.getString(R.string.section_name_staff));
				groupContacts.add(groupContact);
				for (Staff staff : staffs) {
					GroupContact staffItem = new GroupContact();
					staffItem.setType(GroupContactsAdapter.TYPE_STAFF);
					staffItem.setStaff(staff);
					groupContacts.add(staffItem);
				}
			}

			return groupContacts;
		}

		@Override
		protected void onPostExecute(List<GroupContact> result) {
			if (groupContactsAdapter == null) {
				groupContactsAdapter = new GroupContactsAdapter(
						ContactGroupActivity.this, result);
				listView.setAdapter(groupContactsAdapter);
			} else {
				groupContactsAdapter.updateGroupContacts(result);
			}
			updateNavTextView();
			// listview show the last pos
			if (!goSubGroups && !positions.isEmpty()) {
				int firstVisiblePosition = positions.pop();
				listView.setSelectionFromTop(firstVisiblePosition, positionTop);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Adds a single search item that is always shown in the toolbar and opens the staff search.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("search");
		item.setIcon(R.drawable.ic_contact_search);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onShowSearchViewClicked();
				return false;
			}
		});
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
}
