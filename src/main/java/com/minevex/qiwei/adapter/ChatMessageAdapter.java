/*
 * Binds a list of chat message items to ListView rows, inflating one of several row layouts per
 * item type and filling text, voice, image, file, work-flow and group-event rows through view
 * holders cached in each row's tag. The adapter holds the backing list directly; its add, insert,
 * remove and update helpers change that list and then call notifyDataSetChanged, and
 * resetItemPosition reloads one message from the database and moves it to its timestamp order.
 * Voice taps go through a Handler that tells single from double clicks. Text rows share one touch
 * listener and a delayed runnable that detect double tap, link tap and long press. Both gesture
 * paths keep their state in adapter fields, so only one gesture is tracked at a time. Staff names
 * come from a staff map loaded once in the constructor, with a database lookup when the map has no
 * entry.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.ChatMessageListItem;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.AnimationImageView;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.BubbleImageView;
import com.minevex.qiwei.widget.LinkMovementClickMethod;
import com.minevex.qiwei.widget.RateTextCircularProgressBar;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.TextLinkClickListener;
import com.minevex.qiwei.widget.UnderLineLinkify;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessageListItem> {

    /**
     * Three minutes in milliseconds: 1000 * 60 * 3 = 180000. The local variable named interval
     * inside the voice click handler is a separate value that hides this constant within that
     * method.
     */
    public static final long interval = 1000 * 60 * 3;
    /**
     * View-type codes. getItemViewType returns item.getType(), and createChatView switches on the
     * same codes to pick a layout. ListView requires every returned type to lie in
     * 0..getViewTypeCount()-1, so these must stay between 0 and CHAT_TYPE_COUNT - 1.
     */
    public static final int CHAT_TYPE_TEXT_ME = 0;
    public static final int CHAT_TYPE_TEXT_OTHER = 1;
    public static final int CHAT_TYPE_VOICE_ME = 2;
    public static final int CHAT_TYPE_VOICE_OTHER = 3;
    public static final int CHAT_TYPE_GROUP_EVENT = 4;
    public static final int CHAT_TYPE_IMAGE_ME = 5;
    public static final int CHAT_TYPE_IMAGE_OTHER = 6;
    /**
     * Uses the same layout as group events in createChatView. getItemViewType also returns it for
     * a position past the end of the list.
     */
    public static final int CHAT_TYPE_TIME_SEPERATE = 7;
    public static final int CHAT_TYPE_WORKFLOW = 8;
    public static final int CHAT_TYPE_FILE_ME = 9;
    public static final int CHAT_TYPE_FILE_OTHER = 10;
    /**
     * Equals the highest code plus one (10 + 1 = 11). A new view type needs a code below this, or
     * this count raised, or ListView recycling breaks.
     */
    public static final int CHAT_TYPE_COUNT = 11;
    /**
     * Message codes for voiceButtonHandler. A single click is posted with a delay so that a second
     * tap can cancel it. A double click is sent at once.
     */
    public static final int VOICE_BUTTON_SINGLE_CLICKED = 1;
    public static final int VOICE_BUTTON_DOUBLE_CLICKED = 2;
    /**
     * Window in milliseconds. A second tap on the same voice row within 600 ms of the first counts
     * as a double click.
     */
    public static final int VOICE_DOUBLE_CLICK_DELAY = 600;
    /**
     * Values for playmode. They decide whether setChatVoiceViewItem restarts the speaker-icon
     * animation or the ear-icon animation for an item that is playing.
     */
    public static final int VOICE_BUTTON_PLAY = 10;
    public static final int VOICE_EAR_PLAY = 11;

    /**
     * Backing list. getCount, getItem, getPosition and every mutator use this field rather than
     * the superclass's storage. Once update(List) swaps the reference, this field alone decides
     * what the ListView shows.
     */
    private List<ChatMessageListItem> chatMessages;
    private LayoutInflater inflater;
    /**
     * Staff keyed by uid, filled once in the constructor. Row setters fall back to a database
     * lookup when a uid is missing from it.
     */
    public HashMap<String , Staff> staffMap;
    private MessageResendListener msgResendListener;
    private VoiceButtonClickedListener voiceButtonClickedListener;
    private EarButtonClickedListener earButtonClickedListener;
    private ChatImageClickedListener chatImageClickedListener;
    private VoiceLongPressListener voiceLongPressListener;
    private StaffLogoClickedListener staffLogoClickedListener;
    private TextLinkClickListener textLinkClickListener;
    private TextViewLongClickListener textViewLongClickListener;
    private TextViewDoubleClickListener textViewDoubleClickListener;
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * -1 matches neither VOICE_BUTTON_PLAY nor VOICE_EAR_PLAY, so a playing item shows no
     * animation until a caller sets a mode.
     */
    private int playmode = -1;
    /**
     * One listener shared by the logo views of all rows. It reads the uid that each setter stores
     * in the logo view's tag, and it ignores clicks on a logo that is not visible.
     */
    private View.OnClickListener logoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getVisibility() == View.VISIBLE && staffLogoClickedListener != null){
                staffLogoClickedListener.onStaffLogoClicked((String)v.getTag());
            }
        }
    };
    public int getPlaymode() {
        return playmode;
    }

    public void setPlaymode(int playmode) {
        this.playmode = playmode;
    }

    /**
     * Loads the whole staff map here, once. A staff member added later is found only through the
     * per-row database fallback, or the file row's placeholder name. The resource id and the list
     * are passed on to ArrayAdapter, but row views are built by createChatView, not from that
     * resource.
     */
    public ChatMessageAdapter(Context context, int resource, List<ChatMessageListItem> objects, MessageResendListener msgResendListener, VoiceButtonClickedListener voiceButtonClickedListener, EarButtonClickedListener earButtonClickedListener, ChatImageClickedListener chatImageClickedListener , VoiceLongPressListener voiceLongPressListener, StaffLogoClickedListener staffLogoClickedListener, TextLinkClickListener textLinkClickListener, TextViewLongClickListener textViewLongClickListener, TextViewDoubleClickListener textViewDoubleClickListener, String corpId) {
        super(context, resource, objects);
        chatMessages = objects;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        staffMap = contactAO.getStaffMap();
        this.msgResendListener = msgResendListener;
        this.voiceButtonClickedListener = voiceButtonClickedListener;
        this.earButtonClickedListener = earButtonClickedListener;
        this.chatImageClickedListener = chatImageClickedListener;
        this.voiceLongPressListener = voiceLongPressListener;
        this.staffLogoClickedListener = staffLogoClickedListener;
        this.textLinkClickListener = textLinkClickListener;
        this.textViewLongClickListener = textViewLongClickListener;
        this.textViewDoubleClickListener = textViewDoubleClickListener;
        imageLoader = ProviderFactory.getImageLoader();
    }

    /**
     * Appends to the held list and redraws. The call does not go through ArrayAdapter's own list,
     * so it stays in step with getCount.
     */
    @Override
    public void add(ChatMessageListItem object) {
        chatMessages.add(object);
        this.notifyDataSetChanged();
    }

    public void addAll(List<ChatMessageListItem> items) {
        chatMessages.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Prepends the items and keeps their order. For example, held [C, D] with items [A, B] becomes
     * [A, B, C, D]. Positions captured earlier, such as currentVoicePosition or text-view tags,
     * shift by items.size() until the rows are bound again.
     */
    public void insertAllAtHead(List<ChatMessageListItem> items) {
        chatMessages.addAll(0, items);
        this.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        chatMessages.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void remove(ChatMessageListItem obj) {
        // List.remove on an absent object returns false and does not throw. Any exception thrown
        // here is swallowed, and the list is left as it was when the exception occurred.
        try {
            chatMessages.remove(obj);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            //An exception occurred
        }
    }

    /**
     * index must be in 0..size-1, or List.set throws IndexOutOfBoundsException before any redraw.
     */
    public void update(ChatMessageListItem item, int index) {
        chatMessages.set(index, item);
        this.notifyDataSetChanged();
    }

    /**
     * The old list is emptied in place before the field switches to the new one, so any other
     * holder of the old list also sees it empty.
     */
    public void update(List<ChatMessageListItem> chatMessages) {
        this.chatMessages.clear();
        this.chatMessages = chatMessages;
        this.notifyDataSetChanged();
    }

    /**
     * Removes the items without notifying. The caller must call notifyDataSetChanged afterwards,
     * or the ListView keeps the old count and may ask for positions that no longer exist.
     */
    public void removeWithoutUpdate(List<ChatMessageListItem> waitDel) {
        for (ChatMessageListItem item : waitDel) {
            chatMessages.remove(item);
        }
    }

    /**
     * Looks the item up by its suuid, then reloads the message by uuid and sid. It moves the item
     * only when the timestamp or status changed, which keeps the list in ascending timestamp
     * order. The redraw runs whenever the item is found, even when it did not move. An unknown
     * uuid does nothing.
     */
    public void resetItemPosition(String uuid) {
        ChatMessageListItem item = getItemByUnique(uuid);
        if (item != null) {
            ChatMessage oldMessage = item.getMessage();
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            ChatMessage message = messageAO.getMessageByUuidAndSid(uuid , oldMessage.getSid());
            // Assumes the database returns a message for this uuid and sid, because getTimestamp
            // is called on the result with no null check.
            if (message.getTimestamp() != oldMessage.getTimestamp() || message.getStatus() != oldMessage.getStatus()) {
                // Remove the old position
                chatMessages.remove(item);
                // Update the message
                item.setMessage(message);
                // Add the message to right position
                int index = -1;
                // Scans from the newest end for the last item whose timestamp is less than or
                // equal to the new one. For timestamps [10, 20, 30] and a new 25, index 30 is
                // skipped, 20 matches at index 1, and the item is inserted at 2, giving [10, 20,
                // 25, 30]. Ties go after existing equal timestamps. The item was removed first, so
                // it never matches itself.
                for (int i = chatMessages.size() - 1; i >= 0; i--) {
                    ChatMessageListItem tempItem = this.getItem(i);
                    ChatMessage tempMessage = tempItem.getMessage();
                    if (tempMessage.getTimestamp() <= message.getTimestamp()) {
                        // Break, when we find the position in which we should insert message
                        index = i;
                        break;
                    }
                }
                // If nothing matched, index stays -1 and the item goes to position 0, ahead of
                // every later timestamp.
                chatMessages.add(index + 1,item);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.chatMessages.size();
    }

    /**
     * Linear scan that returns the first item whose suuid equals unique, or null. Items with an
     * empty suuid are skipped. A null unique never matches, because equals(null) is false.
     */
    public ChatMessageListItem getItemByUnique(String unique) {
        ChatMessageListItem item = null;
        for (ChatMessageListItem temp : chatMessages) {
            if (!TextUtils.isEmpty(temp.getMessage().getSuuid()) && temp.getMessage().getSuuid().equals(unique)) {
                item = temp;
                break;
            }
        }
        return item;
    }

    @Override
    public ChatMessageListItem getItem(int position) {
        if (position < 0) {
            position = 0;
        }
        return position < this.getCount() ? chatMessages.get(position) : null;
    }

    @Override
    public int getPosition(ChatMessageListItem item) {
        // Uses List.indexOf, which matches by equals and returns -1 when the item is absent.
        return chatMessages.indexOf(item);
    }

    /**
     * A new row is inflated from item.getType() only when there is no convertView. A recycled view
     * is reused as is, relying on ListView handing back a view of the same getItemViewType. The
     * filler below is chosen by message type instead, so the item type and message type must point
     * to matching layouts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageListItem item = this.getItem(position);
        View view;
        if (convertView == null) {
            view = createChatView(item, parent);
        } else {
            view = convertView;
        }
        // Message types: 1 and 31 are text, 3 and 33 are voice, 4 is work-flow, and -1, 11, 12,
        // 13, 15 and 17 are group events. 5 and 35 are files and 2 and 32 are images. Any other
        // type leaves the inflated or recycled view untouched. The 3x variants differ in that the
        // setters show the sender name only for msgType 31 to 33, so 35 never shows one.
        switch (item.getMessage().getMsgType()) {
            case 1:
            case 31:
                this.setChatTextViewItem(view, item, item.getMessage().getMsgType(), position);
                break;
            case 3:
            case 33:
                this.setChatVoiceViewItem(view, item, item.getMessage().getMsgType(), position);
                break;
            case 4:
                this.setChatWorkFlowItem(view, item);
                break;
            case -1:
            case 11:
            case 12:
            case 13:
            case 15:
            case 17:
                this.setChatGroupEventViewItem(view, item);
                break;
            case 5:
            case 35:
                this.setChatFileItem(view, item, item.getMessage().getMsgType(), position);
                break;
            case 2:
            case 32:
                this.setChatImageViewItem(view, item, item.getMessage().getMsgType(), position);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Binds a text row. The holder is built on the first bind and stored in the view tag at the
     * end, so later binds of a recycled view skip the findViewById calls. The resend button and
     * send progress bar are looked up only if the layout has them, and are checked for null before
     * each use.
     */
    private void setChatTextViewItem(View view, final ChatMessageListItem item, int msgType, final int position) {
        // The cast relies on a recycled view having been bound by this same method before, which
        // holds when view types and message types stay matched.
        ChatTextMsgViewHolder viewHolder = (ChatTextMsgViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChatTextMsgViewHolder();
            viewHolder.staffNameTextView = (TextView) view.findViewById(R.id.chatStaffNameTextView);
            viewHolder.staffImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
            viewHolder.textMsgTextView = (TextView) view.findViewById(R.id.chatItemTextView);
            View subView;
            subView = view.findViewById(R.id.receiveTimeTextView);
            if (subView != null) {
                viewHolder.receivedTimeTextView = (TextView) subView;
            }
            subView = view.findViewById(R.id.resendButton);
            if (subView != null) {
                viewHolder.resendButton = (ImageButton)subView;
            }
            subView = view.findViewById(R.id.sendProgressBar);
            if (subView != null) {
                viewHolder.sendProgressBar = (ProgressBar)subView;
            }
        }
        String uid = item.getMessage().getUid();
        // On a map miss the staff member is read from the database, and getName is called on the
        // result directly. The url value is not applied to any view here.
        Staff staff = staffMap.get(uid);
        String url = "";
        String uName = "";
        if (staff != null) {
            url = staff.getLogoUrl();
            uName = staff.getName();
        } else {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            uName = contactAO.getStaffById(uid).getName();
        }
        // The uid stored as the tag is what logoClickListener passes to staffLogoClickedListener.
        viewHolder.staffImageView.setTag(item.getMessage().getUid());
        viewHolder.staffImageView.setClickable(true);
        viewHolder.staffImageView.setOnClickListener(logoClickListener);

        if (viewHolder.staffNameTextView != null) {
            // The name shows only for msgType 31 to 33, and then only when item.getPosition() is
            // not 1. The first VISIBLE is always overridden by the branch that follows.
            if (msgType >= 31 && msgType <= 33) {
                viewHolder.staffNameTextView.setText(uName);
                viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                if (item.getPosition() ==1) {
                    viewHolder.staffNameTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.staffNameTextView.setVisibility(View.GONE);
            }
        }


        SpannableStringBuilder ssb = null;
        // The message content becomes a spannable string first, and Linkify then adds link spans
        // on top of it. The link listener is attached only when the text view already has a
        // movement method.
        ssb = ParseMsgUtil.convetToHtml(item.getMessage().getContent(), getContext());
        viewHolder.textMsgTextView.setText(ssb);
        UnderLineLinkify.addLinks(viewHolder.textMsgTextView, Linkify.ALL);
        LinkMovementClickMethod movementClickMethod = (LinkMovementClickMethod) viewHolder.textMsgTextView.getMovementMethod();
        if (textLinkClickListener != null && movementClickMethod != null) {
            movementClickMethod.setOnTextLinkClickListener(textLinkClickListener);
        }
        // All text rows share one touch listener. The position tag lets longClickRunnable find the
        // item for the pressed row later.
        viewHolder.textMsgTextView.setOnTouchListener(mTouchListener);
        viewHolder.textMsgTextView.setTag(position);
        viewHolder.msgItem = item;
        // INVISIBLE rather than GONE keeps the time line's space, so row heights do not jump when
        // timestamps are toggled.
        if (item.isShowTimestamp()) {
            viewHolder.receivedTimeTextView.setVisibility(View.VISIBLE);
            viewHolder.receivedTimeTextView.setText(Tools.getTimeStrSecondFormat(item.getMessage().getTimestamp()));
        } else {
            viewHolder.receivedTimeTextView.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.resendButton != null) {
            // Status 4 shows the resend button. The click listener is recreated on every bind so
            // that it captures the item now in this recycled row, not an earlier one.
            if (item.getMessage().getStatus() == 4) {
                viewHolder.resendButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resendButton.setVisibility(View.GONE);
            }
            viewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(item);
                    }
                }
            });
        }
        // The logo is always made visible; the position argument has no effect.
        hideAndShowStaffLogo(item.getPosition(), viewHolder.staffImageView);
        if (viewHolder.sendProgressBar != null) {
            // Status -1 on an outgoing message (direction 0) shows the spinner; every other
            // combination hides it.
            if (item.getMessage().getStatus() == -1 && item.getMessage().getDirection() == 0) {
                viewHolder.sendProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sendProgressBar.setVisibility(View.GONE);
            }
        }

        final TextView txt = viewHolder.textMsgTextView;
        // Posted so that it runs after layout, when getLineCount is known; before layout TextView
        // reports 0 lines. One line is centred, and several lines are centred vertically and
        // aligned left.
        txt.post(new Runnable() {
            @Override
            public void run() {
                if (txt.getLineCount() <= 1) {
                    txt.setGravity(Gravity.CENTER);
                } else {
                    txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        });
        view.setTag(viewHolder);
    }

    /**
     * Binds a voice row the same way as the text row, adding length, animation, single/double
     * click, ear click and an unread marker.
     */
    private void setChatVoiceViewItem(View view, final ChatMessageListItem item, int msgType, final int position) {
        ChatVoiceMsgViewHolder viewHolder = (ChatVoiceMsgViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChatVoiceMsgViewHolder();
            viewHolder.staffNameTextView = (TextView) view.findViewById(R.id.chatStaffNameTextView);
            viewHolder.staffImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
            viewHolder.voiceLengthTextView = (TextView) view.findViewById(R.id.voiceLengthTextView);
            View subView;
            subView = view.findViewById(R.id.receiveTimeTextView);
            if (subView != null) {
                viewHolder.receivedTimeTextView = (TextView)subView;
            }
            subView = view.findViewById(R.id.resendButton);
            if (subView != null) {
                viewHolder.resendButton = (ImageButton)subView;
            }
            viewHolder.voiceIconImageView = (AnimationImageView)view.findViewById(R.id.voiceIcon);
            viewHolder.voiceLenthPlaceholderView = view.findViewById(R.id.voiceLengthPlaceHolder);
            viewHolder.voiceContainer = view.findViewById(R.id.voiceContainer);
            viewHolder.voiceEarImageView = (AnimationImageView)view.findViewById(R.id.earIcon);
            subView = view.findViewById(R.id.sendProgressBar);
            if (subView != null) {
                viewHolder.sendProgressBar = (ProgressBar)subView;
            }
            subView = view.findViewById(R.id.voiceNotReadImageView);
            if (subView != null) {
                viewHolder.notReadImageView = (ImageView) subView;
            }
        }
        String uid = item.getMessage().getUid();
        Staff staff = staffMap.get(uid);
        String url = "";
        String uName = "";
        if (staff != null) {
            url = staff.getLogoUrl();
            uName = staff.getName();
        } else {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            uName = contactAO.getStaffById(uid).getName();
        }
        viewHolder.staffImageView.setTag(item.getMessage().getUid());
        viewHolder.staffImageView.setClickable(true);
        viewHolder.staffImageView.setOnClickListener(logoClickListener);

        if (viewHolder.staffNameTextView != null) {
            if (msgType >= 31 && msgType <= 33) {
                viewHolder.staffNameTextView.setText(uName);
                viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                if (item.getPosition() ==1) {
                    viewHolder.staffNameTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.staffNameTextView.setVisibility(View.GONE);
            }
        }

        // The content holds the length in seconds as a decimal string, shown with a trailing
        // double-quote mark; for example "5" displays as 5". The same string must parse as an int
        // further down, or Integer.parseInt throws NumberFormatException.
        viewHolder.voiceLengthTextView.setText(item.getMessage().getContent() + "\"");
        viewHolder.msgItem = item;
        if (item.isShowTimestamp()) {
            viewHolder.receivedTimeTextView.setVisibility(View.VISIBLE);
            viewHolder.receivedTimeTextView.setText(Tools.getTimeStrSecondFormat(item.getMessage().getTimestamp()));
        } else {
            viewHolder.receivedTimeTextView.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.resendButton != null) {
            if (item.getMessage().getStatus() == 4) {
                viewHolder.resendButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resendButton.setVisibility(View.GONE);
            }
            viewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(item);
                    }
                }
            });
        }
        // Converts the length into the placeholder width set on the view's existing layout params.
        // For example, 10 seconds gives 60 + 20 = 80 pixels.
        int needLength = getVoiceNeedWidth(Integer.parseInt(item.getMessage().getContent()));
        viewHolder.voiceLenthPlaceholderView.getLayoutParams().width = needLength;
        hideAndShowStaffLogo(item.getPosition(), viewHolder.staffImageView);

        // A recycled row may still be animating for another item, so both animations are stopped
        // first. The right one is then restarted only if this item is playing.
        if (viewHolder.voiceIconImageView.AnimationIsRun()) {
            viewHolder.voiceIconImageView.endAnimation();
        }
        if (viewHolder.voiceEarImageView.AnimationIsRun()) {
            viewHolder.voiceEarImageView.endAnimation();
        }
        if (item.isPlaying()) {
            if (playmode == VOICE_BUTTON_PLAY) {
                if (!viewHolder.voiceIconImageView.AnimationIsRun()) {
                    viewHolder.voiceIconImageView.startAnimation();
                }
            } else if (playmode == VOICE_EAR_PLAY) {
                if (!viewHolder.voiceEarImageView.AnimationIsRun()) {
                    viewHolder.voiceEarImageView.startAnimation();
                }
            }
        }
        // Single or double click detection. A tap on a new row resets the timestamp, so it always
        // schedules a single click 600 ms later. For example, taps at t=0 and t=400 on the same
        // row give interval 400, which is under 600, so the pending single is removed and a double
        // is sent at once. The handler reads the current* fields when the message is delivered,
        // not when it was posted.
        viewHolder.voiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentVoiceButton = v;
                currentVoiceItem = item;
                currentVoicePosition = position;
                long currentTimestamp = System.currentTimeMillis();
                long interval = currentTimestamp - latestVoiceButtonClickTimestamp;
                if (lastVoiceButtonPosition != position) {
                    latestVoiceButtonClickTimestamp = 0;
                    lastVoiceButtonPosition = position;
                }
                if (latestVoiceButtonClickTimestamp > 0 && interval < VOICE_DOUBLE_CLICK_DELAY) {
                    voiceButtonHandler.removeMessages(VOICE_BUTTON_SINGLE_CLICKED);
                    voiceButtonHandler.sendEmptyMessage(VOICE_BUTTON_DOUBLE_CLICKED);
                } else {
                    voiceButtonHandler.sendEmptyMessageDelayed(VOICE_BUTTON_SINGLE_CLICKED, VOICE_DOUBLE_CLICK_DELAY);
                }
                // Recorded on every tap, so a third quick tap is measured against the second.
                latestVoiceButtonClickTimestamp = currentTimestamp;

            }
        });
        viewHolder.voiceContainer.setLongClickable(true);
        // Returns true only when a listener exists. Without one, the long press is not consumed
        // and normal click handling continues.
        viewHolder.voiceContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean flag = false;
                if (voiceLongPressListener != null) {
                    voiceLongPressListener.onVoiceLongPress(item);
                    flag = true;
                }
                return flag;
            }
        });

        // Sets the current position and item only when a listener exists, so the next-voice
        // lookups continue from the row whose ear icon was tapped.
        viewHolder.voiceEarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (earButtonClickedListener != null) {
                    currentVoicePosition = position;
                    currentVoiceItem = item;
                    earButtonClickedListener.onEarButtonClicked((AnimationImageView)v, item, position);
                }
            }
        });
        viewHolder.voiceIconImageView.setLongClickable(true);
        // A long press on the ear icon reports to the same long-press listener as the container.
        viewHolder.voiceEarImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean flag = false;
                if (voiceLongPressListener != null) {
                    voiceLongPressListener.onVoiceLongPress(item);
                    flag = true;
                }
                return flag;
            }
        });
        if (viewHolder.sendProgressBar != null) {
            if (item.getMessage().getStatus() == -1 && item.getMessage().getDirection() == 0) {
                viewHolder.sendProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sendProgressBar.setVisibility(View.GONE);
            }
        }
        if (viewHolder.notReadImageView != null) {
            // The unread marker shows for an incoming message (direction 1) with status 0.
            if (item.getMessage().getDirection() == 1 && item.getMessage().getStatus() == 0) {
                viewHolder.notReadImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notReadImageView.setVisibility(View.GONE);
            }
        }
        view.setTag(viewHolder);
    }

    /**
     * Shows the event text. If the text contains a full-width comma, it is rebuilt with two spaces
     * after each such comma. For example, "A，B，C" becomes "A，  B，  C". String.split drops trailing
     * empty parts, so "A，" becomes just "A".
     */
    private void setChatGroupEventViewItem(View view, ChatMessageListItem item) {
        ChatGroupEventViewHolder viewHolder = (ChatGroupEventViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChatGroupEventViewHolder();
            viewHolder.groupEventTextView = (TextView) view.findViewById(R.id.chatGroupEventTextView);
        }
        viewHolder.groupEventTextView.setText(item.getMessage().getContent());
        String contentstr = item.getMessage().getContent();
        if(contentstr.contains("，")){
            String[] ddd = contentstr.split("，");
            StringBuffer dddsds = new StringBuffer();
            if(ddd!=null &&ddd.length > 0){
                // Appends every part but the last with its separator, and then the last part on
                // its own, so no separator follows the end.
                for (int i = 0;i<=ddd.length-2;i++) {
                    dddsds.append(ddd[i]+"，  ");
                }
                dddsds.append(ddd[ddd.length - 1]);
                viewHolder.groupEventTextView.setText(dddsds.toString());
            }
        }
        view.setTag(viewHolder);
    }

    /**
     * Binds an image row: name, bubble image, click, time, resend, spinner and upload progress.
     */
    private void setChatImageViewItem(View view, final ChatMessageListItem item, int msgType, final int position) {
        ChatImageViewHolder viewHolder = (ChatImageViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChatImageViewHolder();
            viewHolder.staffNameTextView = (TextView) view.findViewById(R.id.chatStaffNameTextView);
            viewHolder.staffImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
            viewHolder.chatImageView = (BubbleImageView)view.findViewById(R.id.chatImageView);
            View subView;
            subView = view.findViewById(R.id.receiveTimeTextView);
            if (subView != null) {
                viewHolder.receivedTimeTextView = (TextView) subView;
            }
            subView = view.findViewById(R.id.resendButton);
            if (subView != null) {
                viewHolder.resendButton = (ImageButton)subView;
            }
            subView = view.findViewById(R.id.sendProgressBar);
            if (subView != null) {
                viewHolder.sendProgressBar = (ProgressBar)subView;
            }
            viewHolder.imageUploadProgressBar = (RateTextCircularProgressBar)view.findViewById(R.id.imageUploadProgressBar);
        }
        String uid = item.getMessage().getUid();
        Staff staff = staffMap.get(uid);
        String url = "";
        String uName = "";
        if (staff != null) {
            url = staff.getLogoUrl();
            uName = staff.getName();
        } else {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            uName = contactAO.getStaffById(uid).getName();
        }
        viewHolder.staffImageView.setTag(item.getMessage().getUid());
        viewHolder.staffImageView.setClickable(true);
        viewHolder.staffImageView.setOnClickListener(logoClickListener);

        if (viewHolder.staffNameTextView != null) {
            if (msgType >= 31 && msgType <= 33) {
                viewHolder.staffNameTextView.setText(uName);
                if (item.getPosition() ==1) {
                    viewHolder.staffNameTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.staffNameTextView.setVisibility(View.GONE);
            }
        }

        //load chat image using universal image loader
        viewHolder.chatImageView.setDirection(item.getMessage().getDirection());
        // Local file path derived from sid and local path. It serves as the thumbnail source and
        // as the full image when content is empty.
        String imagePath = Tools.getMessageAndImageSavedFilePath(item.getMessage().getSid(), item.getMessage().getLocalPath());
        // With content, the image is loaded from the content URI unless a medium-size copy derived
        // from that URI is already on disk. With empty content, only the local file at imagePath
        // is shown.
        if (!TextUtils.isEmpty(item.getMessage().getContent())) {
            // The placeholder for loading and failure is the local thumbnail, or the default chat
            // image when the file cannot be decoded.
            Drawable thumbDrawable = Drawable.createFromPath(imagePath);
            if (thumbDrawable == null) {
                thumbDrawable = getContext().getResources().getDrawable(R.drawable.default_chat_image);
            }
            String mediumImagePath = Tools.getHttpImageMediumPath(item.getMessage().getContent());
            File file = new File(mediumImagePath);
            if(file.exists()){
                imageLoader.displayImage("file:///" + mediumImagePath, viewHolder.chatImageView, ProviderFactory.getImageContentOptionsBuilder().showImageOnLoading(thumbDrawable).showImageOnFail(thumbDrawable).build());
            }else {
                Log.d("ChatMessageAdapter", "thumb path: " + imagePath);
                final BubbleImageView chatImageView = viewHolder.chatImageView;
                imageLoader.displayImage(item.getMessage().getContent(), chatImageView, ProviderFactory.getImageContentOptionsBuilder().showImageOnLoading(thumbDrawable).showImageOnFail(thumbDrawable).build(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // need to show thumbnail after image loads failed
                        BubbleImageView imageView = (BubbleImageView) view;
                        // Re-reads the local thumbnail and falls back to the default image, so a
                        // failed load still leaves a picture.
                        Drawable thumbDrawable = Drawable.createFromPath(imagePath);
                        if (thumbDrawable == null) {
                            thumbDrawable = getContext().getResources().getDrawable(R.drawable.default_chat_image);
                        }
                        imageView.setImageDrawable(thumbDrawable);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Logs the byte size as row bytes times height; for example, 1024 bytes
                        // per row times 768 rows is 786432.
                        Log.d("ChatMessageAdapter", "loaded Imagesize: " + loadedImage.getRowBytes() * loadedImage.getHeight() + " width: " + loadedImage.getWidth() + " height: " + loadedImage.getHeight());
                        String mediumImagePath = Tools.getHttpImageMediumPath(item.getMessage().getContent());
                        Bitmap mediumBitmap = null;
                        try {
                            // An OutOfMemoryError or any other exception is swallowed and leaves
                            // mediumBitmap null, so nothing is saved and no redraw follows.
                            mediumBitmap = Tools.getMediumBitmap(loadedImage);
                        } catch (OutOfMemoryError oom) {
                            // Do nothing for possible out of memory error
                        } catch (Exception e) {

                        }
                        if (mediumBitmap != null && !mediumBitmap.isRecycled() && !TextUtils.isEmpty(mediumImagePath)) {
                            Tools.saveBitmapToFile(mediumBitmap,mediumImagePath);
                            // After the medium copy is saved, the redraw binds the row again. The
                            // file now exists, so the file branch runs and this listener is not
                            // attached again.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }


        } else {
            // Uses the default content options, with no thumbnail placeholder.
            imageLoader.displayImage("file:///" + imagePath, viewHolder.chatImageView, ProviderFactory.getImageContentOptions());
        }
        viewHolder.chatImageView.setClickable(true);
        // The position captured at bind time is passed to the listener; it can be stale if items
        // were inserted before this row since then.
        viewHolder.chatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatImageClickedListener != null) {
                    chatImageClickedListener.onChatImageClicked(position, item);
                }
            }
        });

        viewHolder.msgItem = item;
        if (item.isShowTimestamp()) {
            viewHolder.receivedTimeTextView.setVisibility(View.VISIBLE);
            viewHolder.receivedTimeTextView.setText(Tools.getTimeStrSecondFormat(item.getMessage().getTimestamp()));
        } else {
            viewHolder.receivedTimeTextView.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.resendButton != null) {
            if (item.getMessage().getStatus() == 4) {
                viewHolder.resendButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resendButton.setVisibility(View.GONE);
            }
            viewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(item);
                    }
                }
            });
        }
        hideAndShowStaffLogo(item.getPosition(), viewHolder.staffImageView);
        if (viewHolder.sendProgressBar != null) {
            if (item.getMessage().getStatus() == -1 && item.getMessage().getDirection() == 0) {
                viewHolder.sendProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sendProgressBar.setVisibility(View.GONE);
            }
        }
        // Progress shows only while an outgoing message is pending (status -1, direction 0). A
        // non-empty string stored under the message uuid overrides the item's own value. The value
        // is a fraction: 0.456 times 100 gives 45.6, which formats as "46" and is set as 46.
        if (viewHolder.imageUploadProgressBar != null) {
            if (item.getMessage().getStatus() == -1 && item.getMessage().getDirection() == 0) {
                RegProvider regProvider = ProviderFactory.getRegProvider();
                String messageUploadProgress = regProvider.getString(item.getMessage().getUuid());
                double uploadProgress = item.getUploadProgress();
                if(!TextUtils.isEmpty(messageUploadProgress))
                    uploadProgress = Double.parseDouble(messageUploadProgress);

                Log.d("ChatMessageAdapter", "progress " + uploadProgress);
                viewHolder.imageUploadProgressBar.setVisibility(View.VISIBLE);
                String progressText = String.format("%.0f", uploadProgress * 100);
                viewHolder.imageUploadProgressBar.setProgress(Integer.parseInt(progressText));
            } else {
                viewHolder.imageUploadProgressBar.setVisibility(View.GONE);
            }
        }
        view.setTag(viewHolder);
    }

    /**
     * Binds a work-flow card. The work flow is loaded by the id in the content, and the parent id
     * is taken from the uuid. The card shows a module icon and colour, a title and an optional
     * reply line, and is then sized against a minimum width.
     */
    private void setChatWorkFlowItem(View view, ChatMessageListItem item) {
        ChatWorkFlowViewHolder viewHolder = (ChatWorkFlowViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChatWorkFlowViewHolder();
            viewHolder.wfContainer = (RelativeLayout) view.findViewById(R.id.chat_wf_container);
            viewHolder.staffImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
            viewHolder.staffWorkFlowImageView = (RoundedLogoView) view.findViewById(R.id.workflow_staffImageView);
            viewHolder.wfModuleImageView = (BackgroundTextAwesome) view.findViewById(R.id.workflowModuleImageView);
            viewHolder.wfReplyContextTextView = (TextView) view.findViewById(R.id.workflow_reply_context);
            viewHolder.wfItemTitleTextView = (TextView) view.findViewById(R.id.workflow_item_title);
            viewHolder.receiveWorkFlowTimeTextView = (TextView) view.findViewById(R.id.receiveWorkFlowTimeTextView);
            viewHolder.workflowNewNotify = (ImageView) view.findViewById(R.id.workflow_new_notify);
            viewHolder.replyDivider = view.findViewById(R.id.reply_divider);
            viewHolder.workflowShowDetailFrame = (LinearLayout) view.findViewById(R.id.showWorkflowDetailFrame);
        }
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        // The content must parse as a long id. The text after the last comma in the uuid becomes
        // the parent id; for example, "a,b,12" gives 12. With no comma, lastIndexOf returns -1 and
        // the whole uuid is parsed.
        WorkFlow workFlow = workFlowAO.getWorkFlowById(Long.parseLong(item.getMessage().getContent()));
        String uuid = item.getMessage().getUuid();
        long parentid = Long.parseLong(uuid.substring(uuid.lastIndexOf(",") + 1, uuid.length()));
        String ttuid = item.getMessage().getUid();

        if (workFlow != null) {
            WorkFlowEvent curEvent = workFlowAO.getWorkFlowEventByParentId(parentid, ttuid, workFlow.getWorkFlowId());

            // The icon name and colour start at defaults, and a module overrides each one only
            // when its value is non-null.
            WorkFlowModule workFlowModule = workFlowAO.getWorkFlowModule(workFlow.getModuleId(), workFlow.getCorpId());
            String moduleName = workFlow.getTitle();
            String icon = "icon-fa-globe";
            String bgCorlor = "#ECECEC";
            if (workFlowModule != null) {
                if (workFlowModule.getIcon() != null) {
                    icon = workFlowModule.getIcon();
                }
                if (workFlowModule.getBgColor() != null) {
                    bgCorlor = workFlowModule.getBgColor();
                }
            }
            // Maps the icon name to a font glyph. An unknown name falls back to the default icon's
            // entry.
            Integer font = Tools.FontMap.get(icon);
            if (font == null) font = Tools.FontMap.get("icon-fa-globe");
            // set staff logo
            Staff staff = staffMap.get(workFlow.getUid());
            Tools.setStaffLogoView(staff, viewHolder.staffWorkFlowImageView);
            // set module logo
            int radius = getContext().getResources().getDimensionPixelSize(R.dimen.image_corner_rdius) / 2;
            final float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

            ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so a
            // module colour must be in a form such as "#RRGGBB".
            bgDrawable.getPaint().setColor(Color.parseColor(bgCorlor));
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.wfModuleImageView.setBackgroundDrawable(bgDrawable);
            } else {
                viewHolder.wfModuleImageView.setBackground(bgDrawable);
            }

            viewHolder.wfModuleImageView.setText(font);

            String replystr = item.getMessage().getuName();

            // Parent id 0 shows only the title. Otherwise a reply line appears, holding the
            // message's uName or a fixed placeholder when that is empty. If an event type is
            // known, its label is prefixed in square brackets, for example "[label]text". Types 1
            // and 3 share a label, and unknown types add no prefix.
            if (parentid == 0) {
                viewHolder.wfItemTitleTextView.setText(moduleName);
                viewHolder.wfReplyContextTextView.setVisibility(View.GONE);
                viewHolder.replyDivider.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(replystr)) {
                    replystr = "无";
                }
                viewHolder.wfItemTitleTextView.setText(moduleName);

                String evetntype = "";
                if (curEvent != null) {
                    switch (curEvent.getType()) {
                        case 0:
                            evetntype = "办结";
                            break;
                        case 1:
                        case 3:
                            evetntype = "转发";
                            break;
                        case 2:
                            evetntype = "办理";
                            break;
                        case 4:
                            evetntype = "取消";
                            break;
                        case 5:
                            evetntype = "同意";
                            break;
                        case 6:
                            evetntype = "不同意";
                            break;
                        default:
                            break;
                    }
                    if (!StringUtils.isEmpty(evetntype)) {
                        replystr = "[" + evetntype + "]" + replystr;
                    }
                }
                viewHolder.wfReplyContextTextView.setText(replystr);
                viewHolder.wfReplyContextTextView.setVisibility(View.VISIBLE);
                viewHolder.replyDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // No work flow was found, so the card uses the default icon and colour, the message
            // uid's logo, a fixed title and no reply line.
            String icon = "icon-fa-globe";
            Integer font = Tools.FontMap.get(icon);
            if (font == null) font = Tools.FontMap.get("icon-fa-globe");
            // set staff logo
            Staff staff = staffMap.get(ttuid);
            Tools.setStaffLogoView(staff, viewHolder.staffWorkFlowImageView);
            int radius = getContext().getResources().getDimensionPixelSize(R.dimen.image_corner_rdius) / 2;
            final float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            bgDrawable.getPaint().setColor(Color.parseColor("#ECECEC"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.wfModuleImageView.setBackgroundDrawable(bgDrawable);
            } else {
                viewHolder.wfModuleImageView.setBackground(bgDrawable);
            }
            viewHolder.wfModuleImageView.setText(font);
             viewHolder.wfReplyContextTextView.setVisibility(View.GONE);
             viewHolder.wfItemTitleTextView.setVisibility(View.VISIBLE);
             viewHolder.replyDivider.setVisibility(View.GONE);
             viewHolder.wfItemTitleTextView.setText("工作流转");
        }
        // Measures the visible title and reply with UNSPECIFIED specs to get their natural
        // one-line widths, and keeps the wider of the two. The threshold is the minimum card size
        // minus the image and marker sizes. For example, 200 - 48 - 12 = 140 px, and a title of
        // 160 px exceeds it, so the card stretches with weight 1. Otherwise it is fixed at the
        // minimum width.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int txtWidth;
        int txtMinWidth;

        txtWidth = 0;
        if (viewHolder.wfReplyContextTextView.getVisibility() == View.VISIBLE) {
            viewHolder.wfReplyContextTextView.measure(spec, spec);
            txtWidth = viewHolder.wfReplyContextTextView.getMeasuredWidth();
        }
        if (viewHolder.wfItemTitleTextView.getVisibility() == View.VISIBLE) {
            viewHolder.wfItemTitleTextView.measure(spec, spec);
            int titleWidth = viewHolder.wfItemTitleTextView.getMeasuredWidth();
            if (txtWidth < titleWidth)
                txtWidth = titleWidth;
        }
        int minWidth = this.mContext.getResources().getDimensionPixelOffset(R.dimen.chat_wf_min_size);
        txtMinWidth = minWidth;
        txtMinWidth -= this.mContext.getResources().getDimensionPixelOffset(R.dimen.chat_wf_img_size);
        txtMinWidth -= this.mContext.getResources().getDimensionPixelOffset(R.dimen.chat_wf_new_red);
        if (txtWidth > txtMinWidth) {
            // The casts require the container's parent to be a LinearLayout, or a
            // ClassCastException is thrown.
            ViewGroup.LayoutParams params = viewHolder.wfContainer.getLayoutParams();
            ((LinearLayout.LayoutParams) params).width = 0;
            ((LinearLayout.LayoutParams) params).weight = 1.0f;
            viewHolder.wfContainer.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = viewHolder.wfContainer.getLayoutParams();
            params.width = (minWidth);
            ((LinearLayout.LayoutParams) params).weight = 0;
            viewHolder.wfContainer.setLayoutParams(params);
        }
        String timeStr = Tools.getTimeStrSecondFormat(item.getMessage().getTimestamp());

        if (item.isShowTimestamp()) {
            viewHolder.receiveWorkFlowTimeTextView.setVisibility(View.VISIBLE);
            viewHolder.receiveWorkFlowTimeTextView.setText(timeStr);
        } else {
            viewHolder.receiveWorkFlowTimeTextView.setVisibility(View.INVISIBLE);
        }
        hideAndShowStaffLogo(item.getPosition(), viewHolder.staffImageView);
        viewHolder.staffImageView.setTag(item.getMessage().getUid());
        viewHolder.staffImageView.setClickable(true);
        viewHolder.staffImageView.setOnClickListener(logoClickListener);

        // Status 0 shows the new-item marker.
        if (item.getMessage().getStatus() == 0) {
            viewHolder.workflowNewNotify.setVisibility(View.VISIBLE);
        } else {
            viewHolder.workflowNewNotify.setVisibility(View.GONE);
        }

        view.setTag(viewHolder);
    }

    /**
     * Binds a file row. When the staff map has no entry, the name falls back to a fixed
     * placeholder without a database lookup. The file name text shows the whole local path.
     */
    private void setChatFileItem(View view, final ChatMessageListItem item, int msgType, final int position) {
        ChatFileViewHolder viewHolder = (ChatFileViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChatFileViewHolder();
            viewHolder.staffImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);
            viewHolder.staffNameTextView = (TextView) view.findViewById(R.id.chatStaffNameTextView);
            View subView;
            subView = view.findViewById(R.id.receiveTimeTextView);
            if (subView != null) {
                viewHolder.receivedTimeTextView = (TextView) subView;
            }
            subView = view.findViewById(R.id.resendButton);
            if (subView != null) {
                viewHolder.resendButton = (ImageButton)subView;
            }
            subView = view.findViewById(R.id.sendProgressBar);
            if (subView != null) {
                viewHolder.sendProgressBar = (ProgressBar)subView;
            }
            viewHolder.fileUploadProgressBar = (RateTextCircularProgressBar)view.findViewById(R.id.fileUploadProgressBar);
            viewHolder.fileIconImageView = (ImageView) view.findViewById(R.id.chatFileIcon);
            viewHolder.fileNameTextView = (TextView) view.findViewById(R.id.chatItemFileName);
            viewHolder.fileSizeTextView = (TextView) view.findViewById(R.id.chatItemFileSize);
        }
        String uid = item.getMessage().getUid();
        Staff staff = staffMap.get(uid);
        String url = "";
        String uName = "";
        if (staff != null) {
            url = staff.getLogoUrl();
            uName = staff.getName();
        } else {
            uName = "[佚名]";
        }
        viewHolder.staffImageView.setTag(item.getMessage().getUid());
        viewHolder.staffImageView.setClickable(true);
        viewHolder.staffImageView.setOnClickListener(logoClickListener);

        if (viewHolder.staffNameTextView != null) {
            if (msgType >= 31 && msgType <= 33) {
                viewHolder.staffNameTextView.setText(uName);
                viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                if (item.getPosition() ==1) {
                    viewHolder.staffNameTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.staffNameTextView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.staffNameTextView.setVisibility(View.GONE);
            }
        }

        final String filePath = item.getMessage().getLocalPath();
        // Takes the text after the last dot and lowercases it; for example, "report.DOCX" gives
        // "docx". With no dot, the whole path is lowercased and matches no known type, so the
        // default icon is used.
        String file_extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        int drawableId = getFileTypeResoureId(file_extension);
        viewHolder.fileIconImageView.setImageResource(drawableId);
        viewHolder.fileNameTextView.setText(filePath);

        // File Size
        String fileSize = item.getMessage().getOriginImageSize();
        // The size is read from the origin image size field and formatted by Tools.
        viewHolder.fileSizeTextView.setText(Tools.getFileFormatSize(fileSize));
        viewHolder.msgItem = item;
        if (item.isShowTimestamp()) {
            viewHolder.receivedTimeTextView.setVisibility(View.VISIBLE);
            viewHolder.receivedTimeTextView.setText(Tools.getTimeStrSecondFormat(item.getMessage().getTimestamp()));
        } else {
            viewHolder.receivedTimeTextView.setVisibility(View.INVISIBLE);
        }
        if (viewHolder.resendButton != null) {
            if (item.getMessage().getStatus() == 4) {
                viewHolder.resendButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resendButton.setVisibility(View.GONE);
            }
            viewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgResendListener != null) {
                        msgResendListener.onMessageResend(item);
                    }
                }
            });
        }

        hideAndShowStaffLogo(item.getPosition(), viewHolder.staffImageView);

        if (viewHolder.sendProgressBar != null) {
            if (item.getMessage().getStatus() == -1 && item.getMessage().getDirection() == 0) {
                viewHolder.sendProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sendProgressBar.setVisibility(View.GONE);
            }
        }

        if (viewHolder.fileUploadProgressBar != null) {
            if (item.getMessage().getStatus() == -1 && item.getMessage().getDirection() == 0) {
                RegProvider regProvider = ProviderFactory.getRegProvider();
                String messageUploadProgress = regProvider.getString(item.getMessage().getUuid());
                double uploadProgress = item.getUploadProgress();
                if(!TextUtils.isEmpty(messageUploadProgress))
                    uploadProgress = Double.parseDouble(messageUploadProgress);

                Log.d("ChatMessageAdapter", "progress " + uploadProgress);
                viewHolder.fileUploadProgressBar.setVisibility(View.VISIBLE);
                String progressText = String.format("%.0f", uploadProgress * 100);
                viewHolder.fileUploadProgressBar.setProgress(Integer.parseInt(progressText));
            } else {
                viewHolder.fileUploadProgressBar.setVisibility(View.GONE);
            }
        }

        view.setTag(viewHolder);
    }

    /**
     * Matches the lowercased extension exactly. Anything not listed, including an empty string,
     * gets the generic file icon.
     */
    private int getFileTypeResoureId(String file_extension) {
        int result = R.drawable.file2x;
        if (file_extension.equals("doc") || file_extension.equals("docx")) {
            return R.drawable.word2x;
        } else if (file_extension.equals("ppt") || file_extension.equals("pptx")) {
            return R.drawable.ppt2x;
        } else if (file_extension.equals("xls") || file_extension.equals("xlsx")) {
            return R.drawable.execl2x;
        } else if (file_extension.equals("pdf")) {
            return R.drawable.pdf2x;
        }
        return result;
    }

    /**
     * index must be in 0..size, or List.add throws IndexOutOfBoundsException.
     */
    @Override
    public void insert(ChatMessageListItem object, int index) {
        chatMessages.add(index, object);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report the time-separator type instead of throwing.
        return position < this.getCount() ? this.getItem(position).getType() : CHAT_TYPE_TIME_SEPERATE;
    }

    @Override
    public int getViewTypeCount() {
        return CHAT_TYPE_COUNT;
    }

    /**
     * Inflates the layout for the item type without attaching it to the parent. A type outside the
     * listed codes returns null.
     */
    private View createChatView(ChatMessageListItem item, ViewGroup viewGroup) {
        View view = null;
        switch (item.getType()) {
            case CHAT_TYPE_TEXT_ME:
                view = inflater.inflate(R.layout.chat_item_text_me, viewGroup, false);
                break;
            case CHAT_TYPE_IMAGE_ME:
                view = inflater.inflate(R.layout.chat_item_image_me, viewGroup, false);
                break;
            case CHAT_TYPE_IMAGE_OTHER:
                view = inflater.inflate(R.layout.chat_item_image_other, viewGroup, false);
                break;
            case CHAT_TYPE_TEXT_OTHER:
                view = inflater.inflate(R.layout.chat_item_text_other, viewGroup, false);
                break;
            case CHAT_TYPE_VOICE_ME:
                view = inflater.inflate(R.layout.chat_item_voice_me, viewGroup, false);
                break;
            case CHAT_TYPE_VOICE_OTHER:
                view = inflater.inflate(R.layout.chat_item_voice_other, viewGroup, false);
                break;
            case CHAT_TYPE_TIME_SEPERATE:
            case CHAT_TYPE_GROUP_EVENT:
                view = inflater.inflate(R.layout.chat_item_group_event, viewGroup, false);
                break;
            case CHAT_TYPE_FILE_ME:
                view = inflater.inflate(R.layout.chat_item_file_me, viewGroup, false);
                break;
            case CHAT_TYPE_FILE_OTHER:
                view = inflater.inflate(R.layout.chat_item_file_other, viewGroup, false);
                break;
            case CHAT_TYPE_WORKFLOW:
                view = inflater.inflate(R.layout.chat_item_create_workflow, viewGroup, false);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Lengths under 2 seconds get 60 px. Longer ones get 60 + 2 per second, capped at the screen
     * width; for example, 30 seconds gives 120. The values are plain pixels, not scaled by
     * density.
     */
    private int getVoiceNeedWidth(int length) {
        int width;
        if (length < 2) {
            width = 60;
        } else {
            width = 60 + length * 2;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manage = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            manage.getDefaultDisplay().getMetrics(dm);
            if (width >= dm.widthPixels) {
                width = dm.widthPixels;
            }
        }
        return width;
    }

    /**
     * Always shows the logo; the position argument has no effect.
     */
    private void hideAndShowStaffLogo(int position, RoundedLogoView logoImageView) {
        logoImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks items from the top until it reaches one that already shows its time. If it reaches
     * one, it stops there and notifies.
     */
    public void showTimestamp() {
        // For example, flags [false, false, true, false] become [true, true, true, false]: the
        // scan stops at the third item and never reaches the fourth.
        for (ChatMessageListItem item : chatMessages) {
            if (item.isShowTimestamp()) {
                break;
            } else {
                item.setShowTimestamp(true);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Clears the flag on every item, then redraws once.
     */
    public void hideTimestamp() {
        for (ChatMessageListItem item : chatMessages) {
            item.setShowTimestamp(false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Holders are built on the first bind and kept in the row tag. Fields for views a layout lacks
     * stay null. msgItem is set to the current item on each bind.
     */
    public static class ChatTextMsgViewHolder {
        TextView staffNameTextView;
        RoundedLogoView staffImageView;
        TextView textMsgTextView;
        TextView receivedTimeTextView;
        ImageButton resendButton;
        public ChatMessageListItem msgItem;
        ProgressBar sendProgressBar;
    }

    public static class ChatVoiceMsgViewHolder {
        TextView staffNameTextView;
        RoundedLogoView staffImageView;
        TextView voiceLengthTextView;
        TextView receivedTimeTextView;
        ImageButton resendButton;
        AnimationImageView voiceIconImageView;
        AnimationImageView voiceEarImageView;
        View voiceLenthPlaceholderView;
        View voiceContainer;
        public ChatMessageListItem msgItem;
        ProgressBar sendProgressBar;
        ImageView notReadImageView;
    }

    public static class ChatGroupEventViewHolder {
        TextView groupEventTextView;
    }


    public static class ChatImageViewHolder {
        TextView staffNameTextView;
        RoundedLogoView staffImageView;
        BubbleImageView chatImageView;
        TextView receivedTimeTextView;
        ImageButton resendButton;
        public ChatMessageListItem msgItem;
        RateTextCircularProgressBar imageUploadProgressBar;
        ProgressBar sendProgressBar;
    }

    public static class ChatWorkFlowViewHolder {
        RelativeLayout wfContainer;
        RoundedLogoView staffImageView;
        RoundedLogoView staffWorkFlowImageView;
        BackgroundTextAwesome wfModuleImageView;
        TextView wfReplyContextTextView;
        TextView wfItemTitleTextView;
        ImageView workflowNewNotify;
        TextView receiveWorkFlowTimeTextView;
        public ChatMessageListItem msgItem;
        View replyDivider;
        LinearLayout workflowShowDetailFrame;
    }

    public static class ChatFileViewHolder {
        TextView staffNameTextView;
        RoundedLogoView staffImageView;
        ImageView fileIconImageView;
        TextView fileNameTextView;
        TextView fileSizeTextView;
        TextView receivedTimeTextView;
        ImageButton resendButton;
        public ChatMessageListItem msgItem;
        ProgressBar sendProgressBar;
        RateTextCircularProgressBar fileUploadProgressBar;
    }

    /**
     * A Handler built with no arguments uses the Looper of the constructing thread, so the adapter
     * must be created on a thread that has one. Messages reach the listener only when it is
     * non-null.
     */
    Handler voiceButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (voiceButtonClickedListener != null) {
                if (msg.what == VOICE_BUTTON_SINGLE_CLICKED) {
                    voiceButtonClickedListener.onVoiceButtonClicked(currentVoiceButton, currentVoiceItem, currentVoicePosition);
                }
                if (msg.what == VOICE_BUTTON_DOUBLE_CLICKED) {
                    voiceButtonClickedListener.onVoiceButtonDoubleClicked(currentVoiceButton, currentVoiceItem, currentVoicePosition);
                }
            }
        }
    };

    /**
     * Set by the voice and ear click handlers and advanced by the next-voice lookups. They are
     * read when a delayed click message is delivered.
     */
    public View currentVoiceButton;
    public ChatMessageListItem currentVoiceItem;
    public int currentVoicePosition;
    /**
     * 0 means there is no earlier tap to pair with.
     */
    long latestVoiceButtonClickTimestamp;
    /**
     * Starts at -1, so the first tap on any row counts as a new row.
     */
    public int lastVoiceButtonPosition = -1;

    /**
     * Looks only at the item right after the current one. If it is an incoming voice message from
     * the same uid, the current position and item advance to it. For example, from current 4, a
     * matching item at 5 is returned and current becomes 5; if item 5 is text, null is returned
     * without looking further.
     */
    public ChatMessageListItem getNextReceivedVoiceItemFromSameUid() {
        int pos = currentVoicePosition + 1;
        ChatMessageListItem temp = this.getItem(pos);
        if (temp == null) return null;
        ChatMessage msg = temp.getMessage();
        if (msg == null) return null;
        if (msg.direction == 1 && (msg.getMsgType() == 33 || msg.getMsgType() == 3)
                && msg.getUid().equals(currentVoiceItem.getMessage().getUid())) {
            currentVoicePosition = pos;
            currentVoiceItem = temp;
            return temp;
        }
        return null;
    }
    /**
     * Scans forward from the current position for the next incoming voice message from any sender,
     * skipping other items, and advances the current fields when one is found.
     */
    public ChatMessageListItem getNextReceivedVoiceItem() {
        for (int i = currentVoicePosition + 1; i < this.getCount(); ++i) {
            ChatMessageListItem temp = this.getItem(i);
            ChatMessage msg = temp.getMessage();
            if (msg.direction == 1 && (msg.getMsgType() == 33 || msg.getMsgType() == 3)) {
                currentVoicePosition = i;
                currentVoiceItem = temp;
                return temp;
            }
        }
        return null;
    }

    /**
     * Scans from the newest end and returns the last incoming voice message, without changing the
     * current fields.
     */
    public ChatMessageListItem getLatestReceivedVoiceItem() {
        for (int i = this.getCount() - 1; i >= 0; --i) {
            ChatMessageListItem temp = this.getItem(i);
            ChatMessage msg = temp.getMessage();
            if (msg.direction == 1 && (msg.getMsgType() == 33 || msg.getMsgType() == 3)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Called when a failed message's resend button is tapped.
     */
    public interface MessageResendListener {
        void onMessageResend(ChatMessageListItem msg);
    }

    /**
     * Receives the outcome of the single/double tap detection, with the view, item and position
     * current at delivery time.
     */
    public interface VoiceButtonClickedListener {
        void onVoiceButtonClicked(View voiceButton, ChatMessageListItem msgItem, int msgPosition);
        void onVoiceButtonDoubleClicked(View voiceButton, ChatMessageListItem msgItem, int msgPosition);
    }

    /**
     * Called on an ear icon tap, after the current voice fields are set to that row.
     */
    public interface EarButtonClickedListener {
        void onEarButtonClicked(AnimationImageView voiceButton, ChatMessageListItem msgItem, int msgPosition);
    }

    /**
     * Receives the position captured when the image row was bound.
     */
    public interface ChatImageClickedListener {
        void onChatImageClicked(int position, ChatMessageListItem item);
    }

    /**
     * Shared by the long-press handlers on the voice container and the ear icon.
     */
    public interface VoiceLongPressListener {
        void onVoiceLongPress(ChatMessageListItem item);
    }

    /**
     * Receives the release time and the touch start time. Its return value is not used by the
     * caller.
     */
    public interface TextViewLongClickListener{
        boolean itemLongClicked(ChatMessageListItem chatMessageListItem,
                                long longClickedTime, long touchDownTime);
    }

    /**
     * Receives the tapped text view's whole text and the view itself.
     */
    public interface TextViewDoubleClickListener{
        void textViewDoubleClicked(CharSequence textItemFirstLineText, View textViewItem);
    }

    /**
     * Touch state shared by every text row, so only one gesture is tracked at a time.
     */
    private MotionEvent mCurrentDownEvent;
    private boolean hasDoubleClicked;
    private MotionEvent mPreviousUpEvent;
    private long touchStartTime;
    /**
     * Greatest gap in milliseconds between the first release and the second press that still
     * counts as a double tap.
     */
    private final int DOUBLE_TAP_TIMEOUT = 200;

    private TextView touchedView;
    private boolean hasCancelTouched;

    /**
     * On press, compares against the previous press and release to detect a double tap, records
     * the start, and schedules the long press for 1000 ms later. On move, the long press is
     * cancelled once the finger leaves the start spot. On release, the touch point is mapped to a
     * text offset, and a link there fires if the touch lasted under 300 ms and no double tap was
     * seen. Once set, hasDoubleClicked is cleared only by resetTouch.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPreviousUpEvent != null && mCurrentDownEvent != null
                        && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
                    //It can be considered as double tap
                    Log.e("ChatTextView", "Double click=============");
                    hasDoubleClicked = true;
                    if (textViewDoubleClickListener != null) {
                        textViewDoubleClickListener.textViewDoubleClicked(touchedView.getText(), touchedView);
                    }
                }
                touchStartTime = System.currentTimeMillis();
                touchedView = (TextView) v;
                // MotionEvent.obtain makes a copy, because the framework reuses the event object
                // after dispatch.
                mCurrentDownEvent = MotionEvent.obtain(event);
                touchedView.postDelayed(longClickRunnable, 1000);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Log.d("ChatMessageAdapter", "touch move");
                int deltaX = (int) event.getX() - (int) mCurrentDownEvent.getX();
                int deltaY = (int) event.getY() - (int) mCurrentDownEvent.getY();
                // The squared offset on each axis is compared with 100, so moving more than 10 px
                // cancels: dx 11 gives 121 and cancels, while dx 10 gives 100 and does not.
                if (deltaX * deltaX > 100 || deltaY * deltaY > 100) {
                    Log.d("ChatMessageAdapter", "cancel call back");
                    touchedView.removeCallbacks(longClickRunnable);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchedView.removeCallbacks(longClickRunnable);
                mPreviousUpEvent = MotionEvent.obtain(event);

                // if the link is touched, and is not a part of double tap
                // then perform the click
                hasCancelTouched = false;
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into layout coordinates by removing the padding and
                // adding the scroll, so the offset lookup hits the right character.
                x -= touchedView.getTotalPaddingLeft();
                y -= touchedView.getTotalPaddingTop();

                x += touchedView.getScrollX();
                y += touchedView.getScrollY();

                Layout layout = touchedView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                SpannableStringBuilder buffer = new SpannableStringBuilder(touchedView.getText());
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                long offsetTimestamp = System.currentTimeMillis() - touchStartTime;
                Log.d("click", " offsetTimestamp: " + offsetTimestamp + " hasDoubleClicked: " + hasDoubleClicked
                        + " link: " + (link == null || link.length == 0 ? "notlinked" : "linked"));
                // Only the first span at the offset is reported.
                if (link != null && link.length != 0 && offsetTimestamp < 300 && !hasDoubleClicked) {
                    textLinkClickListener.onTextLinkClick(touchedView, link[0]);
                    hasDoubleClicked = false;
                }

                touchStartTime = 0;
            }
            // Always consumes the event, so the TextView's own click and selection handling does
            // not run.
            return true;
        }

    };

    /**
     * Fires the long press only if 1000 ms have passed since the press, the press is still in
     * progress, and resetTouch has not cancelled it. A release sets touchStartTime to 0, which
     * blocks a late run. The item is found through the position tag set at bind time.
     */
    Runnable longClickRunnable = new Runnable() {

        @Override
        public void run() {

            if (System.currentTimeMillis() - touchStartTime >= 1000 && touchStartTime > 0 && !hasCancelTouched) {
                Log.d("TextViewLongClicked", "long clicked");

                // Long press action
                if (textViewLongClickListener != null) {
                    int position = (Integer)touchedView.getTag();
                    ChatMessageListItem item = ChatMessageAdapter.this.getItem(position);
                    textViewLongClickListener.itemLongClicked(item, System.currentTimeMillis(), touchStartTime);
                }
                touchStartTime = 0;
            }
        }
    };

    /**
     * Clears the gesture state. Setting hasCancelTouched blocks a pending long press until the
     * next release sets it false again.
     */
    public void resetTouch(){
        mCurrentDownEvent = null;
        hasDoubleClicked = false;
        hasCancelTouched = true;
        mPreviousUpEvent = null;
        touchStartTime = 0;
    }

    /**
     * A double tap needs the second press within 200 ms of the first release, and a squared
     * distance under 10000, that is, closer than 100 px. For example, a gap of 150 ms with dx 60
     * and dy 70 gives 3600 + 4900 = 8500, which is under 10000, so it is a double tap.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (secondDown.getEventTime() - firstUp.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
            final int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
            final int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
            return (deltaX * deltaX + deltaY * deltaY < 10000);
        }
        return false;
    }
}
