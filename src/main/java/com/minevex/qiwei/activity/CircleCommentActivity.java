/*
 * Shows the comments of one circle post from the local database and lets the user reply to a
 * commenter, delete their own comment, insert emoji images and keep an unsent draft. onCreate
 * reads the post id from the extras, loads the post model and its type-0 comments, and builds a
 * staff map for names. Tapping a comment sets the reply target and records a screen y; when the
 * layout then shrinks, the handler scrolls the list so that point meets the input bar. Send and
 * delete start HTTP requests, and a success for event type 20 or 21 reloads the list. Drafts move
 * through a content cache keyed by post id with type -4.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.CircleCommentAdapter;
import com.minevex.qiwei.adapter.models.CircleMessageModel;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.CircleCancleCommentRequest;
import com.minevex.qiwei.http.models.CircleSubmitNewCommentRequest;
import com.minevex.qiwei.http.requests.CircleCancleCommentHttpRequest;
import com.minevex.qiwei.http.requests.CircleSubmitNewCommentHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.AssetConfigManager;
import com.minevex.qiwei.utils.EmojiParser;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleCommentActivity extends BaseActivity {
    /**
     * Key for the long post id extra; onCreate reads the same literal string.
     */
    public static final String CURRENT_POST_ID = "current_post_id";
    /**
     * Result extra key; onBackPressed stores needRefresh under it for the calling screen.
     */
    public static final String RC_NEED_REFRESH = "need_refresh";

    private RegProvider regProvider;

    private ListView mListView;
    private CircleCommentAdapter mAdapter;
    /**
     * Holds only type-0 comments, in the order loadCommentListByPostId returns them; it is
     * replaced after each successful send or delete, and list positions index it directly.
     */
    private List<CircleComment> commentList;
    private long currentPostId;
    private ProgressDialog sendCommentProgressDialog;
    private ProgressDialog deleteCommentProgressDialog;
    private Context mContext;

    /**
     * Set to true as soon as a send or delete request is started, whether or not that request
     * later succeeds.
     */
    private boolean needRefresh;
    private boolean delPost;

    /**
     * Tracked by hand because toggleSoftInput flips the keyboard state; the resize handler, touch
     * handler and send/back paths all update it.
     */
    private boolean isShowKeyBoard = false;
    private EditText messageEditText;
    private InputHandler mHandler;
    private InputMethodManager imm;
    /**
     * True while the emoji panel is open; a back press closes the panel first instead of leaving.
     */
    private boolean isShowOtherPanel;
    private LinearLayout otherPanel;
    private GridView gridFaces = null;

    private Staff myselfInfo;
    private LinearLayout sendCommentContainer;
    private Button sendBtn;
    private CircleMessageModel currentCircleMsgModel;

    private Toolbar toolbar;
    private TextView titleTextView;
    private ImageButton otherButton;

    /**
     * Reply target sent as sayto: a staff id after tapping a known commenter, null for a commenter
     * with no staff record, and "0" again whenever initSendCommentContainer runs.
     */
    private String lastSayto = "0";

    /**
     * Staff of the post's corp keyed by uid; it supplies reply names and tells own comments from
     * others.
     */
    private HashMap<String, Staff> staffMap;
    private static final int MSG_RESIZE = 1;

    /**
     * A tap on a comment has three outcomes: unknown commenter gives an anonymous reply, own
     * comment asks to delete, and anyone else gives a named reply.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Position indexes commentList directly, since the adapter is built on this list and
            // no header views are added here.
            final CircleComment comment = commentList.get(position);
            Staff sayToStaff = staffMap.get(comment.getUid());
            if (sayToStaff == null || sayToStaff.getId() == null) {
                String hintText = getString(R.string.circle_comment_reply) + getString(R.string.anonymous);
                messageEditText.setHint(hintText);
                messageEditText.requestFocus();
                lastSayto = null;
                // Measured before the keyboard opens, so the y comes from the full-height layout
                // that the later resize scroll compares against.
                calPosision(position, mListView.getFirstVisiblePosition());
                // toggleSoftInput would hide an open keyboard, so it is only called while the flag
                // says hidden.
                if (!isShowKeyBoard) {
                    isShowKeyBoard = true;
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
            } else {
                // Tapping your own comment offers deletion rather than a reply to yourself.
                if (myselfInfo.getId().equals(sayToStaff.getId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.title_info);
                    builder.setMessage(getString(R.string.circle_delete_comment_prompt));
                    builder.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteType 0 selects the comment-deletion message in deleteComment.
                            deleteComment(comment.getId(), currentPostId, 0);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.msg_cancel), null);
                    builder.create().show();
                } else {
                    String hintText = getString(R.string.circle_comment_reply) + sayToStaff.getName();
                    messageEditText.setHint(hintText);
                    messageEditText.requestFocus();
                    lastSayto = sayToStaff.getId();
                    calPosision(position, mListView.getFirstVisiblePosition());
                    if (!isShowKeyBoard) {
                        isShowKeyBoard = true;
                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }
                }
            }
        }
    };

    /**
     * Window y of the top of the item after the tapped one, or of the tapped item's bottom edge
     * when no next child is on screen; listviewScroll scrolls toward it.
     */
    private int comment_next_item_y;
    /**
     * Last scroll applied by listviewScroll, undone with -move_dy when the list is next touched.
     */
    private int move_dy = 0;
    private boolean change_scroll = false;
    /**
     * Carried in Message.arg1 from the resize listener to InputHandler.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_show_comment);
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
        Tools.addActivity(this);
        mContext = this;
        regProvider = ProviderFactory.getRegProvider(mContext);
        mHandler = new InputHandler();
        initToolbar();
        init();
        // Order matters: init creates imm and the input, and initOtherPanel creates otherPanel;
        // both are used by initSendCommentContainer at the end.
        initOtherPanel();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentPostId = bundle.getLong("current_post_id");
            // Besides returning the list, this sets currentCircleMsgModel, which the corp id
            // lookups below depend on, so it must run first.
            commentList = loadCommentListByPostId(currentPostId);
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            String myselfId = regProvider.getString("uid");
            myselfInfo = contactAO.getSingleStaff(currentCircleMsgModel.getCircleMessage().getCorpId(), myselfId);
            try {
                staffMap = contactAO.getStaffMap(currentCircleMsgModel.getCircleMessage().getCorpId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without extras the adapter still gets an empty list and map, and
            // currentCircleMsgModel stays null, so the draft cache code is skipped.
            commentList = new ArrayList<CircleComment>();
            staffMap = new HashMap<>();
        }
        mAdapter = new CircleCommentAdapter(mContext, commentList, staffMap);
        mListView.setAdapter(mAdapter);

        // Runs last because it needs commentList for the final scroll; it also restores any cached
        // draft into the input.
        initSendCommentContainer();
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
        this.titleTextView.setText(mContext.getString(R.string.circle_comment));
        // The shared toolbar layout has a second text view that this screen hides.
        toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation arrow goes through onBackPressed so the refresh result is set before
        // finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void init() {
        this.needRefresh = false;
        this.delPost = false;

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(onListItemClickListener);
        // Any touch on the list closes the keyboard, undoes the reply scroll and resets the input
        // bar (which also clears the reply target); returning false lets the list still scroll and
        // handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowKeyBoard) {
                    imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                    isShowKeyBoard = false;
                    if (change_scroll) {
                        // Scrolls back by the exact amount listviewScroll moved, then clears the
                        // record so it is undone only once.
                        mListView.smoothScrollBy(-move_dy, 0);
                        change_scroll = false;
                        move_dy = 0;
                    }
                    initSendCommentContainer();
                }
                otherPanel.setVisibility(View.GONE);
                return false;
            }
        });

        sendCommentContainer = ((LinearLayout) findViewById(R.id.sendCommentContainer));
        messageEditText = (EditText) findViewById(R.id.messageInputEditText);
        // Tapping the input closes the emoji panel so the keyboard and panel are not both shown.
        messageEditText.setOnClickListener(new TextClick());
        messageEditText.addTextChangedListener(new MessageContentWatcher());

        this.sendBtn = (Button) findViewById(R.id.sendButton);
        this.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendButtonClicked(v);
            }
        });

        this.otherButton = (ImageButton) findViewById(R.id.addOtherBtn);
        this.otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButtonClicked(v);
            }
        });

        isShowKeyBoard = false;
        this.imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard at start so isShowKeyBoard=false matches the real state.
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position.
     * Example: position 7 with first visible 4 gives child 3; if child 4 exists its top y is used,
     * otherwise child 3's top y plus its height.
     */
    private void calPosision(int curPosIndex, int firstShowIndex) {

        int[] tLocation = new int[2];
        int curItemIndex = curPosIndex - firstShowIndex;
        View nextView = mListView.getChildAt(curItemIndex + 1);
        if (nextView == null) {
            // The tapped item was just clicked, so it is on screen and this child exists.
            int itemHeight = mListView.getChildAt(curItemIndex).getHeight();
            mListView.getChildAt(curItemIndex).getLocationInWindow(tLocation);
            comment_next_item_y = tLocation[1] + itemHeight;
        } else {
            nextView.getLocationInWindow(tLocation);
            comment_next_item_y = tLocation[1];
        }
    }

    /**
     * A back press always hides the keyboard; if the emoji panel is open it only closes the panel,
     * otherwise it returns needRefresh and leaves.
     */
    @Override
    public void onBackPressed() {
        if (isShowKeyBoard) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            isShowKeyBoard = false;
        }

        if (isShowOtherPanel) {
            otherPanel.setVisibility(View.GONE);
            isShowOtherPanel = false;

        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(RC_NEED_REFRESH, needRefresh);
            Intent rcData = new Intent();
            rcData.putExtras(bundle);
            setResult(RESULT_OK, rcData);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The input still holds any draft saved by onPause, so the cached copy is dropped.
        if (currentCircleMsgModel != null) {
            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
            contentCachedAO.deleteContentCached("" + currentCircleMsgModel.getCircleMessage().getId(), -4);
        }
    }


    @Override
    protected void onDestroy() {
        Tools.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Opens or closes the emoji panel; when opening it hides the keyboard but keeps focus on the
     * input, because face clicks are ignored unless the input is focused.
     */
    public void onAddButtonClicked(View view) {
        if (!isShowOtherPanel) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            messageEditText.requestFocus();
            isShowOtherPanel = true;
            otherPanel.setVisibility(View.VISIBLE);

        } else {
            otherPanel.setVisibility(View.GONE);
            isShowOtherPanel = false;
        }
    }

    /**
     * Scrolls by the gap between the target y and the input bar's y. Example: next item at 900 and
     * bar at 600 gives move_dy 300, which moves the content up so that edge sits at 600.
     */
    private void listviewScroll(int commentcontainer_y) {
        if (comment_next_item_y != commentcontainer_y) {
            change_scroll = true;
            move_dy = comment_next_item_y - commentcontainer_y;
            mListView.smoothScrollBy(move_dy, 0);
        }
    }

    /**
     * Resets the input bar: keyboard and panel hidden, reply target back to "0", any cached draft
     * for this post restored once and then removed, and the list moved to its last row.
     */
    public void initSendCommentContainer() {
        isShowKeyBoard = false;
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        this.isShowOtherPanel = false;
        otherPanel.setVisibility(View.GONE);
        lastSayto = "0";

        if (currentCircleMsgModel != null) {
            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
            String contentCached = contentCachedAO.getContentCached("" + currentCircleMsgModel.getCircleMessage().getId(),
                    -4);

            if (!TextUtils.isEmpty(contentCached)) {
                messageEditText.setText(ParseMsgUtil.convetToHtml(contentCached, mContext));
                // Puts the cursor after the restored text so typing continues the draft.
                messageEditText.setSelection(messageEditText.getText().length(), messageEditText.getText().length());
                messageEditText.setHint("");
                contentCachedAO.deleteContentCached("" + currentCircleMsgModel.getCircleMessage().getId(), -4);
            }
        }
        // With an empty list this passes -1.
        mListView.setSelection(commentList.size() - 1);
    }

    private void initOtherPanel() {
        this.otherPanel = (LinearLayout) findViewById(R.id.otherPanel);
        // A shrinking layout is taken as the keyboard opening and a growing one as it closing.
        ResizeLayout layout = (ResizeLayout) findViewById(R.id.commentResizeLayout);
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Equal heights count as BIGGER, which only marks the keyboard as hidden.
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                // Posted to the handler so the measuring and scrolling run on a later pass of the
                // main loop, after the resize callback returns.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }

        });
        //bind face list
        this.BindFaceList();
    }

    /**
     * Binds the "people" emoji group to the grid only when it has no adapter or an empty one, so
     * repeated calls do not rebuild it; each item maps "tag" to the text view and "image" to an
     * asset file name.
     */
    public void BindFaceList() {
        try {
            this.gridFaces = (GridView) CircleCommentActivity.this.findViewById(R.id.faceGridView);
            if (this.gridFaces.getAdapter() == null || this.gridFaces.getAdapter().getCount() == 0) {
                List<HashMap<String, Object>> listFace = EmojiParser.getInstance(mContext).getEmoMap().get("people");
                SimpleAdapter saItem = new SimpleAdapter(mContext,
                        listFace, R.layout.chat_face_item,
                        new String[]{"tag", "image"},
                        new int[]{R.id.faceTextView, R.id.faceImageView});
                saItem.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Object data, String textRepresentation) {
                        boolean ret = false;
                        switch (view.getId()) {
                            case R.id.faceTextView:
                                ret = true;
                                TextView tv = (TextView) view;
                                // This text is what the click handler later parses as JSON with
                                // "tag" and "ico" fields.
                                tv.setText((String) data);
                                break;
                            case R.id.faceImageView:
                                ret = true;
                                ImageView iv = (ImageView) view;
                                String fileName = (String) data;
                                Bitmap bitmap = Tools.getImageFromAssetsFile(mContext, fileName);
                                // Each asset image is scaled to the configured face size before
                                // display.
                                bitmap = Tools.zoomImg(bitmap, AssetConfigManager.getFaceShowWidth(), AssetConfigManager.getFaceShowHeight());
                                iv.setImageBitmap(bitmap);
                                break;
                            default:
                                break;
                        }
                        return ret;
                    }
                });
                this.gridFaces.setAdapter(saItem);
                this.gridFaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks are ignored unless the input has focus, so emoji only go into the
                        // comment box.
                        if (!(messageEditText.isFocused())) {
                            return;
                        }
                        TextView tv = (TextView) ((RelativeLayout) view).findViewById(R.id.faceTextView);
                        try {
                            // The tag text is inserted into the input and covered by an image span
                            // of the ico asset, so the text keeps the tag while the image is
                            // shown; send later passes that text to convertToMsg.
                            JSONObject o = new JSONObject(tv.getText().toString());
                            String tag = o.getString("tag");
                            String ico = o.getString("ico");
                            Editable eb = messageEditText.getEditableText();
                            int start = messageEditText.getSelectionStart();
                            Bitmap bitmap = Tools.getImageFromAssetsFile(mContext, ico);
                            bitmap = Tools.zoomImg(bitmap, AssetConfigManager.getFaceShowWidth(), AssetConfigManager.getFaceShowHeight());
                            ImageSpan span = new ImageSpan(bitmap);
                            SpannableString spannable = new SpannableString(tag);
                            spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Inserts at the selection start; a malformed item or missing asset
                            // throws into the empty catch and nothing is inserted.
                            eb.insert(start, spannable);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * Blank input sends nothing; non-blank text is passed through convertToMsg and sent as a
     * type-0 comment to lastSayto. The hint is cleared in both cases.
     */
    public void onSendButtonClicked(View view) {
        String content = messageEditText.getText().toString().trim();
        if (!((content == null) || (content.trim().length() <= 0))) {
            content = ParseMsgUtil.convertToMsg(content);
            sendComment(0, content);
        }
        messageEditText.setHint("");
    }

    /**
     * Hides the keyboard and panel, shows a spinner, then builds the request from the stored
     * token, post id, type and sayto; content is attached only for type 0. The result is expected
     * through the HTTP events this activity registers, which close the spinner.
     */
    private void sendComment(int type, String content) {
        if (isShowKeyBoard) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            isShowKeyBoard = false;
        }

        this.otherPanel.setVisibility(View.GONE);
        createCommentProgressDialog();

        // Both branches set the same message.
        if (type == 1) {
            sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
        } else {
            sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
        }
        sendCommentProgressDialog.show();
        CircleSubmitNewCommentRequest request = new CircleSubmitNewCommentRequest();
        request.setToken(regProvider.getString("token"));
        request.setPostId(currentCircleMsgModel.getCircleMessage().getId());
        request.setType(type);
        request.setSayto(lastSayto);
        if (type == 0) {
            request.setContent(content);
        }
        CircleSubmitNewCommentHttpRequest httpRequest = new CircleSubmitNewCommentHttpRequest(null, mContext, request);
        httpRequest.startSubmitNewComment(request);
        // Clears a stored temporary comment text in the shared preferences.
        regProvider.remove("circle_comment_content_temp");
        needRefresh = true;
    }

    /**
     * deleteType 1 picks the praise-removal message and any other value the comment-removal
     * message; the only caller here passes 0.
     */
    private void deleteComment(long commId, long postId, int deleteType) {
        CircleCancleCommentRequest request = new CircleCancleCommentRequest();
        request.setToken(regProvider.getString("token"));
        request.setPostId(postId);
        request.setCommentId(commId);
        createDeleteProgressDialog();
        if (deleteType == 1) {
            deleteCommentProgressDialog.setMessage(getString(R.string.circle_praise_delete));
        } else {
            deleteCommentProgressDialog.setMessage(getString(R.string.circle_comment_delete));
        }
        deleteCommentProgressDialog.show();
        // The comment id is given to the request helper as well as being set inside the request.
        CircleCancleCommentHttpRequest httpRequest = new CircleCancleCommentHttpRequest(null, this, commId);
        httpRequest.startCircleCancleComment(request);
        needRefresh = true;
    }

    /**
     * Each call creates a new dialog and replaces the reference; it is cancelable so back can
     * dismiss it while the request runs.
     */
    private void createDeleteProgressDialog() {
        deleteCommentProgressDialog = new ProgressDialog(this);
        deleteCommentProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        deleteCommentProgressDialog.setCancelable(true);
        deleteCommentProgressDialog.setMessage(getString(R.string.circle_deleteing));
    }

    private void createCommentProgressDialog() {
        sendCommentProgressDialog = new ProgressDialog(mContext);
        sendCommentProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sendCommentProgressDialog.setCancelable(true);
        sendCommentProgressDialog.setMessage(getString(R.string.circle_sending_comment));
    }

    /**
     * Reads the post model from the local database, stores it in currentCircleMsgModel as a side
     * effect, and keeps only comments of type 0. Example: types [0, 1, 0] give a two-item list.
     */
    private List<CircleComment> loadCommentListByPostId(long postId) {
        List<CircleComment> tCommentList = new ArrayList<CircleComment>();
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        currentCircleMsgModel = circleAO.getCircleMsgModel(postId);
        List<CircleComment> tList = currentCircleMsgModel.getCommentList();
        for (int i = 0; i < tList.size(); i++) {
            CircleComment comment = tList.get(i);
            if (comment.getType() == 0) {
                tCommentList.add(comment);
            }
        }
        return tCommentList;
    }

    /**
     * Saves a non-blank draft under the post id with cache type -4. onResume deletes that entry
     * again, so it is mainly what a new instance for the same post finds when onCreate calls
     * initSendCommentContainer.
     */
    @Override
    protected void onPause() {

        if (isShowKeyBoard) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            isShowKeyBoard = false;
        }
        if (currentCircleMsgModel != null) {
            String commentContent = messageEditText.getText().toString();
            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
            // A blank input saves nothing.
            if (!((commentContent == null) || (commentContent.trim().length() <= 0))) {
                ContentCached contentCached = new ContentCached();
                contentCached.id = "" + currentCircleMsgModel.getCircleMessage().getId();
                contentCached.content = ParseMsgUtil.convertToMsg(commentContent);
                contentCached.type = -4;
                contentCachedAO.saveContentCache(contentCached);
            }
        }
        super.onPause();
    }

    /**
     * For event types 20 and 21 it closes both spinners, reloads comments from the database and
     * resets the input bar; for any delivered event it then clears the input text.
     */
    @Override
    public void processHttpSuccess(HttpEvent httpEvent) {
        if (isShowKeyBoard) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            isShowKeyBoard = false;
        }
        this.otherPanel.setVisibility(View.GONE);

        // Either dialog may never have been created, so each dismiss is wrapped on its own.
        if (httpEvent.httpEventType == 20 || httpEvent.httpEventType == 21) {
            try {
                sendCommentProgressDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                deleteCommentProgressDialog.dismiss();
            } catch (Exception e) {
            }
            // The reload reads the local database, so the list shows whatever the stored post
            // model holds at this point.
            commentList = loadCommentListByPostId(currentPostId);
            mAdapter.updateCommentList(commentList);
            initSendCommentContainer();
        }
        if (messageEditText != null) {
            // Clearing the text fires MessageContentWatcher, which disables the send button.
            messageEditText.setText(null);
            messageEditText.setHint("");
        }
    }

    /**
     * Adds types 21 and 20 to the set of HTTP event types this activity handles.
     */
    @Override
    public void initNeedProcessedHttpTypes() {
        super.initNeedProcessedHttpTypes();
        needProcessedHttpTypes.add(Integer.valueOf(21));
        needProcessedHttpTypes.add(Integer.valueOf(20));
    }

    /**
     * Closes both spinners before any result is processed; the try blocks cover dialogs that were
     * never created.
     */
    @Override
    public void preProcessHttpResult(HttpEvent ev) {
        try {
            sendCommentProgressDialog.dismiss();
        } catch (Exception e) {
        }
        try {
            deleteCommentProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Enables the send button and its active background only when the trimmed text is non-empty,
     * and disables it otherwise.
     */
    private class MessageContentWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if ((s.toString().trim().length() <= 0)) {
                findViewById(R.id.sendButton).setBackgroundResource(R.drawable.bg_chat_btn_send_disable);
                findViewById(R.id.sendButton).setEnabled(false);
            } else {
                findViewById(R.id.sendButton).setBackgroundResource(R.drawable.bg_chat_btn_send);
                findViewById(R.id.sendButton).setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class TextClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isShowOtherPanel) {
                isShowOtherPanel = false;
                otherPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles resize messages: a growing layout marks the keyboard hidden, and a shrinking one
     * marks it shown and scrolls the list so the point recorded by calPosision lines up with the
     * input bar.
     */
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    if (msg.arg1 == CircleCommentActivity.BIGGER) {
                        isShowKeyBoard = false;
                    } else {
                        isShowKeyBoard = true;
                        int[] location_1 = new int[2];
                        sendCommentContainer.getLocationInWindow(location_1);//获取在窗口内的坐标
                        listviewScroll(location_1[1]);
                    }
                // The MSG_RESIZE case falls through to default, which only breaks.
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
