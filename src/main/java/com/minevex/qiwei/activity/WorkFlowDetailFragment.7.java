package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.adapter.models.WorkFlowOperateInfo;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.requests.WorkFlowHttpRequest;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows one workflow as stacked branch layers with a bottom area for operation buttons and
 * replies. Button visibility depends on the workflow status, the user's role bits, the module
 * power and the event at the selected leaf.
 */
public class WorkFlowDetailFragment extends Fragment implements
        SelectedImageItem.SelectdImageClickListener, SelectedImageItem.DelImageClickListener,
        WorkFlowLayerNodeItem.SwitchBranchListener,
        WorkFlowOperateBtnContainer.ReplyOperateClickListener,
        WorkFlowReplyContainer.BtnClickListener,
        WorkFlowContentVersionView.VersionChange
{

    //当前的workflow对象
    private WorkFlow currentWorkFlow = null;
    //当前workflow的module对象,只有受邀时才有值,流程发起人时此值为null
    private WorkFlowModule currentWorkFlowModule;

    private String myselfId;

    private WorkFlowTreeNode operateNode; //底层操作事件对应的那个Item

    private WorkFlowModuleAction curClickAction;

    private List<WorkFlowModuleAction> workFlowModuleActions = null; //module的工作流数据源


    private List<WorkFlowOperateInfo> workFlowOperateInfos = null; //底部操作集合


    private RegProvider regProvider;

    private View rootView;

    private int msgType;

    private WorkFlowModuleFormView workflowFormView;

    /**
     * When true, branch switching is ignored.
     */
    private boolean isPreview = false;
    private WorkFlowOperateBtnContainer operateBtnNewContainer;
    private WorkFlowReplyContainer replyContainer;

    private LinearLayout operateFrame; //底部操作区域

    private TextView operate_divider;

    private LinearLayout workflowTreeContainer;


    private PopupWindow copyContent = null; //长按的弹出内容
    private PopupWindow switchWindow = null; // 切换分支操作遮罩框

    private String selectCorpId;

    /**
     * Shown in the dialog when attachments failed to send.
     */
    private int errorImgLoadCount = 0;//加载失败的图片数目

    private ClipboardManager cm;

    private ProgressDialog operatProgressDialog;

    @Override
    public void onSwitchBranch(final View v, final WorkFlowTreeNode parentNode) {

        if (isPreview == true) {//预览时不能进行切换分支操作
            return;
        }

        // The mask is shown first and the branch is redrawn 550 ms later, so it covers the
        // rebuild; updateBranch dismisses it after a further delay.
        if (parentNode != null) {
            if (switchWindow != null && !switchWindow.isShowing())
                showSwitchBranchWindow(v);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateBranch(v, parentNode);
                }
            }, 550);
        }

    }

    /**
     * The view's tag is its layer index in workflowTreeContainer. Every layer below it is rebuilt,
     * e.g. 5 layers and tag 1 remove indices 2 to 4.
     */
    private void updateBranch(View v, WorkFlowTreeNode parentNode) {
        WorkFlowLayerNodeItem curlayerView = (WorkFlowLayerNodeItem) v;
        curlayerView.changeBranch();
        int topBranchLevel = (Integer) v.getTag();

        int layersCount = workflowTreeContainer.getChildCount();   //当前流程一共多少层
        if (layersCount > topBranchLevel + 1) //如果当前有下一层分支时,去除掉所有下一层分支
        {
            workflowTreeContainer.removeViews(topBranchLevel + 1, layersCount - topBranchLevel - 1);
        }

        if (parentNode.subNodes.size() == 0) //如果当前层没有后续的层了
        {
            final WorkFlowTreeNode destParentNode = parentNode;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchWindow.dismiss();
                    updateOperateRegion(destParentNode);
                }
            }, 550);
            return;
        } else {

            // Each path node except the last adds one layer showing its sub nodes with the next
            // path node selected; the last node drives the bottom operate region. An empty path
            // adds nothing and schedules nothing.
            ArrayList<WorkFlowTreeNode> paths = parentNode.getBestPath("", parentNode.event.getId(), parentNode);
            if (paths.size() > 0) {

                for (int i = 0; i < paths.size() - 1; i++) {
                    WorkFlowTreeNode brachnode = paths.get(i);
                    int cur_layer_index = topBranchLevel + 1 + i;
                    ArrayList<WorkFlowTreeNode> layerNodes = brachnode.subNodes;
                    // A node without sub nodes ends the rebuilt layers early.
                    if (layerNodes.size() == 0) {

                        break;
                    }
                    WorkFlowLayerNodeItem layerEventItem = new WorkFlowLayerNodeItem(getActivity(), selectCorpId, brachnode, paths.get(i + 1), currentWorkFlow);
                    layerEventItem.setTag(cur_layer_index);
                    layerEventItem.setSwitchBranchListener(WorkFlowDetailFragment.this);
                    layerEventItem.setBigImageClickListener(imgClickListener);
                    workflowTreeContainer.addView(layerEventItem);
                }
                WorkFlowTreeNode brachnode = paths.get(paths.size() - 1);
                final WorkFlowTreeNode node = brachnode;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switchWindow.dismiss();
                        updateOperateRegion(node);

                    }
                }, 300);


            }
        }
    }

    /**
     * Returns 1 or 2 for a button that should be shown with that state and 3 for one that is
     * hidden; updateOperateRegion keeps only 1 and 2. When the module has no power set, every
     * filter before it has passed and the result is 1.
     */
    private int getOptionButtonState(WorkFlowOperateInfo operateInfo, WorkFlowTreeNode node) {
        int state = 1;
        LinkedList<Integer> supportStatus = operateInfo.getWorkflowStatus();
        boolean columnValid = false;
        // The workflow status must be in the button's supported list; an empty list hides the
        // button.
        for (int status : supportStatus) {
            if (currentWorkFlow.getStatus() == status) {

                columnValid = true;
                break;
            }
        }

        if (!columnValid) { //过滤status
            return 3;
        } else {
            if (operateInfo.getCreater() == 1) {  //过滤仅前插结点创建人
                if (!currentWorkFlow.getUid().equals(myselfId))//如果要求是仅发起者,则判断当前用户是否是泳道发起者
                {
                    return 3;
                }
            }
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = node.event.getTargetInfo();
            // Stays 1 only when every target has isEnd other than 0, so an event with no targets
            // also counts as ended.
            int eventIsend = 1;
            for (ReceivedWorkFlowEvent.WfTargetInfo info : targetInfos) {
                if (info.getIsEnd() == 0) {
                    eventIsend = 0;
                    break;
                }

            }
            if (eventIsend != operateInfo.getEventIsEnd()) {   //过滤是否能保存 和 普通操作按钮

                return 3;
            }

            if (operateInfo.getEventToMe() == 2 &&//过滤仅限自己可操作的事件
                    !node.event.getUid().equals(myselfId)) {//判断当前泳道的uid是否为自己的uid
                return 3;
            }

            SyncWorkFlowModule.ModulePower curMoudlePower = null;
            if (currentWorkFlowModule != null)
                curMoudlePower = currentWorkFlowModule.getPower();
            SyncWorkFlowModule.ModulePower operatePower = operateInfo.getPower();

            if (curMoudlePower != null) {  //过滤审核以及停止

                if (operatePower != null) {
                    //需要审核且module具有审核权限(位运算)时,判断企业内是否有审核人
                    if (operatePower.getAudit() == 1
                            && (operatePower.getAudit() & curMoudlePower.getAudit()) == operatePower.getAudit()) {
                        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                        try {
                            List<Staff> auitors = contactAO.getCorpStaffsRole(currentWorkFlow.getCorpId());
                            // No auditor in the corp, or a failed lookup, gives state 2 rather
                            // than hiding the button.
                            if (auitors == null || auitors.size() == 0) {

                                return 2;
                            }
                            return 1;
                        } catch (Exception e) {

                            e.printStackTrace();
                            return 2;
                        }
                    }
                    //否则判断是否需要显示结束按钮，并做出相应
                    if (operatePower.getPause() == 1) {
                        // A pause button gets state 1 only when the module's pause value equals
                        // its own, otherwise 2.
                        if (curMoudlePower.getPause() == operatePower.getPause()) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                } else {
                    return 1;
                }

            }

        }
        return state;
    }

    private void updateOperateRegion(WorkFlowTreeNode node) {

        try {
            // Status 2 hides the region, and bit 2 of the role is required for any button;
            // statuses other than 0, 1, 5, 6 and 2 change no visibility here.
            if (currentWorkFlow.getStatus() == 2) {   //已经停止了的工作流不显示底部区域
                operateFrame.setVisibility(View.GONE);
                operate_divider.setVisibility(View.GONE);
            } else {
                if ((currentWorkFlow.getRole() & 2) != 2) {  //不具备终端操作能力

                    operateFrame.setVisibility(View.GONE);
                    operate_divider.setVisibility(View.GONE);

                } else {
                    if (currentWorkFlowModule != null)
                        currentWorkFlowModule.getPower();

                    operateNode = node;
                    List<WorkFlowModuleAction> needAddActions = new ArrayList<WorkFlowModuleAction>(); // 临时变量,用于存放计算后需要显示的按钮


                    if (currentWorkFlow.getStatus() == 0) {

                        String leafuid = operateNode.event.getUid();
                        // An initiator has no module, so the list is replaced by a single cancel
                        // action with option 3; it still passes through getOptionButtonState
                        // below.
                        if (currentWorkFlowModule == null && currentWorkFlow.getUid().equals(myselfId)) { //module为空说明当前用户为发起者,只需要显示带有取消按钮的MODULE
                            WorkFlowModuleAction action = new WorkFlowModuleAction();
                            action.setTitle("取消");
                            action.setBg("#00000000");
                            action.setIcon("E897");
                            action.setOperation(0);
                            action.setAudit(0);
                            action.setOption(3);
                            action.setColor("#DC0000");
                            workFlowModuleActions = new ArrayList<WorkFlowModuleAction>();
                            workFlowModuleActions.add(action);
                        }
                        if (workFlowModuleActions != null && workFlowModuleActions.size() > 0) {
                            for (WorkFlowModuleAction action : workFlowModuleActions) {
                                int option = action.getOption();
                                action.setShowState(0);
                                action.setAudit(0);
                                int optionState = 0;
                                // When several operate infos share this option, the last one
                                // decides the operation and the state.
                                for (WorkFlowOperateInfo operateInfo : workFlowOperateInfos) {

                                    if (operateInfo.getOption() == option) {
                                        action.setOperation(operateInfo.getOperation());

                                        optionState = getOptionButtonState(operateInfo, node);
                                        // Option 0 always gets audit 2, or 1 when its power asks
                                        // for audit; any audit above 0 sends the click to
                                        // onForwardWorkFlow instead of the reply container.
                                        if (operateInfo.getOption() == 0) {
                                            action.setAudit(2);

                                            if (operateInfo.getPower() != null && operateInfo.getPower().getAudit() == 1) {
                                                action.setAudit(1);
                                            }

                                        }
                                    }
                                }


                                if (optionState == 1 || optionState == 2) {

                                    action.setShowState(optionState);
                                    needAddActions.add(action);
                                }

                            }
                        }

                        if (needAddActions.size() > 0) {
                            operate_divider.setVisibility(View.VISIBLE);
                            operateFrame.setVisibility(View.VISIBLE);
                            replyContainer.setVisibility(View.GONE);
                            operateBtnNewContainer.setVisibility(View.VISIBLE);
                            operateBtnNewContainer.init(needAddActions);


                            // Only when buttons are shown and the current lane belongs to this
                            // user.
                            if (leafuid.equals(myselfId)) { //如果当前泳道是自己,并且操作区为显示状态,则尝试将状态修改为处理中
                                updateWorkFlowStateToProcessing(node);
                            }

                        } else {
                            operate_divider.setVisibility(View.GONE);
                            operateFrame.setVisibility(View.GONE);
                        }
                    }

                    if (currentWorkFlow.getStatus() == 1
                            || currentWorkFlow.getStatus() == 5
                            || currentWorkFlow.getStatus() == 6) //完成或终止的状态,显示横向关联样式
                    {

                        boolean canAssociate = false;

                        // Only the initiator whose module lists associate ids gets the associate
                        // button.
                        if (currentWorkFlow.getUid().equals(myselfId) && currentWorkFlowModule != null
                                && currentWorkFlowModule.getAssociateMids() != null) { //只有发起者才可以关联别的审批流程
                            canAssociate = true;
                        }

                        if (!canAssociate) {
                            operate_divider.setVisibility(View.GONE);
                            operateFrame.setVisibility(View.GONE);
                        } else {
                            operate_divider.setVisibility(View.VISIBLE);
                            operateFrame.setVisibility(View.VISIBLE);
                            replyContainer.setVisibility(View.GONE);
                            operateBtnNewContainer.setVisibility(View.VISIBLE);
                            operateBtnNewContainer.initForWorkflowFinished(canAssociate);

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Acts only on type 1 events whose first target is this user with state 0, and needs a
     * non-empty target list. The local state is set to 1 before the request, so later calls for
     * the same event send nothing more.
     */
    private void updateWorkFlowStateToProcessing(final WorkFlowTreeNode leaf) {

        // 如果当前是叶子节点并且State为0 ,则切换状态为1.
        if (leaf.event.getType() == 1
                && leaf.event.getTargetInfo().get(0).getState() == 0
                && leaf.event.getTargetInfo().get(0).getUid().equals(myselfId)) //如果当前泳道是自己,并且操作区为显示状态,则尝试将状态修改为处理中

        {
            operateNode = leaf;
            leaf.event.getTargetInfo().get(0).setState(1);
            msgType = 46;
            WorkFlowRequest request = new WorkFlowRequest();
            String token = regProvider.getString("token");
            request.setToken(token);
            request.setType(msgType);
            request.setCorpId(currentWorkFlow.getCorpId());
            request.setChannel(0);
            String[] targets = new String[1];
            targets[0] = myselfId;
            request.setTargets(targets);
            WorkFlowRequest.WorkFlowBase wf = new WorkFlowRequest.WorkFlowBase();
            wf.workflowId = currentWorkFlow.getWorkFlowId();
            wf.content = "";

            // An id of -1 marks a node that exists only on the client, so the request targets its
            // parent event.
            if (leaf.event.getId() == -1) { //如果当前编辑的是虚拟节点则修改其父节点
                wf.eventId = operateNode.event.getParentId();
            } else {
                wf.eventId = leaf.event.getId();
            }

            request.setworkflow(wf);
            WorkFlowHttpRequest workflowHttpRequest = new WorkFlowHttpRequest(null,
                    request, getActivity(), regProvider);
            workflowHttpRequest.startWorkFlow(request);


        }
    }

    private void showCopyContentMenu(View view, int location_x, int loction_y) {
        final String wfcontent = workflowFormView.getCopyContent();

        // The popup and its click listener are built once; wfcontent is captured on that first
        // call.
        if (copyContent == null) {
            LinearLayout copyLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.workflow_copy_content, null);
            // Measuring with 0 for both specs gives the layout's natural size, used as the fixed
            // popup size.
            copyLayout.measure(0, 0);
            int popupWindowWidth = copyLayout.getMeasuredWidth();
            int popupWindowHeight = copyLayout.getMeasuredHeight();
            copyContent = new PopupWindow(getActivity());
            // A background is set so the outside-touchable popup is dismissed by touches outside
            // it.
            copyContent.setBackgroundDrawable(new BitmapDrawable());

            copyContent.setWidth(popupWindowWidth);
            copyContent.setHeight(popupWindowHeight);
            copyContent.setOutsideTouchable(true);
            copyContent.setFocusable(true);
            copyContent.setContentView(copyLayout);
            copyContent.setAnimationStyle(android.R.anim.fade_in);

            TextView praiseTextView = (TextView) copyLayout.findViewById(R.id.CopyContent);
            praiseTextView.setClickable(true);
            praiseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cm.setText(wfcontent);
                    copyContent.dismiss();
                }
            });
        }
        if (!copyContent.isShowing()) {
            int[] location = new int[2];
            view.getLocationInWindow(location);

            WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();


            // Worked number: screen width 1080, popup width 200 and view x 0 give offsetX 440,
            // centring the popup.
            int offsetX = width / 2 - copyContent.getWidth() / 2 - location[0];
            int offsetY = loction_y - location[1] + copyContent.getHeight();
            copyContent.showAtLocation(view,
                    Gravity.NO_GRAVITY, offsetX, offsetY);
        }
    }

    private void keyboardListen() {
        final LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.leaerFrame);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                Log.v("xjg", "heightDiff:" + heightDiff);
                if (replyContainer.needReplyList == true && replyContainer.getInputReplyVisibility() == View.VISIBLE) {
                    // A root view more than 400 px taller than the layout is treated as an open
                    // soft keyboard. The listener runs on every layout pass, and only while the
                    // reply list is wanted and the input is visible.
                    if (heightDiff > 400) { // 说明键盘是弹出状态
                        Log.v("xjg", "键盘弹出状态");
                        replyContainer.changeReplyListState(WorkFlowReplyContainer.LIST_STATE_DISMISS);


                    } else {     //键盘收起状态
                        Log.v("xjg", "键盘收起状态");
                        replyContainer.changeReplyListState(WorkFlowReplyContainer.LIST_STATE_SHOW);
                    }

                }
            }

        });

    }

    @Override
    public void submitCreate() { //提交创建流程申请

        onCreateConfirmWorkFlow();
    }

    @Override
    public void associateClick() {

        createAssociateModuleWindow();
    }

    @Override
    public void optionBtnClick(WorkFlowModuleAction action) { //底部操作按钮

        replyContainer.setNextBtnEnable(true);

        curClickAction = action;
        msgType = action.getOperation();
        // msgType is set before either path so the later request uses this action's operation.
        if (action.getAudit() > 0)
        {
            onForwardWorkFlow();
        } else {
            initReplyContainer(action);
        }


    }

    private void scrollTop() {

        final ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // fullScroll scrolls to the bottom only for FOCUS_DOWN, so 2 scrolls to the top.
                // It is posted so it runs after the pending layout.
                conentFrame.fullScroll(2);

            }
        });


    }

    private void scrollFull() {
        final ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Posted so the scroll happens after new content has been laid out.
                conentFrame.fullScroll(ScrollView.FOCUS_DOWN);

            }
        });


    }

    public void initReplyContainer(WorkFlowModuleAction action) {
        operateBtnNewContainer.setVisibility(View.GONE);
        replyContainer.setVisibility(View.VISIBLE);

        // A reply of operation 45 on a type 2 event starts from the first target's current state;
        // state 0 keeps the container's own default.
        if (action.getOperation() == 45 && operateNode.event.getType() == 2) {//如果是终端事件，需要通过当前事件状态设置默认进度

            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = operateNode.event.getTargetInfo();
            if (targetInfos != null && targetInfos.size() > 0) {
                int curState = targetInfos.get(0).getState();
                if (curState > 0) {
                    replyContainer.setDefaultProgress(curState);
                }
            }
        }
        replyContainer.initReplyContainer(action, currentWorkFlow);

    }

    private void createSwitchBranchOperateWindow() {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.workflow_mask, null);
        switchWindow = new PopupWindow(getActivity());

        switchWindow.setContentView(layout);
        switchWindow.setFocusable(true);
        switchWindow.setBackgroundDrawable(new BitmapDrawable());
        // Full size here is only a default; showSwitchBranchWindow resets the height each time.
        switchWindow.setWidth(LayoutParams.MATCH_PARENT);
        switchWindow.setHeight(LayoutParams.MATCH_PARENT);
        switchWindow.setAnimationStyle(R.style.anim_menu_bottombar);

    }


    private void showSwitchBranchWindow(View curlayerView) {

        int[] operateLocation = new int[2];
        View leaderFrame = rootView.findViewById(R.id.leaerFrame);
        leaderFrame.getLocationInWindow(operateLocation);
        // The mask runs from the tapped layer down to the bottom of leaerFrame, e.g. frame top 100
        // and height 1500 give 1600, and a layer at y 700 gives height 900.
        int end_locatio_y = operateLocation[1] + leaderFrame.getHeight();

        int[] location = new int[2];
        curlayerView.getLocationOnScreen(location);
        //下边界高度.
        switchWindow.setHeight(end_locatio_y - location[1]);
        switchWindow.showAtLocation(curlayerView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private void startCreatWorkflowHttp(WorkFlowHttpRequest workflowHttpRequest, WorkFlowRequest request) {
        workflowHttpRequest.startWorkFlow(request);
    }

    private void showAttachmentErrorDialog(final WorkFlowHttpRequest workflowHttpRequest,
                                           final WorkFlowRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_alert));
        // Cancel only closes the dialog; OK shows the progress dialog and sends the request
        // despite the failed images.
        builder.setMessage(errorImgLoadCount + "张图片发送失败，是否继续?");
        builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operatProgressDialog.show();
                        startCreatWorkflowHttp(workflowHttpRequest, request);
                    }
                });
        builder.setNegativeButton(getString(R.string.msg_cancel), null);
        builder.create().show();
    }
}
