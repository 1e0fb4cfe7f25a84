/*
 * Shows a corp's whole group hierarchy as a flat indented list and reports the tapped group, with
 * its parent, to a GroupChangedListener. setCurrentCorp starts a background task in which initData
 * and dealData rebuild currentGroups and groupTreeElements in depth-first order, so each group is
 * followed by all of its descendants. If the fragment has no view when loading ends, the result is
 * dropped. Taps look groups up in the same currentGroups list, so they resolve only against the
 * last completed load.
 */
package com.minevex.qiwei.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ContactGroupTreeListAdapter;
import com.minevex.qiwei.adapter.models.GroupTreeElement;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactGroupTreeListFragment extends ListFragment {
	/**
	 * Receives the picked group and its parent; the parent is null when the picked row is the
	 * root.
	 */
	public static interface GroupChangedListener {
		void onGroupChanged(Group currentGroup, Group currentParent);
	}

	public final static String CORP_EXTRA = "corp_extra";

	private Corp currentCorp;

	private Group currentGroup;
	private Group curentParent;

	private View rootView;
	private ListView listView;
	private ContactGroupTreeListAdapter contactGroupTreeListAdapter;
	private GroupTreeLoader groupTreeLoader;
	private Context context;

	private List<Group> currentGroups;

	/**
	 * Set by the host before setCurrentCorp; while it is null, taps only update the fragment's own
	 * fields.
	 */
	public GroupChangedListener groupChangedListener;

	List<GroupTreeElement> treeElements = null;
	List<GroupTreeElement> currentElements = null;
	List<GroupTreeElement> tempElements = null;

	HashMap<String, List<GroupTreeElement>> deleteMap = new HashMap<String, List<GroupTreeElement>>();
	private Group rootGroup = null;
	/**
	 * Replaced on each load and returned as the task result, so the adapter is handed this same
	 * list.
	 */
	List<GroupTreeElement> groupTreeElements = new ArrayList<GroupTreeElement>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_treelist, null);
		rootView = view;
		listView = (ListView) view.findViewById(android.R.id.list);
		return view;
	}

	/**
	 * Resolves the row's id and parent id through getGroupById. A parent id of 0 marks the root
	 * row, so the parent is reported as null there.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GroupTreeElement groupTreeElement = contactGroupTreeListAdapter
				.getItem(position);
		currentGroup = getGroupById(groupTreeElement.getId());
		curentParent = getGroupById(groupTreeElement.getParentId());
		if (this.groupChangedListener != null) {
			if (groupTreeElement.getParentId() == 0) {
				curentParent = null;
			}
			this.groupChangedListener.onGroupChanged(currentGroup,
					curentParent);
		}
	}

	public void setCurrentCorp(Corp corp) {
		this.currentCorp = corp;
		loadGroupTrees();
	}

	/**
	 * Cancelling the running task keeps its onPostExecute from running, so an older corp's tree
	 * cannot overwrite a newer one.
	 */
	private void loadGroupTrees() {
		if (groupTreeLoader != null) {
			groupTreeLoader.cancel(true);
			groupTreeLoader = null;
		}
		groupTreeLoader = new GroupTreeLoader();
		groupTreeLoader.execute(this.currentCorp, this);
	}

	private class GroupTreeLoader extends
			AsyncTask<Object, Object, List<GroupTreeElement>> {

		@Override
		protected List<GroupTreeElement> doInBackground(Object... params) {
			return initData();
		}

		/**
		 * An empty result never creates the adapter; it only clears an adapter that already
		 * exists.
		 */
		@Override
		protected void onPostExecute(List<GroupTreeElement> result) {
			if (getActivity() == null || getView() == null) {
				return;
			}
			if (result.size() > 0) {
				if (contactGroupTreeListAdapter == null) {
					contactGroupTreeListAdapter = new ContactGroupTreeListAdapter(
							getActivity(), R.layout.group_tree_item, result);
					getListView().setAdapter(contactGroupTreeListAdapter);
				} else {
					contactGroupTreeListAdapter.updateGroupTrees(result);
				}
			} else if (contactGroupTreeListAdapter != null) {
				contactGroupTreeListAdapter.updateGroupTrees(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Adds the root row at level 0 with parent id 0, then the rest of the tree below it. On an
	 * exception the rows added so far are returned, so a missing base group yields an empty list.
	 */
	private List<GroupTreeElement> initData() {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		try {
			this.currentGroups = new ArrayList<Group>();
			groupTreeElements = new ArrayList<GroupTreeElement>();
			rootGroup = contactAO.getGroupOfCorpBase(currentCorp.getCorpId());

			GroupTreeElement rootElement = new GroupTreeElement();
			rootElement.setLevel(0);
			rootElement.setTitle(rootGroup.getName());
			rootElement.setId(rootGroup.getId());
			rootElement.setParentId(0);
			groupTreeElements.add(rootElement);
			currentGroups.add(rootGroup);

			dealData(rootGroup.getId(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupTreeElements;
	}

	// Recursively adds the child groups of pid one level deeper
	private void dealData(long pid, int level) throws Exception {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Group> sonGroups = contactAO.getGroupChilds(String.valueOf(pid));
		if (sonGroups != null && sonGroups.size() > 0) {
			// level rises once per call that finds children: R's children get 1 and their children
			// 2. Recursing before the next sibling orders the rows as R, A, A1, A2, B.
			level = level + 1;
			for (Group sonGroup : sonGroups) {
				currentGroups.add(sonGroup);

				GroupTreeElement treeElement = new GroupTreeElement();
				treeElement.setTitle(sonGroup.getName());
				treeElement.setId(sonGroup.getId());
				treeElement.setLevel(level);
				treeElement.setParentId(sonGroup.getParentId());
				groupTreeElements.add(treeElement);
				dealData(sonGroup.getId(), level);
			}
		}
	}

	/**
	 * Linear scan of the loaded groups; it returns null for an id that was not loaded, such as
	 * parent id 0.
	 */
	private Group getGroupById(long id) {
		int num = currentGroups.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if (currentGroups.get(i).getId() == id) {
					return currentGroups.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first loaded group whose parent id equals id, that is, that group's first child
	 * in load order, or null if there is none.
	 */
	private Group getParentGroupById(long id) {
		int num = currentGroups.size();
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				if (currentGroups.get(i).getParentId() == id) {
					return currentGroups.get(i);
				}
			}
		}
		return null;
	}
}
