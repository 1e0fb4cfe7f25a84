/*
 * Builds a tree of workflow events from the database and picks one root-to-leaf path from it for
 * the current user. getSubTreePath starts at one event id and follows each target to the event
 * whose parent is that event and whose uid is the target's uid. Placeholder nodes stand in for
 * some missing children. getAllPaths lists every root-to-leaf path, and getBestPath filters these
 * by forwarder, the user's uid and target state, with getNewestPath choosing by latest
 * modification time. Only getNode and getNodeByParentId read the node they are called on.
 */
package com.minevex.qiwei.database.workflow;

import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent.WfTargetInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class WorkFlowTreeNode {

	public WorkFlowEvent event;
	public ArrayList<WorkFlowTreeNode> subNodes = new ArrayList<WorkFlowTreeNode>();
	/**
	 * In trees from getSubTreePath, these are the childless nodes beneath this node; a childless
	 * node keeps an empty list here rather than holding itself.
	 */
	public ArrayList<WorkFlowTreeNode> leafs = new ArrayList<WorkFlowTreeNode>();
	
	/**
	 * 通过节点Id 返回一个节点
	 * @param nodeId
	 * @return
	 */
	public WorkFlowTreeNode getNode(long nodeId) {
		// Depth-first, checking this node before its children in subNodes order; returns the first
		// match, or null when none matches.
		if (this.event.getId() == nodeId) {
			return this;
		}
		WorkFlowTreeNode node  = null;
		for (WorkFlowTreeNode tempNode : this.subNodes) {
			node = tempNode.getNode(nodeId);
			if (node != null) {
				break;
			}
		}
		return node;
	}
	
	/**
	 * Recursive: each call loads the event, then for every target builds the subtree of the event
	 * found by parent id, target uid and workflow id. Returns null only when the starting event is
	 * not in the database.
	 */
	public WorkFlowTreeNode getSubTreePath(long eventId) {
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
		WorkFlowEvent tempEvent = workFlowAO.getWorkFlowEventByEventId(eventId);
		if (tempEvent == null) {
			return null;
		} else {
			WorkFlowTreeNode retNode = new WorkFlowTreeNode();
			retNode.event = tempEvent;
			retNode.subNodes = new ArrayList<WorkFlowTreeNode>();
			LinkedList<WfTargetInfo> targetInfos = tempEvent.getTargetInfo();//根据目标获取子事件
			for (WfTargetInfo tempInfo : targetInfos) {
				WorkFlowEvent currEvend = workFlowAO.getWorkFlowEventByParentId(tempEvent.getId(), tempInfo.getUid(), tempEvent.getWorkFlowId());
				if (currEvend == null) {//为null的话，有可能是未读的事件，生成临时的未读事件显示
					
					// A target with no stored child gets a placeholder only when the parent
					// event's type is 1; otherwise that target adds no node.
					if (tempEvent.getType()==1) {
					
						WorkFlowTreeNode tempNode = new WorkFlowTreeNode();
						//因为未读事件在库中并没有，所以需要新拼装数据
						WorkFlowEvent tempEvent1 = new WorkFlowEvent();
						tempEvent1.setWorkFlowId(tempEvent.getWorkFlowId());
						tempEvent1.setUid(tempInfo.getUid());
						tempEvent1.setParentId(tempEvent.getId());
						tempEvent1.setCreatetime(tempInfo.getTimestamp());
						tempEvent1.setLatestModifyTime(tempInfo.getTimestamp());
						tempEvent1.setType(1);//消息状态
						tempEvent1.setId(-1);//消息id是非法的
						
						LinkedList<WfTargetInfo> targetInfo = new LinkedList<WfTargetInfo>();
						targetInfo.add(tempInfo);
						tempEvent1.setTargetInfo(targetInfo);
						String content = "尚未读取";
						// Target state 1 gives the in-progress text; any other state gives the
						// not-yet-read text.
						if (tempInfo.getState()==1) {
							content = "正在处理...";
						}
						tempEvent1.setContent(content);
						tempEvent1.setSnapshot(tempEvent.getSnapshot());//消息快照
						tempNode.event = tempEvent1;
						retNode.leafs.add(tempNode);
						retNode.subNodes.add(tempNode);
					}
				} else {
					// Leaves are lifted to the parent: a child with leaves passes them up, and a
					// childless child counts as a leaf itself. Example: A with targets B and D,
					// where B has child C and D is a placeholder, gives A.leafs = [C, D].
					WorkFlowTreeNode tempNode = getSubTreePath(currEvend.getId());
					if (tempNode.leafs != null && tempNode.leafs.size() > 0) {
						retNode.leafs.addAll(tempNode.leafs);
					} else {
						retNode.leafs.add(tempNode);
					}
					retNode.subNodes.add(tempNode);
				}
			}
			return retNode;
		}
	}
	
	/**
	 * 通过节点ParentId 返回一个节点
	 * @param parentId
	 * @return
	 */
	public WorkFlowTreeNode getNodeByParentId(long parentId) {
		// Same depth-first search as getNode but matches parentId; several nodes can share one
		// parent, and the first in search order wins.
		if (this.event.getParentId() == parentId) {
			return this;
		}
		WorkFlowTreeNode node  = null;
		for (WorkFlowTreeNode tempNode : this.subNodes) {
			node = tempNode.getNodeByParentId(parentId);
			if (node != null) {
				break;
			}
		}
		return node;
	}
	
	/**
	 * 获取所有可能的路径
	 * @param rootNode
	 * @return
	 */
	public ArrayList<ArrayList<WorkFlowTreeNode>> getAllPaths(WorkFlowTreeNode rootNode) {
		// Each path starts with rootNode and ends at a childless node. Example: A with children B
		// (which has child C) and D gives [[A, B, C], [A, D]]; a root with no children gives an
		// empty result.
		ArrayList<ArrayList<WorkFlowTreeNode>> paths = new ArrayList<ArrayList<WorkFlowTreeNode>>();
		for (WorkFlowTreeNode tempNode : rootNode.subNodes) {
			ArrayList<WorkFlowTreeNode> tempNodes = new ArrayList<WorkFlowTreeNode>();
			tempNodes.add(rootNode);
			getSubPath(tempNode,tempNodes,paths);
		}
		return paths;
	}
	
	/**
	 * Copies the path before each child so sibling branches do not share one list; at a childless
	 * node the list itself is stored as a finished path.
	 */
	private void getSubPath(WorkFlowTreeNode node,ArrayList<WorkFlowTreeNode> workFlowTreeNodes,ArrayList<ArrayList<WorkFlowTreeNode>> pathArrays) {
		workFlowTreeNodes.add(node);
		if (node.subNodes == null || node.subNodes.size() == 0) {
			pathArrays.add(workFlowTreeNodes);
			return ;
		} else {
			for (WorkFlowTreeNode node1 : node.subNodes) {
				ArrayList<WorkFlowTreeNode> tmpworkFlowTreeNodes = new ArrayList<WorkFlowTreeNode>(workFlowTreeNodes);
				getSubPath(node1,tmpworkFlowTreeNodes,pathArrays);
			}
		}
	}
	
	public ArrayList<WorkFlowTreeNode> getBestPath(String forwardUid, long parentId, WorkFlowTreeNode rootNode){
		// The current user's uid, compared below with event and target uids; those uids must not
		// be null because equals is called on them.
		String myselfId = ProviderFactory.getRegProvider().getString("uid");
		ArrayList<WorkFlowTreeNode> retValues = null;
		
		ArrayList<ArrayList<WorkFlowTreeNode>> pathArrays = getAllPaths(rootNode);
		// The forwarder search runs only with a non-empty forwardUid and a parentId of 0 or more;
		// if it finds nothing, the general choice below is used. "First" in its steps means first
		// in getAllPaths order.
		if (!TextUtils.isEmpty(forwardUid) && parentId >= 0) {
			//指定了从哪个人转发的
			//1.筛选出含有指定人转发节点的路径
			ArrayList<ArrayList<WorkFlowTreeNode>> mArrayWorkFlowTreeNodes = new ArrayList<ArrayList<WorkFlowTreeNode>>();
			for (ArrayList<WorkFlowTreeNode> nodes : pathArrays) {
				boolean fromForwarder = false;
				for (WorkFlowTreeNode workFlowTreeNode : nodes) {
					if (workFlowTreeNode.event.getParentId() == parentId && workFlowTreeNode.event.getUid().equals(forwardUid)) {//从指定人转发来的处理
						fromForwarder = true;
						break;
					}
				}
				if (fromForwarder) {
					mArrayWorkFlowTreeNodes.add(nodes);
				}
			}
			
			//2.只判断最后一个节点：其目标中有自己并且isEnd为0的路径
			for (ArrayList<WorkFlowTreeNode> list : mArrayWorkFlowTreeNodes) {
				WorkFlowTreeNode treeNode =  list.get(list.size()-1);
				boolean bReturn = false;
				for (WfTargetInfo wfTargetInfo : treeNode.event.getTargetInfo()) {
					if (wfTargetInfo.getUid().equals(myselfId) && wfTargetInfo.getIsEnd()==0) {
						retValues = list;
						bReturn = true;
						break;
					}
				}
				if (bReturn) {
					break;
				}
			}
			
			//3.如果在第2步没有找到，就查找我在这个链中的路径
			if (retValues == null) {
				for (ArrayList<WorkFlowTreeNode> list : mArrayWorkFlowTreeNodes) {
					boolean bReturn = false;
					for (WorkFlowTreeNode workFlowTreeNode : list) {
						// Placeholder nodes have id -1, so with a parentId of 0 or more they never
						// match here.
						if (workFlowTreeNode.event.getId() > parentId && workFlowTreeNode.event.getUid().equals(myselfId)) {
							//属于自己的操作
							retValues = list;
							bReturn = true;
							break;
						}
					}
					if (bReturn) {
						break;
					}
				}
			}
			if (retValues != null) {
				return retValues;
			}
		}
		//未指定转发人或上面没有找到时，在所有路径中选择：
		//1.优先选有自己节点且其目标中有isEnd为0的路径中最新的一条
		//2.其次选有自己节点的路径中最新的一条
		//3.否则选所有路径中最新的一条
		ArrayList<ArrayList<WorkFlowTreeNode>> fitPathsAll = new ArrayList<ArrayList<WorkFlowTreeNode>>();
		ArrayList<ArrayList<WorkFlowTreeNode>> fitPathsManageR = new ArrayList<ArrayList<WorkFlowTreeNode>>();
		for (ArrayList<WorkFlowTreeNode> list : pathArrays) {
			boolean flagtemp1 = false;//有自己节点的路径
			boolean flagtemp2 = false;//自己节点的目标中有isEnd为0的
			for (WorkFlowTreeNode workFlowTreeNode : list) {
				
				// flagtemp2 is set by any target with isEnd 0 on one of the user's nodes, not only
				// by a target naming the user.
				if (workFlowTreeNode.event.getUid().equals(myselfId)) {
					flagtemp1 = true;
					for (WfTargetInfo wfTargetInfo : workFlowTreeNode.event.getTargetInfo()) {
						if (wfTargetInfo.getIsEnd()==0) {
							flagtemp2 = true;
						}
					}
				}
				
			}
			if (flagtemp2) {
				fitPathsManageR.add(list);
			}
			
			if (flagtemp1) {
				fitPathsAll.add(list);
			}
		}
		
		ArrayList<WorkFlowTreeNode> bestPath = null;
		// Every path in fitPathsManageR is also in fitPathsAll, and getNewestPath returns null for
		// an empty list, so each branch falls through when its set is empty. With no paths at all,
		// the result is an empty list, not null.
		if ((fitPathsAll != null && fitPathsAll.size() > 0) && (bestPath = getNewestPath(fitPathsManageR)) != null) {
			
			retValues = bestPath;
		} else if ((fitPathsAll != null && fitPathsAll.size() > 0) && (bestPath = getNewestPath(fitPathsAll)) != null) {
			retValues = bestPath;
		} else if (pathArrays != null && pathArrays.size() > 0) {
			retValues = getNewestPath(pathArrays);
		} else {
			retValues = new ArrayList<WorkFlowTreeNode>();
		}
		return retValues;
	}

	/**
	 * Compares the latestModifyTime of each path's last node; because of <=, a tie goes to the
	 * later path. Example: last-node times 5, 9, 9 pick index 2. Returns null for an empty list.
	 */
	public ArrayList<WorkFlowTreeNode> getNewestPath(ArrayList<ArrayList<WorkFlowTreeNode>> pathArrays) {
		ArrayList<WorkFlowTreeNode> bestPath = null;
		long newsTimstamp = -1;
		int index = 0;
		for (int i = 0; i < pathArrays.size(); i++) {
			ArrayList<WorkFlowTreeNode> t = pathArrays.get(i);
			int nodesize = t.size();
			if (nodesize > 0) {
				long tempTimstamp = t.get(nodesize - 1).event.getLatestModifyTime();
				if (newsTimstamp <= tempTimstamp) {
					newsTimstamp = tempTimstamp;
					index = i;
				}
			}
		}
		if (pathArrays.size() > 0 && index < pathArrays.size()) {
			bestPath = pathArrays.get(index);
		}
		return bestPath;
	}
	
}
