/*
 * Shows a preview of staff picked elsewhere and confirms one of three operations chosen by the
 * integer opertype extra: 13 adds them to an existing group session, 11 creates a new group chat
 * through a title and permission popup, and 30 adds them as workflow observers. onCreate reads the
 * extras and turns comma-separated staff id strings into Staff records through ContactAO. These
 * fill a preview list, a parallel uInfo recipient list and a list of current members. The confirm
 * button sends an HTTP request whose results come back through the processHttp callbacks for event
 * types 9 and 76, which dismiss the progress dialog, set the result and finish. Going back reopens
 * StaffSearchActivity for a result and rebuilds the preview from the ids it returns. Several
 * fields are static, so their values are shared by every instance of the activity.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ChatStaffAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.ChatGroupSendRequest;
import com.minevex.qiwei.http.models.ChatGroupSendResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkflowObserveRequest;
import com.minevex.qiwei.http.requests.ChatGroupSendHttpRequest;
import com.minevex.qiwei.http.requests.WorkflowObserveHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddStaffChatPreviewActivity extends BaseActivity {
	private NoScrollListView inStaffListView;
	private Toolbar  toolbar;
	private LinearLayout inStaffFrame;
	private TextView  titleTextView;
	private NoScrollListView previewStaffListView;
	private ChatStaffAdapter previewStaffAddAdpter;
	private ChatStaffAdapter inStaffAddAdapter;
	/**
	 * Staff who will be added or invited. It stays null when the selected-ids extra is null, and
	 * backToPreActivity and onActivityResult expect it to exist.
	 */
	private List<Staff> previewStaffInfoList;
    private List<Staff> addedStaffInfoList;
	public static final String SELECTED_STAFFS = "staffids";
	public static final String IN_STAFFS = "instaffids";

	public static final String SAME_CORPS_EXTRA = "samecorps_extra";
	public static final String CURRENT_SESSION = "sessionId";
	public static final String SELECTED_CORPID = "corpid";
	public static final String SELECTED_OPERTYPE = "opertype";
	public static final String WORKFLOWID  = "workflowid";
	private ProgressDialog creatingGroupProgressDialog;
	/**
	 * Request recipients, built in step with previewStaffInfoList. It is sent as the To list of
	 * both group requests.
	 */
	private List<ChatGroupSendRequest.uInfo> uInfoList;
	private ArrayList<Corp> sameCorps;
	private RegProvider regProvider;
	/**
	 * Static, so these outlive a single instance. onCreate overwrites them each time, and
	 * onActivityResult replaces selectCorpId with the corp id returned from the search screen.
	 */
	private static Session currentSession;
	private static int operateType;
	private static String selectCorpId;
	private static String currentSid;
	private String myselfId;
	/**
	 * Workflow id, 0 when the extra is absent. Observer requests are sent only when it is
	 * positive.
	 */
	private long wfid;
	public String selectuIds;
	public String inuIds;
	private EditText  nameEditText;
	private TextView remainNumber;
	private View groupEventContainer;
	private CheckBox groupEventBox;
	private CheckBox addAttendeeBox;
	private TextView enterBtn;
	private PopupWindow groupPowerSetWindow = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_staff_chat);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
		Tools.addActivity(this);   
		
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// With no extras the activity finishes at once, before any view or list is set up.
		if (data == null) {
			this.finish();
		} else {
			currentSid = data.getString(CURRENT_SESSION);
            selectCorpId = data.getString(SELECTED_CORPID);
		    // getInt returns 0 for a missing key, and 0 matches none of the 11, 13 or 30 branches,
		    // so the confirm button would do nothing.
		    operateType = data.getInt(SELECTED_OPERTYPE);
		    sameCorps = data.getParcelableArrayList(SAME_CORPS_EXTRA);
			wfid = data.getLong(WORKFLOWID , 0);
			
			// Must run after operateType is read, because the toolbar title depends on it.
			initToolbar();
					
			//init Provider object
			regProvider = ProviderFactory.getRegProvider(this);
			// Current user's id. backToPreActivity uses it to leave the user out of the ids sent
			// back to the search screen, and onActivityResult uses it to put the user first in a
			// new group.
			myselfId = regProvider.getString("uid");
			
			inStaffFrame  = (LinearLayout)findViewById(R.id.inStaffFrame);
			inStaffListView = (NoScrollListView)findViewById(R.id.inGroupStaffListViews);
	        previewStaffListView = (NoScrollListView)findViewById(R.id.prepareGroupStaffListViews);
			
			// Tapping a current member opens its detail page, using the Staff stored in the row's
			// view holder. Rows without a holder or staff are ignored.
			inStaffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ChatStaffAdapter.StaffInfoViewHolder viewHolder = (ChatStaffAdapter.StaffInfoViewHolder) view.getTag();
					if (viewHolder != null){
						Staff staff = viewHolder.staff;
						if (staff != null) {
							Intent intent = new Intent();
							intent.setClass(AddStaffChatPreviewActivity.this, StaffDetailActivity.class);
							Bundle data = new Bundle();
							data.putString("corpId_extra", staff.getCorpId());
							data.putString("staffId_extra", staff.getId());
							intent.putExtras(data);
							startActivity(intent);
						}
					}
				}
			});

			// Same detail navigation for the preview rows.
			previewStaffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ChatStaffAdapter.StaffInfoViewHolder viewHolder = (ChatStaffAdapter.StaffInfoViewHolder) view.getTag();
					if (viewHolder != null){
						Staff staff = viewHolder.staff;
						if (staff != null) {
							Intent intent = new Intent();
							intent.setClass(AddStaffChatPreviewActivity.this, StaffDetailActivity.class);
							Bundle data = new Bundle();
							data.putString("corpId_extra", staff.getCorpId());
							data.putString("staffId_extra", staff.getId());
							intent.putExtras(data);
							startActivity(intent);
						}
					}
				}
			});

			TextView previewStaffLabel = (TextView)findViewById(R.id.previewStaffLabel);
			TextView inStaffLabel = (TextView)findViewById(R.id.inStaffLabel);
			// 30: inviting workflow observers
			if(operateType == 30){
				previewStaffLabel.setText(R.string.observer_add_label);
				inStaffLabel.setText(R.string.observer_in_label);
			}

			// 11: creating a new group chat
			if(operateType == 11){
				inStaffFrame.setVisibility(View.GONE);
			}


			MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
             // Reset because the field is static and could still hold the session from an earlier
             // instance. Session type 1 is also the type processHttpSuccess uses to find a newly
             // created group.
             currentSession = null;
             if (currentSid != null) {
                 currentSession = messageAO.getSessionBySidAndSessionType(
                         currentSid, 1);
             }

			// Runs after the list views are found, because both helpers attach adapters to them.
			selectuIds = data.getString(SELECTED_STAFFS);
			dealSeletStaffIds(selectuIds);

			inuIds = data.getString(IN_STAFFS);
			dealInStaffIds(inuIds);
		}

	}

	private void initToolbar(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView)toolbar.findViewById(R.id.chatTitleTextView);
		if(operateType == 30){
			titleTextView.setText("邀请工作流观察者");
		} else {
			titleTextView.setText("添加成员");
		}
		//隐藏最近使用时间
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backToPreActivity();
			}
		});
	}
	

	/**
	 * Looks up each comma-separated id in the selected corp and keeps the found Staff in input
	 * order. For example "a,b,c", where b has no record, gives a preview of a and c and two
	 * matching uInfo entries. An id whose lookup throws is logged and skipped.
	 */
	private void dealSeletStaffIds(String selectIds){
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		if(selectIds != null && selectIds != ""){
			String[] staffIdArry = selectIds.split(",");
			uInfoList = new ArrayList<ChatGroupSendRequest.uInfo>();
			previewStaffInfoList = new ArrayList<Staff>();
			for (int i = 0; i < staffIdArry.length; i++) {
				try {
						Staff selectStaff = contactAO.getSingleStaff(selectCorpId, staffIdArry[i]);
	                    if (selectStaff != null) {
						    ChatGroupSendRequest.uInfo uInfo = new ChatGroupSendRequest.uInfo();
		                    uInfo.setUid(selectStaff.getId());
		                    uInfo.setUname(selectStaff.getName());
		                    uInfoList.add(uInfo);
		                    previewStaffInfoList.add(selectStaff);
	                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			previewStaffAddAdpter = new ChatStaffAdapter(this, R.layout.manager_item, previewStaffInfoList);
			previewStaffListView.setAdapter(previewStaffAddAdpter);
		}

	
	}

	/**
	 * Loads staff who are already members for the upper list. A null or empty string hides that
	 * whole section instead.
	 */
	private void dealInStaffIds(String staffIds){
		if(staffIds != null && !staffIds.equals("")) {
			String[] staffIdArry = staffIds.split(",");
			addedStaffInfoList = new ArrayList<Staff>();
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			for (int i = 0; i < staffIdArry.length; i++) {
				try {
					Staff selectStaff = contactAO.getSingleStaff(selectCorpId, staffIdArry[i]);
					if (selectStaff != null) {
						addedStaffInfoList.add(selectStaff);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			inStaffAddAdapter = new ChatStaffAdapter(this, R.layout.manager_item, addedStaffInfoList);
			inStaffListView.setAdapter(inStaffAddAdapter);
		} else{
			inStaffFrame.setVisibility(View.GONE);
		}
	}

	
	public void onOperGroupChat(View v){
		this.createDialogs();
		// Disabled so the request cannot be sent twice. It is enabled again on an HTTP failure,
		// when no request is sent, or when the group popup is dismissed by a touch.
		findViewById(R.id.add_group_chat_btn).setEnabled(false);
		// 13: add staff to an existing group chat, 11: new group chat, 30: workflow observers
		if(operateType==13){
			// Adding to a group needs the session found in onCreate. Without it nothing is sent.
			if(currentSession != null){
				this.creatingGroupProgressDialog.show();	
				this.creatingGroupProgressDialog.setMessage(getString(R.string.msg_add_staff_to_chat_group));
				this.addChatGroup(currentSession, this.uInfoList);
			}else{
				findViewById(R.id.add_group_chat_btn).setEnabled(true);
			}
		}else if(operateType == 11){
			// For a new group the request is not sent here. It is sent from the popup's enter
			// button once a title is typed.
			this.createGroupPowerSetWindow();
		}else if(operateType == 30){
			if(wfid > 0){
				this.creatingGroupProgressDialog.show();
				this.creatingGroupProgressDialog.setMessage(getString(R.string.http_request_title));
				this.addObserve();
			}else{
				findViewById(R.id.add_group_chat_btn).setEnabled(true);
			}
		}

	}

	/**
	 * Built once and reused on later taps. It is not cancelable, so the user cannot dismiss it
	 * while a request is pending; preProcessHttpResult dismisses it.
	 */
	private void createDialogs(){
		if(this.creatingGroupProgressDialog == null){
			this.creatingGroupProgressDialog = new ProgressDialog(this);			
			this.creatingGroupProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.creatingGroupProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Sends message type 13 with the existing session's title, sid and corp. The recipients are
	 * copied into a new LinkedList, so clearing uInfoList later does not change the request. The
	 * from field carries the stored token.
	 */
	private void addChatGroup(Session session, List<ChatGroupSendRequest.uInfo> uInfos) {
		String token = regProvider.getString("token");
		ChatGroupSendRequest request = new ChatGroupSendRequest();
		request.setFrom(token);
		request.setTitle(session.getTitle());
		request.setSid(session.getSid());
		request.setCorpId(session.getCorpId());
		request.setMsgType(13);
		request.setTo(new LinkedList<ChatGroupSendRequest.uInfo>(uInfos));

		ChatGroupSendHttpRequest sendHttpRequest = new ChatGroupSendHttpRequest(null, request, this, regProvider);
		sendHttpRequest.startOperChatGroup(request);
	}

	/**
	 * Sends every preview staff id in list order, with type 1 and the workflow id as a string. For
	 * example wfid 42 becomes "42".
	 */
	private void addObserve(){
		if(wfid > 0){
			LinkedList<String> uids = new LinkedList<String>();
			for(Staff staff : previewStaffInfoList){
				uids.add(staff.getId());
			}

			String token = regProvider.getString("token");
			WorkflowObserveRequest request = new WorkflowObserveRequest();
			request.setToken(token);
			request.setType(1);
			request.setUids(uids);
			request.setWfId(String.valueOf(wfid));

			WorkflowObserveHttpRequest observeHttpRequest = new WorkflowObserveHttpRequest(null, request, this);
			observeHttpRequest.startOperateObserve(request);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing is dismissed so it does not outlive the activity's window.
		if(groupPowerSetWindow!=null){
			if(groupPowerSetWindow.isShowing()){
				groupPowerSetWindow.dismiss();
			}
		}
		Tools.removeActivity(this);
	}
	
	/**
	 * Reopens the staff search screen for request code 0 and tells it which staff already belong
	 * or are already chosen. For a new chat started from a one-to-one session, that is the chat
	 * partner; otherwise it is the current group members.
	 */
	private void backToPreActivity(){
       if(operateType == 11&&currentSid != null){
			//现在的之前的成员
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		    Staff chatStaff = contactAO.getSingleStaff(selectCorpId, currentSid);
            //添加到已有的真系
		   StaffSearchActivity.existsStaffs.add(chatStaff);
	   }else if(addedStaffInfoList != null && addedStaffInfoList.size()>0) {
		   for(int i = 0; i< addedStaffInfoList.size(); i++){
			   StaffSearchActivity.existsStaffs.add(addedStaffInfoList.get(i));
		   }
	   }


	   ArrayList<String> previewStaffIds = new ArrayList<String>();
	    // Builds the ids to preselect in the search screen. The user's own entry at index 0 is
	    // left out, and for a new group so is the chat partner at index 1, because
	    // onActivityResult adds both again. Example: preview [me, partner, x] with opertype 11
	    // sends ["x"].
	    if (previewStaffInfoList.size() > 0) {
			for(int i =0 ; i< previewStaffInfoList.size(); i++){
				String staffId = previewStaffInfoList.get(i).getId();
				//second one is 现在的人
				if((i == 0 && staffId.equals(myselfId)) || (i == 1 && operateType == 11 && currentSid != null&&staffId.equals(this.currentSid))){
					continue;
				}
				previewStaffIds.add(previewStaffInfoList.get(i).getId());
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, StaffSearchActivity.class);
		Bundle data = new Bundle();
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn()); 
		Corp selectCorp = contactAO.getSingleCorp(selectCorpId);
		data.putParcelable("corp_extra", selectCorp);
		// The search screen is opened with type -3, or -11 when inviting observers.
		int search_type = -3;
		if (operateType == 30) {
			search_type = -11;
		}
		data.putInt("search_type", search_type);
		data.putStringArrayList("preview_staffids", previewStaffIds) ;
		if(sameCorps != null){
		    data.putParcelableArrayList(SAME_CORPS_EXTRA, sameCorps);
		}
	    intent.putExtras(data);
        startActivityForResult(intent, 0);
       
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed search replaces both the preview list and the recipient list with the
		// returned ids, looked up in the corp passed back in the SELECTED_CORPID extra. An empty
		// selection closes this screen.
		if(requestCode == 0&&resultCode == RESULT_OK){
			ArrayList<String> staffIds = data.getStringArrayListExtra("selected_staff_ids");	
			previewStaffInfoList.clear();
			uInfoList.clear();
			selectCorpId = data.getStringExtra("SELECTED_CORPID");
			if(staffIds.size() > 0){
				ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
				for(int i =0; i< staffIds.size(); i++){
	    	    	String selectId = staffIds.get(i);
					ChatGroupSendRequest.uInfo uInfo = new ChatGroupSendRequest.uInfo();
					try{
						Staff selectStaff = contactAO.getSingleStaff(selectCorpId, selectId);
	                    if (selectStaff != null) {
		                    uInfo.setUid(selectStaff.getId());
		                    uInfo.setUname(selectStaff.getName());
	                        previewStaffInfoList.add(selectStaff);
	                        uInfoList.add(uInfo);
	                    }
	    	        }catch(Exception e){
	    	        	e.printStackTrace();
	    	        }
	    	    }
	    	    
	            // For a new group the user is put at preview position 0 and the chat partner at
	            // position 1. backToPreActivity expects this order, and prepareCreatGroup counts
	            // these two entries. Any exception here is logged, leaving whatever was inserted
	            // before it.
	            if(operateType == 11){
	        	    try{
	    				Staff selectStaff = contactAO.getSingleStaff(selectCorpId, myselfId);
	    				ChatGroupSendRequest.uInfo uInfo = new ChatGroupSendRequest.uInfo();
	    				uInfo.setUid(selectStaff.getId());
	    		        uInfo.setUname(selectStaff.getName());
	    		        this.previewStaffInfoList.add(0,selectStaff);
	    		        this.uInfoList.add(0, uInfo);
                        Staff chatStaff = contactAO.getSingleStaff(selectCorpId, currentSid);
		                ChatGroupSendRequest.uInfo chatInfo = new ChatGroupSendRequest.uInfo();
		                chatInfo.setUid(chatStaff.getId());
		                chatInfo.setUname(chatStaff.getName());
		                this.previewStaffInfoList.add(1, chatStaff);
		                this.uInfoList.add(0, chatInfo);
	    		   }catch(Exception e){
	    			   e.printStackTrace();
	    		   }
                       
	          }
	            previewStaffAddAdpter = new ChatStaffAdapter(this, R.layout.manager_item, previewStaffInfoList);
				previewStaffListView.setAdapter(previewStaffAddAdpter);
	     
		    }else{
		    	this.finish();
		    }
		
		}

		// Cancelling the search also closes this screen, so the user returns past the preview.
		if (requestCode == 0 && resultCode == RESULT_CANCELED){
			finish();
		}
	}

	/**
	 * Builds and shows a full-screen popup for naming the new group and choosing its permissions.
	 * The background alpha 204 of 255 makes it about 80 percent opaque.
	 */
	private void createGroupPowerSetWindow() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.group_power_window, null);
		layout.getBackground().setAlpha(204);
		nameEditText = (EditText) layout.findViewById(R.id.groupchatTitle);
		remainNumber = (TextView) layout.findViewById(R.id.remainNumber);
		groupEventContainer = layout.findViewById(R.id.groupEventContainer);
		groupEventBox = (CheckBox) layout.findViewById(R.id.groupEventCheckbox);
		addAttendeeBox = (CheckBox) layout.findViewById(R.id.addAttendeesCheckbox);
		enterBtn = (TextView) layout.findViewById(R.id.enterButton);

		String unEnableColor = "#8f8f8f";
		enterBtn.setEnabled(true);
		enterBtn.setTextColor(Color.parseColor(unEnableColor));

		groupEventContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the group-event row toggles its checkbox.
				groupEventBox.setChecked(groupEventBox.isChecked() ? false : true);
			}
		});

		nameEditText.setSingleLine(true);
		nameEditText.addTextChangedListener(new MessageContentWatcher());

		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareCreatGroup();
			}
		});

		groupPowerSetWindow = new PopupWindow(this);
		groupPowerSetWindow.setOutsideTouchable(true);
		// Focusable, so the title field can take keyboard input inside the popup.
		groupPowerSetWindow.setFocusable(true);
		groupPowerSetWindow.setContentView(layout);
		groupPowerSetWindow.setBackgroundDrawable(new BitmapDrawable());
		groupPowerSetWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		groupPowerSetWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		groupPowerSetWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		groupPowerSetWindow.showAtLocation((View) findViewById(R.id.allFrame), Gravity.CENTER, 0, 0);

		// A touch that no child consumes closes the popup and turns the confirm button back on.
		// That button was turned off in onOperGroupChat. Returning true consumes the touch.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (groupPowerSetWindow.isShowing()) {
					groupPowerSetWindow.dismiss();
					findViewById(R.id.add_group_chat_btn).setEnabled(true);
				}
				return true;
			}
		});
	}

	// 判断群聊输入的内容是否为空并截取最后的换行
	private class MessageContentWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The trimmed title decides the counter and the enter button. An empty or all-space
			// title shows 20 remaining and turns the button off.
			String post = s.toString().trim();
			if (post.length() < 1) {
				remainNumber.setText("20");
				String unEnableColor = "#8f8f8f";
				enterBtn.setEnabled(false);
				enterBtn.setTextColor(Color.parseColor(unEnableColor));
			} else {

				char lastCh = post.charAt(post.length() - 1);
				if (lastCh == '\n') {
					if (post.length() > 1) {
						post = post.substring(0, s.length() - 1);
					} else {
						post = "";
					}
					nameEditText.setText(post);
					nameEditText.setSelection(post.length());
				}

				// Titles are capped at 20 characters. setText calls this watcher again, but the
				// second pass sees at most 20 characters and stops. Example: pasting 23 characters
				// leaves the first 20 and a counter of 0.
				if (post.length() > 20) {
					nameEditText.setText(post.subSequence(0, 20));
					nameEditText.setSelection(20);
					post = post.substring(0, 20);
				}

				int textLength = post.trim().length();
				// Remaining count from the trimmed length. For example "Team A" leaves 14.
				remainNumber.setText("" + (20 - textLength));

				if (post.length() > 0) {
					String EnableColor = "#3194FE";
					enterBtn.setEnabled(true);
					enterBtn.setTextColor(Color.parseColor(EnableColor));
				} else {
					String unEnableColor = "#8f8f8f";
					enterBtn.setEnabled(false);
					enterBtn.setTextColor(Color.parseColor(unEnableColor));
				}
			}

		}
	}

	private void prepareCreatGroup() {
		// The preview holds the user first. With exactly one other person a one-to-one chat with
		// that person is opened instead of creating a group. With more than two a group is
		// created, and with fewer nothing happens.
		if(previewStaffInfoList.size() == 2){
			dealSingleChat(previewStaffInfoList.get(1));
		}

		if(previewStaffInfoList.size() > 2){
			creatingGroupProgressDialog.setMessage(getString(R.string.msg_creating_chat_group));
			this.creatingGroupProgressDialog.show();
			createGroupChat(uInfoList);
		}
	}

	/**
	 * Opens a one-to-one chat through a new Session whose sid is the staff id and whose session
	 * type is 0.
	 */
	private void dealSingleChat(Staff currentStaff) {
		Bundle data = new Bundle();
		Session session = new Session();
		session.setSid(currentStaff.getId());
		session.setSessionType(0);
		data.putParcelable("session_extra", session);
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	private void createGroupChat(List<ChatGroupSendRequest.uInfo> uInfolistInfos) {
		String token = regProvider.getString("token");
		ChatGroupSendRequest request = new ChatGroupSendRequest();
		request.setCorpId(selectCorpId);
		request.setFrom(token);
		// The group title is the trimmed popup text, which the watcher keeps to at most 20
		// characters.
		String title = nameEditText.getText().toString().trim();
		request.setTitle(title);
		request.setMsgType(11);
		// unchecked boxes set the restriction bits: 1 = group event, 2 = add attendees
		int groupEventSelected = groupEventBox.isChecked() ? 0:1;
		int addAttendSelected = addAttendeeBox.isChecked() ? 0:2;
		// Example: both boxes unchecked gives 1 | 2 = 3; only the group-event box checked gives 0
		// | 2 = 2; both checked gives 0.
		request.setAuthorPower(groupEventSelected | addAttendSelected);
		request.setTo(new LinkedList<ChatGroupSendRequest.uInfo>(uInfolistInfos));
		request.setCorpId(selectCorpId);

		ChatGroupSendHttpRequest sendHttpRequest = new ChatGroupSendHttpRequest(null, request, this, regProvider);
		sendHttpRequest.startOperChatGroup(request);
	}

	/**
	 * Toggles the add-attendees checkbox. The public method taking a View has the form Android
	 * needs for a layout onClick handler.
	 */
	public void onAddAttendeesClicked(View view) {
		addAttendeeBox.setChecked(addAttendeeBox.isChecked() ? false : true);
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		// Event types 9 and 76 are added to the ones the base class already handles.
		// preProcessHttpResult dismisses the progress dialog for these same two types.
		needProcessedHttpTypes.add(9);
		needProcessedHttpTypes.add(76);
	}
	@Override
	public void processHttpSuccess(HttpEvent event) {
		HttpResponse response = (HttpResponse) event.object;
		long code = response.getCode();
		if(operateType == 13){
			// When adding members, server code 1401 returns a cancelled result and any other code
			// returns success. Either way the screen closes.
			if(code == 1401){
				setResult(RESULT_CANCELED);
				finish();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else if(operateType == 11){
			// After a group is created, its session is looked up by the returned group sid and
			// opened in ChatActivity when found. A response without data leaves this screen open.
			if (response != null && response.getResponseData() != null) {
				ChatGroupSendResponse.ChatGroupSendResponseData sendChatGroupSendResponse = (ChatGroupSendResponse.ChatGroupSendResponseData) response.getResponseData();
				MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
				Session session = messageAO.getSessionBySidAndSessionType(sendChatGroupSendResponse.getGrp().getSid(),
						1);
				if (session != null) {
					Intent intent = new Intent();
					intent.setClass(this, ChatActivity.class);
					Bundle data = new Bundle();
					data.putParcelable("session_extra", session);
					intent.putExtras(data);
					startActivity(intent);
				}
				setResult(RESULT_OK);
				finish();
			}
		} else if(operateType == 30){
			// For observers only code 0 counts as success.
			if(code == 0){
				setResult(RESULT_OK);
				finish();
			} else{
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}



	@Override
	public void processHttpNetFailed() {
		// Turns the confirm button back on so the user can retry.
		findViewById(R.id.add_group_chat_btn).setEnabled(true);
	}

	@Override
	public void processHttpFailed(HttpEvent event) {
		findViewById(R.id.add_group_chat_btn).setEnabled(true);
	}
	@Override
	public void preProcessHttpResult(HttpEvent event) {
		// Dismisses the spinner for both registered event types. Any exception thrown by dismiss
		// is ignored.
		if(event.httpEventType == 9 
				|| event.httpEventType == 76){
			try{
			  if(creatingGroupProgressDialog != null){
				  creatingGroupProgressDialog.dismiss();
			  }
		   }catch(Exception ex){}
		}
	}
}
