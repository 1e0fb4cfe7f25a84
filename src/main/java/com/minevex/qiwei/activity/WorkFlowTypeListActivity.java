/*
 * Lets the user pick a workflow module type for a corp, either to start creating a workflow or, in
 * associate mode, to hand the chosen module id back to the caller. onCreate resolves the corp,
 * copies any pending shared files and folds their file kinds into a bitmask. initCorp then shows a
 * corp switcher when there are several corps and starts loading modules. Loading runs in
 * WorkFlowTypeListLoader off the UI thread; its result builds the list adapter and dismisses the
 * mask popup shown during a corp switch. A tap checks the shared files against the module's
 * attachment power before launching CreateWorkFlowActivity.
 */
package com.minevex.qiwei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorkFlowTypeListAdapter;
import com.minevex.qiwei.adapter.WorkFlowTypeListAdapter.WorkFlowTypeListViewHolder;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.NoScrollListView;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.cyrovo.tubatu.MultipleCorp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WorkFlowTypeListActivity extends BaseActivity implements
		MultipleCorp.CorpSelectedInterface {

	/**
	 * Extra keys: a corp id string, the associate module as a parcelable, and the associate-mode
	 * flag.
	 */
	public static final String SELECT_CORP = "corp";
	public static final String ASSOCIAT_MODULE = "module";
	public static final String SHOW_ASSOCIATE_MODULE="associate";

	private NoScrollListView listView;
	private Toolbar toolbar;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private ParallaxScrollView scrollView;
	private Corp selectCorp;
	private PopupWindow switchWindow;
	/**
	 * Display height in pixels, captured in initCorp and used to size the switch mask.
	 */
	private int screenHeight;
	private ImageView mIvHead;// 头像，用于同步滑动
	private int corpFrameHeight;// 选择公司栏高度
	private MultipleCorp multipleCorp;

	private List<Corp> corps;
	private List<WorkFlowModule> workFlowModules;

	private WorkFlowTypeListAdapter workFlowTypeListAdapter;
	private WorkFlowTypeListLoader workFlowTypeListLoader;

	/**
	 * Copy of the shared paths taken from Tools.mShareImages, which is cleared after copying so a
	 * share is consumed only once.
	 */
	private String[] mShareFiles;
	private String fileExtension;
	/**
	 * -1 means nothing is shared, -2 means at least one unsupported file. Otherwise it is an OR of
	 * kind bits: 0x01 images, 0x08 documents, 0x10 PDF, 0x20 presentations, 0x40 spreadsheets.
	 */
	private int shareAttachment;
	
	/**
	 * When true, the list holds only modules the associate module allows, and a tap returns the
	 * module id instead of opening the creation screen.
	 */
	private boolean assocaite=false;
	
	private WorkFlowModule associateModule;

	/**
	 * Runs the delayed corp switch and popup dismissal; onDestroy clears its queue so neither runs
	 * after the screen is gone.
	 */
	private final Handler switchHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workflow_type_list);
		Tools.addActivity(this);
		initToolbar();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			finish();
		} else {
			String corpId = bundle.getString(SELECT_CORP);
			assocaite=bundle.getBoolean(SHOW_ASSOCIATE_MODULE,false);
			if(assocaite){
				associateModule=bundle.getParcelable(ASSOCIAT_MODULE);
			}
			RegProvider regProvider = ProviderFactory.getRegProvider();
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			// With no corp extra, every corp is offered. The selection is the id stored under
			// "last_dynamic_corp", falling back to the first corp when that id is unset or not
			// found, and the choice is stored back. With an explicit id, only that corp is
			// offered.
			if (TextUtils.isEmpty(corpId)) {
				corps = contactAO.getCorpList();
				corpId = regProvider.getString("last_dynamic_corp");
				if (TextUtils.isEmpty(corpId)) {
					selectCorp = corps.get(0);
				} else {
					selectCorp = contactAO.getSingleCorp(corpId);
					if (selectCorp == null) {
						selectCorp = corps.get(0);
					}
				}
				regProvider.setString("last_dynamic_corp",selectCorp.getCorpId());
			} else {
				selectCorp = contactAO.getSingleCorp(corpId);
				if (selectCorp == null) {
					// Returning here matters because everything below dereferences selectCorp.
					finish();
					return;
				}
				corps = new ArrayList<Corp>();
				corps.add(selectCorp);
			}

			titleTextView.setText(R.string.create_workflow_type_text);
			subTitleTextView.setText(selectCorp.getCorpName());

			scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);
			multipleCorp = (MultipleCorp) findViewById(R.id.multipleCorp);

			listView = (NoScrollListView) findViewById(android.R.id.list);
			listView.setOnItemClickListener(onListItemClickListener);
			// Built up front so onCorpSelected can size and show it without waiting.
			createSwitchBranchOperateWindow();

			initCorp();
			shareAttachment = -1;
			if (Tools.mShareImages != null && Tools.mShareImages.length > 0) {
				mShareFiles = new String[Tools.mShareImages.length];
				for (int i = 0; i < Tools.mShareImages.length; i++) {
					mShareFiles[i] = Tools.mShareImages[i];
				}
				Tools.clearShareInfo();
			}
			// 获得分享文件的类型
			// 可接受图片、文档（.doc、.docx）、PDF、表格（.xls、.xlsx）、演示（.ppt、.pptx），其它类型不支持
			if (mShareFiles != null && mShareFiles.length > 0) {
				shareAttachment = 0;// 为了让不支持的文件类型能正常显示在选择窗口
									// 并通知用户支持的类型
				for (int i = 0; i < mShareFiles.length; i++) {
					String path = mShareFiles[i].replace("file:///", ""); // 防止后缀提取错误
					// Takes the text after the last dot, matched case-insensitively, so
					// "/sdcard/a.PDF" counts as PDF. A path without a dot yields the whole path,
					// which normally lands in the unsupported branch.
					String fileExtensionName = path.substring(path
							.lastIndexOf(".") + 1);
					if (fileExtensionName.equalsIgnoreCase("doc")
							|| fileExtensionName.equalsIgnoreCase("docx")) {
						shareAttachment |= 0x08;
					} else if (fileExtensionName.equalsIgnoreCase("pdf")) {
						shareAttachment |= 0x10;
					} else if (fileExtensionName.equalsIgnoreCase("ppt")
							|| fileExtensionName.equalsIgnoreCase("pptx")) {
						shareAttachment |= 0x20;
					} else if (fileExtensionName.equalsIgnoreCase("xls")
							|| fileExtensionName.equalsIgnoreCase("xlsx")) {
						shareAttachment |= 0x40;
					} else if (fileExtensionName.equalsIgnoreCase("qivI")
							|| fileExtensionName.equalsIgnoreCase("jpg")
							|| fileExtensionName.equalsIgnoreCase("png")
							|| fileExtensionName.equalsIgnoreCase("jpeg")
							|| fileExtensionName.equalsIgnoreCase("gif")) {
						// -2 already has every bit except 0x01 set, so ORing the other kind bits
						// leaves it at -2. ORing 0x01 would turn it into -1, the "nothing shared"
						// value, which this guard prevents.
						if (shareAttachment != -2) {
							shareAttachment |= 0x01;
						}
					}
					else {
						// 含有不支持的文件类型
						shareAttachment = -2;
					}
					// Only the last file's extension survives the loop; that is the value the
					// adapter receives.
					fileExtension = fileExtensionName;
				}
			}
		}
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar
				.findViewById(R.id.chatTitleTextView);
		subTitleTextView = (TextView) toolbar
				.findViewById(R.id.chatLatestUseTime);
		subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow reports RESULT_CANCELED, so an associate-mode caller can tell
				// that no module was chosen.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Scrolls to the top, records the screen height and loads modules for the selected corp. With
	 * several corps, the switcher is measured with UNSPECIFIED specs to learn its natural height,
	 * which later places the mask right below it.
	 */
	@SuppressLint("NewApi")
	private void initCorp() {
		scrollView.smoothScrollTo(0, 0);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		if (selectCorp == null) {
			selectCorp = corps.get(0);
		}
		subTitleTextView.setText(selectCorp.getCorpName());
		// 加载工作流模块
		loadWorkFlowModules();
		if (corps.size() == 1) {
			multipleCorp.setVisibility(View.GONE);
		} else {
			multipleCorp.setVisibility(View.VISIBLE);
			multipleCorp.setCorps(corps, null, this, selectCorp);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			multipleCorp.measure(w, h);
			corpFrameHeight = multipleCorp.getMeasuredHeight();
			mIvHead = multipleCorp.getCorpBigImageView();
			scrollView.setParallaxImage(mIvHead);// 需要先绘制完成，不然图片的高度获取不到

			final int sdkVersion = Tools.getAndroidSDKVersion();
			// The listener removes itself before acting, so the parallax image is reapplied once
			// after the first layout. It uses the API 16 removal method or the older one,
			// depending on the SDK level.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
								scrollView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								scrollView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
							scrollView.setParallaxImage(mIvHead);
						}
					});
		}
	}

	/**
	 * Reselecting the current corp does nothing. Otherwise the mask covers from below the switcher
	 * to the screen bottom: with screenHeight 1920, switcher top 300 and corpFrameHeight 400, it
	 * is 1220 high at y 700. After 600 ms the stored corp, subtitle and module list are updated,
	 * and the loader's completion dismisses the mask 200 ms later.
	 */
	@Override
	public void onCorpSelected(Corp corp) {
		if (!selectCorp.getCorpId().equals(corp.getCorpId())) {
			selectCorp = corp;
			int[] operateLocation = new int[2];
			multipleCorp.getLocationInWindow(operateLocation);
			if (switchWindow == null) {
				createSwitchBranchOperateWindow();
			}
			switchWindow.setHeight(screenHeight - operateLocation[1]
					- corpFrameHeight);
			switchWindow.showAtLocation(multipleCorp, Gravity.NO_GRAVITY,
					operateLocation[0], operateLocation[1] + corpFrameHeight);
			switchHandler.postDelayed(new Runnable() {
				public void run() {
					RegProvider regProvider = ProviderFactory.getRegProvider();
					regProvider.setString("last_dynamic_corp",
							selectCorp.getCorpId());
					subTitleTextView.setText(selectCorp.getCorpName());
					loadWorkFlowModules();
				}
			}, 600);
			scrollView.smoothScrollTo(0, 0);
		}

	}

	/**
	 * Cancels the loader and pending runnables and dismisses a showing popup, so no queued work
	 * touches the finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
		switchHandler.removeCallbacksAndMessages(null);
		if (switchWindow != null && switchWindow.isShowing()) {
			switchWindow.dismiss();
		}
		if (workFlowTypeListLoader != null) {
			workFlowTypeListLoader.cancel(true);
		}

	}

	/**
	 * A RESULT_OK from the creation screen, under any request code, closes this picker too.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("resultCode", String.valueOf(resultCode));
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	/**
	 * Cancels any running load and drops the adapter, so the next result builds a new adapter with
	 * the current share settings instead of reusing the old one.
	 */
	private void loadWorkFlowModules() {
		if (workFlowTypeListLoader != null) {
			workFlowTypeListLoader.cancel(true);
			workFlowTypeListAdapter = null;
		}
		workFlowTypeListLoader = new WorkFlowTypeListLoader();
		workFlowTypeListLoader.execute();
	}

	private List<String> getTypeData(List<WorkFlowModule> workFlowModules) {
		List<String> typeList = new ArrayList<String>();
		if (workFlowModules.size() > 0) {
			for (int i = 0; i < workFlowModules.size(); i++) {
				typeList.add(workFlowModules.get(i).getTitle());
			}
		}
		return typeList;
	}

	private class WorkFlowTypeListLoader extends
			AsyncTask<Object, Object, List<WorkFlowModule>> {

		/**
		 * In associate mode this returns SelectModule's result. Otherwise it keeps modules whose
		 * channel is not 0 and adds a header item whenever the group differs from the previous
		 * kept module: groups 1, 1, 2 give header, m, m, header, m. Starting from -1 makes the
		 * first kept module open a header unless its group is -1.
		 */
		@Override
		protected List<WorkFlowModule> doInBackground(Object... params) {
			List<WorkFlowModule> modules = new ArrayList<WorkFlowModule>();
			WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
			if(assocaite){
				modules=SelectModule();
			}else{
				workFlowModules = workFlowAO.getWorkFlowModules(selectCorp.getCorpId());
				// 按模块分组，每组前插入一个 id 为 -1 的分组标题项
				int moduleGroup =  -1;
				for(WorkFlowModule module : workFlowModules) {
					if(module.getChannel() != 0) {
						if(module.getModuleGroup() != moduleGroup) {
							moduleGroup = module.getModuleGroup();
							WorkFlowModule sectionModule = new WorkFlowModule();
							sectionModule.setId(-1);
							modules.add(sectionModule);
						}
						modules.add(module);
					}
				}
			}
			return modules;
		}

		/**
		 * The share bitmask and extension reach the adapter only when it is first created, and
		 * only if something is being shared.
		 */
		@Override
		protected void onPostExecute(List<WorkFlowModule> workFlowModules) {
			if (workFlowTypeListAdapter == null) {
				workFlowTypeListAdapter = new WorkFlowTypeListAdapter(
						WorkFlowTypeListActivity.this,
						R.layout.workflow_type_item, workFlowModules);
				if (shareAttachment != -1) {
					workFlowTypeListAdapter.setSupportAttachmentPower(
							shareAttachment, fileExtension);
				}
				listView.setAdapter(workFlowTypeListAdapter);
			} else {
				workFlowTypeListAdapter.updateWorkFlows(workFlowModules);
			}
			hideSwitchWindow();
		}

	}

	// 只保留关联模块所允许的工作流模块
	private List<WorkFlowModule> SelectModule() {
		 // Loads every module of the associate module's corp and keeps those whose id matches one
		 // of the associate ids, parsed from strings as longs. The i-- after a removal rechecks
		 // the element that shifted into slot i. A null associate module or id list gives null,
		 // and an empty id list keeps all modules.
		 WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		 List<WorkFlowModule> allowedModules=null;

         if(associateModule!=null){
            LinkedList<String> associateMids=associateModule.getAssociateMids();
            if(associateMids!=null){
              allowedModules=workFlowAO.getWorkFlowModules(associateModule.getCorpId());
              if (associateMids!=null&&associateMids.size()>0) {
				for (int i = 0; i < allowedModules.size(); i++) {
					WorkFlowModule tempModule = allowedModules.get(i);
					boolean remove = true;
						for (int j = 0; j < associateMids.size(); j++) {
							if (tempModule.getId() == Long.parseLong(associateMids.get(j))) {
								remove = false;
							}
                    }
					if (remove) {
						allowedModules.remove(i);
						i--;
					}
				}
			  }
        }
       }
		return allowedModules;
	}

	/**
	 * A focusable popup of the workflow_mask layout at full size; onCorpSelected overrides its
	 * height before each show.
	 */
	private void createSwitchBranchOperateWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.workflow_mask, null);
		switchWindow = new PopupWindow(this);
		switchWindow.setContentView(layout);
		switchWindow.setFocusable(true);
		switchWindow.setBackgroundDrawable(new BitmapDrawable());
		switchWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		switchWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);
	}

	/**
	 * Does nothing unless the popup is showing; otherwise dismissal is delayed by 200 ms.
	 */
	private void hideSwitchWindow() {
		if (switchWindow != null && switchWindow.isShowing()) {
			switchHandler.postDelayed(new Runnable() {
				public void run() {
					switchWindow.dismiss();
				}
			}, 200);
		}
	}

	public void onGoBackClick(View view) {
		finish();
	}

	/**
	 * In associate mode the tapped module id goes back under "ASSOCIATEMODULE" with RESULT_OK.
	 */
	private OnItemClickListener onListItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			WorkFlowTypeListViewHolder workflowViewHolder = (WorkFlowTypeListViewHolder) v
					.getTag();
			WorkFlowModule workFlowModule = workflowViewHolder.workFlowModule;
			if(assocaite){
				Intent data=new Intent();
				data.putExtra("ASSOCIATEMODULE", workFlowModule.getId());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			else{
			// When files are shared, any unsupported file blocks every module, and so does a
			// module with no power or an attachment value of 0. Otherwise every bit in the
			// module's attachment mask must also be set in the share mask. Mask 0x09 accepts an
			// image plus a document (0x09 & 0x09 == 0x09) but rejects an image alone (0x01).
			if (shareAttachment != -1) {
				if (shareAttachment == -2) {
					return;
				}
				
				if (workFlowModule.getPower() !=null && workFlowModule.getPower().getAttachment()!=0) {
					if (workFlowModule.getPower() != null) {
						int attachment = workFlowModule.getPower()
								.getAttachment();
						if ((shareAttachment & attachment) != attachment) {
							return;
						}
					}
				}else{
					return;
				}
			}
			// The creation screen gets the corp, the module id and any shared paths; it is started
			// for a result so its RESULT_OK also closes this picker.
			Intent intent = new Intent();
			intent.setClass(WorkFlowTypeListActivity.this,
					CreateWorkFlowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(CreateWorkFlowActivity.SELECTED_CORP, selectCorp);
			bundle.putLong(CreateWorkFlowActivity.SELECTED_MODULEID,
					workFlowModule.getId());
			if (mShareFiles != null && mShareFiles.length > 0) {
				bundle.putStringArray(CreateWorkFlowActivity.SHARED_FILES,
						mShareFiles);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);}
		}
	};

	/**
	 * Hands the configured custom web URL to QivSchemaUtils.parse, with this activity as context.
	 */
	public void onMoreClicked(View view) {
		QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
		qivSchemaUtils.parse(this, QiWei.CustomQiWeiWebUrl);
	}
}
