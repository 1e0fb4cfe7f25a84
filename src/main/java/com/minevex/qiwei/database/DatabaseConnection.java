/*
 * Builds and migrates the app's local SQLite schema. onCreate runs createTables, which issues
 * CREATE TABLE IF NOT EXISTS statements through a set of per-area helpers. onUpgrade walks a long
 * chain of separate if (oldVersion < N) steps in ascending order; these steps alter, rebuild, copy
 * or empty tables and update values kept through RegProvider. The c_message and c_session rebuilds
 * read every row into ChatMessage or Session objects, write them into a *_temp table, then drop or
 * rename the old table and rename the temp table in its place. clearDatabase and onReset delete
 * the rows of every user table but keep the tables and their columns.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 类DatabaseConnection.java的实现描述：数据库连接器
 *
 */
public class DatabaseConnection extends ResetableDatabaseConnection {
    /**
     * For oldVersion 163 every condition in onUpgrade is false, because the highest step tests
     * oldVersion < 163; a new upgrade step therefore needs a higher threshold and a matching raise
     * of this value.
     */
    public static final int DATABASE_VERSION = 163;                                 // 数据库版本号
    /**
     * File name handed to the superclass by both constructors.
     */
    private static final String DATABASE_NAME = "qiwei.db";
    /**
     * Context kept from the constructor; it is assigned before openDatabase is called.
     */
    private Context context;

    /**
     * Convenience constructor that delegates with the fixed file name, no cursor factory and
     * DATABASE_VERSION.
     */
    public DatabaseConnection(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DatabaseConnection(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The superclass always receives DATABASE_NAME, a null cursor factory and
        // DATABASE_VERSION, whatever name, factory and version this constructor is given.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // openDatabase is called at the end of construction; clearDatabase() calls it again later
        // to get the SQLiteDatabase that it empties.
        openDatabase();
    }

    /**
     * 创建数据库表
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets its whole current schema here and runs none of onUpgrade's steps, so
        // a column added by an upgrade step must also appear in the matching create helper, or new
        // and upgraded installs will differ.
        createTables(db);
    }

    /**
     * 创建webCache表
     * @param db
     */
    private void createWebCacheTable(SQLiteDatabase db){
        // cachedKey is the primary key, so each key has one row, and the timestamp column is an
        // INTEGER; createTables and the oldVersion < 154 upgrade step both call this.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +SingleAttachmentAO.Table.webCache
                +"("+SingleAttachmentAO.WebCacheColumn.cachedKey+" TEXT   PRIMARY KEY,"
                +SingleAttachmentAO.WebCacheColumn.cachedValue+" TEXT,"
                +SingleAttachmentAO.WebCacheColumn.timestamp + " INTEGER);");
    }

    private void createTables(SQLiteDatabase db) {
        Log.d("DatabaseConnection", "createTables");
        // The corp table is created first and the rest follow; none of these statements declares a
        // foreign key, so the order of creation does not affect whether a statement succeeds.
        createCorpTable(db);
        // The UNIQUE clause allows one staff row per (id, corpId) pair, so the same person can
        // appear once under each corp; resignation, state and roles default to 0. The upgrade
        // steps for 138, 139 and 140 recreate this table with the same statement text, so a change
        // here must be copied there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.staff
                + "(" + ContactAO.StaffColumn.corpId + "  TEXT,"
                + ContactAO.StaffColumn.id + " INTEGER,"
                + ContactAO.StaffColumn.name + " TEXT,"
                + ContactAO.StaffColumn.email + " TEXT,"
                + ContactAO.StaffColumn.pinyin + " TEXT,"
                + ContactAO.StaffColumn.shortPinyin + " TEXT,"
                + ContactAO.StaffColumn.vpmn + " INTEGER,"
                + ContactAO.StaffColumn.work + " TEXT,"
                + ContactAO.StaffColumn.logoUrl + " TEXT,"
                + ContactAO.StaffColumn.gender + " INTEGER,"
                + ContactAO.StaffColumn.phone + " INTEGER,"
                + ContactAO.StaffColumn.signature + " TEXT,"
                + ContactAO.StaffColumn.resignation + " INTEGER  DEFAULT 0 ,"
                + ContactAO.StaffColumn.state + "  INTEGER  DEFAULT 0,"
                + ContactAO.StaffColumn.telephone + " TEXT,"
                + ContactAO.StaffColumn.roles + " INTEGER  DEFAULT 0 , UNIQUE(" + ContactAO.StaffColumn.id + ", " + ContactAO.StaffColumn.corpId + " ) " + ");");

        // id is an INTEGER PRIMARY KEY, so a group id is unique across all corps and corpId is
        // just a column; the oldVersion < 129 step reads name and corpId from this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.staffGroup
                + "("
                + ContactAO.GroupColumn.id + " INTEGER  PRIMARY KEY,"
                + ContactAO.GroupColumn.name + " TEXT,"
                + ContactAO.GroupColumn.parentId + " INTEGER,"
                + ContactAO.GroupColumn.corpId + "  TEXT,"
                + ContactAO.GroupColumn.members + " INTEGER,"
                + ContactAO.GroupColumn.logoUrl + " TEXT, "
                + ContactAO.GroupColumn.pinyin + " TEXT,"
                + ContactAO.GroupColumn.shortPinyin + " TEXT,"
                + ContactAO.GroupColumn.pos + " INTEGER"
                + ");");

        // Links groups to staff, with one row per (staffGroupId, staffid) pair; work defaults to
        // an empty string, and the oldVersion < 25 step adds the same column to older tables. The
        // oldVersion < 129 step joins this table to itself.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.corpGroupStaffRelation
                + "("
                + ContactAO.CorpGroupStaffRelationColumn.staffGroupId + " INTEGER,"
                + ContactAO.CorpGroupStaffRelationColumn.staffid + " INTEGER,"
                + ContactAO.CorpGroupStaffRelationColumn.pos + " INTEGER,"
                + ContactAO.CorpGroupStaffRelationColumn.work + " TEXT DEFAULT ''," +
                " UNIQUE(" + ContactAO.CorpGroupStaffRelationColumn.staffGroupId + ", " + ContactAO.CorpGroupStaffRelationColumn.staffid + " ) " + ");");

        // A session is keyed by (sid, sessionType), so one sid can appear once for each type.
        // createSessionTemp builds the same shape without logoUrl, the oldVersion < 55 and < 120
        // steps swap that table in, and the oldVersion < 144 step then adds logoUrl.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_session + "("
                + MessageAO.SessionColumn.sid + " TEXT,"
                + MessageAO.SessionColumn.title + " TEXT,"
                + MessageAO.SessionColumn.newMsgCount + " INTEGER DEFAULT 0,"
                + MessageAO.SessionColumn.lastMsgType + " INTEGER,"
                + MessageAO.SessionColumn.lastContent + " TEXT,"
                + MessageAO.SessionColumn.sessionType + " INTEGER,"
                + MessageAO.SessionColumn.lastTimestamp + " INTEGER,"
                + MessageAO.SessionColumn.corpId + " TEXT DEFAULT '',"
                + MessageAO.SessionColumn.isSticky + " INTEGER DEFAULT 0,"
                + MessageAO.SessionColumn.sessionStatus + " INTEGER DEFAULT 0,"
                + MessageAO.SessionColumn.logoUrl + " TEXT DEFAULT '', UNIQUE(" + MessageAO.SessionColumn.sid + ", " + MessageAO.SessionColumn.sessionType + ")" + ");");

        // Only sid, staffId and staffName, with no key or UNIQUE clause, so identical rows can be
        // inserted more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_groupSessionStaff
                + "("
                + MessageAO.GroupSessionStaffsColumn.sid + " TEXT,"
                + MessageAO.GroupSessionStaffsColumn.staffId + " TEXT,"
                + MessageAO.GroupSessionStaffsColumn.staffName + " TEXT" + ");");

        // Each helper from here on is also called on its own by upgrade steps; every one uses IF
        // NOT EXISTS, so calling it again leaves an existing table, its columns and its rows as
        // they are.
        createMessageTable(db);
        createCircleTables(db);
        createWorkFlowTables(db);
        createVersionTables(db);
        createLastesAttachContactTable(db);
        createContentCached(db);
        creatSalaryTable(db);
        createGroupSessionInfoTable(db);
        createSessionNoPushTable(db);
        createAppInfoTable(db);
        createAppColumnTable(db);
        createQuicklyReplyTable(db);
        createNeedJoinCorpTable(db);
        createSystemMailTable(db);
        createWorkflowSessionTable(db);
        createCustomerSessionTable(db);
        createSingleAttachmentTable(db);
        createDynamicPanelsTable(db);
        createStaffUnderMeTable(db);
        createWebCacheTable(db);
        createStarStaffTable(db);
        createAdvertisementTable(db);
        createCustomerTables(db);
        createCompanyTables(db);
        createWebLoginHistoryTable(db);
    }

    /**
     * staffId is a TEXT primary key, so a staff is starred at most once; pos holds an INTEGER
     * ordering value.
     */
    private void createStarStaffTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.starStaff
                + "("
                + ContactAO.StarStaffColumn.staffId + " TEXT PRIMARY KEY,"
                + ContactAO.StarStaffColumn.pos + " INTEGER" + ");");
    }

    private void createAdvertisementTable(SQLiteDatabase db) {
        // adId is the primary key; sendCount and receiveCount start at 0 and the other columns
        // start as NULL unless an insert sets them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AdvertisementAO.Table.advertisement
                + "("
                + AdvertisementAO.AdvertisementColumn.adId + " TEXT PRIMARY KEY,"
                + AdvertisementAO.AdvertisementColumn.title + " TEXT,"
                + AdvertisementAO.AdvertisementColumn.adContent + " TEXT,"
                + AdvertisementAO.AdvertisementColumn.cover + " TEXT,"
                + AdvertisementAO.AdvertisementColumn.url + " TEXT,"
                + AdvertisementAO.AdvertisementColumn.corpId + " TEXT,"
                + AdvertisementAO.AdvertisementColumn.showType + " INTEGER,"
                + AdvertisementAO.AdvertisementColumn.sendTime + " INTEGER,"
                + AdvertisementAO.AdvertisementColumn.status + " INTEGER,"
                + AdvertisementAO.AdvertisementColumn.adType + " INTEGER,"
                + AdvertisementAO.AdvertisementColumn.sendCount + " INTEGER DEFAULT 0,"
                + AdvertisementAO.AdvertisementColumn.receiveCount + " INTEGER DEFAULT 0,"
                + AdvertisementAO.AdvertisementColumn.validDay + " INTEGER" + ");");
    }

    private void createCustomerTables(SQLiteDatabase db) {
        // A customer has one row per corp, as deleteCustomer and updateCustomerStatus match on
        // both ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CustomerAO.Table.customer
                + "("
                + CustomerAO.CustomerColumn.customerId + " TEXT,"
                + CustomerAO.CustomerColumn.customerName + " TEXT,"
                + CustomerAO.CustomerColumn.state + " INTEGER,"
                + CustomerAO.CustomerColumn.gender + " INTEGER,"
                + CustomerAO.CustomerColumn.gravatar + " TEXT,"
                + CustomerAO.CustomerColumn.spell + " TEXT,"
                + CustomerAO.CustomerColumn.phone + " TEXT,"
                + CustomerAO.CustomerColumn.corpId + " TEXT,"
                + CustomerAO.CustomerColumn.signature + " TEXT,"
                + CustomerAO.CustomerColumn.status + " INTEGER,"
                + CustomerAO.CustomerColumn.customerType + " INTEGER,"
                + CustomerAO.CustomerColumn.additional + " TEXT,"
                + CustomerAO.CustomerColumn.mobile + " TEXT,"
                + CustomerAO.CustomerColumn.score + " INTEGER,"
                + CustomerAO.CustomerColumn.remark + " TEXT, UNIQUE("
                + CustomerAO.CustomerColumn.customerId + ", " + CustomerAO.CustomerColumn.corpId + ")" + ");");
        // customerGroupId alone is the primary key, so, unlike a customer, a group has a single
        // row whatever its corpId.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CustomerAO.Table.customerGroup
                + "("
                + CustomerAO.CustomerGroupColumn.customerGroupId + " TEXT PRIMARY KEY,"
                + CustomerAO.CustomerGroupColumn.customerGroupName + " TEXT,"
                + CustomerAO.CustomerGroupColumn.corpId + " TEXT,"
                + CustomerAO.CustomerGroupColumn.spell + " TEXT" + ");");
        // Pairs groups with customers; the UNIQUE pair means a customer is listed in a given group
        // once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CustomerAO.Table.customerGroupRelation
                + "("
                + CustomerAO.CustomerGroupRelationColumn.customerGroupId + " TEXT,"
                + CustomerAO.CustomerGroupRelationColumn.customerId + " TEXT, UNIQUE("
                + CustomerAO.CustomerGroupRelationColumn.customerGroupId + ", "
                + CustomerAO.CustomerGroupRelationColumn.customerId + ")" + ");");
    }

    private void createCompanyTables(SQLiteDatabase db) {
        // The names are those of CompanyAO's Table and column enums, spelled out so that this
        // class does not need the company entities. A company has one row per corp it is linked to.
        db.execSQL("CREATE TABLE IF NOT EXISTS c_company(companyId TEXT, name TEXT, corpId TEXT, logoUrl TEXT,"
                + " createtime INTEGER, alias TEXT, level INTEGER, state INTEGER, UNIQUE(companyId, corpId));");
        // Id is an INTEGER PRIMARY KEY, so each report module row is keyed by that number alone;
        // companyId and corpId are plain columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS c_reportModule(Id INTEGER PRIMARY KEY, companyId TEXT, corpId TEXT,"
                + " title TEXT, level INTEGER, rule TEXT, limitPerday INTEGER, rate TEXT, state INTEGER);");
        // Report data rows are also keyed by their own Id; reportId holds the module id as an
        // INTEGER with no constraint linking the tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS c_reportData(Id INTEGER PRIMARY KEY, reportId INTEGER, companyId TEXT,"
                + " corpId TEXT, userId TEXT, data TEXT, reportDate TEXT, createtime INTEGER, state INTEGER,"
                + " dataType INTEGER, title TEXT);");
    }

    private void createWebLoginHistoryTable(SQLiteDatabase db) {
        // No key or UNIQUE clause, so every status and timestamp pair that is inserted becomes its
        // own row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WebLoginHistoryAO.Table.webLoginHis
                + "("
                + WebLoginHistoryAO.WebLoginHistoryColumn.status + " TEXT,"
                + WebLoginHistoryAO.WebLoginHistoryColumn.timestamp + " INTEGER" + ");");
    }

    /**
     * The corp id is a TEXT primary key. Every flag and counter column defaults to 0, except
     * groupMaxNumber, which defaults to 50, and qrCode, which defaults to an empty string. The
     * oldVersion < 96 step drops corp and calls this method, which replaces the reduced layout
     * written by the oldVersion < 72 step.
     */
    private void createCorpTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.corp
                + "("
                + ContactAO.CorpColumn.id + "  TEXT   PRIMARY KEY,"
                + ContactAO.CorpColumn.name + " TEXT,"
                + ContactAO.CorpColumn.members + " INTEGER,"
                + ContactAO.CorpColumn.shortName + " TEXT,"
                + ContactAO.CorpColumn.logoUrl + " TEXT,"
                + ContactAO.CorpColumn.summary + " TEXT,"
                + ContactAO.CorpColumn.slogan + " TEXT,"
                + ContactAO.CorpColumn.roles + " INTEGER default 0,"
                + ContactAO.CorpColumn.groupMaxNumber + " INTEGER default 50,"
                + ContactAO.CorpColumn.corpPower + " INTEGER default 0,"
                + ContactAO.CorpColumn.qrCode + " TEXT default '', "
                + ContactAO.CorpColumn.joinTime + " INTEGER default 0, "
                + ContactAO.CorpColumn.specialAppType + "  INTEGER default 0, "
                + ContactAO.CorpColumn.balance + " INTEGER default 0,"
                + ContactAO.CorpColumn.giftCount + " INTEGER default 0,"
                + ContactAO.CorpColumn.f2fOpen + " INTEGER default 0,"
                + ContactAO.CorpColumn.remoteOpen + " INTEGER default 0,"
                + ContactAO.CorpColumn.readOpen + " INTEGER default 0, "
                + ContactAO.CorpColumn.totalRecharge + " INTEGER default 0,"
                + ContactAO.CorpColumn.inactive + " INTEGER default 0 " + ");");
    }

    private void createNeedJoinCorpTable(SQLiteDatabase db) {
        // corpId is the primary key, so a corp waiting to be joined is listed once; the oldVersion
        // < 126 step adds joinTime to older copies of this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.needJoinCorp
                + "("
                + ContactAO.NeedJoinCorpColumn.corpId + "  TEXT   PRIMARY KEY,"
                + ContactAO.NeedJoinCorpColumn.name + " TEXT,"
                + ContactAO.NeedJoinCorpColumn.logoUrl + " INTEGER,"
                + ContactAO.NeedJoinCorpColumn.linkman + " TEXT,"
                + ContactAO.NeedJoinCorpColumn.linkmobile + " TEXT,"
                + ContactAO.NeedJoinCorpColumn.joinTime + " INTEGER " + ");");
    }

    /**
     * A message is unique by (sid, suuid, uid), so a replace with the same three values overwrites
     * the earlier row. chatType defaults to 1 and corpId to an empty string, the same defaults the
     * oldVersion < 120 step uses when it adds those columns.
     */
    public void createMessageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_message
                + "("
                + MessageAO.MessageColumn.uuid + " TEXT,"
                + MessageAO.MessageColumn.suuid + " TEXT,"
                + MessageAO.MessageColumn.sid + " TEXT,"
                + MessageAO.MessageColumn.uid + " TEXT,"
                + MessageAO.MessageColumn.uName + "  TEXT DEFAULT '',"
                + MessageAO.MessageColumn.direction + " INTEGER,"
                + MessageAO.MessageColumn.msgType + " INTEGER,"
                + MessageAO.MessageColumn.content + " TEXT,"
                + MessageAO.MessageColumn.localPath + " TEXT,"
                + MessageAO.MessageColumn.status + " INTEGER DEFAULT 0,"
                + MessageAO.MessageColumn.timestamp + " INTEGER,"
                + MessageAO.MessageColumn.corpId + " TEXT  DEFAULT '',"
                + MessageAO.MessageColumn.originImageUrl + " TEXT  DEFAULT '',"
                + MessageAO.MessageColumn.originImageSize + " TEXT  DEFAULT '',"
                + MessageAO.MessageColumn.hasLocation + " INTEGER,"
                + MessageAO.MessageColumn.latitude + " TEXT,"
                + MessageAO.MessageColumn.longitude + " TEXT,"
                + MessageAO.MessageColumn.address + " TEXT,"
                + MessageAO.MessageColumn.checkSum + " TEXT,"
                + MessageAO.MessageColumn.chatType + " INTEGER  DEFAULT 1, UNIQUE(" + MessageAO.MessageColumn.sid + "," + MessageAO.MessageColumn.suuid + ", " + MessageAO.MessageColumn.uid + " ) " + ");");
    }

    public void createSystemMailTable(SQLiteDatabase db) {
        // mailId is the primary key; isRead has no default, so an insert that leaves it out stores
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SystemMailAO.Table.c_systemMail
                + "("
                + SystemMailAO.MailColumn.mailId + " TEXT  PRIMARY KEY,"
                + SystemMailAO.MailColumn.corpId + " TEXT,"
                + SystemMailAO.MailColumn.sender + " TEXT,"
                + SystemMailAO.MailColumn.title + " TEXT,"
                + SystemMailAO.MailColumn.content + " TEXT,"
                + SystemMailAO.MailColumn.createtime + " INTEGER,"
                + SystemMailAO.MailColumn.validtime + " INTEGER,"
                + SystemMailAO.MailColumn.isRead + " INTEGER " + ");");
    }

    public void createMessageTempTable(SQLiteDatabase db) {
        // Builds c_message_temp with the same UNIQUE (sid, suuid, uid) key as c_message but only
        // the columns up to timestamp. The rebuild steps fill it through saveMessage and rename it
        // to c_message; the columns left out come back through the ALTER steps for 120, 125 and
        // 155.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_message +"_temp"
                + "("
                + MessageAO.MessageColumn.uuid + " TEXT,"
                + MessageAO.MessageColumn.suuid + " TEXT,"
                + MessageAO.MessageColumn.sid + " TEXT,"
                + MessageAO.MessageColumn.uid + " TEXT,"
                + MessageAO.MessageColumn.uName + "  TEXT DEFAULT '',"
                + MessageAO.MessageColumn.direction + " INTEGER,"
                + MessageAO.MessageColumn.msgType + " INTEGER,"
                + MessageAO.MessageColumn.content + " TEXT,"
                + MessageAO.MessageColumn.localPath + " TEXT,"
                + MessageAO.MessageColumn.status + " INTEGER DEFAULT 0,"
                + MessageAO.MessageColumn.timestamp + " INTEGER," + " UNIQUE(" + MessageAO.MessageColumn.sid + "," + MessageAO.MessageColumn.suuid + ", " + MessageAO.MessageColumn.uid + " ) " + ");");
    }

    /**
     * Creates five circle tables. c_circle_message and c_circle_staff_message share one column set
     * taken from CircleMessageColumn. The oldVersion < 6 and < 135 steps call this to add
     * whichever of the tables are missing.
     */
    public void createCircleTables(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS " + CircleAO.Table.c_circle_message
                + "("
                + CircleAO.CircleMessageColumn.id + "  INTEGER  PRIMARY KEY,"
                + CircleAO.CircleMessageColumn.corpId + " TEXT ,"
                + CircleAO.CircleMessageColumn.uid + " TEXT ,"
                + CircleAO.CircleMessageColumn.type + " INTEGER ,"
                + CircleAO.CircleMessageColumn.content + " TEXT ,"
                + CircleAO.CircleMessageColumn.state + " INTEGER ,"
                + CircleAO.CircleMessageColumn.createtime + " INTEGER " + ");");


        // sayto defaults to the text '0'; the oldVersion < 20 step adds this column with the same
        // default when checkColumnExists2 does not find it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CircleAO.Table.c_circle_comment
                + "("
                + CircleAO.CircleCommentColumn.id + "  INTEGER  PRIMARY KEY,"
                + CircleAO.CircleCommentColumn.postId + " INTEGER ,"
                + CircleAO.CircleCommentColumn.uid + " INTEGER ,"
                + CircleAO.CircleCommentColumn.type + " INTEGER ,"
                + CircleAO.CircleCommentColumn.content + " TEXT ,"
                + CircleAO.CircleCommentColumn.createtime + " INTEGER ,"
                + CircleAO.CircleCommentColumn.sayto + " TEXT DEFAULT '0' " + ");");

        // corpId is the primary key, so there is one new-post row per corp; lastReadMsgTime starts
        // at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CircleAO.Table.c_circle_NewMsg
                + "("
                + CircleAO.CircleNewPostColumn.corpId + "  TEXT "
                + " PRIMARY KEY,"
                + CircleAO.CircleNewPostColumn.uid + " TEXT ,"
                + CircleAO.CircleNewPostColumn.describe + " TEXT ,"
                + CircleAO.CircleNewPostColumn.createtime + "  INTEGER,"
                + CircleAO.CircleNewPostColumn.lastReadMsgTime + " INTEGER DEFAULT 0" + ");");

        // isread defaults to 0. commentId is part of this statement, and the oldVersion < 163 step
        // adds it to older tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CircleAO.Table.c_circle_NewMsgTip
                + "("
                + CircleAO.CircleNewMsgTipColumn.id + "  INTEGER  PRIMARY KEY,"
                + CircleAO.CircleNewMsgTipColumn.commentId + " INTEGER ,"
                + CircleAO.CircleNewMsgTipColumn.corpId + "  INTEGER ,"
                + CircleAO.CircleNewMsgTipColumn.postId + " INTEGER ,"
                + CircleAO.CircleNewMsgTipColumn.senderId + "  TEXT,"
                + CircleAO.CircleNewMsgTipColumn.type + " INTEGER ,"
                + CircleAO.CircleNewMsgTipColumn.content + " TEXT, "
                +CircleAO.CircleNewMsgTipColumn.isread + " INTEGER DEFAULT 0 , "
                + CircleAO.CircleNewMsgTipColumn.timestamp + " INTEGER " + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + CircleAO.Table.c_circle_staff_message
                + "("
                + CircleAO.CircleMessageColumn.id + "  INTEGER  PRIMARY KEY,"
                + CircleAO.CircleMessageColumn.corpId + " TEXT ,"
                + CircleAO.CircleMessageColumn.uid + " TEXT ,"
                + CircleAO.CircleMessageColumn.type + " INTEGER ,"
                + CircleAO.CircleMessageColumn.content + " TEXT ,"
                + CircleAO.CircleMessageColumn.state + " INTEGER ,"
                + CircleAO.CircleMessageColumn.createtime + " INTEGER " + ");");
    }


    /**
     * Creates the workflow, event, module and target-info tables, then the reply-info table
     * through createWorkFlowReplyInfoTable; the oldVersion < 143 step drops the first three and
     * calls this method to rebuild them with these layouts.
     */
    public void createWorkFlowTables(SQLiteDatabase db) {

        // workFlowId is the primary key, so a workflow is stored once whatever its corp; most flag
        // and timestamp columns default to 0 and most text columns to an empty string.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_workflow
                + "("
                + WorkFlowAO.WorkFlowCol.workFlowId + " INTEGER PRIMARY KEY ,"
                + WorkFlowAO.WorkFlowCol.title + " TEXT ,"
                + WorkFlowAO.WorkFlowCol.uid + " TEXT ,"
                + WorkFlowAO.WorkFlowCol.content + "  TEXT DEFAULT '',"
                + WorkFlowAO.WorkFlowCol.corpId + " TEXT ,"
                + WorkFlowAO.WorkFlowCol.createtime + " INTEGER ,"
                + WorkFlowAO.WorkFlowCol.status + " INTEGER DEFAULT 0 ,"
                + WorkFlowAO.WorkFlowCol.timestamp + " INTEGER ,"
                + WorkFlowAO.WorkFlowCol.channel + " INTEGER,"
                + WorkFlowAO.WorkFlowCol.moduleId + " INTEGER DEFAULT 0,"
                + WorkFlowAO.WorkFlowCol.sendTomeTimeStamp + " INTEGER DEFAULT 0 ,"
                + WorkFlowAO.WorkFlowCol.leaveMeTimeStamp + " INTEGER DEFAULT 0 ,"
                + WorkFlowAO.WorkFlowCol.printId + " TEXT,"
                + WorkFlowAO.WorkFlowCol.cancelContent + " TEXT DEFAULT '', "
                + WorkFlowAO.WorkFlowCol.needDealAttendees + " INTEGER DEFAULT 0, "
                + WorkFlowAO.WorkFlowCol.associateRootId+" INTEGER ,"
                + WorkFlowAO.WorkFlowCol.role+" INTEGER,"
                + WorkFlowAO.WorkFlowCol.isRead + " INTEGER DEFAULT 0 ,"
                + WorkFlowAO.WorkFlowCol.checkSum + " TEXT DEFAULT '' ,"
                + WorkFlowAO.WorkFlowCol.attatchement + "  TEXT DEFAULT '' ,"
                + WorkFlowAO.WorkFlowCol.isDealForMe + " INTEGER DEFAULT 0 ,"
                + WorkFlowAO.WorkFlowCol.preOrder + " TEXT DEFAULT '' ,"
                + WorkFlowAO.WorkFlowCol.postOrder + " TEXT DEFAULT '' ,"
                + WorkFlowAO.WorkFlowCol.observers + " TEXT DEFAULT ''," // 抄送人列表
                + WorkFlowAO.WorkFlowCol.isArchive + " INTEGER" + ");");

        // eventId is the primary key; workFlowId links an event to its workflow only by value,
        // without a constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_workflowEvent
                + "("
                + WorkFlowAO.WorkFlowEventCol.workFlowId + " INTEGER ,"
                + WorkFlowAO.WorkFlowEventCol.eventId + " INTEGER PRIMARY KEY,"
                + WorkFlowAO.WorkFlowEventCol.parentId + " INTEGER ,"
                + WorkFlowAO.WorkFlowEventCol.eventType + " INTEGER ,"
                + WorkFlowAO.WorkFlowEventCol.content + "  TEXT DEFAULT '' ,"
                + WorkFlowAO.WorkFlowEventCol.createtime + " INTEGER ,"
                + WorkFlowAO.WorkFlowEventCol.uid + " TEXT  ,"
                + WorkFlowAO.WorkFlowEventCol.latestModifyTime + " INTEGER DEFAULT 0, "
                + WorkFlowAO.WorkFlowEventCol.snapshot + " TEXT" + ");");

        // Modules are unique per (corpId, mid); moduleGroup defaults to -1, while the other
        // defaulted columns start at an empty string.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_workflowModule
                + "("
                + WorkFlowAO.WorkFlowModuleCol.mid + " INTEGER ,"
                + WorkFlowAO.WorkFlowModuleCol.title + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.corpId + "  TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.baseUrl + "  TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.linkPage + "  TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.form + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.channel + " INTEGER ,"
                + WorkFlowAO.WorkFlowModuleCol.summary + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.reply + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.actions + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.icon + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.bgColor + " TEXT DEFAULT '' ,"
                + WorkFlowAO.WorkFlowModuleCol.moduleGroup + " INTEGER DEFAULT -1,"
                + WorkFlowAO.WorkFlowModuleCol.power + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.associateMids + " TEXT ,"
                + WorkFlowAO.WorkFlowModuleCol.allowStatistics+ " INTEGER ,"
                + WorkFlowAO.WorkFlowModuleCol.attachment+ " INTEGER,"
                + WorkFlowAO.WorkFlowModuleCol.attachmentEdit+ " INTEGER,"
                + " UNIQUE(" + WorkFlowAO.WorkFlowModuleCol.corpId + ", " + WorkFlowAO.WorkFlowModuleCol.mid + " ) " + ");");

        // One target row per (wfId, eventId, uid); modefyWorkFlowState reads isEnd from these rows
        // to decide whether an old workflow is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_wfTargetInfo
                + "("
                + " " + WorkFlowAO.WorkFlowTargetInfoCol.wfId + " INTEGER, "
                + WorkFlowAO.WorkFlowTargetInfoCol.eventId + " INTEGER, "
                + WorkFlowAO.WorkFlowTargetInfoCol.eventType + " INTEGER,"
                + WorkFlowAO.WorkFlowTargetInfoCol.uid + " INTEGER,"
                + WorkFlowAO.WorkFlowTargetInfoCol.isEnd + " INTEGER,"
                + WorkFlowAO.WorkFlowTargetInfoCol.state + " INTEGER,"
                + WorkFlowAO.WorkFlowTargetInfoCol.timestamp + " INTEGER, UNIQUE("
                + WorkFlowAO.WorkFlowTargetInfoCol.wfId + ","
                + WorkFlowAO.WorkFlowTargetInfoCol.eventId + ","
                + WorkFlowAO.WorkFlowTargetInfoCol.uid + "));");
        // Reply info is created here too, so the oldVersion < 143 rebuild adds it when it is
        // missing; the oldVersion < 149 step also calls this helper directly.
        createWorkFlowReplyInfoTable(db);
    }

    public void createWorkFlowReplyInfoTable(SQLiteDatabase db) {

        // Unique on (corpId, moduleId, operation, reply), so the same reply text is kept once for
        // each module operation; usedCount and timestamp are stored exactly as written.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_wfReplyInfo
                + "("
                + WorkFlowAO.WorkFlowReplyInfoCol.corpId + " TEXT,"
                + WorkFlowAO.WorkFlowReplyInfoCol.moduleId + " INTEGER,"
                + WorkFlowAO.WorkFlowReplyInfoCol.operation + " INTEGER,"
                + WorkFlowAO.WorkFlowReplyInfoCol.reply + " TEXT,"
                + WorkFlowAO.WorkFlowReplyInfoCol.timestamp + " INTEGER,"
                + WorkFlowAO.WorkFlowReplyInfoCol.usedCount + " INTEGER,"
                + " UNIQUE(" + WorkFlowAO.WorkFlowReplyInfoCol.corpId + ","
                + WorkFlowAO.WorkFlowReplyInfoCol.moduleId + ","
                + WorkFlowAO.WorkFlowReplyInfoCol.operation + ","
                + WorkFlowAO.WorkFlowReplyInfoCol.reply + "));");
    }

    public void createVersionTables(SQLiteDatabase db) {
        // version is unique, so each version string has one row that holds its date, logs and
        // createtime.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SysVersionAO.Table.c_version
                + "("
                + SysVersionAO.VersionCol.date + " TEXT, "
                + SysVersionAO.VersionCol.logs + " TEXT, "
                + SysVersionAO.VersionCol.version + " TEXT, "
                + SysVersionAO.VersionCol.createtime + " INTEGER,  UNIQUE(" + SysVersionAO.VersionCol.version + " ) );");
    }

    public void createLastesAttachContactTable(SQLiteDatabase db) {
        // One row per (corpId, uid, type); attachNum starts at 1. The oldVersion < 37 and < 40
        // steps drop this table and call this method to recreate it empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LatestAttachContactAO.Table.latestAttachContact
                + "("
                + LatestAttachContactAO.lAContactColumn.corpId + " TEXT, "
                + LatestAttachContactAO.lAContactColumn.uid + " TEXT,"
                + LatestAttachContactAO.lAContactColumn.attachNum + " INTEGER DEFAULT 1,"
                + LatestAttachContactAO.lAContactColumn.timestamp + " INTEGER,"
                + LatestAttachContactAO.lAContactColumn.type + " INTEGER,  UNIQUE("
                + LatestAttachContactAO.lAContactColumn.corpId + ","
                + LatestAttachContactAO.lAContactColumn.uid + " , "
                + LatestAttachContactAO.lAContactColumn.type + " ) );");
    }

    public void createContentCached(SQLiteDatabase db) {
        // Cache entries are keyed by the (id, type) pair, and both are TEXT, so the same id can
        // hold one content value for each type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContentCacheAO.Table.contentCache
                + "("
                + ContentCacheAO.CacheColumn.id + " TEXT,"
                + ContentCacheAO.CacheColumn.content + " TEXT,"
                + ContentCacheAO.CacheColumn.type + " TEXT, UNIQUE(" + ContentCacheAO.CacheColumn.id + "," + ContentCacheAO.CacheColumn.type + ")" + ");");
    }

    public void creatSalaryTable(SQLiteDatabase db) {
        // batchId is unique, so a salary batch is stored once; corpId is not part of the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SalaryAO.Table.salary
                + "("
                + SalaryAO.SalaryColumn.corpId + " TEXT,"
                + SalaryAO.SalaryColumn.title + " TEXT,"
                + SalaryAO.SalaryColumn.createtime + " INTEGER,"
                + SalaryAO.SalaryColumn.data + " TEXT,"
                + SalaryAO.SalaryColumn.batchId + " INTEGER, UNIQUE(" + SalaryAO.SalaryColumn.batchId + ")" + ");");
    }

    public void createGroupSessionInfoTable(SQLiteDatabase db) {
        // sid is the primary key; disturb is the column that getAllNoPushGroupSessions compares
        // with 1 during the oldVersion < 52 step.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_groupSessionInfo
                + "("
                + MessageAO.GroupSessionInfoColumn.sid + " TEXT  PRIMARY KEY , "
                + MessageAO.GroupSessionInfoColumn.corpId + " TEXT, "
                + MessageAO.GroupSessionInfoColumn.title + " TEXT, "
                + MessageAO.GroupSessionInfoColumn.status + " INTEGER, "
                + MessageAO.GroupSessionInfoColumn.creator + " TEXT, "
                + MessageAO.GroupSessionInfoColumn.disturb + " INTEGER, "
                + MessageAO.GroupSessionInfoColumn.authorPower + " INTEGER, "
                + MessageAO.GroupSessionInfoColumn.createTime + " INTEGER " + ");");
    }

    public void createSessionNoPushTable(SQLiteDatabase db) {
        // The only column, sid, is also the primary key, so a row's presence alone marks a sid;
        // saveNoPushSids uses replace against this key, so a sid is never stored twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_sessionNoPush + " ( "
                + MessageAO.SessionNoPushColumn.sid + "  TEXT  PRIMARY KEY)" + ";");
    }

    public void createAppInfoTable(SQLiteDatabase db) {
        // guid is both the primary key and UNIQUE; isRead defaults to 1, the same value the
        // oldVersion < 29 step gives to every existing row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AppAO.Table.c_appInfo
                + "("
                + AppAO.AppInfoCol.guid + " TEXT PRIMARY KEY,"
                + AppAO.AppInfoCol.corpId + "  TEXT ,"
                + AppAO.AppInfoCol.content + " TEXT ,"
                + AppAO.AppInfoCol.atype + " INTEGER ,"
                + AppAO.AppInfoCol.count + " INTEGER ,"
                + AppAO.AppInfoCol.createtime + " INTEGER ,"
                + AppAO.AppInfoCol.sendtime + " INTEGER ,"
                + AppAO.AppInfoCol.isRead + " INTEGER DEFAULT 1 ,"
                + AppAO.AppInfoCol.url + " TEXT, "
                + AppAO.AppInfoCol.columnId + " INTEGER DEFAULT 0,"
                + AppAO.AppInfoCol.sender + " TEXT DEFAULT '',"
                + AppAO.AppInfoCol.attachment + " TEXT default '',"
                + AppAO.AppInfoCol.userId + " TEXT default '', UNIQUE(" + AppAO.AppInfoCol.guid + " ) " + ");");
    }

    public void createAppColumnTable(SQLiteDatabase db) {
        // id is an INTEGER primary key; the oldVersion < 115 step rewrites corpId for three fixed
        // id values.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AppColumnAO.Table.c_appColumns
                + "("
                + AppColumnAO.AppColumnsColumn.id + " INTEGER PRIMARY KEY,"
                + AppColumnAO.AppColumnsColumn.corpId + " TEXT,"
                + AppColumnAO.AppColumnsColumn.title + " TEXT,"
                + AppColumnAO.AppColumnsColumn.contentType + " TEXT,"
                + AppColumnAO.AppColumnsColumn.isSticky + " INTEGER,"
                + AppColumnAO.AppColumnsColumn.logo + " TEXT,"
                + AppColumnAO.AppColumnsColumn.timestamp + " INTEGER" + ");");
    }

    /**
     * 创建快捷回复表
     * @param db
     */
    private void createQuicklyReplyTable(SQLiteDatabase db){
        // replyId is the INTEGER primary key, and frequence is an integer counter stored alongside
        // corpId and the reply text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.quicklyReply
                + "("
                + ContactAO.QuicklyReplyColumn.corpId + " TEXT,"
                + ContactAO.QuicklyReplyColumn.replyId + " INTEGER PRIMARY KEY,"
                + ContactAO.QuicklyReplyColumn.replyText + " TEXT,"
                + ContactAO.QuicklyReplyColumn.frequence + " INTEGER" + ");");
    }

    public void createCustomerSessionTable(SQLiteDatabase db) {
        // Same column set as c_session without logoUrl, but unique on (sid, corpId) instead of
        // (sid, sessionType); the sid column name comes from SessionColumn and the rest from
        // CustomerSessionColumn.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_customerSession + "("
                + MessageAO.SessionColumn.sid + " TEXT,"
                + MessageAO.CustomerSessionColumn.title + " TEXT,"
                + MessageAO.CustomerSessionColumn.newMsgCount + " INTEGER DEFAULT 0,"
                + MessageAO.CustomerSessionColumn.lastMsgType + " INTEGER,"
                + MessageAO.CustomerSessionColumn.lastContent + " TEXT,"
                + MessageAO.CustomerSessionColumn.sessionType + " INTEGER,"
                + MessageAO.CustomerSessionColumn.lastTimestamp + " INTEGER,"
                + MessageAO.CustomerSessionColumn.corpId + " TEXT DEFAULT '',"
                + MessageAO.CustomerSessionColumn.isSticky + " INTEGER DEFAULT 0,"
                + MessageAO.CustomerSessionColumn.sessionStatus + " INTEGER DEFAULT 0, UNIQUE(" + MessageAO.CustomerSessionColumn.sid + ", " + MessageAO.CustomerSessionColumn.corpId + ")" + ");");
    }

    public void createWorkflowSessionTable(SQLiteDatabase db) {
        // Same columns as the customer session table and also unique on (sid, corpId); both
        // onCreate and the oldVersion < 120 step create it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageAO.Table.c_workflowSession + "("
                + MessageAO.WorkflowSessionColumn.sid + " TEXT,"
                + MessageAO.WorkflowSessionColumn.title + " TEXT,"
                + MessageAO.WorkflowSessionColumn.newMsgCount + " INTEGER DEFAULT 0,"
                + MessageAO.WorkflowSessionColumn.lastMsgType + " INTEGER,"
                + MessageAO.WorkflowSessionColumn.lastContent + " TEXT,"
                + MessageAO.WorkflowSessionColumn.sessionType + " INTEGER,"
                + MessageAO.WorkflowSessionColumn.lastTimestamp + " INTEGER,"
                + MessageAO.WorkflowSessionColumn.corpId + " TEXT DEFAULT '',"
                + MessageAO.WorkflowSessionColumn.isSticky + " INTEGER DEFAULT 0,"
                + MessageAO.WorkflowSessionColumn.sessionStatus + " INTEGER DEFAULT 0, UNIQUE(" + MessageAO.WorkflowSessionColumn.sid + ", " + MessageAO.WorkflowSessionColumn.corpId + ")" + ");");
    }

    public void createSingleAttachmentTable(SQLiteDatabase db) {
        // attachmentId is the primary key; the oldVersion < 155 step empties older copies of this
        // table and adds the location and checksum columns to them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SingleAttachmentAO.Table.singleAttachment
                + "("
                + SingleAttachmentAO.SingleAttachmentColumn.attachmentId + " TEXT PRIMARY KEY,"
                + SingleAttachmentAO.SingleAttachmentColumn.isOrigin + " INTEGER,"
                + SingleAttachmentAO.SingleAttachmentColumn.attachmentType + " INTEGER,"
                + SingleAttachmentAO.SingleAttachmentColumn.isHasLocation + " INTEGER,"
                + SingleAttachmentAO.SingleAttachmentColumn.address + " TEXT,"
                + SingleAttachmentAO.SingleAttachmentColumn.latitude + " TEXT,"
                + SingleAttachmentAO.SingleAttachmentColumn.longitude + " TEXT,"
                + SingleAttachmentAO.SingleAttachmentColumn.bigCheckSum + " TEXT,"
                + SingleAttachmentAO.SingleAttachmentColumn.srcCheckSum + " TEXT,"
                + SingleAttachmentAO.SingleAttachmentColumn.thumbCheckSum + " TEXT,"
                + SingleAttachmentAO.SingleAttachmentColumn.url + " INTEGER " + ");");
    }

    public void createDynamicPanelsTable(SQLiteDatabase db) {
        // One panel per (panelId, corpId). statisticians defaults to the text of an empty JSON
        // array and submitExtra to that of an empty object. The oldVersion < 132, < 137 and < 151
        // steps drop this table before calling the helper, because IF NOT EXISTS alone would keep
        // an old layout.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DynamicPanelsAO.Table.dynamicPanels
                + "("
                + DynamicPanelsAO.DynamicPanelsColumn.panelId + " INTEGER ,"
                + DynamicPanelsAO.DynamicPanelsColumn.corpId + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.title + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.isRead + " INTEGER default 1,"
                + DynamicPanelsAO.DynamicPanelsColumn.logoUrl + " TEXT, "
                + DynamicPanelsAO.DynamicPanelsColumn.firstPageMenus + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.firstPageUrl + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.detailMenus + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.detailUrl + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.actions + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.needOperation + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.firstPageParams + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.detailParams + " TEXT,"
                + DynamicPanelsAO.DynamicPanelsColumn.statisticians + " TEXT default '[]',"
                + DynamicPanelsAO.DynamicPanelsColumn.submitExtra + " TEXT default '{}' , UNIQUE(" + DynamicPanelsAO.DynamicPanelsColumn.panelId + ", " + DynamicPanelsAO.DynamicPanelsColumn.corpId + ")" + ");");

        // moduleId is the primary key; the oldVersion < 131 step drops this table and calls the
        // helper to recreate it with this layout.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DynamicPanelsAO.Table.workLogModule
                + "("
                + DynamicPanelsAO.WorkLogModuleColumn.moduleId + " INTEGER PRIMARY KEY,"
                + DynamicPanelsAO.WorkLogModuleColumn.corpId + " TEXT,"
                + DynamicPanelsAO.WorkLogModuleColumn.title + " TEXT,"
                + DynamicPanelsAO.WorkLogModuleColumn.bgColor + " TEXT, "
                + DynamicPanelsAO.WorkLogModuleColumn.icoCode + " TEXT, "
                + DynamicPanelsAO.WorkLogModuleColumn.icon + " TEXT, "
                + DynamicPanelsAO.WorkLogModuleColumn.attachment + " INTEGER, "
                + DynamicPanelsAO.WorkLogModuleColumn.form + " TEXT, "
                + DynamicPanelsAO.WorkLogModuleColumn.panelDataTimestampKey + " TEXT " + ");");

        // The location cache and submit tables are created by this helper as well, so every step
        // that calls createDynamicPanelsTable (130, 131, 132, 133, 137, 151) adds them if they are
        // missing.
        createLocationCacheTable(db);
        createDynamicPanelsSubmitTable(db);
    }

    public void createDynamicPanelsSubmitTable(SQLiteDatabase db) {
        // One submit record per (corpId, panelId, uid); isRead and timestamp are stored with no
        // defaults.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DynamicPanelsAO.Table.dynamicPanelSubmit
                + "("
                + DynamicPanelsAO.DynamicPanelSubmitColumn.uid + " TEXT,"
                + DynamicPanelsAO.DynamicPanelSubmitColumn.corpId + " TEXT,"
                + DynamicPanelsAO.DynamicPanelSubmitColumn.panelId + " INTEGER,"
                + DynamicPanelsAO.DynamicPanelSubmitColumn.isRead + " INTEGER,"
                + DynamicPanelsAO.DynamicPanelSubmitColumn.timestamp + " INTEGER,  UNIQUE("
                + DynamicPanelsAO.DynamicPanelSubmitColumn.corpId + ", "
                + DynamicPanelsAO.DynamicPanelSubmitColumn.panelId + ", "
                + DynamicPanelsAO.DynamicPanelSubmitColumn.uid + ")" + ");");
    }

    public void createLocationCacheTable(SQLiteDatabase db) {
        // uid is the primary key, so each uid has one cached location; latitude and longitude are
        // declared INTEGER, and count and timestamp are integers too.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DynamicPanelsAO.Table.locationCache
                + "("
                + DynamicPanelsAO.LocationCacheColumn.uid + " TEXT PRIMARY KEY ,"
                + DynamicPanelsAO.LocationCacheColumn.title + " TEXT,"
                + DynamicPanelsAO.LocationCacheColumn.address + " TEXT,"
                + DynamicPanelsAO.LocationCacheColumn.latitude + " INTEGER,"
                + DynamicPanelsAO.LocationCacheColumn.longitude + " INTEGER,"
                + DynamicPanelsAO.LocationCacheColumn.count + " INTEGER,"
                + DynamicPanelsAO.LocationCacheColumn.timestamp + " INTEGER" + ");");

    }

    public void createStaffUnderMeTable(SQLiteDatabase db) {
        // corpId is the primary key, so one row per corp holds the groups and staffs text together
        // with the inRootGroup flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.c_StaffUnderMe
                + "("
                + ContactAO.StaffUnderMeColumn.corpId + " TEXT PRIMARY KEY,"
                + ContactAO.StaffUnderMeColumn.inRootGroup + " INTEGER,"
                + ContactAO.StaffUnderMeColumn.groups + " TEXT,"
                + ContactAO.StaffUnderMeColumn.staffs + " TEXT" + ");");
    }

    /**
     * 升级数据库表
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block below, named here as step N after its oldVersion < N test, is a separate if,
        // and the blocks run top to bottom. An upgrade from version 100 therefore runs, in order,
        // every step whose threshold is above 100. An exception that is not caught stops all later
        // steps. RegProvider stores the non-database values that many steps change.
        RegProvider regProvider = ProviderFactory.getRegProvider();
        // Databases older than version 2 get the workflow tables; IF NOT EXISTS lets this run even
        // when some of those tables are already there.
        if (oldVersion < 2) {
            createWorkFlowTables(db);
        }
        if (oldVersion < 3) {
            // ADD COLUMN throws SQLException when the column already exists, and the catch
            // swallows it; the flag update is inside the same try, so it happens only when the
            // column was actually added.
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.icon + " TEXT DEFAULT ''");
                // The stored value is read with default 0 and ORed with 0x80, so 0x18 becomes
                // 0x98; a value that already has 0x80 set stays the same, which makes repeating
                // such a step harmless.
                long init = regProvider
                        .getLong("lastReceiveMessageInit", 0);
                regProvider.setLong(
                        "lastReceiveMessageInit", init | 0x80);
            } catch (SQLException e) {

            }
        }
        // Unlike step 3, this OR is unconditional, so every database below version 5 ends with
        // 0x80 set.
        if (oldVersion < 5) {
            long init = regProvider
                    .getLong("lastReceiveMessageInit", 0);
            regProvider
                    .setLong("lastReceiveMessageInit", init | 0x80);
        }
        if (oldVersion < 6) {
            createCircleTables(db);
        }
        if (oldVersion < 7) {
            // Three ALTERs share one try: if the first fails because its column exists, the other
            // two and the flag update are skipped.
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow + " ADD COLUMN  " + WorkFlowAO.WorkFlowCol.sendTomeTimeStamp + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE  " + WorkFlowAO.Table.c_workflow + " ADD COLUMN  " + WorkFlowAO.WorkFlowCol.leaveMeTimeStamp + " INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow + " ADD COLUMN  " + WorkFlowAO.WorkFlowCol.isRead
                        + "  INTEGER DEFAULT 0 ");
                long init = regProvider
                        .getLong("lastReceiveMessageInit", 0);
                regProvider.setLong(
                        "lastReceiveMessageInit", init | 0x80);
            } catch (SQLException e) {

            }
        }

        // Two steps with the same threshold run one after the other here. clearDatabase deletes
        // the rows of every table but keeps the columns just added, and then regProvider.clear()
        // is called.
        if (oldVersion < 7) {
            clearDatabase(db);
            regProvider.clear();
        }
        // Version 7 databases also go through this clearing; below version 7 it runs twice, the
        // second time on tables that are already empty.
        if (oldVersion < 8) {
            clearDatabase(db);
            regProvider.clear();
        }
        // Steps 9 and 9 each have their own try, so a failed ALTER on corp does not skip the ALTER
        // on c_circle_NewMsg.
        if (oldVersion < 9) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.slogan + " TEXT DEFAULT ''");
            } catch (SQLException e) {

            }
        }
        if (oldVersion < 9) {
            try {
                db.execSQL("ALTER TABLE " + CircleAO.Table.c_circle_NewMsg
                        + " ADD COLUMN " + CircleAO.CircleNewPostColumn.describe + " TEXT DEFAULT ''");
            } catch (SQLException e) {

            }
        }
        // Databases older than version 11 get the version table.
        if (oldVersion < 11) {
            createVersionTables(db);
        }
        if (oldVersion < 14) {

            // checkColumnExists2 decides whether each ALTER in this step runs; the try still
            // catches any other SQL failure.
            if (!checkColumnExists2(db, WorkFlowAO.Table.c_workflowModule.toString(), WorkFlowAO.WorkFlowModuleCol.channel.toString())) {
                try {
                    db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                            + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.channel + " INTEGER DEFAULT 1 ");
                } catch (SQLException e) {

                }
            }
            // This OR is outside the column checks, so it runs whether or not a column was added.
            long init = regProvider.getLong("lastReceiveMessageInit",
                    0);
            regProvider.setLong("lastReceiveMessageInit", init
                    | 0x80);

            // isread is added to c_circle_NewMsgTip with default 0 only when the stored CREATE
            // text does not already contain the name.
            if (!checkColumnExists2(db, CircleAO.Table.c_circle_NewMsgTip.toString(), CircleAO.CircleNewMsgTipColumn.isread.toString())) {
                try {
                    db.execSQL("ALTER TABLE " + CircleAO.Table.c_circle_NewMsgTip
                            + " ADD COLUMN " + CircleAO.CircleNewMsgTipColumn.isread + "  INTEGER DEFAULT 0 ");
                } catch (SQLException e) {

                }
            }
            // The corpId check works the same way; the column is added as TEXT with no default.
            if (!checkColumnExists2(db, CircleAO.Table.c_circle_NewMsgTip.toString(), CircleAO.CircleNewMsgTipColumn.corpId.toString())) {
                try {
                    db.execSQL("ALTER TABLE " + CircleAO.Table.c_circle_NewMsgTip
                            + " ADD COLUMN " + CircleAO.CircleNewMsgTipColumn.corpId + "  TEXT ");
                } catch (SQLException e) {

                }
            }
        }
        if (oldVersion < 15) {
            // Moves the session row with sid 51 to sid -2 and sessionType 2, and the row with sid
            // 50 to sid -1, keeping its type; steps 22, 29 and 73 later address these rows by
            // their new sids.
            String updatePublicationSessionType = "update " + MessageAO.Table.c_session
                    + " set " + MessageAO.SessionColumn.sessionType + " = 2, " + MessageAO.SessionColumn.sid + " = -2 where " + MessageAO.SessionColumn.sid + " = 51";
            db.execSQL(updatePublicationSessionType);
            String updatePostSessionType = "update " + MessageAO.Table.c_session
                    + " set " + MessageAO.SessionColumn.sid + " = -1 where " + MessageAO.SessionColumn.sid + " = 50";
            db.execSQL(updatePostSessionType);
        }
        // Workflows with status 2 are given status -1.
        if (oldVersion < 16) {
            String updateWorkflowState = "update " + WorkFlowAO.Table.c_workflow
                    + " set " + WorkFlowAO.WorkFlowCol.status + " = -1 where " + WorkFlowAO.WorkFlowCol.status + " = 2";
            db.execSQL(updateWorkflowState);
        }
        // Removes the session row whose sid is 48.
        if (oldVersion < 17) {
            String deleteWorkflowSession = "delete from " + MessageAO.Table.c_session + " where "
                    + MessageAO.SessionColumn.sid + " = 48";
            db.execSQL(deleteWorkflowSession);
        }
        // The folder is walked only when external storage reports MEDIA_MOUNTED; any exception
        // during the walk, including a missing folder, is caught so that the remaining steps still
        // run.
        if (oldVersion < 19) {
            //修改文件夹下面的文件名
            String sDStateString = android.os.Environment.getExternalStorageState();
            if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {

                try {
                    File SDFile = android.os.Environment.getExternalStorageDirectory();
                    renameAllFile(new File(SDFile.getAbsolutePath() + File.separator + "QiWei"));
                } catch (Exception e) {
                }
            }
        }
        // sayto is added with the text default '0' when checkColumnExists2 finds no match in the
        // table's CREATE text.
        if (oldVersion < 20) {
            if (!checkColumnExists2(db, CircleAO.Table.c_circle_comment.toString(), CircleAO.CircleCommentColumn.sayto.toString())) {
                try {
                    db.execSQL("ALTER TABLE " + CircleAO.Table.c_circle_comment
                            + " ADD COLUMN " + CircleAO.CircleCommentColumn.sayto + " TEXT DEFAULT '0' ");
                } catch (SQLException e) {

                }
            }
        }
        // The OR sits outside the try, so it runs even when the isRead ALTER fails because the
        // column exists.
        if (oldVersion < 21) {
            try {
                db.execSQL("ALTER TABLE " + AppAO.Table.c_appInfo
                        + " ADD COLUMN " + AppAO.AppInfoCol.isRead + " INTEGER DEFAULT 1 ");
            } catch (SQLException e) {
            }
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init
                    | 0x80);
        }
        // Gives a fixed title to the session with sid -2, the row that step 15 produced from sid
        // 51.
        if (oldVersion < 22) {
            db.execSQL("update " + MessageAO.Table.c_session
                    + " set " + MessageAO.SessionColumn.title + " = '手机报'  where " + MessageAO.SessionColumn.sid + " = -2");
        }
        // Each column in this step is checked before it is added, so running the step on a table
        // that already has the column does nothing.
        if (oldVersion < 25) {
            if (!checkColumnExists2(db, ContactAO.Table.corpGroupStaffRelation.toString(), ContactAO.CorpGroupStaffRelationColumn.work.toString())) {
                try {
                    db.execSQL("ALTER TABLE " + ContactAO.Table.corpGroupStaffRelation
                            + " ADD COLUMN " + ContactAO.CorpGroupStaffRelationColumn.work + " TEXT DEFAULT '' ");
                } catch (SQLException e) {

                }
            }
            // If staff has no phone column, the column is added and then every row's phone is set
            // to its id, so a staff with id 1001 gets phone 1001; the UPDATE is outside the try
            // and runs even if the ALTER threw.
            if (!checkColumnExists2(db, ContactAO.Table.staff.toString(), ContactAO.StaffColumn.phone.toString())) {
                try {
                    db.execSQL("ALTER TABLE " + ContactAO.Table.staff
                            + " ADD COLUMN " + ContactAO.StaffColumn.phone + " INTEGER DEFAULT 0  ");
                } catch (SQLException e) {

                }
                db.execSQL("update " + ContactAO.Table.staff.toString() +
                        "  set " + ContactAO.StaffColumn.phone + " = " + ContactAO.StaffColumn.id);
            }
        }
        if (oldVersion < 26) {
            // Copies the stored uid string into the user_phone key.
            String userId = regProvider.getString("uid");
            regProvider.setString("user_phone", userId);
        }
        if (oldVersion < 27) {
            // After resignation is added, the four contact tables are emptied and 0x60 is ORed in,
            // so a stored 0x80 becomes 0xE0; the deletes and the OR run even if the ALTER fails.
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.staff
                        + " ADD COLUMN " + ContactAO.StaffColumn.resignation + " INTEGER DEFAULT 0  ");
            } catch (SQLException e) {

            }
            String delete = "delete from ";
            db.execSQL(delete + ContactAO.Table.corp);
            db.execSQL(delete + ContactAO.Table.staff);
            db.execSQL(delete + ContactAO.Table.corpGroupStaffRelation);
            db.execSQL(delete + ContactAO.Table.staffGroup);
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);

            regProvider.setLong("lastReceiveMessageInit", init
                    | 0x60);
        }

        // Adds checkSum with an empty-string default; a failure is caught and the step does
        // nothing more.
        if (oldVersion < 28) {
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowCol.checkSum + " TEXT DEFAULT '' ");
            } catch (SQLException e) {

            }
        }
        if (oldVersion < 29) {

            // Zeroes newMsgCount for the session rows with sids -1, -2 and -3, marks every
            // c_appInfo row as read, and stores an empty latestVersion.
            db.execSQL("update " + MessageAO.Table.c_session
                    + " set " + MessageAO.SessionColumn.newMsgCount + " = 0  where " + MessageAO.SessionColumn.sid + " = -1");

            db.execSQL("update " + MessageAO.Table.c_session
                    + " set " + MessageAO.SessionColumn.newMsgCount + " = 0  where " + MessageAO.SessionColumn.sid + " = -2");

            db.execSQL("update " + MessageAO.Table.c_session
                    + " set " + MessageAO.SessionColumn.newMsgCount + " = 0  where " + MessageAO.SessionColumn.sid + " = -3");
            db.execSQL("update " + AppAO.Table.c_appInfo
                    + " set " + AppAO.AppInfoCol.isRead + " = 1");
            //清理最新版本号
            regProvider.setString("latestVersion", "");

        }

        // Databases older than version 30 get the latest-attach-contact table.
        if (oldVersion < 30) {
            createLastesAttachContactTable(db);

        }
        // Databases older than version 33 get the content cache table.
        if (oldVersion < 33) {
            createContentCached(db);
        }
        if (oldVersion < 34) {
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init
                    | 0x80);
        }
        // Resets collect_latest_contact to 0, then changes latestAttachContact type 3 to -3 and
        // type 5 to -5; the WHERE clauses use the literal column name type.
        if (oldVersion < 35) {
            regProvider
                    .setLong("collect_latest_contact", 0);

            db.execSQL("update " + LatestAttachContactAO.Table.latestAttachContact
                    + " set " + LatestAttachContactAO.lAContactColumn.type + " = -3 where type = 3");

            db.execSQL("update " + LatestAttachContactAO.Table.latestAttachContact
                    + " set " + LatestAttachContactAO.lAContactColumn.type + " = -5 where type = 5");

        }
        // Drops latestAttachContact without IF EXISTS and recreates it empty with the current
        // columns; step 40 does the same again, so databases below version 37 rebuild it twice.
        if (oldVersion < 37) {
            db.execSQL("drop table " + LatestAttachContactAO.Table.latestAttachContact);
            createLastesAttachContactTable(db);
            regProvider
                    .setLong("collect_latest_contact", 0);
        }
        // Every message row gets status 3, whatever its previous status.
        if (oldVersion < 39) {
            db.execSQL("update c_message"
                    + " set " + MessageAO.MessageColumn.status + " = 3");
        }

        if (oldVersion < 40) {
            db.execSQL("drop table " + LatestAttachContactAO.Table.latestAttachContact);
            createLastesAttachContactTable(db);
            regProvider
                    .setLong("collect_latest_contact", 0);
        }

        // roles is added to corp with default 0; a failure is swallowed.
        if (oldVersion < 41) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.roles + " INTEGER default 0 ");
            } catch (SQLException e) {
            }
        }
        // Deletes the session row whose sid is -4.
        if (oldVersion < 42) {
            db.execSQL("delete from " + MessageAO.Table.c_session + " where " + MessageAO.SessionColumn.sid + " = -4");
        }

        // Records that step 45 rebuilt c_message, so that step 68, which repeats the rebuild, is
        // skipped for databases below version 45.
        boolean saveOldMessage = false;
        if (oldVersion < 45) {
            // The temp table is created and every row is read before c_message is renamed, because
            // getAllMessages queries c_message by name; the rename then frees the name for the
            // temp table.
            createMessageTempTable(db);
            List<ChatMessage> messages = getAllMessages(db);
            db.execSQL("ALTER table c_message rename to c_message_old");
            if (messages.size() > 0) {
                for (ChatMessage message : messages) {
                    // saveMessage writes into c_message_temp with replace, so old rows that share
                    // sid, suuid and uid collapse into one; rows come in ascending timestamp
                    // order, so a row at 200 replaces one at 100.
                    saveMessage(message,db);
                }
            }
            // The temp table takes the name c_message and the old rows are dropped, so columns
            // that are not in createMessageTempTable are lost until later steps add them again.
            db.execSQL("ALTER table c_message_temp rename to c_message");
            db.execSQL("drop table c_message_old");
            saveOldMessage = true;
        }

        // Databases older than version 46 get the salary table.
        if (oldVersion < 46) {
            creatSalaryTable(db);
        }
        // state is added to staff, and the flag gets 0x40 only if the ALTER succeeds.
        if (oldVersion < 47) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.staff
                        + " ADD COLUMN " + ContactAO.StaffColumn.state + " INTEGER default 0 ");
                long init = regProvider.getLong(
                        "lastReceiveMessageInit", 0);
                regProvider.setLong("lastReceiveMessageInit", init
                        | 0x40);
            } catch (SQLException e) {
            }
        }
        // Adds the attatchement column; a failed ALTER is caught and the step ends.
        if (oldVersion < 48) {
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowCol.attatchement + " TEXT default [] ");
            } catch (SQLException e) {
            }
        }

        // ORs 0x04 into the flag and creates the group session info table.
        if (oldVersion < 51) {
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init
                    | 0x04);
            createGroupSessionInfoTable(db);
        }

        // The no-push table is created first so that saveNoPushSids has a table to write into; the
        // sids come from c_groupSessionInfo rows whose disturb is 1.
        if (oldVersion < 52) {
            createSessionNoPushTable(db);
            List<String> noPushSids = getAllNoPushGroupSessions(db);
            saveNoPushSids(db,noPushSids);
        }
        // Rebuilds c_session through c_session_temp: the sessions are read newest first and
        // written into the temp table, then the old table is dropped and the temp one renamed.
        // Columns that createSessionTemp lacks are not carried over.
        if (oldVersion < 55) {
            createSessionTemp(db);
            List<Session> sessions = getAllSessions(db);
            saveAllSessions(sessions, db);
            String dropSql ="drop table " + MessageAO.Table.c_session;
            db.execSQL(dropSql);
            String alertSql ="ALTER TABLE c_session_temp rename to c_session";
            db.execSQL(alertSql);
        }
        // bgColor and moduleGroup are added in one try; the flag gets 0x80 only when both ALTERs
        // succeed.
        if (oldVersion < 56) {
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.bgColor + " TEXT default '' ");
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.moduleGroup + " INTEGER default -1 ");
                long init = regProvider.getLong(
                        "lastReceiveMessageInit", 0);
                regProvider.setLong("lastReceiveMessageInit", init
                        | 0x80);
            } catch (SQLException e) {
            }
        }
        // Steps 57, 59, 63, 69 and 157 each store 0 under isSignSuccess; writing the same value
        // several times during one upgrade has no further effect.
        if (oldVersion < 57) {
            //签到标志，重新签到
            regProvider.setLong("isSignSuccess", 0);
        }
        if (oldVersion < 59) {
            //签到标志，重新签到
            regProvider.setLong("isSignSuccess", 0);
        }
        // Reads the workflow events through initWorkFlowAttendee, whose failures are caught inside
        // it.
        if (oldVersion < 62) {
            initWorkFlowAttendee(db);
       }
        if (oldVersion < 63) {
            //签到标志，重新签到
            regProvider.setLong("isSignSuccess", 0);
        }

        // groupMaxNumber is added to corp with default 50, matching createCorpTable.
        if (oldVersion < 64) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.groupMaxNumber + " INTEGER default 50");
            } catch (SQLException e) {
            }
        }
        // attachment is added to c_appInfo with an empty-string default; a failure is swallowed.
        if(oldVersion < 65){
            try{
                db.execSQL("ALTER TABLE "+ AppAO.Table.c_appInfo +
                        " ADD COLUMN "+ AppAO.AppInfoCol.attachment+" TEXT default ''");
            }catch (SQLException e){

            }
        }
        
        // joinTime is added to corp with default 0; a failure is swallowed.
        if (oldVersion < 66) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.joinTime + " INTEGER default 0");
            } catch (SQLException e) {
            }
        }
        // Repeats step 45's rebuild for databases at versions 45 to 67; below 45 saveOldMessage is
        // true and the table is not rebuilt a second time.
        if (oldVersion < 68 && !saveOldMessage) {
            createMessageTempTable(db);
            List<ChatMessage> messages = getAllMessages(db);
            db.execSQL("ALTER table c_message rename to c_message_old");
            if (messages.size() > 0) {
                for (ChatMessage message : messages) {
                    saveMessage(message,db);
                }
            }
            db.execSQL("ALTER table c_message_temp rename to c_message");
            db.execSQL("drop table c_message_old");
        }

        // Stores 0 under isSignSuccess and removes one stored id key.
        if (oldVersion < 69) {
            regProvider.setLong("isSignSuccess", 0);
            regProvider.remove("mqtt_usre_id");
        }
        
        // telephone is added with the text default '0'; a failure prints a stack trace and the
        // upgrade goes on.
        if (oldVersion < 70) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.staff
                        + " ADD COLUMN " + ContactAO.StaffColumn.telephone + " TEXT default '0'");
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        // These four ALTERs have no try, so if one throws, the rest of this step and every later
        // step are not run; if all succeed, 0x98 is ORed into the flag.
        if(oldVersion<71){
            db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowEvent
                    + " ADD COLUMN " + WorkFlowAO.WorkFlowEventCol.eventId +"INTEGER default 0");
            db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowEvent
                    + " ADD COLUMN " + WorkFlowAO.WorkFlowEventCol.parentId +"INTEGER default 0");
            db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow
                    + " ADD COLUMN " + WorkFlowAO.WorkFlowCol.isDealForMe + " INTEGER default 0");
            db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                    + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.power + " TEXT default '' ");
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x98);
        }

        // Drops corp and c_workflowEvent and recreates both in reduced layouts: corp without a
        // primary key and with columns only up to joinTime, and events without any key. Step 96
        // replaces corp and step 106 replaces the event table.
        if (oldVersion < 72) {
            db.execSQL(" DROP TABLE IF EXISTS " + ContactAO.Table.corp);
            db.execSQL(" DROP TABLE IF EXISTS " + WorkFlowAO.Table.c_workflowEvent);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.corp
                    + "("
                    + ContactAO.CorpColumn.id + "  TEXT,"
                    + ContactAO.CorpColumn.name + " TEXT,"
                    + ContactAO.CorpColumn.members + " INTEGER,"
                    + ContactAO.CorpColumn.shortName + " TEXT,"
                    + ContactAO.CorpColumn.logoUrl + " TEXT,"
                    + ContactAO.CorpColumn.summary + " TEXT,"
                    + ContactAO.CorpColumn.slogan + " TEXT,"
                    + ContactAO.CorpColumn.roles + " INTEGER default 0,"
                    + ContactAO.CorpColumn.groupMaxNumber + " INTEGER default 50,"
                    + ContactAO.CorpColumn.joinTime + " INTEGER default 0 " + ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_workflowEvent
                    + "("
                    + WorkFlowAO.WorkFlowEventCol.content + "  TEXT DEFAULT ''," +
                    WorkFlowAO.WorkFlowEventCol.eventType + " INTEGER ," +
                    WorkFlowAO.WorkFlowEventCol.uid + " TEXT  ," +
                    WorkFlowAO.WorkFlowEventCol.workFlowId + " INTEGER ," +
                    WorkFlowAO.WorkFlowEventCol.eventId + " INTEGER ," +
                    WorkFlowAO.WorkFlowEventCol.parentId + " INTEGER " + ");");

            // ORs 0xb8, so a stored 0 becomes 0xb8.
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0xb8);

            // Messages of msgType 4 get status 1.
            db.execSQL("update c_message set status = 1 where msgType = 4");
        }

        // ORs 0x0300, adds isSticky to c_session, removes the -1, -2 and -3 session rows, drops
        // and recreates c_appInfo empty, and creates the app columns table.
        if (oldVersion < 73) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x0300);

            try {
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_session
                        + " ADD COLUMN " + MessageAO.SessionColumn.isSticky + " INTEGER default 0 ");
            } catch (SQLException e) {
            }

            // db.delete binds each sid as a string argument, so each call removes the row whose
            // stored sid matches that value.
            db.delete(MessageAO.Table.c_session.toString(), MessageAO.SessionColumn.sid.toString() + " = ? ", new String[]{"-1"});
            db.delete(MessageAO.Table.c_session.toString(), MessageAO.SessionColumn.sid.toString() + " = ? ", new String[]{"-2"});
            db.delete(MessageAO.Table.c_session.toString(), MessageAO.SessionColumn.sid.toString() + " = ? ", new String[]{"-3"});

            // The drop has no IF EXISTS, and createAppInfoTable then builds the table again with
            // the current layout and no rows.
            db.execSQL("drop table " + AppAO.Table.c_appInfo);
            createAppInfoTable(db);
            createAppColumnTable(db);
        }

        // Three ALTERs and the 0x98 OR share one try, so the first ALTER that fails skips
        // everything after it.
        if (oldVersion < 74) {
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.associateMids + " TEXT DEFAULT '' ");
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowCol.preOrder + " TEXT default '' ");
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowCol.postOrder + " TEXT default '' ");
                long init = regProvider.getLong("lastReceiveMessageInit", 0);
                regProvider.setLong(
                        "lastReceiveMessageInit", init | 0x98);

            } catch (SQLException e) {
            }
        }

        if (oldVersion < 75) {
            regProvider.getLong("lastReceiveMessageInit", 0);
        }

        // ORs 0x20 unconditionally.
        if (oldVersion < 76) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x20);
        }

        // corpPower is added with default 0; the 0x20 OR happens only if the ALTER succeeds.
        if (oldVersion < 77) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.corpPower + " INTEGER default 0 ");
                long init = regProvider.getLong("lastReceiveMessageInit", 0);
                regProvider.setLong(
                        "lastReceiveMessageInit", init | 0x20);
            } catch (SQLException e) {
            }
        }
        // qrCode is added with an empty-string default; a failure is swallowed.
        if (oldVersion < 78) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.qrCode + " TEXT default '' ");
            } catch (SQLException e) {
            }
        }

        // Set by step 84 so that step 87 does not OR 0x20 again: from version 80, step 84 sets the
        // bit and step 87 is skipped; from version 85, only step 87 sets it.
        boolean hasDropCustomerTable = false;
        if (oldVersion < 84) {
            hasDropCustomerTable = true;
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init
                    | 0x20);
        }
        // Creates the quick reply table and ORs 0x0800.
        if (oldVersion < 85) {
            createQuicklyReplyTable(db);
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit",
                    init | 0x0800);
        }

        // Runs only for versions 84 to 86, when step 84 has not already set 0x20.
        if (oldVersion < 87) {
            if (!hasDropCustomerTable){
                long init = regProvider.getLong(
                        "lastReceiveMessageInit", 0);
                regProvider.setLong("lastReceiveMessageInit",
                        init | 0x20);
            }
        }

        // roles is added to staff with default 0; a failure is swallowed.
        if (oldVersion < 88) {
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.staff +
                        " ADD COLUMN " + ContactAO.StaffColumn.roles + " INTEGER default 0 ");
            } catch (SQLException e) {
            }
        }
        // ORs 0x60, and step 92 below ORs 0x80.
        if (oldVersion < 90) {

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x60);
        }

        if (oldVersion < 92) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x80);
        }
        // Replaces corp with createCorpTable's full layout, so for these databases the later ALTER
        // on corp in step 142 fails and is caught. It also stores 0 under lastReceiveMessage, a
        // separate key from lastReceiveMessageInit.
        if (oldVersion < 96) {

            dropTable(db, ContactAO.Table.corp.toString());
            createCorpTable(db);
            regProvider.setLong("lastReceiveMessage", 0);

        }
        // ORs 0x20 unconditionally.
        if (oldVersion < 97) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x20);
        }
        // ORs 0x00e0, which sets the same bits that 0x20, 0x40 and 0x80 set one by one.
        if (oldVersion < 100) {
            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x00e0);
        }

        // Creates the need-join-corp table and ORs 0x2000.
        if (oldVersion < 101) {

            createNeedJoinCorpTable(db);

            long init = regProvider.getLong(
                    "lastReceiveMessageInit", 0);
            regProvider.setLong(
                    "lastReceiveMessageInit", init | 0x2000);
        }
        // allowStatistics is added to c_workflowModule with default 0; a failure is swallowed.
        if (oldVersion < 102) {
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.allowStatistics + " INTEGER default 0 ");
            } catch (SQLException e) {
            }
        }

        // ORs 0x20 here and 0x10 in step 104.
        if (oldVersion < 103) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x20);
        }

        if (oldVersion < 104) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x10);
        }

        // Drops c_workflowEvent with all its rows and recreates it with eventId as the primary
        // key, then ORs 0x08.
        if (oldVersion < 106) {
            db.execSQL(" DROP TABLE IF EXISTS " + WorkFlowAO.Table.c_workflowEvent);

            db.execSQL("CREATE TABLE IF NOT EXISTS " + WorkFlowAO.Table.c_workflowEvent
                    + "("
                    + WorkFlowAO.WorkFlowEventCol.content + "  TEXT DEFAULT ''," +
                    WorkFlowAO.WorkFlowEventCol.eventType + " INTEGER ," +
                    WorkFlowAO.WorkFlowEventCol.uid + " TEXT  ," +
                    WorkFlowAO.WorkFlowEventCol.workFlowId + " INTEGER ," +
                    WorkFlowAO.WorkFlowEventCol.eventId + " INTEGER PRIMARY KEY," +
                    WorkFlowAO.WorkFlowEventCol.parentId + " INTEGER " + ");");
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x08);
        }

        // Steps 108 to 111 each OR 0x18; because OR is idempotent, running all four gives the same
        // value as running one.
        if (oldVersion < 108) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x18);
        }
        if (oldVersion < 109) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x18);
        }
        if (oldVersion < 110) {

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x18);
        }
        if (oldVersion < 111) {

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x18);
        }

        // latestModifyTime is added to c_workflowEvent with default 0; a failure is swallowed.
        if (oldVersion < 112) {
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowEvent
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowEventCol.latestModifyTime + " INTEGER default 0  ");
            } catch (SQLException e) {
            }
        }

        if (oldVersion < 113) {
            regProvider.getLong("lastReceiveMessageInit", 0);
        }


        // Sets corpId to -1 on three fixed c_appColumns ids.
        if (oldVersion < 115) {
            db.execSQL("update c_appColumns set corpId = -1 where id = -10000000003");
            db.execSQL("update c_appColumns set corpId = -1 where id = -10000000001");
            db.execSQL("update c_appColumns set corpId = -1 where id = -10000000002");
        }
        // Databases older than version 116 get the system mail table.
        if (oldVersion < 116) {
            createSystemMailTable(db);
        }
        // Steps 117 and 118 both OR 0x3c000; the second changes nothing once the first has run.
        if (oldVersion < 117) {
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x3c000);
        }

        if (oldVersion < 118) {

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x3c000);
        }

        // Removes one stored id key.
        if (oldVersion < 119) {

            regProvider.remove("mqtt_usre_id");
        }
        // Creates the workflow and customer session tables, removes messages and sessions that
        // have no matching staff, rebuilds c_session, and adds corpId and chatType to c_message.
        if (oldVersion < 120) {

            createWorkflowSessionTable(db);
            createCustomerSessionTable(db);
            // Deletes messages of msgType 1, 2 or 3 whose sid is not the sid of a sessionType 0
            // session that matches a staff id; a message with sid 77 survives only if c_session
            // has sid 77 with type 0 and staff has id 77.
            String msgDeleteSql = "delete  from c_message where sid not in (select sid from c_session join staff on sid = staff.id where sessionType = 0) and (msgType= 3 or " +
                    "msgType = 2 Or msgType = 1)";
            db.execSQL(msgDeleteSql);
            // Then removes sessionType 0 sessions whose sid has no matching staff id, using the
            // same subquery.
            String sessionDeleteSql = "delete  from c_session where sid not in (select sid from c_session join staff on sid = staff.id where sessionType = 0) and sessionType = 0" ;
            db.execSQL(sessionDeleteSql);
            // The c_session rebuild runs after the deletes, so removed rows are not copied into
            // the temp table.
            createSessionTemp(db);
            List<Session> sessions = getAllSessions(db);
            saveAllSessions(sessions, db);
            String dropSql ="drop table " + MessageAO.Table.c_session;
            db.execSQL(dropSql);
            String alertSql ="ALTER TABLE c_session_temp rename to c_session";
            db.execSQL(alertSql);

            // Neither ADD COLUMN is in a try; corpId gets an empty-string default and chatType a
            // default of 1.
            db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                    + " ADD COLUMN " + MessageAO.MessageColumn.corpId + " text default ''  ");

            db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                    + " ADD COLUMN " + MessageAO.MessageColumn.chatType + " INTEGER default 1  ");
        }

        if (oldVersion < 121) {
            // Messages in sessionType 1 sessions take corpId from that session and get chatType
            // 11; a message with sid g1 and session row (g1, type 1, corpId c9) gets corpId c9.
            // Messages of type 0 sessions are then given an empty corpId, so a sid that has both
            // kinds of session ends up with an empty corpId.
            String sql = "update c_message set corpId = (select corpId from c_session " +
                    "where c_session.sid = c_message.sid and sessionType = 1), chatType = 11 " +
                    "where sid in (select sid from c_session  where  sessionType = 1)";
            db.execSQL(sql);
            sql = "update c_message set corpId ='' " +
                    "where sid in (select sid from c_session  where  sessionType = 0)";
            db.execSQL(sql);
        }

        // userId is added to c_appInfo, and 0x200 is ORed in only if the ALTER succeeds.
        if(oldVersion<122){
            try {
                db.execSQL("ALTER TABLE c_appInfo "
                        + " ADD COLUMN " + AppAO.AppInfoCol.userId + " text default ''  ");
                long init = regProvider.getLong("lastReceiveMessageInit", 0);
                regProvider.setLong("lastReceiveMessageInit", init | 0x200);
            } catch (SQLException e) {
            }
        }

        // actions is added to c_workflowModule, and 0x80 is ORed in only if the ALTER succeeds.
        if(oldVersion<123){

            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflowModule
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowModuleCol.actions + " text default ''  ");
                long init = regProvider.getLong("lastReceiveMessageInit", 0);
                regProvider.setLong("lastReceiveMessageInit", init | 0x80);
            } catch (SQLException e) {
            }
        }
        // Each column has its own try, so an existing originImageUrl does not stop originImageSize
        // from being added.
        if (oldVersion < 125) {
            try {
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message + " ADD COLUMN " + MessageAO.MessageColumn.originImageUrl + " TEXT DEFAULT ''  ");
            }
            catch (SQLException e)
            {
            }
            try {
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message +" ADD COLUMN " + MessageAO.MessageColumn.originImageSize + " TEXT DEFAULT ''  ");
            }
            catch (SQLException e) {
            }
        }

        // joinTime is added to needJoinCorp with default 0; a failure is swallowed.
        if (oldVersion < 126) {

            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.needJoinCorp + " ADD COLUMN " + ContactAO.NeedJoinCorpColumn.joinTime + " INTEGER default 0 ");
            } catch (SQLException e) {
            }
        }

        // Databases older than version 127 get the single attachment table.
        if(oldVersion < 127){
            createSingleAttachmentTable(db);
        }

        // The observers ALTER and the attendee fill each have their own try catching SQLException,
        // so a failure in the first does not stop the second.
        if(oldVersion<128){
            try {
                db.execSQL("ALTER TABLE " + WorkFlowAO.Table.c_workflow
                        + " ADD COLUMN " + WorkFlowAO.WorkFlowCol.observers + " TEXT default [] ");
            } catch (SQLException e) {
            }
            try {
                initAllWorkflowAttendees(db);
            } catch (SQLException e) {
            }
        }

        // For each department the current user shares with another staff, adds a sessionType 9
        // session and one notice message, unless that session already exists.
        if (oldVersion < 129) {
            String myId = regProvider.getString("uid");
            // Joins the relation table to itself to find the groups that hold the current user and
            // at least one other staff, one row per group. If user 5 is in group 12 with staff 8
            // and alone in group 13, only 12 is returned.
            String sql = "SELECT t2.staffGroupId FROM corpGroupStaffRelation AS t1 JOIN corpGroupStaffRelation AS t2 " +
                    " ON t1.staffGroupId = t2.staffGroupId AND t1.staffid != t2.staffid WHERE t1.staffid = ?  GROUP BY t2.staffGroupId";
            Cursor cursor = null;
            try{
                // With no stored uid the query is not run, cursor stays null and the step adds
                // nothing; a failed query is swallowed the same way.
                if(!TextUtils.isEmpty(myId))
                    cursor = db.rawQuery(sql,new String[]{myId});
            }catch (Exception e){

            }
            if(cursor!=null && cursor.moveToFirst()){

                do{
                    // The session sid is 40000000000 plus the group id, so group 12 gives sid
                    // 40000000012.
                    long groupId = cursor.getInt(0);
                    String tSid = String.valueOf(40000000000L+groupId);
                    String sqlWhere = MessageAO.SessionColumn.sid.toString() + " = ? and sessionType = ?";
                    // When a session with that sid and sessionType 9 already exists, nothing is
                    // added for the group.
                    Cursor tCursor = db.query(MessageAO.Table.c_session.toString(),null,sqlWhere,new String[]{tSid,"9"},null,null,null);

                    if(tCursor == null || (tCursor!=null && tCursor.getCount() == 0)){
                        Session tSession = new Session();
                        tSession.setSid(tSid);
                        tSession.setSessionType(9);

                        String tSql = "select * from staffGroup where id=?";
                        Cursor cur = db.rawQuery(tSql,new String[]{""+groupId});
                        // The message and session are written only when the group row exists; its
                        // corpId is also used to look up the corp name.
                        if(cur!=null && cur.moveToFirst()) {
                            String corpId = cur.getString(cur.getColumnIndex("corpId"));
                            String groupName = cur.getString(cur.getColumnIndex(ContactAO.GroupColumn.name.toString()));

                            // corpName stays empty when no corp row matches, so the title becomes
                            // a slash followed by the group name.
                            String corpName = "";
                            String corpSql = "select name from corp where id = ?";
                            Cursor corpCursor = db.rawQuery(corpSql, new String[]{corpId});
                            if (corpCursor != null && corpCursor.moveToFirst()) {
                                corpName = corpCursor.getString(0);
                            }
                            if (corpCursor != null) corpCursor.close();

                            // The same fixed notice text is stored as the message content and as
                            // the session's lastContent.
                            String msgContent = "您已加入该部门,可以进行部门聊天.";
                            ContentValues msgValue = new ContentValues();
                            msgValue.put(MessageAO.MessageColumn.sid.toString(), tSid);
                            msgValue.put(MessageAO.MessageColumn.msgType.toString(), 11);
                            msgValue.put(MessageAO.MessageColumn.content.toString(), msgContent);
                            // uuid and suuid are both the current time in milliseconds as text;
                            // each group has its own sid, so two inserts in the same millisecond
                            // still differ in the (sid, suuid, uid) key.
                            long timestamp = System.currentTimeMillis();
                            String uuid = timestamp+"";
                            msgValue.put(MessageAO.MessageColumn.timestamp.toString(), timestamp);
                            msgValue.put(MessageAO.MessageColumn.uuid.toString(), uuid);
                            msgValue.put(MessageAO.MessageColumn.suuid.toString(), uuid);
                            msgValue.put(MessageAO.MessageColumn.corpId.toString(), corpId);

                            // replace inserts the notice, or overwrites a row that has the same
                            // sid, suuid and uid.
                            db.replace(MessageAO.Table.c_message.toString(), null, msgValue);

                            ContentValues cv = new ContentValues();
                            cv.put((MessageAO.SessionColumn.sid.toString()), tSid); // sid
                            cv.put(MessageAO.SessionColumn.corpId.toString(),corpId);
                            cv.put((MessageAO.SessionColumn.title.toString()), corpName + "/" + groupName); // title
                            cv.put((MessageAO.SessionColumn.sessionType.toString()), 9); // 部门会话类型为9
                            // The session stores lastMsgType 51, while the inserted message has
                            // msgType 11.
                            cv.put((MessageAO.SessionColumn.lastMsgType.toString()), 51);
                            cv.put((MessageAO.SessionColumn.lastContent.toString()), msgContent);
                            db.replace(MessageAO.Table.c_session.toString(), null, cv);
                        }
                        // Each per-group cursor is closed inside the loop, so open cursors do not
                        // pile up across groups.
                        if(cur!=null) cur.close();
                    }
                    if(tCursor!=null) tCursor.close();

                }while(cursor.moveToNext());
            }
            if(cursor!=null) cursor.close();
        }
        // Creates the dynamic panel tables and ORs 0xc00000.
        if(oldVersion < 130) {
            createDynamicPanelsTable(db);
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0xc00000);
        }
        // Drops workLogModule without IF EXISTS and recreates it through createDynamicPanelsTable;
        // an existing dynamicPanels table is left as it is.
        if(oldVersion < 131) {
            db.execSQL("drop table " + DynamicPanelsAO.Table.workLogModule);
            createDynamicPanelsTable(db);
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x800000);

        }
        // Drops dynamicPanels so that the helper recreates it with the current columns, then ORs
        // 0x400000.
        if(oldVersion < 132){
            db.execSQL("drop table "+DynamicPanelsAO.Table.dynamicPanels);
            createDynamicPanelsTable(db);
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }
        // Creates any dynamic panel table that is still missing; existing ones are untouched.
        if(oldVersion < 133){
            createDynamicPanelsTable(db);
        }

        // Creates the location cache table and ORs 0xc00000.
        if(oldVersion < 134) {
            createLocationCacheTable(db);
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0xc00000);
        }
        // Creates any circle table that is still missing.
        if(oldVersion < 135){
            createCircleTables(db);
        }


        // Collects every corp id, removes each corp's key (corp 12 gives
        // 12_lastCircleMessageSyncTimestamp), and then empties four circle tables;
        // c_circle_staff_message keeps its rows.
        if(oldVersion < 136){
            ArrayList<String> corpIds = new ArrayList<>();
            Cursor cursor = db.query(ContactAO.Table.corp.toString(),null,null,null,null,null,null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    corpIds.add(cursor.getString(cursor.getColumnIndex("id")));
                }while(cursor.moveToNext());
            }
            if(cursor != null) cursor.close();
            for(String corpId:corpIds){
                regProvider.remove(corpId+"_lastCircleMessageSyncTimestamp");
            }
            db.delete(CircleAO.Table.c_circle_comment.toString(),null,null);
            db.delete(CircleAO.Table.c_circle_message.toString(),null,null);
            db.delete(CircleAO.Table.c_circle_NewMsg.toString(),null,null);
            db.delete(CircleAO.Table.c_circle_NewMsgTip.toString(),null,null);
        }

        // Drops dynamicPanels by its literal name, recreates it and ORs 0x400000.
        if(oldVersion < 137){
            db.execSQL("drop table dynamicPanels");
            createDynamicPanelsTable(db);
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }
        // Steps 138, 139 and 140 each drop staff, recreate it empty with the createTables layout
        // and OR 0x40; a database below version 138 runs all three and ends the same as after one.
        if(oldVersion < 138){
            this.dropTable(db,ContactAO.Table.staff+"");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.staff
                    + "(" + ContactAO.StaffColumn.corpId + "  TEXT,"
                    + ContactAO.StaffColumn.id + " INTEGER,"
                    + ContactAO.StaffColumn.name + " TEXT,"
                    + ContactAO.StaffColumn.email + " TEXT,"
                    + ContactAO.StaffColumn.pinyin + " TEXT,"
                    + ContactAO.StaffColumn.shortPinyin + " TEXT,"
                    + ContactAO.StaffColumn.vpmn + " INTEGER,"
                    + ContactAO.StaffColumn.work + " TEXT,"
                    + ContactAO.StaffColumn.logoUrl + " TEXT,"
                    + ContactAO.StaffColumn.gender + " INTEGER,"
                    + ContactAO.StaffColumn.phone + " INTEGER,"
                    + ContactAO.StaffColumn.signature + " TEXT,"
                    + ContactAO.StaffColumn.resignation + " INTEGER  DEFAULT 0 ,"
                    + ContactAO.StaffColumn.state + "  INTEGER  DEFAULT 0,"
                    + ContactAO.StaffColumn.telephone + " TEXT,"
                    + ContactAO.StaffColumn.roles + " INTEGER  DEFAULT 0 , UNIQUE(" + ContactAO.StaffColumn.id + ", " +ContactAO.StaffColumn.corpId + " ) " + ");");
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x40);
        }

        if(oldVersion < 139){
            this.dropTable(db,ContactAO.Table.staff+"");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.staff
                    + "(" + ContactAO.StaffColumn.corpId + "  TEXT,"
                    + ContactAO.StaffColumn.id + " INTEGER,"
                    + ContactAO.StaffColumn.name + " TEXT,"
                    + ContactAO.StaffColumn.email + " TEXT,"
                    + ContactAO.StaffColumn.pinyin + " TEXT,"
                    + ContactAO.StaffColumn.shortPinyin + " TEXT,"
                    + ContactAO.StaffColumn.vpmn + " INTEGER,"
                    + ContactAO.StaffColumn.work + " TEXT,"
                    + ContactAO.StaffColumn.logoUrl + " TEXT,"
                    + ContactAO.StaffColumn.gender + " INTEGER,"
                    + ContactAO.StaffColumn.phone + " INTEGER,"
                    + ContactAO.StaffColumn.signature + " TEXT,"
                    + ContactAO.StaffColumn.resignation + " INTEGER  DEFAULT 0 ,"
                    + ContactAO.StaffColumn.state + "  INTEGER  DEFAULT 0,"
                    + ContactAO.StaffColumn.telephone + " TEXT,"
                    + ContactAO.StaffColumn.roles + " INTEGER  DEFAULT 0 , UNIQUE(" + ContactAO.StaffColumn.id + ", " +ContactAO.StaffColumn.corpId + " ) " + ");");
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x40);
        }


        if(oldVersion < 140){
            this.dropTable(db,ContactAO.Table.staff+"");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ContactAO.Table.staff
                    + "(" + ContactAO.StaffColumn.corpId + "  TEXT,"
                    + ContactAO.StaffColumn.id + " INTEGER,"
                    + ContactAO.StaffColumn.name + " TEXT,"
                    + ContactAO.StaffColumn.email + " TEXT,"
                    + ContactAO.StaffColumn.pinyin + " TEXT,"
                    + ContactAO.StaffColumn.shortPinyin + " TEXT,"
                    + ContactAO.StaffColumn.vpmn + " INTEGER,"
                    + ContactAO.StaffColumn.work + " TEXT,"
                    + ContactAO.StaffColumn.logoUrl + " TEXT,"
                    + ContactAO.StaffColumn.gender + " INTEGER,"
                    + ContactAO.StaffColumn.phone + " INTEGER,"
                    + ContactAO.StaffColumn.signature + " TEXT,"
                    + ContactAO.StaffColumn.resignation + " INTEGER  DEFAULT 0 ,"
                    + ContactAO.StaffColumn.state + "  INTEGER  DEFAULT 0,"
                    + ContactAO.StaffColumn.telephone + " TEXT,"
                    + ContactAO.StaffColumn.roles + " INTEGER  DEFAULT 0 , UNIQUE(" + ContactAO.StaffColumn.id + ", " +ContactAO.StaffColumn.corpId + " ) " + ");");
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x40);
        }



        // logoUrl is added to staffGroup with an empty-string default; the 0x40 OR runs whether or
        // not the ALTER succeeds.
        if(oldVersion < 141){
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.staffGroup
                        + " ADD COLUMN " + ContactAO.GroupColumn.logoUrl + " TEXT default '' ");
            } catch (SQLException e) {
            }
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x40);
        }
        // inactive is added to corp, and 0x20 is ORed in either way.
        if(oldVersion < 142){
            try {
                db.execSQL("ALTER TABLE " + ContactAO.Table.corp
                        + " ADD COLUMN " + ContactAO.CorpColumn.inactive + " INTEGER default 0 ");
            } catch (SQLException e) {
            }
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x20);

        }

        // Drops and rebuilds the workflow, event and module tables inside one try that catches any
        // Exception; c_wfTargetInfo and c_wfReplyInfo are created only if missing, and the 0x98 OR
        // runs either way.
        if(oldVersion<143){
            try{
                dropTable(db,WorkFlowAO.Table.c_workflow.toString());
                dropTable(db,WorkFlowAO.Table.c_workflowEvent.toString());
                dropTable(db,WorkFlowAO.Table.c_workflowModule.toString());
                createWorkFlowTables(db);
            }catch (Exception e){

            }
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x98);
        }

        // logoUrl is added to c_session with an empty-string default, and 0x400000 is ORed in
        // either way.
        if(oldVersion<144){

            try{
                db.execSQL("ALTER TABLE "+ MessageAO.Table.c_session + " ADD COLUMN " + MessageAO.SessionColumn.logoUrl + " TEXT default '' ");

            }catch (SQLException e){}
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }

        // Five ALTERs on locationCache share one try, so once one fails because its column exists,
        // the ones after it are skipped.
        if(oldVersion<145){

            try{
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.locationCache + " ADD COLUMN " + DynamicPanelsAO.LocationCacheColumn.uid + " TEXT '' ");
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.locationCache + " ADD COLUMN " + DynamicPanelsAO.LocationCacheColumn.address + " TEXT '' ");
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.locationCache + " ADD COLUMN " + DynamicPanelsAO.LocationCacheColumn.latitude + " INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.locationCache + " ADD COLUMN " + DynamicPanelsAO.LocationCacheColumn.longitude + " INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.locationCache + " ADD COLUMN " + DynamicPanelsAO.LocationCacheColumn.count + " INTEGER DEFAULT 0 ");

            }catch (SQLException e){
            }

        }

        // The key removal and the 0x2400000 OR come after three ALTERs in the same try, so they
        // happen only when all three succeed.
        if(oldVersion<146){
            try{

                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.dynamicPanels+ " ADD COLUMN " + DynamicPanelsAO.DynamicPanelsColumn.isRead + " INTEGER default 1 ");
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.dynamicPanels+ " ADD COLUMN " + DynamicPanelsAO.DynamicPanelsColumn.showType + " INTEGER ");
                db.execSQL("ALTER TABLE "+ DynamicPanelsAO.Table.dynamicPanels+ " ADD COLUMN " + DynamicPanelsAO.DynamicPanelsColumn.statisticians + " TEXT default '[]' ");
                regProvider.remove("dynamic_start_timestamp");
                long init = regProvider.getLong("lastReceiveMessageInit", 0);
                regProvider.setLong("lastReceiveMessageInit", init | 0x2400000);

            }catch (SQLException e){

            }
        }
        // Creates the staff-under-me table and ORs 0x400000.
        if(oldVersion<147){
            createStaffUnderMeTable(db);
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }
        // Databases older than version 149 get the workflow reply info table.
        if(oldVersion < 149){
            createWorkFlowReplyInfoTable(db);
        }
        // Databases older than version 150 get the dynamic panel submit table.
        if(oldVersion < 150){
            createDynamicPanelsSubmitTable(db);
        }

        // The drop and recreate are in a try that prints any exception; the 0x400000 OR is outside
        // it and always runs.
        if(oldVersion<151){
            try {
                dropTable(db,DynamicPanelsAO.Table.dynamicPanels.toString());
                createDynamicPanelsTable(db);
            }catch (Exception e){
                e.printStackTrace();
            }

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }

        // Steps 152 and 153 both delete sessions of sessionType 10, bound as a string, and both OR
        // 0x400000, so a database below version 152 runs the delete twice.
        if(oldVersion<152){

            try {
                db.delete(MessageAO.Table.c_session.toString(),MessageAO.SessionColumn.sessionType+" = ? ",new String[]{"10"});
            }catch (Exception e){
                e.printStackTrace();
            }

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }

        if(oldVersion<153){

            try {
                db.delete(MessageAO.Table.c_session.toString(),MessageAO.SessionColumn.sessionType+" = ? ",new String[]{"10"});
            }catch (Exception e){
                e.printStackTrace();
            }

            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }
        // Databases older than version 154 get the web cache table.
        if(oldVersion<154){
            createWebCacheTable(db);
        }
        if(oldVersion < 155) {
            try{
                // singleAttachment rows are deleted before its columns are added. One try covers
                // the singleAttachment ALTERs and a second covers the rest, so within each try the
                // first ALTER that fails skips the later ones; a failure in the second also skips
                // the collect_latest_contact reset.
                db.execSQL("delete from " + SingleAttachmentAO.Table.singleAttachment.toString());
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.isHasLocation + " INTEGER");
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.address + " TEXT");
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.latitude + " TEXT");
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.longitude + " TEXT");
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.bigCheckSum + " TEXT");
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.srcCheckSum + " TEXT");
                db.execSQL("ALTER TABLE " + SingleAttachmentAO.Table.singleAttachment
                        + " ADD COLUMN " + SingleAttachmentAO.SingleAttachmentColumn.thumbCheckSum + " TEXT");
            }catch (SQLException e){
                e.printStackTrace();
            }
            try{

                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                        + " ADD COLUMN " + MessageAO.MessageColumn.hasLocation +" INTEGER");
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                        + " ADD COLUMN " + MessageAO.MessageColumn.latitude +" TEXT");
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                        + " ADD COLUMN " + MessageAO.MessageColumn.longitude +" TEXT");
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                        + " ADD COLUMN " + MessageAO.MessageColumn.address +" TEXT");
                db.execSQL("ALTER TABLE " + MessageAO.Table.c_message
                        + " ADD COLUMN " + MessageAO.MessageColumn.checkSum +" TEXT");

                db.execSQL("ALTER TABLE " + LatestAttachContactAO.Table.latestAttachContact
                        + " ADD COLUMN " + LatestAttachContactAO.lAContactColumn.timestamp +" INTEGER");

                regProvider.setLong("collect_latest_contact", 0);


            }catch (SQLException e){
                e.printStackTrace();
            }
        }

         // Deletes finished workflows older than the cutoff through modefyWorkFlowState, then ORs
         // 0x10.
         if(oldVersion<156){

             modefyWorkFlowState(db);
             long init = regProvider.getLong("lastReceiveMessageInit", 0);
             regProvider.setLong("lastReceiveMessageInit", init | 0x10);
         }

        // Removes one stored push id key.
        if (oldVersion < 157) {
            regProvider.remove("XinGe_Push_Id");
            //签到标志，重新签到
            regProvider.setLong("isSignSuccess", 0);
        }
        // ORs 0x400000 unconditionally.
        if (oldVersion < 159){
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x400000);
        }
        // Drops c_staffCircle if present, empties c_circle_message, and removes each corp's circle
        // sync key in the same way as step 136.
        if (oldVersion < 161) {
            this.dropTable(db,"c_staffCircle");
            deleteTable(db,CircleAO.Table.c_circle_message.toString());

            // Column 0 of this cursor is id, since the select names only that column.
            Cursor cursor = db.rawQuery("select id from corp",null);
            List<String> corpIds = new ArrayList<String>();
            if(cursor!=null && cursor.moveToFirst()){
                do{
                    String corpId = cursor.getString(0);
                    corpIds.add(corpId);
                }while(cursor.moveToNext());
                cursor.close();
            }
            for(String corpId:corpIds){
                regProvider.remove(corpId +"_lastCircleMessageSyncTimestamp");
            }
        }
        // ORs 0x4000000 unconditionally.
        if(oldVersion<162){
            long init = regProvider.getLong("lastReceiveMessageInit", 0);
            regProvider.setLong("lastReceiveMessageInit", init | 0x4000000);
        }
        // commentId is added to c_circle_NewMsgTip; tables created with the current
        // createCircleTables already have it, so the ALTER fails and is caught.
        if(oldVersion < 163) {
            try {
                db.execSQL("ALTER TABLE " + CircleAO.Table.c_circle_NewMsgTip
                        + " ADD COLUMN " + CircleAO.CircleNewMsgTipColumn.commentId + " INTEGER ");
            } catch (SQLException e) {
            }
        }
    }
    /**
     * Removes every row of the named table and keeps the table itself; the name is concatenated
     * into the SQL text, so it has to be a plain table name.
     */
    private void deleteTable(SQLiteDatabase db, String table) {

        String sql = "delete from "+table;
        db.execSQL(sql);
    }


    /**
     * IF EXISTS makes dropping a table that is not there a no-op instead of an error.
     */
    private void dropTable(SQLiteDatabase db, String table) {

        String sql = "DROP TABLE IF EXISTS "+table;
        db.execSQL(sql);

    }

    /**
     * Reads workFlowId, eventType and uid from every c_workflowEvent row, ordered by timestamp
     * descending, into WorkFlowEvent objects held in a local list; any exception is caught, and
     * the cursor is closed in finally.
     */
    private void initWorkFlowAttendee(SQLiteDatabase db) {
        List<WorkFlowEvent> events = new ArrayList<WorkFlowEvent>();
        Cursor cursor = null;
        try{
            cursor = db.query(WorkFlowAO.Table.c_workflowEvent.toString(), null,null,null,null,null,"timestamp desc");
            if(cursor != null && cursor.moveToFirst()){
                do{
                    WorkFlowEvent wfEvent = new WorkFlowEvent();
                    wfEvent.setWorkFlowId(cursor.getInt(cursor.getColumnIndex("workFlowId")));
                    wfEvent.setType(cursor.getInt(cursor.getColumnIndex("eventType")));
                    wfEvent.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    events.add(wfEvent);
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }


    }

    /**
     * Same columns and (sid, sessionType) key as c_session, minus logoUrl; c_session_temp is the
     * fixed name that both session rebuild steps rename to c_session.
     */
    private void createSessionTemp(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS c_session_temp ("
                + MessageAO.SessionColumn.sid + " TEXT,"
                + MessageAO.SessionColumn.title + " TEXT,"
                + MessageAO.SessionColumn.newMsgCount + " INTEGER DEFAULT 0,"
                + MessageAO.SessionColumn.lastMsgType + " INTEGER,"
                + MessageAO.SessionColumn.lastContent + " TEXT,"
                + MessageAO.SessionColumn.sessionType + " INTEGER,"
                + MessageAO.SessionColumn.lastTimestamp + " INTEGER,"
                + MessageAO.SessionColumn.corpId + " TEXT DEFAULT '',"
                + MessageAO.SessionColumn.isSticky + " INTEGER DEFAULT 0,"
                + MessageAO.SessionColumn.sessionStatus + " INTEGER DEFAULT 0, UNIQUE(" + MessageAO.SessionColumn.sid + ", " + MessageAO.SessionColumn.sessionType + ")" + ");");
    }

    /**
     * Reads c_session newest lastTimestamp first. isSticky is read only when getColumnIndex finds
     * the column, giving 0 for tables from before step 73. Any exception ends the read and returns
     * the sessions gathered so far.
     */
    private List<Session> getAllSessions(SQLiteDatabase db) {
        List<Session> list = new ArrayList<Session>();
        Cursor cursor = null;
        try {
            cursor = db.query(MessageAO.Table.c_session.toString(), null, null, null,
                    null,null, "lastTimestamp desc");
            if(cursor != null && cursor.moveToFirst()){
                do {
                    Session session = new Session();
                    session.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    session.setLastContent(cursor.getString(cursor.getColumnIndex("lastContent")));
                    session.setLastMsgType(cursor.getInt(cursor.getColumnIndex("lastMsgType")));
                    session.setLastTimestamp(cursor.getLong(cursor.getColumnIndex("lastTimestamp")));
                    session.setNewMsgCount(cursor.getInt(cursor.getColumnIndex("newMsgCount")));
                    session.setSessionStatus(cursor.getInt(cursor.getColumnIndex("sessionStatus")));
                    session.setSessionType(cursor.getInt(cursor.getColumnIndex("sessionType")));
                    session.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                    session.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    session.setIsSticky(cursor.getColumnIndex(MessageAO.SessionColumn.isSticky.toString()) >= 0 ? cursor.getInt(cursor.getColumnIndex(MessageAO.SessionColumn.isSticky.toString())) : 0);
                    list.add(session);
                }while(cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes each session into c_session_temp with replace, so sessions that share sid and
     * sessionType leave only the last one written. Because getAllSessions reads newest first, a
     * row at 100 replaces one at 200. Negative newMsgCount is stored as 0, and since sessionStatus
     * is not put, it takes the default 0.
     */
    private void saveAllSessions(List<Session> allSessions,SQLiteDatabase db) {
        for (Session sessionInfo : allSessions){
            ContentValues cv = new ContentValues();
            if (sessionInfo.getNewMsgCount() < 0)
                sessionInfo.setNewMsgCount(0);
            cv.put((MessageAO.SessionColumn.sid.toString()), sessionInfo.getSid()); // sid
            cv.put(MessageAO.SessionColumn.corpId.toString(),sessionInfo.getCorpId());
            cv.put((MessageAO.SessionColumn.lastContent.toString()), sessionInfo.getLastContent()); // lastContent
            cv.put((MessageAO.SessionColumn.lastMsgType.toString()), sessionInfo.getLastMsgType()); // lastMsgType
            cv.put((MessageAO.SessionColumn.lastTimestamp.toString()), sessionInfo.getLastTimestamp()); // lastTimestamp
            cv.put((MessageAO.SessionColumn.newMsgCount.toString()), sessionInfo.getNewMsgCount()); // newMsgCount
            cv.put((MessageAO.SessionColumn.sessionType.toString()), sessionInfo.getSessionType()); // sessionType
            cv.put((MessageAO.SessionColumn.title.toString()), sessionInfo.getTitle()); // title
            cv.put((MessageAO.SessionColumn.isSticky.toString()), sessionInfo.getIsSticky());
            db.replace("c_session_temp", null, cv);
        }
    }

    /**
     * Reads c_message oldest first, filling only the fields set below; on any exception it returns
     * the messages read so far, and the cursor is closed in finally.
     */
    private List<ChatMessage> getAllMessages(SQLiteDatabase db) {
        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
        Cursor cursor = null;
        try {
            cursor = db.query(MessageAO.Table.c_message.toString(), null, null, null,
                    null,null, "timestamp asc", null);
            if(cursor != null && cursor.moveToFirst()){
                do {
                    ChatMessage message = new ChatMessage();
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
                    message.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                    message.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                    message.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
                    message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    message.setSuuid(cursor.getString(cursor.getColumnIndex("suuid")));
                    message.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    message.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    message.setuName(cursor.getString(cursor.getColumnIndex("uName")));
                    message.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    messageList.add(message);
                }while(cursor.moveToNext());
            }
            return messageList;
        } catch (Exception e) {
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return messageList;
    }


    /**
     * Writes to c_message_temp, not c_message, so it only works while the rebuild steps have that
     * table in place; it returns the row id from replace, or -1 on failure.
     */
    public long saveMessage(ChatMessage message, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(MessageAO.MessageColumn.suuid.toString(), message.getSuuid());
        cv.put(MessageAO.MessageColumn.uuid.toString(), message.getUuid());
        cv.put(MessageAO.MessageColumn.sid.toString(), message.getSid());
        cv.put(MessageAO.MessageColumn.content.toString(), message.getContent());
        cv.put(MessageAO.MessageColumn.direction.toString(),message.getDirection());
        cv.put(MessageAO.MessageColumn.localPath.toString(), message.getLocalPath());
        cv.put(MessageAO.MessageColumn.msgType.toString(), message.getMsgType());
        cv.put(MessageAO.MessageColumn.uid.toString(), message.getUid());
        cv.put(MessageAO.MessageColumn.uName.toString(), message.getuName());
        cv.put(MessageAO.MessageColumn.timestamp.toString(), message.getTimestamp());
        cv.put(MessageAO.MessageColumn.status.toString(), message.getStatus());
        return db.replace("c_message_temp", null, cv);
    }


    /**
     * Depth-first walk: directories recurse, and each file whose full path contains one of the two
     * extensions is renamed using String.replace on the whole path, which replaces every
     * occurrence in it. listFiles returns null for a missing or unreadable folder, and reading its
     * length then throws the exception that step 19 catches.
     */
    private static void renameAllFile(File f){
        File[] childs = f.listFiles();
        for(int i=0;i<childs.length;i++)
        {
            if(childs[i].isDirectory())
            {
                renameAllFile(childs[i]);
            }
            if(childs[i].isFile()){
                String filePath = childs[i].getAbsolutePath();
                if(filePath.contains(".jpg")){
                    childs[i].renameTo(new File(filePath.replace(".jpg",".qivI")));
                }
                if(filePath.contains(".wav")){
                    childs[i].renameTo(new File(filePath.replace(".wav",".qivA")));
                }
            }
        }
    }

    /**
     * Finds the table's row in sqlite_master whose CREATE text contains the column name anywhere,
     * using LIKE '%name%'. SQLite's LIKE ignores ASCII case and also matches a longer name, so
     * checking read on a table with isRead returns true. ADD COLUMN appends to that stored text,
     * and any error gives false.
     */
    private boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%"+columnName+"%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
            else {
                result =  false;
            }
        } catch(Exception e){
        }finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }


    public List<String> getAllNoPushGroupSessions(SQLiteDatabase db){
        List<String> noPushSids = new ArrayList<String>();
        // The projection lists disturb and then sid, so index 0 is disturb and index 1 is sid.
        Cursor cursor = db.query(MessageAO.Table.c_groupSessionInfo.toString(),
                new String[]{MessageAO.GroupSessionInfoColumn.disturb.toString(),MessageAO.GroupSessionInfoColumn.sid.toString()},
                null,null,null,null,null);
        if(cursor != null){
            try {
                int disturb;
                if(cursor.moveToFirst()){
                    do{
                        disturb = cursor.getInt(0);
                        // Only rows whose disturb is exactly 1 are returned; any other value,
                        // including a NULL read as 0, is left out.
                        if(disturb == 1 ){
                            noPushSids.add(cursor.getString(1));
                        }
                    }while(cursor.moveToNext());
                }

            } catch (Exception e) {
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return noPushSids;
    }

     /**
      * For each workflow with status 0 and timestamp below the cutoff, reads its target rows and
      * deletes the workflow when every one of them is finished.
      */
     public void modefyWorkFlowState(SQLiteDatabase db){
         String sql = "select * from c_workflow where status = 0 and timestamp < ? ";
         String targetInfoSql = "select * from c_wfTargetInfo where wfId = ? ";
         Cursor cursor = null;
         try{
             // The cutoff is the value Tools.getLastMondayZero() returns, bound as a string and
             // compared with the timestamp column.
             cursor = db.rawQuery(sql,new String[]{""+Tools.getLastMondayZero()});
             if(cursor!=null && cursor.moveToFirst()){
                 do{
                     long wfId = cursor.getLong(cursor.getColumnIndex(WorkFlowAO.WorkFlowCol.workFlowId.toString()));
                     Cursor targetInfoCursor = db.rawQuery(targetInfoSql,new String[]{""+wfId});
                     if(targetInfoCursor!=null && targetInfoCursor.moveToFirst()){
                         // A workflow is deleted only if it has at least one target row and none
                         // with isEnd 0: isEnd values 1,1 delete it, 1,0 keep it, and no rows at
                         // all keep it.
                         boolean changeState = true;
                         do {
                             int isEnd = targetInfoCursor.getInt(targetInfoCursor.getColumnIndex(WorkFlowAO.WorkFlowTargetInfoCol.isEnd.toString()));
                             if(isEnd == 0){
                                 changeState = false;
                                 break;
                             }
                         }while(targetInfoCursor.moveToNext());
                         if(changeState){
                             // The id is concatenated into the DELETE text; only the c_workflow
                             // row is removed, and its target rows stay.
                             String deleteWfsql = "delete from c_workflow where workFlowId = "+wfId;
                             db.execSQL(deleteWfsql);
                         }
                     }
                     if(targetInfoCursor!=null){
                         targetInfoCursor.close();
                     }
                 }while(cursor.moveToNext());
             }
         }catch (Exception e){
             e.printStackTrace();
         }finally {
             if(cursor!=null){
                 cursor.close();
             }
         }
     }

    /**
     * 获取所有事务
     * @param db
     * @return
     */
    public List<WorkFlow> getAllWorkFlows(SQLiteDatabase db) {
        // Reads every workflow newest timestamp first into WorkFlow objects; on any exception it
        // returns the workflows read so far.
        List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
        Cursor cursor = null;
        try {
            cursor = db.query(WorkFlowAO.Table.c_workflow.toString(), null, null, null, null, null, "timestamp desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WorkFlow workflow = new WorkFlow();
                    workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex("workFlowId")));
                    workflow.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    workflow.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    workflow.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    workflow.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    workflow.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex("sendTomeTimeStamp")));
                    workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex("leaveMeTimeStamp")));
                    workflow.setIsread(cursor.getInt(cursor.getColumnIndex("isRead")));
                    workflow.setChecksum(cursor.getString(cursor.getColumnIndex("checksum")));
                    workflow.setAttachment( cursor.getString(cursor.getColumnIndex("attatchement")));
                    workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex("isDealForMe")));
                    workflow.setPreOderString(cursor.getString(cursor.getColumnIndex("preOrder")));
                    workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex("postOrder")));
                    // Workflows newer than the getLastMondayZero() cutoff get a section name built
                    // from their own timestamp, while all older ones share the name built from 0L,
                    // which puts them in one section.
                    if(workflow.getTimeStamp() > Tools.getLastMondayZero()){
                        workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
                    }else{
                        workflow.setSectionName(StringUtils.getDateStrFromLong2(0L));
                    }

                    workFlows.add(workflow);
                }while (cursor.moveToNext());
            }
            return workFlows;
        } catch (Exception e) {
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return workFlows;
    }


    /**
     * replace against the sid primary key leaves one row per sid even if the list repeats one; an
     * empty list writes nothing.
     */
    public void saveNoPushSids(SQLiteDatabase db, List<String> sids) {
        for(String sid:sids){
            ContentValues cv = new ContentValues();
            cv.put(MessageAO.SessionNoPushColumn.sid.toString(), sid);
            db.replace(MessageAO.Table.c_sessionNoPush.toString(), null, cv);
        }
    }
    /**
     * Builds, for each workflow, an ordered list of distinct participants from its events and
     * writes the list as bracketed text into c_workflow.
     */
    private void initAllWorkflowAttendees(SQLiteDatabase db){
        HashMap<Long, ArrayList<String>> workflowAttendeesMap = new HashMap<Long,ArrayList<String>>();
        // Rows are ordered by workFlowId and then timestamp, so each workflow's participants are
        // collected in event order.
        String sql = "select uid,destination,workFlowId from c_workflowEvent order by workFlowId,timestamp";
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor != null) {
            // An empty result only closes the cursor, and no workflow is updated.
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                // 遍历所有事务经过列表，将参与者按照workflowId存入到一个map中
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long workflowId = cursor.getLong(2);
                        String uid = cursor.getString(0);
                        String destination = cursor.getString(1);
                        ArrayList<String> attendees = workflowAttendeesMap.get(workflowId);
                        if (attendees == null) {
                            attendees = new ArrayList<String>();
                        }
                        // The event's uid is added first and then its destination, unless that is
                        // the text '0'; repeated values are skipped, so events 5 to 7 and 7 to 0
                        // on workflow 3 give [5,7].
                        if (!attendees.contains(uid)) {
                            attendees.add(uid);
                        }
                        if (!destination.equals("0") && !attendees.contains(destination)) {
                            attendees.add(destination);
                        }
                        workflowAttendeesMap.put(workflowId, attendees);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                if ( workflowAttendeesMap.size()!=0) {
                    Set<Long> workflowIds = workflowAttendeesMap.keySet();

                    for (Long workflowId : workflowIds) {
                        ArrayList<String> attendees = workflowAttendeesMap.get(workflowId);
                        // TextUtils.join puts no quotes around the ids, so the stored text looks
                        // like [5,7]; each workflow gets its own UPDATE with bound arguments.
                        String attendeesJsonStr = "[" + TextUtils.join(",", attendees) + "]";
                        String updateSql = "update c_workflow  set attendees = ? where workFlowId = ?";
                        db.execSQL(updateSql, new String[]{attendeesJsonStr,workflowId+""});

                    }

                }
            }
        }

    }


    /**
     * 清理数据库
     */
    @Override
    public void onReset(SQLiteDatabase db) {
        // Reset hook overridden from the superclass; it empties every table but keeps the schema,
        // so the tables stay usable without onCreate running again.
        Log.d("DatabaseConnection", "onReset()");
        clearDatabase(db);
    }

    /**
     * 清除所有数据库数据
     */
    public void clearDatabase(SQLiteDatabase db) {
        // Collects the table names first and deletes afterwards, so the sqlite_master cursor is
        // never read while rows are being deleted.
        List<String> tables = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Column 1 of sqlite_master is name; android_metadata and sqlite_sequence are
                    // skipped because SQLite and Android maintain them.
                    String tableName = cursor.getString(1);
                    if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                        tables.add(tableName);
                    }
                    cursor.moveToNext();
                }
            }

            Log.d("DatabaseConnection", "Database connection clearDatabase");

            // Rows are deleted table by table; an exception stops the loop, is swallowed, and
            // leaves the remaining tables untouched.
            for (String tableName : tables) {
                db.execSQL("delete from " + tableName);
            }
        } catch (Exception e) {
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 清除所有库数据
     */
    public void clearDatabase() {
        // Gets the database from openDatabase() and empties it through the overload above.
        Log.d("DatabaseConnection", "clearDatabase()");
        SQLiteDatabase db = openDatabase();
        clearDatabase(db);

    }
}
