/*
 * Applies a contact sync reply to the local contact tables. doExecute parses the reply; only code
 * 0 goes on to doSaveContactData, which walks each corp entry in one transaction. Each entry can
 * first wipe that corp's relations, groups and staff, then apply group changes and staff changes.
 * Groups are handled before staff because updateStaffData sets a staff member's resignation and
 * state from group membership, and that membership is written by updateGroupData. Pinyin lists
 * from the server are flattened into a full string and an initials string for both groups and
 * staff.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.CorpGroupStaffRelation;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.GroupAndStaff;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.ContactSyncResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.utils.Tools;

import java.util.LinkedList;

public class ContactSyncResponseHandler extends QiWeiHttpResponseHandler {
    private RegProvider regProvider;

    public ContactSyncResponseHandler(int httpType,
                                      HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        super.doExecute(responseContent);
        Log.d("ContactSyncResponseHandler", responseContent);

        ContactSyncResponse response = ProviderFactory.getGson().fromJson(
                responseContent, ContactSyncResponse.class);
        HttpResponse result;
        // Code 3 and other nonzero codes return just the code; only code 0 stores data. A code 0
        // reply that could not be stored gives null, not success.
        if (response.getCode() == 3) {
            result = new HttpResponse(response.getCode());
        } else if (response.getCode() == 0) {
            result = doSaveContactData(response) ? new HttpResponse(response.getCode()) : null;
        } else {
            result = new HttpResponse(response.getCode());
        }
        return result;
    }

    private boolean doSaveContactData(ContactSyncResponse response) {
        // A missing reply or missing data counts as success: nothing is written and doExecute
        // returns the code.
        if (response == null || response.getData() == null) {
            return true;
        }

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        try {
            // Every corp in the reply is written in one transaction. If any step throws, commit is
            // skipped, the error is logged and false is returned.
            contactAO.begin();
            LinkedList<GroupAndStaff> list = response.getData().getData();
            if (list != null) {
                for (GroupAndStaff groupAndStaff : list) {
                    // dataType 0 means the entry replaces the whole corp: its relations, groups
                    // and staff are deleted before anything in it is added back.
                    if (groupAndStaff.getDataType() == 0) {
                        contactAO.deleteCorpGroupStaffRelation(groupAndStaff
                                .getCorpId());
                        contactAO.deleteGroupByCorpId(groupAndStaff.getCorpId());
                        contactAO.deleteStaffByCorpId(groupAndStaff.getCorpId());
                    }

                    // Groups run before staff so the membership relations they save are in place
                    // when updateStaffData checks membership.
                    if (groupAndStaff.getGroupCount() > 0) {
                        updateGroupData(groupAndStaff.getGroups(),
                                groupAndStaff.getCorpId(), contactAO);
                    }

                    if (groupAndStaff.getStaffCount() > 0) {
                        updateStaffData(groupAndStaff.getStaffs(),
                                groupAndStaff.getCorpId(), contactAO);
                        // Called once for each corp entry that has staff, after that entry's staff
                        // are written.
                        contactAO.updateCorpMembers();
                    }
                }
            }
            contactAO.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HysCrashHandler", "error : ", e);
            return false;
        } finally {
            // Runs after both commit and failure, closing the transaction before cleanup.
            contactAO.end();
            contactAO.cleanup();
        }
        return true;
    }

    private void updateGroupData(LinkedList<Group> list, String corpId,
                                 ContactAO contactAO) throws Exception {
        if (list != null)
            for (Group group : list) {
                // The id is kept as a string for the DAO calls and turned back into a Long when
                // member relations are built.
                String groupId = String.valueOf(group.getId());
                group.setCorpId(corpId);
                // Syllables are joined for the full form, and the first letter of each non-empty
                // syllable builds the short form, e.g. ["zhang","san"] gives "zhangsan" and "zs".
                // A null or empty list leaves both as "".
                String tempPinYin = "";
                String tempShortPinYin = "";
                if (group.getPinyin() != null && group.getPinyin().size() > 0) {
                    for (String py : group.getPinyin()) {
                        tempPinYin += py;
                        if (py.length() > 0) {
                            tempShortPinYin += py.substring(0, 1);
                        }
                    }
                }
                group.setPinyin2(tempPinYin);
                group.setShortPinyin(tempShortPinYin);

                // opCode is a bit mask: bit 1 delete, bit 0 content, bit 2 position, bit 3 members
                if ((group.getOpCode() & (int) Math.pow(2, 1)) > 0) {
                    contactAO.deleteGroup(groupId);
                } else {
                    if ((group.getOpCode() & (int) Math.pow(2, 0)) > 0) {
                        // Content changes act as an upsert: update when the group already exists,
                        // insert otherwise.
                        if (contactAO.IsGroupExist(groupId)) {
                            contactAO.updateGroup(group);
                        } else {
                            contactAO.insertGroup(group);
                        }
                    }
                    if ((group.getOpCode() & (int) Math.pow(2, 2)) > 0) {
                        long pos = group.getPos();
                        contactAO.updateGroupPos(groupId, pos);
                    }
                    if ((group.getOpCode() & (int) Math.pow(2, 3)) > 0) {
                        LinkedList<Staff> staffs = group.getStaffs();
                        CorpGroupStaffRelation info;
                        // One relation row is saved for each listed staff member, carrying that
                        // member's position in the group. A null staff list throws, which skips
                        // the commit for the whole reply.
                        for (Staff staff : staffs) {
                            info = new CorpGroupStaffRelation();
                            info.setGroupId(Long.valueOf(groupId));
                            info.setStaffId(staff.getId());
                            info.setPos(staff.getPos());

                            contactAO.saveCorpGroupStaffRelation(info);
                        }
                    }
                }
            }
    }

    private void updateStaffData(LinkedList<Staff> list, String corpId,
                                 ContactAO contactAO) {
        if (list != null) {
            for (Staff staff : list) {
                // opCode 1 upserts a staff member, 2 deletes it from this corp, and any other
                // value leaves it untouched.
                if (staff.getOpCode() == 1) {
                    staff.setCorpId(corpId);
                    // The stored logo URL is taken from the gravatar field and is the URL later
                    // passed to the avatar download.
                    staff.setLogoUrl(staff.getGravatar());
                    String tempPinYin = "";
                    String tempShortPinYin = "";
                    if (staff.getPinyin() != null
                            && staff.getPinyin().size() > 0) {
                        for (String py : staff.getPinyin()) {
                            tempPinYin += py;
                            if (py.length() > 0) {
                                tempShortPinYin += py.substring(0, 1);
                            }
                        }
                    }
                    staff.setPinyin2(tempPinYin);
                    staff.setShortPinyin(tempShortPinYin);
                    // Resignation is 0 when the staff member belongs to a group of this corp and 1
                    // otherwise, so it depends on the relations updateGroupData saved earlier in
                    // the same transaction.
                    boolean isExist = contactAO.IsStaffInGroupByCorpId(corpId,
                            staff.getId());
                    if (isExist) {
                        staff.setResignation(0);
                    } else {
                        staff.setResignation(1);
                    }
                    // State is 1 when the staff member belongs to a group in any corp, not just
                    // this one.
                    boolean isActive = contactAO.IsStaffInAnyGroup(staff.getId());
                    if (isActive) {
                        staff.setState(1);
                    } else {
                        staff.setState(0);
                    }

                    contactAO.saveStaff(staff);// 增加或者更新
                    // The avatar is fetched only after the row is saved, and only for upserted
                    // staff.
                    Tools.getUserGravatarFromUrl(staff.getLogoUrl(), staff.getId());
                }
                if (staff.getOpCode() == 2) {
                    contactAO.deleteStaff(staff.getId(), corpId);
                }
            }
        }
    }
}
