package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.WorkFlowItem.ItemKeyValue;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.database.message.ReceivedWorkFlow.ContentKeyValue;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent.WfTargetInfo;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.http.models.WorkFlowRequest.ReceivedAttachmentInfo;
import com.minevex.qiwei.http.models.WorkFlowRequest.workflowContentInfo;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.widget.CreateWorkFlowCascadeItem.CascadeSelection;
import com.minevex.qiwei.widget.SelectedImageItem.DelImageClickListener;
import com.minevex.qiwei.widget.SelectedImageItem.SelectdImageClickListener;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowContentVersionView.VersionChange;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem.SwitchBranchListener;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer.ReplyOperateClickListener;
import com.minevex.qiwei.widget.WorkFlowReplyContainer.BtnClickListener;
import com.minevex.qiwei.widget.WorkflowAttachmentsContainer;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WorkFlowDetailFragment extends Fragment implements SelectdImageClickListener, DelImageClickListener,
		SwitchBranchListener, ReplyOperateClickListener, BtnClickListener, VersionChange {

	WorkFlowTreeNode rootNode;
	private WorkFlow currentWorkFlow = null;
	private LinearLayout workflowTreeContainer;
	private long selectBranceParentId = -1;
	private String selectedBranceUid = "";
	private String myselfId;
	private RegProvider regProvider;
	private int msgType;
	private WorkflowAttachmentsContainer workflowAttachment;
	private WorkFlowModuleFormView workflowFormView;
	private String workflowContent;

	private List<ReceivedAttachmentInfo> audios = null;
	private WorkflowImageSender workflowImageSender;

	private ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = null;
	private View rootView;
	private boolean showAssociate = false;
	private String selectCorpId;
	private int operateLayer = -1;
	private WorkFlowTreeNode operateNode;
	private ProgressDialog operatProgressDialog;
	private WorkFlowContentVersionView versionFrame;
	private WorkFlowModule currentWorkFlowModule;

	/**
	 * Rebuilds the layer views from the event whose parent id is 0. If no subtree can be built for
	 * it, the detail is fetched again instead.
	 */
	private void InitTreeView() {
		rootNode = new WorkFlowTreeNode();
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory
				.getConn());
		WorkFlowEvent firstEvent = workFlowAO
				.getWorkFlowEventByParentId(0,
						currentWorkFlow.getUid(),
						currentWorkFlow
								.getWorkFlowId());
		if (firstEvent != null) {
			rootNode = rootNode.getSubTreePath(firstEvent
					.getId());
			if (rootNode != null) {
				if (workflowTreeContainer.getChildCount() > 0) {
					workflowTreeContainer.removeAllViews();
				}
				ArrayList<WorkFlowTreeNode> paths = new ArrayList<WorkFlowTreeNode>();
				// Tries the branch the user last selected first. It falls back to the default path
				// when nothing was selected or the path comes back empty.
				if (selectBranceParentId != -1) {
					paths = rootNode.getBestPath(
							selectedBranceUid,
							selectBranceParentId, rootNode);
				}

				if (paths == null || paths.size() == 0) {
					paths = rootNode.getBestPath("",
							0, rootNode);
				}

				if (paths.size() > 0) {
					// Each layer item needs a node and its next node on the path, so the loop
					// stops one short. For example, a path of 4 nodes gives 3 layers, and the 4th
					// node drives the operate region.
					for (int i = 0; i < paths.size() - 1; i++) {
						WorkFlowTreeNode brachnode = paths
								.get(i);
						int cur_layer_index = i;
						WorkFlowLayerNodeItem layerEventItem = new WorkFlowLayerNodeItem(
								getActivity(), selectCorpId,
								brachnode,
								paths.get(i + 1),
								currentWorkFlow);
						// The tag holds the layer index, counted from 0.
						layerEventItem.setTag(cur_layer_index);
						layerEventItem.setSwitchBranchListener(this);
						layerEventItem
								.setBigImageClickListener(imgClickListener);
						workflowTreeContainer
								.addView(layerEventItem);
					}
					updateOperateRegion(paths
							.get(paths.size() - 1));
				}
				if (showAssociate) {
					// 关联开始动画
					showLinkwfAnimation();
				}
				// The link animation plays only once per request.
				showAssociate = false;
			} else {
				getWorkflowDetail();
			}
		}

	}

	/**
	 * Shows the progress dialog before the upload task starts, so it is visible for the whole
	 * background send.
	 */
	private void onCreateConfirmWorkFlow() {
		operatProgressDialog.show();
		startCreateWorkflow();
	}

	/**
	 * Stops and cancels any sender still running before starting a new one, so only one upload
	 * runs at a time.
	 */
	private void startCreateWorkflow() {
		if (workflowImageSender != null) {
			workflowImageSender.stopAsy();
			workflowImageSender.cancel(true);
			workflowImageSender = null;
		}
		workflowImageSender = new WorkflowImageSender();
		workflowImageSender.execute();
	}

	private void onForwardWorkFlow() {
		regProvider.getString("uid");
		// Sets the message type to 42 so that the later updateTree call takes the forward branch
		// of its switch.
		msgType = 42;
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				WorkflowStaffSearchActivity.class);
		Bundle data = new Bundle();
		Corp currentCorp = new Corp();
		currentCorp.setCorpId(currentWorkFlow.getCorpId());
		data.putParcelable("corp_extra", currentCorp);
		data.putInt("search_type", -4);
		data.putInt("module_id",
				currentWorkFlow.getModuleId());

		// 创建人
		data.putString("workflow_creater_id",
				currentWorkFlow.getUid());
		workflowTreeContainer.getChildCount();
		// 中继人
		String transponderId = "";
		// Finds the relay person: walks up from the operated event to the nearest event of type 1,
		// stopping when the parent id reaches 0. The id stays empty if no such event is found.
		WorkFlowEvent parentEvent = operateNode.event;
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory
				.getConn());
		// An event with id -1 is not looked up by its own id; the search starts from its parent.
		if (parentEvent.getId() == -1) {
			parentEvent = workFlowAO
					.getWorkFlowEventByEventId(parentEvent
							.getParentId());
		}
		long parentId = operateNode.event.getParentId();
		while (parentEvent != null && parentEvent.getType() != 1 && parentId != 0) {
			parentEvent = workFlowAO
					.getWorkFlowEventByEventId(parentId);
			if (parentEvent != null)
				parentId = parentEvent.getParentId();
		}
		if (parentEvent != null) {
			transponderId = parentEvent.getUid();
		}
		data.putString("workflow_transponder_id",
				transponderId);
		// The role limit is passed only when the module and its power settings are both present.
		if (currentWorkFlowModule != null) {
			if (currentWorkFlowModule.getPower() != null) {
				data.putInt("need_roles_extra",
						currentWorkFlowModule.getPower()
								.getDest());
			}
		}
		intent.putExtras(data);
		startActivityForResult(intent, 1001);
	}

	public void scan() {
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				CaptureActivity.class);
		intent.putExtra("from", "WorkflowDetailActivity");
		startActivityForResult(intent, 2);
	}

	/**
	 * With observers already set, this opens the observer list (request 1004). Otherwise it opens
	 * the staff picker with search type -11 (request 1002). Any exception is only printed.
	 */
	public void operateObserve() {
		// 有观察者时跳转至观察者列表，否则选择观察者
		try {
			List<String> observers = currentWorkFlow.getObservers();
			if (observers != null && observers.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						WorkflowObserversActivity.class);
				Bundle data = new Bundle();
				data.putLong("workflowid",
						currentWorkFlow.getWorkFlowId());
				intent.putExtras(data);
				startActivityForResult(intent,
						1004);
			} else {
				ContactAO contactAO = new ContactAO(ProviderFactory
						.getConn());
				Corp joinChatSelectedCorp = contactAO
						.getSingleCorp(currentWorkFlow
								.getCorpId());
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						StaffSearchActivity.class);
				Bundle data = new Bundle();
				data.putParcelable(
						"corp_extra",
						joinChatSelectedCorp);
				data.putInt(
						"search_type",
						-11);
				intent.putExtras(data);
				startActivityForResult(intent,
						1002);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateTree() {
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory
				.getConn());
		// Applies the pending form or attachment edit to the stored workflow.
		if (modifySnapshot != null) {
			// 表单与附件修改时
			Gson gson = ProviderFactory.getGson();
			String newContentStr = "";
			String newAttachmentsStr = "";
			// 表单内容
			LinkedList<ContentKeyValue> modifyContent = modifySnapshot
					.getContent();
			// The content written is the whole current form, not only the changed keys.
			if (modifyContent != null && modifyContent.size() > 0) {
				ArrayList<workflowContentInfo> contentInfos = workflowFormView
						.getSfcInfoList(true);
				Type itemListType = new TypeToken<ArrayList<ContentKeyValue>>() {
				}.getType();
				newContentStr = gson.toJson(contentInfos, itemListType);
			}
			LinkedList<ReceivedAttachmentInfo> modifyAttachment = modifySnapshot
					.getAttachment();
			// 附件内容
			if (modifyAttachment != null && modifyAttachment.size() > 0) {
				LinkedList<ReceivedAttachmentInfo> oldAttachments = currentWorkFlow
						.getAttachmetInfos();
				// Op code 2 removes the first old attachment with the same URL. Any other op code
				// appends the entry.
				for (ReceivedAttachmentInfo modifyInfo : modifyAttachment) {
					if (modifyInfo.getOpCode() == 2) {
						for (int i = 0; i < oldAttachments.size(); i++) {
							ReceivedAttachmentInfo oldAttachment = oldAttachments
									.get(i);
							if (oldAttachment.getUrl().equals(
									modifyInfo.getUrl())) {
								oldAttachments.remove(i);
								break;
							}
						}
					} else {
						oldAttachments.add(modifyInfo);
					}
				}
				Type attachListType = new TypeToken<LinkedList<ReceivedAttachmentInfo>>() {
				}.getType();
				newAttachmentsStr = gson.toJson(oldAttachments,
						attachListType);
			}
			// Writes to the database only when content or attachments were rebuilt.
			if (!newContentStr.equals("") || !newAttachmentsStr.equals("")) {
				currentWorkFlow
						.setContent(newContentStr);
				currentWorkFlow
						.setAttachment(newAttachmentsStr);
				workFlowAO.updateWorkFlowContent(
						currentWorkFlow.getWorkFlowId(),
						newContentStr, newAttachmentsStr);
			}
			// 表单有修改时刷新版本信息
			if (modifyContent != null && modifyContent.size() > 0) {
				List<WorkFlowEvent> workflowEvents = workFlowAO
						.getWorkFlowEventByWorkFlowId(currentWorkFlow
								.getWorkFlowId());
				versionFrame
						.InitInfo(currentWorkFlow.getCorpId(),
								workflowEvents);
				versionFrame
						.setVersionChangeListener(this);
			}
		}
		// Cleared so the same snapshot is not applied on the next update.
		modifySnapshot = null;
		// Taken before the tree and workflow are reloaded, because the lookups below need the
		// event that was operated on.
		long operateEventId = operateNode.event.getId();
		rootNode = rootNode.getSubTreePath(rootNode.event
				.getId());
		int oldDealForMe = currentWorkFlow.getIsDealForMe();
		currentWorkFlow = workFlowAO
				.getWorkFlowById(currentWorkFlow.getWorkFlowId());
		workflowContent = currentWorkFlow.getContent();
		int newDealForMe = currentWorkFlow.getIsDealForMe();
		// The form is switched between editable and read-only only when the "for me to handle"
		// state changes; 1 means editable.
		if (oldDealForMe != newDealForMe) {// 待我处理状态改变,更改表单是否可编辑
			if (newDealForMe == 1) {
				workflowFormView.activeEdit(true);
			} else {
				workflowFormView.activeEdit(false);
			}
		}
		// 恢复当前工作流中的附件
		initAttachment(currentWorkFlow.getAttachmetInfos());
		switch (msgType) {
		case 42:
		case 43:
		case 45:
		case 48:
		case 49:
			// An event with id -1 is looked up by its parent id. The new event is then found as
			// that event's child from the same user.
			if (operateEventId == -1) {
				operateEventId = operateNode.event
						.getParentId();
			}
			WorkFlowEvent event = workFlowAO
					.getWorkFlowEventByParentId(operateEventId,
							operateNode.event.getUid(),
							currentWorkFlow.getWorkFlowId());
			WorkFlowTreeNode updateNode = rootNode
					.getNode(event.getId());
			// For a type 2 operated event, the node to refresh is the new event's parent rather
			// than the event itself.
			if (operateNode.event.getType() == 2) {
				updateNode = rootNode
						.getNode(event.getParentId());
			}
			if (updateNode == null) {
				updateNode = rootNode
						.getNodeByParentId(event.getParentId());
			}
			if (updateNode != null) {
				// operateLayer counts from 1, while child views count from 0.
				WorkFlowLayerNodeItem operateLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
						.getChildAt(operateLayer - 1);
				int bottomlayerSelectedIndex = operateLayerItem
						.getSelectIndex();
				operateLayerItem.updateNodeByIndex(
						bottomlayerSelectedIndex, updateNode);
				if (updateNode.subNodes.size() > 0) {
					int viewCount = workflowTreeContainer
							.getChildCount();
					WorkFlowLayerNodeItem bottomLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
							.getChildAt(viewCount - 1);
					bottomLayerItem
							.updateAllNode(updateNode);
				}
			}
			int viewCount = workflowTreeContainer.getChildCount();
			WorkFlowLayerNodeItem bottomLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
					.getChildAt(viewCount - 1);
			WorkFlowTreeNode bottomLeaf = bottomLayerItem
					.getCurNode();
			updateOperateRegion(bottomLeaf);
			break;
		case 46:
			List<WfTargetInfo> targetInfos = operateNode.event
					.getTargetInfo();
			// Marks the current user's target as state 1 and shows a "processing" text locally
			// until the tree is reloaded.
			for (WfTargetInfo targetInfo : targetInfos) {
				if (targetInfo.getUid().equals(myselfId)) {
					targetInfo
							.setState(1);
				}
			}
			operateNode.event.setContent("正在处理...");
			WorkFlowLayerNodeItem operateLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
					.getChildAt(workflowTreeContainer.getChildCount() - 1);
			int bottomlayerSelectedIndex = operateLayerItem
					.getSelectIndex();
			operateLayerItem.updateNodeByIndex(
					bottomlayerSelectedIndex, operateNode);
			break;
		case 47:
			TextView cancelLabel = (TextView) rootView
					.findViewById(R.id.cancleLabel);
			// The label gets a trailing colon only when there is cancel text to follow it.
			if (StringUtils.isEmpty(currentWorkFlow
					.getCancelContent())) {
				cancelLabel.setText("已取消");
			} else {
				cancelLabel.setText("已取消：");
			}
			// viewCount and bottomLayerItem are declared in the first case group. The switch body
			// is one scope, so this case assigns them without declaring them again; moving or
			// removing that group breaks this case.
			viewCount = workflowTreeContainer.getChildCount();
			bottomLayerItem = (WorkFlowLayerNodeItem) workflowTreeContainer
					.getChildAt(viewCount - 1);
			bottomLayerItem.updateWorkflow(currentWorkFlow);
			break;
		}
	}

	/**
	 * 获取在发起时或者修改时，修改过内容的表单信息
	 * 
	 * @return 修改过的表单内容
	 */
	private LinkedList<ContentKeyValue> getModifyContent() {

		LinkedList<ContentKeyValue> modifyContent = new LinkedList<ContentKeyValue>();
		Type itemListType = new TypeToken<LinkedList<workflowContentInfo>>() {
		}.getType();
		LinkedList<workflowContentInfo> oldWorkContextItems = ProviderFactory
				.getGson().fromJson(
						currentWorkFlow.getContent(),
						itemListType);
		LinkedList<workflowContentInfo> sfcInfoList = new LinkedList<workflowContentInfo>();// 表单当前数据
		HashMap<String, ItemKeyValue> formHash = workflowFormView
				.getForm();// 关系表
		sfcInfoList.addAll(workflowFormView.getSfcInfoList(true));
		// Only keys marked editable (edit == 1) whose value differs are reported. The matched
		// current entry is removed, so repeated keys pair up in order. Matches on non-editable
		// keys are not removed.
		for (int i = 0; i < oldWorkContextItems.size(); i++) {
			workflowContentInfo oldContent = oldWorkContextItems
					.get(i);

			for (int j = 0; j < sfcInfoList.size(); j++) {
				workflowContentInfo tempContent = sfcInfoList
						.get(j);
				ItemKeyValue itemKeyValue = formHash
						.get(tempContent.key);
				if (oldContent.key.equals(tempContent.key)) {
					if (itemKeyValue != null
							&& itemKeyValue.getEdit() == 1) {
						if (!oldContent.value
								.equals(tempContent.value)) {
							// 如果是级联选择或者地址选择,还需要判断内容是否变过
							boolean needAdd = true;
							// Cascade values are re-serialized before comparing, so old JSON that
							// differs only in formatting does not count as a change.
							if (tempContent.type == 14) {
								Gson gson = ProviderFactory
										.getGson();
								Type itemType = new TypeToken<LinkedList<CascadeSelection>>() {
								}.getType();
								LinkedList<CascadeSelection> oldList = gson
										.fromJson(oldContent.value,
												itemType);
								if (oldList != null) {
									String oldValue = gson
											.toJson(oldList,
													itemType);
									if (oldValue
											.equals(tempContent.value)) {
										needAdd = false;
									}
								}
							} else if (tempContent.type == 13) {// 地址

								// An empty or "{}" old address is not normalized. Any different
								// current value then counts as a change.
								if (!TextUtils
										.isEmpty(oldContent.value)
										&& !oldContent.value
												.equals("{}")) {
									Gson gson = ProviderFactory
											.getGson();
									QianDaoLocation location = gson
											.fromJson(
													oldContent.value,
													QianDaoLocation.class);
									if (location != null) {
										String oldValue = gson
												.toJson(location,
														QianDaoLocation.class);
										if (oldValue
												.equals(tempContent.value)) {
											needAdd = false;
										}
									}
								}
							}
							if (needAdd) {
								ContentKeyValue modifyContentItem = new ContentKeyValue();
								modifyContentItem
										.setKey(tempContent.key);
								modifyContentItem
										.setValue(tempContent.value);
								modifyContent
										.add(modifyContentItem);
							}
						}
						sfcInfoList.remove(j);
						break;
					}
				}
			}
		}

		return modifyContent;
	}

	/**
	 * 获取发起或修改时修改过的附件信息
	 * 
	 * @return 修改的附件信息
	 */
	private LinkedList<ReceivedAttachmentInfo> getModifyAttachments() {
		LinkedList<ReceivedAttachmentInfo> modifyAttachment = new LinkedList<ReceivedAttachmentInfo>();
		LinkedList<ReceivedAttachmentInfo> attachmentInfos = new LinkedList<ReceivedAttachmentInfo>();// 当前工作流附件内容
		List<ReceivedAttachmentInfo> oldInfos = workflowAttachment
				.getAttachmentInfos();
		if (oldInfos != null && oldInfos.size() > 0) {
			attachmentInfos.addAll(oldInfos);
		}

		// When the add button is shown, the last entry is its placeholder and is not an
		// attachment.
		if (workflowAttachment.getAddBtnShow()) {
			attachmentInfos.remove(attachmentInfos.size() - 1);
		}

		// Overwrites the field with a fresh copy of the workflow's attachments on every call.
		audios = new ArrayList<ReceivedAttachmentInfo>();// 旧的工作流附件属性
		if (currentWorkFlow.getAttachmetInfos().size() > 0) {
			Iterator<ReceivedAttachmentInfo> iter = currentWorkFlow
					.getAttachmetInfos().iterator();
			while (iter.hasNext()) {
				ReceivedAttachmentInfo attachmentInfo = iter.next();
				audios.add(attachmentInfo);
			}
		}
		// Attachments are matched by URL. Old ones with no match become deletions (op code 2).
		// Each match is removed from the current list, so what remains are additions (op code 1,
		// type 2). For example, old [a, b] and current [b, c] give "delete a" and "add c".
		for (int i = 0; i < audios.size(); i++) {// 附件中被删除的图片
			ReceivedAttachmentInfo oldInfo = audios.get(i);
			boolean isExist = false;
			for (int j = 0; j < attachmentInfos.size(); j++) {
				ReceivedAttachmentInfo tempInfo = attachmentInfos
						.get(j);
				if (oldInfo.getUrl().equals(tempInfo.getUrl())) {
					isExist = true;
					attachmentInfos.remove(j);
					break;
				}
			}
			if (!isExist) {// 该附件已经被删除, opcode=2
				ReceivedAttachmentInfo delInfo = new ReceivedAttachmentInfo();
				delInfo.setName(oldInfo.getName());
				delInfo.setUrl(oldInfo.getUrl());
				delInfo.setOpCode(2);
				modifyAttachment.add(delInfo);
			}
		}
		if (attachmentInfos.size() > 0) {// 附件中新添加的图片,opcode=1
			ArrayList<String> addImages = new ArrayList<String>();
			for (int i = 0; i < attachmentInfos.size(); i++) {
				ReceivedAttachmentInfo addInfo = new ReceivedAttachmentInfo();
				addInfo.setOpCode(1);
				addInfo.setType(2);
				addInfo.setUrl(attachmentInfos.get(i).getUrl());
				modifyAttachment.add(addInfo);
				addImages.add(attachmentInfos.get(i).getUrl());
			}
		}
		return modifyAttachment;
	}

}
