/*
 * Lists organizations the user has been invited to but not yet joined, and lets the user join each
 * one after a confirmation dialog. NeedJoinCorpsLoader reads the list off the main thread. An
 * empty result refreshes a message session, reports RESULT_NEED_CORP_CLEARED and closes; otherwise
 * each organization becomes a NeedJoinCorpListData row in state 0. A button or row click records
 * the corp and position, then shows the dialog. Confirming marks the row pending and sends a
 * direct-join request. processHttpSuccess handles the reply as event type 56 by marking the row
 * joined or resetting it with an error; processHttpFailed only resets it.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.NeedJoinCorpAdapter;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.http.models.DirectJoinCorpRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.DirectJoinCorpHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NeedJoinCorpsActivity extends BaseActivity implements NeedJoinCorpAdapter.JoinCorpButtonClickListener{
	private Toolbar toolbar;
	private TextView titleTextView;
	private ListView listView;
	private RegProvider regProvider;

	/**
	 * Count of organizations still to join: set from the loaded list and lowered by one on each
	 * successful join.
	 */
	private int needJoinCorpSize = 0;

	/**
	 * Kept so that a new load can cancel one that is still running.
	 */
	private NeedJoinCorpsLoader needJoinCorpsLoader;
	
	private NeedJoinCorpAdapter joinCorpAdapter;
	
	private Corp needJoinCorp;
	/**
	 * Position of the row the pending join belongs to. Both the dialog and the HTTP reply use it,
	 * so it must still name that row when the reply arrives.
	 */
	private int curClickPosition = -1;

	/**
	 * Result code sent to the caller when the loaded list turns out to be empty.
	 */
	public static final int RESULT_NEED_CORP_CLEARED = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS; //保持本实例接收http回调的状态
		setContentView(R.layout.need_join_corp);
		initToolbar();
		Tools.addActivity(this);	
		listView = (ListView) findViewById(android.R.id.list);
		// Row taps offer the same join dialog as the row's button, but only for rows still in
		// state 0.
		listView.setOnItemClickListener(onListItemClickListener);
		regProvider = ProviderFactory.getRegProvider(this);

		loadNeedJoinCorps();
	}
	
	//初始化标题栏
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.msg_need_confirm);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onJoinButtonClicked(Corp needJoinCorp,int clickpositon) {
		this.curClickPosition = clickpositon;
		this.needJoinCorp = needJoinCorp;
		showJoinCorpDialog();
	}
	
	private void showJoinCorpDialog() {
		// Both the title and the message are format strings filled with the organization's name.
		String title = getString(R.string.join_corp_alert,needJoinCorp.getCorpName());
		String msg = getString(R.string.join_corp_msg,needJoinCorp.getCorpName());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				directJoinOneTeam();				
			}
		});
		builder.setNegativeButton(getString(R.string.msg_cancel), null);
		builder.create().show();
	}
	//加入一个群组   成功or失败  or 二维码过期
	private void directJoinOneTeam() {
		// Marks the row as pending (state 1) before the request goes out, so tapping that row no
		// longer opens the dialog.
		joinCorpAdapter.updateCorpsDataState(curClickPosition,1);
		DirectJoinCorpRequest entity = new DirectJoinCorpRequest();
		entity.setCorpId(needJoinCorp.getCorpId());
		String token = ProviderFactory.getRegProvider().getString("token");
		entity.setToken(token);
		// The outcome does not come back from this call; processHttpSuccess treats event type 56
		// as the reply to this request.
		DirectJoinCorpHttpRequest directJoinCorpRequest = new DirectJoinCorpHttpRequest(null,NeedJoinCorpsActivity.this,needJoinCorp.getCorpId());
		directJoinCorpRequest.startDirectJoinCorp(entity);
	}	
	
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			NeedJoinCorpAdapter.NeedJoinCorpViewHolder holder = (NeedJoinCorpAdapter.NeedJoinCorpViewHolder) view.getTag();
			curClickPosition = position;
			// Only rows in state 0 react; pending (1) and joined (2) rows ignore taps. The corp is
			// taken from the row's view holder.
			if(joinCorpAdapter.getItem(position).getJoinState() == 0 ) {
				needJoinCorp = holder.corp;
				showJoinCorpDialog();
			}
		}
	};
	
	private void loadNeedJoinCorps() {
		if (needJoinCorpsLoader != null)
			needJoinCorpsLoader.cancel(true);
		needJoinCorpsLoader = new NeedJoinCorpsLoader();
		needJoinCorpsLoader.execute();
	}

	private class NeedJoinCorpsLoader extends AsyncTask<Object, Object, List<Corp>> {
		@Override
		protected List<Corp> doInBackground(Object... params) {
			ContactAO ao = new ContactAO(ProviderFactory.getConn());
			return ao.getAllNeedJoinCorp();
		}

		@Override
		protected void onPostExecute(List<Corp> corps) {
			// An empty list means nothing is left to confirm, so the message session is updated
			// before the screen closes with RESULT_NEED_CORP_CLEARED.
			if(corps == null || corps.size() == 0 ) {
				needJoinCorpSize = 0;
                AppAO appAO = new AppAO(ProviderFactory.getConn());
                appAO.deleteAppInfo("-1");

                // The same literal id is used for the latest entry, the unread count and the
                // session key, so the session's preview, count and time all come from one column.
                AppInfo appInfo=appAO.getLatestAppInfoByColumnId(Long.parseLong("-10000000001"));
                String tContent;
                if(appInfo == null){
                	tContent="";
                }else{
                    // The stored content is JSON for a PostInfo. Its title becomes the session's
                    // preview text, or an empty string when no entry exists.
                    AppGetResponse.PostInfo postInfo = ProviderFactory.getGson().fromJson(appInfo.getContent(), AppGetResponse.PostInfo.class);
                    tContent = postInfo.getTitle();
                }
                int unreadCount = appAO.getUnreadAppInfoCount(Long.parseLong("-10000000001"));
                MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                // The session time is the latest entry's send time, falling back to the current
                // time when there is no entry.
                long time=System.currentTimeMillis();
                if (appInfo!=null)
                    time=appInfo.getSendtime();
                messageAO.updateSession("-10000000001", unreadCount, -1, tContent, "", time, -1, -1,"");
				NeedJoinCorpsActivity.this.setResult(RESULT_NEED_CORP_CLEARED);
				NeedJoinCorpsActivity.this.finish();
			} else {
				needJoinCorpSize = corps.size();
				// Every loaded organization starts in state 0, so a reload clears any pending or
				// joined marks.
				List<NeedJoinCorpListData> joinCorpListDatas = new ArrayList<NeedJoinCorpListData>();
				for(Corp corp : corps) {
					NeedJoinCorpListData data =  new NeedJoinCorpListData();
					data.setJoinCorp(corp);
					data.setJoinState(0);
					joinCorpListDatas.add(data);
				}
				// The adapter is created on the first load and later only given the new rows, so
				// the list view keeps the same adapter.
				if(joinCorpAdapter == null) {
					joinCorpAdapter = new NeedJoinCorpAdapter(NeedJoinCorpsActivity.this, R.layout.need_join_corp_item, joinCorpListDatas,NeedJoinCorpsActivity.this);
					listView.setAdapter(joinCorpAdapter);
				} else {
					joinCorpAdapter.updateCorpsData(joinCorpListDatas);
				}
			}
		}
	}
	
	public class NeedJoinCorpListData {
		//joinState: 0 没加入   1 申请加入中  2 已经加入
		private Corp joinCorp;
		private int joinState = 0;
		public Corp getJoinCorp() {
			return joinCorp;
		}
		public void setJoinCorp(Corp joinCorp) {
			this.joinCorp = joinCorp;
		}
		public int getJoinState() {
			return joinState;
		}
		public void setJoinState(int joinState) {
			this.joinState = joinState;
		}
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		// Adds type 56 to the types the base class registers, so processHttpSuccess is called for
		// the direct-join reply.
		needProcessedHttpTypes.add(56);
	}

	@Override
	public void processHttpSuccess(HttpEvent httpEvent) {
		HttpResponse resp = (HttpResponse) httpEvent.object;
		long code = resp.getCode();
		// Codes 5 and 3 are checked before the event type, so they apply to every registered
		// event, not only the join reply.
		if (code == 5) {
			Dialogs.textAlert(this, R.string.msg_too_old_version_prompt, null).show();
		// 如果没有token 退出到登陆页面
		} else if (code == 3) {
			Tools.logout(this);
		} else if(httpEvent.httpEventType == 56) {
			// On success a message sync is started at once, and the join-team scheme URL is
			// removed from the registration store. The row then shows as joined.
			if(resp.getCode() == 0) {
                Intent intent = new Intent();
                intent.setAction(SyncService.SYNC_MESSAGE_NOW);//启动同步
                intent.setClass(this, SyncService.class);
                startService(intent);
				regProvider.getString("join_team_scheme_url");
				regProvider.remove("join_team_scheme_url");
				joinCorpAdapter.updateCorpsDataState(curClickPosition, 2);
				needJoinCorpSize--;
			//加入组织失败
			} else {
				// On any other code the row goes back to state 0 so the user can retry. Codes 201
				// and 203 share one message and 202 has its own; every other code falls back to
				// the invalid-QR-code text.
				joinCorpAdapter.updateCorpsDataState(curClickPosition, 0);
				int errorMsg ;
				switch ((int)resp.getCode()){
				case 201:
				case 203:
					errorMsg = R.string.msg_join_corp_not_in_corp;//请求已经不存在或你已被该组织删除
					break;
				case 202:
					errorMsg = R.string.msg_join_corp_already_in_corp;
					break;
				default:
					errorMsg = R.string.msg_qr_code_invalid;
					break;
				}
				Dialogs.textAlert(this,errorMsg , null).show();
			}
		}
	}
	@Override
	public void processHttpFailed(HttpEvent httpEvent) {
		try {
			// A transport failure only returns the row to state 0; any exception from that call is
			// swallowed.
			joinCorpAdapter.updateCorpsDataState(curClickPosition, 0);
		} catch (Exception e) {
		}
	}
}
