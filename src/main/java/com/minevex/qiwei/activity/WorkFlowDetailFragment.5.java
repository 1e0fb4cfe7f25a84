package com.minevex.qiwei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.requests.WorkFlowHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkFlowDetailFragment extends Fragment implements SelectedImageItem.SelectdImageClickListener,
        SelectedImageItem.DelImageClickListener, WorkFlowLayerNodeItem.SwitchBranchListener,
        WorkFlowOperateBtnContainer.ReplyOperateClickListener, WorkFlowReplyContainer.BtnClickListener,
        WorkFlowContentVersionView.VersionChange {
    /** 是否是创建工作流 **/
    private boolean isCreatingWorkflow = false;

    private boolean isPreview = false;
    /** 当前工作流 **/
    private WorkFlow currentWorkFlow = null;
    /** 当前步骤 **/
    private WorkFlowModule currentWorkFlowModule;

    private WorkFlowTreeNode operateNode;

    private WorkFlowReplyContainer replyContainer;

    public ArrayList<Integer> needProcessedHttpTypes;

    private String optionText;

    private String myselfId;

    private ArrayList<String> selectUIds;

    private RegProvider regProvider;

    private ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = null;

    private LinearLayout operateFrame;

    private ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> savedImageFilePaths;

    private WorkFlowOperateBtnContainer operateBtnNewContainer;

    private View rootView;

    private String selectCorpId;

    private ProgressDialog operatProgressDialog;

    private ProgressDialog checkProgressDialog;

    private ProgressDialog printingDialog;

    private int msgType;

    private AlertDialog badNetDialog = null;

    private int operateLayer = -1;

    private int isForwardWorkflowWrong = 0;

    private WorkFlowModuleFormView workflowFormView;

    private LinearLayout workflowTreeContainer;

    /**
     * Runs when the user confirms a reply. The next button is disabled and the progress dialog
     * shown here; each early exit that sends nothing must re-enable the button and dismiss the
     * dialog.
     */
    private void organizeModifyInfo() {
        replyContainer.setNextBtnEnable(false);
        operatProgressDialog.show();
        boolean isEditForm = false;
        // The form is only checked and sent back when an existing workflow is waiting on the
        // current user, a step is loaded, and the action is not 47. Action 47 also never gets a
        // snapshot in onEnterPress.
        if (!isCreatingWorkflow) {
            isEditForm = currentWorkFlow.getIsDealForMe() == 1
                    && currentWorkFlowModule != null
                    && msgType != 47;
        }
        if (isEditForm) {
            String wrongJson = workflowFormView.checkEditSfcInfoList();
            // A null result means a required field is empty. The user stays on the reply panel
            // with the button usable again, and nothing is sent.
            if (wrongJson == null) {// 表单必填项没有填写完整
                String msg = workflowFormView.getErrorKey();
                msg += getString(R.string.msg_cannot_empty);
                Dialogs.textAlert(getActivity(), msg, null).show();
                replyContainer.setNextBtnEnable(true);
                operatProgressDialog.dismiss();
            } else {// 步骤附件可编辑时先处理附件，否则把编辑结果放入snapshot
                // When attachments on this step can be edited, sending goes through AddImageSender
                // instead of calling onEnterPress directly here.
                if (currentWorkFlowModule.getAttachmentEdit() == 1) {
                    LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos = getModifyAttachments();
                    AddImageSender addImageSender = new AddImageSender();
                    addImageSender.execute(attachmentInfos);
                } else {
                    ReceivedWorkFlowEvent.WfSnapshot snapshot = new ReceivedWorkFlowEvent.WfSnapshot();
                    LinkedList<ReceivedWorkFlow.ContentKeyValue> content = getModifyContent();
                    // An empty edit list sends no snapshot at all, rather than an empty one.
                    if (content.size() > 0) {
                        snapshot.setContent(content);
                        onEnterPress(snapshot);
                    } else {
                        onEnterPress(null);
                    }
                }
            }
        } else {
            onEnterPress(null);
        }
    }

    /**
     * Builds and sends the request for the current msgType. The reply panel is hidden first, so
     * any msgType not listed below hides it and sends nothing.
     */
    private void onEnterPress(ReceivedWorkFlowEvent.WfSnapshot snapshot) {
        replyContainer.setVisibility(View.GONE);

        optionText = replyContainer.getOperateText();

        long operateEventId;
        WorkFlowRequest request = null;

        String token = regProvider.getString("token");

        // A null snapshot leaves the previous modifySnapshot in place, so the last edit made is
        // kept.
        if (snapshot != null) {
            modifySnapshot = snapshot;
        }

        switch (msgType) {
            case 42: {
                WorkFlowRequest.WorkFlowBase workflow = new WorkFlowRequest.WorkFlowBase();

                request = new WorkFlowRequest();
                request.setType(msgType);

                workflow.workflowId = currentWorkFlow.getWorkFlowId();
                workflow.content = optionText;
                operateEventId = operateNode.event.getId();
                // An event id of -1 stands for a node with no id of its own, so the parent's id is
                // sent instead. previewBtnClick applies the same fallback.
                if (operateEventId == -1) {
                    operateEventId = operateNode.event.getParentId();
                }
                workflow.eventId = operateEventId;
                if (snapshot != null)
                    workflow.snapshot = snapshot;

                request.setworkflow(workflow);

                request.setToken(token);
                request.setChannel(0);
                request.setCorpId(currentWorkFlow.getCorpId());
                // Only action 42 carries recipients, taken from selectUIds at send time.
                request.setTargets(selectUIds.toArray(new String[0]));

                break;
            }
            case 43:
            case 45:
            case 47:
            case 48:
            case 49: {
                WorkFlowRequest.WorkFlowBase workflow = new WorkFlowRequest.WorkFlowBase();

                request = new WorkFlowRequest();
                request.setType(msgType);

                workflow.workflowId = currentWorkFlow.getWorkFlowId();
                workflow.content = optionText;
                operateEventId = operateNode.event.getId();
                if (operateEventId == -1) {
                    operateEventId = operateNode.event.getParentId();
                }
                workflow.eventId = operateEventId;
                if (snapshot != null && msgType != 47)
                    workflow.snapshot = snapshot;
                // Only action 45 sends a progress state, taken from the reply panel.
                if (msgType == 45)
                    workflow.state = replyContainer.getCurProgess();

                request.setworkflow(workflow);

                request.setToken(token);
                request.setChannel(0);
                request.setCorpId(currentWorkFlow.getCorpId());
                break;
            }
            default:
                break;
        }

        if (request != null) {
            WorkFlowHttpRequest workFlowHttpRequest = new WorkFlowHttpRequest(null, request, getActivity(),
                    regProvider);
            workFlowHttpRequest.startWorkFlow(request);
        }
    }

    /**
     * Must run before any HttpEvent arrives, because onEventMainThread reads this list without a
     * null check. Events of any other type are ignored.
     */
    public void initNeedProcessedHttpTypes() {
        needProcessedHttpTypes = new ArrayList<Integer>();
        needProcessedHttpTypes.add(10);
        needProcessedHttpTypes.add(87);
        needProcessedHttpTypes.add(29);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final HttpEvent httpEvent) {
        if (!needProcessedHttpTypes.contains(httpEvent.httpEventType))
            return;

        // 5: no connection, 2: success, 4: failure
        if (httpEvent.httpProgress == 5) {
            // A single bad-network dialog is reused, so repeated failures never stack alerts.
            if (badNetDialog == null)
                badNetDialog = Dialogs.textAlert(getActivity(), R.string.msg_bad_net, null);
            if (!badNetDialog.isShowing())
                badNetDialog.show();
            if (operatProgressDialog != null && operatProgressDialog.isShowing()) {
                operatProgressDialog.dismiss();
            }
            return;
        }
        if (httpEvent.httpProgress == 2) {
            HttpResponse tmp = (HttpResponse) httpEvent.object;
            // Codes 3 and 5 are handled here before processhttpSuccess, which checks them again on
            // its own.
            if (tmp.getCode() == 3) {
                Tools.logout(getActivity());
            } else if (tmp.getCode() == 5) {
                Dialogs.textAlert(getActivity(), R.string.msg_too_old_version_prompt, null).show();
            } else {
                processhttpSuccess(httpEvent);
            }

        }
        if (httpEvent.httpProgress == 4) {
            processHttpFailed(httpEvent);

            Log.d("MainActivity", "onFailure : " + httpEvent.object);
        }
    }

    /**
     * The dismissals are wrapped so that a dialog never created or already gone cannot stop the
     * response from being handled.
     */
    public void processhttpSuccess(HttpEvent httpEvent) {
        try {
            operatProgressDialog.dismiss();
            if (msgType == 44 && checkProgressDialog != null) {
                checkProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        HttpResponse tmp = (HttpResponse) httpEvent.object;

        long resultCode = tmp.getCode();

        if (resultCode == 5) {
            Dialogs.textAlert(getActivity(), R.string.msg_too_old_version_prompt, null).show();
            return;
        }
        if (resultCode == 3) {
            Tools.logout(getActivity());
            return;
        }
        if (tmp.getCode() == 0) {
            // Every write action ends here on code 0. Creation (41) closes the screen, and the
            // other actions leave preview mode and rebuild the tree.
            if (msgType == 41
                    || msgType == 42
                    || msgType == 45
                    || msgType == 43
                    || msgType == 47
                    || msgType == 46
                    || msgType == 48
                    || msgType == 49) {
                if (msgType == 41) {
                    // The new workflow's local id is read from RegProvider under
                    // "work_flow_created_id". With no id (-1), the attachment list is not stored,
                    // but the temp directory is still cleared and the screen still closes.
                    long workflowId = regProvider.getLong("work_flow_created_id", -1);
                    if (workflowId != -1) {
                        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                        TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>> listToken = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
                        };
                        Gson gson = ProviderFactory.getGson();
                        Type listType = listToken.getType();

                        // The saved attachments are stored as JSON on the local record, using the
                        // same list type they are parsed back with.
                        if (savedImageFilePaths != null && savedImageFilePaths.size() > 0) {
                            String fileInfos = gson.toJson(savedImageFilePaths, listType);
                            workFlowAO.updateWorkFlowAttachment(workflowId, fileInfos);
                        }
                    }

                    Tools.clearTempDirectory();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    isPreview = false;

                    updateTree();
                }
            } else if (msgType == 44) {
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                // Action 44 reloads the workflow from the local database instead of from the
                // response.
                WorkFlow workFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                currentWorkFlow = workFlow;

                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
                scrollView.setVisibility(View.VISIBLE);
                operateFrame.setVisibility(View.VISIBLE);
                // The flag is set to 1 so that a later 803 on action 44 closes the screen instead
                // of fetching again.
                isForwardWorkflowWrong = 1;
                initInfo();
            } else if (msgType == -48) {
                // For -48 the view is refreshed only when the response carries a WorkFlow.
                // Otherwise nothing changes.
                if (tmp.getResponseData() != null && tmp.getResponseData() instanceof WorkFlow) {
                    WorkFlow workFlow = (WorkFlow) tmp.getResponseData();

                    currentWorkFlow = workFlow;

                    ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
                    scrollView.setVisibility(View.VISIBLE);
                    operateFrame.setVisibility(View.VISIBLE);
                    isForwardWorkflowWrong = 1;
                    initInfo();
                }
            } else if (httpEvent.httpEventType == 29) {
                printingDialog.dismiss();
            }

        } else if (tmp.getCode() == 803) {
            // This limits code 803 to one refetch. The first 803 sets the flag and loads the
            // detail again, and a second one on action 44 closes the screen with RESULT_CANCELED.
            if (msgType == 44 && isForwardWorkflowWrong == 1) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            } else {
                isForwardWorkflowWrong = 1;
                isPreview = false;
                getWorkflowDetail();
            }
        } else if (tmp.getCode() == 8) {
            Dialogs.textAlert(getActivity(), "参数错误", null).show();
        } else if (tmp.getCode() == 805) {
            // Code 805 means a duplicate submission. A sync is started first so the list opened
            // next can show the existing workflow.
            Intent intent = new Intent();
            intent.setAction("sync_message_now");
            intent.setClass(getActivity(), SyncService.class);
            getActivity().startService(intent);
            Dialogs.okCancelQuery(getActivity(), R.string.title_alert, "您已提交过相同内容的工作流!您可以在【我发起的】界面查看该工作流信息。",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentActivity activity = getActivity();
                            // 跳转
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            // State 5 opens the list of workflows the user started.
                            data.putInt("workflow_state", 5);

                            intent.setClass(getActivity(), WorkFlowStateListActivity.class);
                            intent.putExtras(data);
                            startActivity(intent);
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    }, null).show();
        } else {
            // The print-specific messages apply only to event type 29. Any other code, or an
            // unmapped print code, falls through to the generic error display.
            if (httpEvent.httpEventType == 29) {
                String errorString = "";
                if (resultCode == 1201) {
                    errorString = getString(R.string.msg_workflow_print_not_open_web);
                }
                if (resultCode == 1202) {
                    errorString = getString(R.string.msg_workflow_print_time_out);
                }
                if (resultCode == 1006) {
                    errorString = "条码已被他人使用";
                }
                if (resultCode == 1007) {
                    errorString = "二维码已失效";
                }
                if (errorString.trim().length() > 0) {
                    Dialogs.textAlert(getActivity(), errorString, null).show();
                    return;
                }
            }
            Tools.showReturnErrorCode(getActivity(), (int) tmp.getCode());
        }
    }

    /**
     * On failure, the check dialog is also dismissed for actions 44 and -48, and the shared
     * bad-network alert is shown.
     */
    public void processHttpFailed(HttpEvent httpEvent) {
        try {
            operatProgressDialog.dismiss();
            if (msgType == 44
                    || msgType == -48) {
                if (checkProgressDialog != null)
                    checkProgressDialog.dismiss();
            }
            if (badNetDialog == null)
                badNetDialog = Dialogs.textAlert(getActivity(), R.string.msg_bad_net, null);
            if (!badNetDialog.isShowing())
                badNetDialog.show();
        } catch (Exception e) {
        }

    }

    @Override
    public void backBtnClick(int step) {
        // Step 0 means back from the first step of the reply panel, which brings the operate
        // buttons back.
        if (step == 0) {
            operateBtnNewContainer.setVisibility(View.VISIBLE);
            replyContainer.setVisibility(View.GONE);
        }
        // This undoes previewBtnClick: it removes the layer added at operateLayer, if one was
        // added, then puts operateNode back into the bottom layer's selected slot in place of the
        // preview node.
        if (isPreview) {
            // 如果显示了预览的底部面板，则应该先删除预览的底部面板
            int layersCount = workflowTreeContainer.getChildCount();
            if (layersCount > operateLayer)
                workflowTreeContainer.removeViews(operateLayer, 1);
            WorkFlowLayerNodeItem layerNodeItem = (WorkFlowLayerNodeItem) workflowTreeContainer
                    .getChildAt(workflowTreeContainer.getChildCount() - 1);
            int bottomlayerSelectedIndex = layerNodeItem.getSelectIndex();

            layerNodeItem.updateNodeByIndex(bottomlayerSelectedIndex, operateNode);
        }
        isPreview = false;

        if (msgType == 47) {
            LinearLayout cancelFrame = (LinearLayout) rootView.findViewById(R.id.cancelFrame);
            cancelFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a local event to preview the pending action in the tree before anything is sent.
     */
    @Override
    public void previewBtnClick() {
        isPreview = true;
        // The child count taken before a layer is added is the index the preview layer will get.
        // backBtnClick removes that index.
        operateLayer = workflowTreeContainer.getChildCount();

        long operateEventId = operateNode.event.getId();

        WorkFlowEvent event;

        // Maps msgType to the event type shown in the preview. For example, 42 maps to 1 and 45
        // maps to 2. Any other value leaves -1.
        int eventType = -1;
        switch (msgType) {
            case 42:
                eventType = 1;
                break;
            case 43:
                eventType = 0;
                break;
            case 45:
                eventType = 2;
                break;
            case 48:
                eventType = 5;
                break;
            case 49:
                eventType = 6;
                break;
            default:
                break;
        }
        switch (msgType) {
            case 42:
            case 43:
            case 45:
            case 48:
            case 49:
                if (operateEventId == -1) {
                    operateEventId = operateNode.event.getParentId();
                }
                event = new WorkFlowEvent();

                event.setWorkFlowId(currentWorkFlow.getWorkFlowId());

                // 预览节点使用的临时id
                event.setId(-100L);
                // The preview event hangs under the operated event, using the parent when that
                // event's id is -1, just as the request in onEnterPress does.
                event.setParentId(operateEventId);

                event.setUid(myselfId);

                event.setLatestModifyTime(System.currentTimeMillis());
                event.setCreatetime(event.getLatestModifyTime());
                event.setContent(replyContainer.getOperateText());

                event.setType(eventType);

                LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();

                // Action 42 previews one target per selected user. Every other action previews the
                // current user as the only target.
                if (msgType == 42) {
                    for (String uid : selectUIds) {
                        ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = new ReceivedWorkFlowEvent.WfTargetInfo();
                        wfTargetInfo.setUid(uid);
                        wfTargetInfo.setTimestamp(event.getLatestModifyTime());
                        wfTargetInfo.setState(0);
                        targetInfo.add(wfTargetInfo);
                    }
                } else {
                    ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo = new ReceivedWorkFlowEvent.WfTargetInfo();
                    wfTargetInfo.setUid(myselfId);
                    wfTargetInfo.setTimestamp(event.getLatestModifyTime());
                    if (msgType == 45) {
                        wfTargetInfo.setState(replyContainer.getCurProgess());
                    } else {
                        wfTargetInfo.setState(0);
                    }
                    targetInfo.add(wfTargetInfo);
                }

                event.setTargetInfo(targetInfo);

                WorkFlowTreeNode tmpNode = new WorkFlowTreeNode();

                // tmpNode shares operateNode's event, so the bottom layer still shows the same
                // event with the preview attached.
                tmpNode.event = operateNode.event;

                organizePreviewTree(tmpNode, event);

                WorkFlowLayerNodeItem layerNodeItem = (WorkFlowLayerNodeItem) workflowTreeContainer
                        .getChildAt(workflowTreeContainer.getChildCount() - 1);
                int bottomlayerSelectedIndex = layerNodeItem.getSelectIndex();
                layerNodeItem.updateNodeByIndex(bottomlayerSelectedIndex, tmpNode);

                // A new layer is added only when the preview tree has children. It is tagged with
                // operateLayer, its own index.
                if (tmpNode.subNodes.size() > 0) {
                    WorkFlowLayerNodeItem tmpNodeItem = new WorkFlowLayerNodeItem(getActivity(), selectCorpId,
                            tmpNode, tmpNode.subNodes.get(0), currentWorkFlow);
                    tmpNodeItem.setTag(operateLayer);
                    tmpNodeItem.setSwitchBranchListener(this);
                    tmpNodeItem.setBigImageClickListener(imgClickListener);
                    workflowTreeContainer.addView(tmpNodeItem);
                }

                break;
            // Cancel (47) is not drawn in the tree. A banner is shown at the top instead, with a
            // colon and the text only when a reason was typed.
            case 47:
                scrollTop();
                LinearLayout cancelFrame = (LinearLayout) rootView.findViewById(R.id.cancelFrame);
                cancelFrame.setVisibility(View.VISIBLE);
                TextView cancleLabel = (TextView) rootView.findViewById(R.id.cancleLabel);
                TextView cancelCotent = (TextView) rootView.findViewById(R.id.cancelCotent);
                if (StringUtils.isEmpty(replyContainer.getOperateText())) {
                    cancleLabel.setText("即将取消");
                } else {
                    cancleLabel.setText("即将取消：");
                    cancelCotent.setText(replyContainer.getOperateText());
                }
                break;
            default:

        }

        // Cancel already scrolled to the top, so only the other actions scroll to the end.
        if (msgType != 47)
            scrollFull();
    }

}
