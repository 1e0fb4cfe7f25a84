/*
 * Builds the settings panel for one chat session. It inflates its layout first. InitInfo must run
 * before anything reads the session; it picks which sections appear from the session type (0, 1, 8
 * or 9), sets the push and group permission checkboxes from stored data, and starts loading the
 * member list. Member lists for types 1, 8 and 9 are fetched on a background AsyncTask and shown
 * through a ChatStaffAdapter, with the current user in row 0. User actions are not applied here;
 * they go to a contactOperateListener, and the host reports results back through changePush,
 * setCheckedEnable and delStaff.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.ChatStaffAdapter;
import com.minevex.qiwei.adapter.ChatStaffAdapter.StaffInfoViewHolder;
import com.minevex.qiwei.adapter.ChatStaffAdapter.TelIconClickListener;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.GroupSessionInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;

import java.util.ArrayList;
import java.util.List;

public class ContactChatDetailView extends LinearLayout implements
        OnClickListener {
    /**
     * Receives every user action from this panel; when it is null, clicks, long presses and
     * checkbox changes do nothing beyond the checkbox's own toggle.
     */
    private contactOperateListener operateListener;
    private LinearLayout showWorkflowDetailFrame;
    private LinearLayout titleFrame;
    private LinearLayout exitGroupFrame;
    private CheckBox nopushCheckbox;
    private CheckBox groupEventCheckbox;
    private TextView staffNumeHintView;
    private NoScrollListView staffListView;
    private LinearLayout addStaffsFrame;
    private TextView exitSavemsg;
    private TextView exitClearmsg;
    /**
     * Copied from the session in InitInfo and read by InitStaffs and by the background loader to
     * choose how members are fetched.
     */
    private int sessionType;
    /**
     * The member load in flight, if any; loadGroupStaffs cancels it before starting another.
     */
    private ChatGroupAddLoader chatGroupAddLoader;
    private Context curContext;
    private ChatStaffAdapter chatStaffAddAdapter;
    private Session currentSession;
    private GroupSessionInfo groupSessionInfo;
    private LinearLayout groupAuthorPowerContainer;
    private CheckBox addAttendeesCheckbox;
    private RegProvider regProvider;
    /**
     * The current user's id, read from the registration provider under "uid"; it is compared with
     * the group creator and used to put the user at the top of the list.
     */
    private String myselfId;
    private TelIconClickListener telIconClickListener;
    /**
     * Row index of the last long press, or -1 before any; delStaff removes this row, so it must be
     * set before delStaff is called.
     */
    private int prepareDelPos = -1;

    public ContactChatDetailView(Context context) {
        super(context);
        InitView(context);
    }

    public ContactChatDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    /**
     * Inflates the layout into this view, looks up the child views InitInfo needs, and wires the
     * click and list listeners. Session data is not available yet, so nothing here reads
     * currentSession until a row is actually pressed.
     */
    private void InitView(Context context) {
        this.curContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.contact_chat_detail, this);
        titleFrame = (LinearLayout) this.findViewById(R.id.changeTitleFrame);
        titleFrame.setOnClickListener(this);
        nopushCheckbox = (CheckBox) this.findViewById(R.id.allPushEventCheckbox);
        groupAuthorPowerContainer = (LinearLayout) this.findViewById(R.id.groupAuthorPowerContainer);
        groupEventCheckbox = (CheckBox) this.findViewById(R.id.groupEventCheckbox);
        addAttendeesCheckbox = (CheckBox) this.findViewById(R.id.addAttendeesCheckbox);
        staffNumeHintView = (TextView) this.findViewById(R.id.staffNumHint);
        staffListView = (NoScrollListView) this
                .findViewById(R.id.staffListViews);
        staffListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows carry their Staff through the adapter's view holder tag; rows without a tag
                // are ignored.
                StaffInfoViewHolder viewHolder = (StaffInfoViewHolder) view.getTag();
                if (viewHolder != null) {
                    Staff clickStaff = viewHolder.staff;
                    if (operateListener != null) {
                        operateListener.showDetail(clickStaff);
                    }
                }
            }
        });
        staffListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The press is consumed for any row with a holder, even when no delete is
                // requested; it returns false only when the row has no tag.
                boolean isClicked = true;
                // Recorded before any check, so a later delStaff removes whatever row was pressed
                // last.
                prepareDelPos = position;
                StaffInfoViewHolder viewHolder = (StaffInfoViewHolder) view
                        .getTag();
                if (viewHolder != null) {
                    Staff clickStaff = viewHolder.staff;
                    int sessionType = currentSession.getSessionType();
                    if (operateListener != null) {
                        // Only ordinary group sessions (type 1) allow removal, and only when the
                        // current user created the group. Row 0 is always the current user because
                        // the loaders insert them there, so position 0 is skipped.
                        if (sessionType == 1) {
                            // 可删除的位置必须大于0 --自己不能删除
                            if (position > 0
                                    && groupSessionInfo.getCreator().equals(myselfId)) {
                                operateListener.deleteGroupStaff(clickStaff);
                                return true;
                            }
                        }
                    }
                } else {
                    isClicked = false;
                }
                return isClicked;
            }
        });
        addStaffsFrame = (LinearLayout) this.findViewById(R.id.addStaffsFrame);
        addStaffsFrame.setOnClickListener(this);
        exitGroupFrame = (LinearLayout) this.findViewById(R.id.exitGroupFrame);
        exitSavemsg = (TextView) this.findViewById(R.id.exit_save_message);
        exitSavemsg.setOnClickListener(this);
        exitClearmsg = (TextView) this.findViewById(R.id.exit_clear_message);
        exitClearmsg.setOnClickListener(this);
        showWorkflowDetailFrame=(LinearLayout)this.findViewById(R.id.showWorkflowDetailFrame);
        showWorkflowDetailFrame.setOnClickListener(this);
    }

    // 初始化基础信息
    public void InitInfo(Session session,
            contactOperateListener listener,TelIconClickListener telClickListener) {
        this.currentSession = session;
        this.operateListener = listener;
        this.telIconClickListener=telClickListener;
        sessionType = currentSession.getSessionType();
        regProvider = ProviderFactory.getRegProvider(curContext);
        myselfId=regProvider.getString("uid");
        if (sessionType == 0) {
            titleFrame.setVisibility(View.GONE);
            groupAuthorPowerContainer.setVisibility(View.GONE);
            exitGroupFrame.setVisibility(View.GONE);
            showWorkflowDetailFrame.setVisibility(View.GONE);
        } else if (sessionType == 1) {
            showWorkflowDetailFrame.setVisibility(View.GONE);
            titleFrame.setVisibility(View.VISIBLE);
            exitGroupFrame.setVisibility(View.VISIBLE);
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            groupSessionInfo = messageAO
                    .getGroupSessionInfo(currentSession.getSid());

            // The two low bits are flags; a set bit turns the matching checkbox off. For example,
            // authorPower 3 gives 1 and 2, so both boxes start unchecked, while authorPower 0
            // leaves both checked.
            int authorPower = groupSessionInfo.getAuthorPower();
            int groupEventDisturb = (authorPower & 1);
            int addAttendeesPower = (authorPower & 2);

            // Only the creator can change the permissions. Other members instead see the
            // add-members entry only while bit 2 is clear.
            if (groupSessionInfo.getCreator().equals(
                    myselfId)) {
                groupAuthorPowerContainer.setVisibility(View.VISIBLE);
                if (groupEventDisturb == 1) {
                    groupEventCheckbox.setChecked(false);
                } else {
                    groupEventCheckbox.setChecked(true);
                }
                if (addAttendeesPower == 2) {
                    addAttendeesCheckbox.setChecked(false);
                } else {
                    addAttendeesCheckbox.setChecked(true);
                }
            } else {
                groupAuthorPowerContainer.setVisibility(View.GONE);
                if(addAttendeesPower==2){
                    addStaffsFrame.setVisibility(View.GONE);
                }else{
                    addStaffsFrame.setVisibility(View.VISIBLE);
                }
            }
        } else if (sessionType == 9) {
            titleFrame.setVisibility(View.GONE);
            groupAuthorPowerContainer.setVisibility(View.GONE);
            exitGroupFrame.setVisibility(View.GONE);
            addStaffsFrame.setVisibility(View.GONE);
            showWorkflowDetailFrame.setVisibility(View.GONE);
        }else if(sessionType == 8){
            titleFrame.setVisibility(View.GONE);
            groupAuthorPowerContainer.setVisibility(View.GONE);
            exitGroupFrame.setVisibility(View.GONE);
            addStaffsFrame.setVisibility(View.GONE);
            showWorkflowDetailFrame.setVisibility(View.VISIBLE);
        }
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        boolean isSessioNoPush = messageAO.isSessionNoPush(currentSession
                .getSid());
        // A checked box means push is on, the inverse of the stored no-push flag. It is set before
        // the listener below is attached, so this first setChecked sends nothing to the listener.
        nopushCheckbox.setChecked(isSessioNoPush?false:true);
        TextView pushHintTextView = (TextView) this
                .findViewById(R.id.pushHintTextView);
        if (isSessioNoPush) {
            pushHintTextView.setText("收到新消息时不提示");
        } else {
            pushHintTextView.setText("收到新消息时弹出提示并发出声音");
        }
        // Sends a change only when the stored no-push flag equals the box's checked state, meaning
        // the user moved the box away from what is stored. When the stored flag already agrees
        // with the box, nothing is sent. The box is then disabled until changePush re-enables it.
        nopushCheckbox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (operateListener != null) {
                            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                            boolean isSessioNoPush = messageAO.isSessionNoPush(currentSession.getSid());
                            boolean pushisChecked = nopushCheckbox.isChecked();
                            if (isSessioNoPush == pushisChecked) {
                                operateListener.changePush(isChecked);
                                nopushCheckbox.setEnabled(false);
                            }
                        }
                    }
                });

        groupEventCheckbox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Both permission listeners rebuild the full pair from the two boxes, not
                        // just the one that changed. For example, with group events checked and
                        // adding unchecked, they send 0 and 2. The changed box stays disabled
                        // until setCheckedEnable.
                        if (operateListener != null) {
                            int groupEvent;
                            if (groupEventCheckbox.isChecked()) {
                                groupEvent = 0x0;
                            } else {
                                groupEvent = 0x01;
                            }
                            int addAttendeesPower = addAttendeesCheckbox.isChecked() ? 0x0 : 0x2; 
                                operateListener.dealAuthorPower(groupEvent,addAttendeesPower);
                                groupEventCheckbox.setEnabled(false);
                        }
                    }
                });
        
        addAttendeesCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (operateListener != null) {
                    int groupEvent;
                    if (groupEventCheckbox.isChecked()) {
                        groupEvent = 0x0;
                    } else {
                        groupEvent = 0x01;
                    }
                    int addAttendeesPower = addAttendeesCheckbox.isChecked() ? 0x0 : 0x2; 
                    operateListener.dealAuthorPower(groupEvent,addAttendeesPower);
                    addAttendeesCheckbox.setEnabled(false);
                }
            }
        });
        InitStaffs();
    }

    /**
     * Collects the ids of the rows now in the adapter, in display order, so the current user's id
     * comes first after a load. It returns an empty list if no member list has been built yet.
     */
    public List<String> getStaffIds() {
        List<String> staffIds = new ArrayList<String>();
        if (chatStaffAddAdapter != null) {
            List<Staff> staffs = chatStaffAddAdapter.getStaffList();
            if (staffs != null && staffs.size() > 0) {
                for (Staff staff : staffs) {
                    staffIds.add(staff.getId());
                }
            }
        }
        return staffIds;
    }

    /**
     * Called with the new no-push state once the host has applied it. It shows push as the
     * opposite of that flag, updates the hint, and re-enables the box disabled by the push
     * listener.
     */
    public void changePush(boolean isSessioNoPush) {
        nopushCheckbox.setChecked(!isSessioNoPush);
        nopushCheckbox.setEnabled(true);
        TextView pushHintTextView = (TextView) this
                .findViewById(R.id.pushHintTextView);
        if (isSessioNoPush) {
            pushHintTextView.setText("收到新消息时不提示");
        } else {
            pushHintTextView.setText("收到新消息时弹出提示并发出声音");
        }
    }
    
    /**
     * Re-enables both permission boxes after the host has handled a dealAuthorPower request.
     */
    public void setCheckedEnable(){
        groupEventCheckbox.setEnabled(true);
        addAttendeesCheckbox.setEnabled(true);
        requestFocus();
    }

    /**
     * Removes the row stored by the last long press and refreshes the count; it needs the adapter
     * to exist and a long press to have set prepareDelPos.
     */
    public void delStaff() {
        chatStaffAddAdapter.deleteStaff(prepareDelPos);
        staffNumeHintView.setText("全部成员(" + chatStaffAddAdapter.getCount() + "人)");
    }

    /**
     * Type 0 builds its two-member list here on the calling thread: the peer is looked up by the
     * session id, then the current user is looked up in the peer's corp and inserted in front.
     * Group-like types go through the background loader.
     */
    public void InitStaffs() {
        if (sessionType == 0) {// 点对点会话成员
            List<Staff> staffInfoList = new ArrayList<Staff>();
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            Staff staff = contactAO
                    .getSingleStaff("", currentSession.getSid());
            staffInfoList.add(staff);
            Staff mystaff = contactAO.getSingleStaff(staff.getCorpId(),
                    myselfId);
            staffInfoList.add(0, mystaff);
            if (chatStaffAddAdapter == null) {
                chatStaffAddAdapter = new ChatStaffAdapter(curContext,
                        R.layout.manager_item, staffInfoList, true,telIconClickListener);
                staffListView.setAdapter(chatStaffAddAdapter);
            } else {
                chatStaffAddAdapter.updateChatStaff(staffInfoList);
            }
            staffNumeHintView.setText("全部成员(2人)");
        } else if (sessionType == 1) {// 点群组会话成员
            loadGroupStaffs();
        } else if (sessionType == 9) {// 到组会话成员
            loadGroupStaffs();
        } else if (sessionType == 8) {
            loadGroupStaffs();
        }
    }

    public void loadGroupStaffs() {
        // Cancelling with true stops the old task from delivering its list. Clearing the adapter
        // makes the next result build a fresh adapter and attach it to the list.
        if (chatGroupAddLoader != null) {
            chatGroupAddLoader.cancel(true);
            chatStaffAddAdapter = null;
        }
        chatGroupAddLoader = new ChatGroupAddLoader();
        chatGroupAddLoader.execute();
    }

    /**
     * Fetches the member list off the main thread according to sessionType and hands it to
     * onPostExecute, which runs on the main thread and fills the list view.
     */
    private class ChatGroupAddLoader extends AsyncTask<Object, Object, List<Staff>> {
        @Override
        protected List<Staff> doInBackground(Object... params) {
            List<Staff> staffInfoList = new ArrayList<Staff>();
            try {
                if (sessionType == 1) {
                    MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
                    staffInfoList = messageAO.getAllStaffsOfGroupSession(
                            currentSession.getSid(), currentSession.getCorpId(),
                            myselfId);
                } else if (sessionType == 9) {
                    // Type 9 session ids above 40000000000 carry the group id as an offset, for
                    // example 40000000123 maps to group 123; smaller ids are used as they are.
                    long sidLong = Long.parseLong(currentSession.getSid());
                    if (sidLong > 40000000000L) {// 临组的SID-->groupId
                        sidLong = sidLong - 40000000000L;
                    }
                    ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                    staffInfoList = contactAO.getStaffListByGroupIdExceptMe(String.valueOf(sidLong),currentSession.getCorpId());
                }else if(sessionType == 8){
                    // Workflow session ids are offset by 50000000000 in the same way, for example
                    // 50000000007 maps to workflow 7.
                    long sidLong = Long.parseLong(currentSession.getSid());
                    if(sidLong>50000000000L){
                        sidLong=sidLong-50000000000L;
                    }
                    WorkFlowAO workFlowAO=new WorkFlowAO(ProviderFactory.getConn());
                    List<String> staffIds=workFlowAO.getWorkFlowChatStaff(sidLong);
                    WorkFlow currentWorkFlow = workFlowAO.getWorkFlowById(sidLong);
                    if(currentWorkFlow != null){
                        List<String> observers = currentWorkFlow.getObservers();
                        if(observers != null && observers.size() > 0){
                            // Drops the current user and any observer already among the chat
                            // members, stepping i back after each removal so the next element is
                            // not skipped. For example, members [a, b] and observers [me, b, c]
                            // leave [c], giving [a, b, c].
                            if(observers.contains(myselfId)){
                                observers.remove(myselfId);
                            }
                            for(int i = 0 ; i < observers.size(); i++){
                                String ids = observers.get(i);
                                if(staffIds.size() > 0 && staffIds.contains(ids)){
                                    observers.remove(i);
                                    i--;
                                }
                            }
                            if(observers.size() > 0){
                                staffIds.addAll(observers);
                            }
                            
                        }
                    }
                    ContactAO contactAO=new ContactAO(ProviderFactory.getConn());
                    staffInfoList=contactAO.getStaffListBystaffIds(currentSession.getCorpId(),staffIds);
                }
                // The current user is put at index 0 for every type, which the long-press rule
                // relies on. If any step above throws, the exception is printed and whatever list
                // was built so far is returned.
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                Staff mystaff = contactAO.getSingleStaff(
                        currentSession.getCorpId(), myselfId);
                staffInfoList.add(0, mystaff);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return staffInfoList;
        }

        protected void onPostExecute(List<Staff> staffs) {
            // The count includes the current user's row.
            staffNumeHintView.setText("全部成员(" + staffs.size() + "人)");
            if (chatStaffAddAdapter == null) {
                chatStaffAddAdapter = new ChatStaffAdapter(curContext,
                        R.layout.manager_item, staffs, true,telIconClickListener);
                staffListView.setAdapter(chatStaffAddAdapter);
                // Only a newly built adapter resets the outer scroll; the 50 ms delay gives the
                // new rows time to be laid out first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 50);
            } else {
                chatStaffAddAdapter.updateChatStaff(staffs);
            }
        }

    }
    
    /**
     * Maps each clickable frame to its listener call. Exit with save passes 1, and exit with clear
     * passes 0.
     */
    @Override
    public void onClick(View v) {
        if (operateListener != null) {
            switch (v.getId()) {
                case R.id.showWorkflowDetailFrame:
                    long workflowid=getWorkflowId();
                    operateListener.showWorkflowDetail(workflowid);
                    break;
                case R.id.changeTitleFrame:
                    operateListener.changeTitle();
                    break;
                case R.id.addStaffsFrame:
                    operateListener.addStaff();
                    break;
                case R.id.exit_save_message:
                    operateListener.dealQuiteGroupChat(1);
                    break;
                case R.id.exit_clear_message:
                    operateListener.dealQuiteGroupChat(0);
                    break;
                default:
                break;
            }
        }
    }

    private void scrollToTop() {
        ScrollView scrollView = (ScrollView) this
                .findViewById(R.id.allScrollView);
        // Scrolling by the negative of the current offset lands exactly at the top.
        scrollView.scrollBy(0, -scrollView.getScrollY());
    }

    public void setOperateListener(contactOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Reverses the type 9 id offset. For example, sid 40000000005 gives 5, while sid 40000000000
     * or less is returned unchanged.
     */
    private long getGroupId() {
        long sidLong = Long.parseLong(currentSession.getSid());
        if (sidLong > 40000000000L) {// 临组的SID-->groupId
            sidLong = sidLong - 40000000000L;
        }
        return sidLong;
    }
    /**
     * Reverses the workflow offset. For example, sid 50000000042 gives 42, and smaller sids pass
     * through unchanged.
     */
    private long getWorkflowId() {
        long sidLong = Long.parseLong(currentSession.getSid());
        if (sidLong > 50000000000L) {// 工作流的SID-->workflowId
            sidLong = sidLong - 50000000000L;
        }
        return sidLong;
    }
    
    /**
     * Callbacks by which the host applies each change the panel requests; results come back
     * through changePush, setCheckedEnable and delStaff.
     */
    public interface contactOperateListener {
        public void changeTitle();

        public void addStaff();

        public void changePush(boolean isSessioNoPush);

        public void dealQuiteGroupChat(final int saveMsg);
        
        public void dealAuthorPower(final int authorGroupEvent,final int addAttendeesPower);
        
        public void deleteGroupStaff(Staff staff);
        
        public void showDetail(Staff staff);
        
        public void showWorkflowDetail(long workflowId);
    }

}
