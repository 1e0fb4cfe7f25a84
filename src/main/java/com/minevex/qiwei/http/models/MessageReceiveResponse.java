/*
 * Carries one receive reply: an int result code plus a MessageReceiveResponseData that bundles
 * many kinds of changes (messages, workflows, panels, mails, salary, corp and contact sync) in one
 * object. Neither class has any logic beyond getters and setters. Each list or object field stays
 * null, and each number stays 0, until its setter stores a value. Setters keep the caller's
 * reference rather than a copy. The only link between fields is that getStaffUpdate/setStaffUpdate
 * and getStaffUpdaet/setStaffUpdaet read and write the one staffUpdate field.
 */
package com.minevex.qiwei.http.models;

import com.minevex.qiwei.database.Circle.CircleBasicMessage;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpBind;
import com.minevex.qiwei.database.customer.ReceivedSubscriber;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.database.dynamicpanels.WorkLogModule;
import com.minevex.qiwei.database.message.AppColumn;
import com.minevex.qiwei.database.message.ReceiveGroupKickMessage;
import com.minevex.qiwei.database.message.ReceiveGroupResultMessage;
import com.minevex.qiwei.database.message.ReceivedGroupEventMessage;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.message.ReceivedWorkflowObserverEvent;
import com.minevex.qiwei.database.salary.Salary;
import com.minevex.qiwei.database.systemmail.SystemMail;
import com.minevex.qiwei.service.SyncMessage;
import com.minevex.qiwei.service.SyncStatisticsModule;
import com.minevex.qiwei.service.SyncWorkFlowModule;

import java.util.LinkedList;

public class MessageReceiveResponse extends QiWeiResponse
{
	/**
	 * Whole payload; null until setData stores one, so callers must null-check it before reading
	 * any part.
	 */
	private MessageReceiveResponseData data;

	/**
	 * Result code kept in this class, not in QiWeiResponse; it reads 0 until setCode runs.
	 */
	private int code;

	/**
	 * Both overrides use only the local code field and never call super, so any code kept by the
	 * parent is not consulted here.
	 */
	@Override
	public int getCode()
	{
		return code;
	}

	@Override
	public void setCode(int code)
	{
		this.code = code;
	}

	public MessageReceiveResponseData getData()
	{
		return data;
	}

	public void setData(MessageReceiveResponseData data)
	{
		this.data = data;
	}

	/**
	 * Static nested, so it can be created without an outer MessageReceiveResponse. Getters hand
	 * back the stored references, so edits to a returned list are seen by every holder of that
	 * list.
	 */
	public static class MessageReceiveResponseData
	{
		/**
		 * Typed as LinkedList although the name ends in ArrayList; the same holds for the other
		 * fields named this way.
		 */
		private LinkedList<ReceiveGroupResultMessage> receiveGroupResultMessageArrayList;

		private LinkedList<ReceiveGroupKickMessage> receiveGroupKickMessageArrayList;

		/**
		 * A single ContactSyncResponse object rather than a list; null when none has been stored.
		 */
		private ContactSyncResponse contactSyncResponse;

		public LinkedList<SystemMail> getMails() {
			return mails;
		}

		public void setMails(LinkedList<SystemMail> mails) {
			this.mails = mails;
		}

		/**
		 * Separate object from contactSyncResponse; the two are set independently and nothing here
		 * checks one against the other.
		 */
		private CorpSyncResponse corpSyncResponse;

		private LinkedList<ReceivedGroupEventMessage> receivedGroupEventMessageArrayList;

		/**
		 * One MessageModel from SyncMessage, not a list, so this field holds at most one model at
		 * a time.
		 */
		private SyncMessage.MessageModel messagemodel;

		private LinkedList<ReceivedWorkFlow> receivedWorkFlowArray;

		/**
		 * The element type is nested in the service-layer SyncWorkFlowModule, so a change to that
		 * nested class changes what this list holds.
		 */
		private LinkedList<SyncWorkFlowModule.WorkFlowModuleData> workFlowModuleDataArray;

		/**
		 * Reuses the nested data type of AppGetResponse, so app entries here have the same fields
		 * as that response's data.
		 */
		private LinkedList<AppGetResponse.AppGetResponseData> appDataList;

		private LinkedList<ReceivedWorkFlowEvent> workFlowEventDataArray;

		private LinkedList<SystemMail> mails;

		public LinkedList<Salary> getSalary() {
			return salary;
		}

		public void setSalary(LinkedList<Salary> salary) {
			this.salary = salary;
		}

		/**
		 * The field and its accessors getpIds/setpIds keep the lowercase p; the elements are
		 * CircleBasicMessage objects.
		 */
		private LinkedList<CircleBasicMessage> pIds;

		private LinkedList<Salary> salary;

		private LinkedList<AppColumn> appColumns;

		public LinkedList<AppColumn> getAppColumns() {
			return appColumns;
		}

		public void setAppColumns(LinkedList<AppColumn> appColumns) {
			this.appColumns = appColumns;
		}

		/**
		 * From here on the numeric fields default to 0 when never set, so a stored 0 cannot be
		 * told apart from an unset value.
		 */
		private long timestamp;

		private long latestReqtime;

		/**
		 * Shared by two accessor pairs, getStaffUpdate/setStaffUpdate and
		 * getStaffUpdaet/setStaffUpdaet; a write through either pair is seen by both.
		 */
		private long staffUpdate;

		/**
		 * Kept as an int, not a boolean; any value is stored as given, with no range check.
		 */
		private int circleNew;

		/**
		 * Kept apart from receivedWorkFlowArray and workFlowEventDataArray; all three are set on
		 * their own, and no code here merges them.
		 */
		private LinkedList<ReceivedWorkflowObserverEvent> workflowObserverEvent;

		/**请求企业绑定列表*/
		private LinkedList<CorpBind> corpBind;

		public long getReReceive() {
			return reReceive;
		}

		public void setReReceive(long reReceive) {
			this.reReceive = reReceive;
		}

		/**
		 * A long like timestamp and latestReqtime; nothing here compares it with them.
		 */
		private long reReceive;

        /**
         * An int flag-like field with no checks: setWebAuthReq stores any value, including
         * negatives.
         */
        private int webAuthReq;

		public int getCircleNew() {
			return circleNew;
		}

		public void setCircleNew(int circleNew) {
			this.circleNew = circleNew;
		}

		public LinkedList<CorpBind> getCorpBind() {
			return corpBind;
		}

		public void setCorpBind(LinkedList<CorpBind> corpBind) {
			this.corpBind = corpBind;
		}

		/**
		 * A list of WorkLogModule entries; null until set, which is a different case from an empty
		 * list.
		 */
		private LinkedList<WorkLogModule> workLogModule;

		public int getWebAuthReq() {
			return webAuthReq;
		}

		public void setWebAuthReq(int webAuthReq) {
			this.webAuthReq = webAuthReq;
		}

		public LinkedList<WorkLogModule> getWorkLogModule() {
			return workLogModule;
		}

		public void setWorkLogModule(LinkedList<WorkLogModule> workLogModule) {
			this.workLogModule = workLogModule;
		}




		/**
		 * Each PanelSendCount gives one panel's id, latest data timestamp, summary, operator and
		 * corp id lists.
		 */
		private LinkedList<PanelSendCount> panelSendCounts;

		/**
		 * Set independently of panelSendCounts; nothing here matches the entries of one list to
		 * the other by panel id.
		 */
		private LinkedList<DynamicPanels> dynamicPanels;



		public LinkedList<PanelSendCount> getPanelSendCounts() {
			return panelSendCounts;
		}

		public void setPanelSendCounts(LinkedList<PanelSendCount> panelSendCounts) {
			this.panelSendCounts = panelSendCounts;
		}

		public LinkedList<DynamicPanels> getDynamicPanels() {
			return dynamicPanels;
		}

		public void setDynamicPanels(LinkedList<DynamicPanels> dynamicPanels) {
			this.dynamicPanels = dynamicPanels;
		}


		public LinkedList<ReceivedWorkflowObserverEvent> getWorkflowObserverEvent() {
			return workflowObserverEvent;
		}

		public void setWorkflowObserverEvent(LinkedList<ReceivedWorkflowObserverEvent> workflowObserverEvent) {
			this.workflowObserverEvent = workflowObserverEvent;
		}

		public LinkedList<ReceiveGroupResultMessage> getReceiveGroupResultMessageArrayList()
		{
			return receiveGroupResultMessageArrayList;
		}

		/**
		 * Stores the reference as given, with no copy, so later edits to the caller's list show up
		 * here; every other list setter in this class works the same way.
		 */
		public void setReceiveGroupResultMessageArrayList(
            LinkedList<ReceiveGroupResultMessage> receiveGroupResultMessageArrayList)
		{
			this.receiveGroupResultMessageArrayList = receiveGroupResultMessageArrayList;
		}

		public LinkedList<ReceiveGroupKickMessage> getReceiveGroupKickMessageArrayList()
		{
			return receiveGroupKickMessageArrayList;
		}

		public void setReceiveGroupKickMessageArrayList(
            LinkedList<ReceiveGroupKickMessage> receiveGroupKickMessageArrayList)
		{
			this.receiveGroupKickMessageArrayList = receiveGroupKickMessageArrayList;
		}

		public long getStaffUpdate()
		{
			return staffUpdate;
		}

		public void setStaffUpdate(long staffUpdate)
		{
			this.staffUpdate = staffUpdate;
		}

		public CorpSyncResponse getCorpSyncResponse()
		{
			return corpSyncResponse;
		}

		public void setCorpSyncResponse(CorpSyncResponse corpSyncResponse)
		{
			this.corpSyncResponse = corpSyncResponse;
		}

		public ContactSyncResponse getContactSyncResponse()
		{
			return contactSyncResponse;
		}

		public void setContactSyncResponse(ContactSyncResponse contactSyncResponse)
		{
			this.contactSyncResponse = contactSyncResponse;
		}

		public LinkedList<ReceivedGroupEventMessage> getReceivedGroupEventMessageArrayList()
		{
			return receivedGroupEventMessageArrayList;
		}

		public void setReceivedGroupEventMessageArrayList(
            LinkedList<ReceivedGroupEventMessage> receivedGroupEventMessageArrayList)
		{
			this.receivedGroupEventMessageArrayList = receivedGroupEventMessageArrayList;
		}

		public SyncMessage.MessageModel getMessagemodel()
		{
			return messagemodel;
		}

		public void setMessagemodel(SyncMessage.MessageModel messagemodel)
		{
			this.messagemodel = messagemodel;
		}


		public LinkedList<ReceivedWorkFlow> getReceivedWorkFlowArray()
		{
			return receivedWorkFlowArray;
		}

		public void setReceivedWorkFlowArray(LinkedList<ReceivedWorkFlow> receivedWorkFlowArray)
		{
			this.receivedWorkFlowArray = receivedWorkFlowArray;
		}

		public LinkedList<ReceivedWorkFlowEvent> getWorkFlowEventDataArray()
		{
			return workFlowEventDataArray;
		}

		public void setWorkFlowEventDataArray(LinkedList<ReceivedWorkFlowEvent> workFlowEventDataArray)
		{
			this.workFlowEventDataArray = workFlowEventDataArray;
		}

		public LinkedList<SyncWorkFlowModule.WorkFlowModuleData> getWorkFlowModuleDataArray()
		{
			return workFlowModuleDataArray;
		}

		public void setWorkFlowModuleDataArray(LinkedList<SyncWorkFlowModule.WorkFlowModuleData> workFlowModuleDataArray)
		{
			this.workFlowModuleDataArray = workFlowModuleDataArray;
		}

		public LinkedList<AppGetResponse.AppGetResponseData> getAppDataList()
		{
			return appDataList;
		}

		public void setAppDataList(LinkedList<AppGetResponse.AppGetResponseData> appDataList)
		{
			this.appDataList = appDataList;
		}

		public long getTimestamp()
		{
			return timestamp;
		}

		public void setTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
		}

		public long getLatestReqtime()
		{
			return latestReqtime;
		}

		public void setLatestReqtime(long latestReqtime)
		{
			this.latestReqtime = latestReqtime;
		}

		/**
		 * Same value as getStaffUpdate, since both return the single staffUpdate field.
		 */
		public long getStaffUpdaet()
		{
			return staffUpdate;
		}

		/**
		 * Overwrites staffUpdate, replacing any value stored through setStaffUpdate, and the other
		 * way round.
		 */
		public void setStaffUpdaet(long staffUpdaet)
		{
			this.staffUpdate = staffUpdaet;
		}


		public DisturbSetRequest.DisturbSetData getDontDisturb()
		{
			return dontDisturb;
		}

		public void setDontDisturb(DisturbSetRequest.DisturbSetData dontDisturb)
		{
			this.dontDisturb = dontDisturb;
		}

		/**
		 * The type is nested in DisturbSetRequest, so any change to that request's data shape also
		 * changes this field.
		 */
		private DisturbSetRequest.DisturbSetData dontDisturb;

		/** The customers of the staff's corps that changed (key "subscriberSync"), for SyncCustomer. */
		private ReceivedSubscriber subscriberSync;

		public ReceivedSubscriber getSubscriberSync()
		{
			return subscriberSync;
		}

		public void setSubscriberSync(ReceivedSubscriber subscriberSync)
		{
			this.subscriberSync = subscriberSync;
		}

		/**
		 * One ReceivedCorpQuicklyReply per entry, each pairing a corpId with its own list of
		 * replies.
		 */
		private LinkedList<ReceivedCorpQuicklyReply> quickReply;

		public LinkedList<ReceivedCorpQuicklyReply> getQuickReply()
		{
			return quickReply;
		}

		public void setQuickReply(LinkedList<ReceivedCorpQuicklyReply> quickReply)
		{
			this.quickReply = quickReply;
		}

		public LinkedList<Corp> getNewOffers() {
			return newOffers;
		}

		public void setNewOffers(LinkedList<Corp> newOffers) {
			this.newOffers = newOffers;
		}

		/**
		 * Holds full Corp objects rather than corp ids.
		 */
		private LinkedList<Corp> newOffers;

		/**
		 * The element type is nested in the service-layer SyncStatisticsModule, the same way
		 * workFlowModuleDataArray depends on SyncWorkFlowModule.
		 */
		private LinkedList<SyncStatisticsModule.StatisticsModuleData> statisticsModuleDataArray;

		public LinkedList<SyncStatisticsModule.StatisticsModuleData> getStatisticsModuleDataArray()
		{
			return statisticsModuleDataArray;
		}

		public void setStatisticsModuleDataArray(LinkedList<SyncStatisticsModule.StatisticsModuleData> statisticsModuleDataArray)
		{
			this.statisticsModuleDataArray = statisticsModuleDataArray;
		}

		/**
		 * An int with no range check; 0 is both the default and a value that can be stored.
		 */
		private int init;

		public int getInit()
		{
			return init;
		}

		public void setInit(int init)
		{
			this.init = init;
		}

		public LinkedList<CircleBasicMessage> getpIds() {
			return pIds;
		}

		public void setpIds(LinkedList<CircleBasicMessage> pIds) {
			this.pIds = pIds;
		}
	}
}
