/*
 * Shows the workflow modules that offer statistics for one of the user's corps, and lets the user
 * switch corps and run a statistic on a module. onCreate picks the corp saved under
 * last_dynamic_corp, or else the first corp, and initCorp loads its modules through an AsyncTask
 * that groups them under header rows. Switching corps via MultipleCorp shows a mask popup below
 * the corp header and reloads after a delay; the loader, or an empty module count, hides the mask
 * again. A row click either opens a web page for the module or sends a statistics request, whose
 * event-type-32 reply opens the result screen or shows a toast.
 */
package com.minevex.qiwei.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.WorkFlowTypeListAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.StatisticModuleRequst;
import com.minevex.qiwei.http.models.StatisticModuleResponse;
import com.minevex.qiwei.http.requests.WorkFlowStaticModulesHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.NoScrollListView;
import com.minevex.qiwei.widget.ParallaxScrollView;
import com.cyrovo.tubatu.MultipleCorp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFlowCorpStatisticsListActivity extends BaseActivity implements
		MultipleCorp.CorpSelectedInterface {

	private Toolbar toolbar;
	private TextView titleTextView;
	private TextView subTitleTextView;

	private ParallaxScrollView scrollView;
	private MultipleCorp multipleCorp;

	/**
	 * Corp whose modules are shown. It is set at once on a switch, before the delayed reload, and
	 * the background loader reads it.
	 */
	private Corp selectCorp;
	private List<Corp> corps;
	private int curSelctCorpIndex;

	/**
	 * Measured height of the corp switcher. It stays 0 when there is only one corp, because the
	 * switcher is measured only when it is shown.
	 */
	private int corpFrameHeight;
	private RegProvider regProvider;
	private TextView noModuleWarn;
	private NoScrollListView listView;
	private int screenHeight;

	private ImageView mIvHead;

	private List<WorkFlowModule> workFlowModules;

	private WorkFlowTypeListAdapter workFlowTypeListAdapter;

	private WorkFlowTypeListLoader workFlowTypeListLoader;
	/**
	 * Holds the module last clicked for statistics under the key "module", so the later HTTP reply
	 * can pass it to the result screen or name it in a toast.
	 */
	private Map<String, WorkFlowModule> workflowStatisticsResult;
	/**
	 * Read from the WEBVIEWSTATISTICS extra. When true, row clicks open a web page instead of
	 * sending the statistics request.
	 */
	private boolean iswebviewStatistics = false;

	private ProgressDialog statisticsDialog;

	/**
	 * Adapter position of the row whose statistic is pending; it is -1 until a row is clicked.
	 */
	private int statisticPosition = -1;

	/**
	 * Runs the delayed reload and mask dismissal on the main thread. onDestroy clears it so
	 * neither runs after the activity is gone.
	 */
	private final Handler switchHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workflow_corp_statistics);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
		Tools.addActivity(WorkFlowCorpStatisticsListActivity.this);
		regProvider = ProviderFactory.getRegProvider(this);
		initToolbar();
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			iswebviewStatistics = data.getBoolean("WEBVIEWSTATISTICS", false);
		}
		titleTextView.setText(R.string.statistics_workflow_text);
		scrollView = (ParallaxScrollView) findViewById(R.id.scrollView);
		multipleCorp = (MultipleCorp) findViewById(R.id.multipleCorp);
		noModuleWarn = (TextView) findViewById(R.id.no_statistics_warn);
		listView = (NoScrollListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(onListItemClickListener);
		// 取得所有的公司组织列表
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		corps = contactAO.getCorpList();
		// With no corps there is nothing to show, so the activity finishes.
		if (corps != null && corps.size() != 0) {
			// The saved corp id is reused. If none is saved, the first corp is chosen and saved.
			// If the saved id no longer resolves to a corp, the first corp is used without
			// overwriting the saved id.
			String corpId = regProvider.getString("last_dynamic_corp");
			if (TextUtils.isEmpty(corpId)) {
				selectCorp = corps.get(0);
				regProvider.setString("last_dynamic_corp", selectCorp.getCorpId());
			} else {
				selectCorp = contactAO.getSingleCorp(corpId);
				if (selectCorp == null) {
					selectCorp = corps.get(0);
				}
			}
			curSelctCorpIndex = 0;
			subTitleTextView.setText(selectCorp.getCorpName());
			workflowStatisticsResult = new HashMap<String, WorkFlowModule>();
			// The mask popup is built before initCorp so that a later corp switch can show it.
			createSwitchBranchOperateWindow();
			initCorp();
		} else {
			finish();
		}
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		subTitleTextView = (TextView) toolbar
				.findViewById(R.id.chatLatestUseTime);
		subTitleTextView.setTextColor(Color.parseColor("#BEBEBE"));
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

	private void initCorp() {
		scrollView.smoothScrollTo(0, 0);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		// Screen height in pixels sizes the mask popup in onCorpSelected.
		screenHeight = wm.getDefaultDisplay().getHeight();
		if (selectCorp == null) {
			selectCorp = corps.get(0);
		}
		loadWorkFlowModules();
		subTitleTextView.setText(selectCorp.getCorpName());
		// A single corp needs no switcher, so it is hidden and corpFrameHeight stays 0.
		if (corps.size() == 1) {
			multipleCorp.setVisibility(View.GONE);
		} else {
			multipleCorp.setVisibility(View.VISIBLE);
			multipleCorp.setCorps(corps, null, this, selectCorp);
			// Measuring with UNSPECIFIED specs gives the switcher's natural height before layout;
			// onCorpSelected places the mask right below it.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			multipleCorp.measure(w, h);
			corpFrameHeight = multipleCorp.getMeasuredHeight();
			mIvHead = multipleCorp.getCorpBigImageView();

			scrollView.setParallaxImage(mIvHead);

			int sdkVersion = Tools.getAndroidSDKVersion();
			// The parallax image is set again after the first layout pass, when views have real
			// sizes. The listener removes itself so it runs once, using the method name that
			// matches the API level.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
								scrollView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								scrollView
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(
												this);
							}
							scrollView.setParallaxImage(mIvHead);
						}
					});
		}
	}

	private void loadWorkFlowModules() {
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		// The module count comes from the local database first, so a corp with no modules shows
		// the warning without starting a loader.
		int staticCount = workFlowAO.getStatisticsModulesCount(selectCorp
				.getCorpId());
		if (staticCount > 0) {
			noModuleWarn.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			// A running load for the previous corp is cancelled and the adapter is dropped, so the
			// new loader's onPostExecute builds a fresh adapter.
			if (workFlowTypeListLoader != null) {
				workFlowTypeListLoader.cancel(true);
				workFlowTypeListAdapter = null;
			}

			workFlowTypeListLoader = new WorkFlowTypeListLoader();
			workFlowTypeListLoader.execute();
		} else {
			noModuleWarn.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			// The mask is hidden here because no loader will run to hide it.
			hideSwitchWindow();
		}
	}

	/**
	 * 切换公司的时候，伸缩动画已经完成,进行数据的更新和UI的变化
	 */
	@Override
	public void onCorpSelected(Corp corp) {
		scrollView.smoothScrollTo(0, 0);
		// Picking the corp that is already shown only scrolls to the top.
		if (selectCorp.getCorpId().equals(corp.getCorpId())) {

		} else {
			selectCorp = corp;

			// The mask starts just below the switcher and fills the rest of the screen. With
			// screenHeight 1920, a switcher top of 200 and corpFrameHeight 300, the mask is 1420
			// high and placed at y 500.
			int[] operateLocation = new int[2];
			multipleCorp.getLocationInWindow(operateLocation);
			if (switchWindow == null)
				createSwitchBranchOperateWindow();
			switchWindow.setHeight(screenHeight - operateLocation[1]
					- corpFrameHeight);
			switchWindow.showAtLocation(multipleCorp, Gravity.NO_GRAVITY,
					operateLocation[0], operateLocation[1] + corpFrameHeight);
			// 延时显示头部 标题和小图标的变化
			// The mask stays until loadWorkFlowModules hides it. That happens at once when the
			// corp has no modules, or after the loader finishes.
			switchHandler.postDelayed(new Runnable() {
				public void run() {
					// Saving the corp here makes it the default the next time onCreate runs.
					RegProvider regProvider = ProviderFactory.getRegProvider();
					regProvider.setString("last_dynamic_corp",
							selectCorp.getCorpId());
					subTitleTextView.setText(selectCorp.getCorpName());
					loadWorkFlowModules();
				}
			}, 600);

		}
	}

	@Override
	protected void onDestroy() {
		// Pending runnables are removed first, so a delayed reload or dismiss cannot touch the
		// views of a destroyed activity.
		switchHandler.removeCallbacksAndMessages(null);
		if (workFlowTypeListLoader != null) {
			workFlowTypeListLoader.cancel(true);
		}
		// Dismissing a showing popup keeps its window from outliving the activity.
		if (switchWindow != null && switchWindow.isShowing()) {
			switchWindow.dismiss();
		}
		super.onDestroy();
		Tools.removeActivity(WorkFlowCorpStatisticsListActivity.this);
	}

	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Each row's tag is a view holder that carries its module.
			WorkFlowTypeListAdapter.WorkFlowTypeListViewHolder viewHolder = (WorkFlowTypeListAdapter.WorkFlowTypeListViewHolder) v
					.getTag();
			WorkFlowModule statWorkflowModule = viewHolder.workFlowModule;
			String corpId = selectCorp.getCorpId();
			// The corp id is saved under STATISTICS_SELECT_CORPID before either path runs.
			regProvider.setString("STATISTICS_SELECT_CORPID", corpId);
			if (iswebviewStatistics) {
				Bundle bundle = new Bundle();
				// The URL is the statistics base URL, then the module id, then the corp id as a
				// query. For example, module 12 in corp c1 gives the base followed by
				// "12?corpid=c1".
				String  url = new String(QiWei.WorkFlowStatisticsTestUrl + statWorkflowModule.getId() + "?corpid="
 + corpId);
				Intent intent = new Intent();
				bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE,
						true);
				bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL,
						url);
				intent.setClass(
						WorkFlowCorpStatisticsListActivity.this,
						PublishItemDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// Position and module are stored before sending because the reply arrives later as
				// an HTTP event. State 1 marks the row busy until processHttpSuccess or
				// processHttpFailed sets it back to 0.
				statisticPosition = position;
				workflowStatisticsResult.put("module",
						statWorkflowModule);
				workFlowTypeListAdapter.updateModuleStatisticState(position, 1);
				onStatisticsWorkFlow(corpId,
						String.valueOf(statWorkflowModule.getId()));
			}

		}
	};

	/**
	 * Reads the selected corp's modules off the main thread and inserts a header placeholder with
	 * id -1 before each group.
	 */
	private class WorkFlowTypeListLoader extends
			AsyncTask<Object, Object, List<WorkFlowModule>> {

		@Override
		protected List<WorkFlowModule> doInBackground(Object... params) {
			WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
			List<WorkFlowModule> workFlowModules = workFlowAO
					.getWorkFlowModules(selectCorp.getCorpId());
			List<WorkFlowModule> modules = new ArrayList<WorkFlowModule>();
			// Starting at -1 puts a header before the first module unless its group is -1. Each
			// group is compared only with the previous module, so groups must arrive contiguous.
			// For example, groups 1,1,2 give header, module, module, header, module.
			int moduleGroup = -1;
			// 每个模块分组前插入一个分组标题项
			for (WorkFlowModule module : workFlowModules) {
				if (module.getModuleGroup() != moduleGroup) {
					moduleGroup = module.getModuleGroup();
					WorkFlowModule sectionModule = new WorkFlowModule();
					sectionModule.setId(-1L);
					modules.add(sectionModule);
				}
				modules.add(module);
			}
			return modules;
		}

		@Override
		protected void onPostExecute(List<WorkFlowModule> result) {
			// A null adapter, on first load or after loadWorkFlowModules dropped it, leads to a
			// new adapter with statistics enabled being attached.
			if (workFlowTypeListAdapter == null) {
				workFlowTypeListAdapter = new WorkFlowTypeListAdapter(
						WorkFlowCorpStatisticsListActivity.this,
						R.layout.workflow_type_item, result);
				workFlowTypeListAdapter.setAllowStatistics(true);
				listView.setAdapter(workFlowTypeListAdapter);
			} else {
				workFlowTypeListAdapter.updateWorkFlows(result);
			}
			// Ends a corp switch by removing the mask.
			hideSwitchWindow();
		}
	}

	/**
	 * Configures a non-cancelable spinner dialog; this method only sets it up and does not show
	 * it.
	 */
	private void createPrintingDialog() {
		if (statisticsDialog == null) {
			statisticsDialog = new ProgressDialog(this);
		}
		statisticsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		statisticsDialog.setCancelable(false);
		statisticsDialog.setMessage("正在统计...");
	}

	public void onStatisticsWorkFlow(String corpId, String moduleId) {
		// Builds a type-1 statistics request with the stored token, corp id and module id. The
		// reply returns as HTTP event type 32 to processHttpSuccess or processHttpFailed.
		StatisticModuleRequst requst = new StatisticModuleRequst();
		String token = regProvider.getString("token");
		requst.setToken(token);
		requst.setCorpId(corpId);
		requst.setModuleId(moduleId);
		requst.setType(1);
		WorkFlowStaticModulesHttpRequest httpRequest = new WorkFlowStaticModulesHttpRequest(
				null, this);
		httpRequest.statisticsModules(requst);
	}

	public void onGoBackClick(View view) {
		finish();
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		// Registers type 32, the statistics reply, so that it reaches processHttpSuccess and
		// processHttpFailed here.
		needProcessedHttpTypes.add(Integer.valueOf(32));
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		HttpResponse response = (HttpResponse) event.object;
		long responseCode = response.getCode();
		if (event.httpEventType == 32) {
			// The row is set back to idle first; any exception from this reset is ignored so that
			// result handling still runs.
			try {
				workFlowTypeListAdapter.updateModuleStatisticState(
						statisticPosition, 0);
			} catch (Exception e) {
			}
			// Only code 0 is handled further; a non-zero code leaves just the reset row.
			if (responseCode == 0) {
				ArrayList<StatisticModuleResponse.StatisticModuleResponseData> data = ((StatisticModuleResponse) response
						.getResponseData()).getData();
				// Non-empty data opens the result screen with the data and the clicked module.
				// Empty data leads to a toast asking for an administrator to set up a summary
				// template for that module.
				if (data != null && data.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(this, WorkFlowStatisticsResultActivity.class);
					Bundle dat = new Bundle();
					dat.putSerializable(WorkFlowStatisticsResultActivity.WORKFLOW_STATISTICS_RESULT, data);
					dat.putSerializable("module", workflowStatisticsResult.get("module"));
					intent.putExtras(dat);
					startActivity(intent);
				} else { 
					WorkFlowModule curModule =  workflowStatisticsResult.get("module");
					if(null != curModule){
						Toast.makeText(this,"需要管理员为 " + curModule.getTitle() + " 设置汇总统计模版", Toast.LENGTH_LONG).show();;
					}
				}
			}
		}
	}

	@Override
	public void processHttpFailed(HttpEvent event) {
		// A failed request only returns the row to idle.
		try {
			workFlowTypeListAdapter.updateModuleStatisticState(statisticPosition,
					0);
		} catch (Exception e) {

		}
	}

	/**
	 * Mask popup shown over the module list during a corp switch. It is created in onCreate and
	 * created again in onCorpSelected if null.
	 */
	private PopupWindow switchWindow = null;

	/**
	 * 创建切换公司的PopupWindow
	 */
	private void createSwitchBranchOperateWindow() {
		LinearLayout operateWindowContainView = (LinearLayout) LayoutInflater
				.from(this).inflate(R.layout.workflow_mask, null);
		switchWindow = new PopupWindow(this);
		switchWindow.setContentView(operateWindowContainView);
		// As a focusable popup it takes input while shown, so the list beneath it cannot be
		// clicked.
		switchWindow.setFocusable(true);
		switchWindow.setBackgroundDrawable(new BitmapDrawable());
		switchWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		switchWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);
	}

	/**
	 * 隐藏切换公司窗口
	 */
	private void hideSwitchWindow() {
		// Only a showing mask is dismissed, 200 ms later through switchHandler, whose pending
		// tasks onDestroy removes.
		if (switchWindow != null && switchWindow.isShowing()) {
			switchHandler.postDelayed(new Runnable() {
				public void run() {
					switchWindow.dismiss();
				}
			}, 200);
		}
	}
}
