/*
 * Shows one circle post, with its comments, praises and vote, as a single row in a list, and sends
 * the user's actions on that post to the server. init reads the corp and post id from the
 * launching intent, loads the post and the user's own staff record through the database access
 * objects, and gives a one-element list to CorpCircleContentAdapter, which calls back into this
 * activity on clicks. Praise, delete and vote actions each show a spinner and start an HTTP
 * request. The replies arrive as HttpEvents: preProcessHttpResult dismisses the spinner, and
 * processHttpSuccess reloads the post or its comments and refreshes the row. currentCommentModel
 * and currentSelectModelPos record which post and row an action targeted, and delpost is handed
 * back to the caller through onBackPressed.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.CorpCircleContentAdapter;
import com.minevex.qiwei.adapter.StaffLogoClickedListener;
import com.minevex.qiwei.adapter.models.CircleMessageModel;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.CircleCancleCommentRequest;
import com.minevex.qiwei.http.models.CircleDeleteRequest;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;
import com.minevex.qiwei.http.models.CircleVoteRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CircleCancleCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleDeleteHttpRequest;
import com.minevex.qiwei.http.requests.CircleSubmitNewCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleVoteHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.TextLinkClickListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Serves as every listener the adapter needs, so the adapter's row clicks, long clicks and link
 * clicks all end up in the methods below.
 */
public class CircleContentDetailActivity extends BaseActivity
		implements
			CorpCircleContentAdapter.CircleNewMsgClickListener,
			StaffLogoClickedListener,
			CorpCircleContentAdapter.CorpCircleContentListener,
			TextLinkClickListener,
			CorpCircleContentAdapter.onReleaseListener {

	private Toolbar toolbar;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_content_detail);
		keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
		initToolbar();
		// mContext must be set before init, which passes it to the adapter and uses it to get the
		// clipboard service.
		mContext = this;
		// The list view must be found before init, because init calls setAdapter on it.
		mListView = (ListView) findViewById(android.R.id.list);
		init();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);

		titleTextView.setText("详情");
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
	 * Extra keys the caller must fill: a Parcelable Corp and the int id of the post to show.
	 */
	public final static String CURRENT_CORP = "current_corp";
	public final static String CURRENT_POST_ID = "current_post_id";

	private Corp currentCorp;

	/**
	 * Post id from the intent, used again in onActivityResult to reload this post's comments.
	 */
	private int currentPostId;
	/**
	 * The post model shown in the single row, replaced by the model passed to praise, comment and
	 * vote callbacks so that reply handling knows which post to reload.
	 */
	private CircleMessageModel currentCommentModel;
	List<CircleMessageModel> mCommentModelList;
	private CorpCircleContentAdapter mAdapter;
	private ProgressDialog deleteCircleDialog;

	/**
	 * Row index read back when a delete or vote reply arrives. It stays 0 until a praise or vote
	 * click sets it, and 0 is the only row this list holds.
	 */
	private int currentSelectModelPos;

	private RegProvider regProvider;

	private ListView mListView;
	private Context mContext;

	/**
	 * Value sent as the comment's sayto. Nothing in this activity sets it to anything but "0", and
	 * it is reset to "0" after each comment reply.
	 */
	private String lastSayto = "0";
	private Staff myselfInfo;

	private ProgressDialog sendCommentProgressDialog;

	private ClipboardManager cm;

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras nothing is loaded, and the fields used by the click and reply handlers
		// stay null.
		if (null != bundle) {
			currentCorp = (Corp) bundle.getParcelable(CURRENT_CORP);
			currentPostId = bundle.getInt(CURRENT_POST_ID);

			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
			currentCommentModel = circleAO
					.getCircleMsgModel(currentPostId);
			regProvider = ProviderFactory.getRegProvider(this);
			// The logged-in user's uid, used to fetch their staff record so that
			// onPraiseButtonClick can tell whether this user has already praised the post.
			String myselfId = regProvider.getString("uid");

			myselfInfo = contactAO
					.getSingleStaff(currentCorp.getCorpId(), myselfId);
			// Wraps the post into the one-row list the adapter displays.
			mCommentModelList = loadCommentModelList(currentCommentModel);

			// One adapter argument is null, and this activity fills the five listener slots that
			// follow it.
			mAdapter = new CorpCircleContentAdapter(mContext,
					R.layout.circle_corp_item, mCommentModelList, currentCorp,
					null, this, this, this, this, this);

			mListView.setAdapter(mAdapter);
		}

		// The clipboard is checked on every open. Text containing "intent:#" is replaced with an
		// empty string, and other text is written back unchanged. Any exception thrown while
		// reading or writing is swallowed.
		cm = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		try {
			String copiedMessage = cm.getText().toString();
			if (copiedMessage == null
					|| copiedMessage.indexOf("intent:#") == -1) {
				cm.setText(copiedMessage);
			} else {
				cm.setText("");
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// singleImageWidthHeight is a static map on the adapter, so it would outlive this screen
		// unless cleared here.
		if (CorpCircleContentAdapter.singleImageWidthHeight != null
				&& CorpCircleContentAdapter.singleImageWidthHeight.size() > 0) {
			CorpCircleContentAdapter.singleImageWidthHeight.clear();
		}
	}

	@Override
	public void onBackPressed() {
		// Writes the delete flag into this activity's own intent and returns it as the result, so
		// the caller can learn whether the post was deleted.
		getIntent().putExtra("delpost", delpost);
		setResult(RESULT_OK, getIntent());
		super.onBackPressed();
	}

	 private List<CircleMessageModel> loadCommentModelList(
			 CircleMessageModel model) {
		 // Works on the field currentCommentModel, which init has just set to the same object it
		 // passes in. The view type tells the adapter to render the row as full message content.
		 List<CircleMessageModel> commentList = new ArrayList<>();
		 currentCommentModel.setCircleViewType(CorpCircleContentAdapter.CIRCLE_MESSAGE_TYPE_MSG_CONTENT);
		 commentList.add(currentCommentModel);
		 return commentList;
	 }

	private void showOriginalImage(CircleMessage circleMessage,
			int clickWhich) {
		// The original image is read from external storage, so without a mounted SD card only a
		// toast is shown.
		if (!Tools.ExistSDCard()) {
			Toast.makeText(this, getString(R.string.msg_sd_card_unmounted_tip),
					Toast.LENGTH_SHORT).show();

		} else {
			try {
				Gson gson = ProviderFactory.getGson();
				// The post content is JSON that holds the image URL list. A parse failure or an
				// out-of-range clickWhich lands in the empty catch, and nothing opens.
				CircleMessageContent circleMessageContent = gson.fromJson(
						circleMessage.getContent(),
						CircleMessageContent.class);
				if (circleMessageContent.getImages() == null
						|| circleMessageContent.getImages().size() <= 0) {
					return;
				}
				String circleImageUrl = circleMessageContent
						.getImages().get(clickWhich);
				// Derives the original image's local path by removing every ".thumb" from the
				// thumbnail path. For example, a thumbnail path ending in img.thumb.jpg gives
				// img.jpg.
				String circleImageOriginalPath = Tools
						.getCircleThumbImaegPath(circleImageUrl,
								circleMessage.getId() + "",
										this.currentCorp.getCorpId())
						.replace(".thumb", "");
				Intent intent = new Intent(this,
						ShowOriginalImageViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(
						"image_http_url_extra",
						circleImageUrl);
				bundle.putString(
						"orginal_image_path_extra",
						circleImageOriginalPath);

				// 图片的圈圈ID 当前点击的图片位置 当前圈子id 图片数组
				bundle.putLong("circle_message_id", circleMessage.getId());
				bundle.putInt("current_click_image", clickWhich);
				bundle.putString("current_corp_id", currentCorp.getCorpId());
				// The full URL list goes along with the clicked index, so the viewer can page
				// through all of the post's images.
				bundle.putStringArray(
						"image_array_extra",
						getImageArray(circleMessageContent.getImages()));
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception e) {
			}

		}

	}

	private String[] getImageArray(List<String> images) {
		// Returns null for an empty list. Here it is only reached with a non-empty list, because
		// of the early return above.
		return images.size() > 0 ? images.toArray(new String[0])
				: null;
	}

	private void createDeleteProgressDialog() {
		deleteCircleDialog = new ProgressDialog(this);
		deleteCircleDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The delete spinner cannot be dismissed by the user and waits for the reply, while the
		// comment spinner below is cancelable.
		deleteCircleDialog.setCancelable(false);
		deleteCircleDialog.setCanceledOnTouchOutside(false);
		deleteCircleDialog.setMessage(getString(R.string.circle_deleteing));

	}

	private void createCommentProgressDialog() {
		sendCommentProgressDialog = new ProgressDialog(this.mContext);
		sendCommentProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sendCommentProgressDialog.setCancelable(true);
		sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
	}

	/**
	 * type 1 sends a praise and type 0 sends a text comment. Both types show the same spinner
	 * message, and only type 0 carries content. The post id is taken from currentCommentModel, so
	 * that field must already point at the target post.
	 */
	private void sendComment(int type, String content) {
		createCommentProgressDialog();
		if (type == 1) {
			sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
		} else {
			sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
		}
		sendCommentProgressDialog.show();
		CircleSubmitNewCommentRequest request = new CircleSubmitNewCommentRequest();
		request.setToken(this.regProvider.getString("token"));
		request.setPostId(currentCommentModel.getCircleMessage().getId());
		request.setType(type);
		request.setSayto(lastSayto);
		if (type == 0) {
			request.setContent(content);
		}
		CircleSubmitNewCommentHttpRequest httpRequest = new CircleSubmitNewCommentHttpRequest(
				null, this, request);
		httpRequest.startSubmitNewComment(request);

		// The saved draft under this key is removed as soon as the request starts, and removed
		// again when a comment reply arrives.
		regProvider.remove("circle_comment_content_temp");
	}
	/**
	 * Removes a praise or comment by id. deleteType 1 only changes the spinner text to the
	 * praise-removal message, and the request itself is the same for both types.
	 */
	private void deleteComment(long commId, long postId, int deleteType) {
		CircleCancleCommentRequest request = new CircleCancleCommentRequest();
		request.setToken(regProvider.getString("token"));
		request.setPostId(postId);
		request.setCommentId(commId);
		createDeleteProgressDialog();
		if (deleteType == 1) {
			deleteCircleDialog
					.setMessage(getString(R.string.circle_praise_delete));
		} else {
			deleteCircleDialog
					.setMessage(getString(R.string.circle_comment_delete));
		}
		deleteCircleDialog.show();
		CircleCancleCommentHttpRequest httpRequest = new CircleCancleCommentHttpRequest(
				null, this, commId);
		httpRequest.startCircleCancleComment(request);
	}

	@Override
	public void onPraiseButtonClick(View view,
			CircleMessageModel model, int position) {
		currentCommentModel = model;
		// The row's own index (this list has no header row), which the delete reply reads back.
		currentSelectModelPos = position;
		// Keeps the stored position from going above the adapter's item count.
		if (currentSelectModelPos > mAdapter.getCount()) {
			currentSelectModelPos = mAdapter.getCount();
		}
		List<CircleComment> commentList = currentCommentModel
				.getCommentList();
		boolean hasSendPraise = false;
		long praiseId = 0;
		long tPostId = 0;
		// Looks for a praise (type 1) written by this user. If several match, the last one decides
		// praiseId. For example, own praises with ids 5 and 9 give praiseId 9.
		for (CircleComment comment : commentList) {
			if (comment.getUid().equals(myselfInfo.getId())
					&& comment.getType() == 1) {
				hasSendPraise = true;
				praiseId = comment.getId();
				tPostId = comment.getPostId();
			}
		}
		// type 1 is a praise
		if (!hasSendPraise) {
			// The button toggles: with no own praise it sends one, and otherwise it cancels the
			// praise found above.
			sendComment(1, "");
		} else {
			deleteComment(praiseId, tPostId, 1);
		}

	}

	/**
	 * Request code matched in onActivityResult to tell that the comment screen has returned.
	 */
	public final static int showComment_requestCod = 100;

	@Override
	public void onCommentClick(View view,
			CircleMessageModel model) {
		currentCommentModel = model;
		Bundle bundle = new Bundle();
		// The comment screen gets only the post id, and it reports through the need_refresh extra
		// whether comments changed.
		bundle.putLong("current_post_id", model.getCircleMessage().getId());
		Intent startComment = new Intent();
		startComment.putExtras(bundle);
		startComment.setClass(this.mContext, CircleCommentActivity.class);
		startActivityForResult(startComment, showComment_requestCod);
	}

	@Override
	public void newMsgClick(Corp corp, int count) {

	}

	@Override
	public void showBigImage(CircleMessage circleMessage,
			int clickWhich) {
		showOriginalImage(circleMessage, clickWhich);
	}

	@Override
	public void deletePost(long postId, CircleMessageModel tModel) {
		// The request uses the id from tModel, not the postId parameter. Nothing is sent until the
		// user confirms the dialog.
		DialogInterface.OnClickListener deleteOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				createDeleteProgressDialog();
				deleteCircleDialog.show();
				long postId = tModel.getCircleMessage().getId();
				CircleDeleteRequest request = new CircleDeleteRequest();
				request.setToken(regProvider.getString("token"));
				request.setPostId(postId);
				CircleDeleteHttpRequest httpRequest = new CircleDeleteHttpRequest(
						null, mContext, postId);
				httpRequest.startCircleDelete(request);
			}
		};
		Dialogs.okCancelQuery(mContext, R.string.title_alert,
				R.string.circle_delete_prompt,
				deleteOnClickListener, null).show();

	}
	/**
	 * 投票对话框
	 */
	private ProgressDialog votingDialog;

	/**
	 * Set only after a successful delete reply, then returned to the caller by onBackPressed.
	 */
	private boolean delpost = false;

	private void showVotingDialog() {
		// A new spinner is created for every vote, and the field always refers to the latest one,
		// which preProcessHttpResult dismisses.
		votingDialog = null;
		votingDialog = new ProgressDialog(mContext);
		votingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		votingDialog.setCancelable(false);
		votingDialog.setCanceledOnTouchOutside(false);
		votingDialog.setMessage(getString(R.string.sending_vote));
		votingDialog.show();
	}

	@Override
	public void sendVote(int position, CircleMessageModel model,
			List<String> optionIds) {
		// need check some radio
		if (optionIds.size() == 0) {
			Dialogs.textAlert(mContext,
					R.string.vote_need_one_option, null).show();
		} else {
			currentSelectModelPos = position;
			currentCommentModel = model;
			long tPostId = model.getCircleMessage().getId();
			Gson gson = ProviderFactory.getGson();
			CircleMessageContent circleMessageContent = gson.fromJson(model
					.getCircleMessage().getContent(), CircleMessageContent.class);
			// The vote id comes from the post's JSON content, so a post without a vote object
			// would fail at getId.
			CircleMessageContent.circleMessageContentVote vote = circleMessageContent
					.getVote();
			// This local provider, obtained without a context, hides the field of the same name
			// for the rest of this branch.
			RegProvider regProvider = ProviderFactory.getRegProvider();
			CircleVoteRequest request = new CircleVoteRequest();
			request.setPostId(model.getCircleMessage().getId());
			request.setVoteId(vote.getId());
			request.setToken(regProvider.getString("token"));
			// The selected option ids are copied into a new LinkedList for the request.
			request.setOptionsIds(new LinkedList<String>(optionIds));
			showVotingDialog();
			CircleVoteHttpRequest httpRequest = new CircleVoteHttpRequest(null,
					mContext, tPostId);
			httpRequest.startCircleVoteHttpRequest(request);

		}

	}

	@Override
	public void onStaffLogoClicked(String staffId) {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		Staff staff;
		// An empty corp id or "-1" makes the lookup use an empty corp id.
		if (TextUtils.isEmpty(currentCorp.getCorpId())
				|| TextUtils.equals(currentCorp.getCorpId(), "-1")) {
			staff = contactAO.getSingleStaff("", staffId);
		} else {
			staff = contactAO.getSingleStaff(
					currentCorp.getCorpId(), staffId);
		}
		// The staff detail screen opens only when a local record exists, and a missing staff
		// member makes the click do nothing.
		if (null != staff) {
			Intent intent = new Intent();
			intent.setClass(mContext, StaffDetailActivity.class);
			Bundle data = new Bundle();
			data.putString("staffId_extra", staffId);
			// The current corp id is passed through unchanged, even when the lookup used an empty
			// one.
			data.putString("corpId_extra",
					currentCorp.getCorpId());
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == showComment_requestCod) {
				// Reads need_refresh from the returned extras, so a RESULT_OK reply is expected to
				// carry them.
				boolean isRefresh = data.getExtras().getBoolean(
						"need_refresh");
				if (isRefresh == true) {
					CircleAO circleAO = new CircleAO(
							ProviderFactory.getConn());

					// Reloads the comments of the post given in the intent and puts them into the
					// current model, then redraws the row.
					List<CircleComment> comments = circleAO
							.getCircleCommentList(currentPostId);
					currentCommentModel.setCommentList(comments);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTextLinkClick(View textView, ClickableSpan link) {
		if (link != null) {
			// Every link from the text widget is treated as a URLSpan. A blank URL is ignored.
			String linkurl = ((URLSpan) link).getURL();
			if (linkurl == null || linkurl.trim().length() <= 0) {
				return;
			}
			// find accepts a web URL anywhere in the link text. Such links open in the in-app
			// detail screen, with the object-type flag set to true.
			Matcher matcherWeburl = Patterns.WEB_URL.matcher(linkurl);
			if (matcherWeburl.find()) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putBoolean(
						PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE,
						true);
				bundle.putString(
						PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL,
						linkurl);
				intent.setClass(this, PublishItemDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// Other links, which do not match a web URL, fall back to the span's own click
				// behaviour.
				link.onClick(textView);
			}
		}

	}

	private String needCopyContent;
	/**
	 * Entries of the long-press menu. Their order must match the switch in showOperationDialog,
	 * where index 0 is copy.
	 */
	private List<String> itemOperations = new ArrayList<>();

	private void showOperationDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
		builderSingle.setTitle(getString(R.string.msg_chat_operation_title));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.mContext,
	            android.R.layout.select_dialog_item, itemOperations);

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // Only the first entry has an action, which copies the long-pressed text
	                    // to the clipboard.
	                    switch (which) {
						case 0:
							cm.setText(needCopyContent);
							break;
						default:
							break;
						}
	                    }
	                });
		builderSingle.show();
		}

	@Override
	public void contentLongClick(String content) {
		this.needCopyContent = content;
		// Cleared on every long press, so the menu never collects duplicate entries.
		itemOperations.clear();
		this.itemOperations.add(getString(R.string.msg_chat_copy));
		showOperationDialog();
	}

	/**
	 * The adapter's release callbacks need no work on this screen.
	 */
	@Override
	public void releaseImage() {
	}

	@Override
	public void releaseText() {

	}

	@Override
	public void releaseVote() {
	}

	@Override
	public void releaseLink() {
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		// The event object is expected to be an HttpResponse. A code of 0 is treated as success in
		// the delete and vote branches.
		HttpResponse response = (HttpResponse) event.object;
		final long responseCode = response.getCode();
		int httpType = event.httpEventType;

		// 评论
		if (httpType == 20
				|| httpType == 21) {
			// Types 20 and 21 are handled together as comment results, whatever the response code.
			// Both spinners are closed because a sent comment uses sendCommentProgressDialog while
			// a cancelled praise uses deleteCircleDialog.
			this.regProvider.remove("circle_comment_content_temp");
			if (sendCommentProgressDialog != null) {
				sendCommentProgressDialog.dismiss();
			}
			// deleteCircleDialog is still null until a delete has been started, and the catch
			// absorbs the exception this raises.
			try {
				deleteCircleDialog.dismiss();
			} catch (Exception e) {
			}
			// Resets the reply target and reloads the comment list from the database for the post
			// that currentCommentModel points at.
			lastSayto = "0";
			CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
			List<CircleComment> comments = circleAO
					.getCircleCommentList(currentCommentModel.getCircleMessage().getId());
			currentCommentModel.setCommentList(comments);
			mAdapter.notifyDataSetChanged();

		}
		// 删除圈子
		if (httpType == 19) {
			// Delete reply: a success copies the re-read content into the row, then sets delpost
			// and leaves through onBackPressed, so the caller receives the flag. A failure shows
			// an alert, and the screen stays open.
			try {
				deleteCircleDialog.dismiss();
			} catch (Exception e) {
			}

			if (responseCode == 0) {
				// Uses the stored row index, which must be a valid position in the one-row list.
				CircleMessageModel model = mCommentModelList
						.get(currentSelectModelPos);
				CircleAO circleAO = new CircleAO(
						ProviderFactory.getConn());
				CircleMessageModel tModel = circleAO
						.getCircleMsgModel(currentCommentModel
								.getCircleMessage().getId());
				model.getCircleMessage().setContent(
						tModel.getCircleMessage().getContent());
				mAdapter.updateItem(currentSelectModelPos, model);
			} else {
				Dialogs.textAlert(mContext,
						R.string.circle_option_failed, null)
						.show();
			}
			if (responseCode == 0) {
				delpost = true;
				onBackPressed();
			}
		}
		// 投票成功
		if (httpType == 22) {
			// Vote reply: a success re-reads the post through CircleAO and copies its content into
			// the displayed model, so the row is redrawn from that stored content.
			if (responseCode == 0) {
				CircleMessageModel model = mCommentModelList
						.get(currentSelectModelPos);
				CircleAO circleAO = new CircleAO(
						ProviderFactory.getConn());
				CircleMessageModel tModel = circleAO
						.getCircleMsgModel(currentCommentModel
								.getCircleMessage().getId());
				model.getCircleMessage().setContent(
						tModel.getCircleMessage().getContent());
				mAdapter.updateItem(currentSelectModelPos, model);
			} else {
				Dialogs.textAlert(mContext,
						R.string.circle_option_failed, null)

						.show();
			}
		}

	}

	@Override
	public void initNeedProcessedHttpTypes() {
		// Adds the four event types this screen handles on top of those registered by the parent
		// class.
		super.initNeedProcessedHttpTypes();

		// 评论
		needProcessedHttpTypes
				.add(21);

		// 删除圈子
		needProcessedHttpTypes.add(19);
		needProcessedHttpTypes.add(20);

		// 投票
		needProcessedHttpTypes.add(22);
	}

	@Override
	public void preProcessHttpResult(HttpEvent event) {
		int httpType = event.httpEventType;
		// Closes the spinner that matches each event type. Calls on deleteCircleDialog are wrapped
		// because it may never have been created.
		if (httpType == 19) {
			try {
				deleteCircleDialog.dismiss();
			} catch (Exception e) {
			}
		}
		if (httpType == 22) {
			// 移除 发投票loading
			if (votingDialog != null) {
				votingDialog.dismiss();
			}
		}
		if (httpType == 21
				|| httpType == 20) {
			if (sendCommentProgressDialog != null) {
				sendCommentProgressDialog.dismiss();
			}
			try {
				deleteCircleDialog.dismiss();
			} catch (Exception e) {
			}
		}

	}

}
