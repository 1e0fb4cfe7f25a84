package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.minevex.multiimagepicker.MultiImagePickerActivity;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.http.models.UploadImageInfo;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.QivSchemaUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.minevex.qiwei.widget.WorkflowAttachmentsContainer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WorkFlowDetailFragment extends Fragment implements
        SelectedImageItem.SelectdImageClickListener, SelectedImageItem.DelImageClickListener,
        WorkFlowLayerNodeItem.SwitchBranchListener, WorkFlowOperateBtnContainer.ReplyOperateClickListener,
        WorkFlowReplyContainer.BtnClickListener, WorkFlowContentVersionView.VersionChange {


    private String[] selectedImages;
    private WorkflowAttachmentsContainer workflowAttachment;
    private WorkFlowReplyContainer replyContainer;
    private WorkFlowModuleAction curClickAction;

    private String selectCorpId;
    private ArrayList<String> selectUIds;
    private String myselfId;
    private WorkFlow currentWorkFlow = null;

    private ProgressDialog printingDialog;
    private WorkFlowModule currentWorkFlowModule;

    private InputMethodManager imm;

    private int selectedOriginImage = -1;

    boolean showalbum = false;
    boolean showcamera = false;

    /**
     * 遍历工作流实体类，生成展示的预览树
     */
    private void organizePreviewTree(WorkFlowTreeNode operateNode, WorkFlowEvent event) {
        // Builds the preview tree in place. If operateNode holds a type-2 event, the new event
        // becomes a new child node. Otherwise operateNode itself takes the event and its subNodes
        // are reset. operateNode.event and event.getTargetInfo() must be non-null. In the type-2
        // case, operateNode.subNodes must already exist.
        if (operateNode.event.getType() == 2) {
            WorkFlowTreeNode node = new WorkFlowTreeNode();
            node.event = event;
            node.subNodes = new ArrayList<WorkFlowTreeNode>();
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = event.getTargetInfo();
            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfos) {
                // Placeholder nodes are made only when the event itself is type 1, with one
                // placeholder per target. An event with no targets gets a node with no children.
                if (event.getType() == 1) {
                    //未读取
                    WorkFlowTreeNode readNode = new WorkFlowTreeNode();
                    WorkFlowEvent readEvent = new WorkFlowEvent();
                    readEvent.setWorkFlowId(event.getWorkFlowId());
                    readEvent.setUid(wfTargetInfo.getUid());
                    readEvent.setParentId(event.getId());
                    readEvent.setCreatetime(wfTargetInfo.getTimestamp());
                    readEvent.setLatestModifyTime(wfTargetInfo.getTimestamp());
                    readEvent.setType(1);
                    // An id of -1 marks this as a placeholder built locally, not a stored event.
                    // Its parentId still points at the real event.
                    readEvent.setId(-1L);
                    LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> tempInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
                    // Each placeholder carries only its own target, so a node with three targets
                    // gets three placeholders with one target each.
                    tempInfo.add(wfTargetInfo);
                    readEvent.setTargetInfo(tempInfo);
                    String content = "尚未读取";
                    // A target in state 1 reads as "processing". Any other state reads as "not yet
                    // read".
                    if (wfTargetInfo.getState() == 1) {
                        content = "正在处理...";
                    }
                    readEvent.setContent(content);
                    readEvent.setSnapshot(event.getSnapshot());
                    readNode.event = readEvent;
                    // Each placeholder goes into both leafs and subNodes, so the two lists stay
                    // the same length for these nodes.
                    node.leafs.add(readNode);
                    node.subNodes.add(readNode);
                }
            }
            operateNode.subNodes.add(node);
        } else {
            // This overwrites operateNode's own event and drops any children it already had.
            operateNode.event = event;
            operateNode.subNodes = new ArrayList<WorkFlowTreeNode>();
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = event.getTargetInfo();
            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfos) {
                if (event.getType() == 1) {
                    //未读取
                    WorkFlowTreeNode readNode = new WorkFlowTreeNode();
                    WorkFlowEvent readEvent = new WorkFlowEvent();
                    readEvent.setWorkFlowId(event.getWorkFlowId());
                    readEvent.setUid(wfTargetInfo.getUid());
                    readEvent.setParentId(event.getId());
                    readEvent.setCreatetime(wfTargetInfo.getTimestamp());
                    readEvent.setLatestModifyTime(wfTargetInfo.getTimestamp());
                    readEvent.setType(1);
                    readEvent.setId(-1L);
                    LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> tempInfo = new LinkedList<ReceivedWorkFlowEvent.WfTargetInfo>();
                    tempInfo.add(wfTargetInfo);
                    readEvent.setTargetInfo(tempInfo);
                    String content = "尚未读取";
                    if (wfTargetInfo.getState() == 1) {
                        content = "正在处理...";
                    }
                    readEvent.setContent(content);
                    readEvent.setSnapshot(event.getSnapshot());
                    readNode.event = readEvent;
                    operateNode.leafs.add(readNode);
                    operateNode.subNodes.add(readNode);
                }
            }
        }
    }


    @Override
    public void enterBtnClick() {
        organizeModifyInfo();
    }


    public void forceHideSoftInput() {
        EditText replyContentEdit = replyContainer.getReplyInputEdit();
        // replyContainer and imm must already be set before this is called.
        imm.hideSoftInputFromWindow(replyContentEdit.getWindowToken(), 0);
    }


    /**
     * 关联其他模块
     */
    private void createAssociateModuleWindow() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WorkFlowTypeListActivity.class);
        Bundle data = new Bundle();
        data.putString("corp", currentWorkFlow.getCorpId());
        data.putBoolean("associate", true);
        data.putParcelable("module", currentWorkFlowModule);
        intent.putExtras(data);
        // The chosen module returns through onActivityResult as request 3002.
        startActivityForResult(intent, 3002);
    }

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.show();
    }

    /**
     * 处理扫描结果
     */
    public void processScanCode(String qrCodeUrl) {
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            if (qrCodeUrl.startsWith("http://") || qrCodeUrl.startsWith("https://")) {
                HeadLoader headLoader = new HeadLoader("" + currentWorkFlow.getWorkFlowId());
                headLoader.execute(qrCodeUrl, "x-scan-action", "2");
            } else if (qrCodeUrl.startsWith("qiv://")) {
                processQivUrl(qrCodeUrl);
            } else {
                Dialogs.textAlert(getActivity(), "扫描到非企微打印二维码,打印终止", null).show();
            }

        }
    }

    public void processQivUrl(String qrCodeUrl) {
        QivSchemaUtils qivSchemaUtils = new QivSchemaUtils();
        QivSchemaUtils.QivSchemaResult result = qivSchemaUtils.parse(getActivity(), qrCodeUrl, "" + currentWorkFlow.getWorkFlowId());

        if (result.resultState == 3 || result.resultState == 3) {
            // The first parsed object is taken as the URL string.
            String url = (String) result.objects.get(0);
            if (result.resultState == 3) {
                // For state 3 the parsed value is a path, joined onto QiWei.BaseAppUiUrl.
                url = QiWei.BaseAppUiUrl + url;
            }
            showWebView(url);
        }
    }

    public void showWebView(String url) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
        data.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, url);
        intent.setClass(getActivity(), PublishItemDetailActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Every request below is handled only when the started screen
        // succeeded.
        if (resultCode == -1) {
            if (requestCode == 1001) {
                // The picker must return "selected_staff_ids". A missing list would fail at
                // size().
                ArrayList<String> staffIds = data.getStringArrayListExtra("selected_staff_ids");
                // An empty selection leaves selectUIds and the reply container unchanged.
                if (staffIds.size() > 0) {
                    if (selectUIds == null) {
                        selectUIds = new ArrayList<String>(staffIds);
                    } else {
                        // The existing list is refilled in place rather than replaced.
                        selectUIds.clear();
                        selectUIds.addAll(staffIds);
                    }
                    initReplyContainer(curClickAction);
                }
            } else if (requestCode == 3001) {
                // Result 3001 comes from the associated-workflow screen started below. Its success
                // closes the host activity.
                getActivity().finish();
            } else if (requestCode == 3002) {
                Long associateModuleId = data.getLongExtra("ASSOCIATEMODULE", -1L);
                // -1 means no module came back, so nothing is created.
                if (associateModuleId == -1L) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CreateWorkFlowActivity.class);
                Bundle indata = new Bundle();
                long workflowid = currentWorkFlow.getWorkFlowId();
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                Corp selectCorp = contactAO.getSingleCorp(currentWorkFlow.getCorpId());
                indata.putLong("associate", workflowid);
                indata.putLong("associate_moduleid", currentWorkFlow.getModuleId());
                indata.putParcelable("corpInfo", selectCorp);
                indata.putLong("workflow_module", associateModuleId);
                intent.putExtras(indata);
                startActivityForResult(intent, 3001);
            } else if (requestCode == 2) {
                if (data != null) {
                    String resultString = data.getExtras().getString("scan_code_result_extra");
                    if (resultCode == -1) {
                        processScanCode(resultString);
                    }
                } else {
                    if (resultCode == 10002) {
                        displayFrameworkBugMessageAndExit();
                    }
                }
            } else if (requestCode == 1002) {
                // The selected corp must exist locally, because its id is read again when building
                // the preview data.
                ArrayList<String> staffIds = data.getStringArrayListExtra("selected_staff_ids");
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                String selectCorpId = data.getStringExtra("SELECTED_CORPID");
                Corp selectCorp = contactAO.getSingleCorp(selectCorpId);
                List<String> staffIdList = new ArrayList<String>();
                // Only ids found as staff of the selected corp are kept. A lookup that throws just
                // skips that id.
                if (staffIds.size() > 0) {
                    for (int i = 0; i < staffIds.size(); i++) {
                        String selectId = staffIds.get(i);
                        try {
                            if (contactAO.getSingleStaff(selectCorp.getCorpId(), selectId) != null) {
                                staffIdList.add(selectId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty string is sent when no ids survive the check, and also when the
                // workflow has no observers.
                String staffIdStr = "";
                if (staffIdList.size() > 0) {
                    staffIdStr = StringUtils.listToString(staffIdList);
                }
                String inStaffIdStr = "";
                List<String> inStaffIds = currentWorkFlow.getObservers();
                if (inStaffIds != null && inStaffIds.size() > 0) {
                    inStaffIdStr = StringUtils.listToString(inStaffIds);
                }
                Bundle putData = new Bundle();
                putData.putString("corpid", selectCorp.getCorpId());
                putData.putString("staffids", staffIdStr);
                putData.putString("instaffids", inStaffIdStr);
                putData.putInt("opertype", 30);
                putData.putLong("workflowid", currentWorkFlow.getWorkFlowId());
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddStaffChatPreviewActivity.class);
                intent.putExtras(putData);
                startActivityForResult(intent, 1003);
            } else if (requestCode == 1003) {
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                // The workflow is reloaded from the database after the preview screen returns, so
                // the observer list reflects the change.
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                Intent intent = new Intent();
                intent.setClass(getActivity(), WorkflowObserversActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("workflowid", currentWorkFlow.getWorkFlowId());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (requestCode == 1004) {
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                // The workflow is reloaded so later actions use the stored state.
                currentWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
            } else if (requestCode == 1005) {
                Bundle bundle = data.getExtras();
                ArrayList<String> selimages = bundle.getStringArrayList("IMAGE_SELECT_EXTRA");
                // The origin flag is stored even when no images come back.
                selectedOriginImage = bundle.getInt("IMAGE_ORIGIN_EXTRA");
                ArrayList<CustomGallery> tempGalleries = new ArrayList<CustomGallery>();
                ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> addImgs = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
                // A null or empty selection changes neither the attachments nor the uploads.
                if (selimages != null && selimages.size() > 0) {
                    for (int i = 0; i < selimages.size(); i++) {
                        CustomGallery gallery = new CustomGallery();
                        gallery.sdcardPath = selimages.get(i);
                        tempGalleries.add(gallery);

                        //放到界面上显示的
                        WorkFlowRequest.ReceivedAttachmentInfo addImage = new WorkFlowRequest.ReceivedAttachmentInfo();
                        addImage.setType(2);
                        addImage.setUrl(gallery.sdcardPath);
                        addImgs.add(addImage);
                    }

                    List<WorkFlowRequest.ReceivedAttachmentInfo> attachments = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
                    List<WorkFlowRequest.ReceivedAttachmentInfo> temp = workflowAttachment.getAttachmentInfos();
                    if (temp != null && temp.size() > 0)
                        attachments.addAll(temp);
                    // The trailing add-button entry is dropped before appending, so the new images
                    // follow the existing ones rather than the button.
                    if (workflowAttachment.getAddBtnShow())
                        attachments.remove(attachments.size() - 1);

                    attachments.addAll(addImgs);
                    initAttachment(attachments);
                    Bundle mBundle = new Bundle();
                    // The same local paths are handed to SyncService for upload. The thumbnails
                    // show at once, before any upload finishes.
                    mBundle.putStringArrayList("workflow_images_key", selimages);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SyncService.class);
                    intent.setAction("send_workflow_images");
                    intent.putExtras(mBundle);
                    getActivity().startService(intent);
                }
            }
        }
        // This check sits outside the RESULT_OK block, so result 10001 from any request restarts
        // scanning.
        if (resultCode == 10001) {
            scan();
        }

    }

    private void createPrintingDialog() {
        printingDialog = new ProgressDialog(getActivity());
        printingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user while printing runs.
        printingDialog.setCancelable(false);
        printingDialog.setMessage(getString(R.string.msg_workflow_printing));
    }

    // 点击图片附件
    @Override
    public void onClickImage(int index) {
        // This stays 0 only until the tapped entry is reached. The tapped entry always qualifies,
        // so it is always set.
        int cur_img_index = 0;
        List<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos = workflowAttachment.getAttachmentInfos();
        if (index < attachmentInfos.size()) {
            WorkFlowRequest.ReceivedAttachmentInfo curattinfo = attachmentInfos.get(index);
            if (curattinfo.getType() == 2 ||
                    curattinfo.getType() == 3) {
                // An entry with url "-1" is the add-image placeholder. Tapping it opens the picker
                // instead of the viewer.
                if (curattinfo.getUrl().equals("-1")) {
                    onShowLogoPage();
                } else {
                    List<String> imgshow = new ArrayList<String>();
                    List<String> imgSrcShow = new ArrayList<String>();
                    List<String> imgSrcSize = new ArrayList<String>();
                    ArrayList<UploadImageInfo> uploadImageInfos = new ArrayList<UploadImageInfo>();
                    for (int i = 0; i < attachmentInfos.size(); i++) {
                        WorkFlowRequest.ReceivedAttachmentInfo info = attachmentInfos.get(i);
                        if ((info.getType() == 2
                                || info.getType() == 3)
                                && (!info.getUrl().equals("-1"))) {
                            String item;
                            if (info.getUrl().startsWith("http://") || info.getUrl().startsWith("https://")) {
                                item = info.getUrl();
                            } else {
                                if (info.getType() == 2)
                                    item = "file:///" + info.getUrl();
                                else {
                                    item = info.getUrl();
                                }
                            }
                            if (i == index) {
                                imgshow.add(item);
                                // This index counts only viewer images. For example, with
                                // attachments [type 4, image, image], tapping index 2 gives
                                // cur_img_index 1.
                                cur_img_index = imgshow.size() - 1;
                            } else {
                                imgshow.add(item);
                            }
                            imgSrcShow.add(info.getSrcUrl());
                            imgSrcSize.add(info.getSrcSize());
                            // 已发送的缩略图需要地理信息
                            UploadImageInfo uploadImageInfo = new UploadImageInfo();
                            uploadImageInfo.hasLocation = info.getHasLocation();
                            uploadImageInfo.latitude = info.getLatitude();
                            uploadImageInfo.longitude = info.getLongitude();
                            uploadImageInfo.address = info.getAddress();
                            uploadImageInfo.checkSum = info.getCheckSum();
                            uploadImageInfo.fileName = info.getFileName();
                            uploadImageInfo.fileSize = info.getFileSize();
                            uploadImageInfos.add(uploadImageInfo);
                        }
                    }
                    String[] showedImages = imgshow.toArray(new String[imgshow.size()]);
                    String[] srcImages = imgSrcShow.toArray(new String[imgSrcShow.size()]);
                    String[] srcSizes = imgSrcSize.toArray(new String[imgSrcSize.size()]);
                    Intent intent = new Intent(getActivity(), ShowOriginalImageViewActivity.class);
                    intent.putExtra("image_array_extra", showedImages);

                    // 非本人创建的工作流才传原图信息
                    if (!currentWorkFlow.getUid().equals(myselfId)) {
                        intent.putExtra("image_array_extra_src", srcImages);
                        intent.putExtra("image_array_extra_srcsize", srcSizes);
                    }

                    // The prefix is stripped again so the viewer gets a plain path for the tapped
                    // image.
                    intent.putExtra("orginal_image_path_extra", showedImages[cur_img_index].replace("file:///", ""));
                    intent.putExtra("COME_IN_ACTIVITY", "WorkFlowDetailActivity");
                    intent.putExtra("current_click_image", cur_img_index);
                    intent.putExtra("current_corp_id", currentWorkFlow.getCorpId());
                    intent.putExtra("image_upload_info", uploadImageInfos);
                    startActivity(intent);
                }
            } else if (curattinfo.getType() == 4) {
            }
        }
    }

    // 删除选择的图片
    @Override
    public void onDelClick(int index) {
        // The index is copied into a final local so the dialog callback can use it.
        final int delIndex = index;
        Dialogs.okCancelQuery(getActivity(), R.string.title_alert, R.string.msg_delete_image_prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos = new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>();
                attachmentInfos.addAll(workflowAttachment.getAttachmentInfos());
                // The add-button entry is removed first. Because it is last, delIndex still points
                // at the same image afterwards.
                if (workflowAttachment.getAddBtnShow())
                    attachmentInfos.remove(attachmentInfos.size() - 1);
                attachmentInfos.remove(delIndex);
                initAttachment(attachmentInfos);
            }
        }, null).show();
    }

    /**
     * Opens the image picker in the mode allowed by the module's attachment power.
     */
    private void onShowLogoPage() {
        // The flags are reset on each call, so a module with no power, or with neither bit set,
        // opens no picker.
        showalbum = false;
        showcamera = false;

        if (currentWorkFlowModule.getPower() != null) {
            SyncWorkFlowModule.ModulePower power = currentWorkFlowModule.getPower();
            int attachment = power.getAttachment();
            // Bit 0x01 allows the album and bit 0x02 allows the camera. Both give picker type 3,
            // album only gives 2, and camera only gives 1.
            if ((attachment & 0x01) == 0x01) {
                showalbum = true;
            }
            if ((attachment & 0x02) == 0x02) {
                showcamera = true;
            }
            if (showalbum && showcamera) {
                startSelectImageFromAlbum(3);
            } else if (showalbum) {
                startSelectImageFromAlbum(2);
            } else if (showcamera) {
                startSelectImageFromAlbum(1);
            }
        }

    }


    private void startSelectImageFromAlbum(int type) {
        int existImgsize = workflowAttachment.getAttachmentInfos().size();
        int maxSelectSize = 9;
        boolean addBtnShow = workflowAttachment.getAddBtnShow();
        // When the add button shows, it is the last entry in the attachment list, so it does not
        // count toward the 9.
        if (addBtnShow)
            existImgsize = existImgsize - 1;
        Intent intent = new Intent();
        Bundle data = new Bundle();
        intent.setClass(getActivity(), MultiImagePickerActivity.class);
        data.putInt("PICKER_TYPE_EXTRA", type);
        // The picker limit is 9 minus the images already attached. For example, 4 entries with the
        // add button showing count as 3, so the picker allows 6.
        data.putInt("PICKER_MAX_IMAGE_EXTRA", maxSelectSize - existImgsize);
        data.putInt("SEND_ORIGIN_EXTRA", 1);
        intent.putExtras(data);
        startActivityForResult(intent, 1005);
    }

}
