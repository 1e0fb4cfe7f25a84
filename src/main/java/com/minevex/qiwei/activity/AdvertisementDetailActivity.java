/*
 * Edits and publishes a phone flyer made of an ordered list of frames (text, subtitle, image,
 * video, campaign and product), shown in a ListView through AdvertisementAdapter. A new flyer
 * starts from text or images passed in the intent, or from an empty state; an existing one is
 * fetched from the server, and the popup with its operations is shown once it arrives. Tapping a
 * row opens AdvOperateMenu, which launches picker or input activities. Their results come back
 * through onActivityResult and are placed at currentIndex, before or after it as addPrevious says.
 * Saving runs DraftSender to upload local images and build the save request, and every server call
 * sets operateHttpType so processHttpSuccess knows which reply it is handling.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.AdvertisementAdapter;
import com.minevex.qiwei.database.AdvertisementAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.advertisement.Advertisement;
import com.minevex.qiwei.database.advertisement.AdvertisementContent;
import com.minevex.qiwei.database.advertisement.Campaign;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.database.phonepaper.PhonePaperFrameInfo;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.AdvertisementAuditAgreeRequest;
import com.minevex.qiwei.http.models.AdvertisementDeleteRequest;
import com.minevex.qiwei.http.models.AdvertisementSaveRequest;
import com.minevex.qiwei.http.models.AdvertisementSendRequest;
import com.minevex.qiwei.http.models.CorpProductsResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.AdvertisementAuditAgreeHttpRequest;
import com.minevex.qiwei.http.requests.AdvertisementDeleteHttpRequest;
import com.minevex.qiwei.http.requests.AdvertisementGetDetailHttpRequest;
import com.minevex.qiwei.http.requests.AdvertisementSaveDraftHttpRequest;
import com.minevex.qiwei.http.requests.AdvertisementSendHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.AdvOperateMenu;
import com.minevex.qiwei.widget.TextAwesome;
import com.minevex.qiwei.widget.WorkflowReplyButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class AdvertisementDetailActivity extends BaseActivity implements View.OnClickListener, AdvOperateMenu.ShrinkEndListener {
	private ListView contentListView;
	private AdvertisementAdapter contentAdapter = null;
	private WorkflowReplyButton saveNextBtn;
	private WorkflowReplyButton sendBtn;
	/**
	 * Names the request waiting for a reply, using the constants below; it stays -1 until the
	 * first request starts.
	 */
	private int operateHttpType = -1;
	private ProgressDialog checkProgressDialog;
	private ProgressDialog operatProgressDialog;
	private RegProvider regProvider;
	private String token;
	/**
	 * Floating menu anchored to the selected frame; it also serves as the empty-state add menu.
	 */
	private AdvOperateMenu operateMenu;
	
	private Toast warnToast;
	private String photoPath;
	
	private Toolbar toolbar;
	private TextView titleTextView;

	private EditText inputTextEditText;
	/**
	 * Caps the title typed in the title dialog. Once the trimmed text is longer than 40
	 * characters, it warns and removes the character just before the cursor. showInputTitleDialog
	 * attaches it to inputTextEditText, so it only runs while that dialog's field exists.
	 */
	TextWatcher contentTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Cursor positions are read before any edit. With no selection both equal the cursor,
			// so the delete below removes the character typed last: typing a 41st character at
			// cursor 41 removes index 40.
			editStart = inputTextEditText.getSelectionStart();
			editEnd = inputTextEditText.getSelectionEnd();
			// The length test uses trimmed text, so leading and trailing spaces don't count toward
			// the limit of 40.
			if (s.toString().trim().length() > 40) {
				// One Toast is kept in warnToast and shown again, so repeated overflow does not
				// stack new toasts.
				if (warnToast != null) {
					warnToast.show();
				} else {
					Toast toast = Toast.makeText(
							AdvertisementDetailActivity.this,
							"宣传单主题不能超过40个字", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					warnToast = toast;
				}
				s.delete(editStart - 1, editEnd);
				// setText moves the cursor, so the position read before the deletion is saved here
				// and restored right after.
				int tempSelection = editStart;
				inputTextEditText.setText(s);
				inputTextEditText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Opens the operate menu for the tapped row. The frame type picks the inner view whose window
	 * position is passed to the menu, so the menu lines up with the content rather than the whole
	 * row. Any other type falls back to the row view itself.
	 */
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			operateMenu.showCenterContent();
			PhonePaperFrameInfo info = contentAdapter.getItem(position);
			View curView = view;
			switch (info.getType()) {
			case AdvertisementAdapter.FRAME_ITEM_TYPE_SUBTITLE:
				curView = view.findViewById(R.id.phone_paper_subtitle);
				break;
			case AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT:
				curView = view.findViewById(R.id.phone_paper_text_content);
				break;
			case AdvertisementAdapter.FRAME_ITEM_TYPE_IMAGE:
				curView = view.findViewById(R.id.phone_paper_image_content);
				break;
			case AdvertisementAdapter.FRAME_ITEM_TYPE_VIDEO:
				curView = view.findViewById(R.id.phone_paper_video_content);
				break;
			case AdvertisementAdapter.FRAME_ITEM_TYPE_CAMPAIGN:
				curView = view.findViewById(R.id.MarketCampaignTextAwesome);
				break;
			case AdvertisementAdapter.FRAME_ITEM_TYPE_PRODUCT:
				curView = view.findViewById(R.id.product_CoverImageView);
				break;
			default:
				break;
			}
			int[] viewLocation = new int[2];
			curView.getLocationInWindow(viewLocation);
			// The tapped position becomes currentIndex, which every later insert, replace, modify
			// and delete uses as its anchor.
			currentIndex = position;
			operateMenu.setVisibility(View.VISIBLE);
			operateMenu.updateFrameInfo(contentAdapter.getItem(position), viewLocation);
		}
	};
	private boolean createPhonePaperDraft;
	/**
	 * Server id of the flyer; null or "0" means a new, unsaved one. A successful save replaces it
	 * with the returned id, which sendMMs then uses.
	 */
	private String adId = "";
	/**
	 * Recipients chosen in the target picker. onActivityResult sets it just before
	 * submitPhonePaper reads it.
	 */
	private AdvertisementSendRequest.AdvertisementTarget target = null;
	private String corpId;
	/**
	 * Local copy of the flyer. Its ad type and state decide which operations updateOperateGuide
	 * enables and which id DraftSender sends.
	 */
	private Advertisement advData = null;
	/**
	 * Records which bottom button started the save, so a finished save either opens the send page
	 * or closes the activity.
	 */
	private int clickBtnId = -1;
	/**
	 * Flyer title. A new flyer gets a dated default, an existing one gets the server title, and
	 * the dialog input replaces it before saving.
	 */
	private String titleString;
	public static final String ADID = "adid";
	public static final String SELECT_CORPID = "corpid";
	public static final String CREATE_PHONE_PAPER_DRAFT = "create_phone_papaer_draft";
	public static final String CREATE_TEXT = "create_txt";
	public static final String CREATE_IMGARRAY = "create_img_array";
	private Corp selectcorp;

	public static final int CHOSE_MAX_IMAGE = 9;

	/**
	 * Photo modes kept in currentOperationType. Only the two SELECT values are set in this class,
	 * and addImageData uses them to choose between replacing and inserting.
	 */
	private static final int CURFRMAE_TAKE_PHOTO = 1;
	private static final int CURFRMAE_SELECT_PHOTO = 2;
	private static final int NEWFRAME_TAKE_PHOTO = 3;
	private static final int NEWFRAME_SELECT_PHOTO = 4;
	
	/**
	 * Request codes for onActivityResult; each one routes a returning picker or editor to its own
	 * branch there.
	 */
	private static final int RC_INSERT_TEXT = 1005;
	private static final int RC_INSERT_SUBTITLE = 1006;
	private static final int RC_MODIFY_TEXT = 1007;
	private static final int RC_CREATE_WORKFLOW = 1008;
	private static final int RC_TARGETS_SELECT = 1009;
	private static final int RC_INSERT_CAMPAIGN = 1010;
	private static final int RC_MODITY_CAMPAIGN = 1011;
	private static final int RC_INSERT_PRODUCT = 1012;
	private static final int RC_MODITY_PRODUCT = 1013;
	private static final int RC_TARGET_HTML = 1014;
	public static final int RC_SELECT_ATTACHMENT_IMAGE = 1002;
	/**
	 * Backing list shared with contentAdapter. It is null while the flyer has no frames, and
	 * checkContent and the empty-state checks rely on that.
	 */
	private ArrayList<PhonePaperFrameInfo> phonePaperFrameInfos;
	private TextAwesome editIcon, submitIcon, distributeIcon, deleteIcon,
			auditIcon, agreeIcon;
	private TextView editLable, submitLable, distributeLable, deleteLable,
			auditLable, agreeLable;

	/**
	 * Values of operateHttpType naming the request in flight; processHttpSuccess dispatches on
	 * them. PHONEPAPER_GET_DETAIL is also sent as the type of the detail request.
	 */
	public static final int DELETE_DRAFT = 2;
	public static final int SUBMIT_PHONE_PAPER = 4;
	public static final int PHONEPAPER_GET_DETAIL = 3;
	public static final int SAVE_PHONE_PAPER = 5;
	public static final int AUDIT_AGREE = 6;
	/**
	 * True when the new frame goes before the selected one, false when it goes after. Each menu
	 * button sets it before launching its picker.
	 */
	private boolean addPrevious = false;

	/**
	 * Index of the selected frame, or -1 when none is selected; addItem resets it to -1 after each
	 * insert.
	 */
	private int currentIndex = -1;


	/**
	 * Holds CURFRMAE_SELECT_PHOTO or NEWFRAME_SELECT_PHOTO from the moment the image picker is
	 * launched until its result arrives.
	 */
	private int currentOperationType = -1;
	public static final int OPERATION_TYPE_ADD_PERVIEW = 1;
	public static final int OPERATION_TYPE_ADD_NEXT = 2;
	/**
	 * Only one draft upload task is tracked. Starting a save cancels a running one, and onDestroy
	 * cancels it too.
	 */
	private DraftSender draftSender = null;
	/**
	 * Number of frames dropped from the last save request. It is written both by the background
	 * task and by onPostExecute.
	 */
	private int errorImgLoadCount = 0;
	/**
	 * Full-screen operations popup shown after the detail loads. onDestroy and any HTTP result
	 * dismiss it.
	 */
	private PopupWindow operateGuide = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisment_edit_detail);
		Tools.addActivity(this);
		this.keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
		initToolbar();
		regProvider = ProviderFactory.getRegProvider(this);
		token = regProvider.getString("token");

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The stored corp record drives the role checks in updateOperateGuide and the workflow
		// launches, so corpId must match a corp in the local store.
		corpId = data.getString(SELECT_CORPID);
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		selectcorp = contactAO.getSingleCorp(corpId);
		createPhonePaperDraft = data.getBoolean(CREATE_PHONE_PAPER_DRAFT,
				false);
		adId = data.getString(ADID);
		initProgressDialog();
		contentListView = (ListView) findViewById(android.R.id.list);
		contentListView.setOnItemClickListener(onListItemClickListener);
		operateMenu = (AdvOperateMenu) findViewById(R.id.advOperateMenu);
		// Each menu button sets addPrevious first, because the picker result handled later in
		// onActivityResult reads it to place the new frame. The menu is hidden while the picker
		// runs.
		operateMenu.setBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.addPreviousPhotosTextAwesome:
					addPrevious = true;
					startSelectImageFromAlbum();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				case R.id.addPreviousTextTextAwesome:
					addPrevious = true;
					startInsertTextFrame();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				case R.id.addPreviousCampaignTextAwesome:
					addPrevious = true;
					startInsertCampaignFrame();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				// This button opens the product picker through startInsertProductFrame, with the
				// product placed before the selection.
				case R.id.addPreviousSubtitleTextAwesome:
					addPrevious = true;
					startInsertProductFrame();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				case R.id.addNextPhotosTextAwesome:
					addPrevious = false;
					startSelectImageFromAlbum();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				case R.id.addNextTextTextAwesome:
					addPrevious = false;
					startInsertTextFrame();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				case R.id.addNextCampaignTextAwesome:
					addPrevious = false;
					startInsertCampaignFrame();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				case R.id.addNextSubtitleTextAwesome:
					addPrevious = false;
					startInsertProductFrame();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				// Edits the selected frame in place according to its type; addPrevious is cleared
				// because nothing is being inserted.
				case R.id.changeSourceTextAwesome:
					addPrevious = false;
					onModifySource();
					operateMenu.setVisibility(View.INVISIBLE);
					break;
				// The menu is left visible here. deleteItem shrinks it, and shrinkMenuEnd then
				// decides whether to show the empty state.
				case R.id.deleteTextAwesome:
					deleteItem();
					break;
				default:
					break;
				}

			}
		});
		// A completed touch on the menu backdrop collapses the menu and clears the selection, but
		// only when frames exist, so the empty-state add menu cannot be dismissed. Returning true
		// consumes every touch, so nothing beneath the menu receives it.
		operateMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& phonePaperFrameInfos != null
						&& phonePaperFrameInfos.size() > 0) {
					operateMenu.shrinkMenu();
					currentIndex = -1;
				}
				return true;
			}
		});
		// shrinkMenuEnd is called back after each collapse of the menu.
		operateMenu.setShrinkEndListener(this);
		saveNextBtn = (WorkflowReplyButton) findViewById(R.id.phone_paper_saveNextBtn);
		saveNextBtn.setOnClickListener(this);
		String bgColor = "#3194FE";
		int intbgColor = Color.parseColor(bgColor);
		saveNextBtn.setIconColor(intbgColor);
		saveNextBtn.setTitleTextColor(getResources().getColor(R.color.black));
		sendBtn = (WorkflowReplyButton) findViewById(R.id.phone_paper_sendBtn);
		sendBtn.setOnClickListener(this);
		sendBtn.setIconColor(intbgColor);
		sendBtn.setTitleTextColor(getResources().getColor(R.color.black));
		// Existing flyer. The local copy is loaded first because initData writes into it, and
		// saving stays disabled until the server detail arrives.
		if (adId != null && !adId.equals("0")) {
			AdvertisementAO advertimentAO = new AdvertisementAO(
					ProviderFactory.getConn());
			advData = advertimentAO.getAdvertisementById(adId);
			setBtnEnable(false);
			getPhonePaperDetail();
		} else {
			// A new flyer's default title is today's date in yyyy-MM-dd followed by a fixed
			// suffix.
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curDateStr = sdf.format(date);
			titleString = curDateStr + "宣传单";
			// Initial content comes from the intent, and text takes priority over images. With
			// neither, the empty-state menu is shown and saving is disabled.
			String firstTextValue = data.getString(CREATE_TEXT);
			if (!StringUtils.isEmpty(firstTextValue)) {
				PhonePaperFrameInfo textInfo = new PhonePaperFrameInfo();
				textInfo.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT);
				textInfo.setContent(firstTextValue);
				addItem(textInfo);
			} else {
				String[] selectedImages = data.getStringArray(CREATE_IMGARRAY);
				if (selectedImages != null && selectedImages.length > 0) {
					addImageData(selectedImages);
				} else {
					setBtnEnable(false);
					createEmptydv();
				}
			}
		}
	}

	/**
	 * Sets up the toolbar with a custom title view. The up arrow finishes the activity without
	 * saving.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.title_send_phone_paper);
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

	/**
	 * Turns picked image paths into image frames and places them. The first batch creates the list
	 * and the adapter. Later batches either replace the selected image and insert the rest after
	 * it, or insert all of them before or after the selection. Example: picking three images to
	 * change frame 2 sets frame 2 to the first image and inserts the other two at 3 and 4.
	 * currentIndex is not reset here.
	 */
	private void addImageData(String[] selectedImages) {

		ArrayList<PhonePaperFrameInfo> infos = new ArrayList<PhonePaperFrameInfo>();
		for (int i = 0; i < selectedImages.length; i++) {
			PhonePaperFrameInfo info = new PhonePaperFrameInfo();
			info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_IMAGE);
			info.setImagePath(selectedImages[i]);
			infos.add(info);
		}
		if (contentAdapter == null) {
			phonePaperFrameInfos = new ArrayList<PhonePaperFrameInfo>();
			phonePaperFrameInfos.addAll(infos);
			contentAdapter = new AdvertisementAdapter(this,
					R.layout.adv_list_item, phonePaperFrameInfos);
			contentListView.setAdapter(contentAdapter);
		} else {
			if (currentOperationType == CURFRMAE_SELECT_PHOTO) {
				// replace the current image, insert the rest after it
				PhonePaperFrameInfo info = contentAdapter.getItem(currentIndex);
				info.setImagePath(infos.get(0).getImagePath());
				contentAdapter.updateInfo(info, currentIndex);
				infos.remove(0);
				contentAdapter.inserInfos(infos, currentIndex + 1);
			} else if (currentOperationType == NEWFRAME_SELECT_PHOTO) {
				// With addPrevious the batch is inserted at currentIndex; otherwise it is inserted
				// at currentIndex + 1.
				if (addPrevious) {
					contentAdapter.inserInfos(infos, currentIndex);
				} else {
					contentAdapter.inserInfos(infos, currentIndex + 1);
				}
			}
		}
		// Placing any image makes the flyer savable.
		setBtnEnable(true);
	}

	/**
	 * Only the save button is toggled; the send button keeps its enabled state.
	 */
	private void setBtnEnable(boolean b) {
		saveNextBtn.setEnabled(b);
	}

	/**
	 * Empty state: the menu shows only its add-after buttons, since there is no frame to place
	 * anything before.
	 */
	private void createEmptydv() {
		operateMenu.setVisibility(View.VISIBLE);
		operateMenu.onlyShowAddNextBtns();
	}

	/**
	 * Needs advData from the local store. The list is replaced only when the server returns
	 * content. Otherwise the adapter and list stay as they were. The state is the server's (an
	 * operator's acceptance, state 3, reaches the app only here), which the operations go by.
	 */
	private void initData(Advertisement detailData) {
		advData.setTitle(detailData.getTitle());
		advData.setContent(detailData.getContent());
		advData.setState(detailData.getState());
		titleString = advData.getTitle();
		LinkedList<AdvertisementContent> content = advData.getContent();
		if (content != null && content.size() > 0) {
			phonePaperFrameInfos = new ArrayList<PhonePaperFrameInfo>();
			// index records each frame's position in server order.
			int index = 0;
			// map server content types to local frame types
			for (AdvertisementContent frameInfo : content) {
				PhonePaperFrameInfo info = new PhonePaperFrameInfo();
				info.setIndex(index++);
				// A server type outside 1 to 6 still adds a frame, but with no type or content
				// set.
				if (frameInfo.getType() == 1) {
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT);
					info.setContent(frameInfo.getContext());
				} else if (frameInfo.getType() == 3) {
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_SUBTITLE);
					info.setContent(frameInfo.getTitle());
				} else if (frameInfo.getType() == 2) {
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_IMAGE);
					info.setImagePath(frameInfo.getUrl());
				} else if (frameInfo.getType() == 4) {
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_VIDEO);
					info.setContent(frameInfo.getUrl());
				} else if (frameInfo.getType() == 5) {
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_CAMPAIGN);
					info.setContent(frameInfo.getTitle());
					info.setActId(frameInfo.getActId());
				} else if (frameInfo.getType() == 6) {
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_PRODUCT);
					info.setActId(frameInfo.getProId());
					info.setImagePath(frameInfo.getUrl());
					info.setContent(frameInfo.getTitle());
				}
				phonePaperFrameInfos.add(info);
			}
		}
		if (phonePaperFrameInfos != null) {
			contentAdapter = new AdvertisementAdapter(this,
					R.layout.adv_list_item, phonePaperFrameInfos);
			contentListView.setAdapter(contentAdapter);
		}
	}

	/**
	 * Fetches the flyer detail, and the PHONEPAPER_GET_DETAIL branch of processHttpSuccess handles
	 * the reply. The request object is the delete model, carrying the token, the flyer id and type
	 * 3.
	 */
	private void getPhonePaperDetail() {
		// This spinner is created lazily, which is why the HTTP handlers null-check it.
		if (checkProgressDialog == null) {
			initCheckProgressDialog();
		}
		checkProgressDialog.show();
		operateHttpType = PHONEPAPER_GET_DETAIL;
		AdvertisementGetDetailHttpRequest getDetailHttpRequest = new AdvertisementGetDetailHttpRequest(
				null, this);
		AdvertisementDeleteRequest getrequest = new AdvertisementDeleteRequest();
		getrequest.setToken(token);
		getrequest.setUuid(adId);
		getrequest.setType(PHONEPAPER_GET_DETAIL);
		getDetailHttpRequest.startAdvertisementDetail(getrequest);
	}

	private void initCheckProgressDialog() {
		checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		checkProgressDialog.setCancelable(true);
		checkProgressDialog
				.setMessage(getString(R.string.phone_paper_get_detail));
	}

	/**
	 * Shared spinner for save, submit, delete and agree. It is created in onCreate, so those paths
	 * can show it without a null check.
	 */
	private void initProgressDialog() {
		operatProgressDialog = new ProgressDialog(this);
		operatProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		operatProgressDialog.setCancelable(true);
		operatProgressDialog.setMessage(getString(R.string.http_request_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (operateGuide != null && operateGuide.isShowing()) {
			operateGuide.dismiss();
		}
		if (draftSender != null) {
			draftSender.cancel(true);
		}
		Tools.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		clickBtnId = v.getId();
		switch (v.getId()) {
		case R.id.phone_paper_saveNextBtn:
			boolean legal = checkContent();
			if (legal) {

				showInputTitleDialog(titleString);
			}
			break;
		case R.id.phone_paper_sendBtn:
			legal = checkContent();
			if (legal) {
				showInputTitleDialog(titleString);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for the flyer title before saving, prefilled with defalutText. That value must not be
	 * null, because its length places the cursor. OK hides the keyboard, and a non-blank trimmed
	 * entry becomes titleString and starts the save. Blank input or Cancel saves nothing.
	 */
	private void showInputTitleDialog(String defalutText) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.update_chat_group_title_dialog, null);
		inputTextEditText = (EditText) layout.findViewById(R.id.groupchatTitle);
		inputTextEditText.setText(defalutText);
		inputTextEditText.setSelection(defalutText.length());
		inputTextEditText.addTextChangedListener(contentTextWatcher);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("群发主题");
		builderSingle.setView(layout);
		builderSingle.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) AdvertisementDetailActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null && imm.isActive()) {
							imm.hideSoftInputFromWindow(
									inputTextEditText.getWindowToken(), 0); // 强制隐藏键盘
						}
						inputValue = inputTextEditText.getText().toString()
								.trim();

						dialog.dismiss();
						if (inputValue != null
								&& inputValue.trim().length() > 0) {
							titleString = inputValue;
							startSaveDraft();
						}

					}
				});
		builderSingle.setNegativeButton(getString(R.string.msg_cancel), null)
				.show();
	}

	/**
	 * Blocks saving when the flyer has no frames and warns with a long toast.
	 */
	private boolean checkContent() {
		boolean result = true;
		if (phonePaperFrameInfos == null || phonePaperFrameInfos.size() == 0) {
			Toast.makeText(this, R.string.phone_paper_content_empty_warn,
					Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	/**
	 * Checks that the corp has someone to receive the flyer before opening the target picker.
	 * Customers outside any group count as an extra group with id "0" placed first. With no groups
	 * an alert is shown and the picker is not opened. The picker receives only the corp id, and
	 * its result leads to submitPhonePaper.
	 */
	private void showSelectTargets() {

		CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
		List<CustomerGroup> groups = customerAO
				.getAllCustomerGroupByCorpId(corpId);
		List<Customer> unCategoryCustomers = customerAO
				.getUnCategoryCustomers(corpId);

		if (unCategoryCustomers != null && unCategoryCustomers.size() > 0) {
			CustomerGroup unCategoriedGroup = new CustomerGroup();
			unCategoriedGroup.setCorpId(corpId);
			unCategoriedGroup.setCustomerGroupId("0");
			unCategoriedGroup.setCustomerGroupName("未分类");
			groups.add(0, unCategoriedGroup);
		}

		if (groups == null || groups.size() == 0) {
			Dialogs.textAlert(this, R.string.phone_paper_no_received_warn, null)
					.show();
			return;
		}

		Intent intent = new Intent();

		intent.setClass(this, AdvertisementTargetSelectActivity.class);
		Bundle data = new Bundle();
		data.putString("corpid", corpId);
		intent.putExtras(data);
		startActivityForResult(intent, RC_TARGETS_SELECT);
	}

	/**
	 * Sends the saved draft to the chosen targets, with request type 2, draft id adId and a
	 * setValidDay value of 30. The success branch in processHttpSuccess closes the activity.
	 */
	private void submitPhonePaper() {
		operatProgressDialog.show();
		operateHttpType = SUBMIT_PHONE_PAPER;
		AdvertisementSendRequest request = new AdvertisementSendRequest();
		request.setToken(token);
		request.setType(2);
		request.setDraftId(adId);
		request.setCorpId(corpId);
		request.setTarget(target);
		request.setValidDay(30);
		AdvertisementSendHttpRequest sendHttpRequest = new AdvertisementSendHttpRequest(
				null, this, request);
		sendHttpRequest.startSendAdvertisement(request);
	}

	/**
	 * Each insert launcher only starts its picker. The new frame is built from the returned result
	 * in onActivityResult and placed by addItem.
	 */
	private void startInsertTextFrame() {
		Intent intent = new Intent();
		intent.setClass(this, PhonePaperInputTextActivity.class);
		Bundle data = new Bundle();
		data.putString("edit_hint_text", "请输入文字内容");
		intent.putExtras(data);
		startActivityForResult(intent, RC_INSERT_TEXT);
	}

	private void startInsertSubtitleFrame() {
		Intent intent = new Intent();
		intent.setClass(this, PhonePaperInputTextActivity.class);
		Bundle data = new Bundle();
		data.putString("edit_hint_text", "请输入小标题");
		intent.putExtras(data);
		startActivityForResult(intent, RC_INSERT_SUBTITLE);
	}

	/**
	 * The campaign list receives the corp id and an advertisement flag; its result extra
	 * "campagin" becomes a campaign frame.
	 */
	private void startInsertCampaignFrame() {
		Intent intent = new Intent();
		intent.setClass(this, ClientMarketCampaignActivity.class);
		Bundle data = new Bundle();
		data.putString("corpid", corpId);
		data.putBoolean("advertisement", true);
		intent.putExtras(data);
		startActivityForResult(intent, RC_INSERT_CAMPAIGN);
	}

	/**
	 * The product list receives the corp id; its "product_info" result becomes a product frame.
	 */
	private void startInsertProductFrame() {
		Intent intent = new Intent();
		intent.setClass(this, CorpProductsActivity.class);
		Bundle data = new Bundle();
		data.putString("corpid", corpId);
		intent.putExtras(data);
		startActivityForResult(intent, RC_INSERT_PRODUCT);
	}

	/**
	 * Sets insert mode before the picker starts, so addImageData inserts instead of replacing. The
	 * picker is given Integer.MAX_VALUE as its image limit.
	 */
	private void startSelectImageFromAlbum() {
		currentOperationType = NEWFRAME_SELECT_PHOTO;

		Intent intent = new Intent();
		Bundle data = new Bundle();
		intent.setClass(this, MultiImagePickerActivity.class);
		data.putInt("PICKER_TYPE_EXTRA", 3);
		data.putInt("PICKER_MAX_IMAGE_EXTRA", Integer.MAX_VALUE);
		data.putInt("SEND_ORIGIN_EXTRA", 0);
		intent.putExtras(data);
		startActivityForResult(intent, RC_SELECT_ATTACHMENT_IMAGE);
	}

	/**
	 * Dispatches on the selected frame's type. Text and subtitle reopen the text editor, images
	 * reopen the picker in replace mode, video plays, and campaign and product reopen their
	 * pickers under the RC_MODITY codes. A valid currentIndex is required.
	 */
	private void onModifySource() {
		PhonePaperFrameInfo curInfo = contentAdapter.getItem(currentIndex);
		switch (curInfo.getType()) {
		case AdvertisementAdapter.FRAME_ITEM_TYPE_SUBTITLE:
		case AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT:
			onModifyText(curInfo.getType());
			break;
		case AdvertisementAdapter.FRAME_ITEM_TYPE_IMAGE:
			onChangePhoto();
			break;
		case AdvertisementAdapter.FRAME_ITEM_TYPE_VIDEO:
			onPlayVideo(curInfo);
			break;
		case AdvertisementAdapter.FRAME_ITEM_TYPE_CAMPAIGN:
			onModifyCampaign();
			break;
		case AdvertisementAdapter.FRAME_ITEM_TYPE_PRODUCT:
			onModifyProduct();
			break;
		default:
			break;
		}
	}

	/**
	 * Reopens the text editor with the frame's current content. The result overwrites that frame
	 * under RC_MODIFY_TEXT, so text and subtitle frames share one request code.
	 */
	public void onModifyText(int type) {
		PhonePaperFrameInfo curinfo = contentAdapter.getItem(currentIndex);
		Intent intent = new Intent();
		intent.setClass(this, PhonePaperInputTextActivity.class);
		Bundle data = new Bundle();
		if (type == AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT) {
			data.putString("edit_hint_text", "请输入文字内容");
		} else if (type == AdvertisementAdapter.FRAME_ITEM_TYPE_SUBTITLE) {
			data.putString("edit_hint_text", "请输入小标题");
		}

		data.putString("edit_default_text", curinfo.getContent());
		intent.putExtras(data);
		startActivityForResult(intent, RC_MODIFY_TEXT);
	}

	/**
	 * Uses the same picker as inserting, but CURFRMAE_SELECT_PHOTO makes addImageData overwrite
	 * the selected image with the first pick.
	 */
	public void onChangePhoto() {
		currentOperationType = CURFRMAE_SELECT_PHOTO;
		Intent intent = new Intent();
		Bundle data = new Bundle();
		intent.setClass(this, MultiImagePickerActivity.class);
		data.putInt("PICKER_TYPE_EXTRA", 3);
		data.putInt("PICKER_MAX_IMAGE_EXTRA", Integer.MAX_VALUE);
		data.putInt("SEND_ORIGIN_EXTRA", 0);
		intent.putExtras(data);
		startActivityForResult(intent, RC_SELECT_ATTACHMENT_IMAGE);

	}

	/**
	 * Video frames keep their URL in content, and that is what the player receives. No result
	 * comes back.
	 */
	public void onPlayVideo(PhonePaperFrameInfo curinfo) {
		Intent intent = new Intent();
		intent.setClass(this, InternetVideoPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("VIDEOURL", curinfo.getContent());
		intent.putExtras(bundle);
		startActivity(intent);

	}

	public void onModifyCampaign() {
		Intent intent = new Intent();
		intent.setClass(this, ClientMarketCampaignActivity.class);
		Bundle data = new Bundle();
		data.putString("corpid", corpId);
		data.putBoolean("advertisement", true);
		intent.putExtras(data);
		startActivityForResult(intent, RC_MODITY_CAMPAIGN);
	}

	public void onModifyProduct() {
		Intent intent = new Intent();
		intent.setClass(this, CorpProductsActivity.class);
		Bundle data = new Bundle();
		data.putString("corpid", corpId);
		intent.putExtras(data);
		startActivityForResult(intent, RC_MODITY_PRODUCT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK from the published page opens the mass-send history for this corp and closes the
		// editor.
		if (requestCode == RC_TARGET_HTML) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = new Bundle();
				bundle.putString("action_extra_corp_id", corpId);
				Intent intent = new Intent();
				intent.setClass(this, MassSendHistoryActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		} else if (resultCode != Activity.RESULT_OK
				&& (phonePaperFrameInfos == null || phonePaperFrameInfos
						.size() == 0)) {
			// A cancelled picker on an empty flyer would leave no menu on screen, so the add-after
			// menu is shown again.
			setBtnEnable(false);
			createEmptydv();
		} else if (requestCode == RC_INSERT_TEXT
				&& resultCode == Activity.RESULT_OK) {
			// The editor returns its text under INPUTVALUE, and addItem places it next to the
			// selection.
			String value = data.getStringExtra("INPUTVALUE");
			PhonePaperFrameInfo textInfo = new PhonePaperFrameInfo();

			textInfo.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT);
			textInfo.setContent(value);
			addItem(textInfo);
		} else if (requestCode == RC_INSERT_SUBTITLE
				&& resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("INPUTVALUE");
			PhonePaperFrameInfo textInfo = new PhonePaperFrameInfo();
			textInfo.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_SUBTITLE);
			textInfo.setContent(value);
			addItem(textInfo);
		} else if (requestCode == RC_MODIFY_TEXT
				&& resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("INPUTVALUE");
			// Modifications overwrite the frame at currentIndex through the adapter and then clear
			// the selection.
			PhonePaperFrameInfo viewinfo = contentAdapter.getItem(currentIndex);
			viewinfo.setContent(value);
			contentAdapter.updateInfo(viewinfo, currentIndex);
			currentIndex = -1;
		} else if (requestCode == RC_SELECT_ATTACHMENT_IMAGE
				&& resultCode == Activity.RESULT_OK) {
			// An OK with no images behaves like a cancel: an empty flyer returns to the empty
			// state, and otherwise nothing changes.
			ArrayList<String> selectedImages = data.getExtras()
					.getStringArrayList("IMAGE_SELECT_EXTRA");
			if (selectedImages == null || selectedImages.size() == 0) {
				// 说明当前是第一次进入选图
				if (phonePaperFrameInfos == null || phonePaperFrameInfos.size() == 0) {
					setBtnEnable(false);
					createEmptydv();
				}
			} else
				addImageData(selectedImages
						.toArray(new String[selectedImages.size()]));
		} else {
			// Each successful insert returns early, so the checks below are skipped.
			if (requestCode == RC_INSERT_CAMPAIGN
					&& resultCode == Activity.RESULT_OK) {
				Campaign campaign = (Campaign) data.getSerializableExtra("campagin");
				if (campaign != null) {
					PhonePaperFrameInfo info = new PhonePaperFrameInfo();
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_CAMPAIGN);
					info.setContent(campaign.getTitle());
					info.setActId(campaign.getId());
					addItem(info);
					return;
				}
			}
			if (requestCode == RC_MODITY_CAMPAIGN
					&& resultCode == Activity.RESULT_OK) {
				Campaign campaign = (Campaign) data.getSerializableExtra("campagin");
				if (campaign != null) {
					PhonePaperFrameInfo viewinfo = contentAdapter
							.getItem(currentIndex);
					viewinfo.setContent(campaign.getTitle());
					viewinfo.setActId(campaign.getId());
					contentAdapter.updateInfo(viewinfo, currentIndex);
					currentIndex = -1;
				}

			}
			if (requestCode == RC_INSERT_PRODUCT
					&& resultCode == Activity.RESULT_OK) {
				CorpProductsResponse.CorpProductsResponseData product = (CorpProductsResponse.CorpProductsResponseData) data
						.getSerializableExtra("product_info");
				if (product != null) {
					PhonePaperFrameInfo info = new PhonePaperFrameInfo();
					info.setType(AdvertisementAdapter.FRAME_ITEM_TYPE_PRODUCT);
					info.setContent(product.getName());
					info.setActId(product.getProductId() + "");
					// The first cover image becomes the frame's image. The product id is stored in
					// the actId field, which DraftSender later sends as the product id.
					info.setImagePath(product.getCover().get(0));
					addItem(info);
					return;
				}
			}
			if (requestCode == RC_MODITY_PRODUCT
					&& resultCode == Activity.RESULT_OK) {
				CorpProductsResponse.CorpProductsResponseData product = (CorpProductsResponse.CorpProductsResponseData) data
						.getSerializableExtra("product_info");
				if (product != null) {
					PhonePaperFrameInfo viewinfo = contentAdapter
							.getItem(currentIndex);
					viewinfo.setContent(product.getName());
					viewinfo.setActId(product.getProductId() + "");
					viewinfo.setImagePath(product.getCover().get(0));
					contentAdapter.updateInfo(viewinfo, currentIndex);
					currentIndex = -1;
				}

			}
			// With all targets selected, isAll is 1; otherwise the chosen ids are sent as
			// categories with isAll 0. Cancelling the picker closes the editor instead of
			// returning to it.
			if (requestCode == RC_TARGETS_SELECT) {
				if (resultCode == Activity.RESULT_OK) {
					boolean selectall = data.getBooleanExtra(
							"isallselected", false);
					ArrayList<String> targets = data
							.getStringArrayListExtra("selected_target");
					target = new AdvertisementSendRequest.AdvertisementTarget();
					if (selectall) {
						target.setIsAll(1);
					} else {
						LinkedList<String> categories = new LinkedList<String>(targets);
						target.setIsAll(0);
						target.setCategorys(categories);
					}
					submitPhonePaper();
				} else {
					finish();
				}
			}
			// Returning from the workflow screen closes the editor whatever the result, except
			// when the flyer is empty and the result was not OK; the earlier branch handles that
			// case.
			if (requestCode == RC_CREATE_WORKFLOW) {
				finish();
			}
		}
	}

	/**
	 * Removes the selected frame. The menu collapse ends in shrinkMenuEnd, which switches to the
	 * empty state if this was the last frame.
	 */
	private void deleteItem() {
		contentAdapter.removeInfo(currentIndex);
		operateMenu.shrinkMenu();
	}

	/**
	 * Places one new frame. The first frame creates the list and the adapter with it. Later frames
	 * go through the adapter at currentIndex when adding before, or at currentIndex + 1 when
	 * adding after. Example: with selection 2, add-after uses index 3 and add-before uses 2; with
	 * no selection (-1), add-after uses 0. The selection is then cleared and saving is enabled.
	 */
	private void addItem(PhonePaperFrameInfo info) {
		if (phonePaperFrameInfos == null) {
			phonePaperFrameInfos = new ArrayList<PhonePaperFrameInfo>();
			phonePaperFrameInfos.add(info);
		}
		if (!addPrevious) {
			currentIndex++;
		}

		if (contentAdapter == null) {
			contentAdapter = new AdvertisementAdapter(this,
					R.layout.adv_list_item, phonePaperFrameInfos);
			contentListView.setAdapter(contentAdapter);
		} else
			contentAdapter.insert(info, currentIndex);
		currentIndex = -1;
		setBtnEnable(true);
	}

	/**
	 * Sets the request type before the async work starts, so the eventual reply is routed to the
	 * save branch. Any running upload task is replaced with a fresh one.
	 */
	private void startSaveDraft() {
		operateHttpType = SAVE_PHONE_PAPER;
		operatProgressDialog.show();
		if (draftSender != null
				&& draftSender.getStatus() == AsyncTask.Status.RUNNING) {
			draftSender.cancel(true);
		}
		draftSender = new DraftSender();
		draftSender.execute();
	}

	@Override
	public void shrinkMenuEnd() {
		if (contentAdapter.getCount() == 0) {
			contentAdapter = null;
			phonePaperFrameInfos.clear();
			phonePaperFrameInfos = null;
			operateMenu.setVisibility(View.VISIBLE);
			operateMenu.onlyShowAddNextBtns();
			setBtnEnable(false);
			currentIndex = -1;
		} else
			operateMenu.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends the built save request; the SAVE_PHONE_PAPER branch of processHttpSuccess handles the
	 * reply.
	 */
	private void startSaveDraftHttp(AdvertisementSaveRequest request) {
		AdvertisementSaveDraftHttpRequest saveHttpRequest = new AdvertisementSaveDraftHttpRequest(
				null, this);
		saveHttpRequest.startAdvertisementDetail(request);
	}

	/**
	 * Last title typed in the dialog, trimmed.
	 */
	private String inputValue = null;

	/**
	 * Shown when some, but not all, images failed to upload. OK saves the request without those
	 * frames; Cancel drops it.
	 */
	private void showFrameErrorDialog(final AdvertisementSaveRequest request) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_alert));
		builder.setMessage(errorImgLoadCount + "张图片发送失败，是否继续?");
		builder.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						operatProgressDialog.show();
						startSaveDraftHttp(request);
					}
				});
		builder.setNegativeButton(getString(R.string.msg_cancel), null);
		builder.create().show();
	}

	/**
	 * Builds and shows the full-screen operations popup. Every icon and its label share one
	 * listener. updateOperateGuide enables or greys each entry from the flyer's type and state and
	 * the user's corp roles, and touching the backdrop closes the popup.
	 */
	private void createAdvOperteWindow() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.phone_paper_operate_window, null);
		// A background alpha of 204 out of 255 keeps the content behind partly visible.
		layout.getBackground().setAlpha(204);
		editIcon = (TextAwesome) layout.findViewById(R.id.phone_paper_editIcon);
		editLable = (TextView) layout.findViewById(R.id.phone_paper_editText);
		submitIcon = (TextAwesome) layout.findViewById(R.id.phone_paper_submitIcon);
		submitLable = (TextView) layout.findViewById(R.id.phone_paper_submitText);
		distributeIcon = (TextAwesome) layout
				.findViewById(R.id.phone_paper_distributeIcon);
		distributeLable = (TextView) layout
				.findViewById(R.id.phone_paper_distributeText);
		deleteIcon = (TextAwesome) layout.findViewById(R.id.phone_paper_deleteIcon);
		deleteLable = (TextView) layout.findViewById(R.id.phone_paper_deleteText);
		auditIcon = (TextAwesome) layout.findViewById(R.id.phone_paper_auditIcon);
		auditLable = (TextView) layout.findViewById(R.id.phone_paper_auditText);
		agreeIcon = (TextAwesome) layout
				.findViewById(R.id.phone_paper_auditAcceptIcon);
		agreeLable = (TextView) layout
				.findViewById(R.id.phone_paper_auditAcceptText);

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
		updateOperateGuide();
		operateGuide = new PopupWindow(this);

		operateGuide.setOutsideTouchable(true);
		operateGuide.setFocusable(true);
		operateGuide.setContentView(layout);

		operateGuide.setBackgroundDrawable(new BitmapDrawable());
		operateGuide.setWidth(LayoutParams.MATCH_PARENT);
		operateGuide.setHeight(LayoutParams.MATCH_PARENT);
		operateGuide.setAnimationStyle(R.style.anim_menu_bottombar);
		operateGuide.showAtLocation((View) findViewById(R.id.phone_paper_allframe),
				Gravity.CENTER, 0, 0);
		// A touch on the backdrop dismisses the popup. If the last operation was an audit
		// acceptance, the editor closes as well.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (operateGuide.isShowing()) {
					operateGuide.dismiss();
					if (operateHttpType == AUDIT_AGREE) {
						finish();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Enables or greys each operation using advData's ad type and state and role bits 10 and 12 of
	 * corpRole. For ad type 1: agree needs state 0; audit needs state 3 and either bit; submit
	 * needs state 2 and bit 10; distribute needs state 2 and bit 12. Example: corpRole 1024 (bit
	 * 10 only) at state 2 enables submit but not distribute.
	 */
	private void updateOperateGuide() {
		int corpRole = selectcorp.getUserRoles();
		boolean auditAgree = false;
		if (advData.getAdType() == 1 && advData.getState() == 0) {
			auditAgree = true;
		}
		if (!auditAgree) {
			int backgroundResource = R.drawable.phone_paper_operate_noenable;
			agreeIcon.setBackgroundResource(backgroundResource);
			agreeIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			agreeLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			agreeIcon.setEnabled(false);
			agreeLable.setEnabled(false);
		} else {
			int backgroundResource = R.drawable.phone_paper_audit_accept;
			agreeIcon.setBackgroundResource(backgroundResource);
			agreeIcon.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			agreeLable.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			agreeIcon.setEnabled(true);
			agreeLable.setEnabled(true);
		}
		boolean canaudit = false;
		if (advData.getAdType() == 1 && advData.getState() == 3) {
			if ((corpRole & 1 << 10) == 1 << 10
					|| (corpRole & 1 << 12) == 1 << 12) {
				canaudit = true;
			}
		}
		if (!canaudit) {
			int backgroundResource = R.drawable.phone_paper_operate_noenable;
			auditIcon.setBackgroundResource(backgroundResource);
			auditIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			auditLable
					.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			auditIcon.setEnabled(false);
			auditLable.setEnabled(false);

		} else {
			int backgroundResource = R.drawable.remoney_bac;
			auditIcon.setBackgroundResource(backgroundResource);
			auditIcon
					.setTextColor(getResources().getColor(R.color.base_start_color_default));
			auditLable
					.setTextColor(getResources().getColor(R.color.base_start_color_default));
			auditIcon.setEnabled(true);
			auditLable.setEnabled(true);
		}

		boolean cansubmit = false;
		if ((corpRole & 1 << 10) == 1 << 10 && advData.getAdType() == 1
				&& advData.getState() == 2) {
			cansubmit = true;
		}

		if (!cansubmit) {
			int backgroundResource = R.drawable.phone_paper_operate_noenable;
			submitIcon.setBackgroundResource(backgroundResource);
			submitIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			submitLable
					.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			submitIcon.setEnabled(false);
			submitLable.setEnabled(false);

		} else {
			int backgroundResource = R.drawable.workflow_trace_new;
			submitIcon.setBackgroundResource(backgroundResource);
			submitIcon.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			submitLable.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			submitIcon.setEnabled(true);
			submitLable.setEnabled(true);
		}

		boolean candistribute = false;
		if (advData.getAdType() == 1 && advData.getState() == 2) {
			if ((corpRole & 1 << 12) == 1 << 12) {
				candistribute = true;
			}
		}
		if (!candistribute) {
			int backgroundResource = R.drawable.phone_paper_operate_noenable;
			distributeIcon.setBackgroundResource(backgroundResource);
			distributeIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			distributeLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			distributeIcon.setEnabled(false);
			distributeLable.setEnabled(false);

		} else {
			int backgroundResource = R.drawable.bg_workflow_distributemarket;
			distributeIcon.setBackgroundResource(backgroundResource);
			distributeIcon.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			distributeLable.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			distributeIcon.setEnabled(true);
			distributeLable.setEnabled(true);
		}
		// Edit stays clickable in every case; only its label changes, depending on whether a type
		// 1 flyer is in state 0 or 1.
		if (advData.getAdType() == 1
				&& (advData.getState() == 0 || advData.getState() == 1)) {
			editLable.setText(getResources()
					.getString(R.string.phone_paper_operate_edit));
		} else {
			editLable.setText(getResources().getString(
					R.string.phone_paper_new_edit));
		}
		// Delete is enabled only for ad type 1, and its label differs for state 0.
		if (advData.getAdType() != 1) {
			int backgroundResource = R.drawable.phone_paper_operate_noenable;
			deleteIcon.setBackgroundResource(backgroundResource);
			deleteIcon.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			deleteLable.setTextColor(getResources().getColor(R.color.advertisment_gray_color));
			deleteIcon.setEnabled(false);
			deleteLable.setEnabled(false);
			deleteLable
					.setText(getResources().getString(R.string.msg_circle_delte));
		} else {
			int backgroundResource = R.drawable.bg_workflow_cancel2;
			deleteIcon.setBackgroundResource(backgroundResource);
			deleteIcon.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			deleteLable.setTextColor(getResources().getColor(
					R.color.base_start_color_default));
			deleteLable.setEnabled(true);
			deleteIcon.setEnabled(true);
			if (advData.getState() == 0) {
				deleteLable.setText(getResources().getString(
						R.string.phone_paper_giveup_draft));
			} else {
				deleteLable.setText(getResources().getString(
						R.string.msg_circle_delte));
			}
		}

	}

	/**
	 * Asks for confirmation before deleting. operateHttpType is set before the dialog opens, so it
	 * stays DELETE_DRAFT even if the user cancels.
	 */
	private void deletDraft() {
		operateHttpType = DELETE_DRAFT;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_alert));
		builder.setMessage(getString(R.string.phone_paper_del_draft_warn));
		builder.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						operatProgressDialog.show();
						startDeleteDrafOperate();
					}
				});
		builder.setNegativeButton(getString(R.string.msg_cancel), null);
		builder.create().show();
	}

	/**
	 * Builds the delete request from the token, the flyer id and type 4. On success a toast is
	 * shown and the editor closes.
	 */
	private void startDeleteDrafOperate() {
		operatProgressDialog.show();
		AdvertisementDeleteRequest delrequest = new AdvertisementDeleteRequest();
		delrequest.setToken(token);
		delrequest.setUuid(adId);
		delrequest.setType(4);
		AdvertisementDeleteHttpRequest deleteDraftHttpRequest = new AdvertisementDeleteHttpRequest(
				null, this, delrequest);
		deleteDraftHttpRequest.startDeleteAdvertisement(delrequest);
	}

	/**
	 * Starts an audit workflow. The fixed module id must exist for this corp in the local workflow
	 * store; otherwise an alert says the feature is not open. The workflow screen receives the
	 * corp, the module id and the flyer id, and its return closes the editor through
	 * RC_CREATE_WORKFLOW.
	 */
	private void AuditPhonePaper() {
		final int moduleid = 1189;
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		WorkFlowModule selectModule = workFlowAO.getWorkFlowModule(moduleid,
				selectcorp.getCorpId());
		if (selectModule == null) {
			Dialogs.textAlert(this, "管理员没有开放审核宣传单功能", null).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CreateWorkFlowActivity.class);
			Bundle data = new Bundle();
			data.putParcelable("corpInfo", selectcorp);
			data.putLong("workflow_module", moduleid);
			data.putString("advertisement_id", advData.getAdId());
			intent.putExtras(data);
			startActivityForResult(intent, RC_CREATE_WORKFLOW);
		}
	}

	/**
	 * Works like AuditPhonePaper, but with the distribution module id and its own alert text.
	 */
	private void distributePhonePaper() {
		final int moduleid = 1195;
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		WorkFlowModule selectModule = workFlowAO.getWorkFlowModule(moduleid,
				selectcorp.getCorpId());
		if (selectModule == null) {
			Dialogs.textAlert(this, "管理员没有开放分发宣传单功能", null).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CreateWorkFlowActivity.class);
			Bundle data = new Bundle();
			data.putParcelable("corpInfo", selectcorp);
			data.putLong("workflow_module", moduleid);
			data.putString("advertisement_id", advData.getAdId());
			intent.putExtras(data);
			startActivityForResult(intent, RC_CREATE_WORKFLOW);
		}
	}

	/**
	 * Sends the audit acceptance for adId and this corp. The success branch reloads advData from
	 * the local store and refreshes the guide.
	 */
	private void agreePhonePaper() {
		operatProgressDialog.show();
		operateHttpType = AUDIT_AGREE;
		AdvertisementAuditAgreeRequest agreerequest = new AdvertisementAuditAgreeRequest();
		String token = ProviderFactory.getRegProvider(this).getString("token");
		agreerequest.setToken(token);
		agreerequest.setUuid(adId);
		agreerequest.setType();
		agreerequest.setCorpId(corpId);
		AdvertisementAuditAgreeHttpRequest agreeHttpRequest = new AdvertisementAuditAgreeHttpRequest(null, this,
				agreerequest);
		agreeHttpRequest.startAuditAgreen(agreerequest);
	}

	/**
	 * Handles every icon and label in the popup, and disabled entries do not fire. Every entry
	 * except agree dismisses the popup first; agree leaves it up until an HTTP result closes it.
	 * Edit only closes the popup and leaves the editor as it is.
	 */
	private View.OnClickListener operateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_paper_editIcon:
			case R.id.phone_paper_editText:
				operateGuide.dismiss();
				break;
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
			case R.id.phone_paper_auditAcceptIcon:
			case R.id.phone_paper_auditAcceptText:
				agreePhonePaper();
				break;
			case R.id.phone_paper_deleteIcon:
			case R.id.phone_paper_deleteText:
				operateGuide.dismiss();
				deletDraft();
				break;
			case R.id.phone_paper_auditIcon:
			case R.id.phone_paper_auditText:
				operateGuide.dismiss();
				AuditPhonePaper();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		needProcessedHttpTypes.add(57);
		needProcessedHttpTypes.add(42);
		needProcessedHttpTypes.add(39);
		needProcessedHttpTypes.add(40);
		needProcessedHttpTypes.add(41);
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		try {
			operatProgressDialog.dismiss();
			if (checkProgressDialog != null) {
				checkProgressDialog.dismiss();
			}
			HttpResponse response = (HttpResponse) event.object;
			long responseCode = response.getCode();
			if (responseCode == 5) {
				// client version too old
				Dialogs.textAlert(this, R.string.msg_too_old_version_prompt, null).show();
			} else if (responseCode == 3) {
				// token invalid
				Tools.logout(this);
			} else if (response.getCode() == 0) {
				if (operateHttpType == PHONEPAPER_GET_DETAIL) {
					if (response != null
							&& response.getResponseData() instanceof Advertisement) {
						Advertisement detailData = (Advertisement) response
								.getResponseData();
						// A loaded detail enables saving, rebuilds the list from the server
						// content, and then opens the operations popup.
						if (detailData != null) {
							setBtnEnable(true);
							initData(detailData);
							// The loaded ad's operations (edit, submit, distribute, delete, audit,
							// agree) open over it; nothing else showed this guide.
							createAdvOperteWindow();
						}
					}
				} else if (operateHttpType == SAVE_PHONE_PAPER) {
					if (response.getResponseData() instanceof Advertisement) {
						Advertisement adv = (Advertisement) response
								.getResponseData();
						// The saved flyer replaces the local copy and its id replaces adId, so
						// sendMMs links the saved version and a later save uses the new id.
						advData = adv;
						adId = advData.getAdId();
						Toast.makeText(this, "保存草稿成功", Toast.LENGTH_SHORT).show();
						if (clickBtnId == R.id.phone_paper_sendBtn) {
							sendMMs();
						} else
							finish();

					}

				} else if (operateHttpType == SUBMIT_PHONE_PAPER) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.phone_paper_send_success),
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (operateHttpType == DELETE_DRAFT) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.phone_paper_delete_success),
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (operateHttpType == AUDIT_AGREE) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.phone_paper_audit_argee),
							Toast.LENGTH_SHORT).show();
					// The agree reply carries no flyer, so the state is read again from the local
					// store before the guide is refreshed.
					AdvertisementAO advertimentAO = new AdvertisementAO(
							ProviderFactory.getConn());
					advData = advertimentAO
							.getAdvertisementById(advData.getAdId());
					updateOperateGuide();
				}
			} else {
				Dialogs.textAlert(this, R.string.msg_bad_net, null).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs.textAlert(this, R.string.msg_bad_net, null).show();
		}

	}

	@Override
	public void preProcessHttpResult(HttpEvent event) {
		try {
			operatProgressDialog.dismiss();
			if (checkProgressDialog != null) {
				checkProgressDialog.dismiss();
			}

			if (operateGuide != null && operateGuide.isShowing()) {
				operateGuide.dismiss();
			}
			if (operateHttpType == PHONEPAPER_GET_DETAIL) {
				setBtnEnable(false);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Opens the flyer's public page, whose URL is the base web URL plus the send path plus adId
	 * plus ".html", with the menu hidden. An OK result from that page leads to the history screen
	 * through onActivityResult.
	 */
	private void sendMMs() {

		String linkurl = QiWei.BaseWebUrl + QiWei.mmsSendUrl + adId + ".html";
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE,
				true);
		bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL,
				linkurl);
		bundle.putBoolean(
				PublishItemDetailActivity.ACTION_EXTRA_OBJECT_SHOW_MENU, false);
		intent.setClass(this, PublishItemDetailActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RC_TARGET_HTML);
	}

	/**
	 * Builds the save request off the UI thread. onPreExecute copies the adapter's frames on the
	 * UI thread, and doInBackground converts each frame and uploads local images. onPostExecute
	 * then sends the request, asks whether to send it without the failed images, or alerts when
	 * every frame failed.
	 */
	private class DraftSender extends AsyncTask<Object, Object, Object> {
		private ArrayList<PhonePaperFrameInfo> frames;

		@Override
		protected void onPreExecute() {
			// The snapshot keeps the background loop from reading the adapter while the UI may be
			// changing it.
			frames = new ArrayList<PhonePaperFrameInfo>();
			for (int i = 0; i < contentAdapter.getCount(); i++) {
				frames.add(contentAdapter.getItem(i));
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			errorImgLoadCount = 0;
			AdvertisementSaveRequest request = new AdvertisementSaveRequest();
			try {
				request.setToken(token);
				request.setType();
				// The id chooses between updating and creating. A new flyer sends "0"; an existing
				// type 1 flyer in state 0 or 1 sends its own id; a type 1 flyer in any other
				// state, or a type 2 flyer, sends "0".
				String requestId = "";
				if (adId == null || adId.equals("0")) {
					requestId = "0";
				} else {
					if (advData != null && advData.getAdType() == 1) {
						if (advData.getState() == 0
								|| advData.getState() == 1) {
							requestId = advData.getAdId();
						} else {
							requestId = "0";
						}
					} else if (advData != null && advData.getAdType() == 2) {
						requestId = "0";
					}
				}
				request.setId(requestId);
				request.setTitle(titleString);
				request.setCorpId(corpId);
				LinkedList<AdvertisementContent> contentList = new LinkedList<AdvertisementContent>();

				// map local frame types to server content types, uploading local images
				for (int i = 0; i < frames.size(); i++) {
					// Cancellation is checked before each frame, so a long run of uploads stops at
					// the next frame.
					if (isCancelled()) {
						return null;
					}
					boolean frameValid = true;
					AdvertisementContent newcontent = new AdvertisementContent();
					PhonePaperFrameInfo curinfo = frames.get(i);
					if (curinfo.getType() == AdvertisementAdapter.FRAME_ITEM_TYPE_TEXT) {
						newcontent.setType(1);
						newcontent.setContext(curinfo.getContent());
					} else if (curinfo.getType() == AdvertisementAdapter.FRAME_ITEM_TYPE_SUBTITLE) {
						newcontent.setType(3);
						newcontent.setTitle(curinfo.getContent());
					} else if (curinfo.getType() == AdvertisementAdapter.FRAME_ITEM_TYPE_IMAGE) {
						String tempPath = curinfo.getImagePath();
						newcontent.setType(2);
						// Images already on a server keep their URL; only local files are prepared
						// and uploaded.
						if (tempPath.indexOf("http://") == 0 || tempPath.indexOf("https://") == 0) {
							newcontent.setUrl(tempPath);
						} else {
							// The file URI prefix is stripped to get a plain path. The image is
							// prepared into a file named with a random UUID, with a thumbnail path
							// next to it, and then uploaded; the first URL returned for that file
							// is used.
							String path = tempPath.replace("file:///", "");
							Uri selectedImageUri = Uri.fromFile(new File(path));
							PhotoUpload photoUpload = new PhotoUpload(
									selectedImageUri);
							String fileName = UUID.randomUUID().toString()
									+ ".jpg";

							String savedFilePath = Tools
									.getWorkFlowTypeImagePath(fileName);

							String thumbFilePath = savedFilePath.replaceAll(
									".qivI", "_t.qivI");
							boolean prepareSuccess = Tools.prepareSendImage(
									AdvertisementDetailActivity.this,
									photoUpload, savedFilePath, thumbFilePath,
									path);
							if (prepareSuccess) {
								FilesUploader filesUploader = new FilesUploader();
								FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
								info.fileName = fileName;
								info.filePath = savedFilePath;
								info.originFilePath = path;
								HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
										.uploadFile(info);
								if (urlMap != null && urlMap.size() > 0) {
									String imageUrl = urlMap.get(info).get(0);
									newcontent.setUrl(imageUrl);
								} else
									frameValid = false;
							} else
								frameValid = false;

						}

					} else if (curinfo.getType() == AdvertisementAdapter.FRAME_ITEM_TYPE_VIDEO) {
						newcontent.setType(4);
						newcontent.setUrl(curinfo.getContent());
					} else if(curinfo.getType() == AdvertisementAdapter.FRAME_ITEM_TYPE_CAMPAIGN){
						newcontent.setType(5);
						newcontent.setTitle(curinfo.getContent());
						newcontent.setActId(curinfo.getActId());
					}else if(curinfo.getType() == AdvertisementAdapter.FRAME_ITEM_TYPE_PRODUCT){
						newcontent.setType(6);
						newcontent.setTitle(curinfo.getContent());
						newcontent.setUrl(curinfo.getImagePath());
						newcontent.setProId(curinfo.getActId());
					}
					// Only image frames can become invalid. A failed preparation or upload drops
					// just that frame, and onPostExecute counts what was dropped.
					if (frameValid) {
						contentList.add(newcontent);
					}
				}
				request.setContent(contentList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return request;
		}
		
		@Override
		protected void onPostExecute(Object result) {

			if (operatProgressDialog != null) {
				operatProgressDialog.dismiss();
			}
			if (result != null) {
				AdvertisementSaveRequest request = (AdvertisementSaveRequest) result;
				// Failures are derived from the sizes. For example, 5 frames with 2 failed uploads
				// leave 3 contents, so 2 is reported and the user decides; if all 5 fail, only an
				// alert is shown.
				errorImgLoadCount = frames.size()
						- request.getContent().size();
				if (errorImgLoadCount > 0) {
					if (errorImgLoadCount == frames.size()) {
						Dialogs.textAlert(
								AdvertisementDetailActivity.this,
								"网络状态不稳定，请稍后再试！", null)
								.show();
					} else
						showFrameErrorDialog(request);
				} else if(request.getContent() != null && request.getContent().size() != 0){
					// An empty content list is never sent. The spinner was already closed above,
					// so the save just ends.
					startSaveDraftHttp(request);
				}

			}
		}
	}

}
