/*
 * Applies a contact sync response to the local database. The JsonReader constructor parses a
 * ContactSyncResponse. doSaveContactData then walks its per-corp entries: it optionally wipes a
 * corp, applies group changes, then applies staff changes, all through one shared ContactAO. Group
 * and staff updates each run in their own ContactAO transaction. Separate MessageAO transactions
 * follow, plus a LatestAttachContactAO one for staff, to keep sessions in step with the contact
 * changes. tGroupList collects ids of groups whose member list now includes the current user's
 * uid; it is cleared at the start of each call and returned.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.LatestAttachContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.CorpGroupStaffRelation;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.GroupAndStaff;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.ContactSyncResponse;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SyncStaff {
    /**
     * Null until the JsonReader constructor parses successfully; doSaveContactData treats null, or
     * null data, as nothing to save and returns an empty list.
     */
    public ContactSyncResponse response;

    /**
     * Expects the reader at an array whose first element is the response object. Any parse or
     * structure error is printed and leaves response null rather than propagating. If the array
     * has more elements, endArray throws after response was set, so the first element is still
     * used.
     */
    public SyncStaff(JsonReader reader) {
        try {
            reader.beginArray();
            response = ProviderFactory.getGson().fromJson(reader,
                    ContactSyncResponse.class);
            reader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every updateGroupData call within one doSaveContactData run and returned to the
     * caller as this same instance, so its contents change on the next call.
     */
    private ArrayList<Long> tGroupList = new ArrayList<Long>();

    public SyncStaff() {
        tGroupList = new ArrayList<Long>();
    }

    /**
     * 保存联系人，或删除联系人 更新群组
     */
    public ArrayList<Long> doSaveContactData() {
        // Clearing first means the returned list reflects only this call, even though the instance
        // is reused.
        tGroupList.clear();
        if (response == null || response.getData() == null) {
            return tGroupList;
        }
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        try {
            LinkedList<GroupAndStaff> list = response.getData().getData();
            if (list != null) {
                for (GroupAndStaff groupAndStaff : list) {
                    // dataType 操作类型 0：删除所有，1：保存
                    if (groupAndStaff.getDataType() == 0) {
                        // A full-replace entry wipes the corp's relations, groups and staff, then
                        // the groups and staff in the same entry are applied below.
                        contactAO.deleteCorpGroupStaffRelation(groupAndStaff
                                .getCorpId());
                        contactAO
                                .deleteGroupByCorpId(groupAndStaff.getCorpId());
                        contactAO
                                .deleteStaffByCorpId(groupAndStaff.getCorpId());
                        contactAO.deleteCorpGroupStaffRelation(groupAndStaff
                                .getCorpId());
                    }
                    // Groups are applied before staff so that the membership checks in
                    // updateStaffData see relations just written from this entry's group member
                    // lists.
                    if (groupAndStaff.getGroupCount() > 0) {
                        updateGroupData(groupAndStaff.getGroups(),
                                groupAndStaff.getCorpId(), contactAO);
                    }
                    if (groupAndStaff.getStaffCount() > 0) {
                        updateStaffData(groupAndStaff.getStaffs(),
                                groupAndStaff.getCorpId(), contactAO);
                    }
                }
            }
        } catch (Exception e) {
            // An exception here stops processing the remaining entries; the ids gathered so far
            // are still returned.
            e.printStackTrace();
            Log.e("HysCrashHandler", "stafferror : ", e);
        }
        return tGroupList;
    }

    /**
     * 更新群组本地数据
     *
     * @param list
     */
    private void updateGroupData(LinkedList<Group> list, String corpId,
                                 ContactAO contactAO) throws Exception {
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<Group> needDeleteGroups = new ArrayList<Group>();
        ArrayList<Group> needUpdateGroups = new ArrayList<Group>();
        // Any exception in the loop below is printed and skips the commit and the session updates.
        int groupListStart = tGroupList.size();
        contactAO.begin();
        try {
            for (Group group : list) {
                String groupId = String.valueOf(group.getId());
                group.setCorpId(corpId);
                // Joins the pinyin syllables into pinyin2 and takes each non-empty syllable's
                // first letter for shortPinyin, e.g. ["zhang","san"] gives "zhangsan" and "zs"; a
                // missing or empty list gives "" and "#".
                String tempPinYin = "";
                String tempShortPinYin = "";
                if (group.getPinyin() != null && group.getPinyin().size() > 0) {
                    for (String py : group.getPinyin()) {
                        tempPinYin = tempPinYin + py;
                        if (py.length() > 0) {
                            tempShortPinYin = tempShortPinYin
                                    + py.substring(0, 1);
                        }
                    }
                } else {
                    tempShortPinYin = "#";
                }
                group.setPinyin2(tempPinYin);
                group.setShortPinyin(tempShortPinYin);
                // 1 删除
                if ((group.getOpCode() & (int) Math.pow(2, 1)) > 0) {
                    // Bit 1 (value 2) deletes the group and skips every other bit, so opCode 3
                    // only deletes; the group is queued so its session can be removed after
                    // commit.
                    contactAO.deleteGroup(groupId);
                    needDeleteGroups.add(group);
                    continue;
                }
                // The remaining bits are tested independently, e.g. opCode 13 (8+4+1) creates or
                // updates, repositions and applies member changes in one pass.
                if ((group.getOpCode() & (int) Math.pow(2, 0)) > 0) {
                    // 0 新建群组或修改群组(群名称、图标)
                    Group temp = contactAO.getGroup(group.getId() + "");
                    // Only an existing group is queued for a session title refresh; a newly
                    // inserted group is not.
                    if (temp == null) {
                        contactAO.insertGroup(group);
                    } else {
                        temp.setName(group.getName());
                        temp.setPinyin(group.getPinyin());
                        temp.setPinyin2(group.getPinyin2());
                        temp.setShortPinyin(group.getShortPinyin());
                        temp.setLogoUrl(group.getLogoUrl());
                        contactAO.updateGroup(temp);
                        needUpdateGroups.add(group);
                    }

                }
                // 2 修改群组顺序
                if ((group.getOpCode() & (int) Math.pow(2, 2)) > 0) {
                    long pos = group.getPos();
                    contactAO.updateGroupPos(groupId, pos);
                }

                // 3 群组成员变动
                if ((group.getOpCode() & (int) Math.pow(2, 3)) > 0) {
                    boolean isInGroup = false;
                    // The current user's id is compared with each kept member to decide whether
                    // this group's id goes into tGroupList.
                    String myId = ProviderFactory.getRegProvider()
                            .getString("uid");
                    for (Staff staff : group.getStaffs()) {

                        // 对方的联系人移出
                        if (staff.getPos() == -1) {
                            contactAO.deleteStaffFromGroupId(staff.getId(),
                                    group.getId());
                        } else {
                            // Any pos other than -1, including 0, saves the relation with the
                            // member's position and work fields.
                            CorpGroupStaffRelation info = new CorpGroupStaffRelation();
                            info.setGroupId(Long.valueOf(groupId));
                            info.setStaffId(staff.getId());
                            info.setPos(staff.getPos());
                            info.setWork(staff.getWork());
                            contactAO.saveCorpGroupStaffRelation(info);
                            if (!isInGroup && staff.getId().equals(myId)) {
                                isInGroup = true;
                            }
                        }
                    }

                    if (isInGroup) {
                        tGroupList.add(group.getId());
                    }
                }
            }
            contactAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Drops only the ids added in this call and returns without touching sessions; the
            // finally block still ends and cleans up the contact transaction.
            tGroupList.subList(groupListStart, tGroupList.size()).clear();
            return;
        } finally {
            contactAO.end();
            contactAO.cleanup();
        }
        // 更新Session
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        messageAO.begin();
        try {
            for (Group group : needDeleteGroups) {
                // Group sessions are keyed by 40000000000 plus the group id, e.g. group 5 maps to
                // sid "40000000005", looked up with session type 9.
                String sid = String.valueOf(40000000000L + group.getId());
                messageAO.deleteSessionBySidAndSessionType(sid, 9);
                messageAO.deleteSessionMessageBySidAndCorpId(sid, corpId);
            }
            for (Group group : needUpdateGroups) {
                String sid = String.valueOf(40000000000L + group.getId());
                Session groupSession = messageAO.getSessionBySidAndSessionType(
                        sid, 9);
                if (groupSession != null) {
                    String title = groupSession.getTitle();
                    // Keeps the part of the title before the first "/" and replaces the rest with
                    // the new group name. A title without "/" is left as it is.
                    int index = title.indexOf("/");
                    if (index < 0) {
                        continue;
                    }
                    String corpName = title.substring(0, index);
                    messageAO.updateSessionTitle(corpName + "/"
                            + group.getName(), sid);
                }
            }
            messageAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            messageAO.end();
            messageAO.cleanup();
        }

    }

    /**
     * 更新用户基础数据，如用户对应的在离职状态
     *
     * @param list
     * @param corpId
     * @param contactAO
     */
    private void updateStaffData(LinkedList<Staff> list, String corpId,
                                 ContactAO contactAO) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<String> needDeleteCashStaffs = new ArrayList<String>();
        List<String> needDeleteMessageStaffs = new ArrayList<String>();
        List<String> needUpdateSessionTitleStaffs = new ArrayList<String>();
        contactAO.begin();
        try {
            for (Staff staff : list) {
                // A missing or empty phone falls back to the staff id, so every processed record
                // leaves with a phone value.
                if (staff.getPhone() == null || staff.getPhone().equals("")) {
                    staff.setPhone(staff.getId());
                }
                // 保存联系人
                if (staff.getOpCode() == 1) {
                    // Staff opCode is matched by equality, unlike the bit tests used for groups:
                    // only 1 saves and 2 deletes, and other values change nothing but the phone.
                    staff.setCorpId(corpId);
                    staff.setLogoUrl(staff.getGravatar());

                    String tempPinYin = "";
                    String tempShortPinYin = "";

                    if (staff.getPinyin() != null && staff.getPinyin().size() > 0) {
                        for (String py : staff.getPinyin()) {
                            tempPinYin = tempPinYin + py;
                            if (py.length() > 0) {
                                tempShortPinYin = tempShortPinYin
                                        + py.substring(0, 1);
                            }
                        }
                    } else {
                        tempShortPinYin = "#";
                    }
                    staff.setPinyin2(tempPinYin);
                    staff.setShortPinyin(tempShortPinYin);
                    // Resignation comes from local relations: 1 when the staff is in no group of
                    // corpId, else 0. State is 1 when the staff is in a group of any corp.
                    boolean isExist = contactAO.IsStaffInGroupByCorpId(corpId,
                            staff.getId());

                    if (isExist == false) {
                        staff.setResignation(1);// 离职
                    } else {
                        staff.setResignation(0);// 在职
                    }
                    boolean isActive = contactAO.IsStaffInAnyGroup(staff
                            .getId());
                    if (isActive) {
                        staff.setState(1);
                    } else {
                        staff.setState(0);
                    }
                    contactAO.saveStaff(staff);
                    // Saved staff get their session title refreshed after commit, using the name
                    // map.
                    needUpdateSessionTitleStaffs.add(staff.getId());
                }
                if (staff.getOpCode() == 2) {

                    // Removes the staff's group relations in this corp and the staff record, then
                    // queues group-session and latest-contact cleanup for after commit.
                    contactAO.deleteStaffGroupRelationOfCorp(corpId,
                            staff.getId());
                    contactAO.deleteStaff(staff.getId(), corpId);
                    needDeleteCashStaffs.add(staff.getId());
                    needDeleteMessageStaffs.add(staff.getId());
                }
            }
            contactAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            contactAO.end();
            contactAO.cleanup();
        }
        // Titles come from this map keyed by staff id; an id missing from it yields null.
        Map<String, String> staffNameMap = contactAO.getStaffNameMap();
        MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
        messageAO.begin();
        try {
            for (String staffId : needDeleteMessageStaffs) {
                messageAO.deleteGroupSessionStaffOfCorp(staffId, corpId);
            }
            for (String staffId : needUpdateSessionTitleStaffs) {
                String title = staffNameMap.get(staffId);
                // updateSessionTitle takes the sid as its second argument, as in updateGroupData,
                // so here the staff id serves as the sid.
                messageAO.updateSessionTitle(title, staffId);
            }
            messageAO.commit();
        } catch (Exception e) {
        } finally {
            messageAO.end();
            messageAO.cleanup();
        }
        // Message and latest-contact cleanups run in separate transactions, so a failure in one
        // undoes neither the other nor the committed contact changes.
        LatestAttachContactAO latestAO = new LatestAttachContactAO(
                ProviderFactory.getConn());
        latestAO.begin();
        try {
            for (String staffId : needDeleteCashStaffs) {
                latestAO.DeleteLatesAttachContact(staffId, corpId);
            }
            latestAO.commit();
        } catch (Exception e) {
        } finally {
            latestAO.end();
            latestAO.cleanup();
        }
    }

}
