/*
 * Replaces the locally stored workflow modules of one corp with the set described by a JSON
 * payload, or by an already parsed object. The nested static classes are Gson binding targets,
 * filled field by field from matching JSON keys. dealWorkFlowModule first clears cached content
 * for every stored module of the corp and deletes those modules. It then turns each incoming
 * Modules entry into a WorkFlowModule row, writing the form, reply and actions lists as JSON
 * strings.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.adapter.models.WorkFlowModuleReply;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SyncWorkFlowModule {
	/**
	 * Top-level payload: the corp id plus its module list, which dealWorkFlowModule iterates in
	 * order.
	 */
	public static class WorkFlowModuleData {
		private LinkedList<Modules> modules;
		private String corpId;

		public String getCorpId() {
			return corpId;
		}

		public void setCorpId(String corpId) {
			this.corpId = corpId;
		}

		public LinkedList<Modules> getModules() {
			return modules;
		}

		public void setModules(LinkedList<Modules> modules) {
			this.modules = modules;
		}
	}

	/**
	 * One module entry; the nested WorkFlowItem supplies form, summary, title, channel, reply and
	 * actions, while icon, colour, group, attachment flags, base URL and link pages sit on this
	 * object.
	 */
	public static class Modules {
		private long id;
		private int type;
		private int group;
		private int attachment;
		private WorkFlowItem module;
		private ModulePower power;
		private LinkedList<String> associateMids;
		private String icoCode;
		private String bgColor;
		private int attachmentEdit;
		private String baseUrl;
		private LinkedList<LinkPageItem> linkPage;

		public LinkedList<LinkPageItem> getLinkPage() {
			return linkPage;
		}

		public void setLinkPage(LinkedList<LinkPageItem> linkPage) {
			this.linkPage = linkPage;
		}

		public String getBaseUrl() {
			return baseUrl;
		}

		public void setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		public int getAttachmentEdit() {
			return attachmentEdit;
		}

		public void setAttachmentEdit(int attachmentEdit) {
			this.attachmentEdit = attachmentEdit;
		}

		public int getAttachment() {
			return attachment;
		}

		public void setAttachment(int attachment) {
			this.attachment = attachment;
		}

		public String getBgColor() {
			return bgColor;
		}

		public void setBgColor(String bgColor) {
			this.bgColor = bgColor;
		}

		public String getIcoCode() {
			return icoCode;
		}

		public void setIcoCode(String icoCode) {
			this.icoCode = icoCode;
		}

		public int getGroup() {
			return group;
		}

		public void setGroup(int group) {
			this.group = group;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public WorkFlowItem getModule() {
			return module;
		}

		public void setModule(WorkFlowItem module) {
			this.module = module;
		}

		public ModulePower getPower() {
			return power;
		}

		public void setPower(ModulePower power) {
			this.power = power;
		}

		public LinkedList<String> getAssociateModules() {
			return associateMids;
		}

		/**
		 * Despite its name this setter stores the associated module id list, the same list
		 * getAssociateModules returns.
		 */
		public void setModules(LinkedList<String> associatemodules) {
			this.associateMids = associatemodules;
		}
	}

	/**
	 * Integer permission fields passed as a whole to WorkFlowModule.setPower.
	 */
	public static class ModulePower {
		private int location;
		private int src;
		private int dest;
		private int audit;
		private int attachment;
		private int pause;
		private int print;

		public int getSrc() {
			return src;
		}

		public void setSrc(int src) {
			this.src = src;
		}

		public int getDest() {
			return dest;
		}

		public void setDest(int dest) {
			this.dest = dest;
		}

		public int getAudit() {
			return audit;
		}

		public void setAudit(int audit) {
			this.audit = audit;
		}

		public int getAttachment() {
			return attachment;
		}

		public void setAttachment(int attachment) {
			this.attachment = attachment;
		}

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public int getPause() {
			return pause;
		}

		public void setPause(int pause) {
			this.pause = pause;
		}

		public int getPrint() {
			return print;
		}

		public void setPrint(int print) {
			this.print = print;
		}
	}

	/**
	 * Tree node: subs holds child items of the same type, so link pages can nest to any depth.
	 */
	public static class LinkPageItem {
		private int id;
		private String key;
		private String value;
		private int groupId;
		private LinkedList<LinkPageItem> subs;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getGroupId() {
			return groupId;
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public LinkedList<LinkPageItem> getSubs() {
			return subs;
		}

		public void setSubs(LinkedList<LinkPageItem> subs) {
			this.subs = subs;
		}
	}

	private WorkFlowModuleData moduelData;

	/**
	 * Logs the raw payload under the tag "moduleJSON", then parses it with the shared Gson
	 * instance; malformed JSON makes fromJson throw.
	 */
	public SyncWorkFlowModule(String json) {
		Log.d("moduleJSON", json);
		this.moduelData = ProviderFactory.getGson()
				.fromJson(json, WorkFlowModuleData.class);
	}

	public SyncWorkFlowModule(WorkFlowModuleData wfModuleData) {
		this.moduelData = wfModuleData;
	}

	public void dealWorkFlowModule(WorkFlowAO workFlowAO) {

		// With no parsed data or a null module list the method returns before touching storage, so
		// stored modules survive. An empty but non-null list passes this check, deletes everything
		// below, and the size check at the loop then adds nothing back.
		if (moduelData == null || moduelData.getModules() == null) {
			return;
		}
		String corpId = moduelData.getCorpId();
		List<WorkFlowModule> tempModules = workFlowAO
				.getWorkFlowModules(corpId);
		ContentCacheAO contentCachedAO = new ContentCacheAO(
				ProviderFactory.getConn());
		// Cached content is removed using ids read from the stored rows, so this has to run before
		// deleteWorkFlowModule erases them; each long id is narrowed to int for the cache call.
		for (WorkFlowModule ele : tempModules) {
			contentCachedAO.deleteContentCached(corpId, (int) ele.getId());
		}
		workFlowAO.deleteWorkFlowModule(corpId);

		if (this.moduelData != null && this.moduelData.modules.size() > 0) {
			for (Modules e : this.moduelData.modules) {

				WorkFlowModule tempModule = new WorkFlowModule();
				tempModule.setCorpId(this.moduelData.getCorpId());
				tempModule.setId(e.getId());
				// TypeToken keeps the generic element type, so Gson serializes the form as a
				// collection of ItemKeyValue rather than raw objects.
				Type listType = new TypeToken<Collection<WorkFlowItem.ItemKeyValue>>() {
				}.getType();
				Gson gson = ProviderFactory.getGson();
				// getModule() is dereferenced for form, summary, title, channel, reply and
				// actions, so each entry needs a non-null module.
				String formString = gson.toJson(e.getModule().getForm(),
						listType);
				tempModule.setForm(formString);
				tempModule.setSummary(e.getModule().getSummary());
				tempModule.setTitle(e.getModule().getTitle());
				tempModule.setIcon(e.getIcoCode());
				tempModule.setBgColor(e.getBgColor());
				tempModule.setModuleGroup(e.getGroup());
				// 如果出现group为0的，设为Integer.MAX_VALUE
				if (tempModule.getModuleGroup() == 0) {
					tempModule.setModuleGroup(Integer.MAX_VALUE);
				}

				tempModule.setChannel(e.getModule().getChannel());
				listType = new TypeToken<Collection<WorkFlowModuleReply>>() {
				}.getType();
				String replyString = gson.toJson(e.getModule().getReply(),
						listType);
				tempModule.setReply(replyString);
				tempModule.setPower(e.getPower());
				tempModule.setAssociateMids(e.getAssociateModules());
				listType = new TypeToken<Collection<WorkFlowModuleAction>>() {
				}.getType();
				String actionsString = gson.toJson(e.getModule().getActions(),
						listType);
				tempModule.setActions(actionsString);
				tempModule.setAttachment(e.getAttachment());
				tempModule.setAttachmentEdit(e.getAttachmentEdit());
				tempModule.setBaseUrl(e.getBaseUrl());
				tempModule.setLinkPage(e.getLinkPage());
				// One row is saved per payload entry, in payload order.
				workFlowAO.saveWorkFlowModule(tempModule);
			}
		}
	}
}
