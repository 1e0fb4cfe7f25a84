package com.minevex.qiwei.activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.adapter.models.WorkFlowOperateInfo;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.WorkFlowGetRequest;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.requests.StatisticsWorkFlowGetHttpRequest;
import com.minevex.qiwei.http.requests.WorkFlowGetHttpRequest;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateWorkFlowCascadeItem;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.ShowWorkFlowContent;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowCreateSendStaffsItem;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one workflow's detail, or a preview of one being created, and handles the image, branch
 * switch, reply and version-change callbacks of its child views.
 */
public class WorkFlowDetailFragment extends Fragment implements SelectedImageItem.SelectdImageClickListener,
        SelectedImageItem.DelImageClickListener, WorkFlowLayerNodeItem.SwitchBranchListener,
        WorkFlowOperateBtnContainer.ReplyOperateClickListener, WorkFlowReplyContainer.BtnClickListener,
        WorkFlowContentVersionView.VersionChange {

    // Basic objects
    private WorkFlow currentWorkFlow = null;
    private WorkFlowModule currentWorkFlowModule;
    private boolean isRelativeMe = false;// 相关我的
    private RegProvider regProvider;
    private List<WorkFlowRequest.ReceivedAttachmentInfo> audios = null;

    // Image
    private ArrayList<CustomGallery> images;
    private String[] selectedImages;

    // View controls
    private WorkFlowContentVersionView versionFrame;
    private TextView createrName;
    private TextView createTime;
    private TextView createrWorkInfo;
    private LinearLayout workflowTreeContainer;
    private LinearLayout attachmentContainer;
    private LinearLayout workflowContentContainer;
    private WorkFlowReplyContainer replyContainer;
    private WorkFlowOperateBtnContainer operateBtnNewContainer;
    private WorkFlowModuleFormView workflowFormView;
    private RoundedLogoView createrImgView;
    private FrameLayout associateFrame;

    private String myselfId;
    private long selectModuleType;
    private ProgressDialog checkProgressDialog;
    private int msgType;

    /**
     * Starts at -1, meaning no slide position yet.
     */
    private int curIndex = -1; //当前滑动的下标

    private List<WorkFlowOperateInfo> workFlowOperateInfos = null;
    public ArrayList<String> titleInfo = new ArrayList<String>();


    /**
     * The progress dialog is created once and reused. It is shown before the request is sent.
     */
    private void getWorkflowDetail() { // 获取工作流详细数据
        if (null == checkProgressDialog)
            initCheckProgressDialog();
        checkProgressDialog.show();
        msgType = 44;

        String needRegetWorkflows = regProvider.getString("need_reget_workflows");
        LinkedList<Long> ids = new LinkedList<Long>();
        if (needRegetWorkflows != null && needRegetWorkflows.trim().length() < 2) {
            String[] workflowIds = needRegetWorkflows.split(",");
            if (workflowIds != null) {
                for (String workflowId : workflowIds) {
                    if (workflowId.length() > 2 && !ids.contains(workflowId))
                        ids.add(Long.parseLong(workflowId));
                }
            }
        }
        WorkFlowGetRequest request = new WorkFlowGetRequest();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setTimeStamp(0);
        // The current workflow id is always appended last, so the request carries at least one id.
        ids.add(currentWorkFlow.getWorkFlowId());
        request.setId(ids);

        WorkFlowGetHttpRequest workflowGetRequest = new WorkFlowGetHttpRequest(null, request, getActivity(), regProvider);
        workflowGetRequest.getWorkFlow(request);
    }

    /**
     * Fetches a single workflow by id through the statistics request instead of the normal one.
     */
    private void getWorkflowDetailOther(long wfid) { // 获取工作流详细数据
        if (null == checkProgressDialog)
            initCheckProgressDialog();
        checkProgressDialog.show();
        msgType = -48;

        LinkedList<Long> ids = new LinkedList<Long>();
        ids.add(wfid);
        WorkFlowGetRequest request = new WorkFlowGetRequest();
        String token = regProvider.getString("token");
        request.setToken(token);
        request.setTimeStamp(0);
        request.setId(ids);

        StatisticsWorkFlowGetHttpRequest statisticsWorkflowGetRequest = new StatisticsWorkFlowGetHttpRequest(null, request, getActivity(), regProvider);
        statisticsWorkflowGetRequest.getWorkFlow(request);
    }

    /**
     * The checksum text is workflow id, then status, then for each event its id followed by every
     * target's uid, isEnd, state and timestamp, with no separators. Example: id 7, status 0, event
     * 3 with target u1, isEnd 0, state 1, timestamp 100 hashes "703u101100". Event order from the
     * query changes the result.
     */
    private String getChecksumNew(WorkFlowAO workFlowAO) {//计算checksum
        String eventIdStr = "";
        List<WorkFlowEvent> workFlowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(currentWorkFlow.getWorkFlowId());
        for (WorkFlowEvent event : workFlowEvents) {
            eventIdStr += String.valueOf(event.getId());
            String targetStr = "";
            if (event.getTargetInfo() != null && event.getTargetInfo().size() > 0) {
                for (ReceivedWorkFlowEvent.WfTargetInfo targetInfo : event.getTargetInfo()) {
                    targetStr += targetInfo.getUid();
                    targetStr += String.valueOf(targetInfo.getIsEnd());
                    targetStr += String.valueOf(targetInfo.getState());
                    targetStr += String.valueOf(targetInfo.getTimestamp());
                }
                eventIdStr += targetStr;
            }
        }
        String md5Text = String.valueOf(currentWorkFlow.getWorkFlowId()) + String.valueOf(currentWorkFlow.getStatus())
                + eventIdStr;
        String wfChecksum = Tools.toMD5(md5Text);
        return wfChecksum;
    }

    private void initCheckProgressDialog() {
        checkProgressDialog = new ProgressDialog(getActivity());
        checkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, so the user can dismiss the spinner with back while the request is still
        // running.
        checkProgressDialog.setCancelable(true);
        checkProgressDialog.setMessage(this.getString(R.string.msg_check_workflow));
    }

    private void dealPreviewCreate(String workflowContent, ArrayList<String> selectUids, String workflowTitle, String selectCorpId, long moduleType) {
        workflowFormView.setVisibility(View.GONE);
        workflowContentContainer.setVisibility(View.VISIBLE);

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        currentWorkFlowModule = workFlowAO.getWorkFlowModule(moduleType, selectCorpId);
        // Creater
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());

        Staff createrStaff = contactAO.getSingleStaff(selectCorpId, myselfId);
        createrImgView.setTag(createrStaff);
        // A failing logo load is caught so the rest of the preview still builds.
        try {
            Tools.setStaffLogoView(createrStaff, createrImgView);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        createrName.setText(createrStaff.getName());

        // 当前时间
        long curtime = new Date().getTime();
        String time = Tools.getFriendlyTimeStr(curtime, 2);
        createTime.setText(time);

        // 职业
        List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfo = contactAO.getStaffGroupsInCorp(selectCorpId, myselfId);
        List<String> workNames = new ArrayList<String>();
        String groupName, workstr;
        for (int i = 0; i < groupInfo.size(); i++) {
            StaffDetailCorpInfo.StaffDetailGroupInfo info = groupInfo.get(i);
            groupName = info.getGroupName();
            workstr = info.getWork();
            if (workstr != null && workstr.trim().length() > 0)
                workNames.add(groupName + ":" + workstr);
            else
                workNames.add(groupName);
        }
        String workinfStr = TextUtils.join("\n", workNames.toArray());
        // No groups, or only blank text, shows the not-recorded placeholder. Each group line is
        // "group:work", or just the group when work is blank.
        if (workinfStr == null || workinfStr.length() == 0 || workinfStr.trim().length() == 0 || workinfStr.trim().equals(""))
            createrWorkInfo.setText("未记录职位");
        else
            createrWorkInfo.setText(workinfStr);

        associateFrame.setVisibility(View.GONE);
        HashMap<String, WorkFlowItem.ItemKeyValue> formHash = new HashMap<String, WorkFlowItem.ItemKeyValue>();
        // Form fields are keyed by name so content items can look up their field type. Without a
        // module the map stays empty and every value is shown raw.
        if (currentWorkFlowModule != null) {
            Type formType = new TypeToken<LinkedList<WorkFlowItem.ItemKeyValue>>() {
            }.getType();
            LinkedList<WorkFlowItem.ItemKeyValue> tempList = ProviderFactory.getGson().fromJson(currentWorkFlowModule.getForm(), formType);
            for (WorkFlowItem.ItemKeyValue formItem : tempList) {
                formHash.put(formItem.getKey(), formItem);
            }
        }

        // 内容
        Type itemListType = new TypeToken<LinkedList<WorkFlowContextItem>>() {
        }.getType();
        LinkedList<WorkFlowContextItem> workContextItems = (LinkedList<WorkFlowContextItem>) ProviderFactory.getGson().fromJson(workflowContent, itemListType);

        for (int i = 0; i < workContextItems.size(); i++) {
            WorkFlowContextItem contextItem = workContextItems.get(i);

            String formatContent = contextItem.getValue();
            WorkFlowItem.ItemKeyValue formKey = formHash.get(contextItem.getKey());
            if (formKey != null) {
                if (formKey.getType().equals("14")) {// 级联
                    Gson gson = ProviderFactory.getGson();
                    Type itemType = new TypeToken<LinkedList<CreateWorkFlowCascadeItem.CascadeSelection>>() {
                    }.getType();
                    LinkedList<CreateWorkFlowCascadeItem.CascadeSelection> defaultList =
                            gson.fromJson(contextItem.getValue(), itemType);
                    // A cascade value is a JSON list of selections shown as their values joined by
                    // spaces, e.g. A and B give "A B " with a trailing space. A null or empty list
                    // leaves the raw value shown.
                    if (defaultList != null && defaultList.size()> 0) {
                        formatContent = "";
                        for (CreateWorkFlowCascadeItem.CascadeSelection selection : defaultList) {
                            formatContent += selection.value + " ";
                        }
                    }
                } else if (formKey.getType().equals("13")) {//签到
                    Gson gson = ProviderFactory.getGson();
                    Type itemType = new TypeToken<QianDaoLocation>() {
                    }.getType();
                    QianDaoLocation location = gson.fromJson(contextItem.getValue(), itemType);
                    // If the check-in JSON does not parse to a location, the raw value is shown
                    // instead.
                    if (location != null) {
                        formatContent = location.getName() + "\n" + location.getAddress();
                    }
                }
            }

            ShowWorkFlowContent createWorkFlowItem = new ShowWorkFlowContent(getActivity(),
                    workContextItems.get(i).getKey(), formatContent);
            workflowContentContainer.addView(createWorkFlowItem);
        }

        // 附件
        if (selectedImages != null && selectedImages.length > 0) {
            images = new ArrayList<CustomGallery>();
            audios = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
            int attachmentType;
            for (int i = 0; i < selectedImages.length; i++) {
                WorkFlowRequest.ReceivedAttachmentInfo tempinfo = new WorkFlowRequest.ReceivedAttachmentInfo();
                String path = selectedImages[i].replace("file:///", "");
                // With no dot in the path, pos is -1 and the whole path is taken as the extension.
                // "a.JPG" gives "jpg".
                int pos = path.lastIndexOf(".");
                String extendStr = path.substring(pos + 1).toLowerCase();
                // Picture extensions become type 2 and everything else type 3. Every attachment
                // still goes into the gallery list, pictures or not.
                if (Tools.isPic(extendStr)) {
                    attachmentType = 2;
                } else {
                    attachmentType = 3;
                }
                tempinfo.setUrl(selectedImages[i].replace("file:///", ""));
                tempinfo.setType(attachmentType);
                audios.add(tempinfo);

                CustomGallery gallery = new CustomGallery();
                gallery.sdcardPath = selectedImages[i].replace("file:///", "");
                images.add(gallery);
            }
            initAttachment(audios);

        } else {// 无附件时部分模块隐藏附件区域
            // Only these two module types hide the empty attachment area; other modules keep it
            // visible.
            if (selectModuleType == 1189L || selectModuleType == 1195L) {
                attachmentContainer.setVisibility(View.GONE);
            }
        }

        // Preview replaces the current workflow with an in-memory one with status 0 and no
        // workflow id. It is built after the form and content views, which read the module and the
        // raw content directly.
        currentWorkFlow = new WorkFlow();
        currentWorkFlow.setUid(myselfId);
        currentWorkFlow.setCorpId(selectCorpId);
        currentWorkFlow.setTitle(workflowTitle);
        currentWorkFlow.setModuleId((int) moduleType);
        currentWorkFlow.setStatus(0);
        currentWorkFlow.setContent(workflowContent);
        currentWorkFlow.setCreateTime(new Date().getTime());
        WorkFlowCreateSendStaffsItem nodeItem = new WorkFlowCreateSendStaffsItem(getActivity(), selectUids, selectCorpId, imgClickListener);
        workflowTreeContainer.addView(nodeItem);

        replyContainer.setVisibility(View.GONE);
        operateBtnNewContainer.setVisibility(View.VISIBLE);
        operateBtnNewContainer.initForCreatePreview();
    }

    private List<Address> getAddressbyGeoPoint(Location location) { // 根据坐标反查地址
        Geocoder gc;
        List<Address> result = null;
        if (location != null) {
            try {
                gc = new Geocoder(getActivity(), Locale.getDefault());
                // At most one address is asked for. The result is null when location is null or
                // the geocoder throws, and may be an empty list.
                result = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // 返回1个地址
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    private String parseAddr(Address address) {
        // Three address lines and the feature name are joined with no separator.
        return address.getAddressLine(0) + address.getAddressLine(1) + address.getAddressLine(2) + address.getFeatureName();
    }

    public int getCurSlideIndex() {
        return this.curIndex;
    }

    public ArrayList<String> getTitleInfo() {
        return titleInfo;
    }

    public boolean isRelativeMe() {
        return isRelativeMe;
    }

    // 将JSON数据格式化成List对象
    private List<WorkFlowModuleAction> FormatWorkflowModuleActions(String json) {
        LinkedList<WorkFlowModuleAction> list = null;
        if (json != null) {
            Type itemListType = new TypeToken<LinkedList<WorkFlowModuleAction>>() {
            }.getType();
            list = ProviderFactory.getGson().fromJson(json, itemListType);
        }
        return list;
    }

    /**
     * A cached copy in the cache folder takes precedence over the bundled asset of the same name.
     * Lines are joined without newlines, which JSON tolerates. Returns null on any IO error.
     */
    private String getWorkflowOpreateJson() {
        BufferedReader bf = null;
        StringBuilder stringBuilder = null;
        try {
            stringBuilder = new StringBuilder();
            String FileName = "workflowOpFile.json";
            String wfoperateFilePath = Tools.getCachedFolder() + File.separator + FileName;
            File wfoperateFile = new File(wfoperateFilePath);
            if (wfoperateFile.exists()) { //若缓存文件存在，读缓存文件，否则读assets
                FileReader fileReader = new FileReader(wfoperateFilePath);
                bf = new BufferedReader(fileReader);
            } else {
                AssetManager assetManager = getActivity().getAssets();
                bf = new BufferedReader(new InputStreamReader(
                        assetManager.open(new String(FileName))));
            }

            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * A null json string gives a null list, so a failed read above reaches callers as null.
     */
    private List<WorkFlowOperateInfo> FormatWorkFlowOperate(String json) {
        Type itemListType = new TypeToken<LinkedList<WorkFlowOperateInfo>>() {
        }.getType();
        LinkedList<WorkFlowOperateInfo> workFlowOperateInfos = ProviderFactory.getGson().fromJson(json, itemListType);
        return workFlowOperateInfos;
    }

    private void initContent() {//合并当前工作流 生成新的内容和附件数据包
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        LinkedList<ReceivedWorkFlow.ContentKeyValue> workContextItems = new LinkedList<>();
        LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> oldAttachments = new LinkedList<>();

        List<WorkFlowEvent> workflowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(currentWorkFlow.getWorkFlowId());
        int oldIsDealForMe = currentWorkFlow.getIsDealForMe();//原有的是否需要处理标识
        int modifyDealForMe = 0;//根据事件记录判断的是否需要处理标识 取代原有标识
        // Recomputes the needs-my-action flag from the events. It becomes 1 only while the
        // workflow status is 0 and some target is me with isEnd 0. The break only leaves the inner
        // loop, which is harmless since the flag is only ever raised.
        for (WorkFlowEvent event : workflowEvents) {
            LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfoList = event.getTargetInfo();
            if (targetInfoList == null || targetInfoList.size() <= 0)
                continue;
            for (ReceivedWorkFlowEvent.WfTargetInfo wfTargetInfo : targetInfoList) {
                String tUid = wfTargetInfo.getUid();
                if (tUid.equals(myselfId) && wfTargetInfo.getIsEnd() == 0 && currentWorkFlow.getStatus() == 0) {
                    modifyDealForMe = 1;
                    break;
                }
            }
        }
        // The database is written only when the recomputed flag differs from the stored one, and
        // the in-memory copy is kept in step.
        if (modifyDealForMe != oldIsDealForMe) {//如果两个标示不相同 重新更新
            workFlowAO.updateWorkFlowIsDealForMe(currentWorkFlow.getWorkFlowId(), modifyDealForMe);
            currentWorkFlow.setIsDealForMe(modifyDealForMe);
        }

        // Replays each event's snapshot in event order. The first snapshot with content seeds the
        // list with copies. Later snapshots only overwrite values of keys already in it, so keys
        // they introduce are not added.
        for (WorkFlowEvent event : workflowEvents) {
            ReceivedWorkFlowEvent.WfSnapshot snapshot = event.getSnapshot();
            if (snapshot == null)
                continue;

            LinkedList<ReceivedWorkFlow.ContentKeyValue> update_content = snapshot.getContent();
            if (update_content != null && update_content.size() > 0) {
                if (workContextItems.size() > 0) {
                    for (ReceivedWorkFlow.ContentKeyValue updateKeyValue : update_content) {
                        for (ReceivedWorkFlow.ContentKeyValue contentKeyValue : workContextItems) {
                            if (updateKeyValue.getKey().equals(contentKeyValue.getKey())) {
                                contentKeyValue.setValue(updateKeyValue.getValue());
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < update_content.size(); i++) {
                        ReceivedWorkFlow.ContentKeyValue oldContent = update_content.get(i);
                        ReceivedWorkFlow.ContentKeyValue contentKeyValue = new ReceivedWorkFlow.ContentKeyValue();
                        contentKeyValue.setKey(oldContent.getKey());
                        contentKeyValue.setValue(oldContent.getValue());
                        contentKeyValue.setId(oldContent.getId());
                        workContextItems.add(contentKeyValue);
                    }
                }
            }

            // Attachment ops replay in the same pass. Op code 2 removes the first earlier
            // attachment with the same URL. Other entries are appended, so duplicates by URL can
            // build up.
            LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> update_attachment = snapshot.getAttachment();
            if (update_attachment != null && update_attachment.size() > 0) {
                for (WorkFlowRequest.ReceivedAttachmentInfo updateAttach : update_attachment) {
                    if (updateAttach.getOpCode() == 2 && oldAttachments.size() > 0) {//移除操作
                        for (int i = 0; i < oldAttachments.size(); i++) {//移除第一个url相同的附件
                            if (oldAttachments.get(i).getUrl().equals(updateAttach.getUrl())) {
                                oldAttachments.remove(i);
                                break;
                            }
                        }
                    } else {
                        oldAttachments.add(updateAttach);
                    }
                }
            }
        }

        Gson gson = ProviderFactory.getGson();
        Type itemListType = new TypeToken<LinkedList<ReceivedWorkFlow.ContentKeyValue>>() {
        }.getType();
        String newContentStr = gson.toJson(workContextItems, itemListType);

        Type attachListType = new TypeToken<LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>>() {
        }.getType();
        String newAttachmentsStr = gson.toJson(oldAttachments, attachListType);

        if (!newContentStr.equals("") || !newAttachmentsStr.equals("")) {
            workFlowAO.updateWorkFlowContent(currentWorkFlow.getWorkFlowId(), newContentStr, newAttachmentsStr);
        }
        // The in-memory workflow now holds the merged content and attachments as JSON lists.
        currentWorkFlow.setContent(newContentStr);//更新后的内容包
        currentWorkFlow.setAttachment(newAttachmentsStr);//更新后的附件包

        // The version view gets the same event list the merge used, so its versions line up with
        // the saved content.
        versionFrame.InitInfo(currentWorkFlow.getCorpId(), workflowEvents);
        versionFrame.setVersionChangeListener(this);
    }

}
