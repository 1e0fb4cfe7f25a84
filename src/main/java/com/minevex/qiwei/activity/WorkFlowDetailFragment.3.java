package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowModuleFormView;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.minevex.qiwei.widget.WorkflowAttachmentsContainer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WorkFlowDetailFragment extends Fragment implements SelectedImageItem.SelectdImageClickListener,
		SelectedImageItem.DelImageClickListener, WorkFlowLayerNodeItem.SwitchBranchListener,
		WorkFlowOperateBtnContainer.ReplyOperateClickListener, WorkFlowReplyContainer.BtnClickListener,
		WorkFlowContentVersionView.VersionChange {
	private boolean isCreatingWorkflow = false;
	private String selectCorpId;
	private WorkFlow currentWorkFlow = null;
	private WorkFlowModule currentWorkFlowModule;
	private ProgressDialog checkProgressDialog;
	private WorkflowAttachmentsContainer workflowAttachment;
	private LinearLayout attachmentContainer;
	private String myselfId;
	private Staff myself;
	private boolean isRelativeMe = false;
	String advAttachmentInfo = "";
	private String advId = "";
	private TextView createrName;
	private TextView createTime;
	private TextView createrWorkInfo;

	private List<WorkFlowRequest.ReceivedAttachmentInfo> audios = null;
	private View rootView;
	private int curIndex = -1;
	private Bundle curSavedInstanceState;
	private String workflowContent;
	private String workflowTitle;
	private RoundedLogoView createrImgView;
	private LinearLayout workflowContentContainer;
	private List<WorkFlowModuleAction> workFlowModuleActions = null;
	private WorkFlowModuleFormView workflowFormView;
	boolean ishasurl = false;

	private FrameLayout associateFrame;
	private BackgroundTextAwesome curWorkflowIcon;
	private ImageView postNextArrow;
	private LinearLayout postWorkflowFrame;
	private BackgroundTextAwesome postWorkflowIcon;
	private TextView postWorkflowName;
	private ImageView preNextArrow;
	private LinearLayout preWorkflowFrame;
	private BackgroundTextAwesome preWorkflowIcon;
	private TextView preWorkflowName;
	private UpdateTitleListener updateTitleListener;
	public ArrayList<String> titleInfo = new ArrayList<>();

	/**
	 * Rebuilds the form content as it stood at event eventId by replaying the stored events in
	 * list order, up to and including that event. If no event matches, every event is replayed.
	 */
	@Override
	public void onVersionChanged(LinkedList<ReceivedWorkFlow.ContentKeyValue> values, long eventId) {
		 WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		 LinkedList<ReceivedWorkFlow.ContentKeyValue> workContextItems = new LinkedList<ReceivedWorkFlow.ContentKeyValue>();
		 List<WorkFlowEvent> workflowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(currentWorkFlow.getWorkFlowId());
		 List<WorkFlowEvent> versionEvents = new ArrayList<WorkFlowEvent>();
		 for (int i = 0; i < workflowEvents.size(); i++) {
			 WorkFlowEvent event = workflowEvents.get(i);
			 // The matching event is added before the break, so its own snapshot is part of the
			 // replay.
			 if (event.getId() == eventId) {
				 versionEvents.add(event);
				 break;
			 } else {
				 versionEvents.add(event);
			 }
		 }
		 for (WorkFlowEvent workFlowEvent : versionEvents) {
			 ReceivedWorkFlowEvent.WfSnapshot snapshot = workFlowEvent.getSnapshot();
			 // Events without a snapshot, or with empty snapshot content, change nothing.
			 if (snapshot == null) {
				 continue;
			 } else {
				 LinkedList<ReceivedWorkFlow.ContentKeyValue> update_content = snapshot.getContent();
				 if (update_content != null && update_content.size() > 0) {
					 // The first non-empty snapshot seeds the list. Later snapshots only overwrite
					 // the values of keys already present, so a key that first appears in a later
					 // snapshot is never shown.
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
						 workContextItems.addAll(update_content);
						 continue;
					 }
				 }
			 }
		}
		 	
		 workflowFormView.contentVersion(workContextItems,values);    	 
	}

	@Override
	public void shrinkVersion() {
		// Same rule as in initInfo: the form is editable only when getIsDealForMe() is 1.
		if (currentWorkFlow.getIsDealForMe() == 1) {
			workflowFormView.activeEdit(true);
		} else {
			workflowFormView.activeEdit(false);
		}
   }
	 
	/**
	 * Fills the whole detail screen from currentWorkFlow. currentWorkFlow, rootView and the view
	 * fields must already be set.
	 */
	private void initInfo() {// 显示基本信息

		ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
		conentFrame.setVisibility(View.VISIBLE);
		workflowFormView.setVisibility(View.VISIBLE);
		workflowContentContainer.setVisibility(View.GONE);

		if(checkProgressDialog != null) {
			checkProgressDialog.dismiss();
		}
		selectCorpId = currentWorkFlow.getCorpId();
		final ContactAO contactAO = new ContactAO(
				ProviderFactory.getConn());
		Corp corp = contactAO.getSingleCorp(selectCorpId);

		// The alert is not cancelable and only closes the activity, with result -1, when
		// confirmed. The rest of the screen is still built underneath it.
		if (corp == null) {
			AlertDialog invalid = Dialogs.textAlert(getContext(),
					R.string.workflow_invalid, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentActivity parentActivity = WorkFlowDetailFragment.this.getActivity();
							if (parentActivity != null) {
								parentActivity.setResult(-1);
								parentActivity.finish();
							}
						}
					});
            invalid.setCancelable(false);
            invalid.show();
		}
		
		myself = contactAO.getSingleStaff(selectCorpId, myselfId);
		final MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
		long wfid = currentWorkFlow.getWorkFlowId();
		// 工作流讨论会话的 id 偏移
		if(wfid < 50000000000L){
			wfid = wfid + 50000000000L;
		}
		String sid = String.valueOf(wfid);
		Session wfsession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(selectCorpId, sid);
		int wfDiscussUnReadCount = 0;
		if(wfsession != null) {
			wfDiscussUnReadCount = wfsession.getNewMsgCount();
		}
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		// 设置标题
		isRelativeMe = false;

		// Bit 1 or bit 2 of the role marks the workflow as related to me. Roles 1, 2 and 3 give
		// true, role 4 gives false.
		if ((currentWorkFlow.getRole() & 1) == 1
				|| (currentWorkFlow.getRole() & 2) == 2) {
			isRelativeMe = true;
		}
		

		currentWorkFlowModule=workFlowAO.getWorkFlowModule(currentWorkFlow.getModuleId(), currentWorkFlow.getCorpId());
		if (currentWorkFlowModule != null) {
			workflowTitle = (currentWorkFlowModule.getTitle()) + "详情";
			workFlowModuleActions = FormatWorkflowModuleActions(currentWorkFlowModule.getActions());
		}else{
			workflowTitle = "工作流详情";
		}
		
		if (updateTitleListener != null) {
			// titleInfo holds exactly [title, unread count as text]. It is refreshed only when a
			// listener is set.
			titleInfo.clear();
			titleInfo.add(workflowTitle);
			titleInfo.add("" + wfDiscussUnReadCount);
			updateTitleListener.updateTitle(workflowTitle, wfDiscussUnReadCount, isRelativeMe, curIndex);
		}

		Staff createrStaff = null;
		// Looks the creator up within the corp first, then by uid alone. Any lookup exception
		// leaves createrStaff null, which shows the anonymous name.
		try{
			createrStaff = contactAO.getSingleStaff(currentWorkFlow.getCorpId(), currentWorkFlow.getUid());
			if(createrStaff == null) {
				createrStaff = contactAO.getStaffById(currentWorkFlow.getUid());
			}
		}catch(Exception e){
		}
		// 设置创建者名称
		Tools.setStaffLogoView(createrStaff, createrImgView);
		String ceaterStr;
		if (createrStaff != null) {
			ceaterStr = createrStaff.getName();
		} else {
			ceaterStr = getString(R.string.anonymous);
		}
		createrImgView.setTag(createrStaff);
		createrName.setText(ceaterStr);
		// 设置创建时间
		long curtime = currentWorkFlow.getCreateTime();
		String time = Tools.getFriendlyTimeStr(curtime, 2);
		createTime.setText(time);
		List<StaffDetailCorpInfo.StaffDetailGroupInfo> groupInfo = contactAO.getStaffGroupsInCorp(
				currentWorkFlow.getCorpId(),
				currentWorkFlow.getUid());
		List<String> workNames = new ArrayList<String>();
		for (int i = 0; i < groupInfo.size(); i++) {
			StaffDetailCorpInfo.StaffDetailGroupInfo info = groupInfo.get(i);
			String groupName = info.getGroupName();
			String workstr = info.getWork();
			if (workstr != null && workstr.trim().length() > 0) {
				workNames.add(groupName + ":" + workstr);
			}else{
				workNames.add(groupName);
			}
		}
		String workinfStr = TextUtils.join("\n", workNames.toArray());
		// No groups join to an empty string, which shows the "no position recorded" text.
		if (workinfStr == null || workinfStr.length() == 0 || workinfStr.trim().length() == 0 ||workinfStr.trim().equals("")) {
			createrWorkInfo.setText("未记录职位");
		} else {
			createrWorkInfo.setText(workinfStr);
		}
		
		// 取消原因
		LinearLayout cancelFrame = (LinearLayout)rootView.findViewById(R.id.cancelFrame);
		// Status 2 shows the cancel frame. The label has no trailing colon when there is no cancel
		// reason.
		if(currentWorkFlow.getStatus() == 2) {
			cancelFrame.setVisibility(View.VISIBLE);
			TextView cancelLabel = (TextView) rootView.findViewById(R.id.cancleLabel);
			TextView cancelContent = (TextView) rootView.findViewById(R.id.cancelCotent);
			if(StringUtils.isEmpty(currentWorkFlow.getCancelContent())) {
				cancelLabel.setText("已取消");
			} else {
				cancelLabel.setText("已取消：");
				cancelContent.setText(currentWorkFlow.getCancelContent());
			}
		} else {
			cancelFrame.setVisibility(View.GONE);
		}
		//关联工作流
		associateFrame.setVisibility(View.GONE);
		int radius;
		float[] outerR;
		ShapeDrawable bgDrawable;
		boolean showAssocaite = false;
		// A preceding workflow falls back to the globe icon, #ECECEC and a generic label when its
		// module is not found locally.
		if(currentWorkFlow.getPreOder() != null) {
			showAssocaite = true;
			associateFrame.setVisibility(View.VISIBLE);
			preWorkflowFrame.setVisibility(View.VISIBLE);
			preNextArrow.setVisibility(View.VISIBLE);
			String preText = "前序工作流";
			String icon = "icon-fa-globe";
			String bgColor = "#ECECEC";
			WorkFlowModule workflowModule = workFlowAO.getWorkFlowModule(currentWorkFlow.getPreOder().getModuleId(), currentWorkFlow.getCorpId());
			if(workflowModule != null) {
				if(workflowModule.getIcon() != null) {
					icon = workflowModule.getIcon();
				}
				if(workflowModule.getBgColor() != null) {
					bgColor = workflowModule.getBgColor();
				}
				preText = workflowModule.getTitle();
			}
			// 图标的背景色
			radius = getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
			outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
			preWorkflowIcon.setBackGroundWithDrawable(bgDrawable);

			// The fallback relies on "icon-fa-globe" being present in Tools.FontMap, because
			// intValue() is called on the result.
			Integer font = Tools.FontMap.get(icon);
			if (font == null) {
				font = Tools.FontMap.get("icon-fa-globe");
			}
			preWorkflowIcon.setText(font.intValue());
			preWorkflowName.setText(preText);
			preWorkflowFrame.setTag(currentWorkFlow.getPreOder());
			preWorkflowFrame.setClickable(true);
			preWorkflowFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReceivedWorkFlow.AssociateWfInfo itemInfo = (ReceivedWorkFlow.AssociateWfInfo)v.getTag();
					showAssociateWorkFlowDetail(itemInfo);
				}
			});
		} else {
			preWorkflowFrame.setVisibility(View.GONE);
			preNextArrow.setVisibility(View.GONE);
		}
		if(currentWorkFlow.getPostOders() != null && currentWorkFlow.getPostOders().size() > 0) {
			showAssocaite = true;
			associateFrame.setVisibility(View.VISIBLE);
			postWorkflowFrame.setVisibility(View.VISIBLE);
			postNextArrow.setVisibility(View.VISIBLE);
			String postText = "后序工作流";
			String icon = "icon-fa-globe";
			String bgColor = "#ECECEC";
			// 图标的背景色
			radius = getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
			outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			// With exactly one following workflow, its module's icon and title are shown. With
			// more, a grey "more" icon and a count hint are shown instead.
			if(currentWorkFlow.getPostOders().size() == 1) {
				WorkFlowModule workflowModule = workFlowAO.getWorkFlowModule(
									currentWorkFlow.getPostOders().get(0).getModuleId(),
									currentWorkFlow.getCorpId());
				if(workflowModule != null) {
					if(workflowModule.getIcon() != null) {
						icon = workflowModule.getIcon();
					}
					if(workflowModule.getBgColor() != null) {
						bgColor = workflowModule.getBgColor();
					}
					postText = workflowModule.getTitle();
				}
				
				bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
				postWorkflowIcon.setBackGroundWithDrawable(bgDrawable);
				
				Integer font = Tools.FontMap.get(icon);
				if (font == null) {
					font = Tools.FontMap.get("icon-fa-globe");
				}
				postWorkflowIcon.setText(font.intValue());
				postWorkflowName.setText(postText);
			} else {
				bgDrawable.getPaint().setColor(Color.parseColor("#717171"));
				postWorkflowIcon.setBackGroundWithDrawable(bgDrawable);
				postWorkflowIcon.setText(R.string.icon_workflow_create_more);
				String data = getResources().getString(R.string.workflow_postorders_hint);
				data = String.format(data, Integer.valueOf(currentWorkFlow.getPostOders().size()));
				postWorkflowName.setText(data);
			}
			// The count is read again at click time: one entry opens its detail, otherwise the
			// list is shown.
			postWorkflowFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ReceivedWorkFlow.AssociateWfInfo> posts = currentWorkFlow.getPostOders();
					if(posts.size() == 1) {
						ReceivedWorkFlow.AssociateWfInfo itemInfo = posts.get(0);
						showAssociateWorkFlowDetail(itemInfo);
					} else {
						showAssociateWorkFlowList(v);
					}
				}
			});
		} else {
			postWorkflowFrame.setVisibility(View.GONE);
			postNextArrow.setVisibility(View.GONE);
		}
		// The current workflow's icon is drawn only when at least one associated workflow is
		// visible. Its circle is sized from the item height, not the logo size.
		if(showAssocaite) {
			String icon = "icon-fa-globe";
			String bgColor = "#ECECEC";
			if(currentWorkFlowModule != null) {
				if(currentWorkFlowModule.getIcon() != null) {
					icon = currentWorkFlowModule.getIcon();
				}
				if(currentWorkFlowModule.getBgColor() != null) {
					bgColor = currentWorkFlowModule.getBgColor();
				}

			}
			// 图标的背景色
			radius = getResources().getDimensionPixelSize(R.dimen.workflow_item_height) / 2;
			outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
			curWorkflowIcon.setBackGroundWithDrawable(bgDrawable);

			Integer font = Tools.FontMap.get(icon);
			if (font == null) {
				font = Tools.FontMap.get("icon-fa-globe");
			}
			curWorkflowIcon.setText(font.intValue());

		}
		initContent();
		workflowContent = currentWorkFlow.getContent();

		// The saved instance state is passed so the form can restore its inputs after recreation.
		workflowFormView.initForm(currentWorkFlow, curSavedInstanceState);
		
		if (currentWorkFlow.getIsDealForMe() == 1) {
			workflowFormView.activeEdit(true);
		} else {
			workflowFormView.activeEdit(false);
		}

		//处理附件
		if (currentWorkFlow.getAttachmetInfos().size() > 0) {
			audios = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();

			for (Iterator<WorkFlowRequest.ReceivedAttachmentInfo> iter = currentWorkFlow.getAttachmetInfos().iterator(); iter.hasNext();){
				WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = iter.next();
				audios.add(attachmentInfo);
				if(attachmentInfo.getType() == 4){
					advAttachmentInfo = attachmentInfo.getUrl();
					advId = attachmentInfo.getName();
					ishasurl = true;
				}
			}

			// initAttachment is given a copy because it may append an "add" placeholder. This
			// keeps that placeholder out of audios.
			List<WorkFlowRequest.ReceivedAttachmentInfo> tempAudios = new ArrayList<>();
			tempAudios.addAll(audios);
			initAttachment(tempAudios);
		}else{
			List<WorkFlowRequest.ReceivedAttachmentInfo> tempAudios = new ArrayList<>();
			initAttachment(tempAudios);
		}
		// The warning shows only when viewing an existing workflow of module 1195 that has a type
		// 4 attachment, has status 0 and is waiting on me.
		if (!isCreatingWorkflow) {
			if (currentWorkFlowModule != null && ishasurl) {
				if (currentWorkFlowModule.getId() == 1195L) {
					if (currentWorkFlow != null && currentWorkFlow.getStatus() == 0 && currentWorkFlow.getIsDealForMe() == 1) {
						rootView.findViewById(R.id.distributeWarn).setVisibility(View.VISIBLE);
					}


				}

			}
		}

		InitTreeView();
	}

	/**
	 * Shows the attachment strip. It becomes editable (edit = 1) only for an existing workflow
	 * waiting on me, whose module grants attachment power and has attachmentEdit 1.
	 */
	private void initAttachment(List<WorkFlowRequest.ReceivedAttachmentInfo> audios) {
		int edit = 0;
		if (!isCreatingWorkflow && currentWorkFlow.getIsDealForMe() == 1 && currentWorkFlowModule != null
				&& currentWorkFlowModule.getPower() != null
				&& currentWorkFlowModule.getPower().getAttachment() > 0) {
			if (currentWorkFlowModule.getAttachmentEdit() == 1) {//附件可编辑
				edit = 1;
			}
		}
		// The "add" placeholder is type 2 with url "-1" and is appended only below 9 items. Eight
		// attachments plus the placeholder make 9, while nine or more get no placeholder.
		if (edit == 1 && audios.size() < 9) { // FIXME:数量写死了
			WorkFlowRequest.ReceivedAttachmentInfo addInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
			addInfo.setType(2);
			addInfo.setUrl("-1");
			audios.add(addInfo);
		}
		workflowAttachment.setDelClickListener(this);

		// The list is empty only when there are no attachments and editing is off, so the
		// container is hidden.
		if (audios.size() > 0) {
			attachmentContainer.setVisibility(View.VISIBLE);
			workflowAttachment.addAllAttachment(audios, edit);
		} else {
			attachmentContainer.setVisibility(View.GONE);
		}
	}

}
