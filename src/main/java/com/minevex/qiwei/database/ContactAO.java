/*
 * Stores and reads the local SQLite contact data: corps, their staff, each corp's staff groups,
 * the rows linking staff to groups, quick replies, corps waiting to be joined, per-corp managed
 * staff and starred staff. Methods typically open the connection with getDatabase from
 * AccessObject, run one query or statement, and release it with closeDatabase, so no cursor or
 * transaction is kept between calls. Rows become Corp, Staff and Group objects either column by
 * column through the column enums or through a model constructor that takes the cursor. Staff can
 * be removed softly, by setting resignation to 1, which several queries then filter out with
 * resignation = 0, or hard, by deleting rows. Relation rows are matched to a corp through
 * staffGroup.corpId, so relation deletes by corp must run while that corp's groups still exist.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpGroupStaffRelation;
import com.minevex.qiwei.database.contact.CorpQuicklyReply;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo.StaffDetailGroupInfo;
import com.minevex.qiwei.database.contact.StaffUnderMe;
import com.minevex.qiwei.database.contact.StarStaff;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactAO extends AccessObject {

    /**
     * The connection is handed to AccessObject, which supplies the getDatabase and closeDatabase
     * calls that the methods below wrap around their statements.
     */
    public ContactAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    /**
     * Each constant's name, as returned by toString(), is used directly as the SQL table name, so
     * renaming a constant changes the table the queries touch. The c_company table joined by the
     * report and debrief queries is spelled out in their SQL and has no constant here.
     */
    public enum Table {
        corp, staff, staffGroup,

        // 企业成员群组关系表
        corpGroupStaffRelation,

        // 快捷回复表
        quicklyReply,

        // 待加入企业信息表
        needJoinCorp,

        /**
         * Backs saveStaffUnderMe and getStaffUnderMeByCorpId; its columns are listed in
         * StaffUnderMeColumn near the end of the class.
         */
        c_StaffUnderMe,

        // 星标联系人表
        starStaff

    }

    /**
     * Constant names equal the corp table's column names; insertCorp and updateCorp put a value
     * for every constant listed here, so a new constant needs a matching column and is then
     * written by both.
     */
    public enum CorpColumn {
        /**
         * roles and corpPower are bit sets that the queries test with bitwise AND: roles bits 1,
         * 2, 16384 and 32768, corpPower bits 16 and 32. For example roles 3 passes both the bit 1
         * test and the bit 2 test, since 3 & 1 = 1 and 3 & 2 = 2.
         */
        id, name, members, shortName, logoUrl, summary, slogan, roles, groupMaxNumber, joinTime, corpPower, qrCode, specialAppType, balance// 帐户余额
        , giftCount, f2fOpen, remoteOpen, readOpen, totalRecharge, inactive
    }

    /**
     * resignation is 0 for a current member and set to 1 by the soft deletes; roles is a bit set
     * whose bit 2048 is tested in getCorpStaffsRole. The same id can appear in several rows, one
     * per corp.
     */
    public enum StaffColumn {
        corpId, id, name, email, pinyin, shortPinyin, vpmn, work, logoUrl, gender, signature, phone, resignation, state, telephone, roles
    }

    /**
     * A parentId of 0 marks a corp's top group, as getGroupOfCorpBase relies on; pos is the sort
     * key used by getGroupList and getGroupChilds.
     */
    public enum GroupColumn {
        id, name, parentId, corpId, members, logoUrl, pinyin, shortPinyin, pos
    }

    /**
     * One row ties a staffGroupId to a staffid; pos and work are per group, and the group member
     * queries read r.work in place of the staff row's own work.
     */
    public enum CorpGroupStaffRelationColumn {
        staffGroupId, staffid, pos, work
    }

    // 快捷回复表enum
    public enum QuicklyReplyColumn {
        /**
         * frequence counts how often a reply was used: saveQuicklyReply writes 0, addQuicklyReply
         * adds 1, and getCorpQuicklyReplies sorts on it descending.
         */
        corpId, replyId, replyText, frequence
    }

    /**
     * pos is the place of the staff in the user's starred list.
     */
    public enum StarStaffColumn {
        staffId, pos
    }

    /**
     * joinTime is the field getAllNeedJoinCorp filters on; the other columns are copied to and
     * from Corp by saveNeedJoinCorp and getAllNeedJoinCorp.
     */
    public enum NeedJoinCorpColumn {
        corpId, logoUrl, name, linkman, linkmobile, joinTime
    }

    /**
     * Empties the whole corp table in one statement; staff, groups and relation rows are left as
     * they are and need their own deletes.
     */
    public boolean deleteCorp() {
        boolean success = false;
        final SQLiteDatabase db = getDatabase();

        String sql = "delete from " + Table.corp.toString() + ";";
        db.execSQL(sql);

        // Set only after execSQL returns; a failing statement throws instead, so false is never
        // returned.
        success = true;
        closeDatabase();
        return success;
    }

    /**
     * Hard-deletes one corp row by id. The staff of that corp stay; deleteStaffByCorpIdFromTable
     * removes them and deleteStaffByCorpId only marks them resigned.
     */
    public void deleteCorp(String corpId) {
        final SQLiteDatabase db = getDatabase();

        db.delete(Table.corp.toString(), CorpColumn.id.toString() + " = ? ",
                new String[]{corpId});
        closeDatabase();
        return;
    }

    /**
     * 获得企业信息列表
     *
     * @return
     */
    public List<Corp> getCorpList() {
        // Reads every corp row, oldest joinTime first, building each Corp through its cursor
        // constructor; an exception prints its stack trace and returns the rows read so far.
        final SQLiteDatabase db = getDatabase();

        List<Corp> list = new ArrayList<Corp>();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.corp.toString(), null, null, null, null,
                    null, "joinTime asc");

            // moveToFirst is false on an empty table, which leaves the list empty rather than
            // null.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    Corp corpInfo = new Corp(cursor);
                    list.add(corpInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;
    }

    /**
     * 查询单个企业信息
     *
     * @param corpId
     * @return
     */

    public Corp getSingleCorp(String corpId) {
        // Looks up one corp by id; null or empty ids return null before the database is opened, so
        // no getDatabase or closeDatabase call is made on that path.
        Corp corp = null;

        if (null == corpId || corpId.length() == 0) {
            return corp;
        }

        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            String where = CorpColumn.id + "  =? ";

            cursor = db.query(Table.corp.toString(), null, where,
                    new String[]{corpId}, null, null, null);

            // Only the first matching row is read; if none matches or the query throws, corp stays
            // null.
            if (null != cursor && cursor.moveToFirst()) {
                corp = new Corp(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return corp;

    }

    /**
     * 获取当前联系人所属企业列表
     *
     * @param staffId
     * @return
     */
    public List<Corp> getCorpListOfStaffIn(String staffId) {
        // Lists the corps in which the given staff id has a row with resignation 0, by joining
        // corp to staff. A corp appears once per such staff row, and null is returned on an
        // exception, unlike the empty list for no match.
        final SQLiteDatabase db = getDatabase();

        List<Corp> list = new ArrayList<Corp>();
        Cursor cursor = null;
        try {
            // Columns present in both tables (id, name, logoUrl, roles) are qualified with corp.
            // to avoid ambiguity; qrCode, corpPower and the other bare names exist only in corp.
            // summary and inactive are not selected, so those fields keep the Corp defaults.
            final String sql = "select corp.id, corp.name, corp.members, corp.shortName, corp.logoUrl, corp.slogan,corp.roles," +
                    "corp.groupMaxNumber,corp.joinTime,qrCode,corpPower,specialAppType," +
                    "balance,giftCount,remoteOpen,f2fOpen,readOpen,totalRecharge from corp join staff on corp.id = staff.corpId " +
                    "where staff.id = ? and resignation = 0";

            cursor = db.rawQuery(sql, new String[]{staffId});

            if (cursor.moveToFirst()) {
                do {
                    Corp corpInfo = new Corp();
                    corpInfo.setCorpId(cursor.getString(cursor
                            .getColumnIndex(CorpColumn.id.toString())));
                    corpInfo.setCorpName(cursor.getString(cursor
                            .getColumnIndex(CorpColumn.name.toString())));
                    corpInfo.setMembers(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.members.toString())));
                    corpInfo.setShortName(cursor.getString(cursor
                            .getColumnIndex(CorpColumn.shortName.toString())));
                    corpInfo.setLogo(cursor.getString(cursor
                            .getColumnIndex(CorpColumn.logoUrl.toString())));
                    corpInfo.setSlogan(cursor.getString(cursor
                            .getColumnIndex(CorpColumn.slogan.toString())));
                    corpInfo.setUserRoles(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.roles.toString())));
                    corpInfo.setGroupMaxNumber(cursor
                            .getInt(cursor
                                    .getColumnIndex(CorpColumn.groupMaxNumber
                                            .toString())));
                    corpInfo.setJoinTime(cursor.getLong(cursor
                            .getColumnIndex(CorpColumn.joinTime.toString())));
                    corpInfo.setCorpPower(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.corpPower.toString())));
                    corpInfo.setQrCode(cursor.getString(cursor
                            .getColumnIndex(CorpColumn.qrCode.toString())));
                    corpInfo.setSpecialAppType(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.specialAppType
                                    .toString())));
                    corpInfo.setBalance(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.balance.toString())));
                    corpInfo.setGiftCount(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.giftCount.toString())));

                    corpInfo.setF2fOpen(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.f2fOpen.toString())));
                    corpInfo.setRemoteOpen(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.remoteOpen.toString())));
                    corpInfo.setReadOpen(cursor.getInt(cursor
                            .getColumnIndex(CorpColumn.readOpen.toString())));
                    // totalRecharge is read as a float here, while getSumOfCorpTotalRecharge reads
                    // its sum as a double.
                    corpInfo.setTotalRecharge(cursor.getFloat(cursor
                            .getColumnIndex(CorpColumn.totalRecharge.toString())));

                    list.add(corpInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;

    }

    /**
     * 保存企业信息
     *
     * @param corp
     * @return
     */

    public long insertCorp(Corp corp) {
        // Writes the full corp row with replace: a new row is inserted, or a row that conflicts on
        // a unique key is removed and inserted again. The return value is the new row id, or -1 on
        // error.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();

        cv.put(CorpColumn.id.toString(), corp.getCorpId());
        cv.put(CorpColumn.name.toString(), corp.getCorpName());
        cv.put(CorpColumn.shortName.toString(), corp.getShortName());
        cv.put(CorpColumn.members.toString(), corp.getMembers());
        cv.put(CorpColumn.logoUrl.toString(), corp.getLogo());
        cv.put(CorpColumn.summary.toString(), corp.getSummary());
        cv.put(CorpColumn.slogan.toString(), corp.getSlogan());
        cv.put(CorpColumn.roles.toString(), corp.getUserRoles());
        cv.put(CorpColumn.groupMaxNumber.toString(), corp.getGroupMaxNumber());
        cv.put(CorpColumn.joinTime.toString(), corp.getJoinTime());
        cv.put(CorpColumn.corpPower.toString(), corp.getCorpPower());
        cv.put(CorpColumn.qrCode.toString(), corp.getQrCode());
        cv.put(CorpColumn.specialAppType.toString(), corp.getSpecialAppType());
        cv.put(CorpColumn.balance.toString(), corp.getBalance());
        cv.put(CorpColumn.giftCount.toString(), corp.getGiftCount());
        cv.put(CorpColumn.f2fOpen.toString(), corp.getF2fOpen());
        cv.put(CorpColumn.remoteOpen.toString(), corp.getRemoteOpen());
        cv.put(CorpColumn.readOpen.toString(), corp.getReadOpen());
        cv.put(CorpColumn.totalRecharge.toString(), corp.getTotalRecharge());
        cv.put(CorpColumn.inactive.toString(), corp.getInactive());

        // Because replace rewrites whole rows, any corp column not put above would be reset on a
        // replaced row rather than kept.
        long row = db.replace(Table.corp.toString(), null, cv);

        closeDatabase();
        return row;
    }

    /**
     * 更新企业信息
     *
     * @param corp
     * @return
     */

    public long updateCorp(Corp corp) {
        // Writes the same full set of columns as insertCorp, but only into an existing row with
        // the same id. It returns the number of rows changed, 0 when the corp is not stored, so
        // unlike insertCorp it never creates a row.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.id.toString(), corp.getCorpId());
        cv.put(CorpColumn.name.toString(), corp.getCorpName());
        cv.put(CorpColumn.shortName.toString(), corp.getShortName());
        cv.put(CorpColumn.members.toString(), corp.getMembers());
        cv.put(CorpColumn.logoUrl.toString(), corp.getLogo());
        cv.put(CorpColumn.summary.toString(), corp.getSummary());
        cv.put(CorpColumn.slogan.toString(), corp.getSlogan());
        cv.put(CorpColumn.roles.toString(), corp.getUserRoles());
        cv.put(CorpColumn.groupMaxNumber.toString(), corp.getGroupMaxNumber());
        cv.put(CorpColumn.joinTime.toString(), corp.getJoinTime());
        cv.put(CorpColumn.corpPower.toString(), corp.getCorpPower());
        cv.put(CorpColumn.qrCode.toString(), corp.getQrCode());
        cv.put(CorpColumn.specialAppType.toString(), corp.getSpecialAppType());
        cv.put(CorpColumn.balance.toString(), corp.getBalance());
        cv.put(CorpColumn.giftCount.toString(), corp.getGiftCount());
        cv.put(CorpColumn.f2fOpen.toString(), corp.getF2fOpen());
        cv.put(CorpColumn.remoteOpen.toString(), corp.getRemoteOpen());
        cv.put(CorpColumn.readOpen.toString(), corp.getReadOpen());
        cv.put(CorpColumn.totalRecharge.toString(), corp.getTotalRecharge());
        cv.put(CorpColumn.inactive.toString(), corp.getInactive());
        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id
                + " = ?", new String[]{corp.getCorpId()});

        closeDatabase();
        return isUpdate;
    }

    /**
     * 更新企业角色
     *
     * @param corpId
     * @param role
     * @return
     */
    public long updateCorpRole(String corpId, int role) {
        // Changes only the roles bit set of one corp, leaving the other columns untouched; returns
        // the number of rows updated.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.roles.toString(), role);

        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id
                + " = ?", new String[]{corpId});

        closeDatabase();
        return isUpdate;
    }

    /**
     * 更新企业加入时间
     *
     * @param corpId
     * @param jointime
     * @return
     */

    public long updateCorpJoinTime(String corpId, long jointime) {
        // Changes only joinTime, which orders getCorpList and the joinTime-ordered permission
        // queries; returns the number of rows updated.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.joinTime.toString(), jointime);

        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id
                + " = ?", new String[]{corpId});

        closeDatabase();
        return isUpdate;
    }

    /**
     * 更新二维码
     *
     * @param corpId
     * @param qrCode
     * @return
     */

    public long updateQrCode(String corpId, String qrCode) {
        // Replaces only the qrCode column of one corp; returns the number of rows updated.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.qrCode.toString(), qrCode);

        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id
                + " = ?", new String[]{corpId});

        closeDatabase();
        return isUpdate;
    }

    /**
     * 更新企业不活跃用户数
     */
    public long updateCorpInActive(String corpId, int inactive) {
        // Changes only the inactive count of one corp; returns the number of rows updated.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.inactive.toString(), inactive);

        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id
                + " = ?", new String[]{corpId});

        closeDatabase();
        return isUpdate;
    }

    /**
     * Clears the qrCode by writing an empty string into the column while keeping the corp row;
     * returns the number of rows updated.
     */
    public long deleteQrcode(String corpId) {
        final SQLiteDatabase db = getDatabase();

        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.qrCode.toString(), "");

        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id
                + " = ?", new String[]{corpId});

        closeDatabase();
        return isUpdate;
    }

    /*
     * 联系人表操作
     */

    public boolean deleteStaff() {
        // Empties the whole staff table, every corp's members at once, in one statement; an SQL
        // failure throws rather than returning false.
        boolean success = false;
        final SQLiteDatabase db = getDatabase();

        String sql = "delete from " + Table.staff.toString() + ";";
        db.execSQL(sql);

        success = true;
        closeDatabase();
        return success;
    }

    /**
     * Soft delete: the staff row for this id and corp is kept and resignation is set to 1, which
     * the queries filtering on resignation = 0 then skip. Rows of the same id in other corps are
     * not touched.
     */
    public boolean deleteStaff(String staffid, String corpId) {
        boolean success = false;
        final SQLiteDatabase db = getDatabase();

        ContentValues values = new ContentValues();
        values.put(StaffColumn.resignation.toString(), 1);

        String where = StaffColumn.id + " = ? and "
                + StaffColumn.corpId + " = ? ";
        db.update(Table.staff.toString(), values, where, new String[]{
                staffid, corpId});

        success = true;
        closeDatabase();
        return success;
    }

    /**
     * Soft-deletes all staff of a corp at once by setting resignation to 1 on every row with that
     * corpId.
     */
    public boolean deleteStaffByCorpId(String corpId) {
        boolean success = false;
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(StaffColumn.resignation.toString(), 1);

        String where = StaffColumn.corpId + " = ? ";
        db.update(Table.staff.toString(), cv, where, new String[]{corpId});

        success = true;
        closeDatabase();
        return success;
    }

    /**
     * Hard delete of all staff rows of a corp, unlike deleteStaffByCorpId, which only marks them
     * resigned.
     */
    public void deleteStaffByCorpIdFromTable(String corpId) {
        final SQLiteDatabase db = getDatabase();

        db.delete(Table.staff.toString(), StaffColumn.corpId + " = ? ",
                new String[]{corpId});
        closeDatabase();
        return;
    }


    /**
     * 从某一群组中删除联系人
     *
     * @param staffId
     * @param groupId
     * @return
     */
    public boolean deleteStaffFromGroupId(String staffId, Long groupId) {
        // Removes the one relation row pairing this group with this staff id; the staff row and
        // the group row stay.
        boolean success = false;

        final SQLiteDatabase db = getDatabase();

        db.delete(Table.corpGroupStaffRelation.toString(),
                CorpGroupStaffRelationColumn.staffGroupId + "=? and "
                        + CorpGroupStaffRelationColumn.staffid + " =? ",
                new String[]{String.valueOf(groupId), staffId});

        success = true;
        closeDatabase();
        return success;
    }


    /**
     * Writes one staff row with replace, so a row that conflicts on a unique key is removed and
     * inserted again with these values; returns the row id or -1.
     */
    public long saveStaff(Staff staff) {
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(StaffColumn.id.toString(), staff.getId());
        cv.put(StaffColumn.corpId.toString(), staff.getCorpId());
        cv.put(StaffColumn.name.toString(), staff.getName());
        cv.put(StaffColumn.email.toString(), staff.getEmail());
        cv.put(StaffColumn.pinyin.toString(), staff.getPinyin2());
        cv.put(StaffColumn.shortPinyin.toString(), staff.getShortPinyin());
        cv.put(StaffColumn.vpmn.toString(), staff.getVpmn());
        cv.put(StaffColumn.work.toString(), staff.getWork());
        cv.put(StaffColumn.logoUrl.toString(), staff.getLogoUrl());
        cv.put(StaffColumn.gender.toString(), staff.getGender());
        cv.put(StaffColumn.signature.toString(), staff.getSignature());
        cv.put(StaffColumn.phone.toString(), staff.getPhone());
        cv.put(StaffColumn.resignation.toString(), staff.getResignation());
        cv.put(StaffColumn.state.toString(), staff.getState());
        cv.put(StaffColumn.telephone.toString(), staff.getTelphone());
        cv.put(StaffColumn.roles.toString(), staff.getRoles());

        long row = db.replace(Table.staff.toString(), null, cv);

        closeDatabase();
        return row;

    }


    /**
     * 获取单个企业联系人
     *
     * @param corpId
     * @param id
     * @return
     */
    public Staff getSingleStaff(String corpId, String id) {
        // With an empty corpId the lookup falls back to getStaffById, which has its own rule for
        // choosing among several corps; otherwise the row matching both id and corpId is read.
        Staff staff = null;

        if (TextUtils.isEmpty(corpId)) {
            staff = getStaffById(id);
        } else {
            final SQLiteDatabase db = getDatabase();
            Cursor cursor = null;
            try {
                String where = StaffColumn.id.toString() + " =? AND "
                        + StaffColumn.corpId.toString() + " = ? ";
                String args[] = {id, corpId};
                cursor = db.query(Table.staff.toString(), null, where, args,
                        null, null, null);

                // Only the first matching row is used; with no match, or if the query throws, null
                // is returned.
                if (cursor.moveToFirst()) {
                    staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin.toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                }
            } catch (Exception e) {

            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                closeDatabase();
            }

        }

        return staff;

    }


    /**
     * Reads the rows of one staff id across corps, ordered by corpId, rebuilding staff for each
     * row in turn. The scan stops at the first row whose phone is "0", so that row is returned; if
     * no row has phone "0", the last row read is returned.
     */
    public Staff getStaffById(String id) {
        final SQLiteDatabase db = getDatabase();
        Staff staff = null;

        Cursor cursor = null;
        boolean isNext = false;
        try {

            String where = StaffColumn.id.toString() + " =? ";
            String args[] = {id};
            cursor = db.query(Table.staff.toString(), null, where, args,
                    null, null, StaffColumn.corpId.toString() + " asc");

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin.toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    // Example: rows for corps c1, c2, c3 with phones "5", "0", "7": c1 sets isNext
                    // true, c2 sets it false and ends the loop, so c2's staff is returned. With
                    // phones "5", "6", "7", every row continues and c3's staff is returned.
                    if (staff.getPhone().equals("0")) {
                        isNext = false;
                    } else {
                        isNext = true;
                    }
                } while (isNext && cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return staff;
    }


    /**
     * 获取企业联系人信息
     *
     * @param corpId
     * @return
     */
    public List<Staff> getCorpStaffs(String corpId, String withOutStaffId) throws Exception {
        // Returns the current (resignation 0) staff of one corp sorted by shortPinyin, leaving out
        // the row whose id equals withOutStaffId. Exceptions are rethrown to the caller after the
        // cursor and connection are released.
        List<Staff> staffs = new ArrayList<Staff>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String where = StaffColumn.corpId.toString() + "= ? and "
                    + StaffColumn.resignation + "  = 0";
            cursor = db.query(Table.staff.toString(), null, where,
                    new String[]{corpId}, null, null, StaffColumn.shortPinyin
                    + " ASC");

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();

                    String staffId = cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString()));
                    // An empty or null withOutStaffId excludes nobody; otherwise only a row with
                    // exactly that id is skipped, and the rest are copied.
                    if (TextUtils.isEmpty(withOutStaffId)
                            || !staffId.equals(withOutStaffId)) {
                        staff.setCorpId(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.corpId.toString())));
                        staff.setId(staffId);
                        staff.setName(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.name.toString())));
                        staff.setEmail(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.email.toString())));
                        staff.setPinyin2(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.pinyin.toString())));
                        staff.setShortPinyin(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.shortPinyin
                                        .toString())));
                        staff.setVpmn(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.vpmn.toString())));
                        staff.setWork(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.work.toString())));
                        staff.setLogoUrl(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.logoUrl.toString())));
                        staff.setGender(cursor.getInt(cursor
                                .getColumnIndex(StaffColumn.gender.toString())));
                        staff.setSignature(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.signature
                                        .toString())));
                        staff.setPhone(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.phone.toString())));
                        staff.setResignation(cursor.getInt(cursor
                                .getColumnIndex(StaffColumn.resignation
                                        .toString())));
                        staff.setState(cursor.getInt(cursor
                                .getColumnIndex(StaffColumn.state.toString())));
                        staff.setTelphone(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.telephone
                                        .toString())));
                        staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                        staffs.add(staff);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return staffs;
    }

    /**
     * 获取企业联系人信息
     *
     * @param corpId
     * @return
     */
    public List<Staff> getCorpStaffByGroup(String corpId) {
        // Returns a Staff per staff-and-group pair of one corp: staff with state 1 and resignation
        // 0 joined to their groups in that corp. A staff who is in three groups appears three
        // times.
        final SQLiteDatabase database = getDatabase();
        final List<Staff> staffs = new ArrayList<Staff>();

        final String sql = "SELECT s.id, s.corpId, s.name, s.email, s.pinyin, s.shortPinyin, s.vpmn, s.work, "
                + "s.logoUrl, s.gender, s.signature, s.phone, s.resignation, s.state, s.telephone, "
                + "s.roles, r.staffGroupId FROM staff AS s "
                + "JOIN corpGroupStaffRelation AS r ON s.id=r.staffid  "
                + "JOIN  staffGroup AS g ON g.id=r.staffGroupId "
                + "WHERE g.corpId=? AND s.corpId=? AND s.state=1 AND s.resignation=0 "
                + "ORDER BY r.staffGroupId DESC";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{
                    corpId, corpId
            });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final Staff staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin
                                    .toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    // The list stored through setGroupNames holds the single staffGroupId string
                    // of this row, not a group name, and each row gets its own list.
                    List<String> staffGroupId = new ArrayList<String>();
                    String groupId = cursor.getString(cursor
                            .getColumnIndex("staffGroupId"));
                    staffGroupId.add(groupId);
                    staff.setGroupNames(staffGroupId);
                    staffs.add(staff);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return staffs;

    }

    /**
     * 获取具有2048角色权限的其他企业联系人信息
     *
     * @param corpId
     * @return
     */
    public List<Staff> getCorpStaffsRole(String corpId) throws Exception {
        // Returns staff of a corp, other than the id stored under "uid" in the reg provider, whose
        // roles contain bit 2048, sorted by shortPinyin. Exceptions are rethrown.
        List<Staff> staffs = new ArrayList<Staff>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        String uid = ProviderFactory.getRegProvider(
                ProviderFactory.getApplicationContext()).getString("uid");
        try {
            // The ORDER BY rides inside the selection string, which is why the orderBy argument is
            // null. Example: roles 2050 gives 2050 & 2048 = 2048 and the row is kept; roles 2
            // gives 0 and it is dropped.
            cursor = db.query(Table.staff.toString(), null, StaffColumn.corpId

                            .toString()
                            + "=? "
                            + " AND id !=? "
                            + " AND (roles & "
                            + 2048
                            + ") = "
                            + 2048 + "  order by shortPinyin ",

                    new String[]{corpId, uid}, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId
                                    .toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin
                                    .toString())));
                    staff.setShortPinyin(cursor
                            .getString(cursor
                                    .getColumnIndex(StaffColumn.shortPinyin
                                            .toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl
                                    .toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor
                            .getString(cursor
                                    .getColumnIndex(StaffColumn.signature
                                            .toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setResignation(cursor
                            .getInt(cursor
                                    .getColumnIndex(StaffColumn.resignation
                                            .toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone
                                    .toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staffs.add(staff);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return staffs;
    }

    /**
     * Counts the current (resignation 0) staff linked to one group and belonging to the given
     * corp; returns 0 when nothing matches or the query fails.
     */
    public int getCountOfStaffInGroup(String corpId, String groupId) {
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count = 0;
        // The ORDER BY does not change a single COUNT(*) row; the parameters bind groupId first,
        // then corpId, matching the order of the two placeholders.
        final String sql = "SELECT COUNT(*) FROM staff AS s "
                + "JOIN corpGroupStaffRelation AS r ON s.id = r.staffid "
                + "WHERE r.staffGroupId = ? " + "AND s.corpId = ? "
                + "AND s.resignation=0 " + "ORDER BY r.pos";

        try {
            cursor = db.rawQuery(sql, new String[]{
                    groupId, corpId
            });
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }

    /**
     * Lists the current staff of one group in the given corp, ordered by the relation's pos.
     * Exceptions are rethrown after the cursor and connection are released.
     */
    public List<Staff> getStaffListByGroupId(String groupId, String corpId)
            throws Exception {
        final SQLiteDatabase db = getDatabase();
        List<Staff> staffs = new ArrayList<Staff>();
        Cursor cursor = null;
        try {
            // work and pos come from the relation row r, so each staff shows the job held in this
            // group; phone and roles are qualified with s. to pick the staff row's values.
            String sql = "SELECT  corpId,id,name,email,pinyin,shortPinyin,vpmn,r.work,logoUrl,gender,signature,s.phone, r.pos as pos,resignation,state,telephone,s.roles "
                    + " FROM staff as s join corpGroupStaffRelation as r on s.id = r.staffid "
                    + " where r.staffGroupId = ? and s.corpId = ? and s.resignation=0 "
                    + " order by r.pos";

            cursor = db.rawQuery(sql, new String[]{
                    groupId, corpId
            });

            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin.toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    // pos is read through the alias "pos", which is the relation's position in
                    // this group.
                    staff.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staffs.add(staff);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return staffs;
    }


    /**
     * 获取某一群组中除自己以外的所有联系人
     *
     * @param groupId
     * @param corpId
     * @return
     * @throws Exception
     */
    public List<Staff> getStaffListByGroupIdExceptMe(String groupId, String corpId)
            throws Exception {
        // Same query as getStaffListByGroupId, but the row whose id equals the value stored under
        // "uid" in the reg provider is dropped in Java after it is read.
        final SQLiteDatabase db = getDatabase();
        List<Staff> staffs = new ArrayList<Staff>();
        Cursor cursor = null;
        String meId = ProviderFactory.getRegProvider(
                ProviderFactory.getApplicationContext()).getString("uid");
        try {
            String sql = "SELECT  corpId,id,name,email,pinyin,shortPinyin,vpmn,r.work,logoUrl,gender,signature,s.phone, r.pos as pos,resignation,state,telephone,s.roles "
                    + " FROM staff as s join corpGroupStaffRelation as r on s.id = r.staffid "
                    + " where r.staffGroupId = ? and s.corpId = ? and s.resignation = 0 "
                    + "  order by r.pos";

            cursor = db.rawQuery(sql, new String[]{
                    groupId, corpId
            });

            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin.toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    // The comparison runs on the staff id read from the row; all other rows,
                    // including the first, are kept in pos order.
                    if (!staff.getId().equals(meId)) {
                        staffs.add(staff);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return staffs;
    }

    /**
     * Loads the staff rows of one corp whose ids are in staffIds, with no resignation filter; the
     * list order follows the query, not staffIds.
     */
    public List<Staff> getStaffListBystaffIds(String corpId, List<String> staffIds) throws Exception {

        List<Staff> staffs = new ArrayList<Staff>();

        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        // Bind arguments are the ids in order followed by corpId, matching the SQL: for ids [a, b]
        // the text becomes "in (?,?) and staff.corpId = ?" with arguments a, b, corpId.
        List<String> args = new ArrayList<String>(staffIds);
        args.add(corpId);
        try {
            String sql = "select * from staff where staff.id in ("
                    + placeholders(staffIds.size())
                    + ") and  staff.corpId = ?";

            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin.toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staffs.add(staff);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return staffs;
    }

    /**
     * Maps staff id to Staff over all rows of all corps. A person with rows in several corps ends
     * up with whichever row the cursor returns last, since later puts overwrite earlier ones.
     */
    public HashMap<String, Staff> getAllStaffMap() {
        HashMap<String, Staff> staffMap = new HashMap<String, Staff>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.staff.toString(), null, null, null,
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();

                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin
                                    .toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));

                    staffMap.put(staff.getId(), staff);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            closeDatabase();
        }
        return staffMap;

    }

    /**
     * Maps staff name to Staff for one corp, including resigned rows; two staff with the same name
     * leave only the later row in the map.
     */
    public HashMap<String, Staff> getAllStaffWithName(String corpId) {
        HashMap<String, Staff> staffMap = new HashMap<String, Staff>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.staff.toString(), null,
                    StaffColumn.corpId + " = ? ", new String[]{corpId},
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();

                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin
                                    .toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));

                    staffMap.put(staff.getName(), staff);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            closeDatabase();
        }

        return staffMap;

    }

    /**
     * Maps staff id to Staff over the whole staff table, reading the same columns as
     * getAllStaffMap; for ids present in several corps the last row read wins.
     */
    public HashMap<String, Staff> getStaffMap() {
        HashMap<String, Staff> staffMap = new HashMap<String, Staff>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.staff.toString(), null, null, null,
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();

                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin
                                    .toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setTelphone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.telephone.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staff.setResignation(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.resignation.toString())));

                    staffMap.put(staff.getId(), staff);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            closeDatabase();
        }

        return staffMap;

    }

    /**
     * An empty or null corpId delegates to the all-corps map; otherwise only that corp's rows are
     * read, keyed by id, so ids are unique within the result.
     */
    public HashMap<String, Staff> getStaffMap(String corpId) {

        if (TextUtils.isEmpty(corpId)) {
            return getStaffMap();
        } else {
            HashMap<String, Staff> staffMap = new HashMap<String, Staff>();
            final SQLiteDatabase db = getDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(Table.staff.toString(), null,
                        StaffColumn.corpId + " = ? ", new String[]{corpId},
                        null, null, null);

                if (cursor.moveToFirst()) {
                    do {
                        Staff staff = new Staff();

                        staff.setCorpId(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.corpId.toString())));
                        staff.setId(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.id.toString())));
                        staff.setName(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.name.toString())));
                        staff.setEmail(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.email.toString())));
                        staff.setPinyin2(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.pinyin.toString())));
                        staff.setShortPinyin(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.shortPinyin
                                        .toString())));
                        staff.setVpmn(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.vpmn.toString())));
                        staff.setWork(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.work.toString())));
                        staff.setLogoUrl(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.logoUrl.toString())));
                        staff.setGender(cursor.getInt(cursor
                                .getColumnIndex(StaffColumn.gender.toString())));
                        staff.setSignature(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.signature
                                        .toString())));
                        staff.setPhone(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.phone.toString())));
                        staff.setState(cursor.getInt(cursor
                                .getColumnIndex(StaffColumn.state.toString())));
                        staff.setTelphone(cursor.getString(cursor
                                .getColumnIndex(StaffColumn.telephone
                                        .toString())));
                        staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                        staff.setResignation(cursor.getInt(cursor
                                .getColumnIndex(StaffColumn.resignation
                                        .toString())));

                        staffMap.put(staff.getId(), staff);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }

                closeDatabase();
            }

            return staffMap;
        }

    }

    /**
     * 群组表操作
     */

    public boolean IsGroupExist(String groupID) {
        // True when the staffGroup table holds a row with this id, decided by whether the cursor
        // has a first row.
        boolean isExix = false;
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(Table.staffGroup.toString(), null,
                GroupColumn.id + " = ? ", new String[]{groupID}, null,
                null, null, null);

        isExix = cursor.moveToFirst();

        if (cursor != null) {
            cursor.close();
        }

        closeDatabase();
        return isExix;
    }

    /**
     * 删除群组
     *
     * @param groupId
     * @return
     */
    public boolean deleteGroup(String groupId) {

        // Deletes a group row and then its relation rows, returning true only if both deletes ran
        // without an exception. Child groups that point to it by parentId are not touched.
        boolean success = false;

        final SQLiteDatabase db = getDatabase();

        try {
            db.delete(Table.staffGroup.toString(), GroupColumn.id.toString()
                    + "=?", new String[]{groupId});
            // The relation delete reuses the db already open here rather than opening a new one,
            // so it runs before the single closeDatabase in finally; no transaction joins the two
            // deletes.
            deleteCorpGroupStaffRelation(groupId, db);
            success = true;
        } catch (Exception e) {

        } finally {
            closeDatabase();
        }
        return success;
    }


    /**
     * Lists a corp's groups ordered by pos, each mapped by hand column by column; an exception
     * leaves the groups read so far.
     */
    public List<Group> getGroupList(String corpId) {

        final SQLiteDatabase db = getDatabase();

        List<Group> list = new ArrayList<Group>();
        Cursor cursor = null;

        try {

            String sql = "select * from staffGroup where corpId = ? order by pos";
            cursor = db.rawQuery(sql, new String[]{corpId});

            if (cursor.moveToFirst()) {
                do {
                    Group group = new Group();
                    group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                    group.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                    group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    list.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Returns a corp's top group, the row with parentId 0, or null if there is none; only the
     * first such row is read.
     */
    public Group getGroupOfCorpBase(String corpId) {
        Group group = null;
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            String where = GroupColumn.parentId.toString() + " =0 and "
                    + GroupColumn.corpId.toString() + "=? ";
            String args[] = {corpId};
            cursor = db.query(Table.staffGroup.toString(), null, where, args,
                    null, null, null);

            if (cursor.moveToFirst()) {
                group = new Group();
                group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                group.setName(cursor.getString(cursor.getColumnIndex("name")));
                group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                group.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }

        return group;
    }

    /**
     * Returns the group whose id equals the parentId of the given group. For a top group (parentId
     * 0) it is null unless a group with id 0 exists.
     */
    public Group getGroupParent(String id) {
        Group group = null;
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            // The subquery's lower-case staffgroup matches the staffGroup table because SQLite
            // table names are case-insensitive.
            String where = GroupColumn.id.toString() + " = ( " +
                    "select parentId from staffgroup where id = ?)  ";
            String args[] = {id};
            cursor = db.query(Table.staffGroup.toString(), new String[]{"*"}, where, args,
                    null, null, null);

            if (cursor.moveToFirst()) {
                group = new Group();
                group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                group.setName(cursor.getString(cursor.getColumnIndex("name")));
                group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                group.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }

        return group;
    }

    /**
     * 获取群组信息
     *
     * @param groupId
     * @return
     */
    public Group getGroup(String groupId) {
        // Returns one group by id, or null both when no row matches and when the query throws.
        Group group = null;

        final SQLiteDatabase db = getDatabase();

        Cursor cursor = null;

        try {
            String sql = "select * from staffGroup where id=?";
            cursor = db.rawQuery(sql, new String[]{groupId});

            if (cursor.moveToFirst()) {
                group = new Group();
                group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                group.setName(cursor.getString(cursor.getColumnIndex("name")));
                group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                group.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return group;
    }

    /**
     * 获取一层次子群组
     *
     * @param groupId
     * @return
     */
    public List<Group> getGroupChilds(String groupId) {

        // Returns only the direct children of a group, ordered by pos; grandchildren need further
        // calls, as getSubGroups does without ordering.
        final SQLiteDatabase db = getDatabase();
        List<Group> list = new ArrayList<Group>();

        Cursor cursor = null;
        try {
            String sql = "select * from staffGroup where parentId=? order by pos";
            cursor = db.rawQuery(sql, new String[]{groupId});

            if (cursor.moveToFirst()) {
                do {
                    Group group = new Group();
                    group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                    group.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                    group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    list.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return list;
    }

    /*
     * 企业,联系人,群组 关系表操作
     */

    private boolean deleteCorpGroupStaffRelation(String groupId,
                                                 SQLiteDatabase db) {

        // Deletes every relation row of one group on the db passed in and leaves opening and
        // closing to the caller, deleteGroup.
        boolean success = false;

        db.delete(Table.corpGroupStaffRelation.toString(),
                CorpGroupStaffRelationColumn.staffGroupId + "=?",
                new String[]{groupId});

        success = true;

        return success;
    }

    /**
     * 删除群组联系人关系
     *
     * @return
     */

    public boolean deleteCorpGroupStaffRelation(String corpId) {

        // Deletes the relation rows of all groups of a corp by selecting those groups through
        // staffGroup.corpId. It must run before deleteGroupByCorpId; once the groups are gone, the
        // subquery finds none and the relation rows stay.
        boolean success = false;

        String sql = "delete from corpGroupStaffRelation where staffGroupId in (select id from staffGroup where corpId = ? )";

        final SQLiteDatabase db = getDatabase();

        db.execSQL(sql, new Object[]{corpId});
        success = true;

        closeDatabase();
        return success;
    }

    /**
     * Writes a group with replace. pos and members are not put, so on a row replaced over a
     * unique-key conflict they take the column defaults; updateGroupPos sets pos separately.
     */
    public long insertGroup(Group group) {

        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GroupColumn.id.toString(), group.getId());
        cv.put(GroupColumn.name.toString(), group.getName());
        cv.put(GroupColumn.parentId.toString(), group.getParentId());
        cv.put(GroupColumn.corpId.toString(), group.getCorpId());
        cv.put(GroupColumn.pinyin.toString(), group.getPinyin2());
        cv.put(GroupColumn.shortPinyin.toString(), group.getShortPinyin());
        cv.put(GroupColumn.logoUrl.toString(), group.getLogoUrl());

        long row = db.replace(Table.staffGroup.toString(), null, cv);

        closeDatabase();
        return row;
    }

    /**
     * 修改群组位置
     *
     * @param id
     * @param Pos
     */
    public void updateGroupPos(String id, long Pos) {
        // Sets only the pos column of one group; the new pos changes the order from getGroupList
        // and getGroupChilds.
        final SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.staffGroup.toString() + " set "
                + GroupColumn.pos.toString() + " =? where "
                + GroupColumn.id.toString() + " =?", new Object[]{Pos, id});
        closeDatabase();
    }

    /**
     * Updates name, pinyin, shortPinyin, parentId and logoUrl of an existing group, leaving pos
     * and members as they are, unlike insertGroup.
     */
    public void updateGroup(Group group) {
        final SQLiteDatabase db = getDatabase();
        final String sql = "update " + Table.staffGroup.toString() + " set "
                + GroupColumn.name.toString() + " =? ,"
                + GroupColumn.pinyin.toString() + " =? ,"
                + GroupColumn.shortPinyin.toString() + " =?, "
                + GroupColumn.parentId.toString() + " =?, "
                + GroupColumn.logoUrl.toString() + " = ? where "
                + GroupColumn.id.toString() + " =?";
        // Bind values follow the placeholder order in sql; parentId is bound as its decimal
        // string.
        db.execSQL(sql, new Object[]{
                group.getName(), group.getPinyin2(), group.getShortPinyin(),
                String.valueOf(group.getParentId()), group.getLogoUrl(),
                group.getId()
        });

        closeDatabase();
    }

    /*
     * 企业,联系人,群组 关系表操作
     */

    public boolean deleteCorpGroupStaffRelation() {

        // Empties the whole relation table for all corps and groups in one statement.
        boolean success = false;

        final SQLiteDatabase db = getDatabase();

        String sql = "delete from " + Table.corpGroupStaffRelation.toString()
                + ";";
        db.execSQL(sql);
        success = true;

        closeDatabase();
        return success;
    }

    /**
     * 保存群组联系人关系
     *
     * @param corpGroupStaffRelation
     * @return
     */
    public long saveCorpGroupStaffRelation(
            CorpGroupStaffRelation corpGroupStaffRelation) {

        // Writes one staff-to-group link with its pos and work using replace; returns the row id
        // or -1.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpGroupStaffRelationColumn.staffGroupId.toString(),
                corpGroupStaffRelation.getGroupId());
        cv.put(CorpGroupStaffRelationColumn.staffid.toString(),
                corpGroupStaffRelation.getStaffId());
        cv.put(CorpGroupStaffRelationColumn.pos.toString(),
                corpGroupStaffRelation.getPos());
        cv.put(CorpGroupStaffRelationColumn.work.toString(),
                corpGroupStaffRelation.getWork());
        long row = db.replace(Table.corpGroupStaffRelation.toString(), null,
                cv);

        closeDatabase();
        return row;
    }

    /**
     * 判断联系人是否在组内
     *
     * @param corpId
     * @param staffId
     * @return
     */
    public boolean IsStaffInGroupByCorpId(String corpId, String staffId) {
        // True when the staff id is linked to at least one group whose corpId matches, so a link
        // in another corp's group does not count.
        boolean isExist = false;
        Cursor cursor = null;
        final SQLiteDatabase db = getDatabase();
        final String sql = "select * from staffGroup  where corpId = ? AND id IN ( "
                + "select staffGroupId from corpGroupStaffRelation where staffid = ? )";
        try {
            cursor = db.rawQuery(sql, new String[]{
                    corpId, staffId
            });
            isExist = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return isExist;
    }

    /**
     * 判断联系人是否在任一组中
     *
     * @param staffId
     * @return
     */

    public boolean IsStaffInAnyGroup(String staffId) {

        // True when any relation row exists for the staff id, in any corp.
        boolean isExist = false;
        Cursor cursor = null;
        final SQLiteDatabase db = getDatabase();
        final String sql = "select * from corpGroupStaffRelation where staffid = ? ";

        try {
            cursor = db.rawQuery(sql, new String[]{
                    staffId
            });
            isExist = cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return isExist;
    }

    /**
     * 修改签名
     *
     * @param singature
     * @param uid
     */

    public void updateSignature(String singature, String uid) {
        // Updates the signature on every row with this id, so the change reaches the person's rows
        // in all corps.
        final SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.staff.toString() + " set "
                + StaffColumn.signature.toString()
                + " = ? where " + StaffColumn.id.toString() + " =?", new Object[]{
                singature, uid
        });
        closeDatabase();

    }

    /**
     * 修改内部名称
     *
     * @param name
     * @param uid
     */

    public void updateName(String name, String uid) {
        // Updates the name on every row with this id, across all corps the id appears in.
        final SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.staff.toString() + " set "
                + StaffColumn.name.toString()
                + " = ? where " + StaffColumn.id.toString() + " =?", new Object[]{
                name, uid
        });
        closeDatabase();

    }

    /**
     * 修改手机号码
     *
     * @param phone
     * @param uid
     */

    public void updatePhone(String phone, String uid) {
        // Updates the phone on every row with this id, across corps; getStaffById checks this
        // column for "0".
        final SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.staff.toString() + " set "
                + StaffColumn.phone.toString()
                + " = ? where " + StaffColumn.id.toString() + " =?", new Object[]{
                phone, uid
        });
        closeDatabase();

    }

    /**
     * 获取在当前企业中联系人信息
     *
     * @param corpId
     * @param staffId
     * @return
     */

    public List<StaffDetailGroupInfo> getStaffGroupsInCorp(String corpId,
                                                           String staffId) {
        // Returns one entry per group of the given corp that the staff id is linked to, with the
        // group's name, the relation's work, and the group's parentId and id.
        List<StaffDetailGroupInfo> infos = new ArrayList<StaffDetailCorpInfo.StaffDetailGroupInfo>();

        final String sql = "SELECT staffGroup.name,corpGroupStaffRelation.work,staffGroup.parentId,staffGroup.id "
                + "FROM staffGroup "
                + "JOIN corpGroupStaffRelation ON staffGroup.id = corpGroupStaffRelation.staffGroupId "
                + "WHERE staffGroup.corpId = ? AND corpGroupStaffRelation.staffId = ?";

        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, new String[]{
                    corpId, staffId
            });
            // A new cursor sits before the first row, so moveToNext here reaches the first row
            // just as moveToFirst would; the getters below read by position in the SELECT order 0
            // to 3.
            if (cursor != null && cursor.moveToNext()) {
                do {
                    final StaffDetailGroupInfo info = new StaffDetailGroupInfo();
                    info.setGroupName(cursor.getString(0));
                    info.setWork(cursor.getString(1));
                    info.setParentId(cursor.getLong(2));
                    info.setGroupId(cursor.getLong(3));
                    infos.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return infos;
    }

    /**
     * 通过联系人id获取联系人详细企业信息
     *
     * @param staffId
     * @return
     */
    public List<StaffDetailCorpInfo> getStaffDetailCorpInfos(String staffId) {
        // Builds one entry per corp where the staff id has a row with resignation 0, ordered by
        // corpId, each with the staff's vpmn and telephone and the corp's shortName, logo, id and
        // roles.
        final List<StaffDetailCorpInfo> corpInfos = new ArrayList<StaffDetailCorpInfo>();

        final String sql = "SELECT vpmn,telephone, corp.shortName,corp.logoUrl,corp.id, corp.roles "
                + "FROM staff JOIN corp ON staff.corpId = corp.id "
                + "WHERE staff.id = ? AND staff.resignation = 0 ORDER BY staff.corpId ";
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{
                    staffId
            });
            if (cursor != null && cursor.moveToNext()) {
                do {
                    final StaffDetailCorpInfo info = new StaffDetailCorpInfo();
                    // Positions 0 to 5 follow the SELECT list: vpmn, telephone, corp.shortName,
                    // corp.logoUrl, corp.id, corp.roles.
                    info.setVpmn(cursor.getString(0));
                    info.setFixedPhone(cursor.getString(1));
                    info.setCorpName(cursor.getString(2));
                    info.setCorpLogoUrl(cursor.getString(3));
                    info.setCorpId(cursor.getString(4));
                    info.setUserRole(cursor.getInt(5));
                    corpInfos.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        // 获取联系人在对应的企业中的群信息
        for (StaffDetailCorpInfo corpInfo : corpInfos) {
            corpInfo.setGroupInfos(getStaffGroupsInCorp(corpInfo.getCorpId(),
                    staffId));
        }

        return corpInfos;
    }

    /**
     * 联系人是否离职
     *
     * @param staffId
     * @return
     */
    public boolean isResignation(String staffId, String corpId) {
        // Starts from true and turns false when any matching row has resignation 0. A staff with
        // no row at all counts as resigned, and when corpId is empty every corp of that id is
        // considered.
        Boolean isResignation = true;
        String sql = "select " + StaffColumn.resignation + " from "
                + Table.staff + " where " + StaffColumn.id + " = ?";

        String[] whereArg;
        if (!TextUtils.isEmpty(corpId)) {
            // With a corpId the filter adds that corp, with two bind arguments; without it only
            // the id is bound. Example: rows in c1 with resignation 1 and c2 with 0 give false
            // with no corpId, true with corpId c1.
            sql = sql + " and " + StaffColumn.corpId + " = ?";
            whereArg = new String[]{
                    staffId, corpId
            };
        } else {
            whereArg = new String[]{
                    staffId
            };
        }

        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, whereArg);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) == 0) {
                        isResignation = false;
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return isResignation;
    }

    /**
     * Deletes all group rows of a corp. Call deleteCorpGroupStaffRelation(corpId) first, since it
     * finds that corp's relation rows through these groups.
     */
    public void deleteGroupByCorpId(String corpId) {
        final SQLiteDatabase db = getDatabase();
        db.delete(Table.staffGroup.toString(), GroupColumn.corpId + " = ? ",
                new String[]{corpId});
        closeDatabase();
    }

    /**
     * Returns the first staff row, in any corp, whose phone or vpmn equals number, or null when
     * none matches; resigned rows are included.
     */
    public Staff getStaffByPhoneOrVpmn(String number) {
        Staff staff = null;
        final SQLiteDatabase db = getDatabase();
        String sql = "select * from staff where phone = ? or vpmn = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{number, number});
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    staff = new Staff();
                    staff.setCorpId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.corpId.toString())));
                    staff.setId(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString())));
                    staff.setName(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.name.toString())));
                    staff.setEmail(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.email.toString())));
                    staff.setPinyin2(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.pinyin.toString())));
                    staff.setShortPinyin(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.shortPinyin
                                    .toString())));
                    staff.setVpmn(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.vpmn.toString())));
                    staff.setWork(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.work.toString())));
                    staff.setLogoUrl(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.logoUrl.toString())));
                    staff.setGender(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.gender.toString())));
                    staff.setSignature(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.signature.toString())));
                    staff.setPhone(cursor.getString(cursor
                            .getColumnIndex(StaffColumn.phone.toString())));
                    staff.setState(cursor.getInt(cursor
                            .getColumnIndex(StaffColumn.state.toString())));
                    staff.setRoles(cursor.getInt(cursor.getColumnIndex(StaffColumn.roles.toString())));
                    staff.setResignation(cursor.getInt(cursor.getColumnIndex(StaffColumn.resignation.toString())));
                }

            } catch (Exception e) {

            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                closeDatabase();
            }
        } else {
            closeDatabase();
        }
        return staff;
    }

    /**
     * Joins all distinct non-empty names of one staff id into a single string, the first name
     * followed by the rest in parentheses. Returns null when no usable name exists.
     */
    public String getStaffNames(String staffId) {
        final SQLiteDatabase db = getDatabase();
        List<String> staffNames = new ArrayList<String>();
        String name = null;
        Cursor cursor = null;
        try {
            String sql = "select distinct name from staff where id = ?";
            String[] whereArgs = {staffId};
            cursor = db.rawQuery(sql, whereArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex(StaffColumn.name.toString()));
                    // distinct in the SQL already removes exact duplicates; this check also drops
                    // null and empty names.
                    if (!TextUtils.isEmpty(name) && !staffNames.contains(name)) {
                        staffNames.add(name);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        // Reset so that, when the list is empty, null is returned rather than the last name the
        // cursor read.
        name = null;

        // Example: names A, B, C give "A(B,C)"; a single name A gives "A"; the comma is added only
        // between entries after the first.
        if (staffNames.size() > 0) {
            name = staffNames.get(0);
            if (staffNames.size() >= 2) {
                name += "(";
                for (int i = 1; i < staffNames.size(); i++) {
                    name += staffNames.get(i);
                    if (i < staffNames.size() - 1) {
                        name += ",";
                    }
                }
                name += ")";
            }
        }
        return name;
    }

    /**
     * Unlinks one staff id from every group of one corp, leaving the same id's links in other
     * corps' groups.
     */
    public void deleteStaffGroupRelationOfCorp(String corpId, String staffId) {
        String sql = "delete from corpGroupStaffRelation  where staffGroupId in " +
                "(select id from  staffGroup where staffGroup.corpid = ?) " +
                "and corpGroupStaffRelation.staffId = ?";
        final SQLiteDatabase db = getDatabase();
        db.execSQL(sql, new String[]{corpId, staffId});
        closeDatabase();
    }

    /**
     * Builds, for every staff id, the same display string as getStaffNames: first name plus the
     * others in parentheses, collected over all that id's rows.
     */
    public Map<String, String> getStaffNameMap() {


        final SQLiteDatabase db = getDatabase();
        String sql = "select id, name from staff";
        Map<String, List<String>> staffNamesMap = new HashMap<String, List<String>>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        String staffId = cursor.getString(0);
                        String name = cursor.getString(1);
                        // Names are gathered per id in the order the cursor returns the rows,
                        // skipping repeats; the list is put back each time, which stores it on
                        // first sight.
                        List<String> names = staffNamesMap.get(staffId);
                        if (null == names) {
                            names = new ArrayList<String>();
                        }
                        if (!names.contains(name)) {
                            names.add(name);
                        }
                        staffNamesMap.put(staffId, names);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        // Second pass turns each name list into its display string; for example id x with rows
        // named A, B, A ends up as "A(B)".
        Map<String, String> staffNameMap = new HashMap<String, String>();


        Set<String> staffIds = staffNamesMap.keySet();
        String name = "";
        for (String staffId : staffIds) {
            List<String> names = staffNamesMap.get(staffId);
            name = "";
            if (names.size() > 0) {
                name = names.get(0);
                if (names.size() >= 2) {
                    name += "(";
                    for (int i = 1; i < names.size(); i++) {
                        name += names.get(i);
                        if (i < names.size() - 1) {
                            name += ",";
                        }
                    }
                    name += ")";
                }
            }
            staffNameMap.put(staffId, name);
        }

        return staffNameMap;
    }

    /*
     * 我常用的快捷回复
     */
    public long saveQuicklyReply(CorpQuicklyReply quicklyReply) {
        // Saves a reply with replace and always writes frequence 0, so saving an existing reply
        // also resets its use count.
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();

        cv.put(QuicklyReplyColumn.replyId.toString(), quicklyReply
                .getReplyId());
        cv.put(QuicklyReplyColumn.replyText.toString(), quicklyReply
                .getReplyText());
        cv.put(QuicklyReplyColumn.corpId.toString(), quicklyReply
                .getCorpId());
        cv.put(QuicklyReplyColumn.frequence.toString(), 0);

        long row = db.replace(Table.quicklyReply.toString(), null, cv);

        closeDatabase();
        return row;
    }

    /**
     * 增加快捷回复使用频率
     */
    public void addQuicklyReply(String replyId) {
        // Adds 1 to the use count of the reply with this id, in whatever corp it is stored; a
        // missing id changes nothing.
        final SQLiteDatabase db = getDatabase();
        String sql = "update quicklyReply set frequence = frequence + 1 where replyId = ?";
        db.execSQL(sql, new String[]{replyId});
        closeDatabase();
    }

    /**
     * Hard-deletes the reply row with this replyId.
     */
    public void deleteQuicklyReply(String replyId) {
        final SQLiteDatabase db = getDatabase();
        db.delete(Table.quicklyReply.toString(), "replyId = ?", new String[]{replyId});
        closeDatabase();
    }

    /**
     * Copies a Corp's id, name, logo, contact fields and joinTime into needJoinCorp with replace;
     * returns the row id or -1.
     */
    public long saveNeedJoinCorp(Corp corpInfo) {
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();

        cv.put(NeedJoinCorpColumn.corpId.toString(), corpInfo.getCorpId());
        cv.put(NeedJoinCorpColumn.name.toString(), corpInfo.getCorpName());
        cv.put(NeedJoinCorpColumn.logoUrl.toString(), corpInfo.getLogo());
        cv.put(NeedJoinCorpColumn.linkman.toString(), corpInfo.getLinkman());
        cv.put(NeedJoinCorpColumn.linkmobile.toString(), corpInfo.getLinkmobile());
        cv.put(NeedJoinCorpColumn.joinTime.toString(), corpInfo.getJoinTime());

        long row = db.replace(Table.needJoinCorp.toString(), null, cv);
        closeDatabase();
        return row;
    }

    /**
     * Removes the pending entry for one corp, by corpId.
     */
    public void deleteNeedJoinCorp(String corpId) {
        final SQLiteDatabase db = getDatabase();
        db.delete(Table.needJoinCorp.toString(), NeedJoinCorpColumn.corpId + " = ?", new String[]{corpId});
        closeDatabase();
    }

    /**
     * 获得一周内的需要加入企业列表
     *
     * @return
     */
    public List<Corp> getAllNeedJoinCorp() {
        // Returns pending corps whose joinTime is greater than the value from
        // Tools.getBeforeSevendayZero, ordered by corpId, mapping only the six needJoinCorp
        // columns into Corp.
        final SQLiteDatabase db = getDatabase();

        List<Corp> list = new ArrayList<Corp>();
        Cursor cursor = null;
        try {
            // The cut-off is computed at call time and bound as its decimal string; rows at or
            // before it are skipped.
            cursor = db.query(Table.needJoinCorp.toString(), null, NeedJoinCorpColumn.joinTime + " > ?", new String[]{String.valueOf(Tools.getBeforeSevendayZero())},
                    null,
                    null, "corpId asc");

            if (cursor.moveToFirst()) {
                do {
                    Corp corpInfo = new Corp();
                    corpInfo.setCorpId(cursor.getString(cursor
                            .getColumnIndex("corpId")));
                    corpInfo.setCorpName((cursor.getString(cursor
                            .getColumnIndex("name"))));
                    corpInfo.setLogo(cursor.getString(cursor
                            .getColumnIndex("logoUrl")));
                    corpInfo.setLinkman(cursor.getString(cursor
                            .getColumnIndex("linkman")));
                    corpInfo.setLinkmobile(cursor.getString(cursor
                            .getColumnIndex("linkmobile")));
                    corpInfo.setJoinTime(cursor.getLong(cursor
                            .getColumnIndex("joinTime")));
                    list.add(corpInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;

    }

    /**
     * 查询有市场权限的企业个数
     */

    public int getCorpsCountHaveMarketPower() {
        // Counts corps whose roles include bit 1; for example roles 5 counts because 5 & 1 = 1,
        // roles 4 does not.
        int count = 0;
        String sql = "select count(*) from corp where ((roles & 1) = 1)";
        List<String> corps = new ArrayList<String>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }
    /**
     * 查询有OA权限的企业个数
     */
    public int getCorpsCountHaveOAPower() {
        // Counts corps whose corpPower includes bit 16; for example corpPower 48 counts because 48
        // & 16 = 16.
        int count = 0;
        String sql = "select count(*) from corp where ((corpPower & 16) = 16)";
        List<String> corps = new ArrayList<String>();
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }
    /**
     * 查询有报表权限的企业id列表
     */
    public List<String> getCorpIdsHaveCompanyReportPower(String companyId) {
        // Returns ids of corps linked to companyId in c_company where roles include bit 16384,
        // oldest joinTime first; a corp linked to another company is not returned even with that
        // bit.
        final SQLiteDatabase db = getDatabase();

        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // The company condition sits in the join's ON clause and the role test in WHERE; for
            // an inner join this filters the same rows as putting both in WHERE.
            String sql = "select id from corp join c_company on  c_company.corpId = corp.id and c_company.companyId = ? where ((roles & 16384) = 16384) order by joinTime asc";

            cursor = db.rawQuery(sql, new String[]{companyId});

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    list.add(id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;
    }
    /** 判断一个联系人是否在某个群中
     * @param groupId
     * @param staffId
     * @return
     */
    public boolean isStaffInGroup(long groupId, long staffId) {
        // True when a relation row links this group to this staff id; both longs are bound as
        // their decimal strings.
        String sql = "select * from " + Table.corpGroupStaffRelation + " where " + CorpGroupStaffRelationColumn.staffGroupId
                + " = ? and " + CorpGroupStaffRelationColumn.staffid + " = ?";

        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        boolean isStaffInGroup = false;
        try{
            cursor = db.rawQuery(sql, new String[]{groupId + "", staffId + ""});
            if(null != cursor && cursor.moveToFirst()){
                isStaffInGroup = true;
            }

        }catch(Exception e){

        }finally{
            if(null != cursor){
                cursor.close();
            }
        }
        // closeDatabase runs after the finally block, so an exception, which the catch swallows,
        // still reaches it.
        closeDatabase();
        return isStaffInGroup;
    }

    /**
     * 获取我加入的某企业所有群
     * @param corpId
     * @return
     */
    public List<Group> getAllMyGroupInCorp(String corpId) {
        // Returns the groups of one corp that the id stored under "uid" in the reg provider is
        // linked to, without any ordering; logoUrl is not read into the groups.
        String meId = ProviderFactory.getRegProvider().getString("uid");
        String sql = "select * from staffGroup where staffGroup.id in " +
                "   ( select  staffGroupId FROM corpGroupStaffRelation " +
                " where staffid =  ?)" +
                "and staffGroup.corpId = ?";

        final SQLiteDatabase db = getDatabase();
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = db.rawQuery(sql, new String[]{meId, corpId});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    Group group = new Group();
                    group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                    group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    groups.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            closeDatabase();
        }

        return groups;
    }

    /**
     * Returns the direct children of a group with no ORDER BY, so their order is whatever SQLite
     * yields; logoUrl is not copied.
     */
    public List<Group> getSubGroups(long parentGroupId) {
        String sql = "select * from staffGroup where parentId = ? ";
        final SQLiteDatabase db = getDatabase();
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = db.rawQuery(sql, new String[]{parentGroupId + ""});
        try{
            if(null != cursor && cursor.moveToFirst()){
                do {
                    Group group = new Group();
                    group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    group.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                    group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    groups.add(group);
                }while(cursor.moveToNext());
            }
        }catch (Exception e) {

        }finally{
            if(null != cursor){
                cursor.close();
            }
            closeDatabase();
        }

        return groups;
    }


    /**
     * Takes a comma-separated list of group ids and returns the distinct ids of staff of the given
     * corp linked to any of them, ordered by shortPinyin; resigned staff are included.
     */
    public LinkedList<String> getAllStaffByGroupIds(String groupIds, String corpId) {
        LinkedList<String> staffList = new LinkedList<String>();

        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        List<String> args = new ArrayList<String>();
        if (groupIds != null) {
            // Entries are trimmed and empty ones dropped: "12, 15,,20" becomes 12, 15, 20, giving
            // "in (?,?,?)". A null groupIds yields no placeholders at all.
            for (String groupId : groupIds.split(",")) {
                String trimmed = groupId.trim();
                if (trimmed.length() > 0) {
                    args.add(trimmed);
                }
            }
        }
        int groupCount = args.size();
        // corpId is appended after the group ids because its placeholder comes last in the SQL,
        // and groupCount was taken before this add so it counts only group ids.
        args.add(corpId);
        String sql = "select DISTINCT t1.id from " +
                "staff t1 join corpGroupStaffRelation t2 on t1.id = t2.staffid " +
                "where t2.staffGroupId in (" + placeholders(groupCount) + ") and " +
                "t1.corpId=?  order by t1.shortPinyin asc ";

        try {
            cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // The column name for t1.id in the result is looked up as "id", the
                    // StaffColumn name.
                    String staffId = cursor.getString(cursor
                            .getColumnIndex(StaffColumn.id.toString()));
                    staffList.add(staffId);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return staffList;
    }

    /**
     * Builds a comma-separated list of count question marks for an IN clause: 3 gives "?,?,?", 1
     * gives "?", 0 or less gives the empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Returns corps whose staff table holds exactly one row and that row has resignation 0.
     */
    public ArrayList<String> getAllCorpsHaveOneStaff() {
        ArrayList<String> corpIds = new ArrayList<String>();
        final SQLiteDatabase db = getDatabase();
        // resignation in HAVING is a bare column; with count(*) = 1 each group has exactly one
        // row, so it is that single row's value. A corp with two rows, one resigned, is not
        // returned.
        String sql = "select corpId from staff group by corpId having count(*) = 1 and resignation = 0";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String corpId = cursor.getString(0);
                    corpIds.add(corpId);
                } while (cursor.moveToNext());
            }
        }catch(Exception e){

        }finally{
            if(null != cursor){
                cursor.close();
                closeDatabase();
            }
        }
        return corpIds;
    }

    /**
     * 获取具有管理员权限的所有企业信息
     * @return
     */
    public ArrayList<Corp> getCorpsHaveStaffManagerRole(){
        // Returns corps whose roles include bit 2, oldest joinTime first, with all corp columns
        // mapped by hand, including summary and inactive.
        ArrayList<Corp> corpInfos = new ArrayList<Corp>();
        final SQLiteDatabase db = getDatabase();
        // In SQLite & binds tighter than =, so roles & 2 = 2 means (roles & 2) = 2; roles 6
        // passes, roles 4 does not.
        String sql = "select * from corp where roles & 2 = 2 order by joinTime asc";
        Cursor cursor = db.rawQuery(sql, null);
        if(null != cursor && cursor.moveToFirst()){
            do{
                Corp corpInfo = new Corp();
                corpInfo.setCorpId(cursor.getString(cursor.getColumnIndex(CorpColumn.id.toString())));
                corpInfo.setCorpName(cursor.getString(cursor.getColumnIndex(CorpColumn.name.toString())));
                corpInfo.setMembers(cursor.getInt(cursor.getColumnIndex(CorpColumn.members.toString())));
                corpInfo.setShortName(cursor.getString(cursor.getColumnIndex(CorpColumn.shortName
                        .toString())));
                corpInfo.setLogo(cursor.getString(cursor.getColumnIndex(CorpColumn.logoUrl.toString())));
                corpInfo.setSummary(cursor
                        .getString(cursor.getColumnIndex(CorpColumn.summary.toString())));
                corpInfo.setSlogan(cursor.getString(cursor.getColumnIndex(CorpColumn.slogan
                        .toString())));
                corpInfo.setUserRoles(cursor.getInt(cursor.getColumnIndex(CorpColumn.roles
                        .toString())));
                corpInfo.setGroupMaxNumber(cursor.getInt(cursor.getColumnIndex(CorpColumn.groupMaxNumber
                        .toString())));
                corpInfo.setJoinTime(cursor.getLong(cursor.getColumnIndex(CorpColumn.joinTime.toString())));
                corpInfo.setCorpPower(cursor.getInt(cursor.getColumnIndex(CorpColumn.corpPower
                        .toString())));
                corpInfo.setQrCode(cursor.getString(cursor.getColumnIndex(CorpColumn.qrCode.toString())));
                corpInfo.setSpecialAppType(cursor.getInt(cursor.getColumnIndex(CorpColumn.specialAppType.toString())));
                corpInfo.setBalance(cursor.getInt(cursor.getColumnIndex(CorpColumn.balance.toString())));
                corpInfo.setGiftCount(cursor.getInt(cursor.getColumnIndex(CorpColumn.giftCount.toString())));
                corpInfo.setF2fOpen(cursor.getInt(cursor.getColumnIndex(CorpColumn.f2fOpen.toString())));
                corpInfo.setRemoteOpen(cursor.getInt(cursor.getColumnIndex(CorpColumn.remoteOpen.toString())));
                corpInfo.setReadOpen(cursor.getInt(cursor.getColumnIndex(CorpColumn.readOpen.toString())));
                corpInfo.setTotalRecharge(cursor.getFloat(cursor.getColumnIndex(CorpColumn.totalRecharge.toString())));
                corpInfo.setInactive(cursor.getInt(cursor.getColumnIndex(CorpColumn.inactive.toString())));
                corpInfos.add(corpInfo);
            }while(cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        closeDatabase();
        return corpInfos;
    }

    /**
     * Column names of the c_StaffUnderMe table, written by saveStaffUnderMe and read by the
     * StaffUnderMe cursor constructor.
     */
    public enum StaffUnderMeColumn {
        corpId,inRootGroup,groups,staffs
    }


    /**
     * Writes the four StaffUnderMe fields with replace; returns the row id or -1.
     */
    public long saveStaffUnderMe(StaffUnderMe staffUnderMe){
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(StaffUnderMeColumn.corpId.toString(),staffUnderMe.getCorpId());
        cv.put(StaffUnderMeColumn.inRootGroup.toString(),staffUnderMe.getInRootGroup());
        cv.put(StaffUnderMeColumn.groups.toString(),staffUnderMe.getGroups());
        cv.put(StaffUnderMeColumn.staffs.toString(), staffUnderMe.getStaffs());

        long rows = db.replace(Table.c_StaffUnderMe.toString(), null, cv);
        closeDatabase();
        return rows;
    }

    /**
     * 获取管理的人所在的某企业的联系人
     * @param corpId
     * @return
     */
    public StaffUnderMe getStaffUnderMeByCorpId(String corpId){
        // Passes the unpositioned cursor for the corp's rows to the StaffUnderMe constructor,
        // which reads the row itself; if that throws, null is returned.
        SQLiteDatabase db = getDatabase();
        StaffUnderMe staffIds = null;
        String sql = "select * from " + Table.c_StaffUnderMe + " where " + StaffUnderMeColumn.corpId + " = ?";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql, new String[]{corpId});
            staffIds = new StaffUnderMe(cursor);
        }catch(Exception e){

        }finally{
            if(null != cursor){
                cursor.close();
            }
            closeDatabase();
        }
        return staffIds;
    }

    /**
     * Returns all groups of a corp at every level, unordered; corpId is set from the argument
     * rather than read from the row, and logoUrl is not copied.
     */
    public List<Group> getAllGroupsOfCorp(String corpId) {
        String sql = "select * from staffGroup where corpId = ? ";
        final SQLiteDatabase db = getDatabase();
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = db.rawQuery(sql, new String[]{corpId + ""});
        try{
            if(null != cursor && cursor.moveToFirst()){
                do {
                    Group group = new Group();
                    group.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                    group.setCorpId(corpId);
                    group.setMembers(cursor.getInt(cursor.getColumnIndex("members")));
                    group.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    group.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    group.setPos(cursor.getLong(cursor.getColumnIndex("pos")));
                    groups.add(group);
                }while(cursor.moveToNext());
            }
        }catch (Exception e) {

        }finally{
            if(null != cursor){
                cursor.close();
            }
            closeDatabase();
        }

        return groups;
    }

    /**
     * Number of starred staff; the next star goes at this pos.
     */
    public int getStarStaffCount() {
        // Counts all rows in starStaff; when positions run 0 to n-1, for example 0, 1, 2, the
        // count 3 is the first free pos.
        final SQLiteDatabase db = getDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + Table.starStaff, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }

    /**
     * Writes a star with replace, so starring a staff that conflicts on a unique key rewrites that
     * row with the new pos; returns the row id or -1.
     */
    public long insertStarStaff(StarStaff starStaff) {
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(StarStaffColumn.staffId.toString(), starStaff.getStaffId());
        cv.put(StarStaffColumn.pos.toString(), starStaff.getPos());
        long row = db.replace(Table.starStaff.toString(), null, cv);
        closeDatabase();
        return row;
    }

    /**
     * Removes one staff's star; positions of the remaining stars are not shifted, so gaps in pos
     * can appear.
     */
    public void deleteStarStaff(String staffId) {
        final SQLiteDatabase db = getDatabase();
        db.delete(Table.starStaff.toString(), StarStaffColumn.staffId + " = ?", new String[]{staffId});
        closeDatabase();
    }

    /**
     * Corps where the user may buy: the corp has the marketing power (corpPower bit 0x20) and the
     * user the marketing role (roles bit 1), oldest joinTime first.
     */
    public List<Corp> getCorpListHaveBuyPower() {
        // Example: roles 3 with corpPower 40 passes, since 3 & 1 = 1 and 40 & 32 = 32; roles 2
        // fails the role test whatever corpPower holds.
        final SQLiteDatabase db = getDatabase();
        List<Corp> list = new ArrayList<Corp>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from corp where ((roles & 1) = 1) and ((corpPower & 32) = 32) order by joinTime asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(new Corp(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Quick replies of a corp, the most used first.
     */
    public List<CorpQuicklyReply> getCorpQuicklyReplies(String corpId) {
        // Only corpId, replyId and replyText are copied into each CorpQuicklyReply; frequence is
        // used for ordering but not returned.
        final SQLiteDatabase db = getDatabase();
        List<CorpQuicklyReply> list = new ArrayList<CorpQuicklyReply>();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.quicklyReply.toString(), null, QuicklyReplyColumn.corpId + " = ?",
                    new String[]{corpId}, null, null, QuicklyReplyColumn.frequence + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CorpQuicklyReply reply = new CorpQuicklyReply();
                    reply.setCorpId(cursor.getString(cursor.getColumnIndex(QuicklyReplyColumn.corpId.toString())));
                    reply.setReplyId(cursor.getString(cursor.getColumnIndex(QuicklyReplyColumn.replyId.toString())));
                    reply.setReplyText(cursor.getString(cursor.getColumnIndex(QuicklyReplyColumn.replyText.toString())));
                    list.add(reply);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Ids of the company's corps where the user has the summary (debrief) role, roles bit 32768,
     * oldest joinTime first; the report role is bit 16384 (getCorpIdsHaveCompanyReportPower).
     */
    public List<String> getCorpsHaveCompanyDebriefPower(String companyId) {
        // The company condition is in the join's ON clause, so corps not linked to companyId in
        // c_company never appear, even with bit 32768 set.
        final SQLiteDatabase db = getDatabase();
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "select id from corp join c_company on  c_company.corpId = corp.id and c_company.companyId = ? where ((roles & 32768) = 32768) order by joinTime asc";
            cursor = db.rawQuery(sql, new String[]{companyId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Sum of totalRecharge over all corps.
     */
    public double getSumOfCorpTotalRecharge() {
        // In SQL, sum over no rows is NULL rather than 0; sum starts at 0 and stays 0 when the
        // cursor has no first row.
        final SQLiteDatabase db = getDatabase();
        double sum = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select sum(" + CorpColumn.totalRecharge + ") from " + Table.corp, null);
            if (cursor != null && cursor.moveToFirst()) {
                sum = cursor.getDouble(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sum;
    }

    /**
     * Sets only the balance column of one corp, binding the value as the given string; returns the
     * number of rows updated.
     */
    public long updateBalance(String corpId, String balance) {
        final SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CorpColumn.balance.toString(), balance);
        int isUpdate = db.update(Table.corp.toString(), cv, CorpColumn.id + " = ?", new String[]{corpId});
        closeDatabase();
        return isUpdate;
    }

    /**
     * Sets each corp's members to its number of staff still in it (resignation 0).
     */
    public void updateCorpMembers() {
        // Recomputes members for every corp with a correlated count. Example: a corp with three
        // staff rows, one with resignation 1, gets members 2; a corp with no staff rows gets 0.
        final SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.corp + " set " + CorpColumn.members + " = (select count(*) from "
                + Table.staff + " where " + Table.staff + "." + StaffColumn.corpId + " = " + Table.corp + "."
                + CorpColumn.id + " and " + Table.staff + "." + StaffColumn.resignation + " = 0)");
        closeDatabase();
    }
}
