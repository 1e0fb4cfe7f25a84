/*
 * Reconciles the locally stored corps with a server sync. The JSON constructor parses a
 * CorpSyncResponse, and the caller assigns corpBinds before calling doSaveCorpData. doSaveCorpData
 * first calls deleteCorp for every stored corp that has no matching bind. deleteCorp removes that
 * corp's apps, columns, circle data, workflows, salaries, sessions, groups, staff and panels.
 * doSaveCorpData then inserts or updates corps from the response, applies each bind's role, join
 * time, inactive flag and QR code, and renames the sessions of updated corps.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.LatestAttachContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SalaryAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpBind;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.salary.Salary;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.http.models.CorpSyncResponse;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SyncCorp {

    /**
     * Stays null when parsing in the constructor throws; doSaveCorpData then skips the insert and
     * update step but still deletes unbound corps and applies binds.
     */
    public CorpSyncResponse corpSyncResponse;
    /**
     * Must be set before doSaveCorpData; if it is null or empty, every stored corp is deleted and
     * nothing is inserted.
     */
    public LinkedList<CorpBind> corpBinds;

    /**
     * Gson reads the whole object from the reader; any exception is printed and swallowed, leaving
     * corpSyncResponse null.
     */
    public SyncCorp(JsonReader reader) {
        Log.d("CorpSyncResponse_reader", reader.toString());
        try {
            corpSyncResponse = ProviderFactory.getGson().fromJson(reader, CorpSyncResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves both fields null, so the caller has to fill them before doSaveCorpData.
     */
    public SyncCorp() {

    }

    private void deleteCorp(Corp corp) {

        ContactAO AO = new ContactAO(ProviderFactory.getConn());
        MessageAO chatAO = new MessageAO(ProviderFactory.getConn());
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        WorkFlowAO wfAO = new WorkFlowAO(ProviderFactory.getConn());
        AppAO appao = new AppAO(ProviderFactory.getConn());
        appao.deleteCorpAppInfo(corp.getCorpId());
        AppColumnAO aAO = new AppColumnAO(ProviderFactory.getConn());
        aAO.deleteAllColumnByCorpId(corp.getCorpId());
        CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
        circleAO.deleteCirclePost(corp.getCorpId());
        circleAO.deleteCircleNewMsgByCorpId(corp.getCorpId());
        circleAO.deleteCircleNewPostByCorpId(corp.getCorpId());
        // 清除工作圈同步时间戳
        RegProvider prov = ProviderFactory.getRegProvider();
        prov.remove(corp.getCorpId() + "_lastCircleMessageSyncTimestamp");
        // 删除审核下的工作流和审核类型
        List<WorkFlow> workflows = wfAO.getAllWorkFlowByCorpIdForDelete(corp.getCorpId());
        wfAO.deleteWorkFlowByCorpId(corp.getCorpId());
        for (WorkFlow workFlow : workflows) {
            wfAO.deleteWorkflowEvent(workFlow.getWorkFlowId());
        }
        wfAO.deleteWorkFlowModule(corp.getCorpId());
        LatestAttachContactAO latestAttachContactAO = new LatestAttachContactAO(ProviderFactory.getConn());
        latestAttachContactAO.DeleteLatesAttachContactOfCorp(corp.getCorpId());

        // delete salary of corp user
        SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
        salaryAO.deleteSalary(corp.getCorpId());
        // After this corp's salaries are gone, the newest remaining salary refreshes session
        // "-10000000003" with the remaining count; if none remain, that session is left as it was.
        Salary lSalary = salaryAO.getLatestSalary();
        if (lSalary != null) {
            chatAO.updateSession("-10000000003", salaryAO.getAllSalary().size(), -1,
                    lSalary.getTitle(), "", lSalary.getCreatetime(), -1, -1, "");
        }

        // Each corp session is removed together with its messages; the bulk deletes that follow
        // also cover workflow sessions and this corp's messages of chat type 13.
        List<Session> corpSession = chatAO.getCorpSessions(corp.getCorpId());
        for (Session session : corpSession) {
            chatAO.deleteSessionBySidAndSessionType(session.getSid(), session.getSessionType());
            chatAO.deleteSessionMessageBySidAndCorpId(session.getSid(), session.getCorpId());
        }
        chatAO.deleteSessionByCorpId(corp.getCorpId());
        chatAO.deleteWorkflowSessionByCorpId(corp.getCorpId());
        chatAO.deleteSessionMessageByCorpIdAndChatType(corp.getCorpId(), 13);

        AO.deleteCorp(corp.getCorpId());
        // A failure to read the group list leaves groups null and skips group deletion; a failure
        // on one group is printed and the loop moves on to the next group.
        List<Group> groups = null;
        try {
            groups = AO.getGroupList(corp.getCorpId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (groups != null) {
            for (Group group : groups) {
                try {
                    AO.deleteGroup(group.getId() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AO.deleteStaffByCorpIdFromTable(corp.getCorpId());

        // This covers every single session, not only this corp's. It runs after the corp and its
        // staff rows have been deleted above.
        List<Session> sessions = chatAO.getAllSingleSessionForDelete();
        for (Session session : sessions) {
            String staffId = session.getSid();
            // deleteSingleSession decides, for each session, whether to drop it entirely or only
            // prune its workflow messages.
            deleteSingleSession(staffId, contactAO, chatAO, corp.getCorpId(), wfAO);
        }


        // 删除该企业的面板
        DynamicPanelsAO daAO = new DynamicPanelsAO(ProviderFactory.getConn());
        daAO.deleteAllDynamicPanelByCorpId(corp.getCorpId());
        daAO.deleteAllDynamicPanelModuleByCorpId(corp.getCorpId());
        daAO.deleteAllDynamicPanelSubmitByCorpId(corp.getCorpId());

        // Type-10 sessions hold a panel id as their sid; the sid is parsed as a long and the
        // session is dropped once no panel with that id is left after this corp's panels were
        // removed. A non-numeric sid throws NumberFormatException out of deleteCorp.
        List<Session> dynamicsessions = chatAO.getSessionsBySessionType(10);
        for (Session session : dynamicsessions) {
            if (daAO.getAllPanelsByPanelId(Long.parseLong(session.getSid())).size() == 0) {
                chatAO.deleteSessionBySidAndSessionType(session.getSid(), 10);
            }
        }
    }

    /**
     * Does nothing while the staff still belongs to corpId. If the staff is in no corp at all, the
     * type-0 session and its messages for corpId are removed; otherwise only workflow messages
     * whose workflow no longer exists are deleted.
     */
    private void deleteSingleSession(String staffId, ContactAO contactAO, MessageAO chatAO, String corpId, WorkFlowAO wfAO) {
        Staff staff = contactAO.getSingleStaff(corpId, staffId);

        if (staff == null) {
            List<Corp> corps = contactAO.getCorpListOfStaffIn(staffId);// 取得该员工所属的企业
            if (corps.size() == 0) {
                // 全部移除,删除会话和消息
                chatAO.deleteSessionBySidAndSessionType(staffId, 0);
                chatAO.deleteSessionMessageBySidAndCorpId(staffId, corpId);
            } else {// 仍在其他企业中，只删除工作流已不存在的消息
                List<ChatMessage> ms = chatAO.getAllWorkFlowMessagesBySid(staffId);
                for (ChatMessage m : ms) {
                    // A workflow message's content is taken to be the numeric workflow id;
                    // non-numeric content throws NumberFormatException.
                    WorkFlow w = wfAO.getWorkFlowById(Long.parseLong(m.getContent()));
                    if (w == null) {
                        chatAO.deleteMessage(m.getUuid(), m.getSuuid());
                    }
                }
            }
        }
    }

    public void doSaveCorpData() {
        ContactAO AO = new ContactAO(ProviderFactory.getConn());
        List<Corp> oldCorps;
        // 先删除非匹配记录
        oldCorps = AO.getCorpList();
        // Early return: with no binds every stored corp is removed and the response data is
        // ignored.
        if (null == corpBinds || corpBinds.size() == 0) {
            for (Corp corp : oldCorps) {
                deleteCorp(corp);
            }
            return;
        }

        // A stored corp is kept when any bind has the same corp id; for example, stored A and B
        // with binds for A and C deletes only B.
        for (Corp corp : oldCorps) {
            boolean exist = false;
            for (CorpBind bind : corpBinds) {
                if (corp.getCorpId().equals(bind.getCorpId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                deleteCorp(corp);
            }
        }

        // 再添加、更新匹配记录
        List<Corp> dataCorp = new ArrayList<Corp>();
        // Corps not found locally are inserted and left out of dataCorp, so only corps that
        // already existed get their session titles rewritten below.
        if (corpSyncResponse != null && corpSyncResponse.getData() != null) {
            if (corpSyncResponse.getData().size() > 0) {
                for (Corp corp : corpSyncResponse.getData()) {
                    Corp targetCorp = AO.getSingleCorp(corp.getCorpId());
                    if (null == targetCorp) {
                        AO.insertCorp(corp);
                        continue;
                    }

                    dataCorp.add(corp);
                    AO.updateCorp(corp);
                }
            }
        }

        // 企业状态信息
        for (CorpBind bind : corpBinds) {
            // Applied for every bind, even when the response carried no corp data for it; the QR
            // code is overwritten only when the bind has a non-null value.
            AO.updateCorpRole(bind.getCorpId(), bind.getRoles());
            AO.updateCorpJoinTime(bind.getCorpId(), bind.getJoinTime());
            AO.updateCorpInActive(bind.getCorpId(), bind.getInactive());
            if (bind.getQrCode() != null)
                AO.updateQrCode(bind.getCorpId(), bind.getQrCode());
        }

        // 已更新企业的会话标题改为企业的简称
        MessageAO chatAO = new MessageAO(ProviderFactory.getConn());
        for (Corp dbCorp : dataCorp) {
            List<Session> sessions = chatAO.getSessionsByCorpId(dbCorp.getCorpId());
            for (Session session : sessions) {
                int sessiontype = session.getSessionType();
                // 企业简称
                if (sessiontype == 8) {
                    chatAO.updateSessionTitle(dbCorp.getShortName(), session.getSid());
                }
                // 公共群组
                if (sessiontype == 9) {
                    String oldSessionTitle = session.getTitle();
                    // The suffix from the first "/" is kept and the prefix is replaced by the
                    // short name; for example, "OldCo/Sales" with short name "NewCo" becomes
                    // "NewCo/Sales". Titles without "/" are left unchanged.
                    int index = oldSessionTitle.indexOf("/");
                    if (index < 0) {
                        continue;
                    }
                    String nameindex = oldSessionTitle.substring(index);
                    chatAO.updateSessionTitle(dbCorp.getShortName() + nameindex, session.getSid());
                }
            }
        }
    }

}
