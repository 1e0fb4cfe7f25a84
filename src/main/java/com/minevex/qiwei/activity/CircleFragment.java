package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.CorpCircleContentAdapter;
import com.minevex.qiwei.adapter.StaffLogoClickedListener;
import com.minevex.qiwei.adapter.models.CircleMessageModel;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.CircleCancleCommentRequest;
import com.minevex.qiwei.http.models.CircleDeleteRequest;
import com.minevex.qiwei.http.models.CircleGetPostRequest;
import com.minevex.qiwei.http.models.CircleSendRequest;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;
import com.minevex.qiwei.http.models.CircleVoteRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.http.requests.CircleCancleCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleDeleteHttpRequest;
import com.minevex.qiwei.http.requests.CircleGetPostsHttpRequest;
import com.minevex.qiwei.http.requests.CircleSubmitNewCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleVoteHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ParallaxListView;
import com.minevex.qiwei.widget.ProgressWheel;
import com.minevex.qiwei.widget.TextLinkClickListener;
import com.google.gson.Gson;
import com.cyrovo.tubatu.MultipleCorp;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The corp "circle" feed. It shows posts for one selected corp, reads pages from the local
 * database, and fetches from the server when posts are missing or a fresh load is needed.
 */
public class CircleFragment extends ListFragment implements
		CorpCircleContentAdapter.CircleNewMsgClickListener, StaffLogoClickedListener,
		CorpCircleContentAdapter.CorpCircleContentListener,
		TextLinkClickListener, MultipleCorp.CorpSelectedInterface {

	private static final int RELATIVEMSG_REQUEST_CODE = 200;

	public static final String FLAG_CIRCLE = "flag_circle";

	public static final int RC_CREATE_TEXT_CIRCLE = 1;

	public static final int RC_CREATE_MULTIMEDIAO_CIRCLE = 2;

	public static final int RC_SELECT_STAFF_DETAIL = 5;

	public static final int showComment_requestCod = 100;

	public static final String CURRENT_CORP_EXTRA = "current_corp_extra";

	private ParallaxListView circleListView;

	private MultipleCorp multipleCorp;

	private CorpCircleContentAdapter circleAdapter;

	private List<CircleMessageModel> circleMessagerModels;

	private List<Corp> corps = new ArrayList<>();

	private CircleMessageModel needDeleteCircleMessageModel;

	private long firstLoadPostId;

	private long lastQueryPostId;

	private ProgressWheel loadProgressBar;

	private String needCopyContent;

	private CircleTabMenuUpdateListener circleTabMenuUpdateListener;

	private ViewSwitcher corpSwitcher;

	private Corp selectCorp = null;

	private ImageView mIvHead;

	private boolean initLoad = true;

	private boolean isLoadingData = false;

	protected boolean pauseOnScroll = false;

	protected boolean pauseOnFling = true;

	private boolean isSelectCorpValid = false;

	private String lastSayto = "0";

	private ProgressDialog deleteCirclePostDialog;

	private ClipboardManager cm;

	private ProgressDialog sendCommentProgressDialog;

	private Context mContext;

	private int currentSelectModelPos;

	private CircleMessageModel currentCommentModel;

	private ProgressDialog votingDialog;

	private List<String> itemOperations = new ArrayList<>();

	private RegProvider regProvider;

	private Staff myselfInfo;

	private boolean isFirstCall = true;

	@Override
	public void onTextLinkClick(View textView, ClickableSpan link) {

		if (link != null) {
			String linkurl = ((URLSpan) link).getURL();

			if (linkurl != null && linkurl.trim().length() > 0) {
				Matcher matcherWeburl = Patterns.WEB_URL.matcher(linkurl);
				if (matcherWeburl.find()) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE,
							true);
					bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL,
							linkurl);
					intent.setClass(getActivity(), PublishItemDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					link.onClick(textView);
				}
			}
		}
	}

	public void releaseImage() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putParcelable(CURRENT_CORP_EXTRA, selectCorp);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CreateMutlimediaCircleActivity.class);
		startActivityForResult(intent, RC_CREATE_MULTIMEDIAO_CIRCLE);
	}

	private void startReceiveMessage() {

		Intent intent = new Intent();
		intent.setAction(SyncService.SYNC_MESSAGE_NOW);
		intent.setClass(getActivity(), SyncService.class);
		getActivity().startService(intent);
	}

	private void applyScrollListener() {
		circleListView
				.setOnScrollListener(new PauseOnScrollListener(ProviderFactory
						.getImageLoader(), pauseOnScroll, pauseOnFling, circleListView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.circle, container, false);
		mContext = getActivity();
		corps = new ArrayList<>();

		circleListView = (ParallaxListView) view.findViewById(android.R.id.list);

		corpSwitcher = (ViewSwitcher) view.findViewById(R.id.circleViewSwitcher);
		circleListView.setOnLoadMoreListener(new ParallaxListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDataDirectly();

			}

		});
		circleListView.setOnRefreshListener(new ParallaxListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting the cursor to firstLoadPostId makes the reload after the fetch replace
				// the list instead of appending to it.
				lastQueryPostId = firstLoadPostId;
				fetchData();

			}
		});
		cm = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// 清除剪切板
		try {
			String copiedMessage = cm.getText().toString();
			if (copiedMessage != null && copiedMessage.indexOf("intent:#") != -1) {
				cm.setText("");
			} else {
				cm.setText(copiedMessage);
			}
		} catch (Exception e) {
		}

		applyScrollListener();

		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		// This local list shadows the field and is used only to choose the switcher page.
		List<Corp> corps = contactAO.getCorpList();
		try {
			if (corps != null && corps.size() != 0) {

				// Child 0 holds the list and child 1 is shown when there are no corps. The header
				// is built only when corps exist.
				corpSwitcher.setDisplayedChild(0);
				initHeadView(mContext);
			} else {
				corpSwitcher.setDisplayedChild(1);
			}
		} catch (Exception e) {

		}
		regProvider = ProviderFactory.getRegProvider();
		return view;
	}

	private void initHeadView(Context context) {
		View viewHeader = View.inflate(context, R.layout.circle_head_view, null);

		multipleCorp = (MultipleCorp) viewHeader.findViewById(R.id.multipleCorp);
		loadProgressBar = (ProgressWheel) viewHeader.findViewById(R.id.head_progressBar);
		int corpHeight = mContext.getResources().getDimensionPixelOffset(
				R.dimen.multiple_corp_height);
		multipleCorp.setCorpBigImageHeight(corpHeight);
		mIvHead = multipleCorp.getCorpBigImageView();

		circleListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final int sdkVersion = Tools.getAndroidSDKVersion();
		circleListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// removeOnGlobalLayoutListener exists from API 16. Older devices need the
						// deprecated name. The listener removes itself so the parallax image is
						// set only once, after the first layout.
						if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
							circleListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);

						} else {
							circleListView.getViewTreeObserver().removeGlobalOnLayoutListener(
									this);

						}
						circleListView.setParallaxImage(mIvHead);
					}
				});
		// The header is added here, before LoadCorpCircleContent calls setAdapter.
		circleListView.addHeaderView(viewHeader);
	}

	private void createCommentProgressDialog() {

		sendCommentProgressDialog = new ProgressDialog(getActivity());
		sendCommentProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// These dialogs can be dismissed with the back key but not by touching outside them.
		sendCommentProgressDialog.setCancelable(true);

		sendCommentProgressDialog.setCanceledOnTouchOutside(false);
		sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
	}

	public void updateNewMsgTip() {
		if (circleAdapter != null) {
			updateCorpsData();
		}

	}

	public void setCircleTabMenuUpdateListener(CircleTabMenuUpdateListener listener) {
		circleTabMenuUpdateListener = listener;

	}

	/***
	 * 响应选中公司事件
	 */
	@Override
	public void onCorpSelected(Corp corp) {

		regProvider.setString("last_dynamic_corp", corp.getCorpId());
		// Selecting a corp clears only the "new post" badge (-1). A pending message count stays
		// until newMsgClick.
		if (multipleCorp.getCorpNotify(corp.getCorpId()) == -1) {
			multipleCorp.changeCorpNotify(corp.getCorpId(), 0);
		}
		if (circleAdapter != null) {
			circleAdapter.setCurrentCorp(corp);
		}
		// On the first call selectCorp is still unset, so it is taken without comparison. Later
		// calls reload only when the corp id actually changes.
		if (isFirstCall) {
			selectCorp = corp;
			isFirstCall = false;
			LoadCorpCircleContent();
			return;
		}
		if (!corp.getCorpId().equals(selectCorp.getCorpId())) {
			// Forces a network fetch for the newly selected corp.
			initLoad = true;

			if (loadProgressBar.isSpinning()) {
				loadProgressBar.stopSpinning();
			}
			loadProgressBar.setVisibility(View.GONE);
			selectCorp = corp;
			LoadCorpCircleContent();
		}

	}

	/**
	 * Returns null rather than an empty array when there are no images.
	 */
	private String[] getImageArray(List<String> images) {
		return images.size() > 0 ? images.toArray(new String[0]) : null;
	}

	private void showOriginalImage(CircleMessage circleMessage, int clickWhich) {

		if (!Tools.ExistSDCard()) {
			Toast.makeText(getActivity(),
					getString(R.string.msg_sd_card_unmounted_tip) , Toast.LENGTH_SHORT)
					.show();

		} else {
			try {
				Gson gson = ProviderFactory.getGson();

				CircleMessageContent circleMessageContent = gson.fromJson(
						circleMessage.getContent(), CircleMessageContent.class);

				if (circleMessageContent.getImages() != null
						&& circleMessageContent.getImages().size() > 0) {

					// clickWhich indexes the image list. An index out of range throws, and the
					// catch below absorbs it, so no viewer opens.
					String circleImageUrl = circleMessageContent.getImages().get(clickWhich);

					String circleImagethumbPath = Tools.getCircleThumbImaegPath(circleImageUrl,
							circleMessage.getId() + "", selectCorp.getCorpId());
					// The original image path is the thumbnail path with ".thumb" removed. For
					// example, "123.thumb.jpg" becomes "123.jpg".
					String circleImageOriginalPath = circleImagethumbPath.replace(".thumb", "");

					Intent intent = new Intent(getActivity(),
							ShowOriginalImageViewActivity.class);
					Bundle data = new Bundle();

					data.putString("image_http_url_extra",
							circleImageUrl);
					data.putString("orginal_image_path_extra",
							circleImageOriginalPath);
					data.putLong("circle_message_id",
							circleMessage.getId());
					data.putInt("current_click_image",
							clickWhich);

					data.putString("current_corp_id",
							selectCorp.getCorpId());

					data.putStringArray("image_array_extra",
							getImageArray(circleMessageContent.getImages()));

					LinkedList<CircleSendRequest.CircleImagesInfo> srcImageInfos = circleMessageContent
							.getSrcImages();

					if (srcImageInfos != null && srcImageInfos.size() > 0) {

						ArrayList<UploadImageInfo> uploadImageInfos = new ArrayList<>();

						for (CircleSendRequest.CircleImagesInfo srcInfo : srcImageInfos) {
							UploadImageInfo info = new UploadImageInfo();

							info.hasLocation = srcInfo.getHasLocation();
							info.latitude = srcInfo.getLatitude();
							info.longitude = srcInfo.getLongitude();
							info.address = srcInfo.getAddress();
							info.checkSum = srcInfo.getCheckSum();
							info.fileSize = srcInfo.getFileSize();
							info.fileName = srcInfo.getFileName();

							uploadImageInfos.add(info);
						}

						data.putParcelableArrayList(
								"image_upload_info",
								uploadImageInfos);
					}

					String myselfId = regProvider.getString("uid");
					// Source URLs and sizes are passed only for posts written by someone else.
					// They go straight onto the intent under keys that the data bundle does not
					// use.
					if (!circleMessage.getUid().equals(myselfId)) {
						if (srcImageInfos != null && srcImageInfos.size() > 0) {
							List<String> imgSrcShow = new ArrayList<>();
							List<String> imgSrcSize = new ArrayList<>();
							for (CircleSendRequest.CircleImagesInfo srcInfo : srcImageInfos) {
								imgSrcShow.add(srcInfo.getSrcUrl());
								imgSrcSize.add(srcInfo.getSrcSize());
							}
							String[] srcImages = imgSrcShow.toArray(new String[imgSrcShow
									.size()]);
							String[] srcSizes = imgSrcSize.toArray(new String[imgSrcSize.size()]);

							intent.putExtra("image_array_extra_src",
									srcImages);
							intent.putExtra(
									"image_array_extra_srcsize",
									srcSizes);

						}
					}

					intent.putExtras(data);

					startActivity(intent);

				}

			} catch (Exception e) {

			}

		}

	}

	private void initCircleMsgLists() {
		if (circleMessagerModels != null) {
			circleMessagerModels.clear();
			circleMessagerModels = null;
		}

		circleMessagerModels = new ArrayList<CircleMessageModel>();

	}

	private void LoadCorpCircleContent() {

		try {

			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
			MainActivity parentActivity = (MainActivity) getActivity();
			// New posts are marked read only while the circle tab (index 2) is showing.
			if (parentActivity != null
					&& parentActivity.getCurrentTabIndex() == 2) {
				circleAO.updateNewPostToReaded(selectCorp.getCorpId(),
						System.currentTimeMillis());
			}

			updateCorpsData();

			if (corps != null && corps.size() > 0) {

				// Long.MAX_VALUE works as an open upper bound. The first query takes the newest
				// posts, and both fields start equal, which marks the next page as a fresh load.
				lastQueryPostId = Long.MAX_VALUE;
				firstLoadPostId = Long.MAX_VALUE;

				if (regProvider != null) {
					String myselfId = regProvider.getString("uid");
					myselfInfo = contactAO.getSingleStaff(selectCorp.getCorpId(),
							myselfId);

				}

				initCircleMsgLists();
				if (circleAdapter != null) {
					circleAdapter = null;
				}
				// A new adapter is built on the fresh list for every corp load, so rows from the
				// previous corp are dropped.
				circleAdapter = new CorpCircleContentAdapter(mContext,
						R.layout.corp_circle_item, circleMessagerModels, selectCorp, null, this,
						this, this, this);

				circleListView.setFooterDividersEnabled(true);
				circleListView.setAdapter(circleAdapter);
				loadDataDirectly();

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * 按照查询条件直接去数据库读取数据
	 */
	private void loadDataDirectly() {

		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
		List<CircleMessageModel> result = circleAO
				.getCircleFullMessageListByCorpIdAndPostId(selectCorp.getCorpId(),
						lastQueryPostId);
		// An empty page ends both the refresh and the load-more states. A placeholder row of type
		// 2 is added only when nothing is shown yet, so paging past the end adds no placeholder.
		if (result.size() == 0) {
			circleListView.onRefreshComplete();
			circleListView.onLoadMoreComplete();
			if (circleAdapter.getCount() == 0) {
				CircleMessageModel model = new CircleMessageModel();
				model.setCircleMessage(new CircleMessage());
				model.setCommentList(new ArrayList<CircleComment>());
				model.setCircleViewType(CorpCircleContentAdapter.CIRCLE_MESSAGE_TYPE_NO_MSG);
				circleAdapter.add(model);
				circleAdapter.notifyDataSetChanged();
				circleListView.setFooterDividersEnabled(false);
				circleListView.setAdapter(circleAdapter);
			}

		} else {
			boolean needFetchPost = false;
			for (CircleMessageModel model : result) {
				if (TextUtils.isEmpty(model.getCircleMessage().getContent())) {
					needFetchPost = true;
					break;
				}
			}

			// A network fetch runs once per corp switch or resume (initLoad), and also whenever
			// any cached post has no content. initLoad is cleared first, so the reload after a
			// successful fetch reads the database. It fetches again only if posts are still empty.
			if (initLoad || needFetchPost) {
				initLoad = false;
				fetchData();
			} else {

				circleListView.onRefreshComplete();
				circleListView.onLoadMoreComplete();
				CircleMessageModel lastMode = result.get(result.size() - 1);

				for (CircleMessageModel model : result) {
					model.setCircleViewType(CorpCircleContentAdapter.CIRCLE_MESSAGE_TYPE_MSG_CONTENT);
				}

				// The cursor still equals firstLoadPostId only on a first load or a refresh. In
				// that case the list is replaced and scrolled to the top. Otherwise the page is
				// appended below the rows already shown.
				if (lastQueryPostId == firstLoadPostId) {

					// The cursor moves to the id of the last returned model, and the next query
					// starts from that post.
					lastQueryPostId = lastMode.getCircleMessage().getId();
					circleAdapter.clear();
					circleListView.onRefreshComplete();
					initCircleMsgLists();
					circleMessagerModels.addAll(result);
					circleAdapter.update(circleMessagerModels);
					circleListView.setSelection(0);
				} else {

					lastQueryPostId = lastMode.getCircleMessage().getId();
					// The last row that was already shown, taken before the new page is appended.
					// Selecting it keeps the view where the user was. It is 0 when the adapter is
					// empty.
					int selection = circleAdapter.getCount() - 1;
					if (selection < 0) {
						selection = 0;
					}

					circleListView.onRefreshComplete();
					circleListView.onLoadMoreComplete();
					// A row of view type 2 is the "no posts" placeholder. It must be removed
					// before real posts are appended, or it would stay at the top.
					if (circleAdapter.getCount() > 0
							&& circleAdapter.getItem(0).getCircleViewType() == CorpCircleContentAdapter.CIRCLE_MESSAGE_TYPE_NO_MSG) {
						CircleMessageModel no_msg = circleAdapter.getItem(0);
						circleAdapter.remove(no_msg);

					}
					circleAdapter.addAll(result);

					circleListView.requestFocusFromTouch();
					circleListView.setSelection(selection);

					// With fewer than 10 rows, the footer divider is turned off.
					if (circleAdapter.getCount() < 10) {
						circleListView.setFooterDividersEnabled(false);
						circleAdapter.notifyDataSetChanged();
					}

				}

			}

		}

	}

	private void fetchData() {

		loadProgressBar.setVisibility(View.VISIBLE);
		if (!loadProgressBar.isSpinning()) {
			loadProgressBar.spin();
		}

		isLoadingData = true;
		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
		// The request carries the ids returned for this corp and cursor, along with the corp's
		// last sync timestamp.
		List<Long> pIds = circleAO.getSomeEmptyCircleMessageIds(selectCorp.getCorpId(),
				lastQueryPostId);

		CircleGetPostRequest request = new CircleGetPostRequest();
		request.corpId = selectCorp.getCorpId();
		request.token = regProvider.getString("token");
		request.pIds = pIds;
		request.type = 1;

		// The timestamp is kept per corp. For example, corp "42" uses the key
		// "42_lastCircleMessageSyncTimestamp". It is 0 when that corp was never synced.
		long lastGetTimestamp = regProvider.getLong(selectCorp.getCorpId()
				+ "_lastCircleMessageSyncTimestamp", 0);
		request.timestamp = lastGetTimestamp;

		CircleGetPostsHttpRequest httpRequest = new CircleGetPostsHttpRequest(null,
				getActivity());
		httpRequest.startCircleGetPosts(request);

	}

	public Corp getSelectCorp() {
		return selectCorp;
	}

	public void setCurrentCorp(String tCorpId) {
		if (!TextUtils.isEmpty(tCorpId)) {
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			Corp tCorp = contactAO.getSingleCorp(tCorpId);
			// This does nothing until a corp has been selected once. An unknown id is ignored.
			if (tCorp != null && selectCorp != null) {
				selectCorp = tCorp;
				LoadCorpCircleContent();
			}
		}
	}

	private void createDeleteProgressDialog() {

		deleteCirclePostDialog = new ProgressDialog(getActivity());
		deleteCirclePostDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		deleteCirclePostDialog.setCancelable(true);

		deleteCirclePostDialog.setCanceledOnTouchOutside(false);
		deleteCirclePostDialog.setMessage(getString(R.string.circle_deleteing));
	}

	@Override
	public void deletePost(long postId, final CircleMessageModel model) {

		Dialogs.okCancelQuery(getActivity(), R.string.title_alert, R.string.circle_delete_prompt,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						needDeleteCircleMessageModel = model;

						createDeleteProgressDialog();
						deleteCirclePostDialog.show();

						long postId = model.getCircleMessage().getId();

						CircleDeleteRequest request = new CircleDeleteRequest();
						request.setToken(regProvider.getString("token"));
						request.setPostId(postId);
						CircleDeleteHttpRequest httpRequest = new CircleDeleteHttpRequest(null,
								getActivity(), postId);
						httpRequest.startCircleDelete(request);
					}
				}, null).show();

	}

	private void deleteComment(long commId, long postId, int deleteType) {
		CircleCancleCommentRequest request = new CircleCancleCommentRequest();
		request.setToken(regProvider.getString("token"));
		request.setPostId(postId);
		request.setCommentId(commId);

		createDeleteProgressDialog();

		// deleteType 1 withdraws a praise. Any other value deletes a comment; only the message
		// text differs.
		if (deleteType == 1) {
			deleteCirclePostDialog.setMessage(getString(R.string.circle_praise_delete));
		} else {
			deleteCirclePostDialog.setMessage(getString(R.string.circle_comment_delete));
		}
		deleteCirclePostDialog.show();

		CircleCancleCommentHttpRequest httpRequest = new CircleCancleCommentHttpRequest(null,
				getActivity(), commId);
		httpRequest.startCircleCancleComment(request);
		
	}

	@Override
	public void showBigImage(CircleMessage circleMessage, int cliclWhich) {
		showOriginalImage(circleMessage, cliclWhich);
	}

	@Override
	public void contentLongClick(String content) {
		needCopyContent = content;
		itemOperations.clear();
		itemOperations.add(getString(R.string.msg_chat_copy));
		showOperationDialog();

	}

	private void showOperationDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle(getString(R.string.msg_chat_operation_title));

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.select_dialog_item, itemOperations);
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					cm.setText(needCopyContent);
					break;
				}
			}
		});
		builderSingle.show();
	}

	@Override
	public void newMsgClick(Corp corp, int newMsgCount) {
		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
		// The corp's related-message tips are marked read and its badge is cleared before the
		// message list opens.
		circleAO.updateCircleNewMsgTipToReaded(corp.getCorpId());
		multipleCorp.changeCorpNotify(corp.getCorpId(), 0);
		Intent intent = new Intent();
		intent.setClass(getActivity(), CircleRelativeMsgActivity.class);
		Bundle data = new Bundle();
		data.putParcelable(CURRENT_CORP_EXTRA, selectCorp);
		data.putInt("current_show_count", newMsgCount);
		intent.putExtras(data);
		startActivityForResult(intent, RELATIVEMSG_REQUEST_CODE);

	}

	@Override
	public void onStaffLogoClicked(String staffId) {
		Staff staff;
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

		// An empty or "-1" corp id makes the staff lookup use an empty corp id.
		if (TextUtils.isEmpty(selectCorp.getCorpId())
				|| TextUtils.equals(selectCorp.getCorpId(), "-1")) {
			staff = contactAO.getSingleStaff("", staffId);
		} else {
			staff = contactAO.getSingleStaff(selectCorp.getCorpId(), staffId);
		}

		if (staff != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), StaffDetailActivity.class);
			Bundle data = new Bundle();
			data.putString("staffId_extra", staffId);
			data.putString("corpId_extra", selectCorp.getCorpId());
			intent.putExtras(data);
			startActivityForResult(intent, RC_SELECT_STAFF_DETAIL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered in onResume and unregistered in onPause, so HTTP results are handled only
		// while the fragment is resumed. EventBus throws on a second register, so the two calls
		// must stay paired.
		EventBus.getDefault().register(this);

		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> allcorps = contactAO.getCorpList();
		if (allcorps != null && allcorps.size() != 0) {

			corpSwitcher.setDisplayedChild(0);
			updateCorpsData();
		} else {
			corpSwitcher.setDisplayedChild(1);
		}
		// The next load after resuming goes to the network once.
		initLoad = true;

	}

	@Override
	public void onPause() {
		super.onPause();

		EventBus.getDefault().unregister(this);

	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The image size cache is static and shared by every adapter instance, so it is cleared
		// when the fragment leaves its activity.
		if (CorpCircleContentAdapter.singleImageWidthHeight != null
				&& CorpCircleContentAdapter.singleImageWidthHeight.size() > 0) {
			CorpCircleContentAdapter.singleImageWidthHeight.clear();
		}

	}

	private void updateCorpsData() {

		updateNewPostAndMsgtip();

		if (circleTabMenuUpdateListener != null) {
			circleTabMenuUpdateListener.CircleMenuUpdate();
		}

	}

	public void updateNewPostAndMsgtip() {

		isSelectCorpValid = false;

		corps.clear();

		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		List<Corp> allcorps = contactAO.getCorpList();
		corps.addAll(allcorps);

		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());

		String default_select_corpid = null;

		HashMap<String, Integer> showNotify = new HashMap<String, Integer>();
		if (regProvider != null) {
			default_select_corpid = regProvider.getString("last_dynamic_corp");
		}
		// With no stored corp, "-1" is used. It matches no corp unless one has that id, so the
		// first corp is then chosen and saved.
		boolean empty = TextUtils.isEmpty(default_select_corpid);

		try {
			if (empty) {
				default_select_corpid = "-1";
			}

			if (corps.size() == 0) {
				corpSwitcher.setDisplayedChild(1);

			} else {
				for (Corp corp : corps) {

					// There is no break here. The loop must visit every corp to build its badge,
					// and if two corps share an id, the later one is selected.
					if (default_select_corpid.equals(corp.getCorpId())) {
						selectCorp = corp;
						isSelectCorpValid = true;
					}
					CircleNewPost circleNewPost = circleAO.getCircleNewPost(corp.getCorpId());

					CircleNewMsgTip circleNewMsgTip = circleAO
							.getCircleNewMsgTip_NoRead(corp.getCorpId());

					// Badge values passed to MultipleCorp: -1 means the corp has unread new posts,
					// a positive number is the count of unread related messages, and 0 means
					// nothing new. A new post takes precedence over the message count.
					if (circleNewPost != null) {
						showNotify.put(corp.getCorpId(), -1);
					} else if (circleNewMsgTip != null && circleNewMsgTip.getNewMsgCount() > 0) {
						showNotify.put(corp.getCorpId(), circleNewMsgTip.getNewMsgCount());
					} else {
						showNotify.put(corp.getCorpId(), 0);
					}

				}

				// The fallback corp is saved so the next call selects it directly.
				if (!isSelectCorpValid) {
					selectCorp = corps.get(0);
					regProvider.setString("last_dynamic_corp", selectCorp.getCorpId());
				}
				multipleCorp.setCorps(corps, showNotify, this, selectCorp);

				if (circleAdapter != null) {

					circleAdapter.setCurrentCorp(selectCorp);

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void pageDataLoad() {
		updateCorpsData();

		if (selectCorp != null) {
			LoadCorpCircleContent();
			// After this call, onCorpSelected compares ids instead of treating the next selection
			// as the first.
			isFirstCall = false;
		}

	}

	public void processHttpSuccess(HttpEvent event) {
		try {
			HttpResponse response = (HttpResponse) event.object;
			int httpType = event.httpEventType;
			long responseCode = response.getCode();
			// Codes 3 (log out) and 5 (version too old) take priority, and no request-specific
			// handling runs for them.
			if (responseCode == 3L) {
				Tools.logout(getActivity());
			} else if (responseCode == 5L) {
				Dialogs.textAlert(getActivity(), R.string.msg_too_old_version_prompt, null)
						.show();
			} else {

				// Type 92 is the post fetch started in fetchData. Whatever the outcome, the
				// spinner and the list's refresh/load-more states must be ended here.
				if (httpType == 92) {
					if (loadProgressBar.isSpinning()) {
						loadProgressBar.stopSpinning();
					}
					loadProgressBar.setVisibility(View.GONE);
					circleListView.onLoadMoreComplete();
					circleListView.onRefreshComplete();
					circleListView.requestFocusFromTouch();
					// For code 1108, the sync service is started and the method returns before the
					// list is reloaded.
					if (response.getCode() == 1108L) {
						startReceiveMessage();
						return;
					} else {
						MainActivity parentActivity = (MainActivity) getActivity();
						if (parentActivity != null
								&& parentActivity.getCurrentTabIndex() == 2) {
							CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
							circleAO.updateNewPostToReaded(selectCorp.getCorpId(),
									System.currentTimeMillis());
						}

						loadDataDirectly();
						updateCorpsData();
					}
					isLoadingData = false;

				}

				// Type 22 is the vote. On success, the post content is reread from the database
				// into the row at currentSelectModelPos.
				if (httpType == 22) {
					dismissVotingDialog();
					if (response.getCode() == 0) {
						CircleMessageModel model = circleMessagerModels
								.get(currentSelectModelPos);

						CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
						CircleMessageModel tModel = circleAO
								.getCircleMsgModel(currentCommentModel.getCircleMessage().getId());

						model.getCircleMessage().setContent(tModel.getCircleMessage().getContent());
						circleAdapter.updateItem(currentSelectModelPos, model);

					} else {

						long postId = currentCommentModel.getCircleMessage().getId();
						CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
						CircleMessageModel currentCircleMsg = circleAO.getCircleMsgModel(postId);
						Gson gson = ProviderFactory.getGson();
						CircleMessageContent msgContent = gson.fromJson(currentCircleMsg
								.getCircleMessage().getContent(), CircleMessageContent.class);
						// Gson returns null for null or empty JSON. A stored post that no longer
						// parses is reported as a deleted vote instead of a generic failure.
						if (msgContent == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle(R.string.title_exception)
									.setMessage(R.string.vote_deleted)
									.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
							return;
						}

						Dialogs.textAlert(mContext, R.string.circle_option_failed, null).show();

					}
				}

				// Type 19 is the post delete. The dismiss is wrapped because the dialog may be
				// null or no longer attached.
				if (httpType == 19) {

					try {
						deleteCirclePostDialog.dismiss();
					} catch (Exception e) {

					}

					if (response.getCode() == 0) {

						CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
						circleAO.updateNewPostToReaded(selectCorp.getCorpId(),
								System.currentTimeMillis());
						updateCorpsData();
						circleAdapter.remove(needDeleteCircleMessageModel);
						// Once the last post is removed, reloading from the top lets the empty
						// placeholder appear.
						if (circleAdapter.getCount() == 0) {
							lastQueryPostId = firstLoadPostId;
							loadDataDirectly();
						}

					} else {

						Dialogs.textAlert(mContext, R.string.circle_option_failed, null).show();

					}

				}

				// Types 20 and 21 are the comment submit and comment cancel. Both clear the saved
				// draft and the reply target, then reload the comments of currentCommentModel from
				// the database.
				if (httpType == 20
						|| httpType == 21) {

					regProvider.remove("circle_comment_content_temp");
					if (deleteCirclePostDialog != null) {
						deleteCirclePostDialog.dismiss();
					}
					lastSayto = "0";
					CircleAO circleAO = new CircleAO(ProviderFactory.getConn());

					List<CircleComment> comments = circleAO
							.getCircleCommentList(currentCommentModel.getCircleMessage().getId());
					currentCommentModel.setCommentList(comments);
					circleAdapter.notifyDataSetChanged();

					if (sendCommentProgressDialog != null) {
						sendCommentProgressDialog.dismiss();
					}

				}

			}

		} catch (Exception e) {
		}

	}

	public void processHttpFailed(HttpEvent event) {

		int httpType = event.httpEventType;

		if (httpType == 92) {
			if (loadProgressBar.isSpinning()) {
				loadProgressBar.stopSpinning();
			}
			loadProgressBar.setVisibility(View.GONE);
			circleListView.onLoadMoreComplete();
			circleListView.onRefreshComplete();
			isLoadingData = false;
		}

		if (httpType == 19) {

			try {
				deleteCirclePostDialog.dismiss();
			} catch (Exception e) {

			}
		}
		if (httpType == 22) {
			dismissVotingDialog();

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RELATIVEMSG_REQUEST_CODE:
				updateCorpsData();
				lastQueryPostId = firstLoadPostId;
				fetchData();
				break;

			case showComment_requestCod:

				boolean need_refresh = data.getBooleanExtra(
						"need_refresh", false);
				if (need_refresh) {
					lastSayto = "0";
					CircleAO circleAO = new CircleAO(ProviderFactory.getConn());

					List<CircleComment> comments = circleAO
							.getCircleCommentList(currentCommentModel.getCircleMessage().getId());
					currentCommentModel.setCommentList(comments);
					circleAdapter.notifyDataSetChanged();
					updateCorpsData();
					circleAdapter.notifyDataSetChanged();
				}

				break;

			case RC_SELECT_STAFF_DETAIL:
			case RC_CREATE_TEXT_CIRCLE:
			case RC_CREATE_MULTIMEDIAO_CIRCLE:
				// Returning from a staff page or a new post refetches from the top of the list.
				lastQueryPostId = firstLoadPostId;
				fetchData();
				break;
			}

		}

	}

	@Override
	public void onPraiseButtonClick(View view, CircleMessageModel model, int position) {

		// The list has a header view, so the adapter position is shifted by one. The result is
		// clamped to the adapter count, so a click on the last row cannot go past the end.
		// sendVote stores its position without this shift.
		currentSelectModelPos = position + 1;// 由于有头部布局
		if (currentSelectModelPos > circleAdapter.getCount()) {
			currentSelectModelPos = circleAdapter.getCount();
		}

		currentCommentModel = model;
		List<CircleComment> commentList = currentCommentModel.getCommentList();
		boolean hasSendPraise = false;
		long praiseId = 0;
		long tPostId = 0;
		for (CircleComment comment : commentList) {

			// Only a type 1 comment by the current user counts as that user's praise. If there are
			// several, the last one found is the one withdrawn.
			if (comment.getUid().equals(myselfInfo.getId())
					&& comment.getType() == 1) {
				hasSendPraise = true;
				praiseId = comment.getId();
				tPostId = comment.getPostId();
			}
		}
		if (!hasSendPraise) {
			// A praise is a type 1 comment with no text. Content is sent only for type 0.
			sendComment(1, "");
		} else {
			deleteComment(praiseId, tPostId, 1);
		}

	}

	private void sendComment(int type, String content) {

		createCommentProgressDialog();

		if (type == 1) {
			sendCommentProgressDialog
					.setMessage(getString(R.string.circle_sending_comment));
		} else {
			sendCommentProgressDialog
					.setMessage(getString(R.string.circle_sending_comment));
		}
		sendCommentProgressDialog.show();

		CircleSubmitNewCommentRequest request = new CircleSubmitNewCommentRequest();
		request.setToken(regProvider.getString("token"));
		request.setPostId(currentCommentModel.getCircleMessage().getId());
		request.setType(type);
		// "0" is the default reply target. It is reset to "0" after each comment completes.
		request.setSayto(lastSayto);
		if (type == 0) {
			request.setContent(content);
		}

		CircleSubmitNewCommentHttpRequest httpRequest = new CircleSubmitNewCommentHttpRequest(
				null, getActivity(), request);

		httpRequest.startSubmitNewComment(request);
		// The saved comment draft is dropped as soon as the request starts, and again when it
		// succeeds.
		regProvider.remove("circle_comment_content_temp");

	}

	@Override
	public void onCommentClick(View view, CircleMessageModel model) {

		this.currentCommentModel = model;

		Bundle bundle = new Bundle();
		bundle.putLong("current_post_id", model.getCircleMessage()
				.getId());
		Intent startComment = new Intent();

		startComment.putExtras(bundle);
		startComment.setClass(mContext, CircleCommentActivity.class);
		startActivityForResult(startComment, showComment_requestCod);

	}

	private void showVotingDialog() {
		// A new dialog is built for each vote, so any earlier instance is simply replaced.
		votingDialog = null;
		votingDialog = new ProgressDialog(mContext);
		votingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		votingDialog.setCancelable(true);
		votingDialog.setCanceledOnTouchOutside(false);
		votingDialog.setMessage(getString(R.string.sending_vote));
		votingDialog.show();
	}

	private void dismissVotingDialog() {
		if (votingDialog != null) {
			try {
				votingDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void sendVote(int position, CircleMessageModel model, List<String> optionIds) {

		// At least one option must be chosen before a vote is sent.
		if (optionIds.size() == 0) {
			Dialogs.textAlert(mContext, R.string.vote_need_one_option, null).show();

		} else {

			currentSelectModelPos = position;
			currentCommentModel = model;
			long tPostId = model.getCircleMessage().getId();

			Gson gson = ProviderFactory.getGson();
			CircleMessageContent circleMessageContent = gson.fromJson(model.getCircleMessage()
					.getContent(), CircleMessageContent.class);

			CircleMessageContent.circleMessageContentVote vote = circleMessageContent.getVote();
			RegProvider regProvider = ProviderFactory.getRegProvider();
			CircleVoteRequest request = new CircleVoteRequest();
			request.setPostId(model.getCircleMessage().getId());
			request.setVoteId(vote.getId());
			request.setToken(regProvider.getString("token"));
			request.setOptionsIds(new LinkedList<String>(optionIds));
			showVotingDialog();
			CircleVoteHttpRequest httpRequest = new CircleVoteHttpRequest(null, mContext,
					tPostId);
			httpRequest.startCircleVoteHttpRequest(request);

		}
	}

	public interface CircleTabMenuUpdateListener {
		void CircleMenuUpdate();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveMessageEvent event) {
		if (TextUtils.isEmpty(event.action)) {
			return;
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(HttpEvent event) {

		// 该http请求成功
		if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS) {
			processHttpSuccess(event);
		}
		// http请求失败
		if (event.httpProgress == HttpEvent.HTTP_PROGRESS_FAILED) {
			processHttpFailed(event);
		}
	}

}
