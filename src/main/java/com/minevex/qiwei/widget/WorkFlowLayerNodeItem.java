/*
 * Shows one layer of a workflow tree: the sibling nodes under a parent as a row of avatars, plus
 * the name, time, content and state icon of the selected sibling. The constructor sorts the
 * siblings by event uid, looks up each uid's staff once into eventStaffs, and finds the index of
 * the node matching the given selection. Init then builds the avatar row, which is hidden when
 * there is exactly one sibling, and fills the detail area. Tapping another avatar only records
 * clickView and notifies the SwitchBranchListener; the highlight and details change when
 * changeBranch is called. updateAllNode and updateNodeByIndex refresh the layer from new tree
 * data, and tapping the content text opens a popup holding the whole text.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.PublishItemDetailActivity;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowTreeNode;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;

/**
 * workflow 
 * shows one layer of sibling nodes and the details of the selected one
 */
public class WorkFlowLayerNodeItem extends LinearLayout {
	
	/**
	 * Called with this layer view and the tapped node when an avatar other than the selected one
	 * is tapped; changeBranch later applies the switch using the view stored at tap time.
	 */
	public interface SwitchBranchListener{
		void onSwitchBranch(View selectview,WorkFlowTreeNode selectNode);
	}
	/**
	 * Node whose details are shown; only updateCurSelectNodeInfo replaces it.
	 */
	public WorkFlowTreeNode selectNode;
	/**
	 * Sorted by event uid, so position i here matches child i of layerNodesContainer whenever the
	 * avatar row is built.
	 */
	private ArrayList<WorkFlowTreeNode> layerNodes;//subNodes
	/**
	 * Cache keyed by event uid; a value is null when neither lookup found a staff, which shows as
	 * anonymous.
	 */
	private HashMap<String,Staff> eventStaffs = new HashMap<String,Staff>();
	/**
	 * Hex code points of the progress icons, chosen for type 2 events by state in steps of 5:
	 * entry k covers states 5(k+1) to 5(k+1)+4.
	 */
	private String[] pauseProgress = new String[]{"E701","E702","E703","E704","E705","E706","E707","E708","E709"
			,"E710","E711","E712","E713","E714","E715","E716","E717","E718","E719","E720"};
	private Context context;
	
	private String selectCorpId;
	private WorkFlow curwf; 
	/**
	 * Index into layerNodes of the selected sibling; it stays 0 when no sibling matches the
	 * selection.
	 */
	private int selectedIndex = 0;
	/**
	 * curSelectView is the avatar currently drawn with the highlight border.
	 */
	private RoundedLogoView curNodeImageView,curSelectView=null;
	private TextAwesome NodeState;
	private TextView NodeUsrName,NodeUsrTime,NodeContent;
	/**
	 * clickView is the last tapped avatar, or the highlighted one after initMultiNodes;
	 * changeBranch acts on it.
	 */
	private View toNextLine,scrollViewDivider,clickView;
	private SwitchBranchListener switchBranchListener = null;
	private HorizontalScrollView LayerStretchFrame;
	private LinearLayout layerNodesContainer;

	/**
	 * @param context
	 * @param root node whose sub nodes form this layer
	 * @param curSelNode current node 
	 */
	public WorkFlowLayerNodeItem(final Context context,String corpId,
			WorkFlowTreeNode root,WorkFlowTreeNode curSelNode,WorkFlow curwf) {
		super(context);
		this.context = context;
		selectCorpId = corpId;
		this.selectNode = curSelNode;
		this.curwf = curwf;
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		ProviderFactory.getRegProvider(context);
		// Sort a copy of the children by event uid so that positions in layerNodes match the
		// avatar order. updateAllNode sorts the same way.
		ArrayList<WorkFlowTreeNode> tempNodes = new ArrayList<WorkFlowTreeNode>(root.subNodes);
		Collections.sort(tempNodes, new Comparator<WorkFlowTreeNode>() {

			@Override
			public int compare(WorkFlowTreeNode lhs, WorkFlowTreeNode rhs) {
				String fuid = lhs.event.getUid();
				String ruid = rhs.event.getUid();
				return fuid.compareTo(ruid);
			}
			
		});
		layerNodes = new ArrayList<WorkFlowTreeNode>();
		layerNodes.addAll(tempNodes);
		int index=0;
		for(WorkFlowTreeNode node:layerNodes){
			 // A lookup scoped to the selected corp comes first, then a lookup by id alone; a null
			 // is cached when both fail.
			 Staff event_staff = contactAO.getSingleStaff(selectCorpId, node.event.getUid());
			if(event_staff == null){
				event_staff = contactAO.getStaffById(node.event.getUid());
			}
			eventStaffs.put(node.event.getUid(), event_staff);
			if(node.event.getUid().equals(selectNode.event.getUid())){
				this.selectedIndex = index;
			}
			index++;
		}
		//init view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the findViewById calls below; subclasses may override it to inflate
		// another layout with the same view ids.
		makeLayout(inflater);
		curNodeImageView = (RoundedLogoView)findViewById(R.id.curNodeStaffImageView);
		curNodeImageView.setEnabled(true);
		NodeUsrName = (TextView)findViewById(R.id.curNodeStaffName);
		NodeUsrTime = (TextView)findViewById(R.id.curNodeTime);
		NodeContent = (TextView)findViewById(R.id.curNodeOperateText);
		NodeContent.setOnClickListener(new OnClickListener()  {
            @Override
            public void onClick(View v) {
            	// Stored before the popup is built, because popChatText anchors the popup on this
            	// view.
            	showAllTextView =(TextView)v;
            	popChatText(NodeContent.getText().toString());
            }
        });
		NodeState = (TextAwesome)findViewById(R.id.curNodestateImageView);
		toNextLine = findViewById(R.id.toNextLine);
		LayerStretchFrame = (HorizontalScrollView)findViewById(R.id.LayerNodesFrame);
		scrollViewDivider = findViewById(R.id.LayerNodesDivider);
		layerNodesContainer = (LinearLayout)findViewById(R.id.layer_events_container);
		// Runs last because it needs every view field found above.
		Init();
		
	}
	
	protected void makeLayout(LayoutInflater inflater){
		inflater.inflate(R.layout.workflow_layer_node_item, this);
	}

	private void Init(){
		if( layerNodes.size() == 1)
		{
			LayerStretchFrame.setVisibility(View.GONE);
			scrollViewDivider.setVisibility(View.GONE);
		}
		else{
			LayerStretchFrame.setVisibility(View.VISIBLE);
			scrollViewDivider.setVisibility(View.VISIBLE);
			initMultiNodes();
		}
		updateCurSelectNodeInfo(this.selectNode,true);
	}
	
	/**
	 * Redraws only when the node is a different object or init is true; refresh paths pass true
	 * because the same node object may now carry changed event data, while changeBranch passes
	 * false.
	 */
	private void updateCurSelectNodeInfo(WorkFlowTreeNode node,boolean init){
		if(node != selectNode || init){
			selectNode = node;
			Staff staff = eventStaffs.get(node.event.getUid());
			String uName;
			if(staff != null){
				uName = staff.getName();
				Tools.setStaffLogoView(staff, curNodeImageView);
			}
			else{
				uName = getContext().getString(R.string.anonymous);
			}
			// Set even when staff is null, so the tag never keeps the previous node's staff.
			curNodeImageView.setTag(staff);
			int borderWidth = Tools.dip2px(getContext(), 2);
			int strokeColor = Color.parseColor("#FFFFFF");
			curNodeImageView.setLogoViewBorder(strokeColor, borderWidth);
			NodeUsrName.setText(uName);
			long time = node.event.getCreatetime();
			// A create time of 0 is treated as unset, so the last modify time is shown instead.
			if(time == 0){
				time = node.event.getLatestModifyTime();
			}
			NodeUsrTime.setText(Tools.getFriendlyTimeStr(time, 2));
			
			//event
			String content = " ";
			String eventContent = node.event.getContent();
			if(eventContent == null){
				content = " ";
			}else{
				if(eventContent != null || eventContent.trim().length() > 0){
					content = eventContent;
				}
			}
			// empty content of an event still in progress (types 1 and 3)
			if(content.trim().length() == 0){
				if(node.event.getType() == 1 
						|| node.event.getType() == 3){
				content = "正在处理...";
				}
			}
			SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(
					content, getContext());
			NodeContent.setText(ssb);
			UnderLineLinkify.addLinks(NodeContent,Linkify.WEB_URLS);
			// The tap listener is attached only when the text view has a movement method after
			// link detection.
			LinkMovementClickMethod movementClickMethod = (LinkMovementClickMethod)NodeContent.getMovementMethod();
			if (movementClickMethod != null) {
				movementClickMethod.setOnTextLinkClickListener(new TextLinkClickListener() {
					
					@Override
					public void onTextLinkClick(View textView, ClickableSpan link) {
						// Links matching the web URL pattern open in PublishItemDetailActivity
						// with the type flag set to true and the URL; any other link falls back to
						// the span's own onClick.
						if (link != null) {
							String linkurl = ((URLSpan) link).getURL();
							if (linkurl != null && linkurl.trim().length() > 0) {
								Matcher matchweburl = Patterns.WEB_URL.matcher(linkurl);
								if (matchweburl.find()) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent();
									bundle.putBoolean(
											PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
									bundle.putString(
											PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL,
											linkurl);
									intent.setClass(getContext(),
											PublishItemDetailActivity.class);
									intent.putExtras(bundle);
									getContext().startActivity(intent);	
								}
								else{
									link.onClick(textView);
								}
							}
						}
					}
				});
			}
			// Leaf nodes show a state icon; inner nodes instead show the connector to the next
			// layer.
			if(node.subNodes.size() == 0){
				NodeState.setVisibility(View.VISIBLE);
				toNextLine.setVisibility(View.GONE);
				// A workflow status of 2 overrides the per-type icon with the cancel icon,
				// matching updateWorkflow.
				if(curwf != null && curwf.getStatus() == 2){
					NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_cancel));
					NodeState.setText(R.string.icon_phone_paper_delete_frame);
				}
				else{
					switch (node.event.getType()) {
					case 0:
					case 5:
						NodeState.setText(R.string.fa_workflow_finish);
						NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_finish));
						break;		
					case 4:
						NodeState.setText(R.string.icon_phone_paper_delete_frame);
						NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_cancel));
						break;
					case 6:
						NodeState.setText(R.string.fa_close);
						NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_cancel));
						break;
					case 1:
					case 3:
						NodeState.setText(R.string.fa_wokflow_unfinish);
						NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_unfinish));
						break;
					case 2:
						// Progress comes from the first target's state; with no targets it stays 0
						// and the plain pause icon is used.
						int curState = 0;
						LinkedList<ReceivedWorkFlowEvent.WfTargetInfo> targetInfos = node.event.getTargetInfo();
						if(targetInfos != null && targetInfos.size() > 0){
							curState = targetInfos.get(0).getState();
						}
						if(curState < 5){
							NodeState.setText(R.string.fa_workflow_pause);
						}
						else {
							// progress icons are in steps of 5
							String pauseIcon = this.pauseProgress[(curState/5)-1];
							// The hex entry is parsed as a Unicode code point and turned into its
							// char sequence for the icon font.
							NodeState.setText(new String(Character.toChars(Integer.parseInt(pauseIcon, 16))));
						}
						NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_unfinish));
						break;
					default:
						break;
					}
				}
			}
			else{
				NodeState.setVisibility(View.GONE);
				toNextLine.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only a status of 2 is applied to the visible icon here; other status changes show up at the
	 * next redraw of the details.
	 */
	public void updateWorkflow(WorkFlow wf){
		this.curwf = wf;
		if(wf.getStatus() == 2 && this.NodeState.getVisibility() == View.VISIBLE){
			this.NodeState.setTextColor(context.getResources().getColor(R.color.workflow_ico_cancel));
			this.NodeState.setText(R.string.icon_phone_paper_delete_frame);
		}
	}
	
	/**
	 * Moves the highlight from curSelectView to the stored clickView, then updates selectedIndex
	 * and the details; it does nothing before any avatar row has been built.
	 */
	public void changeBranch(){
		if(clickView != null){
			int borderWidth = Tools.dip2px(getContext(), 2);
			// A transparent border of the same width keeps the avatar's size unchanged when it
			// loses the highlight.
			int strokeColor = Color.parseColor("#00000000");
			curSelectView.setLogoViewBorder(strokeColor, borderWidth);
			curSelectView = (RoundedLogoView) clickView;
			WorkFlowTreeNode viewtat = (WorkFlowTreeNode) clickView.getTag();
			int curindex = layerNodes.indexOf(viewtat);
			strokeColor = Color.parseColor("#FFCC00");
			curSelectView.setLogoViewBorder(strokeColor, borderWidth);
			this.selectedIndex = curindex;
			updateCurSelectNodeInfo(viewtat,false);
		}
	}
	
	/**
	 * Rebuilds the avatar row in layerNodes order, tagging each avatar with its node and
	 * highlighting the one at selectedIndex.
	 */
	private void initMultiNodes(){
		if(layerNodesContainer.getChildCount() > 0){
			layerNodesContainer.removeAllViews();
		}
		int j=0;
		for(int i=0;i<layerNodes.size();i++){
			Staff staff = eventStaffs.get(layerNodes.get(i).event.getUid());
			RoundedLogoView attendee = new RoundedLogoView(getContext());
			int logoSize = Tools.dip2px(context, 40);
			attendee.setRoundedLogoSize(logoSize, logoSize);
			int leftPadding = Tools.dip2px(getContext(), 2);
			attendee.setPadding(leftPadding, 0, leftPadding, 0);
			Tools.setStaffLogoView(staff, attendee);
			attendee.setClickable(true);
			attendee.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WorkFlowTreeNode viewtat = (WorkFlowTreeNode) v.getTag();
					// A tap on the selected avatar is ignored by comparing its index with
					// selectedIndex.
					int curindex = layerNodes.indexOf(viewtat);
					if(curindex != selectedIndex){
						// Stored before the listener runs, since the listener may call
						// changeBranch at once.
						clickView = v;
						if(switchBranchListener != null){
							switchBranchListener.onSwitchBranch(WorkFlowLayerNodeItem.this,viewtat);
						}
					}
				}
			});
			attendee.setTag(layerNodes.get(i));
			int borderWidth = Tools.dip2px(getContext(), 2);
			int strokeColor = Color.parseColor("#00000000");
			attendee.setLogoViewBorder(strokeColor, borderWidth);
			layerNodesContainer.addView(attendee);
			j++;
			if(selectedIndex == i){
				this.curSelectView = attendee;
				int seleColor = Color.parseColor("#FFCC00");
				attendee.setLogoViewBorder(seleColor, borderWidth);
				// Marks the highlighted avatar as the click target, so a changeBranch without a
				// new tap keeps the same selection.
				clickView = curSelectView;
			}
		}
	}
	
	/**
	 * Refreshes the layer from new node data. Avatars are re-tagged in place while the sorted
	 * siblings keep their uids, and rebuilt otherwise. selectedIndex follows the selected node.
	 */
	public void updateAllNode(WorkFlowTreeNode parentNode){
		// A null parent or one with no children leaves the layer unchanged.
		if(parentNode != null && parentNode.subNodes.size()>0){
			ArrayList<WorkFlowTreeNode> tempNodes = new ArrayList<WorkFlowTreeNode>(parentNode.subNodes);
			Collections.sort(tempNodes, new Comparator<WorkFlowTreeNode>() {

				@Override
				public int compare(WorkFlowTreeNode lhs, WorkFlowTreeNode rhs) {
					String fuid = lhs.event.getUid();
					String ruid = rhs.event.getUid();
					return fuid.compareTo(ruid);
				}
				
			});
			layerNodes = new ArrayList<WorkFlowTreeNode>();
			layerNodes.addAll(tempNodes);
			// Keep the selection on the same sibling by uid; if it is gone, stay within range.
			int newIndex = -1;
			ContactAO contactAO = null;
			for(int i=0;i<layerNodes.size();i++){
				String uid = layerNodes.get(i).event.getUid();
				// Only uids not yet cached are looked up, and ContactAO is created only when the
				// first such uid appears.
				if(!eventStaffs.containsKey(uid)){
					if(contactAO == null){
						contactAO = new ContactAO(ProviderFactory.getConn());
					}
					Staff event_staff = contactAO.getSingleStaff(selectCorpId, uid);
					if(event_staff == null){
						event_staff = contactAO.getStaffById(uid);
					}
					eventStaffs.put(uid, event_staff);
				}
				if(newIndex < 0 && uid.equals(selectNode.event.getUid())){
					newIndex = i;
				}
			}
			// Example: if the selected uid is gone, the old index was 3 and two siblings remain,
			// the index becomes min(3, 1) = 1.
			selectedIndex = newIndex >= 0 ? newIndex : Math.min(selectedIndex, layerNodes.size() - 1);
			if(parentNode.subNodes.size() > 1){
				LayerStretchFrame.setVisibility(View.VISIBLE);
				scrollViewDivider.setVisibility(View.VISIBLE);
				// The row is rebuilt when the count differs or any position holds another uid;
				// otherwise avatars are only re-tagged, so taps deliver the new node objects.
				boolean rebuild = layerNodesContainer.getChildCount() != layerNodes.size();
				for(int i=0;i<layerNodesContainer.getChildCount() && !rebuild;i++){
					RoundedLogoView changeItem = (RoundedLogoView) layerNodesContainer.getChildAt(i);
					if(changeItem != null){
						WorkFlowTreeNode oldNode = (WorkFlowTreeNode) changeItem.getTag();
						if(oldNode == null || !oldNode.event.getUid().equals(layerNodes.get(i).event.getUid())){
							rebuild = true;
						}
						else{
							changeItem.setTag(layerNodes.get(i));
						}
					}
				}
				if(rebuild){
					initMultiNodes();
				}
			}
			else{
				// With one sibling the row is hidden but its old avatars stay in the container.
				LayerStretchFrame.setVisibility(View.GONE);
				scrollViewDivider.setVisibility(View.GONE);
			}
			// init is true so the details redraw even when the same node object is selected.
			updateCurSelectNodeInfo(layerNodes.get(selectedIndex), true);
		}
	}
	
	/**
	 * Replaces the node at index without sorting again; the details are redrawn for this node and
	 * selectedIndex is left as is.
	 */
	public void updateNodeByIndex(int index,WorkFlowTreeNode node){
		if(node != null){
			layerNodes.set(index, node);
			// Avatars exist only when there is more than one sibling, so re-tagging is skipped
			// otherwise.
			if(layerNodes.size() > 1 && index < layerNodes.size()){
				RoundedLogoView changeItem = (RoundedLogoView) layerNodesContainer.getChildAt(index);
				if(changeItem != null){
					changeItem.setTag(node);
				}
			}
			updateCurSelectNodeInfo(node, true);
		}
	}
	
	public WorkFlowTreeNode getCurNode(){
		return layerNodes.get(selectedIndex);
	}
	
	public int getSelectIndex(){
		return this.selectedIndex;
	}

	public void setSwitchBranchListener(SwitchBranchListener listener) {
		this.switchBranchListener = listener; 
	}

	/**
	 * Handler for taps on the large avatar of the selected node.
	 */
	public void setBigImageClickListener(OnClickListener imgclickListener) {
		this.curNodeImageView.setOnClickListener(imgclickListener);
	}
	
	
	
	private PopupWindow chatPopWindow;
    private TextView showAllTextView;
	/**
	 * Shows the text, with links, in a full-screen popup centered on showAllTextView; any popup
	 * already showing is dismissed first.
	 */
	private void popChatText(String multiString){
        if (chatPopWindow != null && chatPopWindow.isShowing()) {
            chatPopWindow.dismiss();
			chatPopWindow =null;            
        }
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.chat_text_pop,null);
        ScrollView chatTextScrollView = (ScrollView)view.findViewById(R.id.chatTextScrollView);
        
        if (Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD){
        	// Over-scroll effects are turned off only on API levels that support
        	// setOverScrollMode.
        	chatTextScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        TextView tv = (TextView)view.findViewById(R.id.popTextView);

		SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(
				multiString, getContext());
		tv.setText(ssb);
    	// 15 is the OR of the four Linkify masks, so emails, phone numbers and map addresses are
    	// linked here, not just the web URLs linked in the detail view.
    	UnderLineLinkify.addLinks(tv,15);
    	// Tapping the text or the surrounding layout dismisses the popup.
    	tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("AAA","AA");
		        if (chatPopWindow != null && chatPopWindow.isShowing()) {
		            chatPopWindow.dismiss();            
		        }
			}
		});
        
        View popLayout = view.findViewById(R.id.popLayout);
        popLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        if (chatPopWindow != null && chatPopWindow.isShowing()) {
		            chatPopWindow.dismiss();            
		        }
			}
		});
        
        // The final true makes the popup focusable so it receives touches.
        chatPopWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
        chatPopWindow.setTouchable(true);
		chatPopWindow.setOutsideTouchable(true);
		
		// 设置背景为透明，否则无法dismis
		chatPopWindow.setBackgroundDrawable(new BitmapDrawable(getContext()
				.getResources(), (Bitmap) null));
        chatPopWindow.setContentView(view);
        chatPopWindow.showAtLocation(this.showAllTextView, Gravity.CENTER, 0, 0);
        // Outside touches dismiss the popup and are consumed; all other touches return false and
        // are handled normally.
        chatPopWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handld = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					chatPopWindow.dismiss();
					handld = true;
				}
				return handld;
			}
		});
        chatPopWindow.update();

	}
}
