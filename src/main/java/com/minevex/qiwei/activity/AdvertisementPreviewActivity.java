/*
 * Shows one stored advertisement as a web page and offers the workflow actions allowed for its
 * state. onCreate reads the corp and advertisement ids from the intent, loads both rows from the
 * local database and loads the page URL through the token-aware web view. It then sets up a
 * three-button bar at the bottom, and a full-screen popup whose buttons are enabled from the
 * advertisement's type, its state and the corp role bits. Each action either starts another
 * activity for a result or sends an HTTP request. operateType records which request is pending, so
 * processHttpSuccess can pick the matching follow-up.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.http.models.AdvertisementAuditAgreeRequest;
import com.minevex.qiwei.http.models.AdvertisementDeleteRequest;
import com.minevex.qiwei.http.models.AdvertisementSendRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.AdvertisementAuditAgreeHttpRequest;
import com.minevex.qiwei.http.requests.AdvertisementDeleteHttpRequest;
import com.minevex.qiwei.http.requests.AdvertisementSendHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ProgressWebView;
import com.minevex.qiwei.widget.TextAwesome;
import com.minevex.qiwei.widget.WorkflowReplyButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Two click paths share curAdvertisement: the bottom bar goes through onClick and the popup
 * through operateOnClickListener. Both dereference it, so it must be loaded in onCreate before any
 * button can be pressed.
 */
public class AdvertisementPreviewActivity extends
		BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys that onCreate reads: the page URL, the corp id, the advertisement id, and a flag
	 * that hides the bottom bar.
	 */
	public static final String urlKey = "url_val";
	public static final String CORPID_EXTRA = "corpId_extra";
	public static final String ADID_EXTRA="adId_extra";
	public static final String FROM_CREATE_WORKFLOW="fromCreateWorkflow";

	/**
	 * Page view; its loadUrlWithToken and shouldRedirect calls drive the loading rules set in
	 * onCreate.
	 */
	private ProgressWebView  webView;
	private RegProvider regProvider;
	/**
	 * Read from RegProvider under "token" and put on every delete, agree and send request.
	 */
	private String token;
	private String url;
	private String corpId;
	/**
	 * Corp row looked up by corpId; updateOperateGuide tests bits of its user roles, and the audit
	 * and distribute flows pass it on as a parcelable.
	 */
	private Corp selectcorp;
	private String adId;
	private boolean isFromCreateWorkFlow=false;
	
	/**
	 * Loaded by adId in onCreate and read again from the database after a successful agree, so the
	 * buttons follow the new state.
	 */
	private Advertisement curAdvertisement = null;
	/**
	 * Rebuilt on every createAdvOperteWindow call, so it stays null until the popup is first
	 * opened; preProcessHttpResult checks for that.
	 */
	private PopupWindow operateGuide=null;
	private Toolbar toolbar;
	private TextView titleTextView;
	private TextView subTitleTextView;
	/**
	 * The three bar buttons are only looked up when the bar is shown and the advertisement has an
	 * id; otherwise these fields stay unassigned.
	 */
	private WorkflowReplyButton leftBtn;
	private WorkflowReplyButton centerBtn;
	private WorkflowReplyButton rightBtn;
	
	
	/**
	 * Shown just before each HTTP request; preProcessHttpResult and processHttpSuccess dismiss it.
	 */
	private ProgressDialog operatProgressDialog;
	
	/**
	 * Pending request kind: -1 before any request, 2 for send, 4 for delete, 5 for agree. It is
	 * overwritten by each new request, so only the latest one decides the success handling.
	 */
	private int operateType=-1;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on RC_TARGETS_SELECT
	 * and TARGETS_SELECT_HTML.
	 */
	private final static int RC_CREATE_WORKFLOW = 1008;
	private final static int RC_TARGETS_SELECT = 1009;
	private final static int TARGETS_SELECT_HTML = 1010;
	

	/**
	 * Icon and label pairs inside the popup, reassigned each time the popup is inflated;
	 * updateOperateGuide needs them assigned first.
	 */
	private TextAwesome editIcon;
	private TextView editLable;
	private TextAwesome submitIcon;
	private TextView submitLable;
	private TextAwesome distributeIcon;
	private TextView distributeLable;
	private TextAwesome deleteIcon;
	private TextView deleteLable;
	private TextAwesome auditIcon;
	private TextView auditLable;
	private TextAwesome agreeIcon;
	private TextView agreeLable;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_detail);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
		Tools.addActivity(this);
		// Must run before the titles are set below, because it is what assigns titleTextView and
		// subTitleTextView.
		initToolbar();

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		url = data.getString(urlKey);
		corpId = data.getString(CORPID_EXTRA);
		
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		// Done before the advertisement load; updateOperateGuide later reads this corp's roles.
		selectcorp=contactAO.getSingleCorp(corpId);
		
		adId=data.getString(ADID_EXTRA);
		isFromCreateWorkFlow=data.getBoolean(FROM_CREATE_WORKFLOW,false);
		AdvertisementAO advertimentAO = new AdvertisementAO(
				ProviderFactory.getConn());
		curAdvertisement = advertimentAO.getAdvertisementById(adId);
		// Both branches set the same title text; they differ only in the subtitle, which is left
		// empty when the advertisement has no title.
		if(curAdvertisement.getTitle()==null){
			titleTextView.setText(R.string.phone_paper_load_adv_url);
			subTitleTextView.setText("");
		}else{
			titleTextView.setText(R.string.phone_paper_load_adv_url);
			subTitleTextView.setText(curAdvertisement.getTitle());
		}
		
		regProvider = ProviderFactory.getRegProvider(this);
	    token = regProvider.getString("token");
		
		
		webView = (ProgressWebView) findViewById(R.id.webView1);  
		WebSettings webseting = webView.getSettings();  
		// Scripts on the loaded page are allowed to run.
		webseting.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("Web","shouldOverrideUrlLoading");
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each navigation is checked once it starts; loading stops as soon as
				// ProgressWebView.shouldRedirect rejects the URL.
				if(!webView.shouldRedirect(url)){
					webView.stopLoading();
				}
			}
			
		});
		
		// With a null or empty URL nothing is loaded and the page stays blank.
		if(!TextUtils.isEmpty(url)){  
			webView.loadUrlWithToken(url);
		}  
		
		// Created before any button is wired up, since every request path calls show() on it.
		initProgressDialog();
		
		if(isFromCreateWorkFlow){	//从创建工作流界面进入时隐藏操作栏
			findViewById(R.id.operateFrame).setVisibility(View.GONE);
		}else{
			findViewById(R.id.operateFrame).setVisibility(View.VISIBLE);
			// With no advertisement id the bar is hidden and initOperateBtn is skipped, so the bar
			// buttons are never assigned.
			if(curAdvertisement.getAdId()==null){
				findViewById(R.id.operateFrame).setVisibility(View.GONE);
			}else{
				leftBtn=(WorkflowReplyButton)findViewById(R.id.leftOperateButton);
				centerBtn=(WorkflowReplyButton) findViewById(R.id.centerOperateButton);
				rightBtn=(WorkflowReplyButton) findViewById(R.id.rightOperateButton);
				String bgColor = "#3194FE";
				// The same blue is used for all three icons, with black titles.
				int intbgColor = Color.parseColor(bgColor);
				leftBtn.setIconColor(intbgColor);
				leftBtn.setTitleTextColor(getResources().getColor(R.color.black));
				centerBtn.setIconColor(intbgColor);
				centerBtn.setTitleTextColor(getResources().getColor(R.color.black));
				rightBtn.setIconColor(intbgColor);
				rightBtn.setTitleTextColor(getResources().getColor(R.color.black));
				leftBtn.setOnClickListener(this);
				centerBtn.setOnClickListener(this);
				rightBtn.setOnClickListener(this);
				
				initOperateBtn();
				
				
			}
			
		}
	}
	
	/**
	 * Builds the bottom bar from the state alone. State 3 turns the left button into send, which
	 * onClick routes to sendMMs, and hides the center button. State 0 turns the left button into
	 * agree and shows the center button. Any other state hides the whole bar. The right button
	 * keeps its layout setup. After a successful agree this runs again, so a state change can hide
	 * the bar.
	 */
	private void initOperateBtn(){
		if(curAdvertisement.getState()==3){
			leftBtn.setIcon(getString(R.string.icon_handle));
			leftBtn.setTitle(getString(R.string.chat_send_btn_send));
			centerBtn.setVisibility(View.GONE);
		}else if(curAdvertisement.getState()==0){
			leftBtn.setIcon(getString(R.string.fa_workflow_finish));
			leftBtn.setTitle(getString(R.string.phone_paper_operate_auditaccept));
			centerBtn.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.operateFrame).setVisibility(View.GONE);
		}
	}


	/**
	 * Sets up the toolbar as the action bar with an up arrow and no built-in title; the custom
	 * title and subtitle views live inside it. Pressing the arrow simply finishes this activity.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		subTitleTextView = (TextView) toolbar.findViewById(R.id.chatLatestUseTime);


		String bgColor = "#BEBEBE";
		subTitleTextView.setTextColor(Color.parseColor(bgColor));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}
	
	/**
	 * Has the signature Android expects for a layout onClick handler. Each call builds and shows a
	 * new popup.
	 */
	public void onOperateButtonClicked(View view){
		createAdvOperteWindow();
	}

	private void createAdvOperteWindow() {
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.phone_paper_operate_window, null);
		// An alpha of 0xCC is 204 of 255, so the popup background is about 80% opaque.
		contentLayout.getBackground().setAlpha(0xCC);

		editIcon = (TextAwesome) contentLayout.findViewById(R.id.phone_paper_editIcon);
		editLable = (TextView) contentLayout.findViewById(R.id.phone_paper_editText);
		submitIcon = (TextAwesome) contentLayout.findViewById(R.id.phone_paper_submitIcon);
		submitLable = (TextView) contentLayout.findViewById(R.id.phone_paper_submitText);
		distributeIcon = (TextAwesome) contentLayout.findViewById(R.id.phone_paper_distributeIcon);
		distributeLable = (TextView) contentLayout.findViewById(R.id.phone_paper_distributeText);
		deleteIcon = (TextAwesome) contentLayout.findViewById(R.id.phone_paper_deleteIcon);
		deleteLable = (TextView) contentLayout.findViewById(R.id.phone_paper_deleteText);
		auditIcon = (TextAwesome) contentLayout.findViewById(R.id.phone_paper_auditIcon);
		auditLable = (TextView) contentLayout.findViewById(R.id.phone_paper_auditText);
		agreeIcon = (TextAwesome) contentLayout.findViewById(R.id.phone_paper_auditAcceptIcon);
		agreeLable = (TextView) contentLayout.findViewById(R.id.phone_paper_auditAcceptText);
		
		
		editIcon.setOnClickListener(operateOnClickListener);
		editLable.setOnClickListener(operateOnClickListener);
		submitIcon.setOnClickListener(operateOnClickListener);
		submitLable.setOnClickListener(operateOnClickListener);
		distributeIcon.setOnClickListener(operateOnClickListener);
		distributeLable.setOnClickListener(operateOnClickListener);
		deleteIcon.setOnClickListener(operateOnClickListener);
		deleteLable.setOnClickListener(operateOnClickListener);
		auditIcon.setOnClickListener(operateOnClickListener);
		auditLable.setOnClickListener(operateOnClickListener);
		agreeIcon.setOnClickListener(operateOnClickListener);
		agreeLable.setOnClickListener(operateOnClickListener);
		
		// Has to run after the view lookups above and before the popup is shown, so the first
		// frame already has the right enabled and gray states.
		updateOperateGuide();
		
		operateGuide = new PopupWindow(this);
		operateGuide.setOutsideTouchable(true);
		operateGuide.setFocusable(true);
		operateGuide.setContentView(contentLayout);
		// PopupWindow needs a non-null background drawable to dismiss on outside touches and the
		// back key.
		operateGuide.setBackgroundDrawable(new BitmapDrawable());
		operateGuide.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		operateGuide.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		
		operateGuide.setAnimationStyle(R.style.anim_menu_bottombar);
		operateGuide.showAtLocation((View) findViewById(R.id.preview_allFrame), Gravity.CENTER, 0, 0);
		
		// Touches that no child click listener takes dismiss the popup; returning true consumes
		// them.
		contentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (operateGuide.isShowing()) {
					operateGuide.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Each button gets either the colored enabled look or the gray disabled look. Agree needs ad
	 * type 1 and state 0. Audit needs type 1, state 3, and role bit 0x400 or 0x1000. Submit needs
	 * bit 0x400, type 1 and state 2. Distribute needs bit 0x1000, type 1 and state 2. Example:
	 * roles 0x1400 with type 1 and state 2 gives 0x1400&0x400 = 0x400 and 0x1400&0x1000 = 0x1000,
	 * so submit and distribute are enabled while agree and audit stay gray.
	 */
	private void updateOperateGuide(){
		boolean enable=true;
		int backgroundResource;
		int corpRole = selectcorp.getUserRoles(); 
		//审批通过按钮
		enable=false;
		if((curAdvertisement.getAdType()==1)&&(curAdvertisement.getState()==0)){
			enable=true;
		}
		if(!enable){
			backgroundResource = R.drawable.phone_paper_operate_noenable;
			agreeIcon.setBackgroundResource(backgroundResource);
			agreeIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			agreeLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			agreeIcon.setEnabled(false);
			agreeLable.setEnabled(false);
		}else{
			backgroundResource = R.drawable.phone_paper_audit_accept;
			agreeIcon.setBackgroundResource(backgroundResource);
			agreeIcon.setTextColor(getResources().getColor(R.color.base_start_color_default));
			agreeLable.setTextColor(getResources().getColor(R.color.base_start_color_default));
			agreeIcon.setEnabled(true);
			agreeLable.setEnabled(true);
		}
		//审核按钮，需要审核或下发权限
		enable=false;
		if((curAdvertisement.getAdType()==1)&&(curAdvertisement.getState()==3)){
			if(((corpRole&0x400) == 0x400)||
					((corpRole&0x1000) == 0x1000)){
				enable=true;
			}
		}
		if(!enable){
			backgroundResource = R.drawable.phone_paper_operate_noenable;
			auditIcon.setBackgroundResource(backgroundResource);
			auditIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			auditLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			auditIcon.setEnabled(false);
			auditLable.setEnabled(false);
		}else{
			backgroundResource = R.drawable.remoney_bac;
			auditIcon.setBackgroundResource(backgroundResource);
			auditIcon.setTextColor(getResources().getColor(R.color.base_start_color_default));
			auditLable.setTextColor(getResources().getColor(R.color.base_start_color_default));
			auditIcon.setEnabled(true);
			auditLable.setEnabled(true);
		}
		//提交按钮，需要审核权限
		enable=false;
		if(((corpRole&0x400) == 0x400)&&
				(curAdvertisement.getAdType()==1)&&
				(curAdvertisement.getState()==2)){
			enable=true;
		}
		if(!enable){
			backgroundResource = R.drawable.phone_paper_operate_noenable;
			submitIcon.setBackgroundResource(backgroundResource);
			submitIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			submitLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			submitIcon.setEnabled(false);
			submitLable.setEnabled(false);
		}else{
			backgroundResource = R.drawable.workflow_trace_new;
			submitIcon.setBackgroundResource(backgroundResource);
			submitIcon.setTextColor(getResources().getColor(R.color.base_start_color_default));
			submitLable.setTextColor(getResources().getColor(R.color.base_start_color_default));
			submitIcon.setEnabled(true);
			submitLable.setEnabled(true);
		}
		//下发按钮，需要下发权限
		enable=false;
		if((curAdvertisement.getAdType()==1)&&
				(curAdvertisement.getState()==2)){
			if(((corpRole&0x1000) == 0x1000)){
				enable=true;
			}
		}
		if(!enable){
			backgroundResource = R.drawable.phone_paper_operate_noenable;
			distributeIcon.setBackgroundResource(backgroundResource);
			distributeIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			distributeLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			distributeIcon.setEnabled(false);
			distributeLable.setEnabled(false);
		}else{
			backgroundResource = R.drawable.bg_workflow_distributemarket;
			distributeIcon.setBackgroundResource(backgroundResource);
			distributeIcon.setTextColor(getResources().getColor(R.color.base_start_color_default));
			distributeLable.setTextColor(getResources().getColor(R.color.base_start_color_default));
			distributeIcon.setEnabled(true);
			distributeLable.setEnabled(true);
		}
		//编辑按钮的文字
		if((curAdvertisement.getAdType()==1)&&((curAdvertisement.getState()==0)||(curAdvertisement.getState()==1))){
			editLable.setText(getResources().getString(R.string.phone_paper_operate_edit));
		}else{
			editLable.setText(getResources().getString(R.string.phone_paper_new_edit));
		}
		//删除按钮
		enable=false;
		// Delete depends only on ad type 1; in state 0 its label reads as giving up the draft.
		if((curAdvertisement.getAdType()==1)){
			enable=true;
		}
		if(!enable){
			backgroundResource = R.drawable.phone_paper_operate_noenable;
			deleteIcon.setBackgroundResource(backgroundResource);
			deleteIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			deleteLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			deleteIcon.setEnabled(false);
			deleteLable.setEnabled(false);
			deleteLable.setText(getResources().getString(R.string.msg_circle_delte));
		}else{
			backgroundResource = R.drawable.bg_workflow_cancel2;
			deleteIcon.setBackgroundResource(backgroundResource);
			deleteIcon.setTextColor(getResources().getColor(R.color.base_start_color_default));
			deleteLable.setTextColor(getResources().getColor(R.color.base_start_color_default));
			deleteLable.setEnabled(true);
			deleteIcon.setEnabled(true);
			if(curAdvertisement.getState()==0){
				deleteLable.setText(getResources().getString(R.string.phone_paper_giveup_draft));
			}else{
				deleteLable.setText(getResources().getString(R.string.msg_circle_delte));
			}
		}
		
	}

	/**
	 * Stays null until a target selection comes back in onActivityResult; submitPhonePaper then
	 * sends whatever is stored here.
	 */
	private AdvertisementSendRequest.AdvertisementTarget target=null;

	//初始化下发选取界面
	private void showSelectTargets(){
		//准备客户组数据
		CustomerAO customerAO=new CustomerAO(ProviderFactory.getConn());
		// Groups of this corp from the local database, used here only to decide whether there is
		// anyone to send to.
		List<CustomerGroup> groups=customerAO.getAllCustomerGroupByCorpId(corpId);
		List<Customer> unCategoryCustomers=customerAO.getUnCategoryCustomers(corpId);
		// When some customers have no group, a synthetic group with id "0" is placed at index 0 so
		// it counts as a recipient group.
		if(unCategoryCustomers!=null && unCategoryCustomers.size()>0){
			CustomerGroup unCategoriedGroup=new CustomerGroup();
			unCategoriedGroup.setCorpId(corpId);
			unCategoriedGroup.setCustomerGroupId("0");

			unCategoriedGroup.setCustomerGroupName("未分类");
			groups.add(0,unCategoriedGroup);
		}

		// The selector activity gets only the corp id, not the list built above. Its result comes
		// back as RC_TARGETS_SELECT.
		if(groups==null||groups.size()==0){
			Dialogs.textAlert(this,R.string.phone_paper_no_received_warn,null).show();
		}else{//跳转到群发选择组界面
			Intent intent = new Intent();
			intent.setClass(this, AdvertisementTargetSelectActivity.class);
			Bundle data = new Bundle();
			data.putString("corpid", corpId);
			intent.putExtras(data);
			startActivityForResult(intent, RC_TARGETS_SELECT);
		}
	}

	/**
	 * Asks for confirmation first. Only OK sets operateType to 4 and sends a type 4 delete for
	 * this advertisement's id; Cancel has a null listener and just closes the dialog.
	 */
	private void prepareDeletDraft(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_alert));
		builder.setMessage(getString(R.string.phone_paper_del_draft_warn));
		builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operatProgressDialog.show();
				// Set before the request starts so processHttpSuccess sees 4 when the reply
				// arrives.
				operateType=4;
				AdvertisementDeleteRequest delrequest=new AdvertisementDeleteRequest();
				delrequest.setToken(token);
				delrequest.setUuid(curAdvertisement.getAdId());
				delrequest.setType(4);
				AdvertisementDeleteHttpRequest deleteDraftHttpRequest=new AdvertisementDeleteHttpRequest(null,AdvertisementPreviewActivity.this,delrequest);
				deleteDraftHttpRequest.startDeleteAdvertisement(delrequest);
			}
		});
		builder.setNegativeButton(getString(R.string.msg_cancel), null);
		builder.create().show();
	}

	/**
	 * Opens the workflow creation screen for this corp and advertisement with module id 1189,
	 * under RC_CREATE_WORKFLOW.
	 */
	private void AuditPhonePaper() {
		int moduleid=1189;
		Intent intent = new Intent ();
		intent.setClass(this, CreateWorkFlowActivity.class);
		Bundle data = new Bundle();
		data.putParcelable("corpInfo", selectcorp);
		data.putLong("workflow_module", moduleid);
		data.putString("advertisement_id", curAdvertisement.getAdId());
		intent.putExtras(data);
		startActivityForResult(intent, RC_CREATE_WORKFLOW);

	}

	/**
	 * Same launch as AuditPhonePaper, but with module id 1195 and the advertisement title also
	 * passed along.
	 */
	private void distributePhonePaper(){
		int moduleid=1195;
		Intent intent = new Intent ();
		intent.setClass(this, CreateWorkFlowActivity.class);
		Bundle data = new Bundle();
		data.putParcelable("corpInfo", selectcorp);
		data.putLong("workflow_module", moduleid);
		data.putString("advertisement_id", curAdvertisement.getAdId());
		data.putString("advertisement_title", curAdvertisement.getTitle());
		intent.putExtras(data);
		startActivityForResult(intent, RC_CREATE_WORKFLOW);
	}
	
	/**
	 * Sends the audit-agree request; operateType 5 makes a successful reply reload the
	 * advertisement and rebuild the bar.
	 */
	private void agreePhonePaper(){
		operatProgressDialog.show();
		operateType=5;
		AdvertisementAuditAgreeRequest agreerequest=new AdvertisementAuditAgreeRequest();
		agreerequest.setToken(token);
		agreerequest.setUuid(curAdvertisement.getAdId());
		agreerequest.setType();
		agreerequest.setCorpId(corpId);
		AdvertisementAuditAgreeHttpRequest agreeHttpRequest=new AdvertisementAuditAgreeHttpRequest(null, this, agreerequest);
		agreeHttpRequest.startAuditAgreen(agreerequest);
	}
	
	/**
	 * Sends the advertisement as type 2 to the target chosen in onActivityResult, with this corp
	 * and the draft id. onActivityResult calls it right after storing target.
	 */
	private void submitPhonePaper(){
		operatProgressDialog.show();
		operateType=2;
		AdvertisementSendRequest request=new AdvertisementSendRequest();
		request.setToken(token);
		request.setType(2);
		request.setDraftId(curAdvertisement.getAdId());
		request.setCorpId(corpId);
		request.setTarget(target);
		// Validity is fixed at 30 days in this request.
		request.setValidDay(30); //设置默认30天
		AdvertisementSendHttpRequest sendHttpRequest=new AdvertisementSendHttpRequest(null, this, request);
		sendHttpRequest.startSendAdvertisement(request);
	}
	
	
	/**
	 * Every case except agree dismisses the popup before acting; for agree, preProcessHttpResult
	 * closes it when the reply comes. Edit opens the detail screen with the corp and advertisement
	 * ids and finishes this one.
	 */
	private View.OnClickListener operateOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_paper_editIcon:
			case R.id.phone_paper_editText:
			{	
				operateGuide.dismiss();
				Intent intent=new Intent();
				intent.setClass(AdvertisementPreviewActivity.this, AdvertisementDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString ("corpid", corpId);
				bundle.putString ("adid", curAdvertisement.getAdId());
		        intent.putExtras(bundle);
		        startActivity(intent);
		        finish();
		        break;
			}
			case R.id.phone_paper_submitIcon:
			case R.id.phone_paper_submitText:
				operateGuide.dismiss();
				showSelectTargets();
				break;
			case R.id.phone_paper_distributeIcon:
			case R.id.phone_paper_distributeText:
				operateGuide.dismiss();
				distributePhonePaper();
				break;
			case R.id.phone_paper_deleteIcon:
			case R.id.phone_paper_deleteText:
				operateGuide.dismiss();
				prepareDeletDraft();
				break;
			case R.id.phone_paper_auditIcon:
			case R.id.phone_paper_auditText:
				operateGuide.dismiss();
				AuditPhonePaper();
				break;
			case R.id.phone_paper_auditAcceptIcon:
			case R.id.phone_paper_auditAcceptText:
				agreePhonePaper();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the Tools.addActivity registration made in onCreate.
		Tools.removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Target selection result: "isallselected" true sends to everyone with isAll 1 and no
		// categories. Otherwise isAll is 0 and the selected ids are copied into a LinkedList, for
		// example ["3","7"] becomes categories [3,7]. The send then starts right away.
		if (resultCode==RESULT_OK && requestCode==RC_TARGETS_SELECT){
			boolean selectall=data.getBooleanExtra("isallselected",false);
			ArrayList<String> targets=data.getStringArrayListExtra("selected_target");
			target=new AdvertisementSendRequest.AdvertisementTarget();
			if(selectall){
				target.setIsAll(1);
			}else{
				LinkedList<String> categories=new LinkedList<String>(targets);
				target.setIsAll(0);
				target.setCategorys(categories);
			}
			submitPhonePaper();
		}
		// An OK result from the page that sendMMs opened leads to the mass-send history for this
		// corp and closes the preview.
		if(resultCode==RESULT_OK && requestCode==TARGETS_SELECT_HTML){
			Bundle bundle = new Bundle();
			bundle.putString("action_extra_corp_id",corpId);
			Intent intent=new Intent();
			intent.setClass(this,MassSendHistoryActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
	
	private void initProgressDialog() {
		operatProgressDialog = new ProgressDialog(this);
		operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so a back press can hide the spinner while the request keeps running.
		operatProgressDialog.setCancelable(true);
		operatProgressDialog.setMessage(getString(R.string.http_request_title));
	}
	
	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		// Adds three HTTP event type numbers to those the base class already handles, so their
		// replies reach the handlers below.
		needProcessedHttpTypes.add(40);
		needProcessedHttpTypes.add(57);
		needProcessedHttpTypes.add(42);
	}
	
	@Override
	public void processHttpSuccess(HttpEvent event) {
		try{
			// An exception from dismiss is swallowed so that the response below is still handled.
			operatProgressDialog.dismiss();
		}catch(Exception e){
		}
		HttpResponse response=(HttpResponse) event.object;
		// A code of 0 takes the per-operation branch; any other code shows the bad-network alert
		// whatever the operation was.
		if(response.getCode()==0){
			if(operateType==5){
				AdvertisementAO advertimentAO = new AdvertisementAO(
						ProviderFactory.getConn());
				// Reads the row again by its id, so initOperateBtn lays out the bar from the state
				// now stored.
				curAdvertisement = advertimentAO.getAdvertisementById(curAdvertisement.getAdId());
				initOperateBtn();
			}else if(operateType==4){
				Toast.makeText(this,getResources().getString(R.string.phone_paper_delete_success),Toast.LENGTH_SHORT).show();
				finish();
			}else if(operateType==2){
				Toast.makeText(this,getResources().getString(R.string.phone_paper_send_success),Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			Dialogs.textAlert(this,R.string.msg_bad_net,null).show();
		}
	}
	
	@Override
	public void preProcessHttpResult(HttpEvent event) {
		try{
			operatProgressDialog.dismiss();
		}catch(Exception e){
		}
		if(operateGuide!=null && operateGuide.isShowing()){
			operateGuide.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Left follows initOperateBtn: state 3 sends and state 0 agrees, while any other state
		// does nothing. Center opens the edit screen and closes this one. Right asks to delete.
		switch(v.getId()){
		case R.id.leftOperateButton:
			if(curAdvertisement.getState()==3){
				sendMMs();
			}else if(curAdvertisement.getState()==0){
				agreePhonePaper();
			}
			break;
		case R.id.centerOperateButton:
			Intent intent=new Intent();
			intent.setClass(this, AdvertisementDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString ("corpid", corpId);
			bundle.putString ("adid", curAdvertisement.getAdId());
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.rightOperateButton:
			prepareDeletDraft();
			break;
		}
	}

	private void sendMMs(){
		// Builds the page URL from the intent's adId field, not from curAdvertisement. An OK
		// result from that page arrives as TARGETS_SELECT_HTML.
		String linkurl=QiWei.BaseWebUrl+ QiWei.mmsSendUrl+ adId+".html";

		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
		bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, linkurl);
		bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_SHOW_MENU, false);
		intent.setClass(this, PublishItemDetailActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, TARGETS_SELECT_HTML);
	}
}
