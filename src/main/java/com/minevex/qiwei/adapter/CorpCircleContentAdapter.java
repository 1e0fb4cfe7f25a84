/*
 * Drives a list of company-circle posts with three row kinds: a head banner for unread related
 * messages, a post row, and an empty-state row. Construction and setCurrentCorp load the corp's
 * staff map and the unread tip, and initRelativeMsg keeps one banner at index 0 while that tip has
 * a positive count. getView inflates by row kind and binds a post by decoding its JSON content
 * into text, location, images and vote, then deriving praise and comment lists from its comment
 * entries. User actions are not handled here but forwarded to the listener interfaces declared at
 * the end. State shared across binds includes staffMap, the banner fields, the static grid column
 * count and the popup fields used by popChatText.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.CircleCorp;
import com.minevex.qiwei.adapter.models.CircleMessageModel;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleMessageContent;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.CircleContentUtils;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.LinkMovementClickMethod;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.SelectedImageItemConfig;
import com.minevex.qiwei.widget.SelectedOneImageItem;
import com.minevex.qiwei.widget.TextAwesome;
import com.minevex.qiwei.widget.TextLinkClickListener;
import com.minevex.qiwei.widget.TextViewEllipseEndFixed;
import com.minevex.qiwei.widget.UnderLineLinkify;
import com.minevex.qiwei.widget.VoteDetailpercentItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Rows are told apart by CircleMessageModel.getCircleViewType. Because getViewTypeCount reports
 * three types, ListView only hands back a convertView of the same type, which getView relies on
 * when it reuses a convertView without checking which layout it holds.
 */
public class CorpCircleContentAdapter extends ArrayAdapter<CircleMessageModel> {

    // context
    private Context mContext;

    // Layout Inflater
    private LayoutInflater layoutInflater;

    // 数据对象
    private List<CircleMessageModel> circleMessageModels;

    /**
     * Type of the single banner row that initRelativeMsg keeps at index 0 while unread related
     * messages exist.
     */
    public static final int CIRCLE_MESSAGE_TYPE_RELATIVE_MSG = 0;

    public static final int CIRCLE_MESSAGE_TYPE_MSG_CONTENT = 1;

    /**
     * Type of the empty-state row; getView treats any type other than the first two as this one.
     */
    public static final int CIRCLE_MESSAGE_TYPE_NO_MSG = 2;

    /**
     * Must match the number of distinct view types above, since ListView sizes its recycling pools
     * by it.
     */
    public static final int CIRCLE_MESSAGE_TYPE_COUNT = 3;

    /**
     * Line threshold used by the measurement at the end of setCircleContentView: text without URLs
     * that lays out to this many lines or more is clamped to it and gets the show-all label.
     */
    public static final int CONTENT_MAX_LINE = 6; // 公司圈内容最大的行数

    // 成员Map
    private HashMap<String, Staff> staffMap;
    // 有新消息发送的Staff
    private Staff newMsgSenderInfo = null;

    /**
     * Unread count from the latest tip; a value above zero means a banner row sits at index 0 of
     * circleMessageModels.
     */
    private int relativeMsgCount = 0;
    private List<CircleCorp> circleCorps = new ArrayList<CircleCorp>();

    // 当前公司
    private Corp currentCorp;

    // 当前用户
    private Staff currentStaff;

    /**
     * Staff record of the logged-in uid in the construction-time corp, loaded once in the
     * constructor and not reloaded by setCurrentCorp. Post binding compares its id with post and
     * praise uids, so it must be non-null whenever post rows are shown.
     */
    private Staff myselfInfo;

    /**
     * Receives praise, comment, delete, image, long-press and vote actions. Vote submission and
     * image taps call it without a null check, so it must be set whenever posts carry votes or
     * images.
     */
    private CorpCircleContentListener corpCircleContentListener;

    private CircleNewMsgClickListener newMsgClickListener;

    // 头像点击
    private StaffLogoClickedListener staffLogoClickedListener;

    /**
     * Cleared at the start of every post bind.
     */
    private CircleContentUtils circleContentUtils;

    public static HashMap<String, List<Integer>> singleImageWidthHeight = new HashMap<String, List<Integer>>();

    /**
     * Static and rewritten by every addAllImages call; addRow reads it to compute each image's
     * overall index, so both must run back to back for the same post.
     */
    public static int MAX_COLUMN_COUNT;

    private TextLinkClickListener textLinkClickListener;

    /**
     * True when the corp's role mask has bit 0x200 or bit 1 set; a manager sees the delete button
     * on every post, not only their own.
     */
    private boolean isManager;

    /**
     * Upper bound on rendered comment rows per post; a longer list also gets a link that reports
     * the full count.
     */
    private static final int COMMENT_MAX_COUNT_SHOW = 5;

    // 点击文字弹出的popwindow
    private PopupWindow chatPopWindow;

    /**
     * Anchor for popChatText's popup. It is assigned by the show-all and text click handlers right
     * before they call popChatText.
     */
    private TextView showAllTextView;

    /**
     * Looks up the logged-in user's Staff by the uid stored in the registration provider, then
     * lets setCurrentCorp load staffMap and possibly insert the banner into objects before the
     * listeners are assigned. currentCorp must be non-null here because its corp id is read
     * directly.
     */
    public CorpCircleContentAdapter(Context context, int textViewResourceId,
                                    List<CircleMessageModel> objects, Corp currentCorp,
                                    Staff currentStaff, CircleNewMsgClickListener newMsgClickListener,
                                    StaffLogoClickedListener staffLogoClickedListener,
                                    CorpCircleContentListener corpCircleContentListener, TextLinkClickListener textLinkClickListener) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.circleMessageModels = objects;
        this.layoutInflater = LayoutInflater.from(context);
        this.currentCorp = currentCorp;
        this.currentStaff = currentStaff;
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        String myselfId = ProviderFactory.getRegProvider().getString("uid");
        myselfInfo = contactAO.getSingleStaff(currentCorp.getCorpId(), myselfId);

        setCurrentCorp(currentCorp);
        this.newMsgClickListener = newMsgClickListener;
        this.staffLogoClickedListener = staffLogoClickedListener;
        this.corpCircleContentListener = corpCircleContentListener;
        this.textLinkClickListener = textLinkClickListener;
        circleContentUtils = new CircleContentUtils();
        isManager = false;
        if (this.currentCorp != null) {
            int role = this.currentCorp.getUserRoles();
            // 圈子管理员或公司管理员
            if ((role & 0x200) > 0 || (role & 1) > 0) {
                isManager = true;
            }
        }
    }

    public CorpCircleContentAdapter(Context context, int textViewResourceId,
                                    List<CircleMessageModel> objects, Corp currentCorp,
                                    Staff currentStaff, CircleNewMsgClickListener newMsgClickListener,
                                    StaffLogoClickedListener staffLogoClickedListener,
                                    CorpCircleContentListener corpCircleContentListener, TextLinkClickListener textLinkClickListener,
                                    onReleaseListener releaseListener) {
        // Delegates every shared argument to the nine-argument constructor.
        this(context, textViewResourceId, objects, currentCorp, currentStaff, newMsgClickListener,
                staffLogoClickedListener, corpCircleContentListener, textLinkClickListener);
    }

    /**
     * Switches the adapter to another corp: reloads staffMap for it, rebuilds the banner row, then
     * refreshes the list. If getStaffMap throws, the stack trace is printed and the previous
     * staffMap stays in place for later binds.
     */
    public void setCurrentCorp(Corp corp) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        currentCorp = corp;
        try {
            this.staffMap = contactAO.getStaffMap(currentCorp.getCorpId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initRelativeMsg();
        notifyDataSetChanged();
    }

    /**
     * Resets the count and sender before reading, so a missing tip or a zero count leaves no
     * banner. The sender is looked up in staffMap first and, failing that, through a lookup with
     * an empty corp id. The method then removes any banner at index 0 and re-adds one when the
     * count is positive, so repeated calls keep at most one banner at the head.
     */
    private void initRelativeMsg() {
        // 初始化 相关消息红点提示
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        CircleNewMsgTip circleNewMsgTip = circleAO
                .getCircleNewMsgTip_NoRead(currentCorp.getCorpId());
        newMsgSenderInfo = null;
        relativeMsgCount = 0;
        if (circleNewMsgTip != null) {
            relativeMsgCount = circleNewMsgTip.getNewMsgCount();
            if (relativeMsgCount > 0) {
                newMsgSenderInfo = staffMap.get(circleNewMsgTip.getSenderId());
                if (newMsgSenderInfo == null) {
                    newMsgSenderInfo = contactAO.getSingleStaff("",
                            circleNewMsgTip.getSenderId());
                }
            }
        }
        // getItemViewType answers the post type for positions past the end, so an empty list skips
        // the removal instead of calling remove on it.
        if (getItemViewType(0) == CIRCLE_MESSAGE_TYPE_RELATIVE_MSG) {
            circleMessageModels.remove(0);
        }
        if (relativeMsgCount > 0) {
            CircleMessageModel relativeMsg = new CircleMessageModel();
            relativeMsg
                    .setCircleViewType(CIRCLE_MESSAGE_TYPE_RELATIVE_MSG);
            circleMessageModels.add(0, relativeMsg);
        }
    }

    /**
     * The mutators write straight into circleMessageModels and notify, so the row indices used by
     * getItem and getCount always reflect this list.
     */
    @Override
    public void add(CircleMessageModel object) {
        circleMessageModels.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        circleMessageModels.clear();
        notifyDataSetChanged();
    }

    /**
     * Includes the banner row when present, so post positions are shifted by one while it exists.
     */
    @Override
    public int getCount() {
        return this.circleMessageModels.size();
    }

    /**
     * Inflates a layout only when there is no convertView, choosing it by the item's view type,
     * then binds whichever view it has by that same type. Any exception during inflation or
     * binding is logged at debug level and swallowed, and the view built so far is returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

        try {

            final CircleMessageModel item = getItem(position);
            // 相关消息
            if (convertView == null) {
                if (item.getCircleViewType() == CIRCLE_MESSAGE_TYPE_RELATIVE_MSG) {
                    view = createCircleRelativeView(parent);
                } else if (item.getCircleViewType() == CIRCLE_MESSAGE_TYPE_MSG_CONTENT) {
                    view = createCircleMsgView(parent);
                } else if (item.getCircleViewType() == CIRCLE_MESSAGE_TYPE_NO_MSG) {
                    view = createCicleNoMsgView(parent);
                }
            } else {
                view = convertView;
            }
            if (item.getCircleViewType() == CIRCLE_MESSAGE_TYPE_RELATIVE_MSG) {
                setCircleRelativeInfoView(view);
            } else if (item.getCircleViewType() == CIRCLE_MESSAGE_TYPE_MSG_CONTENT) {
                setCircleContentView(view, item, position);
            } else {
                // Every type other than banner or post is treated as the empty-state row, whose
                // CircleMessage type picks the message text.
                int noMsgType = item.getCircleMessage().getType();
                setNoMsgDetail(view, noMsgType);
            }
        } catch (Exception e) {
            Log.d("CorpCircleContentAdapter.getView()", e.toString());

        }

        return view;

    }

    // 设置提示没有消息时显示的信息
    private void setNoMsgDetail(View view, int type) {
        // A holder is built on every call instead of being cached in the view tag; it only wraps
        // one findViewById.
        NoMsgViewHolder noMsgViewHolder = new NoMsgViewHolder(view);
        // Type 2 selects the text phrased about a third person; any other value falls back to the
        // default invitation text.
        switch (type) {
            case 2:
                noMsgViewHolder.noMsgTextView.setText("他很懒， 没有发布任何分享");
                break;
            default:
                noMsgViewHolder.noMsgTextView.setText("还没有分享，发些喜欢的东西给同事吧");
                break;
        }
    }

    private void setCircleRelativeInfoView(View view) {
        // The holder is created once per view and stored in the tag at the end, so later binds
        // skip findViewById. With no currentCorp, the views keep whatever state they had.
        RelativeMsgViewHolder viewHolder = (RelativeMsgViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new RelativeMsgViewHolder();
            viewHolder.circleNewMsgContainer = (LinearLayout) view
                    .findViewById(R.id.circleNewMsgContainer);
            viewHolder.circleNewMsgPeopleImg = (RoundedLogoView) view
                    .findViewById(R.id.circleNewMsgPeopleImg);
            viewHolder.circleNewMsgCountTextView = (TextView) view
                    .findViewById(R.id.circleNewMsgCountTextView);
        }
        if (currentCorp != null) {
            if (relativeMsgCount > 0) {
                viewHolder.circleNewMsgContainer.setVisibility(View.VISIBLE);
                Tools.setStaffLogoView(newMsgSenderInfo,
                        viewHolder.circleNewMsgPeopleImg);
                // The count is shown as a number followed by a fixed suffix, e.g. 3 gives "3" plus
                // the suffix.
                viewHolder.circleNewMsgCountTextView.setText(relativeMsgCount
                        + "条新消息");
            } else {
                viewHolder.circleNewMsgContainer.setVisibility(View.GONE);
            }
            // 相关消息点击
            viewHolder.circleNewMsgContainer
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (newMsgClickListener != null) {
                                newMsgClickListener.newMsgClick(currentCorp,
                                        relativeMsgCount);
                            }
                        }
                    });

        }

        view.setTag(viewHolder);


    }

    /**
     * Binds one post in a fixed order: header, text, images, vote, counters, delete button, praise
     * and comment lists, then the show-all measurement. Each section sets its visibility on both
     * branches because rows are recycled and would otherwise keep the previous post's state. The
     * measurement runs last because it reads the text the body view was given earlier in this
     * bind.
     */
    private void setCircleContentView(View view, CircleMessageModel item, final int position) {
        circleContentUtils.clear();
        CorpCircleViewHolder viewHolder = (CorpCircleViewHolder) view
                .getTag();

        if (viewHolder == null) {
            viewHolder = new CorpCircleViewHolder();
            viewHolder.staffImageView = (RoundedLogoView) view
                    .findViewById(R.id.staffImageView);
            viewHolder.circleUserName = (TextView) view
                    .findViewById(R.id.circleUserName);
            viewHolder.circleSendTimeTextView = (TextView) view
                    .findViewById(R.id.circleSendTime);
            viewHolder.circleLocationTextView = (TextAwesome) view.findViewById(R.id.locationTextView);

            viewHolder.circleContentLayout = (LinearLayout) view
                    .findViewById(R.id.circleContentLayout);
            viewHolder.father = (LinearLayout) view.findViewById(R.id.father);
            viewHolder.circleContentTextLayout = (LinearLayout) view
                    .findViewById(R.id.circleContentTextLayout);
            viewHolder.circleContentTextView = (TextView) view
                    .findViewById(R.id.circleContentTextView);
            viewHolder.circleContentSingleTextView = (TextView) view
                    .findViewById(R.id.circleContentSingleLineTextView);
            viewHolder.circleContentShowAll = ((TextView) view
                    .findViewById(R.id.circleContentShowAll));

            viewHolder.voteContentLayout = (LinearLayout) view
                    .findViewById(R.id.voteContentLayout);
            viewHolder.voteTitleTextView = (TextView) view
                    .findViewById(R.id.votetitle);
            // 显示 单选或多选 以及投票人数
            viewHolder.voteInfoTextView = (TextView) view
                    .findViewById(R.id.voteInfoTextView);
            // 投票选项或投票结果
            viewHolder.voteContainer = (LinearLayout) view
                    .findViewById(R.id.voteContainer);
            // 投票按钮
            viewHolder.voteButton = (TextView) view
                    .findViewById(R.id.voteButton);

            viewHolder.circlePraiseStaffLayout = (LinearLayout) view
                    .findViewById(R.id.circlePraiseStaffLayout);
            viewHolder.praiseTextView = (TextView) view
                    .findViewById(R.id.praiseTextView);
            viewHolder.circleCommentStaffLayout = (LinearLayout) view
                    .findViewById(R.id.circleCommentStaffLayout);
            viewHolder.circleCommentContainer = (LinearLayout) view
                    .findViewById(R.id.circleCommentContainer);
            viewHolder.circlePraiseCountLayout = (LinearLayout) view
                    .findViewById(R.id.circlePraiseCountLayout);
            viewHolder.circlePraiseAweBtn = (TextAwesome) view
                    .findViewById(R.id.circlePraiseAweBtn);
            viewHolder.circlePraiseCountTextView = (TextView) view
                    .findViewById(R.id.circlePraiseCountTextView);
            viewHolder.circleCommentCountLayout = (LinearLayout) view
                    .findViewById(R.id.circleCommentCountLayout);
            viewHolder.circleCommentCountTextView = (TextView) view
                    .findViewById(R.id.circleCommentCountTextView);

            // 删除按钮
            viewHolder.circleDeletePostTextView = (TextView) view
                    .findViewById(R.id.circleDeleteButton);

        }

        // The holder records which model the row currently shows.
        viewHolder.circleMsg = item;
        // 发布者
        Staff circleUser = staffMap.get(item.getCircleMessage().getUid());

        Tools.setStaffLogoView(circleUser, viewHolder.staffImageView);
        // The avatar's tag carries the uid that logoClickListener passes to onStaffLogoClicked.
        viewHolder.staffImageView.setTag(item.getCircleMessage().getUid());
        viewHolder.staffImageView.setOnClickListener(logoClickListener);

        final CircleMessage circleMessage = item.getCircleMessage();
        List<CircleComment> circleComments = item.getCommentList();

        if (circleUser == null) {
            viewHolder.circleUserName.setText(R.string.anonymous);
        } else {
            viewHolder.circleUserName.setText(circleUser.getName());
        }
        // set 发送时间
        long circleCreatetimestamp = circleMessage.getCreatetime();
        viewHolder.circleSendTimeTextView.setText(Tools.getFriendlyTimeStr(
                circleCreatetimestamp, 2));

        final TextView showall = viewHolder.circleContentShowAll;
        // 设置内容

        Gson gson = ProviderFactory.getGson();
        // Content is stored as JSON on the message and decoded with the shared Gson on every bind
        // into text, location, images and vote.
        final CircleMessageContent circleMessageContent = gson.fromJson(
                circleMessage.getContent(), CircleMessageContent.class);
        // 添加地址 显示
        if (circleMessageContent.getLocation() != null) {
            viewHolder.circleLocationTextView.setVisibility(View.VISIBLE);
            // The location line is the icon glyph string, a space, then the place name.
            viewHolder.circleLocationTextView.setText(getContext().getString(R.string.icon_dingwei) +
                    " " + circleMessageContent.getLocation().name);
        } else {
            viewHolder.circleLocationTextView.setVisibility(View.GONE);
        }
        // Decides later whether the six-line clamp and show-all label apply; text containing a URL
        // is always shown at full length.
        boolean isContentHasUrl = false;
        // 内容
        viewHolder.voteContentLayout.setVisibility(View.GONE);
        viewHolder.circleContentLayout.setVisibility(View.VISIBLE);

        String messageContent = circleMessageContent.getText();

        // Empty or null text hides the text block and blanks the view, which makes the later
        // measurement see empty text and hide the show-all label.
        if (TextUtils.isEmpty(messageContent)) {
            viewHolder.circleContentTextLayout.setVisibility(View.GONE);
            viewHolder.circleContentTextView.setText("");
        } else {
            viewHolder.circleContentTextLayout.setVisibility(View.VISIBLE);
            // Text goes through ParseMsgUtil into a spannable, then UnderLineLinkify adds
            // underlined links to the view.
            SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(
                    messageContent, getContext());
            viewHolder.circleContentTextView.setText(ssb);
            UnderLineLinkify.addLinks(viewHolder.circleContentTextView, 15);
            // Link taps are routed to textLinkClickListener only when both that listener and the
            // view's LinkMovementClickMethod are present.
            LinkMovementClickMethod movementClickMethod = (LinkMovementClickMethod) viewHolder.circleContentTextView
                    .getMovementMethod();
            if (textLinkClickListener != null
                    && movementClickMethod != null) {
                movementClickMethod
                        .setOnTextLinkClickListener(textLinkClickListener);
            }
            // One match of Patterns.WEB_URL anywhere in the raw text is enough to show it in full
            // and make the body non-clickable; without a match, the show-all label opens the full
            // text in a popup instead.
            Matcher matcherWeburl = Patterns.WEB_URL.matcher(messageContent);
            if (matcherWeburl.find()) {
                isContentHasUrl = true;
                viewHolder.circleContentTextView.setMaxLines(Integer.MAX_VALUE);
                viewHolder.circleContentTextView.setClickable(false);
            } else {
                isContentHasUrl = false;
                viewHolder.circleContentShowAll
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAllTextView = (TextView) v;
                                popChatText(circleMessageContent.getText());
                            }
                        });
            }

            // Clears a scroll offset left over from the post this recycled view showed before.
            viewHolder.circleContentTextView.scrollTo(0, 0);
            viewHolder.circleContentTextView.setLongClickable(true);
            // Long press hands the raw, unparsed text to the listener and consumes the event; with
            // no listener it returns false so the press continues normally.
            viewHolder.circleContentTextView
                    .setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(corpCircleContentListener != null) {
                                corpCircleContentListener.contentLongClick(circleMessageContent.getText());
                                return true;
                            }
                            return false;
                        }
                    });
        }

        // A single image uses the single-image item; two or more go through the grid built by
        // addAllImages.
        if (circleMessageContent.getImages() != null
                && circleMessageContent.getImages().size() > 0) {
            viewHolder.father.setVisibility(View.VISIBLE);
            if (circleMessageContent.getImages().size() == 1) {
                addOneImage(viewHolder.father, circleMessageContent.getImages()
                                .get(0), item
                );

            } else {
                addAllImages(viewHolder.father, circleMessageContent
                        .getImages().toArray(
                                new String[circleMessageContent.getImages()
                                        .size()]),
                        item
                );
            }
        } else {
            viewHolder.father.setVisibility(View.GONE);
        }
        // 处理投票内容 显示
        final CircleMessageContent.circleMessageContentVote curvote = circleMessageContent
                .getVote();
        if (curvote != null) {
            viewHolder.voteContentLayout.setVisibility(View.VISIBLE);
            viewHolder.voteTitleTextView.setText(curvote.getTitle());
            // 判断是显示投票选项还是显示投票结果
            if (curvote.getIsVoted() == 0) {// 未对该投票进行投票
                viewHolder.voteInfoTextView.setVisibility(View.GONE);
                viewHolder.voteContainer.removeAllViews();
                // 记录各选项的选中状态
                final LinearLayout voteFrame = viewHolder.voteContainer;
                // Selection state for this bind only. The option and button listeners all capture
                // this array, so choices made before the row is rebound are discarded.
                final boolean[] flags = new boolean[curvote.getOptions().size()];
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = false;
                }
                // Type 0 is single choice; every other type is rendered as multiple choice.
                if (curvote.getType() == 0) {// 单选题
                    // 遍历计算数据 然后显示投票选项
                    for (int i = 0; i < curvote.getOptions().size(); i++) {
                        CircleMessageContent.circleMessageContentVoteOption option = curvote
                                .getOptions().get(i);
                        View radionview = View.inflate(mContext,
                                R.layout.workflow_radiobutton, null);
                        // The tag is the option index, which equals its child position in
                        // voteContainer, letting the click handler reach siblings through
                        // getChildAt.
                        radionview.setTag(i);
                        TextView checkTextHint = (TextView) radionview
                                .findViewById(R.id.checkTextHint);
                        checkTextHint.setText(option.getOption());
                        RadioButton rrr = (RadioButton) radionview
                                .findViewById(R.id.workflow_radiobtn);
                        rrr.setChecked(flags[i]);
                        radionview.setClickable(true);
                        // A tap marks the tapped option, then clears the first other option still
                        // set and stops. Since at most one was set before, exactly one stays set;
                        // e.g. with option 1 chosen, tapping option 3 clears 1 and keeps 3, and
                        // tapping 3 again changes nothing.
                        radionview.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                flags[index] = true;
                                RadioButton radioButton = (RadioButton) v
                                        .findViewById(R.id.workflow_radiobtn);
                                radioButton.setChecked(true);
                                for (int i = 0; i < flags.length; i++) {
                                    if (i != index && flags[i]) {
                                        View view = voteFrame.getChildAt(i);
                                        RadioButton radio = (RadioButton) view
                                                .findViewById(R.id.workflow_radiobtn);
                                        radio.setChecked(false);
                                        flags[i] = false;
                                        break;
                                    }
                                }
                            }
                        });
                        viewHolder.voteContainer.addView(radionview);
                    }
                } else {// 多选题
                    // 遍历计算数据 然后显示投票选项
                    for (int i = 0; i < curvote.getOptions().size(); i++) {
                        final CircleMessageContent.circleMessageContentVoteOption option = curvote
                                .getOptions().get(i);
                        View checkview = View.inflate(mContext,
                                R.layout.workflow_checkbox, null);
                        checkview.setClickable(true);
                        // Tapping anywhere on the option row toggles its checkbox, which fires the
                        // checked-change listener below and updates flags.
                        checkview.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CheckBox curCheckBox = (CheckBox) v
                                        .findViewById(R.id.workflow_checkbox);

                                boolean isChecked = curCheckBox.isChecked();
                                curCheckBox.setChecked(!isChecked);
                            }
                        });
                        CheckBox checkBox = (CheckBox) checkview
                                .findViewById(R.id.workflow_checkbox);
                        TextView checkTextHint = (TextView) checkview
                                .findViewById(R.id.checkTextHint);
                        checkTextHint.setText(option.getOption());

                        checkBox.setChecked(flags[i]);
                        // The index is stored on the checkbox so onCheckedChanged can write the
                        // matching flag.
                        checkBox.setTag(i);
                        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                int index = (Integer) buttonView.getTag();
                                flags[index] = isChecked;

                            }
                        });
                        viewHolder.voteContainer.addView(checkview);
                    }
                }
                // 设置按钮监听
                viewHolder.voteButton.setVisibility(View.VISIBLE);
                // Voting collects the ids of options whose flag is set, in option order, as
                // strings. An empty option list returns early; a vote with nothing selected still
                // sends an empty list.
                viewHolder.voteButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 动态创建投票答案
                        if (flags.length == 0) {
                            return;
                        }
                        List<String> optionIds = new ArrayList<String>();
                        for (int i = 0; i < flags.length; i++) {
                            if (flags[i]) {
                                optionIds.add(""
                                        + curvote.getOptions().get(i).getId());
                            }
                        }
                        // position is the adapter position captured at bind time, passed back
                        // together with the model.
                        corpCircleContentListener.sendVote(position, item, optionIds);
                    }
                });
            } else {// 对该投票进行投票了 显示投票结果
                // 显示
                viewHolder.voteInfoTextView.setVisibility(View.VISIBLE);
                viewHolder.voteButton.setVisibility(View.GONE);
                // 计算投票人数
                int voteCount = 0;
                // The total is the sum of every option's count, e.g. counts 3, 1 and 0 give 4, and
                // each percentage row receives it as its base.
                for (CircleMessageContent.circleMessageContentVoteOption option : curvote
                        .getOptions()) {
                    voteCount += option.getCount();
                }
                String voteCountStr = String.format(
                        mContext.getString(R.string.vote_count), voteCount);

                String voteType = mContext
                        .getString(R.string.vote_type_single);
                // Type 1 selects the multi-choice label; any other type keeps the single-choice
                // label.
                if (curvote.getType() == 1) {
                    voteType = mContext.getString(R.string.vote_type_multi);
                }
                // 设置显示单选 或者多选 以及投票人数
                viewHolder.voteInfoTextView.setText(voteType + "  "
                        + voteCountStr);

                viewHolder.voteContainer.removeAllViews();
                for (int i = 0; i < curvote.getOptions().size(); i++) {
                    // The last argument is 1 for the final option and 0 for all others.
                    VoteDetailpercentItem percentItem = new VoteDetailpercentItem(
                            mContext, curvote.getOptions().get(i), voteCount,
                            i == curvote.getOptions().size() - 1 ? 1 : 0);
                    viewHolder.voteContainer.addView(percentItem);
                }
            }
        } else {
            viewHolder.voteContentLayout.setVisibility(View.GONE);
        }
        // 点赞与评论 的动态计数统计
        viewHolder.circlePraiseCountTextView.setText("0");// 赞的计数
        viewHolder.circleCommentCountTextView.setText("0");// 评论的计数
        // 并设置点击监听事件 点赞
        viewHolder.circlePraiseCountLayout
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (corpCircleContentListener != null) {
                            corpCircleContentListener.onPraiseButtonClick(v, item,
                                    position);
                        }
                    }

                });
        // 评论
        viewHolder.circleCommentCountLayout
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (corpCircleContentListener != null) {
                            corpCircleContentListener.onCommentClick(v, item);
                        }

                    }
                });
        // 判断删除标示是否显示
        if (isManager || myselfInfo.getId().equals(item.getCircleMessage().getUid())) {// 如果用户是创建者或管理员则显示删除标示
            viewHolder.circleDeletePostTextView.setVisibility(View.VISIBLE);
            viewHolder.circleDeletePostTextView.setTag(item);
        } else {
            viewHolder.circleDeletePostTextView.setVisibility(View.GONE);
        }
        // hasPraised is recomputed from the comment list on every bind, so the model's flag
        // follows the current data rather than an earlier state.
        item.setHasPraised(false);
        // Entries of type 0 are text comments; every other type counts as a praise. Praise names
        // come from staffMap with a fixed placeholder for unknown uids, and a praise whose uid is
        // the current user's sets hasPraised.
        if (circleComments.size() > 0) {
            List<String> praises = new ArrayList<String>();
            List<CircleComment> comments = new ArrayList<CircleComment>();
            if (circleComments != null && circleComments.size() > 0) {
                // 再添加评论 与 赞
                for (CircleComment comment : circleComments) {
                    if (comment.getType() == 0) {
                        comments.add(comment);
                    } else {
                        Staff praisedStaff = staffMap.get(comment.getUid());
                        String uName = comment.getUid();
                        if (praisedStaff != null) {
                            uName = praisedStaff.getName();
                        } else {
                            uName = "[佚名]";
                        }
                        if (comment.getUid().equals(myselfInfo.getId())) {
                            item.setHasPraised(true);
                        }
                        praises.add(uName);
                    }
                }
            }
            // A red filled heart marks the user's own praise; otherwise the outline heart in the
            // fixed color used below as well.
            if (item.isHasPraised()) {
                viewHolder.circlePraiseAweBtn.setText(R.string.fa_heart);
                viewHolder.circlePraiseAweBtn.setTextColor(Color.RED);
            } else {
                viewHolder.circlePraiseAweBtn.setText(R.string.fa_heart_o);
                int color = Color.parseColor("#8292AE");
                viewHolder.circlePraiseAweBtn.setTextColor(color);
            }

            if (praises.size() > 0) {
                viewHolder.circlePraiseStaffLayout.setVisibility(View.VISIBLE);
                // Praiser names are joined with commas, e.g. two praisers give "A,B" and the
                // praise counter shows 2.
                String praiseNames = TextUtils.join(",", praises);
                viewHolder.praiseTextView.setText(praiseNames);
                viewHolder.circlePraiseCountTextView.setText(String
                        .valueOf(praises.size()));
            } else {
                viewHolder.circlePraiseStaffLayout.setVisibility(View.GONE);
            }

            if (comments.size() > 0) {

                viewHolder.circleCommentStaffLayout.setVisibility(View.VISIBLE);
                // The comment counter shows every text comment, even when only five are rendered
                // below.
                viewHolder.circleCommentCountTextView.setText(String
                        .valueOf(comments.size()));
                boolean isShowMoreComment = false;
                if (comments.size() > COMMENT_MAX_COUNT_SHOW) {
                    isShowMoreComment = true;
                }

                // The container is emptied so a recycled row does not keep comments from its
                // previous post.
                if (viewHolder.circleCommentContainer.getChildCount() > 0) {
                    viewHolder.circleCommentContainer.removeAllViews();
                }
                // Renders up to five comments. With more than five, the more-comments link is
                // inserted right before the second comment, giving comment 1, the link, then
                // comments 2 to 5. The link formats the full count, e.g. 8 comments shows 8 while
                // listing five.
                for (int i = 0; i < COMMENT_MAX_COUNT_SHOW && i < comments.size(); i++) {
                    if (isShowMoreComment == true && i == 1) {
                        TextView tView = (TextView) layoutInflater.inflate(
                                R.layout.circle_comment_item,
                                viewHolder.circleCommentContainer, false);
                        String allComment = mContext
                                .getString(R.string.circle_more_comment);
                        String mCommentStr = String.format(allComment,
                                comments.size());
                        tView.setText(mCommentStr);
                        tView.setTextColor(mContext.getResources()
                                .getColorStateList(R.color.tab_gray));
                        tView.setClickable(true);
                        tView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (corpCircleContentListener != null) {
                                    corpCircleContentListener.onCommentClick(v, item);
                                }

                            }
                        });
                        viewHolder.circleCommentContainer.addView(tView);

                    }

                    CircleComment comment = comments.get(i);
                    Staff commentStaff = staffMap.get(comment.getUid());
                    Staff sayToStaff = staffMap.get(comment.getSayto());
                    String commentStaffName = comment.getUid();
                    if (commentStaff != null) {
                        commentStaffName = commentStaff.getName();
                    } else {
                        commentStaffName = "[佚名]";
                    }
                    // Produces "name + reply text + target: content" for a reply to a known staff
                    // member, "name: content" when sayto is "0", and the reply form with the
                    // anonymous label in every other case, covering both a null sayto and a target
                    // missing from staffMap.
                    String commentStr = "";
                    int hyperlinkColor = Color.rgb(44, 127, 203);
                    // 如果是回复某个人
                    if (comment.getSayto() != null
                            && !comment.getSayto().equals("0") && sayToStaff != null) {
                        commentStr = commentStaffName
                                + getContext().getString(
                                R.string.circle_comment_reply)
                                + sayToStaff.getName() + ": "
                                + comment.getContent();
                    }
                    // 回复为0 无需回复
                    else if (comment.getSayto() != null
                            && comment.getSayto().equals("0")) {
                        commentStr = commentStaffName + ": "
                                + comment.getContent();
                    } else {
                        commentStr = commentStaffName
                                + getContext().getString(
                                R.string.circle_comment_reply)
                                + getContext().getString(R.string.anonymous)
                                + ": " + comment.getContent();
                    }

                    SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(
                            commentStr, getContext());
                    // The first span colors the commenter's name, from index 0 to its length.
                    ssb.setSpan(new ForegroundColorSpan(hyperlinkColor), 0,
                            commentStaffName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The second span colors the reply target, from two characters past the name
                    // up to the first colon in commentStr; e.g. a two-letter name starts it at
                    // index 4. It is applied for a known reply target or a null sayto, never for
                    // the "0" case or an unknown target.
                    if ((comment.getSayto() != null
                            && !comment.getSayto().equals("0") && sayToStaff != null)
                            || comment.getSayto() == null) {
                        int end = commentStr.indexOf(":");
                        ssb.setSpan(new ForegroundColorSpan(hyperlinkColor),
                                commentStaffName.length() + 2, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // A new view is built for every comment. It is multi-line, Linkify adds web
                    // links, and the view itself is set non-clickable so only the links react.
                    TextViewEllipseEndFixed commentView = new TextViewEllipseEndFixed(
                            mContext);
                    commentView.setSingleLine(false);
                    commentView.setText(ssb);
                    Linkify.addLinks(commentView, Linkify.WEB_URLS);
                    commentView.setLinksClickable(true);
                    commentView.setClickable(false);
                    viewHolder.circleCommentContainer.addView(commentView);
                }
            } else {
                viewHolder.circleCommentStaffLayout.setVisibility(View.GONE);
            }

        } else {
            // With no comment entries at all, both lists are hidden and the outline heart is
            // shown.
            viewHolder.circlePraiseStaffLayout.setVisibility(View.GONE);
            viewHolder.circleCommentStaffLayout.setVisibility(View.GONE);
            viewHolder.circlePraiseAweBtn.setText(R.string.fa_heart_o);
            int color = Color.parseColor("#8292AE");
            viewHolder.circlePraiseAweBtn.setTextColor(color);
        }
        /* 删除公众圈文章监听 */
        viewHolder.circleDeletePostTextView
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 该item标志一个发表，调用deletePost接口
                        if (corpCircleContentListener != null) {

                            // Passes the message id and the model; whether the user can reach this
                            // depends on the button visibility set above.
                            corpCircleContentListener.deletePost(
                                    circleMessage.getId(), item);
                        }
                    }
                });

        // Text without URLs is measured with a DynamicLayout at the screen width minus 20dp, e.g.
        // 1080 px at density 3 gives 1080 - 60 = 1020 px. Six or more lines clamp the view to six
        // and show the label, and tapping the body then opens the full text in the popup.
        showall.setText(mContext.getString(R.string.circle_load_all_content));
        if (!isContentHasUrl) {
            TextPaint textPaint = new TextPaint();
            textPaint.setARGB(255, 0, 0, 0);
            String text = viewHolder.circleContentTextView.getText().toString();
            textPaint.setTextSize(viewHolder.circleContentTextView.getTextSize());
            int screenWidth = this.getContext().getResources()
                    .getDisplayMetrics().widthPixels;
            float scale = getContext().getResources().getDisplayMetrics().density;
            int contentWidth = screenWidth - (int) (20 * scale + 0.5);
            DynamicLayout layout = new DynamicLayout(text, textPaint,
                    contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                    true);
            int lineCount = layout.getLineCount();
            if (!TextUtils.isEmpty(text) && lineCount >= CONTENT_MAX_LINE) {
                viewHolder.circleContentTextView.setMaxLines(CONTENT_MAX_LINE);
                showall.setVisibility(View.VISIBLE);
                viewHolder.circleContentTextView
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The body click uses the label as popup anchor and only opens it
                                // while the label is visible.
                                showAllTextView = showall;
                                if (showAllTextView.getVisibility() == View.VISIBLE) {
                                    popChatText(circleMessageContent.getText());
                                }

                            }
                        });
            } else {
                showall.setVisibility(View.GONE);
            }
        } else {
            showall.setVisibility(View.GONE);
        }
        // The holder is stored last, so later binds of this view reuse its references.
        view.setTag(viewHolder);
    }

    /**
     * Shared by all avatars; it forwards the uid in the view's tag only when the avatar is visible
     * and a listener exists.
     */
    private OnClickListener logoClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getVisibility() == View.VISIBLE
                    && staffLogoClickedListener != null) {
                staffLogoClickedListener.onStaffLogoClicked((String) v.getTag());
            }
        }
    };

    private View createCircleRelativeView(ViewGroup parentView) {
        // Inflated against the parent without attaching, so layout params come from the row layout
        // while the list adds the view itself.
        View view = layoutInflater.inflate(R.layout.circle_corp_new_item,
                parentView, false);
        return view;
    }

    private View createCircleMsgView(ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.corp_circle_item, parent,
                false);
        return view;
    }

    private View createCicleNoMsgView(ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.circle_no_msg_item, parent,
                false);
        return view;
    }

    @Override
    public void insert(CircleMessageModel object, int index) {
        // Inserting at index 0 while a banner exists places the item ahead of the banner.
        circleMessageModels.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(CircleMessageModel object) {
        // Removes the first element equal to the given model.
        circleMessageModels.remove(object);
        notifyDataSetChanged();
    }

    public void updateItem(int index, CircleMessageModel object) {
        // Replaces the model in place; the index must be in range, and with a banner present post
        // positions are offset by one.
        circleMessageModels.set(index, object);
        notifyDataSetChanged();
    }

    @Override
    public CircleMessageModel getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return position < getCount() ? circleMessageModels.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the end report the post type; initRelativeMsg depends on this for
        // an empty list.
        return position < getCount() ? getItem(position).getCircleViewType() : CIRCLE_MESSAGE_TYPE_MSG_CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        return CIRCLE_MESSAGE_TYPE_COUNT;
    }

    /**
     * Static so its instances do not hold the adapter; fields are filled once per recycled post
     * view.
     */
    public static class CorpCircleViewHolder {
        public CircleMessageModel circleMsg;
        RoundedLogoView staffImageView;
        TextView circleUserName;
        TextView circleSendTimeTextView;
        TextAwesome circleLocationTextView;

        LinearLayout circleContentLayout;
        LinearLayout circleContentTextLayout;

        TextView circleContentTextView;
        TextView circleContentSingleTextView;
        LinearLayout father;
        TextView circleContentShowAll;
        LinearLayout voteContentLayout;// 投票模块布局
        TextView voteTitleTextView;// 投票标题
        TextView voteInfoTextView;// 是单选 还是多选
        LinearLayout voteContainer;// 显示投票选项或着投票结果

        TextView voteButton; // 投票按钮

        LinearLayout circlePraiseStaffLayout;// 圈子 点赞
        TextView praiseTextView;
        LinearLayout circleCommentStaffLayout;// 整个包裹布局
        LinearLayout circleCommentContainer;// 多条评论包裹布局

        LinearLayout circlePraiseCountLayout;
        TextAwesome circlePraiseAweBtn;
        TextView circlePraiseCountTextView;

        LinearLayout circleCommentCountLayout;
        TextView circleCommentCountTextView;

        // 删除按钮
        TextView circleDeletePostTextView;

    }

    /**
     * Appends after the existing rows without recomputing the banner.
     */
    public void addAll(List<CircleMessageModel> models) {
        circleMessageModels.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's list as the backing list, then recomputes the banner, which may insert
     * into that list. notifyDataSetInvalidated makes the list drop its current views.
     */
    public void update(List<CircleMessageModel> models) {
        circleMessageModels = models;
        initRelativeMsg();
        notifyDataSetInvalidated();
    }

    private class NoMsgViewHolder {
        public TextView noMsgTextView;

        public NoMsgViewHolder(View view) {
            noMsgTextView = (TextView) view.findViewById(R.id.noMsgTextView);
        }
    }

    public static class RelativeMsgViewHolder {

        LinearLayout circleNewMsgContainer;
        RoundedLogoView circleNewMsgPeopleImg;
        TextView circleNewMsgCountTextView;
    }

    /**
     * Callbacks for post-row actions; the adapter only reports them and the implementer does the
     * work.
     */
    public static interface CorpCircleContentListener {

        void onPraiseButtonClick(View view, CircleMessageModel item,
                                 int position);

        void onCommentClick(View view, CircleMessageModel item);

        void deletePost(long cirleMsgId, CircleMessageModel item);

        void showBigImage(CircleMessage item, int index);

        // 文字长按
        void contentLongClick(String content);

        void sendVote(int position, CircleMessageModel item,
                      List<String> selectOptionIds);

    }

    /**
     * Called when the banner is tapped, with the corp and the unread count at tap time.
     */
    public static interface CircleNewMsgClickListener {

        void newMsgClick(Corp corp, int count);
    }

    public static interface onReleaseListener {

        void releaseImage();

        void releaseLink();

        void releaseText();

        void releaseVote();
    }

    public void addAllImages(LinearLayout father, String[] images,
                             final CircleMessageModel item
    ) {
        // Clearing first keeps a recycled row from showing another post's images. Four images form
        // a 2 by 2 grid; any other count uses three per row.
        father.removeAllViews();
        if (images.length == 4) {
            MAX_COLUMN_COUNT = 2;
        } else {
            MAX_COLUMN_COUNT = 3;
        }
        // Rows hold MAX_COLUMN_COUNT images and the last row gets the rest. With 5 images and
        // 3 columns this gives (5+2)/3 = 2 rows: the first with 3 images and the last with 5-3 = 2.
        int rowCount = (images.length + MAX_COLUMN_COUNT - 1) / MAX_COLUMN_COUNT;
        for (int i = 0; i < rowCount; i++) {
            int columnCount = MAX_COLUMN_COUNT;
            if (i == rowCount - 1) {
                // The last row takes the remainder; for 4 images in 2 columns rowCount is 2 and
                // the last row gets 4 - 2 = 2.
                columnCount = images.length - i * MAX_COLUMN_COUNT;
            }
            String[] tempImages = new String[columnCount];
            for (int j = 0; j < columnCount; j++) {
                // Source index is row times columns plus column; with 3 columns the second row
                // starts at image 3.
                tempImages[j] = images[MAX_COLUMN_COUNT * i + j];
            }
            addRow(father, tempImages, i, item);
        }
    }

    /**
     * Builds one horizontal row of equal-size items. Each item stores its overall index, computed
     * from the static MAX_COLUMN_COUNT, so showBigImage receives the tapped image's position; e.g.
     * row 1, column 1 with 3 columns gives index 4.
     */
    private void addRow(LinearLayout father, String[] images, int row,
                        final CircleMessageModel imageitem) {
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setLayoutParams(params);
        // 多图时每张图片的尺寸
        int size = this.getContext().getResources()
                .getDimensionPixelSize(R.dimen.circle_image_multi_size);
        for (int i = 0; i < images.length; i++) {
            // The pixel size from circle_image_multi_size is passed as a string.
            SelectedImageItemConfig item = new SelectedImageItemConfig(
                    this.getContext(), "" + size);
            item.setImagePath(images[i]);
            item.setIndex(MAX_COLUMN_COUNT * row + i);
            linearLayout.addView(item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectedImageItemConfig click = (SelectedImageItemConfig) v;
                    corpCircleContentListener.showBigImage(
                            imageitem.getCircleMessage(), click.getIndex());
                }
            });
        }
        father.addView(linearLayout);
    }

    private void addOneImage(LinearLayout father, String image,
                             final CircleMessageModel item) {
        // 单图的最小尺寸
        int minsize = this.getContext().getResources()
                .getDimensionPixelSize(R.dimen.circle_image_single_size);
        father.removeAllViews();
        // The single image is built with the single-image size and always reports index 0 when
        // tapped.
        SelectedOneImageItem selitem = new SelectedOneImageItem(
                this.getContext(), "" + minsize);
        selitem.setImagePath(image);
        selitem.setIndex(0);
        selitem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectedOneImageItem click = (SelectedOneImageItem) v;
                corpCircleContentListener.showBigImage(item.getCircleMessage(),
                        click.getIndex());
            }
        });
        father.addView(selitem);
    }

    // 当showAllTextView被点击时，弹窗显示文字
    private void popChatText(String multiString) {
        // Only one popup at a time: a showing popup is dismissed and dropped before a new one is
        // built.
        if (chatPopWindow != null && chatPopWindow.isShowing()) {
            chatPopWindow.dismiss();
            chatPopWindow = null;
        }

        // The popup content is the full text converted the same way as the row text, with
        // underlined links; tapping the text or the surrounding layout dismisses it.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.chat_text_pop, null);
        ScrollView chatTextScrollView = (ScrollView) view
                .findViewById(R.id.chatTextScrollView);
        // Over-scroll glow is turned off only on SDK levels where that mode exists.
        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            chatTextScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        TextView tv = (TextView) view.findViewById(R.id.popTextView);
        SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(multiString,
                getContext());
        tv.setText(ssb);
        UnderLineLinkify.addLinks(tv, 15);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatPopWindow != null && chatPopWindow.isShowing()) {
                    chatPopWindow.dismiss();
                }
            }
        });
        View popLayout = view.findViewById(R.id.popLayout);
        popLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatPopWindow != null && chatPopWindow.isShowing()) {
                    chatPopWindow.dismiss();
                }
            }
        });
        // Full-screen and focusable. A background drawable is set because older platform versions
        // only dismiss a PopupWindow on an outside touch when it has one.
        chatPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
		/* 当点击弹框外部的时候弹框消失 */
        chatPopWindow.setTouchable(true);
        chatPopWindow.setOutsideTouchable(true);
        chatPopWindow.setBackgroundDrawable(new BitmapDrawable(this
                .getContext().getResources(), (Bitmap) null));
        chatPopWindow.setContentView(view);
        // Centered in the window holding showAllTextView, which must have been set by a click
        // handler before this call.
        chatPopWindow.showAtLocation(showAllTextView, Gravity.CENTER, 0, 0);
		/* 在点击popupwindow外部的时候也可以消失 */
        chatPopWindow.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    chatPopWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        chatPopWindow.update();
    }
}
