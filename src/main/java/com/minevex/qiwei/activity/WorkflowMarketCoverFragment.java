/*
 * Shows a marketing cover screen for the user's corps. It loads the corp list from the local
 * database, lets the user pick a corp from a horizontal strip, and shows or hides action entries
 * based on that corp's power bits, recharge total and the user's role bits. onCreateView inflates
 * the layout, wires the click listeners and builds the switch popup. onResume reloads and
 * optionally filters the corps, then refreshData resolves the current corp, builds or updates the
 * strip and sets each section's visibility. The selected corp id is stored in regProvider under
 * MARKET_SELECTED_CORPID, so later refreshes restore it. Action clicks start other activities
 * carrying the current corp's id, and onActivityResult forwards text or image results to the ad
 * detail screen.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.widget.TextAwesome;
import com.minevex.qiwei.widget.WorkflowCorpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the fixed action entries. Corp strip items get their own
 * listeners, which open the switch popup.
 */
public class WorkflowMarketCoverFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for the text input screen. onActivityResult turns an OK result with this code
	 * into ad creation using the typed text.
	 */
	private static final int REQUEST_INPUT_TEXT = 1001;

	/**
	 * Request code for image results. onActivityResult handles it for any result code: it forwards
	 * the chosen images on OK and opens an empty ad otherwise.
	 */
	private static final int REQUEST_PHONEPAPER = 1002;

	/**
	 * Key in regProvider that holds the selected corp id across refreshes.
	 */
	public final static String MARKET_SELECTED_CORPID = "MARKET_SELECTED_CORPID";


	/**
	 * Corps currently shown. onResume replaces this list, filtered to power bit 0x20 when
	 * selectOnlyClientPower is set.
	 */
	private List<Corp> corps;
	// list UI
	private LinearLayout corpsLinearLayout;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Pixel width of one strip slot, computed in refreshData. scrollToCurrentCorp uses it as its
	 * scroll step.
	 */
	private int corpitemViewWidth;
	private int horizontalOffset;

	/**
	 * Set by refreshData, or by the delayed task in showSwitchBranchWindow. Most click branches
	 * read its corp id.
	 */
	private Corp currentCorp;
	/**
	 * Position of currentCorp in corps as resolved by refreshData. It decides whether the strip
	 * scrolls after it is built.
	 */
	private int curSelctCorpIndex;

	private View rootView;

	private RegProvider regProvider;

	/**
	 * Built once in onCreateView and shown as a mask over the market area while a corp switch is
	 * pending.
	 */
	private PopupWindow switchWindow;

	private LinearLayout marketFrame;

	private static final int CHOSE_MAX_IMAGE = 9;

	/**
	 * Public alias of REQUEST_PHONEPAPER, the code onActivityResult checks for image results.
	 */
	public static final int RC_SELECT_ATTACHMENT_IMAGE = REQUEST_PHONEPAPER;

	/**
	 * When true, onResume keeps only corps with power bit 0x20, and refreshData hides the
	 * pending-process entry.
	 */
	private boolean selectOnlyClientPower = false;

	/**
	 * Takes effect at the next onResume, because that is where the list is filtered.
	 */
	public void setOnlyShowClientPowerCorps(boolean show) {
		selectOnlyClientPower = show;
	}

	/**
	 * Callback that refreshData invokes with the resolved current corp each time it runs with a
	 * non-empty list.
	 */
	public interface UpdateCorpListener {
		public void updateCorp(Corp corp);
	}

	private UpdateCorpListener updateCorpListener = null;

	/**
	 * The popup needs an activity, so it is created later in onCreateView.
	 */
	public WorkflowMarketCoverFragment() {
		switchWindow = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workflow_market_cover, container, false);
		marketFrame = (LinearLayout) view.findViewById(R.id.workflow_marketContainer);
		
		// This unfiltered list is replaced in onResume before refreshData first runs from there.
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		corps = contactAO.getCorpList();
		
		this.rootView = view;
		horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		corpsLinearLayout = (LinearLayout) view.findViewById(R.id.corpsLinearLayout);
		
		// Every action entry routes to onClick, which dispatches on the view id.
		view.findViewById(R.id.createPhonePaperLinearLayout).setOnClickListener(this);
		view.findViewById(R.id.MarketCampaignLinearLayout).setOnClickListener(this);
		view.findViewById(R.id.phonePagerListLinearLayout).setOnClickListener(this);
		view.findViewById(R.id.phonePagerSendLinearLayout).setOnClickListener(this);
		view.findViewById(R.id.payLinearLayout).setOnClickListener(this);
		view.findViewById(R.id.PhonePaperProcessLinearLayout).setOnClickListener(this);

		// buyButton sits inside needBuyTag and shares the purchase branch with payLinearLayout.
		view.findViewById(R.id.needBuyTag).findViewById(R.id.buyButton).setOnClickListener(this);
		view.findViewById(R.id.payHistoryLinearLayout).setOnClickListener(this);
		view.findViewById(R.id.flowSummaryLinearLayout).setOnClickListener(this);
		// refreshData reads the saved selection from regProvider, so it must be set before any
		// refresh.
		regProvider = ProviderFactory.getRegProvider(getActivity());
		
		// The popup is created once here; showSwitchBranchWindow reuses it for every switch.
		createSwitchBranchOperateWindow();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Every branch except the process and create entries reads currentCorp, which refreshData
		// sets when the list is non-empty.
		int id = v.getId();
		switch (id) {
		case R.id.PhonePaperProcessLinearLayout: {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			// Opens the workflow state list with state value 6.
			data.putInt(WorkFlowStateListActivity.WORKFLOW_STATE, 6);
			intent.setClass(getActivity(), WorkFlowStateListActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
			break;
		case R.id.createPhonePaperLinearLayout:
			Intent intent = new Intent();
			intent.setClass(getActivity(), PhonePaperInputTextActivity.class);
			Bundle data = new Bundle();
			data.putString(PhonePaperInputTextActivity.EDIT_HINT_TEXT, "请输入文字内容");
			intent.putExtras(data);
			// Started for a result, so the typed text comes back to onActivityResult under
			// REQUEST_INPUT_TEXT.
			startActivityForResult(intent, REQUEST_INPUT_TEXT);
			break;

		case R.id.phonePagerListLinearLayout:
			intent = new Intent();
			intent.setClass(getActivity(), ClientMarketActivity.class);
			data = new Bundle();
			data.putString(ClientMarketActivity.SELECT_CORPID, this.currentCorp.getCorpId());
			data.putInt(ClientMarketActivity.SHOW_TYPE, 0);
			intent.putExtras(data);
			// Started through the hosting activity with no result requested.
			this.getActivity().startActivity(intent);
			break;

		case R.id.phonePagerSendLinearLayout: {
			Bundle bundle = new Bundle();
			bundle.putString(MassSendHistoryActivity.ACTION_EXTRA_CORP_ID, this.currentCorp.getCorpId());
			Intent massSendIntent = new Intent();
			massSendIntent.setClass(getActivity(), MassSendHistoryActivity.class);
			massSendIntent.putExtras(bundle);
			startActivity(massSendIntent);
		}
			break;

		case R.id.MarketCampaignLinearLayout:
			intent = new Intent();
			intent.setClass(getActivity(), ClientMarketCampaignActivity.class);
			data = new Bundle();
			data.putString(ClientMarketCampaignActivity.SELECT_CORPID, this.currentCorp.getCorpId());
			intent.putExtras(data);
			this.getActivity().startActivity(intent);
			break;

		case R.id.payLinearLayout:
		// Both the pay entry and the buy button open the purchase screen for the current corp.
		case R.id.buyButton: {
			Bundle bundle = new Bundle();
			bundle.putString(BuyFlowActivity.ACTION_EXTRA_CORP_ID, this.currentCorp.getCorpId());
			intent = new Intent();
			intent.setClass(this.getActivity(), BuyFlowActivity.class);
			intent.putExtras(bundle);
			this.getActivity().startActivity(intent);

		}
			break;

		case R.id.payHistoryLinearLayout: {
			Bundle bundle = new Bundle();
			// Appends the corp id as a query parameter to the base and preview paths; for example,
			// corp id "c1" yields the paths followed by "corpId=c1".
			String url = new String(QiWei.BaseWebUrl + QiWei.payHistoryPreviewUrl + "corpId="
					+ this.currentCorp.getCorpId());
			intent = new Intent();
			bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
			bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, url);
			intent.setClass(this.getActivity(), PublishItemDetailActivity.class);
			intent.putExtras(bundle);
			this.getActivity().startActivity(intent);
		}
			break;

		case R.id.flowSummaryLinearLayout: {
			intent = new Intent();
			intent.setClass(getActivity(), TraficStaticActivity.class);
			data = new Bundle();
			data.putString(TraficStaticActivity.SELECT_CORPID, this.currentCorp.getCorpId());
			intent.putExtras(data);
			this.getActivity().startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		corps = contactAO.getCorpList();
		// Keeps corps whose power has bit 0x20 set; for example, power 0x21 is kept and 0x01 is
		// dropped. The same bit gates the market entries in refreshData.
		if (selectOnlyClientPower && corps != null && corps.size() > 0) {
			List<Corp> selectCorps = new ArrayList<Corp>();
			for (Corp corp : corps) {
				if ((corp.getCorpPower() & 0x20) == 0x20) {
					selectCorps.add(corp);
				}
			}
			// The filtered list may be empty, and refreshData then shows the empty text.
			corps = selectCorps;
		}
		corpsLinearLayout.removeAllViews();
		refreshData();

	}

	@Override
	public void onDetach() {

		super.onDetach();

	}

	/**
	 * Resolves the current corp, builds or updates the corp strip, and sets the visibility of
	 * every market section. It runs from onResume and after each corp switch.
	 */
	public void refreshData() {

		// Returns early until the view exists and the fragment is attached, since every step below
		// touches views or the activity.
		if (rootView == null || this.getActivity() == null) {
			return;
		}
		// With no corps, the strip and market area are hidden and only the empty text shows.
		if (corps == null || corps.size() == 0) {
			horizontalScrollView.setVisibility(View.GONE);
			rootView.findViewById(R.id.marketScrollView).setVisibility(View.GONE);
			rootView.findViewById(R.id.workflowEmptyTextView).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.workflowEmptyTextView).setVisibility(View.GONE);
			rootView.findViewById(R.id.marketScrollView).setVisibility(View.VISIBLE);
			boolean selectCorpValid = false;
			// Restores the saved selection if its id still matches a corp in the current list.
			String default_select_corpid = regProvider.getString(WorkflowMarketCoverFragment.MARKET_SELECTED_CORPID);
			if (default_select_corpid != null) {
				for (int i = 0; i < corps.size(); i++) {
					Corp corp = corps.get(i);
					if (corp.getCorpId().equals(default_select_corpid)) {
						selectCorpValid = true;
						this.currentCorp = corp;
						this.curSelctCorpIndex = i;
						break;
					}
				}

			}
			if (!selectCorpValid) {
				// 所选择的企业不可用，选择第一个
				this.currentCorp = corps.get(0);
				this.curSelctCorpIndex = 0;
				regProvider.setString(WorkflowMarketCoverFragment.MARKET_SELECTED_CORPID, this.currentCorp.getCorpId());
			}
			// onResume clears the item views, so a reloaded list is always rebuilt. Otherwise they
			// are rebuilt only when the corp count changes. With the same count, the
			// existing views are kept and only their selection highlight is updated below.
			if (this.corps.size() != corpsLinearLayout.getChildCount()) {
				corpsLinearLayout.removeAllViews();
			}
			// Notified once the selection is resolved, before the strip and sections are updated.
			if (updateCorpListener != null) {
				updateCorpListener.updateCorp(this.currentCorp);
			}

			horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
			corpsLinearLayout = (LinearLayout) rootView.findViewById(R.id.corpsLinearLayout);
			// A single corp needs no switcher, so the strip is hidden.
			if (this.corps.size() == 1)// 如果当前只有一个企业，不显示横滑视图
			{
				rootView.findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
				corpsLinearLayout.setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
				corpsLinearLayout.setVisibility(View.VISIBLE);
			}

			// Items are built only when the strip is empty and there is more than one corp.
			// Otherwise the existing items just update their highlight.
			if (corps.size() > 1 && corpsLinearLayout.getChildCount() == 0) { // 第一次初始化

				// Unspecified specs let each item report its natural width when measured below.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

				WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				// The usable strip width is the screen width minus twice session_count_width.
				int hviewWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.session_count_width) * 2;
				corpitemViewWidth = 0;
				// For example, with hviewWidth 800 and 6 corps each slot is 200 and four fit at
				// once; with 2 corps each slot is 400, so both fill the width.
				if (corps.size() >= 4) {
					corpitemViewWidth = hviewWidth / 4;
				} else {
					// 能容纳下所有控件
					corpitemViewWidth = hviewWidth / corps.size();
				}

				for (int i = 0; i < corps.size(); i++) {
					Corp corp = corps.get(i);
					WorkflowCorpItem corpItemView = new WorkflowCorpItem(getActivity());
					corpItemView.setWorkflowCorpItem(corp, this.currentCorp);
					// The tag holds the index into corps, which showSwitchBranchWindow reads back.
					corpItemView.setTag(i);
					corpItemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showSwitchBranchWindow(view);
						}

					});
					corpItemView.measure(w, h);
					int itemWidth = corpItemView.getMeasuredWidth();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
					// Centers the item in its slot; for example, a 200 slot with a 120 item gives
					// a margin of 40 on each side.
					int itemMargin = (corpitemViewWidth - itemWidth) / 2;
					layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
					layoutParams.gravity = Gravity.CENTER;
					corpItemView.setLayoutParams(layoutParams);
					corpsLinearLayout.addView(corpItemView);
				}
				// A selection past the first four slots needs a scroll. It is posted so it runs
				// after the new items are laid out.
				if (curSelctCorpIndex > 3)
					horizontalScrollView.post(new Runnable() {

						@Override
						public void run() {
							scrollToCurrentCorp(horizontalScrollView, corpitemViewWidth);
						}

					});

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// Four or more corps are left-aligned so they can scroll; fewer are centered.
				if (this.corps.size() >= 4)
					lp.gravity = Gravity.NO_GRAVITY;
				else
					lp.gravity = Gravity.CENTER_HORIZONTAL;
				corpsLinearLayout.setLayoutParams(lp);

			} else {

				// Existing items are reused and only the selection highlight changes.
				for (int i = 0; i < corpsLinearLayout.getChildCount(); i++) {
					WorkflowCorpItem corpItemView = (WorkflowCorpItem) corpsLinearLayout.getChildAt(i);
					corpItemView.updateSelectCorp(this.currentCorp);
				}
			}
			
			WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
			// The number of workflows awaiting the user is shown in the process badge.
			List<WorkFlow> needMyDealWorkFlows = workFlowAO.getNeedMyDealWorkFlowsNew();
			
			TextAwesome needProcessTextAwesome = (TextAwesome) rootView.findViewById(R.id.processTextAwesome);
			needProcessTextAwesome.setText(needMyDealWorkFlows.size()+"");
			
			// Tracks whether any entry will be visible; when none is, waitGrantWarn shows instead.
			boolean showList = false;
			if(needMyDealWorkFlows.size() == 0)
			{
				this.rootView.findViewById(R.id.PhonePaperProcessContainer).setVisibility(View.GONE);
			}
			else{
				showList = true;
				// In client-power-only mode the pending entry is hidden and does not count toward
				// showList.
				if(!selectOnlyClientPower)
				{
					this.rootView.findViewById(R.id.PhonePaperProcessContainer).setVisibility(View.VISIBLE);
				}
				else{
					this.rootView.findViewById(R.id.PhonePaperProcessContainer).setVisibility(View.GONE);
					showList = false;
				}
			}
			
			// Role bit 1 gates the creating, listing, sending and payment entries below.
			int corpRole = currentCorp.getUserRoles();
			// There are three states. Bit 0x20 with no recharge shows the buy tag, with the buy
			// button only for role bit 1. Bit 0x20 with a recharge shows the entries. Without the
			// bit, the no-power warning shows.
			if ((currentCorp.getCorpPower() & 0x20) == 0x20) {
				if (currentCorp.getTotalRecharge() <= 0)// 有权限执行电子报，但没充值
				{
					this.rootView.findViewById(R.id.needBuyTag).setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the market frame's space in the layout.
					marketFrame.setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.waitGrantWarn).setVisibility(View.GONE);
					this.rootView.findViewById(R.id.needBuyTag).findViewById(R.id.noPowerWarn)
							.setVisibility(View.GONE);
					if ((corpRole & 1) == 1) {
						this.rootView.findViewById(R.id.needBuyTag).findViewById(R.id.buyButton)
								.setVisibility(View.VISIBLE);
					} else {
						this.rootView.findViewById(R.id.needBuyTag).findViewById(R.id.buyButton)
								.setVisibility(View.GONE);
					}
				} else {
					this.rootView.findViewById(R.id.needBuyTag).setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.waitGrantWarn).setVisibility(View.GONE);
					marketFrame.setVisibility(View.VISIBLE);
					// Hidden first and shown again only when role bit 1 is set.
					this.rootView.findViewById(R.id.MarketCampaignContainer).setVisibility(View.GONE);
					if ((corpRole & 1) == 1) {
						showList = true;
						this.rootView.findViewById(R.id.createPhonePaperContainer).setVisibility(View.VISIBLE);
						this.rootView.findViewById(R.id.phonePagerListContainer).setVisibility(View.VISIBLE);
						this.rootView.findViewById(R.id.phonePagerSendContainer).setVisibility(View.VISIBLE);
						this.rootView.findViewById(R.id.MarketCampaignContainer).setVisibility(View.VISIBLE);
					} else {
						this.rootView.findViewById(R.id.createPhonePaperContainer).setVisibility(View.GONE);
						this.rootView.findViewById(R.id.phonePagerListContainer).setVisibility(View.GONE);
						this.rootView.findViewById(R.id.MarketCampaignContainer).setVisibility(View.GONE);
						this.rootView.findViewById(R.id.phonePagerSendContainer).setVisibility(View.GONE);

					}
					// The payment, payment history and flow summary entries need both power bit
					// 0x200 and role bit 1.
					if ((currentCorp.getCorpPower() & 0x200) == 0x200
							&& (corpRole & 1) == 1) {
						this.rootView.findViewById(R.id.payLinearLayoutContainer).setVisibility(View.VISIBLE);
						this.rootView.findViewById(R.id.payHistoryLinearLayoutContainer).setVisibility(View.VISIBLE);
						this.rootView.findViewById(R.id.flowSummaryLinearLayoutContainer).setVisibility(View.VISIBLE);
						showList = true;
					} else {
						this.rootView.findViewById(R.id.payLinearLayoutContainer).setVisibility(View.GONE);
						this.rootView.findViewById(R.id.payHistoryLinearLayoutContainer).setVisibility(View.GONE);
						this.rootView.findViewById(R.id.flowSummaryLinearLayoutContainer).setVisibility(View.GONE);
					}

					// waitGrantWarn shows only when the pending, managing and payment entries are
					// all hidden.
					if (!showList) {
						this.rootView.findViewById(R.id.waitGrantWarn).setVisibility(View.VISIBLE);
					} else {
						this.rootView.findViewById(R.id.waitGrantWarn).setVisibility(View.GONE);
					}
				}

			} else { // 没有权限进行该操作
				marketFrame.setVisibility(View.INVISIBLE);
				this.rootView.findViewById(R.id.waitGrantWarn).setVisibility(View.GONE);
				this.rootView.findViewById(R.id.needBuyTag).setVisibility(View.VISIBLE);
				this.rootView.findViewById(R.id.needBuyTag).findViewById(R.id.noPowerWarn).setVisibility(View.VISIBLE);
				this.rootView.findViewById(R.id.needBuyTag).findViewById(R.id.buyButton).setVisibility(View.GONE);

			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A typed text result opens the ad detail screen for the current corp with ad id "0" and
		// the text.
		if (requestCode == REQUEST_INPUT_TEXT && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("INPUTVALUE");
			Intent intent = new Intent();
			intent.setClass(getActivity(), AdvertisementDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(AdvertisementDetailActivity.SELECT_CORPID, this.currentCorp.getCorpId());
			bundle.putString(AdvertisementDetailActivity.ADID, "0");
			bundle.putString(AdvertisementDetailActivity.CREATE_TEXT, value);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (requestCode == REQUEST_PHONEPAPER) {

			if (resultCode == Activity.RESULT_OK) {
				// The image paths come from the "IMAGE_SELECT_EXTRA" list and are passed on as a
				// string array.
				ArrayList<String> selectedImages = data.getExtras().getStringArrayList(
						"IMAGE_SELECT_EXTRA");
				Intent intent = new Intent();
				intent.setClass(getActivity(), AdvertisementDetailActivity.class);
				Bundle intentdata = new Bundle();
				intentdata.putString(AdvertisementDetailActivity.SELECT_CORPID, this.currentCorp.getCorpId());
				intentdata.putString(AdvertisementDetailActivity.ADID, "0");
				intentdata.putStringArray(AdvertisementDetailActivity.CREATE_IMGARRAY,selectedImages.toArray(new String[selectedImages.size()]));
				intent.putExtras(intentdata);
				startActivity(intent);

			} else {

				// A non-OK image result still opens the ad detail screen, with no images attached.
				Intent intent = new Intent();
				intent.setClass(getActivity(), AdvertisementDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(AdvertisementDetailActivity.SELECT_CORPID, this.currentCorp.getCorpId());
				bundle.putString(AdvertisementDetailActivity.ADID, "0");
				intent.putExtras(bundle);
				startActivity(intent);

			}

		}

	}

	/**
	 * Opens the company list screen. It is public and has no caller in this class.
	 */
	public void showCompanyBusiness() {

		Intent intent = new Intent();
		intent.setClass(getActivity(), CompanyListActivity.class);
		startActivity(intent);

	}

	public void setUpdateCorpListener(UpdateCorpListener listener) {

		updateCorpListener = listener;

	}

	/**
	 * Scrolls so the selected corp appears as the fourth visible slot. For example, index 5 with
	 * slot width 200 and an offset of 30 gives leftindex 2 and x = 30 + 400 = 430.
	 */
	private void scrollToCurrentCorp(HorizontalScrollView horizontalScrollView, int corpItemWidth) {

		// 获取最左侧的下标

		int horizontalView_x = getResources().getDimensionPixelOffset(R.dimen.session_count_width);

		int leftindex = curSelctCorpIndex - 3 < 0 ? 0 : curSelctCorpIndex - 3;

		int leftLocation_x = horizontalView_x + leftindex * corpItemWidth;

		horizontalScrollView.smoothScrollTo(leftLocation_x, 0);
	}

	private PopupWindow createSwitchBranchOperateWindow() {

		// The mask layout becomes the popup content, inflated without a parent.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.workflow_mask, null);
		PopupWindow window = new PopupWindow(this.getActivity());
		window.setContentView(layout);
		window.setFocusable(true);
		// A PopupWindow reacts to outside touches and back presses on older platform versions only
		// when it has a background drawable.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		window.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		window.setAnimationStyle(R.style.anim_menu_bottombar);
		this.switchWindow =window;
		return window;
	}

	/**
	 * Shows the mask over the market scroll view, matching its height and position. After 600 ms
	 * it switches to the tapped corp, saves its id, refreshes, and hides the mask 200 ms later.
	 */
	private void showSwitchBranchWindow(View view) {

		int[] operateLocation = new int[2];
		View scrollview = rootView.findViewById(R.id.marketScrollView);
		// Window coordinates fit showAtLocation with NO_GRAVITY, placing the mask exactly over the
		// scroll view.
		scrollview.getLocationInWindow(operateLocation);
		switchWindow.setHeight(scrollview.getHeight());
		switchWindow.showAtLocation(scrollview, Gravity.NO_GRAVITY, operateLocation[0], (operateLocation[1]));

		// The strip position stored as the tag when the item was built.
		final int index = (Integer) view.getTag();

		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Saving the id lets the next refreshData call resolve this corp as the current
				// one.
				currentCorp = WorkflowMarketCoverFragment.this.corps.get(index);
				regProvider.setString(WorkflowMarketCoverFragment.MARKET_SELECTED_CORPID, currentCorp.getCorpId());
				refreshData();
				hideSwitchWindow();
			}

		}, 600);

	}

	/**
	 * Dismisses the popup 200 ms after being called, so the mask stays briefly over the refreshed
	 * content.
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
}
