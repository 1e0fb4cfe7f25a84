/*
 * Models an approval flow as a tree in which each node copies fields from one WorkFlowEvent and
 * keeps its children in leafs. Trees grow through addLeaf, are searched depth-first by getNode or
 * getNodeByOriginId, and are flattened by getAllPath into root-to-leaf paths. getBestPath and
 * getBestPathByNode then choose one path for a user id, and updateTreeNode refreshes a node in
 * place. The path choosers read event on every node they scan, the receiver included, so each such
 * node needs its event set.
 */
package com.minevex.qiwei.database.workflow;

import com.minevex.qiwei.ProviderFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 审批树节点
 */
public class WorkFlowAttendTreeNode {

	/**
	 * Key used by addLeaf to detect duplicates and by getNode and updateTreeNode to find a node.
	 */
	private long eventId = 0;

	private long originId = 0;

	private String uid = "";

	private long parentId = 0;

	private long timestamp = 0;

	private int status = 1;

	private String content = "";

	/**
	 * Created empty and never reassigned; getLeafs returns this live list, so adding through it
	 * skips the duplicate check in addLeaf.
	 */
	private ArrayList<WorkFlowAttendTreeNode> leafs = new ArrayList<WorkFlowAttendTreeNode>();

	private WorkFlowEvent event;

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public long getOriginId() {
		return originId;
	}

	public void setOriginId(long originId) {
		this.originId = originId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public WorkFlowEvent getEvent() {
		return event;
	}

	public void setEvent(WorkFlowEvent event) {
		this.event = event;
	}

	public ArrayList<WorkFlowAttendTreeNode> getLeafs() {
		return leafs;
	}

	/**
	 * Any type outside 0 to 6 falls through to 1, the same value a new node starts with; for
	 * example, type 2 gives 6.
	 */
	public static int getEventNodeStatus(WorkFlowEvent event) {
		int status = 1;
		switch (event.getType()) {
		case 0: // 提交，抄送
			status = 5;
			break;
		case 1:// 同意
			status = 2;
			break;
		case 2:// 驳回
			status = 6;
			break;
		case 3:// 转交，替审批
			status = 3;
			break;
		case 4:// 拒绝审批
			status = 4;
			break;
		case 5:// 审批回调，追加审批
			status = 7;
			break;
		case 6:// 撤回驳回，审批结束
			status = 8;
			break;
		default:
			break;
		}
		return status;
	}

	/**
	 * Duplicates are judged by eventId among this node's direct children only, so the same event
	 * may still appear elsewhere in the tree; the first node added with an id is kept.
	 */
	public void addLeaf(WorkFlowAttendTreeNode node) {
		boolean isExist = false;
		for (WorkFlowAttendTreeNode tempNode : leafs) {

			if (tempNode.eventId == node.eventId) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			leafs.add(node);
		}
	}

	/**
	 * Preorder search: this node first, then each child subtree in insertion order, returning the
	 * first match or null.
	 */
	public WorkFlowAttendTreeNode getNodeByOriginId(long originId) {
		WorkFlowAttendTreeNode found = null;
		if (this.originId == originId) {
			found = this;
		} else {
			for (WorkFlowAttendTreeNode tempNode : leafs) {
				found = tempNode.getNodeByOriginId(originId);
				if (found != null) {
					break;
				}
			}
		}
		return found;
	}

	public WorkFlowAttendTreeNode getNode(long eventId) {

		WorkFlowAttendTreeNode found = null;
		if (this.eventId == eventId) {

			found = this;
		} else {
			for (WorkFlowAttendTreeNode tempNode : leafs) {

				found = tempNode.getNode(eventId);
				if (found != null) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Results go into the caller's list, since the method returns nothing; a node without children
	 * adds itself, so a lone root yields [root].
	 */
	public void getTreeLeafs(ArrayList<WorkFlowAttendTreeNode> treeLeafs) {
		if (treeLeafs == null) {

			treeLeafs = new ArrayList<WorkFlowAttendTreeNode>();
		}
		if (leafs == null || leafs.size() == 0) {
			treeLeafs.add(this);
		} else {
			for (WorkFlowAttendTreeNode tempNode : leafs) {
				tempNode.getTreeLeafs(treeLeafs);
			}
		}
	}

	/**
	 * Unlike getTreeLeafs, a childless root gives no paths at all. With root A, leaf child B and
	 * child C whose child is D, the result is [A,B] then [A,C,D].
	 */
	public ArrayList<ArrayList<WorkFlowAttendTreeNode>> getAllPath() {
		ArrayList<ArrayList<WorkFlowAttendTreeNode>> paths = new ArrayList<ArrayList<WorkFlowAttendTreeNode>>();
		for (WorkFlowAttendTreeNode tempNode : leafs) {

			ArrayList<WorkFlowAttendTreeNode> tempPath = new ArrayList<WorkFlowAttendTreeNode>();
			tempPath.add(this);
			getSubPath(tempNode, tempPath, paths);
		}
		return paths;
	}



	/**
	 * Each child gets its own copy of the path, so sibling branches don't share one list; a leaf
	 * adds the list it was given to paths.
	 */
	private void getSubPath(WorkFlowAttendTreeNode treeNode, ArrayList<WorkFlowAttendTreeNode> tempPath, ArrayList<ArrayList<WorkFlowAttendTreeNode>> paths) {
		if (treeNode == null) {
		} else {

			tempPath.add(treeNode);
			if (treeNode.leafs == null || treeNode.leafs.size() == 0) {

				paths.add(tempPath);
			}
			for (WorkFlowAttendTreeNode tempNode : treeNode.leafs) {
				ArrayList<WorkFlowAttendTreeNode> newPath = new ArrayList<WorkFlowAttendTreeNode>(tempPath);
				getSubPath(tempNode, newPath, paths);
			}
		}
	}

	public String toJsonString() {
		Gson gson = ProviderFactory.getGson();
		return gson.toJson(this, WorkFlowAttendTreeNode.class);
	}

	/**
	 * First returns the earliest path whose last event is addressed to myselfid with getIsEnd 0.
	 * Failing that, it returns the newest path in which any event's uid or to equals myselfid,
	 * then the newest path overall, or an empty list when there are no paths. myselfid must be
	 * non-null.
	 */
	public ArrayList<WorkFlowAttendTreeNode> getBestPath(String myselfid) {
		boolean isGet = false;
		ArrayList<ArrayList<WorkFlowAttendTreeNode>> allPaths = this.getAllPath();

		for (ArrayList<WorkFlowAttendTreeNode> path : allPaths) {

			WorkFlowAttendTreeNode node = path.get(path.size() - 1);
			if (myselfid.equals(node.event.getTo()) && node.event.getIsEnd() == 0) {
				isGet = true;
				return path;
			}
		}
		ArrayList<WorkFlowAttendTreeNode> bestPath = null;
		ArrayList<ArrayList<WorkFlowAttendTreeNode>> tempAllPaths = new ArrayList<>();
		for (ArrayList<WorkFlowAttendTreeNode> tempPath : allPaths) {
			for (WorkFlowAttendTreeNode pathNode : tempPath) {
				if (myselfid.equals(pathNode.event.getUid()) || myselfid.equals(pathNode.event.getTo())) {
					tempAllPaths.add(tempPath);
					break;
				}
			}
		}
		if (tempAllPaths != null && tempAllPaths.size() > 0) {

			bestPath = getNewestPath(tempAllPaths);
		} else {
			if (!isGet) {
				if (allPaths != null && allPaths.size() > 0) {

					bestPath = getNewestPath(allPaths);
				} else {
					bestPath = new ArrayList<WorkFlowAttendTreeNode>();

				}

			}
		}
		return bestPath;
	}

	/**
	 * Newest means the largest timestamp on a path's last event; <= lets ties go to the later
	 * index, so timestamps 5, 9, 9 pick index 2. Empty paths are skipped, and the list must hold
	 * at least one path or get(0) throws.
	 */
	public ArrayList<WorkFlowAttendTreeNode> getNewestPath(ArrayList<ArrayList<WorkFlowAttendTreeNode>> allPaths) {

		long newsTimstamp = -1l;
		int index = 0;
		for (int i = 0; i < allPaths.size(); i++) {
			ArrayList<WorkFlowAttendTreeNode> tempPath = allPaths.get(i);
			int size = tempPath.size();
			if (size > 0) {
				long tempTimstamp = tempPath.get(size - 1).getEvent().getTimeStamp();
				if (newsTimstamp <= tempTimstamp) {

					index = i;
					newsTimstamp = tempTimstamp;
				}
			}
		}

		ArrayList<WorkFlowAttendTreeNode> bestPath = allPaths.get(index);
		return bestPath;
	}

	/**
	 * Paths run through the given node's children, but each begins with this receiver rather than
	 * with node.
	 */
	private ArrayList<ArrayList<WorkFlowAttendTreeNode>> getAllPathByNode(WorkFlowAttendTreeNode node) {

		ArrayList<ArrayList<WorkFlowAttendTreeNode>> paths = new ArrayList<ArrayList<WorkFlowAttendTreeNode>>();
		for (WorkFlowAttendTreeNode tempNode : node.leafs) {
			ArrayList<WorkFlowAttendTreeNode> tempPath = new ArrayList<WorkFlowAttendTreeNode>();
			tempPath.add(this);
			getSubPath(tempNode, tempPath, paths);
		}
		return paths;
	}

	/**
	 * Same first tier as getBestPath, but the second tier returns the first path touching
	 * myselfid, and the fallback is the first path instead of the newest.
	 */
	public ArrayList<WorkFlowAttendTreeNode> getBestPathByNode(WorkFlowAttendTreeNode node, String myselfid) {
		boolean isGet = false;
		ArrayList<ArrayList<WorkFlowAttendTreeNode>> paths = this.getAllPathByNode(node);

		for (ArrayList<WorkFlowAttendTreeNode> path : paths) {

			WorkFlowAttendTreeNode tempnode = path.get(path.size() - 1);
			if (myselfid.equals(tempnode.event.getTo()) && tempnode.event.getIsEnd() == 0) {
				isGet = true;
				return path;
			}
		}
		ArrayList<WorkFlowAttendTreeNode> bestPath = null;
		for (ArrayList<WorkFlowAttendTreeNode> tempPath : paths) {
			for (WorkFlowAttendTreeNode pathNode : tempPath) {
				if (myselfid.equals(pathNode.event.getUid()) || myselfid.equals(pathNode.event.getTo())) {
					bestPath = tempPath;
					return bestPath;
				}
			}
		}
		if (!isGet) {

			if (paths != null && paths.size() > 0) {

				bestPath = paths.get(0);
			} else {

				bestPath = new ArrayList<WorkFlowAttendTreeNode>();
			}
		}
		return bestPath;
	}

	/**
	 * getNode matched on event.getId(), so eventId keeps its value and originId ends up equal to
	 * it; returns false and changes nothing when no node has that id.
	 */
	public boolean updateTreeNode(WorkFlowEvent event) {
		boolean isExist = true;
		WorkFlowAttendTreeNode tempNode = getNode(event.getId());
		if (tempNode != null) {

			tempNode.originId = tempNode.eventId;
			tempNode.eventId = event.getId();
			tempNode.content = event.getContext();
			tempNode.status = WorkFlowAttendTreeNode.getEventNodeStatus(event);
			tempNode.timestamp = event.getTimeStamp();
			tempNode.event = event;
		} else {
			isExist = false;

		}
		return isExist;

	}
}
