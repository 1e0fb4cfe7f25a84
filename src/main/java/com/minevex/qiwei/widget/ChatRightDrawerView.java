/*
 * Backs the right-hand drawer of a chat screen. It inflates a layout holding a
 * ContactChatDetailView, hands that view the current session, and serves as that view's operation
 * listener and as the staff adapter's phone-icon listener. Each user action coming from the detail
 * view is either confirmed in an AlertDialog or turned straight into a request object, then
 * forwarded to one HttpOperateListener, which does the network or navigation work. init must run
 * before any callback, because the callbacks read the session, session id and session type it
 * stores. The update and reload methods pass results from the host back into the detail view.
 */
package com.minevex.qiwei.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.activity.StaffSearchActivity;
import com.minevex.qiwei.adapter.ChatStaffAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpQuicklyReply;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.ChatGroupSendRequest;
import com.minevex.qiwei.http.models.SessionNoPushRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChatRightDrawerView extends LinearLayout
        implements ContactChatDetailView.contactOperateListener, ChatStaffAdapter.TelIconClickListener {
    private Context curContext;
    private ContactChatDetailView contactChatDetailView;
    private RegProvider regProvider;
    /**
     * Session id copied from the session in init; it targets the no-push request and the staff and
     * corp lookups.
     */
    private String sid;
    /**
     * Staff matching the session id, looked up only for session type 0; it keeps its previous
     * value when the lookup finds nobody.
     */
    private Staff currentStaff;
    private Session currentSession;
    private int sessionType;
    /**
     * Last no-push code sent: 2 when changePush got true, 1 when it got false.
     */
    private int disturb;
    /**
     * Receives every forwarded action; each call site checks it for null, so actions are dropped
     * until setHttpOperateListener has run.
     */
    private HttpOperateListener httpOperateListener;

    public ChatRightDrawerView(Context context) {
        super(context);
        InitView(context);
    }

    public ChatRightDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so the findViewById
     * below only finds the detail view after the inflate call.
     */
    private void InitView(Context context) {
        curContext = context;
        regProvider = ProviderFactory.getRegProvider(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_right_drawer, this);
        contactChatDetailView = (ContactChatDetailView) findViewById(R.id.contactDetailView);
    }

    public void init(Session session) {
        currentSession = session;
        sid = currentSession.getSid();
        sessionType = currentSession.getSessionType();
        contactChatDetailView.setVisibility(VISIBLE);
        // Only session types 0, 1, 8 and 9 get their detail view filled; for any other type the
        // detail view is made visible but left as it was.
        if (sessionType == 0 || sessionType == 1
                || sessionType == 9 || sessionType == 8) {
            contactChatDetailView.InitInfo(currentSession, this, this);
        }
        if (sessionType == 0) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // The empty first argument and the sid as staff id mean the one-to-one session id is
            // looked up as the other staff member's id.
            Staff clickStaff = contactAO.getSingleStaff("", currentSession.getSid());
            if (clickStaff != null) {
                currentStaff = clickStaff;
            }
        }
    }

    /**
     * 获得相同的企业（会话）
     */
    private List<Corp> getSameCorps() {
        List<Corp> result = new ArrayList<Corp>();
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        // Type 1 yields a one-element list with the session's corp; every other type asks which
        // corps the staff with this sid belongs to.
        if (sessionType == 1) {
            // 群聊
            Corp corp = contactAO.getSingleCorp(currentSession.getCorpId());
            result.add(corp);
        } else {
            // 单聊
            result = contactAO.getCorpListOfStaffIn(sid);
        }
        return result;
    }

    @Override
    public void telIconClick(String phoneStr) {
        // phoneStr must be non-null; the value "0" gets an information dialog with no dial button
        // instead of the dial prompt.
        if (!phoneStr.equals("0")) {
            AlertDialog.Builder telBuilder = new AlertDialog.Builder(getContext());
            telBuilder.setMessage(phoneStr);
            telBuilder.setPositiveButton(R.string.msg_dialing, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener field is read when the button is pressed, not when the dialog
                    // is built, so a listener set in between is the one used.
                    if (httpOperateListener != null) {
                        httpOperateListener.dialTel(phoneStr);
                    }
                }
            });
            telBuilder.setNegativeButton(R.string.msg_cancel, null);
            telBuilder.create().show();
        } else {
            AlertDialog.Builder telnull = new AlertDialog.Builder(getContext());
            telnull.setTitle(R.string.title_info);
            telnull.setMessage("暂无号码，不能拨打电话！");
            telnull.create().show();
        }
    }

    @Override
    public void changePush(boolean b) {
        // Maps the switch to the request's type code, true to 2 and false to 1; the same code is
        // also passed to the listener.
        if (b) {
            disturb = 2;
        } else {
            disturb = 1;
        }
        SessionNoPushRequest sessionRequest = new SessionNoPushRequest();
        // The stored token goes with the request, and the sid from init names the session it
        // applies to.
        sessionRequest.setToken(regProvider.getString("token"));
        sessionRequest.setType(disturb);
        sessionRequest.setSid(sid);
        if (httpOperateListener != null) {
            httpOperateListener.sessionNoPushHttp(sessionRequest, disturb);
        }
    }

    @Override
    public void addStaff() {
        // 单聊
        if (sessionType == 0) {
            List<Corp> sameCorps = getSameCorps();
            // Staff search opens only when at least one corp is found, so a contact who shares no
            // corp produces no intent.
            if (sameCorps != null && sameCorps.size() > 0) {
                // StaffSearchActivity.existsStaffs is a static list shared with the search screen,
                // and it is filled before the intent is handed on.
                StaffSearchActivity.existsStaffs.add(currentStaff);
                Intent intent = new Intent();
                intent.setClass(getContext(), StaffSearchActivity.class);
                Bundle mbundle = new Bundle();
                // The cast needs the returned list to be an ArrayList at run time; otherwise a
                // ClassCastException is thrown here.
                mbundle.putParcelableArrayList("samecorps_extra", (ArrayList<Corp>) sameCorps);
                mbundle.putInt("search_type", -3);
                intent.putExtras(mbundle);
                if (httpOperateListener != null) {
                    httpOperateListener.addStaff(0, intent);
                }
            }
        } else if (sessionType == 1) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            Corp joinChatSelectedCorp = contactAO.getSingleCorp(currentSession.getCorpId());
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            List<Staff> staffInfoList = messageAO.getAllStaffsOfGroupSession(sid, currentSession.getCorpId());
            for (int i = 0; i < staffInfoList.size(); i++) {
                // Every group member except the signed-in user, matched against the stored uid, is
                // added to the shared list.
                if (!(staffInfoList.get(i).getId().equals(regProvider.getString("uid")))) {
                    StaffSearchActivity.existsStaffs.add(staffInfoList.get(i));
                }
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), StaffSearchActivity.class);
            Bundle mbundle = new Bundle();
            mbundle.putParcelable("corp_extra", joinChatSelectedCorp);
            mbundle.putInt("search_type", -3);
            intent.putExtras(mbundle);
            if (httpOperateListener != null) {
                httpOperateListener.addStaff(1, intent);
            }
        }
    }

    @Override
    public void changeTitle() {
        if (httpOperateListener != null) {
            httpOperateListener.changeTitle();
        }
    }

    @Override
    public void dealQuiteGroupChat(final int needSaveMessage) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        String data = getResources().getString(R.string.msg_quite_group_chat_title);
        mBuilder.setTitle(R.string.title_alert).setMessage(data).setNegativeButton(R.string.msg_cancel,
                null).setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (httpOperateListener != null) {
                    httpOperateListener.exitGroup(needSaveMessage);
                }
            }
        }).show();
    }

    @Override
    public void dealAuthorPower(int groupEvent, int addAttendees) {
        // Bitwise OR merges the two permission flags into one value, e.g. groupEvent 1 and
        // addAttendees 2 give 3; a flag of 0 adds nothing.
        int authorPower = groupEvent | addAttendees;
        ChatGroupSendRequest chatGroupSendRequest = new ChatGroupSendRequest();
        chatGroupSendRequest.setFrom(regProvider.getString("token"));
        chatGroupSendRequest.setAuthorPower(authorPower);
        chatGroupSendRequest.setSid(currentSession.getSid());
        // The message type 16 set here is passed again as the listener's type argument, so one
        // listener method can tell the request kinds apart.
        chatGroupSendRequest.setMsgType(16);
        chatGroupSendRequest.setCorpId(currentSession.getCorpId());
        if (httpOperateListener != null) {
            httpOperateListener.ChatGroupSendHttp(chatGroupSendRequest, 16);
        }
    }

    @Override
    public void showDetail(Staff clickStaff) {
        if (httpOperateListener != null) {
            httpOperateListener.showDetail(clickStaff);
        }
    }

    @Override
    public void deleteGroupStaff(final Staff staff) {
        AlertDialog.Builder removeMemberBuilder = new AlertDialog.Builder(getContext());
        String dateString = getResources().getString(R.string.group_remove_staff);
        // The resource string is used as a format pattern with the staff name as its argument.
        dateString = String.format(dateString, staff.getName());
        removeMemberBuilder.setTitle(R.string.title_info).setMessage(dateString).setNegativeButton(R.string.msg_cancel,
                null).setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatGroupSendRequest sendRequest = new ChatGroupSendRequest();
                sendRequest.setFrom(regProvider.getString("token"));
                sendRequest.setSid(currentSession.getSid());
                LinkedList<Long> targets = new LinkedList<>();
                // The staff id must parse as a long; otherwise Long.parseLong throws
                // NumberFormatException inside the click handler and no request is sent.
                targets.add(Long.parseLong(staff.getId()));
                sendRequest.setTargets(targets);
                // Type 17 is set on the request and passed as the listener's type, the same
                // pairing dealAuthorPower uses with 16.
                sendRequest.setMsgType(17);
                sendRequest.setCorpId(currentSession.getCorpId());
                if (httpOperateListener != null) {
                    httpOperateListener.ChatGroupSendHttp(sendRequest, 17);
                }
            }
        }).show();
    }

    @Override
    public void showWorkflowDetail(long wfiId) {
        if (httpOperateListener != null) {
            httpOperateListener.showWorkflowDetail(wfiId);
        }
    }

    /**
     * Callbacks the host implements; this class calls them only after a null check on its listener
     * field.
     */
    public interface HttpOperateListener {
        void dialTel(String phoneStr);

        void sessionNoPushHttp(SessionNoPushRequest sessionRequest, int disturb);

        /**
         * flag is 0 for a one-to-one session and 1 for a group, matching the branch in addStaff
         * that built the intent.
         */
        void addStaff(final int flag, final Intent intent);

        void changeTitle();

        void exitGroup(int needSaveMessage);

        /**
         * Type repeats the request's message type, 16 or 17 when called from this class.
         */
        void ChatGroupSendHttp(ChatGroupSendRequest noticeRequest, int Type);

        void showWorkflowDetail(long wfiId);

        void quickReply(final CorpQuicklyReply quickReply);

        void showDetail(final Staff clickStaff);
    }

    public void setHttpOperateListener(HttpOperateListener httpOperateListener) {
        this.httpOperateListener = httpOperateListener;
    }

    /**
     * This and the following update and reload methods only delegate to the private detail view,
     * so the host can refresh it without holding it.
     */
    public void updatePush(boolean isSessioNoPush) {
        contactChatDetailView.changePush(isSessioNoPush);
    }

    public void updateCheckEnable() {
        contactChatDetailView.setCheckedEnable();
    }

    public void updateStaff() {
        contactChatDetailView.delStaff();
    }

    public void updateCustomerInfo(boolean flag) {

    }

    public void reloadGroupStaffs() {
        contactChatDetailView.loadGroupStaffs();
    }

    public List<String> getStaffIds() {
        return contactChatDetailView.getStaffIds();
    }

}
