/*
 * Shows the circle posts of one staff member, who is passed in the launching intent, as a
 * pull-to-refresh, load-more list under a header with that staff's logo and signature. Posts are
 * read from the local database in loadDataDirectly. On the first load, or when a page holds posts
 * with empty content, fetchData asks the server instead, and the posts success handler reads the
 * database again. Praise, comment deletion, post deletion and voting each show a progress dialog
 * and start an HTTP request. Each then finishes in processHttpSuccess or processHttpFailed, which
 * dismiss the dialog and refresh the affected model. Fields such as currentCommentModel,
 * currentSelectModelPos and needDeleteCircleMessageModel carry the target item from the user
 * action to that response handler, so they are set before each request starts.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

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
import com.minevex.qiwei.http.models.CircleGetPostRequest;
import com.minevex.qiwei.http.models.CircleSendRequest;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;
import com.minevex.qiwei.http.models.CircleVoteRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CircleCancleCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleDeleteHttpRequest;
import com.minevex.qiwei.http.requests.CircleGetPostsHttpRequest;
import com.minevex.qiwei.http.requests.CircleSubmitNewCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleVoteHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ParallaxListView;
import com.minevex.qiwei.widget.ProgressWheel;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the adapter's content listener for praise, comment, vote, delete, image and long-click
 * callbacks, and as its logo-click listener, so every row action calls back into this activity.
 */
public class StaffCircleActivity extends BaseActivity implements CorpCircleContentAdapter.CorpCircleContentListener, StaffLogoClickedListener {
    /**
     * The staff member whose posts are shown, read from CURRENT_STAFF_EXTRA in onCreate; its corp
     * id and id scope every database query and request here.
     */
    private Staff staff;
    @Bind(R.id.toolbar)
    public Toolbar toolbar;
    /**
     * Intent extra key under which the caller must put a Parcelable Staff, because onCreate reads
     * it and uses it at once.
     */
    public static final String CURRENT_STAFF_EXTRA = "CURRENT_STAFF_EXTRA";

    @Bind(R.id.titleToolbarTextView)
    TextView titleTextView;
    @Bind(android.R.id.list)
    ParallaxListView circleListView;

    /**
     * 同事圈相关<br>
     * 一、消息列表界面<br>
     */
    private List<CircleMessageModel> circleMessageModels;// 信息列表
    private CorpCircleContentAdapter circleAdapter;// 信息列表适配器
    /**
     * Set when the user confirms a deletion, then removed from the adapter once the delete
     * response reports code 0.
     */
    private CircleMessageModel needDeleteCircleMessageModel;// 需要删除的同事圈的信息
    /**
     * Page cursor passed to the database page query and to getSomeEmptyCircleMessageIds; after
     * each non-empty page it becomes the id of that page's last post.
     */
    private long lastQueryPostId;// 最后一条同事圈信息的ID
    /**
     * Stays Long.MAX_VALUE; refresh resets lastQueryPostId to it, and loadDataDirectly treats a
     * cursor equal to it as a first-page load that replaces the whole list.
     */
    private long firstLoadPostId;
    /**
     * True until the first non-empty database page, which then forces one server fetch even if
     * every stored post has content.
     */
    private boolean initLoad = true;
    private ProgressDialog sendCommentProgressDialog;
    private ProgressDialog deleteCirclePostDialog;
    private ProgressWheel loadProgressBar;
    /**
     * Prevents overlapping posts requests; fetchData sets it and the posts success and failure
     * handlers clear it.
     */
    private boolean isLoadingData = false;
    private ImageView mIvHead;
    private RegProvider regProvider;
    /**
     * Passed to the image loader's scroll listener: image loading keeps running while the list is
     * dragged but pauses during flings.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private ProgressDialog votingDialog;
    /**
     * Index of the item being acted on; the vote success handler reads circleMessageModels at this
     * index.
     */
    private int currentSelectModelPos;// 正在查看哪一条信息
    /**
     * Reply-target id sent with every new comment or praise; "0" is the default, restored after a
     * comment response and after a refresh from the comment screen.
     */
    private String lastSayto = "0";
    /**
     * The logged-in user's staff record within this staff's corp, looked up by the stored uid;
     * praise toggling compares comment authors with its id.
     */
    private Staff myselfInfo;

    private void applyScrollListener() {
        circleListView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory
                .getImageLoader(), pauseOnScroll, pauseOnFling, circleListView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind so the bound views exist, and staff is
        // read before anything below uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_circle);
        ButterKnife.bind(this);
        staff = getIntent().getExtras().getParcelable(CURRENT_STAFF_EXTRA);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_WAKE;
        initToolbar();
        titleTextView.setText(staff.getName());
        regProvider = ProviderFactory.getRegProvider();
        // Load-more reads the next database page from the current cursor, while refresh first
        // resets the cursor to firstLoadPostId and then asks the server.
        circleListView.setOnLoadMoreListener(new ParallaxListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDataDirectly();
            }
        });
        circleListView.setOnRefreshListener(new ParallaxListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastQueryPostId = firstLoadPostId;
                fetchData();
            }
        });
        // On the first touch after change_scroll is set, scrolls back by move_dy and clears the
        // pending offset; returning false lets the list still handle the touch.
        circleListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (change_scroll) {
                    circleListView.smoothScrollBy(-move_dy, 0);
                    change_scroll = false;
                    move_dy = 0;
                }
                return false;
            }
        });
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 剪贴板内容含有 intent:# 时清空剪贴板
        try {
            // getText can return null on an empty clipboard, so toString throws; the empty catch
            // below swallows that and any other failure, and startup goes on.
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
        String myselfId = regProvider.getString("uid");
        // myselfInfo is looked up by this staff's corp id together with the logged-in uid, so it
        // describes the user as a member of the same corp.
        myselfInfo = contactAO.getSingleStaff(staff.getCorpId(), myselfId);

        initCircleMsgLists();
        if (circleAdapter != null) {
            circleAdapter = null;
        }
        // The header is added to the list before the adapter is created and set.
        initHeadView(this);
        Corp corp = contactAO.getSingleCorp(staff.getCorpId());
        // The adapter is built over circleMessageModels, and this activity is passed twice, once
        // as content listener and once as logo listener.
        circleAdapter = new CorpCircleContentAdapter(this,
                R.layout.corp_circle_item, circleMessageModels, corp, staff,
                null, this, this, null);
        circleListView.setAdapter(circleAdapter);
        // Both cursors start at Long.MAX_VALUE, so the first loadMsg call is handled as a
        // first-page load.
        lastQueryPostId = Long.MAX_VALUE;
        firstLoadPostId = Long.MAX_VALUE;
        loadMsg();// 内部初始化了聊天信息列表
    }

    /**
     * Builds the list header with the cover image, progress wheel, round logo and signature, and
     * hands the cover image to the list as its parallax image once the first global layout has
     * run.
     */
    private void initHeadView(Context context) {
        int sdkVision;
        sdkVision = Tools.getAndroidSDKVersion();
        View viewHeader = View.inflate(context, R.layout.circle_staff_detail_item, null);
        mIvHead = (ImageView) viewHeader.findViewById(R.id.corpBigImage);
        loadProgressBar = (ProgressWheel) viewHeader.findViewById(R.id.head_progressBar);
        RoundedLogoView headLogoRoundedLogoView = (RoundedLogoView) viewHeader.findViewById(R.id.staffImageView);
        TextView headSign = (TextView) viewHeader.findViewById(R.id.staffSignatureTextView);
        Tools.setStaffLogoView(staff,headLogoRoundedLogoView);
        String signature = staff.getSignature();
        // A missing or empty signature falls back to the no-signature string before it is
        // converted to styled text.
        if (signature == null || signature.length() == 0)
            signature = getString(R.string.msg_no_signature);
        SpannableStringBuilder signSSB = ParseMsgUtil.convetToHtml(
                signature, this);
        headSign.setText(signSSB);
        circleListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final int finalSdkVision = sdkVision;
        circleListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older systems use
                // removeGlobalOnLayoutListener; removing the listener makes setParallaxImage run
                // only once.
                if (finalSdkVision >= Build.VERSION_CODES.JELLY_BEAN) {
                    circleListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    circleListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                circleListView.setParallaxImage(mIvHead);
            }
        });

        circleListView.addHeaderView(viewHeader);
    }

    public void initToolbar() {
        // The toolbar replaces the action bar with the up arrow shown and the default title
        // hidden, since titleTextView shows the staff name.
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
     * Replaces circleMessageModels with a new empty list, clearing the old one first; the adapter
     * keeps whatever list it was last given until update is called.
     */
    private void initCircleMsgLists() {
        if (circleMessageModels != null) {
            circleMessageModels.clear();
            circleMessageModels = null;
        }
        circleMessageModels = new ArrayList<CircleMessageModel>();
    }

    /**
     * 加载信息列表<br>
     */
    private void loadMsg() {
        loadDataDirectly();
    }

    /**
     * Reads one page of this staff's posts from the database at lastQueryPostId. On the first
     * load, or if any post has empty content, it starts a server fetch and returns; the posts
     * success handler then calls this method again. Otherwise it replaces the list when the cursor
     * equals firstLoadPostId, or appends the page, and moves the cursor to the last post's id. An
     * empty page with an empty adapter shows a single no-posts placeholder instead.
     */
    private void loadDataDirectly() {
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        List<CircleMessageModel> ls = circleAO
                .getCircleFullMessageListByCorpIdAndPostIdAndStaffId(staff.getCorpId(), lastQueryPostId, staff.getId());
        if (ls.size() != 0) {
            boolean needFetchPost = false;
            for (CircleMessageModel m : ls) {
                if (TextUtils.isEmpty(m.getCircleMessage().getContent())) {
                    needFetchPost = true;
                    break;
                }
            }

            // 如果当前地址放为空的时候
            // 说明当前地址本仅仅存在点赞和评论记录
            // 需要重新请求同事圈接口
            if ((initLoad || needFetchPost) && !isLoadingData) {
                initLoad = false;
                fetchData();// 如果该本地址中仅仅存留点赞和评论记录的时候，需要重新获取该同事圈记录
                return;
            }
            // Both list indicators are stopped because this method can be reached from either
            // refresh or load-more.
            circleListView.onRefreshComplete();
            circleListView.onLoadMoreComplete();

            // The last post's id becomes the cursor for the next page, in both branches below.
            CircleMessageModel lastMode = ls.get(ls.size() - 1);
            for (CircleMessageModel model : ls) {
                // A normal post row. The single "no posts" placeholder uses CIRCLE_MESSAGE_TYPE_NO_MSG.
                model.setCircleViewType(CorpCircleContentAdapter.CIRCLE_MESSAGE_TYPE_MSG_CONTENT);
            }
            // First-page case, as after a pull-to-refresh: the page replaces everything shown and
            // the list jumps back to the top.
            if (lastQueryPostId == firstLoadPostId) {
                lastQueryPostId = lastMode.getCircleMessage().getId();
                circleAdapter.clear();
                initCircleMsgLists();
                circleMessageModels.addAll(ls);
                circleAdapter.update(circleMessageModels);
                circleListView.setSelection(0);
                if (circleMessageModels.size() < 10)
                    circleListView.setFooterDividersEnabled(false);

            } else {
                lastQueryPostId = lastMode.getCircleMessage().getId();
                // The old last row is kept as the selection, so after appending the list stays
                // near where load-more was triggered; for example, 12 existing rows give selection
                // 11, and an empty adapter gives 0.
                int selection = circleAdapter.getCount() - 1;
                if (selection < 0)
                    selection = 0;
                // A leftover no-posts placeholder at index 0 is removed before real posts are
                // appended, so it does not sit above them.
                if (circleAdapter.getCount() > 0
                        && circleAdapter.getItem(0).getCircleViewType() == CorpCircleContentAdapter.CIRCLE_MESSAGE_TYPE_NO_MSG) {
                    CircleMessageModel no_msg = circleAdapter.getItem(0);
                    circleAdapter.remove(no_msg);
                }
                circleAdapter.addAll(ls);
                circleListView.requestFocusFromTouch();
                circleListView.setSelection(selection);
                if (circleAdapter.getCount() < 10) {
                    circleListView.setFooterDividersEnabled(false);
                    circleAdapter.notifyDataSetChanged();
                }
            }

        } else {
            // 没有同事圈信息，那么将空信息放进去
            circleListView.onRefreshComplete();
            circleListView.onLoadMoreComplete();
            // The placeholder is added only when nothing is shown, so an empty later page leaves
            // the posts already loaded untouched; the adapter is then set on the list again.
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
        }
    }

    /**
     * Clipboard service obtained in onCreate, used for the startup check and for copying
     * long-pressed content.
     */
    private ClipboardManager cm;
    /**
     * Text of the last long-pressed content, kept until the operation dialog's copy item is
     * chosen.
     */
    private String needCopyContent;
    /**
     * Labels of the long-press dialog; contentLongClick rebuilds it with only the copy label, so
     * index 0 is copy.
     */
    private List<String> itemOperations = new ArrayList<String>();

    /**
     * Pending scroll correction used by the touch listener in onCreate: while change_scroll is
     * true, the next touch scrolls back by move_dy and resets both.
     */
    private int move_dy = 0;
    private boolean change_scroll = false;

    private void createCommentProgressDialog() {
        // A new dialog replaces the field on every call, so only the latest one can be dismissed
        // through this field.
        sendCommentProgressDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
        sendCommentProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 是否可以按退回按键取消
        sendCommentProgressDialog.setCancelable(true);
        sendCommentProgressDialog.setCanceledOnTouchOutside(false);
        // 设置ProgressDialog 提示信息
        sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
    }

    private String[] getImageArray(List<String> images) {
        // Returns null rather than an empty array when there are no images.
        return images.size() > 0 ? images.toArray(new String[0]) : null;
    }

    /**
     * Opens the full-size viewer for image clickWhich of a post. Nothing opens if external storage
     * is absent (a toast is shown instead), if the content lists no images, or if parsing or
     * indexing throws, because the catch is empty.
     */
    private void showOriginalImage(CircleMessage circleMessage, int clickWhich) {
        if (!Tools.ExistSDCard()) {
            Toast.makeText(this, getString(R.string.msg_sd_card_unmounted_tip), Toast.LENGTH_SHORT).show();
        } else {
            try {
                Gson gson = ProviderFactory.getGson();
                CircleMessageContent circleMessageContent = gson.fromJson(
                        circleMessage.getContent(), CircleMessageContent.class);
                if (circleMessageContent.getImages() != null
                        && circleMessageContent.getImages().size() > 0) {
                    String circleImageUrl = circleMessageContent.getImages().get(
                            clickWhich);
                    String circleImagethumbPath = Tools
                            .getCircleThumbImaegPath(circleImageUrl, circleMessage.getId() + "", staff.getCorpId());
                    // The local original path is the cached thumbnail path with every ".thumb"
                    // removed; for example, a path ending in "x.thumb" becomes one ending in "x".
                    String circleImageOriginalPath = circleImagethumbPath
                            .replace(".thumb", "");
                    Intent intent = new Intent(this,
                            ShowOriginalImageViewActivity.class);
                    Bundle data = new Bundle();
                    data.putString(ShowOriginalImageViewActivity.IMAGE_HTTP_URL_EXTRA,
                            circleImageUrl);
                    data.putString(ShowOriginalImageViewActivity.ORIGINAL_IMAGE_PATH_EXTRA,
                            circleImageOriginalPath);
                    data.putLong(ShowOriginalImageViewActivity.CICLE_MESSAGE_ID,
                            circleMessage.getId());
                    data.putInt(ShowOriginalImageViewActivity.CURRENT_CLICK_IMAGE, clickWhich);
                    data.putString(ShowOriginalImageViewActivity.CURRENT_CORP_ID,
                            staff.getCorpId());

                    /**
                     * 传递全部图片
                     */
                    data.putStringArray(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA, getImageArray(circleMessageContent.getImages()));
                    LinkedList<CircleSendRequest.CircleImagesInfo> srcImageInfos = circleMessageContent.getSrcImages();
                    String myselfId = regProvider.getString("uid");
                    // The source URL and size arrays go on the intent directly, while the rest
                    // goes in the bundle added by putExtras below; both end up in the same extras.
                    if (!circleMessage.getUid().equals(myselfId)
                            && srcImageInfos != null && srcImageInfos.size() > 0) {// 不是自己发送的信息，且图片可以压缩
                        List<String> imgSrcShow = new ArrayList<String>();
                        List<String> imgSrcSize = new ArrayList<String>();
                        for (CircleSendRequest.CircleImagesInfo srcInfo : srcImageInfos) {
                            imgSrcShow.add(srcInfo.getSrcUrl());
                            imgSrcSize.add(srcInfo.getSrcSize());
                        }
                        String srcImages[] = imgSrcShow.toArray(new String[imgSrcShow.size()]);
                        String srcSizes[] = imgSrcSize.toArray(new String[imgSrcSize.size()]);
                        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRC, srcImages);
                        intent.putExtra(ShowOriginalImageViewActivity.IMAGE_ARRAY_EXTRA_SRCSIZE, srcSizes);
                    }
                    intent.putExtras(data);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    private void createDeleteProgressDialog() {
        // Shared by post deletion and by praise or comment deletion; deleteComment replaces the
        // message after creating it.
        deleteCirclePostDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
        deleteCirclePostDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 是否可以按退回按键取消
        deleteCirclePostDialog.setCancelable(true);
        deleteCirclePostDialog.setCanceledOnTouchOutside(false);
        // 设置ProgressDialog 提示信息
        deleteCirclePostDialog.setMessage(getString(R.string.circle_deleteing));
    }

    /**
     * 删除同事圈帖子
     *
     * @param postId
     * @param model
     */
    @Override
    public void deletePost(long postId, final CircleMessageModel model) {
        // Nothing is sent until the user confirms; the post id is then read from the model, not
        // from the postId argument, and the model is stored so the delete response can remove it
        // from the adapter.
        Dialog d = Dialogs.okCancelQuery(this, R.string.title_alert, R.string.circle_delete_prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                needDeleteCircleMessageModel = model;// 记录需要删除的同事圈信息
                createDeleteProgressDialog();
                deleteCirclePostDialog.show();
                long postId = model.getCircleMessage().getId();
                CircleDeleteRequest request = new CircleDeleteRequest();
                request.setToken(regProvider.getString("token"));
                request.setPostId(postId);
                CircleDeleteHttpRequest httpRequest = new CircleDeleteHttpRequest(null, StaffCircleActivity.this, postId);
                httpRequest.startCircleDelete(request);
            }
        }, null);

        d.show();
    }

    /**
     * 删除赞或者删除评论
     *
     * @param commId     该赞或者该评论的ID
     * @param postId     该赞或者该评论隶属于同事圈的ID
     * @param deleteType 删除的类型。 1是赞，0是评论
     */
    private void deleteComment(long commId, long postId, int deleteType) {
        CircleCancleCommentRequest request = new CircleCancleCommentRequest();
        request.setToken(regProvider.getString("token"));
        request.setPostId(postId);
        request.setCommentId(commId);
        createDeleteProgressDialog();
        // The delete type changes only the dialog text; the request is built the same way for a
        // praise and for a comment.
        if (deleteType == 1) {
            deleteCirclePostDialog.setMessage(getString(R.string.circle_praise_delete));
        } else {
            deleteCirclePostDialog.setMessage(getString(R.string.circle_comment_delete));
        }
        deleteCirclePostDialog.show();
        CircleCancleCommentHttpRequest httpRequest = new CircleCancleCommentHttpRequest(null, this, commId);
        httpRequest.startCircleCancleComment(request);
    }

    @Override
    public void showBigImage(CircleMessage circleMessage, int cliclWhich) {
        showOriginalImage(circleMessage, cliclWhich);
    }

    private CircleMessageModel currentCommentModel;

    @Override
    public void onPraiseButtonClick(View view, CircleMessageModel model, int position) {
        // Toggles the user's praise: it looks for a comment by the logged-in user with type 1 and
        // deletes it by id if found, or else sends a new type-1 comment with empty content.
        // currentSelectModelPos becomes position + 1, capped at the adapter count; for example,
        // position 4 with 3 rows gives 3.
        currentCommentModel = model;
        currentSelectModelPos = position + 1;
        if (currentSelectModelPos > circleAdapter.getCount()) {
            currentSelectModelPos = circleAdapter.getCount();
        }
        List<CircleComment> commentList = currentCommentModel.getCommentList();
        boolean hasSendPraise = false;
        long praiseId = 0;
        long tPostId = 0;
        // The loop does not break, so if the user has several praises, the last one found is the
        // one deleted.
        for (CircleComment comment : commentList) {
            if (comment.getUid().equals(myselfInfo.getId())) {
                if (comment.getType() == 1) {//表示当前登录用户点赞了
                    hasSendPraise = true;
                    praiseId = comment.getId();
                    tPostId = comment.getPostId();
                }
            }
        }
        if (!hasSendPraise) {//当前还没有点赞的情况下
            sendComment(1, "");
        } else {//当前已经点过赞了的情况下
            deleteComment(praiseId, tPostId, 1);
        }
    }

    /**
     * 发送评论
     *
     * @param type    评论的类型
     * @param content 评论的具体内容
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
        request.setToken(regProvider.getString("token"));
        // The post comes from currentCommentModel, so the caller must set that field first.
        request.setPostId(currentCommentModel.getCircleMessage().getId());
        request.setType(type);
        request.setSayto(lastSayto);
        // Content is attached only for type 0; a praise (type 1) carries none.
        if (type == 0) {// 评论的情况下
            request.setContent(content);
        }
        CircleSubmitNewCommentHttpRequest httpRequest = new CircleSubmitNewCommentHttpRequest(null, this, request);
        httpRequest.startSubmitNewComment(request);
        // The stored draft under "circle_comment_content_temp" is removed as soon as the request
        // starts, not when it succeeds.
        regProvider.remove("circle_comment_content_temp");
    }

    /**
     * ---------------------------------------------------------------------------
     * 点赞处理结束
     * -----------------------------------------------
     * --------------------------
     */

    @Override
    public void onCommentClick(View view, CircleMessageModel model) {
        // currentCommentModel is recorded so onActivityResult can reload this post's comments when
        // the comment screen returns asking for a refresh.
        currentCommentModel = model;
        Bundle bundle = new Bundle();
        bundle.putLong(CircleCommentActivity.CURRENT_POST_ID, model.getCircleMessage().getId());
        Intent startComment = new Intent();
        startComment.putExtras(bundle);
        startComment.setClass(StaffCircleActivity.this, CircleCommentActivity.class);
        startActivityForResult(startComment, showComment_requestCod);
    }

    /**
     * Request code for the comment screen; onActivityResult matches it in its switch.
     */
    public static final int showComment_requestCod = 100;

    private void showVotingDialog() {
        votingDialog = null;
        // A fresh dialog is created and shown on every vote.
        votingDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
        votingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 是否可以按退回按键取消
        votingDialog.setCancelable(true);
        votingDialog.setCanceledOnTouchOutside(false);
        // 设置ProgressDialog 提示信息
        votingDialog.setMessage(getString(R.string.sending_vote));
        votingDialog.show();
    }

    /**
     * Dismisses only the latest voting dialog, and ignores any exception from dismissing it.
     */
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
        // At least one option must be chosen; an empty selection only shows an alert and sends
        // nothing.
        if (optionIds.size() == 0) {
            Dialogs.textAlert(this,
                    R.string.vote_need_one_option, null).show();
        } else {
            // Unlike praise, the position is stored as given, and the vote success handler uses it
            // to index circleMessageModels.
            currentSelectModelPos = position;// 记录当前操作的同事圈信息位置
            currentCommentModel = model;
            long tPostId = model.getCircleMessage()
                    .getId();
            Gson gson = ProviderFactory.getGson();
            // The vote id comes from the post's JSON content, and the request carries a new list
            // copied from the selected option ids.
            CircleMessageContent circleMessageContent = gson
                    .fromJson(model.getCircleMessage().getContent(),
                            CircleMessageContent.class);
            CircleMessageContent.circleMessageContentVote vote = circleMessageContent
                    .getVote();
            RegProvider regProvider = ProviderFactory.getRegProvider();
            CircleVoteRequest request = new CircleVoteRequest();
            request.setPostId(model
                    .getCircleMessage().getId());
            request.setVoteId(vote.getId());
            request.setToken(regProvider.getString("token"));
            request.setOptionsIds(new LinkedList<String>(optionIds));
            showVotingDialog();
            CircleVoteHttpRequest httpRequest = new CircleVoteHttpRequest(null, this, tPostId);
            httpRequest.startCircleVoteHttpRequest(request);
        }
    }

    @Override
    public void contentLongClick(String content) {
// 长按消息处理
        needCopyContent = content;
        // The operation list is rebuilt on every long press, so it holds only the copy entry.
        itemOperations.clear();
        String operate = getString(R.string.msg_chat_copy);
        itemOperations.add(operate);// 拷贝
        showOperationDialog();
    }

    private void showOperationDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.msg_chat_operation_title));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item,
                itemOperations);
        // Item 0 copies needCopyContent to the clipboard; any other index does nothing.
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {//因为这里只用拷贝，所以只用实现拷贝即可
                            // 拷贝
                            cm.setText(needCopyContent);
                        }
                    }
                });
        builderSingle.show();
    }


    /**
     * 注册需要处理的事件
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        // Keeps the base types and adds these five event types; each matches a branch in
        // processHttpSuccess and processHttpFailed.
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(92);
        needProcessedHttpTypes.add(20);
        needProcessedHttpTypes.add(21);
        needProcessedHttpTypes.add(19);
        needProcessedHttpTypes.add(22);
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        super.processHttpSuccess(event);
        // Response code 3 logs out and code 5 shows a version alert; for those codes none of the
        // per-type handling below runs.
        HttpResponse response = (HttpResponse) event.object;
        int httpType = event.httpEventType;
        long responseCode = response.getCode();
        if (responseCode == 3L) {
            // token失效,重新进行登陆
            Tools.logout(this);
        } else if (responseCode == 5L) {
            // 当前的客户端版本过低
            Dialogs.textAlert(this, R.string.msg_too_old_version_prompt, null).show();
        } else {
            // Posts response: stops the header wheel and both list indicators, then reads the
            // database page again.
            if (event.httpEventType == 92) {
                if (loadProgressBar.isSpinning()) {
                    loadProgressBar.stopSpinning();
                }
                circleListView.onLoadMoreComplete();
                circleListView.onRefreshComplete();
                circleListView.requestFocusFromTouch();
                // isLoadingData is cleared only after this call, so the reload cannot start
                // another fetch even if some posts still have empty content.
                loadDataDirectly();
                isLoadingData = false;
            }
            if (event.httpEventType == 19) {
                try {
                    // The delete dialog is dismissed whatever the outcome; response code 0 means
                    // the deletion succeeded.
                    deleteCirclePostDialog.dismiss();
                } catch (Exception e) {
                }
                if (response.getCode() == 0) {//删除HTTP请求成功
                    CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                    circleAO.updateNewPostToReaded(staff.getCorpId(),
                            System.currentTimeMillis());
                    // Removes the model stored when the deletion was confirmed; if it was the last
                    // row, the no-posts placeholder is added as in loadDataDirectly.
                    circleAdapter.remove(needDeleteCircleMessageModel);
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
                } else {// 删除失败
                    Dialogs.textAlert(this, R.string.circle_option_failed, null).show();
                }
            }

            if (httpType == 22) {// 远程投票
                dismissVotingDialog();
                if (response.getCode() == 0) {// 投票成功
                    // On success, the refreshed content is copied from the database into the model
                    // at currentSelectModelPos, and only that row is updated.
                    CircleMessageModel model = circleMessageModels.get(currentSelectModelPos);// 更新这个实体即可
                    CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                    CircleMessageModel tModel = circleAO.getCircleMsgModel(currentCommentModel.getCircleMessage()
                            .getId());
                    model.getCircleMessage().setContent(
                            tModel.getCircleMessage().getContent());
                    // 直接更新指定的model即可
                    circleAdapter.updateItem(currentSelectModelPos, model);

                } else {// 投票失败
                    // On failure the post is read again from the database: content that Gson
                    // parses to null, such as null or empty JSON, gives the vote-deleted alert,
                    // and anything else gives a generic failure alert.
                    long postId = currentCommentModel.getCircleMessage().getId();
                    CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                    CircleMessageModel currentCircleMsg = circleAO.getCircleMsgModel(postId);
                    Gson gson = ProviderFactory.getGson();
                    CircleMessageContent msgContent = gson
                            .fromJson(currentCircleMsg.getCircleMessage()
                                    .getContent(), CircleMessageContent.class);
                    if (msgContent == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.title_exception).setMessage(
                                R.string.vote_deleted).setPositiveButton(R.string.msg_ok, null).show();
                    } else {
                        Dialogs.textAlert(this, R.string.circle_option_failed, null).show();
                    }
                }
            }
            // Comment or praise responses: the draft is removed, the reply target is reset to "0",
            // and the post's comments are reloaded from the database into currentCommentModel so
            // the adapter redraws them.
            if (event.httpEventType == 20
                    || event.httpEventType == 21) {
                regProvider.remove("circle_comment_content_temp");
                // Both dialogs are dismissed here because either a delete or a send may be
                // showing.
                if (deleteCirclePostDialog != null) {
                    deleteCirclePostDialog.dismiss();
                }
                lastSayto = "0";// 重置回复人的ID

                CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                List<CircleComment> comments = circleAO.getCircleCommentList(currentCommentModel
                        .getCircleMessage().getId());
                currentCommentModel.setCommentList(comments);
                circleAdapter.notifyDataSetChanged();

                if (sendCommentProgressDialog != null) {
                    sendCommentProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void processHttpFailed(HttpEvent event) {
        super.processHttpFailed(event);
        int httpType = event.httpEventType;
        if (httpType == 92) {// 更新同事圈
            if (loadProgressBar.isSpinning()) {
                loadProgressBar.stopSpinning();
            }
            circleListView.onLoadMoreComplete();
            circleListView.onRefreshComplete();
            // Clearing isLoadingData lets the next refresh or load-more start a new request.
            isLoadingData = false;
        }
        if (httpType == 19) {// 删除同事圈
            try {
                deleteCirclePostDialog.dismiss();
            } catch (Exception e) {
            }
        }

        if (httpType == 22) {// 远程投票
            dismissVotingDialog();
        }
        // Both dialogs are dismissed because either a send or a delete may be pending.
        if (httpType == 20 || httpType == 21) {
            if (deleteCirclePostDialog != null) {
                deleteCirclePostDialog.dismiss();
            }
            if (sendCommentProgressDialog != null) {
                sendCommentProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void processHttpStart(HttpEvent event) {
        super.processHttpStart(event);
    }

    /**
     * 关于Activity跳转返回数据的处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the comment screen with RC_NEED_REFRESH true reloads comments, and
        // that reload relies on currentCommentModel having been set in onCommentClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case showComment_requestCod:
                    boolean need_refresh = data.getBooleanExtra(CircleCommentActivity.RC_NEED_REFRESH, false);
                    if (need_refresh) {
                        lastSayto = "0";// 重置回复人的ID
                        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
                        List<CircleComment> comments = circleAO.getCircleCommentList(currentCommentModel
                                .getCircleMessage().getId());
                        currentCommentModel.setCommentList(comments);
                        circleAdapter.notifyDataSetChanged();
                        circleAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void onStaffLogoClicked(final String staffId) {
        // Tapping a logo just closes this screen, whatever staffId is.
        finish();
    }

    private void fetchData() {
        // Starts one posts request unless one is already outstanding. It spins the header wheel,
        // sets isLoadingData, and sends the ids of stored posts with empty content at the current
        // cursor, along with the last sync time stored for this corp, which is 0 if none was
        // stored.
        if (!isLoadingData) {
            if (!loadProgressBar.isSpinning()) {
                loadProgressBar.spin();
            }
            isLoadingData = true;
            CircleAO circleAO = new CircleAO(ProviderFactory
                    .getConn());
            List<Long> pIds = circleAO
                    .getSomeEmptyCircleMessageIds(
                            staff.getCorpId(),
                            lastQueryPostId);// 先找到没有内容的信息ID
            CircleGetPostRequest request = new CircleGetPostRequest();
            request.corpId = staff.getCorpId();
            request.token = regProvider.getString("token");
            request.pIds = pIds;
            request.type = 1;
            // The key is the corp id followed by "_lastCircleMessageSyncTimestamp", so each corp
            // keeps its own sync time.
            long lastGetTimestamp = regProvider.getLong(staff.getCorpId() + "_lastCircleMessageSyncTimestamp",
                    0L);
            request.timestamp = lastGetTimestamp;
            CircleGetPostsHttpRequest httpRequest = new CircleGetPostsHttpRequest(null, this);
            httpRequest.startCircleGetPosts(request);
        }
    }

}
