/*
 * Shows the user's conversation list, built in the background from the local message, contact,
 * app, salary and panel tables, and routes taps and long presses on its rows. A SessionLoader task
 * filters the stored sessions by type, swaps the report and notice rows for fixed template rows,
 * appends dynamic-panel rows, sorts by sticky value then time, and hands the result to the shared
 * SessionAdapter. A long press stores the pressed session in currentNeedDeletedSession, and the
 * popup's stick and delete actions act on it. The loader also computes msgNewCount for the host
 * badge. onCreateView must run before any refresh, because the loader's result step uses listView
 * and sessionAdapter.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.SessionAdapter;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SalaryAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.salary.Salary;
import com.minevex.qiwei.http.models.AppGetResponse;
import com.minevex.qiwei.http.models.ChatGroupSendRequest;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.dtr.zxing.activity.CaptureActivity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a MainActivity, because delete and reload both cast getActivity() to
 * it to refresh the bottom badge.
 */
public class SessionFragment extends ListFragment {
    /**
     * Request code sent with the staff picker in onShowAddGroupChat and matched in
     * onActivityResult; the picker is started from the fragment, so its result returns here.
     */
    public static final int RC_CREATE_GROUP = 1;
    /**
     * Set in onCreateView and used to build the panel and column intents in showDetailView.
     */
    private Context context;

    private RegProvider regProvider;
    private List<Session> sessions;
    private ListView listView;
    private SessionAdapter sessionAdapter;
    private View rootView;
    /**
     * At most one loader is kept; refreshSessions cancels it before starting a new one.
     */
    private SessionLoader sessionLoader;
    /**
     * Filled from the picker result's SELECTED_CORPID and used for every staff lookup in that
     * result.
     */
    private Corp selectCorp;

    /**
     * The session under the last long press; despite the name, the stick action uses it as well as
     * delete.
     */
    private Session currentNeedDeletedSession = null;// 当前列表中被长按的需要被删除的会话
    /**
     * Created on the first long press and reused afterwards, so its listeners read
     * currentNeedDeletedSession at click time instead of capturing a session.
     */
    private PopupWindow sessionOperationWindow = null;// 长按会话信息操作弹出窗口
    private FrameLayout popupWindowLayout;

    /**
     * Reads the SessionViewHolder from the row's tag, so the adapter must tag each row view with
     * it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            SessionAdapter.SessionViewHolder viewHolder = (SessionAdapter.SessionViewHolder) view.getTag();
            currentNeedDeletedSession = viewHolder.session;// 当前长按的会话
            if (sessionOperationWindow == null) {
                sessionOperationWindow = new PopupWindow(getActivity());
                sessionOperationWindow.setOutsideTouchable(true);
                sessionOperationWindow.setFocusable(true);

                popupWindowLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.session_operation_window, null);
                sessionOperationWindow.setContentView(popupWindowLayout);
                // A background drawable is what lets outside touches and the back key dismiss a
                // PopupWindow on older Android releases.
                sessionOperationWindow.setBackgroundDrawable(new BitmapDrawable());
                sessionOperationWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                sessionOperationWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                sessionOperationWindow.setAnimationStyle(R.style.anim_session_operation);

                // 准备事件
                popupWindowLayout.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {

                        if (sessionOperationWindow.isShowing()) {
                            sessionOperationWindow.dismiss();
                        }
                        return true;
                    }
                });

                // 置顶/取消置顶
                TextView sessionStickTextView = (TextView) popupWindowLayout.findViewById(R.id.sessionStickTextView);
                sessionStickTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onStickSession();
                        sessionOperationWindow.dismiss();
                    }
                });

                // 删除
                TextView sessionDeleteTextView = (TextView) popupWindowLayout.findViewById(R.id.sessionDeleteTextView);
                sessionDeleteTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onDeleteSession();
                        sessionOperationWindow.dismiss();
                    }
                });
            }
            // 置顶/取消置顶
            TextView sessionStickTextView = (TextView) popupWindowLayout.findViewById(R.id.sessionStickTextView);
            if (currentNeedDeletedSession.getIsSticky() > 0){
                sessionStickTextView.setText("取消置顶");
            } else {
                sessionStickTextView.setText("置顶消息");
            }

            // Keeps a second long press from showing the same popup again while it is open.
            if (!sessionOperationWindow.isShowing()) {
                // 显示窗口
                sessionOperationWindow.showAtLocation(listView, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
            // Returning true consumes the long press so onListItemClick does not also open the
            // session.
            return true;
        }
    };


    /**
     * The adapter is bound to the empty sessions list here; rows only appear once onResume starts
     * the loader.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.session, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        // The pause flags are pause-on-scroll false and pause-on-fling true, so image loading
        // stops only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ProviderFactory.getImageLoader(),
                false, true)); // 快速滑动时暂停加载图片
        regProvider = ProviderFactory.getRegProvider();
        context = getActivity();

        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(itemLongClickListener);

        sessions = new ArrayList<>();
        sessionAdapter = new SessionAdapter(getActivity(), R.layout.section_item, sessions);
        listView.setAdapter(sessionAdapter);
        return rootView;
    }

    /**
     * Clears the push notification and then chooses the target screen by session type: 0, 1 and 9
     * open the chat, 8 the corp message list, 5 the salary password screen, 10 a dynamic panel,
     * and any other type a column list.
     */
    private void showDetailView(int position) {
        // 取消通知栏上的新消息通知
        NotificationManager mNotificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(PushService.NOTIFICATION_ID);

        if (sessionAdapter != null) {
            Session session = sessionAdapter.getItem(position);
            int sessionType = session.getSessionType();
            if (sessionType == 0 || sessionType == 1
                    || sessionType == 9) {
                // C2C聊天，群聊，临时单聊
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChatActivity.class);
                Bundle data = new Bundle();
                data.putParcelable(ChatActivity.SESSION_EXTRA, session);
                intent.putExtras(data);
                startActivity(intent);
            } else if (sessionType == 8) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CorpMsgListActivity.class);
                Bundle data = new Bundle();
                data.putString(CorpMsgListActivity.CORPID, session.getCorpId());
                data.putInt(CorpMsgListActivity.SESSION_TYPE, session.getSessionType());
                intent.putExtras(data);
                startActivity(intent);
            } else if (sessionType == 5) {
                // 我的工资单
                Intent intent = new Intent();
                intent.setClass(getActivity(), SalaryPasswordActivity.class);
                // This is started from the activity, so the result for RC_SALARY_PASSWORD goes to the
                // host activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, MainActivity.RC_SALARY_PASSWORD);
            } else if (sessionType == 10) {
                // 动态面板
				long panelId = Long.valueOf(session.getSid());

                Bundle bundle = new Bundle();
                bundle.putLong(DynamicPanelActivity.CURRENT_PANEL_ID, panelId);
                Intent intent = new Intent();
                intent.setClass(context, DynamicPanelActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
				// 其它栏目入口
				Long columnId = Long.valueOf(session.getSid());

				Bundle bundle = new Bundle();
				bundle.putString(ColumnListActivity.COLUMN_CORP_ID,session.getCorpId());
				bundle.putLong(ColumnListActivity.COLUMN_ID, columnId);
                bundle.putString(ColumnListActivity.COLUMN_TITLE, session.getTitle());
				bundle.putInt(ColumnListActivity.SESSION_TYPE,session.getSessionType());
				Intent intent = new Intent();
				intent.setClass(context, ColumnListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
        }
    }

    /**
     * First visible row and its pixel offset, saved on each tap and restored after the next
     * reload, so returning from a detail screen keeps the scroll position.
     */
    private int curTopPosition = 0;
    private int curTop = 0;

    /**
     * Zeroing both makes the next reload scroll the list back to the first row.
     */
    public void listPopToUp() {
        curTopPosition = 0;
        curTop = 0;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        showDetailView(position);

        // 存已经显示列表的state
        curTopPosition = listView.getFirstVisiblePosition();
        curTop = listView.getChildAt(0).getTop();

    }

    @Override
    public void onResume() {
        super.onResume();

        // 刷新列表
        refreshSessions();
        Log.d("SessionFragment", "onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * cancel(true) stops an older task from reaching onPostExecute, because a cancelled AsyncTask
     * calls onCancelled instead, so a stale result never replaces a newer one.
     */
    public void refreshSessions() {

        if (sessionLoader != null) {
            sessionLoader.cancel(true);
            sessionLoader = null;
        }
        sessionLoader = new SessionLoader();
        sessionLoader.execute();
    }

    /**
     * Group creation needs at least one corp: with corps the staff picker opens in join-group mode
     * with all corps, and with none an alert is shown; any exception ends the method without
     * showing anything.
     */
    public void onShowAddGroupChat() {
        try {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            List<Corp> corpList = contactAO.getCorpList();

            if (corpList.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), StaffSearchActivity.class);

                Bundle data = new Bundle();
                data.putInt(StaffSearchActivity.SEARCH_TYPE, StaffSearchActivity.STAFF_SEARCH_JOIN_GROUP);
                data.putParcelableArrayList(StaffSearchActivity.SAME_CORPS_EXTRA, (ArrayList<Corp>) corpList);
                data.putString(StaffSearchActivity.COME_IN_ACTIVITY, new String("SessionFragment"));
                intent.putExtras(data);
                startActivityForResult(intent, RC_CREATE_GROUP);
            } else {
                Dialogs.textAlert(getActivity(), "请至少加入一个团队", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles only RC_CREATE_GROUP with RESULT_OK: it resolves each picked id to a staff in the
     * chosen corp, opens the group preview when two or more resolve, opens a single chat when one
     * does, and does nothing when none do.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Created before the request check, so it is built for every result that reaches this
        // fragment.
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        if (requestCode == RC_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            ArrayList<String> staffIds = data.getStringArrayListExtra(StaffSearchActivity.SELECTED_STAFF_IDS_EXTRA);
            String selectCorpId = data.getStringExtra("SELECTED_CORPID");
            selectCorp = contactAO.getSingleCorp(selectCorpId);
            if (staffIds.size() > 0) {
                List<String> staffIdList = new ArrayList<>();
                List<ChatGroupSendRequest.uInfo> uInfolistInfos = new ArrayList<>();
                for (int i = 0; i < staffIds.size(); i++) {
                    String selectId = staffIds.get(i);
                    ChatGroupSendRequest.uInfo user = new ChatGroupSendRequest.uInfo();
                    try {
                        Staff selectStaff = contactAO
                                .getSingleStaff(selectCorp.getCorpId(), selectId);
                        // Ids whose staff is missing, or whose lookup throws, are skipped, so the
                        // resolved count can be lower than the number picked.
                        if (selectStaff != null) {
                            user.setUid(selectStaff.getId());
                            user.setUname(selectStaff.getName());
                            uInfolistInfos.add(user);
                            staffIdList.add(selectId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Example: picks a and b both resolve, so the list becomes the own uid, then a and
                // b, and is passed to the preview screen as one string.
                if (uInfolistInfos.size() >= 2) {
                    // 进入预览
                    String myselfId = regProvider
                            .getString("uid");
                    // The user's own uid is placed first so the preview receives the creator ahead
                    // of the picked members.
                    staffIdList.add(0, myselfId);
                    String staffIdStr = "";
                    if (staffIdList.size() > 0) {
                        staffIdStr = StringUtils.listToString(staffIdList);
                    }
                    Bundle putData = new Bundle();
                    putData.putString(AddStaffChatPreviewActivity.SELECTED_CORPID, selectCorp.getCorpId());
                    putData.putString(AddStaffChatPreviewActivity.SELECTED_STAFFS, staffIdStr);
                    putData.putInt(AddStaffChatPreviewActivity.SELECTED_OPERTYPE, 11);
                    List<Corp> allCorpList = contactAO.getCorpList();
                    putData.putParcelableArrayList(AddStaffChatPreviewActivity.SAME_CORPS_EXTRA, (ArrayList<Corp>) allCorpList);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AddStaffChatPreviewActivity.class);
                    intent.putExtras(putData);
                    startActivity(intent);

                } else if (uInfolistInfos.size() == 1) {
                    // 单聊
                    try {
                        // Looks the single resolved member up again by the uid stored in its uInfo
                        // entry.
                        Staff currentStaff = contactAO
                                .getSingleStaff(selectCorp.getCorpId(),
                                        uInfolistInfos.get(0).getUid());
                        if (currentStaff != null) {
                            dealSingleChat(currentStaff);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Bit 0 of the staff state selects the route: state 3 gives 3 & 1 = 1 and opens an in-app C2C
     * chat with a new Session holding only the sid and type 0, while state 2 gives 0 and opens an
     * SMS compose screen to the staff phone with a preset text.
     */
    private void dealSingleChat(Staff currentStaff) {
        if ((currentStaff.getState() & 1) == 1) {
            Bundle data = new Bundle();
            Session session = new Session();
            session.setSid(currentStaff.getId());
            session.setSessionType(0); // 会话类型：C2C聊天
            data.putParcelable(ChatActivity.SESSION_EXTRA, session);
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        } else {
            // The smsto URI plus the sms_body extra is the standard way to prefill a message in
            // the platform's SMS app.
            Uri uri = Uri.parse("smsto:" + currentStaff.getPhone());
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            sendIntent.putExtra("sms_body", getString(R.string.msg_send_sms_content));
            startActivity(sendIntent);

        }
    }
    // 扫码入口
    public void onScanCodeClicked() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), CaptureActivity.class);
        // As with the salary screen, the result for RC_SCAN_CODE goes to the host activity, not to
        // this fragment.
        getActivity().startActivityForResult(intent, MainActivity.RC_SCAN_CODE);
    }

    /**
     * Deleting leaves the session row in the database: the session is marked read, its sticky
     * value is set to -1 and its adapter row is removed, and the loader hides report, notice and
     * panel rows whose sticky value is below 0.
     */
    public void onDeleteSession() {
        int sessionType = currentNeedDeletedSession.getSessionType();
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        if (sessionType == 0
                || sessionType == 1
                || sessionType == 9) {
            // C2C聊天/群聊/临时单聊
            messageAO.setAllMessageReadOfSession(currentNeedDeletedSession.getCorpId(),
                    currentNeedDeletedSession.getSid());
        }
        if (sessionType == 8) {
            // 审批流，消息置为已读
            messageAO.setWorkflowMessageRead(
                    currentNeedDeletedSession.getCorpId(),
                    Tools.getChatTypeBySessionType(sessionType));

            //将审批流sticky设为-1
            messageAO.updateWorkflowSessionStickyByCorpId(currentNeedDeletedSession.getCorpId(),-1);
        }
        // Checked by sid regardless of type: all salary records and the type-6 session with this
        // sid are deleted, so the loader's salary count becomes 0 and the row is not rebuilt.
        if (currentNeedDeletedSession.getSid().equals("-10000000003")) {
            // 移除所有工资条
            SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
            salaryAO.deleteSalary();
            messageAO.deleteSessionBySidAndSessionType(
                    currentNeedDeletedSession.getSid(),
                    6);
        }
        // Types 6, 2 and 3 mark every app entry of the column whose id is this sid as read.
        if (sessionType == 6
                || sessionType == 2
                || sessionType == 3) {

            // 将通知以及汇报都置为已读
            AppAO appAO = new AppAO(ProviderFactory.getConn());
            appAO.setAppIsReadByColumnId(currentNeedDeletedSession.getSid());
        }

        // Applied to every type, so each deleted session ends with sticky -1.
        messageAO.updateSessionSticky(currentNeedDeletedSession.getSid(), currentNeedDeletedSession.getCorpId(), -1);

        sessionAdapter.deleteSession(currentNeedDeletedSession.getSid(),
                currentNeedDeletedSession.getSessionType());

        //刷新底部导航栏和角标
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.BindNewMessageCount();
    }

    /**
     * Toggles pinning: unpinning sets sticky to 0, and pinning sets it to the current maximum plus
     * one, so with a maximum of 3 the session gets 4 and sorts above every earlier pin.
     */
    public void onStickSession() {
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        if (currentNeedDeletedSession.getIsSticky() > 0) {
            // 已置顶，取消置顶
            messageAO.updateSessionSticky(currentNeedDeletedSession.getSid(), currentNeedDeletedSession.getCorpId(), 0);

            sessionAdapter.cancelSessionSticky(currentNeedDeletedSession.getSid(),
                    currentNeedDeletedSession.getSessionType());
        } else {
            // 未置顶，置顶
            int maxSticky = messageAO.getMaxSessionSticky();
            messageAO.updateSessionSticky(currentNeedDeletedSession.getSid(), currentNeedDeletedSession.getCorpId(), maxSticky+1);

            sessionAdapter.setSessionSticky(currentNeedDeletedSession.getSid(),
                    currentNeedDeletedSession.getSessionType(), maxSticky+1);
        }
    }

    /**
     * doInBackground only reads the database and builds the list; onPostExecute then updates the
     * adapter and the badge on the UI thread.
     */
    private class SessionLoader extends AsyncTask<Object, Object, List<Session>> {
        @Override
        protected List<Session> doInBackground(Object... params) {

            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());

            // Every stored session is filtered according to its type before anything is shown.
            List<Session> sessions = messageAO.getAllSession();
            List<Session> needShowSessions = new ArrayList<>();
            for (int i = 0; i < sessions.size(); i++) {
                Session session = sessions.get(i);
                int sessionType = session.getSessionType();

                if (sessionType == 0
                        || sessionType == 1
                        || sessionType == 9) {
                    // C2C聊天/群聊/临时单聊
                    if (messageAO.getMessageCountOfSessionBySid(session.getSid()) > 0) {
                        if (sessionType == 0) {
                            // 代表人与人的聊天，要进行过滤
                            ContactAO contactAO = new ContactAO(
                                    ProviderFactory.getConn());
                            Staff staff = contactAO.getSingleStaff("",
                                    session.getSid());
                            if (staff != null) {
                                needShowSessions.add(session);
                            }
                        } else {
                            needShowSessions.add(session);
                        }
                    }
                } else if (sessionType == 8) {
                    // 审批流
                    if (messageAO.getWorkflowSessionCountByCorpId(session.getSid()) > 0) {
                        Session workflowSession = messageAO
                                .getLatestWorkflowSessionByCorpId(session.getSid());

                        session.setLastContent(workflowSession.getLastContent());
                        session.setLastTimestamp(workflowSession.getLastTimestamp());
                        int unReadCount = messageAO
                                .getUnReadMessageCountOfWorkflowSession(session
                                        .getSid());
                        session.setNewMsgCount(unReadCount);
                        needShowSessions.add(session);
                    }
                } else {
                    // Every other type treats its sid as a numeric column id.
                    AppAO appAO = new AppAO(ProviderFactory.getConn());
                    String corpId = session.getCorpId();
                    Long columnId = Long.valueOf(session.getSid());

                    int msgCount = 0;

                    // 通知大全、工作报告、工资条 特殊处理
                    if (columnId != -10000000001L
                        && columnId != -10000000002L
                        && columnId != -10000000003L) {
                        msgCount = appAO.getAppInfoBySenderAndColumnId(corpId, columnId).size();
                    }
                    else{
                        // 查工资单
                        if(columnId == -10000000003L){
                            SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
                            msgCount = salaryAO.getAllSalary().size();
                        }else{
                            msgCount = appAO.getAppInfoListByColumnId(columnId).size();
                            if (msgCount == 0 && columnId == -10000000001L) {
                                msgCount = 1; // 默认插入通知大全头消息
                            }
                        }
                    }

                    // Column -10000000001 never sets needShowSession here, so its row only appears
                    // through the notice template added further down.
                    if (msgCount > 0) {
                        boolean needShowSession = false;
                        if (columnId != -10000000001L
                                && columnId != -10000000003L
                        ) {
                            AppInfo appInfo = appAO
                                    .getLatestAppInfoByColumnId(columnId);
                            if (appInfo != null) {
                                // The entry's content is JSON for AppGetResponse.PublishInfo, and
                                // its title becomes the row preview.
                                String tContent = ProviderFactory.getGson().fromJson(appInfo.getContent(),
                                                AppGetResponse.PublishInfo.class).getTitle();
                                session.setLastContent(tContent);
                                session.setLastTimestamp(appInfo.getSendtime());
                                needShowSession = true;
                            }
                        }
                        if (columnId == -10000000003L) {
                            SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
                            Salary salary = salaryAO.getLatestSalary();
                            if (salary != null) {
                                session.setLastContent(salary.getTitle());
                                session.setLastTimestamp(salary.getCreatetime());
                                needShowSession = true;
                            }
                        }
                        if (needShowSession) {
                            needShowSessions.add(session);
                        }
                    }
                }
            }

            // The loop overwrites these indexes, so each one keeps the last type-2 or type-3 row
            // in the list, or stays -1.
            int appIndex = -1;
            int reportIndex = -1;

            // 对工作报告和通知大全进行相应处理
            for (int i = 0; i < needShowSessions.size(); i++) {
                int sessionType = needShowSessions.get(i).getSessionType();
                if (sessionType == 2) {
                    appIndex = i;
                }
                if (sessionType == 3) {
                    reportIndex = i;
                }
            }


            // Removing the report row shifts later rows down by one: with the report at 1 and the
            // notice at 4, the notice index becomes 3.
            if (reportIndex != -1) {
                needShowSessions.remove(reportIndex);
                // 移除后后面的元素前移一位
                if (appIndex > reportIndex) {
                    appIndex--;
                }
            }

            // A template report row, taking the stored row's sticky value, is appended only when
            // the stored row exists with sticky 0 or above, so a deleted report row (sticky -1)
            // stays hidden.
            Session dbReportSession = messageAO.getSessionBySidAndSessionType("-10000000002", 3);
            if (dbReportSession != null && dbReportSession.getIsSticky() >= 0) {
                Session reportSession = Tools.getReportSession();
                reportSession.setIsSticky(dbReportSession.getIsSticky());
                needShowSessions.add(reportSession);
            }

            // Running after the append is valid because the appended row sits at the end and does
            // not move the adjusted index.
            if (appIndex != -1) {
                needShowSessions.remove(appIndex);
            }
            // 通知栏目
            Session noteSession = messageAO.getSessionBySidAndSessionType("-10000000001", 2);
            if (noteSession != null && noteSession.getIsSticky() >= 0) {
                Session postSession = Tools.getPublicationSession();
                postSession.setIsSticky(noteSession.getIsSticky());
                needShowSessions.add(postSession);
            }

            // 动态面板
            int dpUnread = 0;
            List<Session> panelSessions = messageAO.getSessionsBySessionType(10);
            if (panelSessions.size()>0){
                DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(ProviderFactory.getConn());
                for (Session tSession : panelSessions) {
                    if (tSession.getIsSticky() >= 0) {
                        long panelId = Long.parseLong(tSession.getSid());
                        if (dynamicPanelsAO.getAllPanelsByPanelId(panelId).size() > 0) {
                            needShowSessions.add(tSession);
                            dpUnread = dpUnread + tSession.getNewMsgCount();
                        }
                    }
                }
            }


            // 按置顶和时间排序
            List<Session> tempNeedShowSessions = new ArrayList<>();
            for (Session session : needShowSessions) {
                int index = -1;
                for (int i = 0; i < tempNeedShowSessions.size(); i++) {
                    Session tempSession = tempNeedShowSessions.get(i);
                    if (session.getIsSticky() > tempSession.getIsSticky()) {
                        index = i;
                        break;
                    } else if (session.getLastTimestamp() > tempSession.getLastTimestamp() && session.getIsSticky() >= tempSession.getIsSticky()) {
                        index = i;
                        break;
                    }
                }
                // When no earlier position fits, the session goes to the end, so rows with equal
                // sticky value and time keep their loading order.
                if (index >= 0) {
                    tempNeedShowSessions.add(index, session);
                } else {
                    tempNeedShowSessions.add(session);
                }
            }
            needShowSessions = tempNeedShowSessions;

            // 设置未读消息总数，减去动态的未读数
            msgNewCount = 0;
            for (Session session : needShowSessions) {
                msgNewCount = msgNewCount + session.getNewMsgCount();
            }
            msgNewCount = msgNewCount - dpUnread;


            return needShowSessions;
        }

        /**
         * Any exception is absorbed here; if the fragment is no longer attached, getActivity()
         * returns null and the badge call throws into this catch.
         */
        @Override
        protected void onPostExecute(List<Session> result) {

            try {
                sessionAdapter.updateSessions(result);

                // The saved position is clamped to the last row: a saved row 12 with only 8 rows
                // selects row 7 at the saved offset.
                if (curTopPosition >= 0) {
                    if (curTopPosition <= sessionAdapter.getCount() - 1) {
                        listView.setSelectionFromTop(curTopPosition, curTop);
                    } else {
                        listView.setSelectionFromTop(sessionAdapter.getCount() - 1, curTop);

                    }
                }

                //刷新底部导航栏和角标
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.BindNewMessageCount();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Written by each loader run and 0 until the first run finishes; the adapter update and badge
     * refresh follow in onPostExecute.
     */
    private int msgNewCount = 0;

    /**
     * Returns the unread total of the last finished load, panel unread already subtracted.
     */
    public int getMsgNewCount() {
        return msgNewCount;
    }
}
