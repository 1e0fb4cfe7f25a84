/*
 * Shows the local group chat sessions under one header row per corp, rebuilding the list every
 * time the screen resumes. onResume calls loadGroupSessions, whose GroupSessionLoader reads corps
 * and their group sessions off the main thread and hands a flat row list to onPostExecute.
 * onPostExecute fills the adapter and restores the scroll position saved by the last tap. The add
 * menu item calls addNewGroup, which opens a staff picker for RC_CREATE_GROUP. onActivityResult
 * then sends two or more resolved members to the group preview screen with the user's own id
 * first, or opens a direct chat for exactly one.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.GroupSessionAdapter;
import com.minevex.qiwei.adapter.models.SessionGroup;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.ChatGroupSendRequest;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组会话列表，仅显示群组
 */
public class GroupSessionActivity extends BaseActivity {

	private ListView listView;
	private GroupSessionAdapter groupSessionAdapter;
	private GroupSessionLoader groupSessionLoader;

	private Toolbar toolbar;
	private TextView titleTextView;
	// 选择成员创建群组的 REQUEST CODE
	public static final int RC_CREATE_GROUP = 1;
	private RegProvider regProvider;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_session);
		Tools.addActivity(this);
		initToolbar();
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(onListItemClickListener);
		
		regProvider = ProviderFactory.getRegProvider(this);
		context = this;
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText("群组");
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// 只显示 Toolbar 顶部的 title
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupSessionActivity.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGroupSessions();
	}

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Tools.removeActivity(this);
  }

  /**
	 * 加载本地群组列表
	 */
	private void loadGroupSessions()
	{
		// A running loader is cancelled, so only the newest one delivers rows. Nulling the adapter
		// makes the next onPostExecute build and attach a new adapter instead of calling
		// updateSessions on the old one.
		if (groupSessionLoader!=null) {
			groupSessionLoader.cancel(true);
			groupSessionAdapter = null;
		}
		groupSessionLoader = new GroupSessionLoader();
		groupSessionLoader.execute();
	}
	
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
      try {
        // 类型 1 为企业名称标题行
        if (groupSessionAdapter.getItemViewType(position) != GroupSessionAdapter.SESSION_GROUP_TYPE_CORP) {
          // The first visible row and its pixel offset are saved here. When the chat closes,
          // onResume reloads the list and onPostExecute scrolls back to this spot.
          lastTopPosition = listView.getFirstVisiblePosition();
          positionTop = listView.getChildAt(0).getTop();

          // The session is read from the row view's holder tag, not looked up by position in a
          // list.
          GroupSessionAdapter.GroupSessionHolder holder = (GroupSessionAdapter.GroupSessionHolder) v.getTag();
          Session session = holder.session;
		  Intent intent = new Intent();
		  intent.setClass(GroupSessionActivity.this,ChatActivity.class);
		  Bundle params = new Bundle();
		  params.putParcelable(ChatActivity.SESSION_EXTRA, session);
 	      intent.putExtras(params);
 	      startActivity(intent);

        }
      }catch (Exception e) {}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// One ContactAO serves the corp lookup, the staff lookups and the corp list passed to the
		// preview screen.
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

		//requestCode标示请求的标示 ，resultCode表示有数据
		if (requestCode == RC_CREATE_GROUP && resultCode == RESULT_OK)
		{
			// The picked ids come from StaffSearchActivity under SELECTED_STAFF_IDS_EXTRA, and the
			// corp id under the plain key SELECTED_CORPID.
			ArrayList<String> selectedStaffIds = data.getStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA);
			String s_corpid = data.getStringExtra("SELECTED_CORPID");
			// Kept in a field because dealSingleChat's caller and the preview bundle both use its
			// corp id.
			selectCorp = contactAO.getSingleCorp(s_corpid);

			if(selectedStaffIds.size()>0)
			{
				List<String> alluseridlist = new ArrayList<String>();  //存选中的人和自己的ID
				List<ChatGroupSendRequest.uInfo> selectedUsers = new ArrayList<ChatGroupSendRequest.uInfo>();   //存选中的人
				// Only ids that resolve to a staff member of the selected corp are kept. Missing
				// ids and failed lookups are dropped, so selectedUsers and alluseridlist stay the same
				// length and order.
				for(int k=0;k<selectedStaffIds.size();k++)
				{
					String userid = selectedStaffIds.get(k);

					ChatGroupSendRequest.uInfo user = new ChatGroupSendRequest.uInfo();
          try
          {
          Staff s_staff = contactAO.getSingleStaff(selectCorp.getCorpId(), userid);
          if(s_staff != null)
          {
            user.setUid(s_staff.getId());
            user.setUname(s_staff.getName());

            selectedUsers.add(user);

            alluseridlist.add(userid);
          }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
				}

				// Counts only resolved members. For example, 3 picked ids with 1 unknown gives 2
				// users, which still takes the group path.
				if(selectedUsers.size()>=2)
				{
					// The user's own uid from RegProvider is inserted at index 0. For picked [a,
					// b] the string is built from [me, a, b].
					String meid = regProvider.getString("uid");    //获取自己的ID
					alluseridlist.add(0,meid);
					//自己的ID调到第一个
					String staffidsstring = "";

					// Always true here, because the own id was just added.
					if(alluseridlist.size()>0)
					{
						staffidsstring = StringUtils.listToString(alluseridlist);

					}

					bundle = new Bundle();
					bundle.putString(AddStaffChatPreviewActivity.SELECTED_CORPID,selectCorp.getCorpId());
					bundle.putString(AddStaffChatPreviewActivity.SELECTED_STAFFS,staffidsstring);
					bundle.putInt(AddStaffChatPreviewActivity.SELECTED_OPERTYPE, 11);
					// The full corp list goes along too, not only the selected corp.
					bundle.putParcelableArrayList(AddStaffChatPreviewActivity.SAME_CORPS_EXTRA,
							(ArrayList) contactAO
									.getCorpList());
					Intent intent = new Intent();
					intent.setClass(this,AddStaffChatPreviewActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if(selectedUsers.size()==1)
				{
          try
          {
          Staff s_staff = contactAO.getSingleStaff(selectCorp.getCorpId(), selectedUsers.get(0).getUid());
          if(s_staff != null)
          {
            dealSingleChat(s_staff);
          }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
				}
			}
		}

		// A cancelled result reloads the list whatever the request code was.
		if(resultCode == RESULT_CANCELED)
		{
			loadGroupSessions();
		}


	}

	/**
	 * Set in onActivityResult and read only by that flow.
	 */
	private Corp selectCorp ;
	private AlertDialog warnDialog;
	/**
	 * Opens ChatActivity with a new Session whose sid is the staff id and whose session type is 0.
	 */
	private void dealSingleChat(Staff s_staff) {
		Bundle bundle;
		Session session = new Session();
		session.setSid(s_staff.getId());
		session.setSessionType(0);
		bundle = new Bundle();
		bundle.putParcelable(ChatActivity.SESSION_EXTRA, session);
		Intent intent = new Intent();
		intent.setClass(this,ChatActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Both start at 0, so a reload before any tap scrolls to the top.
	 */
	private int lastTopPosition = 0, positionTop = 0; // 保存上一ListView上次滚动到位置

	/**
	 * Returns the rows in display order: each corp header is followed by that corp's group
	 * sessions.
	 */
	private class GroupSessionLoader extends AsyncTask<Object , Object, List<SessionGroup>>
	{
		@Override
		protected List<SessionGroup> doInBackground(Object... params) {
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
      List<Corp> corps = contactAO.getCorpList();
      MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
      List<SessionGroup> groupSessions = new ArrayList<>();

	    // 加载所有企业下所有群组
      for (Corp corp : corps)
      {
        // The header row is built before the sessions are read, but it is added only when the corp
        // has at least one group session. For example, corp A with groups g1 and g2 and corp B
        // with none give [A header, g1, g2].
        SessionGroup corpSessionGroup = new SessionGroup();
        corpSessionGroup.session = new Session();
        corpSessionGroup.session.setTitle(corp.getShortName());
        corpSessionGroup.type = GroupSessionAdapter.SESSION_GROUP_TYPE_CORP;
        List<Session> corpSessions = messageAO.getGroupSessionsByCorpId(corp.getCorpId());
        if (corpSessions != null && corpSessions.size() > 0)
        {
          groupSessions.add(corpSessionGroup);
          for (Session session : corpSessions)
          {
            SessionGroup sessionGroup = new SessionGroup();
            sessionGroup.session = session;
            sessionGroup.type = GroupSessionAdapter.SESSION_GROUP_TYPE_SESSION;
            groupSessions.add(sessionGroup);
          }
        }
      }

			return groupSessions;
		}
		
		@Override
		protected void onPostExecute(List<SessionGroup> sessions)
		{
			// With no rows, the empty view is shown and the list's adapter is removed.
			if(sessions.size()==0)
    		{
    			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    			groupSessionAdapter = null;
    			listView.setAdapter(null);
    		}
    		else
    		{
    			findViewById(android.R.id.empty).setVisibility(View.GONE);
			if (groupSessionAdapter == null)
			{
			  groupSessionAdapter = new GroupSessionAdapter(GroupSessionActivity.this, R.layout.group_session, sessions);
			  listView.setAdapter(groupSessionAdapter);
			}
			else
			{
			  groupSessionAdapter.updateSessions(sessions);
			}

      // A saved position past the end is clamped to the last row. For example, position 7 with 5
      // rows scrolls to row 4 and keeps the saved pixel offset.
      if (lastTopPosition >= 0)
      {
        if (lastTopPosition <= groupSessionAdapter.getCount() - 1)
        {

          listView.setSelectionFromTop(lastTopPosition, positionTop);
        }
        else
        {
          listView.setSelectionFromTop(groupSessionAdapter.getCount() - 1, positionTop);
        }
      }
    		}

		}
	}

  /**
   * 添加新群组
   */
  public void addNewGroup()
  {

    try
    {
      ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
      List<Corp> corps = contactAO.getCorpList();
      // With no corps, a warning dialog is shown instead of the picker. The dialog is created
      // once, reused, and not shown again while it is already visible.
      if (corps.size() == 0)
      {
        if (warnDialog == null)
        {
          warnDialog = Dialogs.textAlert(this, R.string.msg_no_team, null);
        }
        if (!warnDialog.isShowing())
        {
          warnDialog.show();
        }
      }
      else
      {
        Intent intent = new Intent();
        intent.setClass(context, StaffSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(StaffSearchActivity.SEARCH_TYPE,
            StaffSearchActivity.STAFF_SEARCH_JOIN_GROUP);
        // The picker gets the corp list and this screen's name under COME_IN_ACTIVITY.
        bundle.putParcelableArrayList(StaffSearchActivity.SAME_CORPS_EXTRA, (ArrayList) corps);
        bundle.putString(StaffSearchActivity.COME_IN_ACTIVITY,
            new String("GroupSessionActivity"));
        intent.putExtras(bundle);
        // The picked members come back in onActivityResult under RC_CREATE_GROUP.
        startActivityForResult(intent, RC_CREATE_GROUP);
      }
    }catch (Exception e) {}
  }

	public void onGoBackClick(View view) {
		finish();
	}

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The item is always shown as an action. Its listener returns false, so the click is not
    // marked as consumed.
    MenuItem mMenuItem = menu.add("add");
    mMenuItem.setIcon(R.drawable.ic_share_add);
    mMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        addNewGroup();
        return false;
      }
    });
    MenuItemCompat.setShowAsAction(mMenuItem,
        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    return true;
  }
}
