/*
 * Reads and writes the chat data kept in a local SQLite database: session lists in c_session,
 * c_customerSession and c_workflowSession, messages in c_message, group membership in
 * c_groupSessionStaff (joined to a staff table), group details in c_groupSessionInfo, and a list
 * of sids in c_sessionNoPush. Each public method gets the database from the inherited getDatabase,
 * runs one statement (three for the unread-session lookup), maps cursor rows into Session,
 * ChatMessage, Staff or GroupSessionInfo objects, and then calls closeDatabase. Table and column
 * names come from the nested enums' toString, which returns the constant name, so an enum constant
 * and its schema column must stay spelled alike. Most readers catch exceptions and return what
 * they have, which can be an empty list, null or 0; the short update and delete helpers have no
 * try block, so their exceptions reach the caller.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatGroupSessionStaff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.GroupSessionInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.message.SessionNoPush;
import com.minevex.qiwei.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps no fields of its own. Every method works only through the database that getDatabase hands
 * back and releases it with closeDatabase before returning, so no state carries over from one call
 * to the next.
 */
public class MessageAO extends AccessObject {

    /**
     * The connection goes straight to the AccessObject constructor. Nothing else is set up here.
     */
    public MessageAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    /**
     * Writes one c_session row from the Session with SQLite REPLACE semantics. A row that clashes
     * with a unique or primary key is deleted and a new one inserted, rather than updated in
     * place. sessionStatus is not among the columns written, so a replaced row gets the table's
     * default for it. Returns the new row id, or -1 when the platform reports an insert error.
     */
    public long saveSession(Session sessionInfo) {
        // save session
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        // A negative unread count is clamped on the caller's own Session object, not on a copy.
        // For example, -3 becomes 0 both in the stored row and in the object the caller still
        // holds.
        if (sessionInfo.getNewMsgCount() < 0) {
            sessionInfo.setNewMsgCount(0);
        }
        cv.put(SessionColumn.sid.toString(), sessionInfo.getSid());
        cv.put(SessionColumn.corpId.toString(), sessionInfo.getCorpId());// 根公司标识
        cv.put(SessionColumn.lastContent.toString(), sessionInfo.getLastContent());
        cv.put(SessionColumn.lastMsgType.toString(), sessionInfo.getLastMsgType());
        cv.put(SessionColumn.lastTimestamp.toString(), sessionInfo.getLastTimestamp());
        cv.put(SessionColumn.newMsgCount.toString(), sessionInfo.getNewMsgCount());
        cv.put(SessionColumn.sessionType.toString(), sessionInfo.getSessionType());
        cv.put(SessionColumn.title.toString(), sessionInfo.getTitle());
        cv.put(SessionColumn.isSticky.toString(), sessionInfo.getIsSticky());
        cv.put(SessionColumn.logoUrl.toString(), sessionInfo.getLogoUrl());
        // replace behaves like INSERT OR REPLACE. The database is released right after, whether
        // the returned row id is valid or -1.
        long rowId = db.replace(Table.c_session.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * Builds an UPDATE that sets only the columns whose argument carries a value. For the int and
     * long arguments, -1 means leave the column unchanged; for the strings, null or "" means the
     * same. Placeholders and bind values are gathered side by side, and sid is appended last for
     * the WHERE clause. Any exception is caught and dropped, and the database is released in
     * finally.
     */
    public void updateSession(String sid, int messageCount, int msgType, String msgContent,
                              String title, long timestamp, int sessionStatus, int sticky, String logoUrl) {
        SQLiteDatabase db = getDatabase();
        try {
            String sqlStr = "update " + Table.c_session.toString() + " set ";
            List<String> strList = new ArrayList<String>();
            // Each if-block appends its clause and its bind value together. Keep that pairing and
            // keep the blocks' order as they are, because execSQL binds values by position: value
            // n fills the n-th question mark.
            if (messageCount != -1) {
                sqlStr += SessionColumn.newMsgCount.toString() + " =? ,";
                strList.add(String.valueOf(messageCount));
            }
            if (msgType != -1) {
                sqlStr += SessionColumn.lastMsgType.toString() + " =? ,";
                strList.add(String.valueOf(msgType));
            }
            // An empty string can never clear lastContent or title through this method, because
            // both null and "" mean skip the column.
            if (msgContent != null && !msgContent.equals("")) {
                sqlStr += SessionColumn.lastContent.toString() + " =? ,";
                strList.add(msgContent);
            }
            if (title != null && !title.equals("")) {
                sqlStr += SessionColumn.title.toString() + " =? ,";
                strList.add(title);
            }
            if (timestamp != -1) {
                sqlStr += SessionColumn.lastTimestamp.toString() + " =? ,";
                strList.add(String.valueOf(timestamp));
            }
            if (sessionStatus != -1) {
                sqlStr += SessionColumn.sessionStatus.toString() + " =? ,";
                strList.add(String.valueOf(sessionStatus));
            }
            if (sticky != -1) {
                sqlStr += SessionColumn.isSticky.toString() + " = ?,";
                strList.add(String.valueOf(sticky));
            }
            // TextUtils.isEmpty treats null and "" alike, the same as the explicit checks used for
            // the other strings above.
            if (!TextUtils.isEmpty(logoUrl)) {
                sqlStr += SessionColumn.logoUrl.toString() + " = ?,";
                strList.add(logoUrl);
            }
            // Cuts the final comma off the last SET clause. Worked through with only
            // messageCount=2 and sticky=1: "update c_session set newMsgCount =? ,isSticky = ?,"
            // loses its trailing comma, then " where sid =?" is appended. The bind values become
            // ["2", "1", sid].
            sqlStr = sqlStr.substring(0, sqlStr.length() - 1);
            sqlStr += " where " + SessionColumn.sid.toString() + " =?";
            strList.add(sid);
            // Numbers are bound as their decimal text, for example timestamp 1700 as "1700". The
            // stored form then follows the column's declared type affinity in SQLite.
            db.execSQL(sqlStr, strList.toArray());
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
    }


    /**
     * Lists the c_session rows whose isSticky is 0 or more. A negative isSticky, or a NULL one,
     * fails the >= 0 test, so those rows are left out. The order puts higher isSticky first and
     * then the newest lastTimestamp first.
     */
    public List<Session> getAllSession() {
        List<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            // Example: rows with isSticky 3, 0, 1 come back in the order 3, 1, 0. Rows that tie on
            // isSticky are ordered by lastTimestamp, newest first.
            cursor = db.rawQuery("select * from c_session  where isSticky >= 0 order by isSticky desc, lastTimestamp desc", null);
            // moveToFirst returns false for an empty result. An empty table therefore gives an
            // empty list, never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    // Each column is found by its enum constant's name, so these names must match
                    // the table's column names exactly. Every row is mapped into a new Session
                    // before it is added to the list.
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn.corpId.toString())));// 跟公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn.title.toString())));
                    session.setLogoUrl(cursor.getString(cursor.getColumnIndex(SessionColumn.logoUrl.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(SessionColumn.isSticky.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            // Runs on both the success and the exception path. The cursor is closed first, then
            // the database is released.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // Exceptions were discarded above, so a failing query only shows up as a shorter or empty
        // list. The caller cannot tell it apart from having no data.
        return list;
    }


    /**
     * Gathers unread sessions from three tables in turn: c_session (sessionType 0, 1 or 9 only),
     * then c_customerSession, then c_workflowSession. In each table a row must have sessionStatus
     * 0, newMsgCount above 0 and a sid different from the argument. Rows are appended table by
     * table, so the list is sorted by lastTimestamp within each block but not across the three
     * blocks.
     */
    public List<Session> getUnReadSessionForStaffOrGroup(String sid) {
        List<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from c_session  " +
                    " where (sessionType = 0 or sessionType = 1 or sessionType = 9) and sessionStatus = 0  and newMsgCount > 0 and  sid !=? " +
                    " order by lastTimestamp desc";
            // The sid to exclude is bound as a parameter. Rows whose sid equals it are dropped
            // from this table and from the two queries below.
            cursor = db.rawQuery(sql, new String[]{sid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn.corpId.toString())));// 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(SessionColumn.isSticky.toString())));
                    session.setLogoUrl(cursor.getString(cursor.getColumnIndex(SessionColumn.logoUrl.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        // The database is fetched again because the finally block above already called
        // closeDatabase. Each of the three passes has its own getDatabase and closeDatabase pair.
        db = getDatabase();
        try {
            String sql = "select * from c_customerSession  " +
                    " where  sessionStatus = 0  and newMsgCount > 0 and  sid !=? " +
                    " order by lastTimestamp desc";
            cursor = db.rawQuery(sql, new String[]{sid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // c_customerSession rows are read through CustomerSessionColumn names and no
                    // logoUrl is set on them. These Session objects keep whatever logoUrl value a
                    // new Session starts with.
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(CustomerSessionColumn.corpId.toString())));// 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(CustomerSessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(CustomerSessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(CustomerSessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(CustomerSessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(CustomerSessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(CustomerSessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(CustomerSessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(CustomerSessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(CustomerSessionColumn.isSticky.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        // Third pass, over c_workflowSession, mapped the same way. Only the c_session pass filters
        // on sessionType; the customer and workflow passes do not.
        db = getDatabase();
        try {
            String sql = "select * from c_workflowSession  " +
                    " where  sessionStatus = 0  and newMsgCount > 0 and  sid !=? " +
                    " order by lastTimestamp desc";
            cursor = db.rawQuery(sql, new String[]{sid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.corpId.toString())));// 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(WorkflowSessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.isSticky.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // Each pass has its own try block, so an exception in one pass stops only that pass. The
        // later passes still run and add their rows to the same list.
        return list;
    }


    /**
     * Looks up one c_session row by sid and sessionType, with the int bound as its decimal text.
     * Returns null when no row matches or when the query throws. If several rows match, only the
     * first one the cursor returns is mapped.
     */
    public Session getSessionBySidAndSessionType(String sid, int sessionType) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        Session session = null;
        try {
            String sqlWhere = SessionColumn.sid.toString() + " = ? and " + SessionColumn.sessionType
                    .toString() + " = ?";
            // Passing null for the column list selects every column, the same as select *. The two
            // trailing nulls mean no GROUP BY, no HAVING and no ORDER BY.
            cursor = db.query(Table.c_session.toString(), null, sqlWhere, new String[]{sid,
                    sessionType + ""}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                session = new Session();
                session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn.corpId.toString())));// 根公司标识
                session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn.lastContent.toString())));
                session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn.lastMsgType.toString())));
                session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn.lastTimestamp.toString())));
                session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn.newMsgCount.toString())));
                session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionStatus.toString())));
                session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionType.toString())));
                session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn.title.toString())));
                session.setIsSticky(cursor.getInt(cursor.getColumnIndex(SessionColumn
                        .isSticky.toString())));
                session.setLogoUrl(cursor.getString(cursor.getColumnIndex(SessionColumn
                        .logoUrl.toString())));
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return session;
    }


    /**
     * 获取单个公司里群组会话组件
     *
     * @return
     */
    public List<Session> getGroupSessionsByCorpId(String corpId) {
        // An inner join with c_groupSessionInfo on sid keeps only sessions that have an info row.
        // Of those, it keeps the given corp's rows with group status 0 and sessionType 1. The join
        // condition makes sid equal in both tables, and the corpId filter reads c_session.corpId.
        List<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from c_session " +
                    " join c_groupSessionInfo on c_session.sid = c_groupSessionInfo.sid " +
                    " where c_session.corpId = ? and c_groupSessionInfo.status = 0 " +
                    " and c_session.sessionType = 1";
            cursor = db.rawQuery(sql, new String[]{corpId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn.corpId.toString()))); // 跟公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(SessionColumn.isSticky.toString())));
                    session.setLogoUrl(cursor.getString(cursor.getColumnIndex(SessionColumn.logoUrl.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }


    /**
     * 根据corpId查找session
     *
     * @param corpId
     * @return
     */

    public List<Session> getSessionsByCorpId(String corpId) {
        // Returns every c_session row of the corp, with no filter on type or status. There is no
        // ORDER BY, so rows come back in whatever order SQLite produces.
        List<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from c_session  " +
                    " where c_session.corpId = ? ";
            cursor = db.rawQuery(sql, new String[]{corpId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn.corpId.toString()))); // 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(SessionColumn.isSticky.toString())));
                    session.setLogoUrl(cursor.getString(cursor.getColumnIndex(SessionColumn.logoUrl.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 根据会话id、corpId统计聊天组成员数
     *
     * @param sid
     * @param corpId
     * @return
     */
    public int getGroupSessionCount(String sid, String corpId) {
        // Counts the group's members in c_groupSessionStaff whose staffId joins to a staff row of
        // the given corpId. Members with no staff row, or whose staff row belongs to another corp,
        // are not counted. Returns 0 when the query throws.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) from c_groupSessionStaff AS g JOIN staff AS s ON g.staffId = s.id " +
                    " WHERE g.sid = ? and s.corpId = ?";
            cursor = db.rawQuery(sql, new String[]{sid, corpId});
            if (cursor != null && cursor.moveToFirst()) {
                // count(*) without GROUP BY always produces exactly one row. moveToFirst therefore
                // succeeds whenever the query itself runs.
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }

    /**
     * 根据sid和sessionType删除session
     *
     * @param sid
     */
    public void deleteSessionBySidAndSessionType(String sid, int sessionType) {
        // Deletes the c_session rows matching both sid and sessionType. The enum constant is
        // concatenated into the clause directly, which relies on its toString returning the bare
        // name "sessionType". Failures are printed, not rethrown.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            db.delete(Table.c_session.toString(), SessionColumn.sid.toString() + "= ? and " + SessionColumn.sessionType + " = ? ", new String[]{sid, sessionType + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * Deletes every c_session row with this sid, whatever its sessionType, whereas
     * deleteSessionBySidAndSessionType also requires the type to match.
     */
    public void deleteColumnSessionBySid(String sid) {
        SQLiteDatabase db = getDatabase();
        try {
            db.delete(Table.c_session.toString(), SessionColumn.sid.toString() + "= ? ", new String[]{sid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * 根据corpId删除群聊session
     *
     * @param corpId
     */
    public void deleteSessionByCorpId(String corpId) {
        // Only the corp's sessionType 1 rows are removed. Its other sessions stay in c_session.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            db.delete(Table.c_session.toString(), SessionColumn.corpId.toString() + "= ? " +
                    "and " + SessionColumn.sessionType + " = 1", new String[]{corpId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }


    /**
     * 得到未读的工作流审批session
     *
     * @return
     */

    public List<String> getAllUnReadWorkflowSession() {
        // Returns the distinct sids in c_workflowSession that have newMsgCount above 0, across all
        // corps. Only the sid strings are read; the ORDER BY sorts them by lastTimestamp, newest
        // first.
        List<String> sids = new ArrayList<String>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select distinct sid from c_workflowSession  " +
                    " where newMsgCount > 0 " +
                    " order by lastTimestamp desc";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String sid = cursor.getString(0);
                    sids.add(sid);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sids;
    }

    /**
     * Reads only the sid of each sessionType 0 row in c_session, ordered by sid descending. Every
     * other field of the returned Session objects is left unset.
     */
    public List<Session> getAllSingleSessionForDelete() {
        List<Session> sessions = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = SessionColumn.sessionType.toString() + " = 0";
            // In this eight-argument query, the final null is the LIMIT, so all matching rows are
            // returned.
            cursor = db.query(Table.c_session.toString(), null, sqlWhere, null, null, null, "sid desc", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                    sessions.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sessions;
    }

    /**
     * Column names of c_session. Each constant's toString is pasted into SQL text and used as a
     * ContentValues key. Renaming a constant therefore changes the column the code addresses.
     */
    public enum SessionColumn {
        sid, title, newMsgCount, lastMsgType, lastContent, sessionType, lastTimestamp, corpId, sessionStatus, isSticky, logoUrl,
    }

// ---------------------------------------------------------

    public enum CustomerSessionColumn {
        /**
         * Same names as SessionColumn minus logoUrl. The readers of c_customerSession use these
         * names, which is why they set no logoUrl.
         */
        sid, title, newMsgCount, lastMsgType, lastContent, sessionType, lastTimestamp, corpId, sessionStatus, isSticky,
    }

// ---------------------------------------------------------

    public enum WorkflowSessionColumn {
        /**
         * Column names of c_workflowSession, also without logoUrl. The spellings match
         * SessionColumn, so the two enums can be swapped wherever the text is all that matters, as
         * saveWorkflowSession does.
         */
        sid, title, newMsgCount, lastMsgType, lastContent, sessionType, lastTimestamp, corpId, sessionStatus, isSticky,
    }
// ---------------------------------------------------------

    public enum MessageColumn {
        /**
         * Column names of c_message. The update and delete helpers mostly find a row by uuid
         * together with suuid; getMessageByUuidAndSid uses uuid with sid, and
         * updateVoiceMessageReaded uses uid with suuid.
         */
        uuid, suuid, sid, uid, uName, direction, msgType, content, localPath, status, timestamp, corpId, chatType, originImageUrl, originImageSize, hasLocation, latitude, longitude, address, checkSum
    }


    public enum Table {
        /**
         * Table names used to build SQL. Several raw queries also spell table names as literals,
         * such as c_session, c_customerSession, c_groupsessionstaff and staff. Those literals do
         * not follow changes to this enum and must be kept in step by hand.
         */
        c_session, c_message, c_groupSessionStaff, c_groupSessionInfo, c_sessionNoPush, c_customerSession, c_workflowSession
    }


    /**
     * Writes every MessageColumn field of the ChatMessage into c_message with REPLACE semantics.
     * The checksum is taken as its string form from getCheckSumStr. Returns the new row id, or -1
     * when the insert fails.
     */
    public long saveMessage(ChatMessage message) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(MessageColumn.suuid.toString(), message.getSuuid());
        cv.put(MessageColumn.uuid.toString(), message.getUuid());
        cv.put(MessageColumn.sid.toString(), message.getSid());
        cv.put(MessageColumn.content.toString(), message.getContent());
        cv.put(MessageColumn.direction.toString(), message.getDirection());
        cv.put(MessageColumn.localPath.toString(), message.getLocalPath());
        cv.put(MessageColumn.msgType.toString(), message.getMsgType());
        cv.put(MessageColumn.uid.toString(), message.getUid());
        cv.put(MessageColumn.uName.toString(), message.getuName());
        cv.put(MessageColumn.timestamp.toString(), message.getTimestamp());
        cv.put(MessageColumn.status.toString(), message.getStatus());
        cv.put(MessageColumn.corpId.toString(), message.getCorpId());// 根公司标识
        cv.put(MessageColumn.chatType.toString(), message.getChatType());
        cv.put(MessageColumn.originImageUrl.toString(), message.getOriginImageUrl());
        cv.put(MessageColumn.originImageSize.toString(), message.getOriginImageSize());
        cv.put(MessageColumn.hasLocation.toString(), message.getHasLocation());
        cv.put(MessageColumn.latitude.toString(), message.getLatitude());
        cv.put(MessageColumn.longitude.toString(), message.getLongitude());
        cv.put(MessageColumn.address.toString(), message.getAddress());
        cv.put(MessageColumn.checkSum.toString(), message.getCheckSumStr());
        long rowId = db.replace(Table.c_message.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * @param uuid
     * @param suuid
     * @param status
     * @param content
     * @param localPath
     */
    public void updateMessage(String uuid, String suuid, int status, String content, String localPath) {
        // Same pattern as updateSession: status -1 and null or empty strings are left out of the
        // SET list. Rows are matched on uuid and suuid. String.valueOf turns a null uuid or suuid
        // into the four-letter text "null", not SQL NULL, so a null key matches no ordinary row.
        SQLiteDatabase db = getDatabase();
        try {
            String sqlStr = "update " + Table.c_message.toString() + " set ";
            List<String> strList = new ArrayList<String>();
            if (status != -1) {
                sqlStr += MessageColumn.status.toString() + " =? ,";
                strList.add(String.valueOf(status));
            }
            if (content != null && !content.equals("")) {
                sqlStr += MessageColumn.content.toString() + " =? ,";
                strList.add(content);
            }
            if (localPath != null && !localPath.equals("")) {
                sqlStr += MessageColumn.localPath.toString() + " =? ,";
                strList.add(localPath);
            }

            // Cuts the final comma. Example with only status=1: "update c_message set status =? ,"
            // becomes "update c_message set status =? ", and the bind values end up as ["1", uuid,
            // suuid].
            sqlStr = sqlStr.substring(0, sqlStr.length() - 1);

            // This WHERE has no leading space. It relies on the space that each clause leaves
            // before its removed comma, so every SET clause above must keep its " ," ending.
            sqlStr += "where " + MessageColumn.uuid.toString() + " =?  AND " + MessageColumn.suuid.toString() + " =?";
            strList.add(String.valueOf(uuid));
            strList.add(String.valueOf(suuid));

            db.execSQL(sqlStr, strList.toArray());
        } catch (Exception e) {
            // Unlike updateSession, a failure here is printed before being swallowed.
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    /**
     * 根据uuid 和suuid 更新原始图片信息
     *
     * @param uuid
     * @param suuid
     * @param srcUrl
     * @param srcSize
     */
    public void updateMessageOriginalImageInfo(String uuid, String suuid, String srcUrl, String srcSize) {
        // Writes originImageUrl and originImageSize together on the rows matching uuid and suuid;
        // a null argument stores NULL. There is no try block, so an exception from update goes
        // straight to the caller.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MessageColumn.originImageUrl.toString(), srcUrl);
        cv.put(MessageColumn.originImageSize.toString(), srcSize);
        db.update(Table.c_message.toString(), cv, MessageColumn.uuid.toString() + " = ?  AND " +
                MessageColumn.suuid.toString() + " = ?", new String[]{String
                .valueOf(uuid), String.valueOf(suuid)});
        closeDatabase();
    }

    /**
     * 更新消息时间戳
     *
     * @param uuid
     * @param suuid
     * @param timestamp
     */
    public void updateMessageTimestamp(String uuid, String suuid, long timestamp) {
        // Replaces only the timestamp of the message found by uuid and suuid. Because the earlier,
        // later and latest lookups sort on timestamp, changing it also moves the message's
        // position in their results.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MessageColumn.timestamp.toString(), timestamp);
        db.update(Table.c_message.toString(), cv, MessageColumn.uuid.toString() + " = ?  AND " +
                MessageColumn.suuid.toString() + " = ?", new String[]{String
                .valueOf(uuid), String.valueOf(suuid)});
        closeDatabase();
    }

    /**
     * Each value is put only when StringUtils.isEmpty reports it non-empty. An empty argument
     * therefore leaves the stored address or checksum as it was, instead of clearing it.
     */
    public void updateMessageAddressAndCheck(String uuid, String suuid,
                                             String address, String checkSumStr) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        if (!StringUtils.isEmpty(address)) {
            cv.put(MessageColumn.address.toString(), address);
        }
        if (!StringUtils.isEmpty(checkSumStr)) {
            cv.put(MessageColumn.checkSum.toString(), checkSumStr);
        }
        db.update(Table.c_message.toString(), cv, MessageColumn.uuid.toString() + " = ?  AND " +
                MessageColumn.suuid.toString() + " = ?", new String[]{String
                .valueOf(uuid), String.valueOf(suuid)});
        closeDatabase();
    }

    /**
     * Sets only originImageUrl and leaves originImageSize untouched, unlike
     * updateMessageOriginalImageInfo. A null argument stores NULL.
     */
    public void updateMessageOriginImageUrl(String uuid, String suuid, String origiImageUrl) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MessageColumn.originImageUrl.toString(), origiImageUrl);

        db.update(Table.c_message.toString(), cv, MessageColumn.uuid.toString() + " = ?  AND " +
                MessageColumn.suuid.toString() + " = ?", new String[]{String
                .valueOf(uuid), String.valueOf(suuid)});
        closeDatabase();
    }

    /**
     * 获取会话最新的15条消息
     *
     * @param sessionId
     * @return
     */
    public List<ChatMessage> getLatestThirtyMessageBySidAndCorpId(String sessionId, String
            corpId) {
        // Reads at most 15 messages of one session and corp. It takes the newest timestamps first,
        // with uuid ascending to break ties, then re-sorts them in memory into ascending timestamp
        // order. Exceptions are printed, and whatever rows were read before the failure are still
        // sorted and returned.
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = MessageColumn.sid.toString() + " = ? and " + MessageColumn.corpId +
                    " = ?";
            // LIMIT "15" is applied after the ORDER BY. With 40 stored messages, the 15 newest are
            // returned and the 25 older ones are never read.
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{sessionId,
                    corpId}, null, null, "timestamp desc,uuid asc", "15");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messageList.add(message);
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

        // Reverses the query's descending order: timestamp ascending, with ties broken by uuid
        // through String.compareTo. Example: the query yields 300/b, 200/a, 200/c, and the sort
        // produces 200/a, 200/c, 300/b.
        if (messageList.size() > 0) {
            Collections.sort(messageList, new Comparator<ChatMessage>() {

                @Override
                public int compare(ChatMessage message1, ChatMessage message2) {
                    // The comparator uses > and < instead of subtracting the longs. Subtracting
                    // and casting to int could give the wrong sign for timestamps far apart.
                    return (message1.getTimestamp() > message2.getTimestamp() ? 1 : (message1
                            .getTimestamp() < message2.getTimestamp() ? -1 : (message1.getUuid()
                            .compareTo(message2.getUuid()))));
                }
            });
        }
        return messageList;
    }

    /**
     * Finds every c_message row of msgType 4 whose content equals the argument exactly, across all
     * sessions and corps, ordered by sid. Exceptions are discarded, so a failure yields the rows
     * read so far.
     */
    public List<ChatMessage> getWorkFlowMessageByContent(String content) {
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from c_message where content = ? and  msgType = 4 order by sid";
            cursor = db.rawQuery(sql, new String[]{content});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messageList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return messageList;
    }

    /**
     * Same as getWorkFlowMessageByContent, but only rows with status 0 qualify. Rows are grouped
     * by sid through the ORDER BY, and every column is mapped into a full ChatMessage.
     */
    public List<ChatMessage> getUnReadWorkFlowMessageByContent(String content) {
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from c_message where content = ? and status = 0 and msgType = " +
                    "4 order by sid";
            cursor = db.rawQuery(sql, new String[]{content});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messageList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return messageList;
    }


    /**
     * Returns every message of the session and corp newer than lasttimeStamp, oldest first, with
     * suuid ascending breaking ties. The comparison is strict, so a message stamped exactly at the
     * bound is left out. There is no limit, and no re-sort is needed because the query already
     * sorts ascending.
     */
    public List<ChatMessage> getLaterMessageBySidAndCorpId(String sessionId, long lasttimeStamp, String corpId) {
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = MessageColumn.sid.toString() + " =?  AND " + MessageColumn
                    .timestamp.toString() + " > ? and " + MessageColumn.corpId + "= ?";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]
                    {sessionId, String.valueOf(lasttimeStamp), corpId}, null, null, "timestamp " +
                    "asc, suuid asc", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messageList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return messageList;
    }

    /**
     * 获取早些入库的聊天消息
     *
     * @param sessionId
     * @param lasttimeStamp
     * @return
     */
    public List<ChatMessage> getEarlierMessageBySidAndCorpId(String sessionId, long
            lasttimeStamp, String corpId) {
        // Pages backwards through history. It reads up to 15 messages strictly older than
        // lasttimeStamp, newest first, then sorts them ascending. Example: with messages at 500,
        // 480 and 470 and lasttimeStamp 500, the result is 470, 480; calling again with 470 gives
        // the next older page. Any other message stamped exactly at the bound is skipped by the
        // strict <.
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = MessageColumn.sid.toString() + " = ?  AND " + MessageColumn
                    .timestamp.toString() + " < ?  and " + MessageColumn.corpId + "= ?";
            // The descending ORDER BY together with LIMIT 15 picks the 15 messages closest to the
            // boundary, not the 15 oldest in the session.
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]
                    {sessionId, String.valueOf(lasttimeStamp), corpId}, null, null, "timestamp " +
                    "desc,uuid asc", "15");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messageList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        // Same comparator as in getLatestThirtyMessageBySidAndCorpId, so a page returned here
        // joins onto that method's first page in the same ascending order.
        if (messageList.size() > 0) {
            Collections.sort(messageList, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage message1, ChatMessage message2) {
                    return (message1.getTimestamp() > message2.getTimestamp() ? 1 : (message1
                            .getTimestamp() < message2.getTimestamp() ? -1 : (message1.getUuid()
                            .compareTo(message2.getUuid()))));
                }

            });
        }

        return messageList;
    }

    /**
     * Removes all of the session's messages within one corp. The c_session row and its counters
     * are left untouched.
     */
    public void deleteSessionMessageBySidAndCorpId(String sid, String corpId) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("delete from " + Table.c_message.toString() + " where " + MessageColumn.sid
                .toString() + " =? and " + MessageColumn.corpId + " = ? ", new Object[]{sid,
                corpId});
        closeDatabase();
    }

    /**
     * Deletes every message of the corp with this chatType, across all of its sessions. chatType
     * is bound as its decimal text.
     */
    public void deleteSessionMessageByCorpIdAndChatType(String corpId, int chatType) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("delete from " + Table.c_message.toString() + " where " + MessageColumn
                .corpId + " = ? and " + MessageColumn.chatType + " = ? ", new Object[]{corpId,
                chatType + ""});
        closeDatabase();
    }

    /**
     * @param sid
     */
    public int getMessageCountOfSessionBySid(String sid) {
        // Counts c_message rows by sid alone, across all corps. Unlike most readers here, it does
        // not swallow failures: rawQuery runs outside any try, and an exception while reading the
        // cursor is rethrown after cleanup.
        int count = 0;
        SQLiteDatabase db = getDatabase();
        String sql = "select count(*) from " + Table.c_message + " where " + MessageColumn.sid +
                " = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{sid});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                // Cleanup is done here because there is no finally block. The normal path closes
                // the same cursor and database again below.
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
                // Rethrowing a caught Throwable compiles because the try body can throw only
                // unchecked exceptions, which Java's precise rethrow rule accepts without a throws
                // clause.
                throw e;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();
        return count;
    }

    /**
     * Loads every message of the session and corp with no limit, newest first from SQLite, then
     * sorts them ascending by timestamp only.
     */
    public List<ChatMessage> getMessagesBySessionIdAndCorpId(String sessionId, String corpId) {
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = MessageColumn.sid.toString() + " =? and " + MessageColumn.corpId +
                    " = ? ";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{sessionId,
                    corpId}, null, null, "timestamp desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messageList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // Collections.sort is stable. Messages with equal timestamps therefore keep their query
        // order, which is unspecified here because the query breaks no ties.
        if (messageList.size() > 0) {
            Collections.sort(messageList, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage message1, ChatMessage message2) {
                    return (message1.getTimestamp() > message2.getTimestamp() ? 1 : (message1
                            .getTimestamp() < message2.getTimestamp() ? -1 : 0));
                }
            });
        }
        return messageList;
    }

    /**
     * @param sid
     * @param msgCount
     * @param sessionType
     */
    public void updateSessionNewMessageCountBySidAndSessionType(String sid, int msgCount, int
            sessionType) {
        // Negative counts are stored as 0. For example, -2 stores 0, and 4 stays 4.
        msgCount = msgCount < 0 ? 0 : msgCount;
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SessionColumn.newMsgCount.toString(), msgCount);
        // toLowerCase leaves "c_session" unchanged. Table names are compared case-insensitively by
        // SQLite in any case.
        db.update(Table.c_session.toString().toLowerCase(), cv, SessionColumn.sid + " = ? and " +
                SessionColumn.sessionType + " = ? ", new String[]{sid, sessionType + ""});
        closeDatabase();
    }


    /**
     * Counts the session's messages in the corp that have msgType 3 or 33, status 0 and direction
     * 1. Returns 0 when the query fails.
     */
    public int getSessionVoiceNotReadCountBySidAndCorpId(String sessionId, String corpId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            // The two msgType tests are parenthesised because AND binds tighter than OR. Without
            // the parentheses, every msgType 33 row with status 0 and direction 1 in that corp
            // would be counted, whatever its sid.
            String sql = "select count(*) from " + Table.c_message + " where " + MessageColumn
                    .sid.toString() + " = ? AND (" + MessageColumn.msgType
                    .toString() + " = 3  OR " + MessageColumn.msgType.toString() + " = 33) AND " +
                    MessageColumn.status + "= 0 AND " + MessageColumn.direction + " = 1 and " +
                    MessageColumn.corpId + " = ? ";
            cursor = db.rawQuery(sql, new String[]{sessionId, corpId});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }


    /**
     * Counts the session's msgType 4 messages in the corp that have status 0 and direction 1.
     * Returns 0 on failure.
     */
    public int getSessionWorkflowNotReadCount(String sessionId, String corpId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) from " + Table.c_message + " where " + MessageColumn.sid
                    .toString() + " =? AND " + MessageColumn.msgType.toString() + " = 4  " + "AND " +
                    MessageColumn.status + "= 0 AND " + MessageColumn.direction + "= 1 and " + MessageColumn.corpId + " = ? ";
            cursor = db.rawQuery(sql, new String[]{sessionId, corpId});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return count;
    }


    /**
     * Column names of c_groupSessionStaff. A group member is identified by sid and staffId
     * together.
     */
    public enum GroupSessionStaffsColumn {
        sid, staffId, staffName
    }

    /**
     * Stores one membership row with REPLACE semantics. Saving the same member again replaces the
     * row only if the table declares a unique key covering it; otherwise a second row is added.
     */
    public long saveGroupSessionStaff(ChatGroupSessionStaff groupSessionStaffInfo) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(GroupSessionStaffsColumn.sid.toString(), groupSessionStaffInfo.getSid());
        cv.put(GroupSessionStaffsColumn.staffId.toString(), groupSessionStaffInfo.getStaffId());
        cv.put(GroupSessionStaffsColumn.staffName.toString(), groupSessionStaffInfo.getStaffName());
        long rowId = db.replace(Table.c_groupSessionStaff.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * Removes a single member from a single group. sid and staffId are bound in the same order as
     * they appear in the WHERE.
     */
    public void deleteGroupSessionStaff(String sid, String staffId) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("delete  from " + Table.c_groupSessionStaff.toString() + "  where " +
                GroupSessionStaffsColumn.sid.toString() + "=?  AND " +
                GroupSessionStaffsColumn.staffId.toString() + " =? ", new
                Object[]{sid, staffId});
        closeDatabase();
    }

    /**
     * Removes the staff member from every group whose sid appears among the corp's c_session rows.
     * A group with no c_session row in that corp is not touched. The lowercase table name still
     * works because SQLite ignores case in table names.
     */
    public void deleteGroupSessionStaffOfCorp(String staffId, String corpId) {
        SQLiteDatabase db = getDatabase();

        String sql = "delete from c_groupsessionstaff where sid in (select sid from c_session  where  c_session.corpId = ?) and  staffId = ?";
        db.execSQL(sql, new Object[]{corpId, staffId});
        closeDatabase();
    }

    /**
     * Returns true when at least one membership row for sid and staffId exists. It starts as false
     * and keeps that value if the query throws, so the boxed Boolean returned is never null.
     */
    public Boolean existGroupSessionStaff(String sid, String staffId) {
        Boolean isExist = false;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = GroupSessionStaffsColumn.sid.toString() + "=?  AND " +
                    GroupSessionStaffsColumn.staffId.toString() + "=? ";
            cursor = db.query(Table.c_groupSessionStaff.toString(), null, sqlWhere, new
                    String[]{sid, staffId}, null, null, null, null);
            // moveToFirst returns false for an empty result, which is exactly the answer "not a
            // member".
            isExist = cursor.moveToFirst();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return isExist;
    }

    /**
     * Joins membership rows to staff on staffId = id and maps each selected column into a Staff
     * object. Only members that have a staff row in the given corp appear in the result.
     */
    public List<Staff> getAllStaffsOfGroupSession(String sid, String corpId) {

        List<Staff> groupSessionStaffs = new ArrayList<Staff>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            // The columns are listed explicitly. SQLite names the selected s.name, s.phone and
            // s.state columns as just name, phone and state, which is why the getColumnIndex
            // lookups below use the bare names.
            String sql = "SELECT staffId,corpId,s.name,pinyin,shortPinyin,gender,work,email," +
                    "signature,vpmn,logoUrl,s.phone, s.state   "
                    + " FROM c_groupSessionStaff AS g JOIN staff AS s ON g.staffId = s.id " +
                    " WHERE g.sid = ? and s.corpId = ?";
            cursor = db.rawQuery(sql, new String[]{sid, corpId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();
                    // staffId comes from c_groupSessionStaff and equals s.id because of the join
                    // condition.
                    staff.setId(cursor.getString(cursor.getColumnIndex("staffId")));// 员工Id
                    staff.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));// 根公司标识
                    staff.setName(cursor.getString(cursor.getColumnIndex("name")));// 员工姓名
                    staff.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    staff.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    staff.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    staff.setVpmn(cursor.getString(cursor.getColumnIndex("vpmn")));
                    staff.setWork(cursor.getString(cursor.getColumnIndex("work")));
                    staff.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                    staff.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                    staff.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                    staff.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    staff.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    groupSessionStaffs.add(staff);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return groupSessionStaffs;
    }

    /**
     * 获取群成员除了自己之外的成员
     *
     * @param sid
     * @param corpId
     * @param myselfid
     * @return
     */
    public List<Staff> getAllStaffsOfGroupSession(String sid, String corpId, String myselfid) {

        // Same join and mapping as the two-argument version, with an extra condition that drops
        // the membership row whose staffId equals myselfid.
        List<Staff> groupSessionStaffs = new ArrayList<Staff>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT staffId,corpId,s.name,pinyin,shortPinyin,gender,work,email," +
                    "signature,vpmn,logoUrl,s.phone, s.state   "
                    + " FROM c_groupSessionStaff AS g JOIN staff AS s ON g.staffId = s.id " +
                    " WHERE g.sid = ? and s.corpId = ? and g.staffId != ?";
            // Arguments are bound in placeholder order: sid, corpId, then the id to exclude.
            cursor = db.rawQuery(sql, new String[]{sid, corpId, myselfid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Staff staff = new Staff();
                    staff.setId(cursor.getString(cursor.getColumnIndex("staffId")));// 员工Id
                    staff.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));// 根公司标识
                    staff.setName(cursor.getString(cursor.getColumnIndex("name")));// 员工姓名
                    staff.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    staff.setPinyin2(cursor.getString(cursor.getColumnIndex("pinyin")));
                    staff.setShortPinyin(cursor.getString(cursor.getColumnIndex("shortPinyin")));
                    staff.setVpmn(cursor.getString(cursor.getColumnIndex("vpmn")));
                    staff.setWork(cursor.getString(cursor.getColumnIndex("work")));
                    staff.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoUrl")));
                    staff.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                    staff.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                    staff.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    staff.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    groupSessionStaffs.add(staff);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return groupSessionStaffs;
    }

    /**
     * 根据会话id删除群成员列表
     *
     * @param sid
     */
    public void deleteSessionGroupStaffs(String sid) {
        // Deletes all membership rows of the group. The c_groupSessionInfo row and any c_session
        // row stay.
        SQLiteDatabase db = getDatabase();
        db.execSQL("delete  from  " + Table.c_groupSessionStaff.toString() + " where  " +
                GroupSessionStaffsColumn.sid.toString() + " =? ", new Object[]{sid});
        closeDatabase();
    }

    /**
     * Sets newMsgCount to 0 on every c_session row with this sid, whatever its sessionType or
     * corp.
     */
    public void setSessionMsgCountZero(String sid) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.c_session.toString() + " set newMsgCount= 0 where " +
                SessionColumn.sid.toString() + " =?", new Object[]{sid});
        closeDatabase();
    }


    /**
     * The WHERE names suuid before uuid, and the argument array follows that same order. Swapping
     * one without the other would match nothing.
     */
    public void deleteMessage(String uuid, String suuid) {
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_message.toString(), MessageColumn.suuid + " = ? and " + MessageColumn.uuid + " = ? ", new String[]{String.valueOf(suuid), String.valueOf(uuid)});
        closeDatabase();
    }

    /**
     * Returns the newest message of the session in the corp, or null when there is none or the
     * query fails.
     */
    public ChatMessage getLatestMessageBySidAndCorpId(String sid, String corpId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ChatMessage message = null;
        try {

            String sqlWhere = MessageColumn.sid + " = ? and " + MessageColumn.corpId + " = ?";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{sid, corpId}, null, null, "timestamp desc", "1");
            if (cursor != null && cursor.moveToFirst()) {
                // With LIMIT 1 this do-while runs once. Without the limit, each later row would
                // overwrite message, and the oldest row would win.
                do {
                    message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn.content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn.direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn.localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn.sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn.msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn.status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn.suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn.timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn.uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn.uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn.uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn.corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn.chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn.originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn.originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn.hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn.latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn.longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn.address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn.checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return message;
    }

    /**
     * Sets sessionStatus on every c_session row with this sid. getUnReadSessionForStaffOrGroup
     * only reports rows whose status is 0.
     */
    public void updateSessionStatus(int status, String sid) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SessionColumn.sessionStatus.toString(), status);
        db.update(Table.c_session.toString(), cv, SessionColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }

    /**
     * Overwrites the title on every c_session row with the sid. A null title stores NULL, unlike
     * updateSession, which skips null and empty titles.
     */
    public void updateSessionTitle(String title, String sid) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SessionColumn.title.toString(), title);
        db.update(Table.c_session.toString(), cv, SessionColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }


    /**
     * Sets lastTimestamp on every c_session row with this sid, whatever its type. getAllSession
     * and the other readers sort on this column.
     */
    public void updateSessionTimestamp(long timestamp, String sid) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SessionColumn.lastTimestamp.toString(), timestamp);
        db.update(Table.c_session.toString(), cv, SessionColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }

    /**
     * 更新会话时间戳,
     *
     * @param timestamp
     * @param sid
     * @param sessionType
     */
    public void updateSessionTimestamp(long timestamp, String sid, int sessionType) {
        // Only a positive sessionType narrows the update to that type. A sessionType of 0 or below
        // falls back to the two-argument overload, which updates every row with the sid. Example:
        // type 1 changes only the sid's type-1 row, while type 0 changes all of its rows.
        if (sessionType > 0) {
            SQLiteDatabase db = getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(SessionColumn.lastTimestamp.toString(), timestamp);
            db.update(Table.c_session.toString(), cv, SessionColumn.sid + " = ? AND " +
                            SessionColumn.sessionType + " = ? ",
                    new String[]{sid, sessionType + ""});
            closeDatabase();
        } else {
            updateSessionTimestamp(timestamp, sid);
        }
    }

    /**
     * Sets status 1 on the rows matched by uid together with suuid. The suuid goes through
     * String.valueOf, so a null becomes the text "null".
     */
    public void updateVoiceMessageReaded(String uid, String suuid) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MessageColumn.status.toString(), 1);
        db.update(Table.c_message.toString(), cv, MessageColumn.uid + " = ? and " + MessageColumn
                .suuid + " = ? ", new String[]{uid, String.valueOf(suuid)});
        closeDatabase();

    }

    /**
     * Returns every msgType 4 message of the sid across all corps. A bare ORDER BY timestamp sorts
     * ascending, so they come back oldest first.
     */
    public List<ChatMessage> getAllWorkFlowMessagesBySid(String sid) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            String sqlWhere = MessageColumn.sid.toString() + " = ? and " + MessageColumn
                    .msgType + " = 4";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{sid},
                    null, null, "timestamp", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messages.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return messages;
    }

    /**
     * Returns the session's messages in the corp whose msgType is 2, 32, 35 or 5, oldest first.
     */
    public List<ChatMessage> getAllImageMessagesBySidAndCorpId(String sid, String corpId) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            // The msgType alternatives sit inside one parenthesised OR group, so both the sid and
            // the corpId conditions apply to each of them.
            String sqlWhere = MessageColumn.sid.toString() + " = ? and (" + MessageColumn
                    .msgType + " = 2 or " + MessageColumn.msgType + " = 32 or " +
                    MessageColumn.msgType + " = 35 or " + MessageColumn.msgType + " = 5) and " + MessageColumn.corpId + " = ?";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{sid, corpId}, null, null, "timestamp", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                            .timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                            .hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                            .address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                            .checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);
                    messages.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return messages;
    }

    /**
     * Returns the corp's c_session rows, newest lastTimestamp first. Any row whose sid is the
     * literal string "48" is left out.
     */
    public List<Session> getCorpSessions(String corpId) {
        List<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.c_session.toString(), null, SessionColumn.corpId + " = ? ", new String[]{corpId}, null, null, SessionColumn.lastTimestamp.toString() + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn.corpId.toString())));// 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(SessionColumn.isSticky.toString())));
                    session.setLogoUrl(cursor.getString(cursor.getColumnIndex(SessionColumn.logoUrl.toString())));
                    // The exclusion happens in Java after the row has been mapped, not in the SQL,
                    // so that row is still read from the cursor.
                    if (!session.getSid().equals("48")) {
                        list.add(session);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Sets lastContent on the rows matching sid and sessionType, and stores a null content as
     * NULL. The arguments follow placeholder order: content, sid, then type.
     */
    public void updateSessionContent(String sid, String content, int sessionType) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.c_session.toString() + " set lastContent = ? where " + SessionColumn.sid.toString() + " =? AND " + SessionColumn.sessionType + " = ? ", new Object[]{content, sid, sessionType + ""});
        closeDatabase();
    }

    /**
     * Moves the sid and sessionType row to another corpId. The messages in c_message keep their
     * own corpId column and are not changed here.
     */
    public void updateSessionCorpId(String sid, String corpId, int sessionType) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("update " + Table.c_session.toString() + " set corpId = ? where " + SessionColumn.sid.toString() + " =? AND " + SessionColumn.sessionType + " = ? ", new Object[]{corpId, sid, sessionType + ""});
        closeDatabase();
    }


    /**
     * Column names of c_groupSessionInfo. getGroupSessionsByCorpId reads its status column to keep
     * only groups with status 0.
     */
    public enum GroupSessionInfoColumn {
        sid, title, corpId, status, creator, createTime, disturb,authorPower
    }

    /**
     * 保存会话组的info信息
     *
     * @return
     */

    public long saveSessionGroup(GroupSessionInfo info) {
        // Stores the group's details with REPLACE semantics and returns the row id, or -1 on
        // failure. All eight columns are written from the GroupSessionInfo.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(GroupSessionInfoColumn.sid.toString(), info.getSid());
        cv.put(GroupSessionInfoColumn.corpId.toString(), info.getCorpId());
        cv.put(GroupSessionInfoColumn.title.toString(), info.getTitle());
        cv.put(GroupSessionInfoColumn.status.toString(), info.getStatus());
        cv.put(GroupSessionInfoColumn.creator.toString(), info.getCreator());
        cv.put(GroupSessionInfoColumn.createTime.toString(), info.getCreateTime());
        cv.put(GroupSessionInfoColumn.disturb.toString(), info.getDisturb());
        cv.put(GroupSessionInfoColumn.authorPower.toString(), info.getAuthorPower());
        long rowId = db.replace(Table.c_groupSessionInfo.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * Maps the c_groupSessionInfo row for the sid, or returns null when there is none. If several
     * rows share the sid, the loop keeps the last one read.
     */
    public GroupSessionInfo getGroupSessionInfo(String sid) {
        GroupSessionInfo info = null;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.c_groupSessionInfo.toString(), null, GroupSessionInfoColumn.sid + " = ? ", new String[]{sid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    info = new GroupSessionInfo();
                    // The sid argument is copied in directly rather than read back from the
                    // cursor. It equals the stored value because of the WHERE clause.
                    info.setSid(sid);
                    info.setCorpId(cursor.getString(cursor.getColumnIndex(GroupSessionInfoColumn.corpId.toString())));// 根公司标识
                    info.setTitle(cursor.getString(cursor.getColumnIndex(GroupSessionInfoColumn.title.toString())));
                    info.setStatus(cursor.getInt(cursor.getColumnIndex(GroupSessionInfoColumn.status.toString())));
                    info.setDisturb(cursor.getInt(cursor.getColumnIndex(GroupSessionInfoColumn.disturb.toString())));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex(GroupSessionInfoColumn.createTime.toString())));
                    info.setCreator(cursor.getString(cursor.getColumnIndex(GroupSessionInfoColumn.creator.toString())));
                    info.setAuthorPower(cursor.getInt(cursor.getColumnIndex(GroupSessionInfoColumn.authorPower.toString())));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return info;
    }


    /**
     * Changes the group's status. getGroupSessionsByCorpId lists only groups whose status is 0.
     */
    public void updateGroupSessionInfoStatus(String sid, int status) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GroupSessionInfoColumn.status.toString(), status);
        db.update(Table.c_groupSessionInfo.toString(), cv, GroupSessionInfoColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }

    /**
     * Writes only authorPower for the sid and leaves the other c_groupSessionInfo columns as they
     * are.
     */
    public void updateGroupSessionInfoAuthorPower(String sid, int authorPower) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GroupSessionInfoColumn.authorPower.toString(), authorPower);
        db.update(Table.c_groupSessionInfo.toString(), cv, GroupSessionInfoColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }

    /**
     * Updates the title in c_groupSessionInfo only. The matching c_session title is changed
     * separately through updateSessionTitle.
     */
    public void updateGroupSessionInfoTitlet(String sid, String title) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GroupSessionInfoColumn.title.toString(), title);
        db.update(Table.c_groupSessionInfo.toString(), cv, GroupSessionInfoColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }

    /**
     * Removes the group's details. Membership rows and the c_session row are deleted by their own
     * methods.
     */
    public void deleteGroupSessionInfo(String sid) {
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_groupSessionInfo.toString(), GroupSessionInfoColumn.sid + " = ?", new String[]{sid});
        closeDatabase();
    }

    /**
     * c_sessionNoPush has a single column: the sid it lists.
     */
    public enum SessionNoPushColumn {
        sid;
    }

    /**
     * Adds the sid to c_sessionNoPush with REPLACE semantics. Whether saving the same sid twice
     * leaves one row or two depends on the table's unique key.
     */
    public void saveSessionNoPush(SessionNoPush sessionNoPush) {
        ContentValues cv = new ContentValues();
        cv.put(SessionNoPushColumn.sid.toString(), sessionNoPush.getSid());
        // 插入数据库
        SQLiteDatabase db = getDatabase();
        db.replace(Table.c_sessionNoPush.toString(), null, cv);
        closeDatabase();
    }

    /**
     * 判断指定会话id是否在免推送表中
     *
     * @param sid 会话id
     * @return true 表示该会话id在免推送表中
     */
    public boolean isSessionNoPush(String sid) {
        // Returns true as soon as a row with the sid exists. Both branches close the cursor inside
        // the try, and finally still runs closeDatabase after the early return true.
        SQLiteDatabase db = getDatabase();
        try {
            Cursor cursor = db.query(Table.c_sessionNoPush.toString(), null, SessionNoPushColumn.sid + " = ?", new String[]{sid}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            // Runs for the true return, the false path and exceptions alike. Any exception ends in
            // false.
            closeDatabase();
        }
        return false;
    }

    /**
     * Removes the sid from c_sessionNoPush, so isSessionNoPush reports false for it afterwards.
     */
    public void deleteSessionNoPush(String sid) {
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_sessionNoPush.toString(), SessionNoPushColumn.sid + " = ?", new String[]{sid});
        closeDatabase();
    }

    /**
     * 根据uuid和sid查找消息
     *
     * @param uuid
     * @param sid
     * @return
     */
    public ChatMessage getMessageByUuidAndSid(String uuid, String sid) {
        // Returns the first message matching uuid and sid, or null when there is none. Each
        // argument goes through String.valueOf, so a null becomes the text "null".
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ChatMessage message = null;
        try {

            String sqlWhere = MessageColumn.uuid.toString() + " =? and " + MessageColumn.sid
                    .toString() + " = ?";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{String
                    .valueOf(uuid), String.valueOf(sid)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                message = new ChatMessage();
                message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .content.toString())));
                message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn
                        .direction.toString())));
                message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .localPath.toString())));
                message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .sid.toString())));
                message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                        .msgType.toString())));
                message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn
                        .status.toString())));
                message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .suuid.toString())));
                message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn
                        .timestamp.toString())));
                message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .uid.toString())));
                message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .uName.toString())));
                message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .uuid.toString())));
                message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .corpId.toString())));// 根公司标识
                message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn
                        .chatType.toString())));
                message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .originImageUrl.toString())));
                message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .originImageSize.toString())));
                message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn
                        .hasLocation.toString())));
                message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .latitude.toString())));
                message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .longitude.toString())));
                message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn
                        .address.toString())));
                String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn
                        .checkSum.toString()));
                message.setCheckSumFromStr(checkSumStr);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return message;
    }


    /**
     * 根据消息uid删除消息
     *
     * @param uid
     */
    public void deleteMessageByUid(String uid) {
        // Deletes every message whose uid matches, across all sessions and corps.
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_message.toString(), MessageColumn.uid + " = ?", new
                String[]{uid});
        closeDatabase();
    }

    /**
     * getAllWorkflowSessionByCorpId 根据corpId 获取所有的工作流程提醒 session
     *
     * @param corpId
     * @return
     */
    public List<Session> getAllWorkflowSessionByCorpId(String corpId) {
        // Reads the corp's c_workflowSession rows, ordered by isSticky descending and then
        // lastTimestamp descending. Negative isSticky values are kept, unlike in getAllSession.
        // logoUrl is not mapped.
        List<Session> list = new ArrayList<Session>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.c_workflowSession.toString(), null, WorkflowSessionColumn.corpId + " = ? ", new String[]{corpId}, null, null, " isSticky desc, lastTimestamp desc ");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.corpId.toString())));// 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(WorkflowSessionColumn.lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.isSticky.toString())));
                    list.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * getWorkflowSessionByCorpIdAndWorkflowId 根据corpId 和 sid 得到对应的流程session
     *
     * @return
     */
    public Session getWorkflowSessionByCorpIdAndWorkflowId(String corpId, String workflowId) {
        // The workflowId argument is matched against the sid column of c_workflowSession. Returns
        // the first match, or null.
        Cursor cursor = null;
        Session session = null;
        SQLiteDatabase db = getDatabase();
        try {
            String sqlWhere = WorkflowSessionColumn.corpId.toString() + " =? and " + WorkflowSessionColumn.sid + " = ? ";
            cursor = db.query(Table.c_workflowSession.toString(), null, sqlWhere, new String[]{corpId, workflowId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                session = new Session();
                session.setCorpId(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.corpId.toString())));// 根公司标识
                session.setLastContent(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.lastContent.toString())));
                session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.lastMsgType.toString())));
                session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(WorkflowSessionColumn.lastTimestamp.toString())));
                session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.newMsgCount.toString())));
                session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionStatus.toString())));
                session.setSessionType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionType.toString())));
                session.setSid(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.sid.toString())));
                session.setTitle(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.title.toString())));
                session.setIsSticky(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.isSticky.toString())));
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return session;
    }


    /**
     * saveWorkflowSession 存储流程 session
     *
     * @param sessionInfo
     */
    public void saveWorkflowSession(Session sessionInfo) {
        // Writes the Session into c_workflowSession using SessionColumn names, which match
        // WorkflowSessionColumn for every column written. A negative count is clamped on the
        // caller's object. logoUrl is not stored, and no row id is returned.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        if (sessionInfo.getNewMsgCount() < 0) {
            sessionInfo.setNewMsgCount(0);
        }
        cv.put(SessionColumn.sid.toString(), sessionInfo.getSid());// 会话id
        cv.put(SessionColumn.corpId.toString(), sessionInfo.getCorpId());// 根公司标识
        cv.put(SessionColumn.lastContent.toString(), sessionInfo.getLastContent());
        cv.put(SessionColumn.lastMsgType.toString(), sessionInfo.getLastMsgType());
        cv.put(SessionColumn.lastTimestamp.toString(), sessionInfo.getLastTimestamp());
        cv.put(SessionColumn.newMsgCount.toString(), sessionInfo.getNewMsgCount());// 新消息数
        cv.put(SessionColumn.sessionType.toString(), sessionInfo.getSessionType());// 会话类型
        cv.put(SessionColumn.title.toString(), sessionInfo.getTitle());// 会话标题
        cv.put(SessionColumn.isSticky.toString(), sessionInfo.getIsSticky());// 置顶
        db.replace(Table.c_workflowSession.toString(), null, cv);
        closeDatabase();
    }

    /**
     * getLatestWorkflowSessionByCorpId 根据corpId 获取最新的工作流程提醒 session
     *
     * @param corpId
     * @return
     */
    public Session getLatestWorkflowSessionByCorpId(String corpId) {
        // Returns the corp's workflow session with the latest lastTimestamp, or null. When
        // timestamps tie, which row comes first is unspecified.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        Session session = null;
        try {
            String sql = "select * from c_workflowSession where corpId = ? order by lastTimestamp desc limit 1";
            cursor = db.rawQuery(sql, new String[]{corpId});
            if (cursor != null && cursor.moveToFirst()) {
                session = new Session();
                session.setCorpId(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.corpId.toString())));// 根公司标识
                session.setLastContent(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.lastContent.toString())));
                session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.lastMsgType.toString())));
                session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(WorkflowSessionColumn.lastTimestamp.toString())));
                session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.newMsgCount.toString())));
                session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionStatus.toString())));
                session.setSessionType(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.sessionType.toString())));
                session.setSid(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.sid.toString())));
                session.setTitle(cursor.getString(cursor.getColumnIndex(WorkflowSessionColumn.title.toString())));
                session.setIsSticky(cursor.getInt(cursor.getColumnIndex(WorkflowSessionColumn.isSticky.toString())));
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return session;

    }


    /**
     * Same query as getLatestMessageBySidAndCorpId, with no msgType filter. It returns the newest
     * message of any type in that session and corp.
     */
    public ChatMessage getLatestWorkflowMessageBySidAndCorpId(String sid, String corpId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ChatMessage message = null;
        try {
            String sqlWhere = MessageColumn.sid.toString() + " = ? and " + MessageColumn.corpId + " = ? ";
            cursor = db.query(Table.c_message.toString(), null, sqlWhere, new String[]{sid, corpId}, null, null, "timestamp desc", "1");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex(MessageColumn.content.toString())));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex(MessageColumn.direction.toString())));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex(MessageColumn.localPath.toString())));
                    message.setSid(cursor.getString(cursor.getColumnIndex(MessageColumn.sid.toString())));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex(MessageColumn.msgType.toString())));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex(MessageColumn.status.toString())));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex(MessageColumn.suuid.toString())));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex(MessageColumn.timestamp.toString())));
                    message.setUid(cursor.getString(cursor.getColumnIndex(MessageColumn.uid.toString())));
                    message.setuName(cursor.getString(cursor.getColumnIndex(MessageColumn.uName.toString())));
                    message.setUuid(cursor.getString(cursor.getColumnIndex(MessageColumn.uuid.toString())));
                    message.setCorpId(cursor.getString(cursor.getColumnIndex(MessageColumn.corpId.toString())));// 根公司标识
                    message.setChatType(cursor.getInt(cursor.getColumnIndex(MessageColumn.chatType.toString())));
                    message.setOriginImageUrl(cursor.getString(cursor.getColumnIndex(MessageColumn.originImageUrl.toString())));
                    message.setOriginImageSize(cursor.getString(cursor.getColumnIndex(MessageColumn.originImageSize.toString())));
                    message.setHasLocation(cursor.getInt(cursor.getColumnIndex(MessageColumn.hasLocation.toString())));
                    message.setLatitude(cursor.getString(cursor.getColumnIndex(MessageColumn.latitude.toString())));
                    message.setLongitude(cursor.getString(cursor.getColumnIndex(MessageColumn.longitude.toString())));
                    message.setAddress(cursor.getString(cursor.getColumnIndex(MessageColumn.address.toString())));
                    String checkSumStr = cursor.getString(cursor.getColumnIndex(MessageColumn.checkSum.toString()));
                    message.setCheckSumFromStr(checkSumStr);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return message;
    }


    /**
     * updateWorkflowSessionTitleBySidAndCorpId 更新工作流会话的标题、内容、时间戳和新消息数
     *
     * @param sid
     * @param corpId
     * @param content
     * @param timestamp
     * @param msgCount
     * @param title
     */
    public void updateWorkflowSessionTitleBySidAndCorpId(String sid, String corpId, String content, long timestamp, int msgCount, String title) {
        // Always writes all four columns, including a null title or content. msgCount is stored as
        // given, with no clamping to 0, unlike updateWorkflowSessionNewMessageCountBySidAndCorpId.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WorkflowSessionColumn.lastTimestamp.toString(), timestamp);
        cv.put(WorkflowSessionColumn.lastContent.toString(), content);
        cv.put(WorkflowSessionColumn.newMsgCount.toString(), msgCount);
        cv.put(WorkflowSessionColumn.title.toString(), title);
        db.update(Table.c_workflowSession.toString(), cv, WorkflowSessionColumn.sid.toString() + " = ?  AND " +
                WorkflowSessionColumn.corpId.toString() + " = ?", new String[]{sid, corpId});
        closeDatabase();
    }


    /**
     * @param status
     * @param sid
     */
    public void updateWorkflowSessionStatus(int status, String sid) {
        // Matches on sid only, written with SessionColumn.sid, whose text is the same "sid". Rows
        // with that sid in every corp change.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WorkflowSessionColumn.sessionStatus.toString(), status);
        db.update(Table.c_workflowSession.toString(), cv, SessionColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();

    }


    /**
     * Deletes the workflow session of the corp with that sid. Errors are printed and the database
     * is still released in finally.
     */
    public void deleteWorkflowSession(String sid, String corpId) {
        SQLiteDatabase db = getDatabase();
        try {
            db.delete(Table.c_workflowSession.toString(), WorkflowSessionColumn.sid.toString() + "= ? and " + WorkflowSessionColumn.corpId + " = ? ", new String[]{sid, corpId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * updateWorkflowSessionContentBySidAndCorpId 更新工作流会话的内容和时间戳
     *
     * @param sid
     * @param corpId
     * @param content
     * @param timestamp
     */
    public void updateWorkflowSessionContentBySidAndCorpId(String sid, String corpId, String content, long timestamp) {
        // Updates only lastTimestamp and lastContent; the unread count and title stay as they
        // were.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WorkflowSessionColumn.lastTimestamp.toString(), timestamp);
        cv.put(WorkflowSessionColumn.lastContent.toString(), content);
        db.update(Table.c_workflowSession.toString(), cv, WorkflowSessionColumn.sid.toString() + " = ?  AND " +
                WorkflowSessionColumn.corpId.toString() + " = ?", new String[]{sid, corpId});
        closeDatabase();
    }


    /**
     * Counts the corp's workflow sessions. On a read error it closes the cursor and database and
     * then rethrows, as getMessageCountOfSessionBySid does.
     */
    public int getWorkflowSessionCountByCorpId(String corpId) {
        int count = 0;
        SQLiteDatabase db = getDatabase();
        String sql = "select count(*) from " + Table.c_workflowSession + " where " + WorkflowSessionColumn.corpId + " = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{corpId});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
                throw e;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();
        return count;
    }

    /**
     * 得到工作流会话的未读消息数目
     *
     * @param corpId
     */
    public int getUnReadMessageCountOfWorkflowSession(String corpId) {
        // Adds up newMsgCount over the corp's workflow sessions; for example, counts of 2, 0 and 5
        // give 7. The filter uses CustomerSessionColumn.corpId, whose text is the same "corpId".
        int count = 0;
        SQLiteDatabase db = getDatabase();
        String sql = "select sum(newMsgCount) from " + Table.c_workflowSession + " where " + CustomerSessionColumn.corpId + " = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{corpId});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
                throw e;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();
        return count;
    }


    /**
     * Like getSessionVoiceNotReadCountBySidAndCorpId, but counts only msgType 33 rows with status
     * 0 and direction 1. Errors are printed and give 0.
     */
    public int getWorkflowSessionVoiceNotReadCountBySidAndCorpId(String sessionId, String corpId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) from " + Table.c_message + " where " + MessageColumn
                    .sid.toString() + " = ? AND " + MessageColumn.msgType
                    .toString() + " = 33  AND " + MessageColumn.status + "= 0 AND " + MessageColumn
                    .direction + "= 1 AND " + MessageColumn.corpId + "= ?";
            cursor = db.rawQuery(sql, new String[]{sessionId, corpId});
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
     * 更新指定workflow workflow session区分corpid
     * updateWorkflowSessionNewMessageCountBySidAndCorpId
     *
     * @param sid
     * @param corpId
     * @param msgCount
     */
    public void updateWorkflowSessionNewMessageCountBySidAndCorpId(String sid, String corpId, int msgCount) {
        // Clamps below zero the same way as for c_session; for example, -1 is stored as 0.
        msgCount = msgCount < 0 ? 0 : msgCount;
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WorkflowSessionColumn.newMsgCount.toString(), msgCount);
        // toLowerCase turns the table name into c_workflowsession. It still matches because SQLite
        // compares table names case-insensitively.
        db.update(Table.c_workflowSession.toString().toLowerCase(), cv, WorkflowSessionColumn.sid.toString() + " = ? and " + WorkflowSessionColumn.corpId + " = ?", new String[]{sid, corpId});
        closeDatabase();
    }


    /**
     * deleteWorkflowSessionByCorpId 根据corpId 删除workflow session
     *
     * @param corpId
     */
    public void deleteWorkflowSessionByCorpId(String corpId) {
        // Removes all of the corp's workflow sessions. Their messages in c_message remain.
        SQLiteDatabase db = getDatabase();
        try {
            db.delete(Table.c_workflowSession.toString(), WorkflowSessionColumn.corpId.toString() + "= ? ", new String[]{corpId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * 根据sessionType从数据数据查出所有Session
     *
     * @return
     */
    public List<Session> getSessionsBySessionType(int sessionType) {
        // Returns every c_session row of the given type, ordered by lastTimestamp ascending, so
        // the oldest comes first.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        List<Session> sessions = new ArrayList<Session>();
        try {
            String sql = "select * from c_session where sessionType = ? order by lastTimestamp ";
            cursor = db.rawQuery(sql, new String[]{sessionType + ""});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex(SessionColumn
                            .corpId.toString())));// 根公司标识
                    session.setLastContent(cursor.getString(cursor.getColumnIndex(SessionColumn
                            .lastContent.toString())));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex(SessionColumn
                            .lastMsgType.toString())));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex(SessionColumn
                            .lastTimestamp.toString())));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex(SessionColumn
                            .newMsgCount.toString())));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex(SessionColumn
                            .sessionStatus.toString())));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex(SessionColumn
                            .sessionType.toString())));
                    session.setSid(cursor.getString(cursor.getColumnIndex(SessionColumn
                            .sid.toString())));
                    session.setTitle(cursor.getString(cursor.getColumnIndex(SessionColumn
                            .title.toString())));
                    session.setIsSticky(cursor.getInt(cursor.getColumnIndex
                            (SessionColumn.isSticky.toString())));
                    session.setLogoUrl(cursor.getString(cursor.getColumnIndex
                            (SessionColumn.logoUrl.toString())));
                    sessions.add(session);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sessions;
    }

    /**
     * setAllMessageReadOfSession 设置指定session中收到的消息为已读
     *
     * @param corpId
     * @param sid
     */
    public void setAllMessageReadOfSession(String corpId, String sid) {
        // Marks as read (status 1) only the session's rows with direction 1 in that corp. Rows
        // with any other direction keep their status.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MessageColumn.status.toString(), 1);
        db.update(Table.c_message.toString(), cv, MessageColumn.sid + " = ? and " + MessageColumn.corpId + " = ? and " + MessageColumn.direction + " = ?", new String[]{sid, corpId, "1"});
        closeDatabase();
    }

    /**
     * setWorkflowMessageRead 设置当前corp工作消息为已读
     *
     * @param corpId
     */
    public void setWorkflowMessageRead(String corpId, int chatType) {
        // Marks as read the direction 1 messages of the corp that have the given chatType, across
        // all its sessions. chatType is bound as its decimal text.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MessageColumn.status.toString(), 1);
        db.update(Table.c_message.toString(), cv, MessageColumn.corpId + " = ? and " + MessageColumn.chatType + " = ?  and " + MessageColumn.direction + " = ?", new String[]{corpId, "" + chatType, "1"});
        closeDatabase();
    }

    /**
     * updateWorkflowSessionStickyByCorpId 根据corpId ，更新指定全部workflow session
     */
    public void updateWorkflowSessionStickyByCorpId(String corpId, int sticky) {
        // Gives every workflow session of the corp the same isSticky value.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WorkflowSessionColumn.isSticky.toString(), sticky);
        db.update(Table.c_workflowSession.toString(), cv, WorkflowSessionColumn.corpId + " = ?  ", new String[]{corpId});
        closeDatabase();
    }

    /**
     * updateWorkflowSessionStickyBySid 根据sid 更新指定的wokflow session
     *
     * @param sid
     * @param sticky
     */
    public void updateWorkflowSessionStickyBySid(String sid, int sticky) {
        // Sets isSticky on the workflow rows with this sid in every corp, since no corpId filter
        // applies.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(WorkflowSessionColumn.isSticky.toString(), sticky);
        db.update(Table.c_workflowSession.toString(), cv, WorkflowSessionColumn.sid + " = ? ", new String[]{sid});
        closeDatabase();
    }


    /**
     * 更新session置顶属性
     */
    public void updateSessionSticky(String sid, String corpId, int sticky) {
        // Sets isSticky only on the c_session row matching both sid and corpId. getAllSession
        // hides rows whose value is below 0.
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SessionColumn.isSticky.toString(), sticky);
        db.update(Table.c_session.toString(), cv, SessionColumn.sid + " = ? and " + SessionColumn.corpId + " = ? ", new String[]{sid, corpId});
        closeDatabase();

    }

    /**
     * 得到所有会话session里 sticky 字段的最大值
     *
     * @return
     */
    public int getMaxSessionSticky() {
        // Takes MAX(isSticky) over the whole c_session table, across all corps and types. For
        // example, values 0, 2 and 5 give 5.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int maxSticky = 0;
        try {
            String sql = "select max(isSticky) from c_session";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // An aggregate without GROUP BY returns exactly one row, so this loop runs
                    // once. maxSticky stays 0 only if the query fails.
                    maxSticky = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return maxSticky;
    }
}
