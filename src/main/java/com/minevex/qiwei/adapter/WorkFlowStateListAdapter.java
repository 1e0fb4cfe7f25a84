/*
 * Binds a list of workflows to the rows of a pinned-section list, where each item's section type
 * picks either a section header (a title and a count) or a workflow row. For a workflow row,
 * getView loads the module, the creator and the event tree through ContactAO and WorkFlowAO. It
 * then picks one tree node as the latest step and uses the tree's leaves to fill either a single
 * status icon or per-state counters. Views are reused through convertView, with a holder cached in
 * each view's tag, and updateWorkFlows refills the held list in place before asking the list to
 * redraw.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.PinnedSectionListView;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Item types come from WorkFlow.getSectionType, and TYPE_SECTION items are the ones reported to
 * PinnedSectionListView as pinned.
 */
public class WorkFlowStateListAdapter extends ArrayAdapter<WorkFlow> implements PinnedSectionListView.PinnedSectionListAdapter {
	public static final int STATE_MY_CREATE = 1;
	public static final int STATE_NEW_UPDATE = 3;
	public static final int STATE_NEED_MY_DEAL = 5;

	/**
	 * This is 14,400,000 ms; a row whose getSendTomeTimeStamp is older than this gets the overdue
	 * icon.
	 */
	private static final int FOUR_HOUR_MILLIS = 4 * 60 * 60 * 1000;

	/**
	 * This is the same list object passed to the constructor, and getCount, getItem and
	 * updateWorkFlows all work on it.
	 */
	private List<WorkFlow> workFlows;

	private LayoutInflater layoutInflater;
	/**
	 * When false, section items are built as empty views hidden with GONE, and their header
	 * binding is skipped.
	 */
	private boolean isShowSection;
	/**
	 * getItemViewType returns the item's section type unchanged, so every item must carry 0 or 1
	 * to fit the two types declared here.
	 */
	public static final int TYPE_COUNT = 2;
    public static final int TYPE_SECTION = 0;
	public static final int TYPE_WORKFLOW = 1;

	// 图标对应的Codepoint
	private String[] pauseProgress = new String[]{"E701","E702","E703","E704","E705","E706","E707","E708","E709","E710","E711","E712","E713","E714","E715","E716","E717","E718","E719","E720"};
	
	ImageLoader imageLoader;

	public WorkFlowStateListAdapter(Context context, int textViewResourceId, List<WorkFlow> objects) {
		super(context, textViewResourceId, objects);
		this.workFlows = objects;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ProviderFactory.getImageLoader();
	}

	public void setShowSection(boolean showSection) {
        isShowSection = showSection;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
	public int getCount() {
		return workFlows.size();
	}

	@Override
	public WorkFlow getItem(int position) {
		return workFlows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// ArrayAdapter uses the position as the id.
		return super.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getSectionType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read once so the background call further down can pick the method the running platform
		// provides.
		int curSDK = android.os.Build.VERSION.SDK_INT;
		View view = null;

		int type = getItemViewType(position);
		// A recycled view keeps its earlier background, because the background is set only when a
		// fresh non-section view is built.
		if (convertView != null) {
			view = convertView;
		} else {
			view = createWorkflowView(position, parent);
			if(type != TYPE_SECTION)
			    view.setBackgroundResource(R.drawable.bg_blue_list_item);
		}

		WorkFlow workFlow = getItem(position);

		//绑定数据
		if(type == TYPE_SECTION&&isShowSection) {
			WorkFlowStateListAdapter.SectionViewHolder sectionViewHolder = (WorkFlowStateListAdapter.SectionViewHolder) view.getTag();
			// The holder is built the first time a view is bound and is found again in the tag
			// when the view is reused.
			if (sectionViewHolder == null) {
				sectionViewHolder = new WorkFlowStateListAdapter.SectionViewHolder();
				sectionViewHolder.sectionTimeTextView = (TextView) view.findViewById(R.id.section_time_Name);
				sectionViewHolder.sectionWorkflowCountTextView = (TextView) view.findViewById(R.id.section_workflow_count);
			}

            String title = "";

			// Type 3 uses the section name as it is. Other types append StringUtils.getWeekDay for
			// the name, except the section whose name matches the localized
			// workflow_state_last_Monday_before string.
			if(workFlow.getwType()==3){
				 title =  workFlow.getSectionName();
			}else{

				if (workFlow.getSectionName().equals(ProviderFactory.getApplicationContext().getString(R.string.workflow_state_last_Monday_before))) {
					title = workFlow.getSectionName();
				} else {
				    title = workFlow.getSectionName() + "  " + StringUtils.getWeekDay(workFlow.getSectionName());
			    }
			}

			sectionViewHolder.sectionTimeTextView.setText(title);
			sectionViewHolder.sectionWorkflowCountTextView.setText(String.valueOf(workFlow.getSectionCount()));

            view.setTag(sectionViewHolder);
		}
		
		if(type == TYPE_WORKFLOW) {
			WorkFlowStateListViewHolder viewHolder = (WorkFlowStateListViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new WorkFlowStateListViewHolder();
				viewHolder.workflowImageView = (RoundedLogoView) view.findViewById(R.id.staffImageView);

				viewHolder.moduleIconTextView = (BackgroundTextAwesome) view.findViewById(R.id.workflowIconTextView);

				viewHolder.workflowTimestampTextView = (TextView) view.findViewById(R.id.workflow_approv_time);
				viewHolder.workflowTitleTextView = (TextView) view.findViewById(R.id.workflow_item_title);
				viewHolder.workflowIsNewTextView = (TextView) view.findViewById(R.id.workflowIsNewTextView);
				viewHolder.workflowStateImageView = (TextAwesome) view.findViewById(R.id.workflowStateImageView);
				viewHolder.workflowTreeStates = (LinearLayout) view.findViewById(R.id.workflowTreeState);
				viewHolder.processState = (LinearLayout) view.findViewById(R.id.processState);
				viewHolder.processCount = (TextView) view.findViewById(R.id.processCount);
				viewHolder.pauseState = (LinearLayout) view.findViewById(R.id.pauseState);
				viewHolder.pauseImageView = (TextAwesome) view.findViewById(R.id.pauseImageView);
				viewHolder.pauseCount = (TextView) view.findViewById(R.id.pauseCount);
				viewHolder.finishState = (LinearLayout) view.findViewById(R.id.finishState);
				viewHolder.finishCount = (TextView) view.findViewById(R.id.finishCount);

			}
			
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
			
			WorkFlowModule workFlowModule = null;
			Staff creater = null;
			Staff latestOpreater = null;
			
			workFlowModule = workFlowAO.getWorkFlowModule(workFlow.getModuleId(), workFlow.getCorpId());

			WorkFlowTreeNode workFlowAllTreeNode = new WorkFlowTreeNode();
			WorkFlowTreeNode workFlowBestTreeNode = null;

			ArrayList<WorkFlowTreeNode> bestTreePath=null;


			// Looks up the root event (parent id 0) for the creator uid and workflow id; when
			// there is none, the tree stays a fresh empty node.
			WorkFlowEvent wfe = workFlowAO.getWorkFlowEventByParentId(0,workFlow.getUid(),workFlow.getWorkFlowId());
			if(wfe!=null){
				workFlowAllTreeNode = workFlowAllTreeNode.getSubTreePath(wfe.getId());
			}
			ArrayList<WorkFlowTreeNode> leafs = workFlowAllTreeNode.leafs;

			// For type 5, which equals STATE_NEED_MY_DEAL, the latest step is the last node of
			// getBestPath. Otherwise it is the leaf with the greatest latest-modify time, and a
			// tie keeps the earlier leaf, e.g. leaves at 100, 300 and 300 pick the first 300.
			if(workFlow.getwType()==5){//需要我处理
				bestTreePath =  workFlowAllTreeNode.getBestPath("",0L, workFlowAllTreeNode);
				workFlowBestTreeNode = bestTreePath.get(bestTreePath.size()-1);
			}else if(leafs!= null && leafs.size()>0){//leafs
				long leaftTimeStamp = 0;
				for(WorkFlowTreeNode item : leafs){
					WorkFlowEvent wf = item.event;
					if(wf.getLatestModifyTime() > leaftTimeStamp){
						workFlowBestTreeNode = item;
						leaftTimeStamp = wf.getLatestModifyTime();
					}
				}
			}
			
			// The creator is shown as the row's picture and is also the fallback operator.
			creater = contactAO.getSingleStaff(workFlow.getCorpId(), workFlow.getUid());
			latestOpreater = creater;

			// Status 2 rows, shown below as cancelled, name the creator; other rows name the owner
			// of the latest step's event when such a step was found.
			if (workFlow.getStatus() == 2) {
			    latestOpreater = creater;
			} else if (null != workFlowBestTreeNode) {
				latestOpreater = contactAO.getSingleStaff(workFlow.getCorpId(), workFlowBestTreeNode.event.getUid());
			}

			Tools.setStaffLogoView(creater, viewHolder.workflowImageView);
			
			// Set Module Icon and Color
			String icon = "icon-fa-globe";
			// These defaults apply when the module is missing or has no icon or color.
			String bgCorlor = "#ECECEC";
			
			if(workFlowModule!=null){
				if (workFlowModule.getIcon() != null) {
					icon = workFlowModule.getIcon();
				}

				if (workFlowModule.getBgColor() != null) {
					bgCorlor = workFlowModule.getBgColor();
				}
			}

			// Half the corner dimension is used for all eight radii, the x and y of each of the
			// four corners.
			int radius = getContext().getResources().getDimensionPixelSize(R.dimen.image_corner_rdius)/2;

			float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

			ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));

			bgDrawable.getPaint().setColor(Color.parseColor(bgCorlor));

			// setBackground exists only from API 16, so older platforms use setBackgroundDrawable.
			if(curSDK < 16) {
				viewHolder.moduleIconTextView.setBackgroundDrawable(bgDrawable);
			}else{
				viewHolder.moduleIconTextView.setBackground(bgDrawable);
			}

			// An icon name not found in Tools.FontMap falls back to the globe glyph.
			Integer font = Tools.FontMap.get(icon);

			if (font == null) {
				font = Tools.FontMap.get("icon-fa-globe");
			}

			viewHolder.moduleIconTextView.setText(font.intValue());

			try {
				String createrStr = "[佚名]";
				if (creater != null) {
					createrStr = creater.getName();
				}

				String wfTitle = createrStr + ": " + workFlow.getTitle();

				// Titles of 15 or more characters are cut to 12 characters plus an ellipsis, e.g.
				// a 20-character title becomes 15 characters long.
				if(wfTitle.length()>=15){
					wfTitle =  wfTitle.substring(0, 12)+"...";
				}

				viewHolder.workflowTitleTextView.setText(wfTitle);
			} catch (Exception e) {
				e.printStackTrace();
			}


			String uName = "[佚名]";

			if (latestOpreater != null) {
				uName = latestOpreater.getName();
			}

			// Cancelled rows show the operator name with the cancel text. Other rows show the
			// friendly time, name and content of the latest step, or empty text when there is no
			// latest step.
			if(workFlow.getStatus() == 2){
				viewHolder.workflowTimestampTextView.setText(uName + " 已取消");
			}else if(workFlowBestTreeNode != null){
				viewHolder.workflowTimestampTextView.setText(Tools.getFriendlyTimeStr(workFlowBestTreeNode.event.getLatestModifyTime(),2) + " " + uName  + " " +workFlowBestTreeNode.event.getContent());
			}else{
				viewHolder.workflowTimestampTextView.setText("");
			}

            // At most one of two indicators shows. The single state icon appears for type 5
            // (overdue or unfinished by age), for status 2 and for a single leaf; the counter
            // strip appears for several leaves; neither appears for no leaves.
            if(workFlow.getwType()==5){
				viewHolder.workflowTreeStates.setVisibility(View.INVISIBLE);

				viewHolder.workflowStateImageView.setVisibility(View.VISIBLE);

				long sendToMeTimeStamp = workFlow.getSendTomeTimeStamp();
				// Example: a row sent 5 hours ago is 18,000,000 ms old, which is over the
				// 14,400,000 limit, so the overdue icon shows.
				if(System.currentTimeMillis()-sendToMeTimeStamp > FOUR_HOUR_MILLIS){
					viewHolder.workflowStateImageView.setText(R.string.icon_overdue);
					viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_overdue));
				}else{
					viewHolder.workflowStateImageView.setText(R.string.fa_wokflow_unfinish);
					viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_unfinish));
				}

			}else if(workFlow.getStatus()==2){
				viewHolder.workflowTreeStates.setVisibility(View.INVISIBLE);

				viewHolder.workflowStateImageView.setVisibility(View.VISIBLE);
				viewHolder.workflowStateImageView.setText(R.string.icon_phone_paper_delete_frame);
				viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_cancel));
			}else if(leafs.size()==1) {
				viewHolder.workflowTreeStates.setVisibility(View.INVISIBLE);

				viewHolder.workflowStateImageView.setVisibility(View.VISIBLE);

				WorkFlowTreeNode treeNode = leafs.get(0);

				int eventType = treeNode.event.getType();

				// Types 0 and 5 share the finish icon through fall-through, 6 shows the close
				// icon, and 1 and 3 show the unfinished icon.
				switch (eventType) {
				case 0:

				case 5:
					viewHolder.workflowStateImageView.setText(R.string.fa_workflow_finish);
					viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_finish));
					break;

				case 6:
					viewHolder.workflowStateImageView.setText(R.string.fa_close);
					viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_cancel));
					break;

				case 1:
				case 3:
					viewHolder.workflowStateImageView.setText(R.string.fa_wokflow_unfinish);
					viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_unfinish));
					break;

				case 2:

					// Type 2 reads the first target's state to pick a progress glyph, and treats a
					// missing or empty target list as state 0.
					LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = treeNode.event.getTargetInfo();
					int curState = 0;
					if(targetInfos != null && targetInfos.size() > 0) {
						curState = targetInfos.get(0).getState();
					}

					// A missing target or a state below the first progress step (5; the being-handled
					// mark sets 1) shows the plain pause glyph instead of a progress step.
					if(curState < 5) {
						viewHolder.workflowStateImageView.setText(R.string.fa_workflow_pause);// 暂停
					}else{
						// Each full step of 5 in the state moves one entry along pauseProgress,
						// e.g. state 37 gives 37/5 - 1 = 6, the seventh code point.
						String index = pauseProgress[(curState/5) - 1];

						int codePoint = Integer.parseInt(index, 16);

						// The hex code point is turned into a string of its chars so the icon font
						// can draw it.
						viewHolder.workflowStateImageView.setText(new String(Character.toChars(codePoint)));

					}

					viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_unfinish));


					break;

				default:
					break;
				}
			}else if(leafs.size()>1){

				viewHolder.workflowTreeStates.setVisibility(View.VISIBLE);

				viewHolder.workflowStateImageView.setVisibility(View.INVISIBLE);

				int processSum = 0;
				int finishSum = 0;
				int disagreeSum = 0;

				// Counts leaves by event type: 0 and 5 as finished, 6 as disagreed, and 1, 2 and 3
				// as in progress. For example, types 0, 2, 6 and 6 give 1 in progress, 1 finished
				// and 2 disagreed.
				for(int i=0;i<leafs.size();i++){
					WorkFlowTreeNode item = leafs.get(i);

					int eventType = item.event.getType();

					switch (eventType) {
						case 0:

						case 5:
							finishSum = finishSum + 1;
							break;

						case 6:
							disagreeSum = disagreeSum + 1;
							break;

						case 1:
						case 3:
							processSum++;
							break;

						case 2:
							processSum++;
							break;


						default:
							break;
					}

				}
				if(processSum > 0 ) {
					viewHolder.processState.setVisibility(View.VISIBLE);
					viewHolder.processCount.setText(""+processSum);
				} else {
					viewHolder.processState.setVisibility(View.GONE);
				}

				// The pause slot is hidden first and shown again only to carry the disagreed count
				// with the close icon, so a recycled row doesn't keep an old count.
				viewHolder.pauseState.setVisibility(View.GONE);

                if (finishSum > 0) {
                    viewHolder.finishState.setVisibility(View.VISIBLE);
                    viewHolder.finishCount.setText("" + finishSum);
                } else {
                    viewHolder.finishState.setVisibility(View.GONE);
                }

				if (disagreeSum > 0) {
					viewHolder.pauseState.setVisibility(View.VISIBLE);

					viewHolder.pauseImageView.setText(R.string.fa_close);
					viewHolder.pauseImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_cancel));

					viewHolder.pauseCount.setText("" + disagreeSum);

				}

			}else{
				viewHolder.workflowTreeStates.setVisibility(View.INVISIBLE);

				viewHolder.workflowStateImageView.setVisibility(View.INVISIBLE);
			}

			// Isread 0 marks the row unread: the title and timestamp take the unread color, and
			// the new marker shows.
			if(workFlow.getIsread() == 0){
				int colorInt = getContext().getResources().getColor(R.color.bg_createworkflow_not_read);
				viewHolder.workflowTitleTextView.setTextColor(colorInt);
				viewHolder.workflowTimestampTextView.setTextColor(colorInt);

				viewHolder.workflowIsNewTextView.setVisibility(View.VISIBLE);
			}else{
				int colorInt = getContext().getResources().getColor(R.color.textview_text_color);
				int colorIntForTime = getContext().getResources().getColor(R.color.workflow_has_readed);

				viewHolder.workflowTitleTextView.setTextColor(colorInt);
				viewHolder.workflowTimestampTextView.setTextColor(colorIntForTime);
				viewHolder.workflowIsNewTextView.setVisibility(View.GONE);
			}
			// The holder keeps the bound workflow, so code holding the view's tag can reach it.
			viewHolder.workFlow = workFlow;

			view.setTag(viewHolder);
		}

		return view;

	}

	/**
	 * Inflates the layout for the item's type; an unknown type returns null.
	 */
	public View createWorkflowView(int position,
			ViewGroup parent) {

		int type = getItemViewType(position);
		View view = null;

		switch (type) {
		case TYPE_SECTION:
			if(isShowSection) {
				view = layoutInflater.inflate(R.layout.workflow_section, parent, false);
			} else {
				// A plain hidden view stands in for the section header, so the section item takes
				// no space when sections are off.
				view = new View(parent.getContext());
                view.setVisibility(View.GONE);
			}
			break;

		case TYPE_WORKFLOW:

			view = layoutInflater.inflate(R.layout.workflow_state_item, parent, false);
			break;

		default:
			break;
		}
		return view;
	}

	/**
	 * Copies the new items into the held list rather than replacing the list; a null argument
	 * changes nothing and triggers no redraw.
	 */
	public void updateWorkFlows(List<WorkFlow> workFlows) {
		if (workFlows != null) {
			this.workFlows.clear();
			this.workFlows.addAll(workFlows);
			notifyDataSetChanged();
		}
	}

	public List<WorkFlow> getWorkFlows() {
		return this.workFlows;
	}

	public static class SectionViewHolder {
		TextView sectionTimeTextView;
		TextView sectionWorkflowCountTextView;
	}

	/**
	 * Caches the row's child views so that rebinding a reused view skips findViewById.
	 */
	public static class WorkFlowStateListViewHolder {
		BackgroundTextAwesome moduleIconTextView;
		RoundedLogoView workflowImageView;
		TextView workflowTimestampTextView;
		TextView workflowTitleTextView;
		TextView workflowIsNewTextView;
		TextAwesome workflowStateImageView;

		LinearLayout workflowTreeStates;

		LinearLayout processState;
		TextView processCount;

		LinearLayout pauseState;
		TextAwesome pauseImageView;
		TextView pauseCount;

		LinearLayout finishState;
		TextView finishCount;
		
		public WorkFlow workFlow;

	}

}
