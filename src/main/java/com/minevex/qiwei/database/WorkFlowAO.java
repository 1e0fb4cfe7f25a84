/*
 * Stores workflows, their events, the per-event target rows, workflow modules and saved reply
 * texts in five SQLite tables, and reads them back as WorkFlow, WorkFlowEvent, WfTargetInfo,
 * WorkFlowModule and WorkFlowReplyInfo objects. Nearly every public method gets the connection
 * from getDatabase, runs one statement or query, and calls closeDatabase, usually in a finally
 * block, so callers need no session setup. A workflow's role column is a bit set: the list queries
 * keep rows with the value-2 bit, setIsObserver adds the value-1 bit and setIsNotObserver adds the
 * value-4 bit. Events are written together with their rows in c_wfTargetInfo, and each event read
 * attaches those rows again through getAllEventTargetInfoById. Several list queries also bucket or
 * filter rows by comparing a timestamp with the cutoff from Tools.getLastMondayZero().
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.message.ReceivedWorkFlow.AssociateWfInfo;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent.WfTargetInfo;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowReplyInfo;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Data access for the workflow tables, built on AccessObject's getDatabase and closeDatabase. No
 * method here keeps a cursor or a database handle past its own return. Callers get plain model
 * objects or primitive results, and most read failures come back as an empty or partly filled
 * result rather than an exception.
 */
public class WorkFlowAO extends AccessObject {
  /**
   * Each constant's name is used verbatim as an SQL table name through toString(), so renaming a
   * constant renames the table in every statement here, including the hand-written SQL strings.
   */
  public enum Table {
    c_workflow, c_workflowEvent, c_workflowModule, c_wfTargetInfo, c_wfReplyInfo
  }

  /**
   * Each constant's name is a c_workflow column name. The names go straight into ContentValues
   * keys and concatenated SQL, so the spelling (attatchement, sendTomeTimeStamp) has to match the
   * table schema exactly as it stands.
   */
  public enum WorkFlowCol {
    workFlowId, title, uid, content, moduleId, createtime, timestamp, status, corpId, sendTomeTimeStamp,
    leaveMeTimeStamp, isRead, attatchement, checkSum, isDealForMe, preOrder, postOrder, observers,
     role, associateRootId, cancelContent, printId, channel,needDealAttendees, isArchive
  }

  /**
   * Column names of c_workflowModule, used the same way as WorkFlowCol. mid holds the module id,
   * which saveWorkFlowModule writes as the decimal string of WorkFlowModule.getId() and the
   * readers parse back with getInt.
   */
  public enum WorkFlowModuleCol {
    corpId, mid, title, form, summary, reply, icon, channel, bgColor, moduleGroup, power, associateMids,
    allowStatistics, actions, attachment, attachmentEdit,
    baseUrl, linkPage
  }

  /**
   * Passes the shared connection wrapper to AccessObject, which supplies getDatabase and
   * closeDatabase to every method below.
   */
  public WorkFlowAO(ResetableDatabaseConnection db) {
    super(db);
  }

  /**
   * insert or replace
   * 
   * @param wf
   * */
  public long saveWorkFlow(WorkFlow wf) {
    // Every WorkFlowCol column is filled from the WorkFlow, so the new row is complete for all of
    // them. isAttendees, which setIsAttendees sets and the staff queries filter on, is not among
    // the columns written here.
    ContentValues cv = new ContentValues();
    SQLiteDatabase db = getDatabase();
    cv.put(WorkFlowCol.corpId.toString(), wf.getCorpId());
    cv.put(WorkFlowCol.content.toString(), wf.getContent());
    cv.put(WorkFlowCol.createtime.toString(), wf.getCreateTime());
    cv.put(WorkFlowCol.timestamp.toString(), wf.getTimeStamp());
    cv.put(WorkFlowCol.title.toString(), wf.getTitle());
    cv.put(WorkFlowCol.uid.toString(), wf.getUid());
    cv.put(WorkFlowCol.workFlowId.toString(), wf.getWorkFlowId());
    cv.put(WorkFlowCol.moduleId.toString(), wf.getModuleId());
    cv.put(WorkFlowCol.status.toString(), wf.getStatus());
    cv.put(WorkFlowCol.sendTomeTimeStamp.toString(), wf.getSendTomeTimeStamp());
    cv.put(WorkFlowCol.leaveMeTimeStamp.toString(), wf.getLeaveMeTimeStamp());
    cv.put(WorkFlowCol.isRead.toString(), wf.getIsread());
    cv.put(WorkFlowCol.checkSum.toString(), wf.getChecksum());
    cv.put(WorkFlowCol.attatchement.toString(), wf.getAttachment());
    cv.put(WorkFlowCol.isDealForMe.toString(), wf.getIsDealForMe());
    cv.put(WorkFlowCol.preOrder.toString(), wf.getPreOderString());
    cv.put(WorkFlowCol.postOrder.toString(), wf.getPostOdersString());
    cv.put(WorkFlowCol.observers.toString(), wf.getObserversString());
    cv.put(WorkFlowCol.associateRootId.toString(), wf.getAssociateRootId());
    cv.put(WorkFlowCol.cancelContent.toString(), wf.getCancelContent());
    cv.put(WorkFlowCol.channel.toString(), wf.getChannel());
    cv.put(WorkFlowCol.role.toString(), wf.getRole());
    cv.put(WorkFlowCol.printId.toString(),wf.getPrintId());
    cv.put(WorkFlowCol.needDealAttendees.toString(),wf.getNeedDealAttendees());
    cv.put(WorkFlowCol.isArchive.toString(), wf.getIsArchive());

    // If the table's keys make this row conflict with an existing one, SQLite REPLACE deletes the
    // old row and inserts this one. Any column not put above, such as isAttendees, then takes its
    // default in the new row rather than keeping its old value. Android returns -1 here when the
    // insert fails.
    long rowId = db.replace(Table.c_workflow.toString(), null, cv);
    closeDatabase();
    return rowId;
  }

  /**
   * Only workFlowId is filled in each returned WorkFlow, which is all a caller needs to delete by
   * id. Rows come newest timestamp first. Any exception ends the read early and the rows gathered
   * so far are still returned.
   */
  public List<WorkFlow> getAllWorkFlowByCorpIdForDelete(String corpId) {
    List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {

      // The where clause uses the WorkFlowCol constant's name directly as the column, with corpId
      // bound as the single placeholder argument.
      cursor = db.query(Table.c_workflow.toString(), null, WorkFlowCol.corpId + " = ?", new String[] { corpId }, null, null,
          "timestamp desc");
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }

  /**
   * Returns every workflow the user takes part in (role value-2 bit set), newest timestamp first,
   * with every column mapped and a section label set for each row.
   */
  public List<WorkFlow> getAllWorkFlow() {
    List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    // The expression (role & 2) = 2 keeps a row only when the value-2 bit is set. For example,
    // roles 2, 3 and 6 pass, while roles 1, 4 and 5 do not.
    String sql = "select * from " + Table.c_workflow.toString() + " where (role & 2) = 2 "
    		+ " order by " + WorkFlowCol.timestamp.toString() + " desc";
    try {

      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          // observers is stored as a JSON array of strings. A null column makes Gson return null,
          // so the WorkFlow gets a null list. Malformed JSON throws into the catch, which returns
          // only the rows mapped before this one.
          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);
          
          // Rows newer than the Tools.getLastMondayZero() cutoff get a section label made from
          // their own timestamp. Every older row shares the single label made from 0, so they fall
          // into one bucket. With cutoff C, timestamps C+5 and C+9 get their own date labels,
          // while C-1 and C-1000 both get the label of 0.
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }

  /**
   * Lists workflows started by someone other than the current user that are no longer marked for
   * the user to handle (isDealForMe 0), are not archived and have the role value-2 bit. Rows are
   * ordered by leaveMeTimeStamp, newest first, and each one is tagged wType 2.
   */
  public List<WorkFlow> getMyRecentDealWorkFlows() {
    List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {

      // The current user's id is read from the registration provider under the key uid. It is
      // bound as the only placeholder, the uid != ? test that drops the user's own workflows.
      String myselfId = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext()).getString("uid");
      String sql = "select * from " + Table.c_workflow.toString() + " where " + WorkFlowCol.uid + " != ?" + " and "
          + WorkFlowCol.isDealForMe + " = 0" + " and " + WorkFlowCol.isArchive + " = 0" + " and "
          + "(" + WorkFlowCol.role + " & 2" + ") = 2" 
          + " order by " + WorkFlowCol.leaveMeTimeStamp + " desc";

      cursor = db.rawQuery(sql, new String[] { myselfId });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));

          // Unlike most lists here, the section label comes from leaveMeTimeStamp with no cutoff,
          // the same value the query sorts by, so labels follow the list order.
          workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getLeaveMeTimeStamp()));

          // wType 2 marks rows from this query. getNeedMyDealWorkFlowsNew tags its rows with 3,
          // which keeps the two lists apart if they are combined.
          workflow.setwType(2);
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }

  /**
   * Lists workflows marked for the current user to handle (isDealForMe 1) that are still at status
   * 0 and have the role value-2 bit. Rows are ordered newest timestamp first, and each one is
   * tagged wType 3.
   */
  public List<WorkFlow> getNeedMyDealWorkFlowsNew() {
    List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {

      String sql = "select * from " + Table.c_workflow.toString() + " where " + WorkFlowCol.isDealForMe + " = 1" + " and "
          + WorkFlowCol.status + " = 0" + " and " + "(" + WorkFlowCol.role + " & 2" + ") = 2" + " order by "
          + WorkFlowCol.timestamp + " desc";

      // The SQL has no placeholders, so an empty argument array is passed.
      cursor = db.rawQuery(sql, new String[] {});
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          workflow.setwType(3);
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }

  /**
   * Lists workflows created by the given uid that carry the role value-2 bit. Archived rows appear
   * only if they are newer than the cutoff. Rows are ordered newest timestamp first.
   */
  public List<WorkFlow> getMyWorkFlows(String uid) {
    List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {

      // The archive clause keeps an archived row only when its timestamp is after the cutoff, and
      // keeps every unarchived row. With cutoff C: (isArchive 1, timestamp C+1) is kept, (1, C-1)
      // is dropped, and (0, any timestamp) is kept.
      String sql = "select * from " + Table.c_workflow.toString() + " where " + WorkFlowCol.uid + " = ? " + " and " + "((" + WorkFlowCol.isArchive + " = 1" + " and " +  WorkFlowCol.timestamp + " > ?" + ")" + " or "+ WorkFlowCol.isArchive +" = 0 )"+ " and "
          + "(" + WorkFlowCol.role + " & 2" + ") = 2" + " order by " + WorkFlowCol.timestamp + " desc";

      // The two placeholders are bound in order: the creator's uid, then the cutoff in
      // milliseconds written as a decimal string.
      cursor = db.rawQuery(sql, new String[] { uid, String.valueOf(Tools.getLastMondayZero()) });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);
          
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }

  /*
   * 把一组id拼成带引号转义的列表，用于 in (...) 条件
   */
  private static String joinEscapedIds(List<String> ids) {
    StringBuilder idStr = new StringBuilder();
    // The list must not be null. Both callers build this string before their try block, so a null
    // list throws straight to their caller.
    for (String id : ids) {
      if (idStr.length() > 0) {
        idStr.append(",");
      }
      // String.valueOf turns a null element into the literal text null, which is then quoted like
      // any other id.
      DatabaseUtils.appendEscapedSQLString(idStr, String.valueOf(id));
    }
    return idStr.toString();
  }

  /*
   * 根据传过来的一组workFlowId，返回相关的workFlow
   */
  public HashMap<String, WorkFlow> getWorkFlowByIdArray(List<String> workFlowIds) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    HashMap<String, WorkFlow> workFlowList = new HashMap<String, WorkFlow>();
    String workIdStr = joinEscapedIds(workFlowIds);
    try {
      String sql = "select * from " + Table.c_workflow.toString() + " where " + WorkFlowCol.workFlowId + " in(" + workIdStr + ") ";

      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);
          
          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          // The key is built from getWorkFlowId() + "", so it is plain decimal text such as "12".
          // Lookups must use that form, not a padded or quoted id.
          workFlowList.put(workflow.getWorkFlowId() + "", workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlowList;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowList;
  }

  /*
   * 返回workFlowId为传入参数的workFlow
   */
  public WorkFlow getWorkFlowById(long workFlowId) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    WorkFlow workflow = null;
    try {
      // The id is bound as a decimal string placeholder and the query passes no ordering.
      String sqlWhere = WorkFlowCol.workFlowId.toString() + " = ? ";
      cursor = db.query(Table.c_workflow.toString(), null, sqlWhere, new String[] { String.valueOf(workFlowId) }, null, null,
          null);
      if (cursor != null && cursor.moveToFirst()) {
        workflow = new WorkFlow();
        workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
        workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
        workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
        workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
        workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
        workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
        workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
        workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
        workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
        workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
        workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
        workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
        workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
        workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
        workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
        workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
        workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));
        
        Gson gson = ProviderFactory.getGson();
        String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
        LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
        }.getType());
        workflow.setObservers(observers);
        
        if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
          workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
        } else {
          workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
        }
        workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
        workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
        workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
        workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
        workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
        workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
        workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
      }
    } catch (Exception e) {
      return workflow;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workflow;
  }

  /**
   * Pages backwards through one user's workflows of a given corp and module, ten at a time, newest
   * createtime first, keeping only rows with the role value-2 bit. lastWorkflowTimestamp is an
   * exclusive upper bound on createtime.
   */
  public List<WorkFlow> getWorkflowsByUidAndModuleId(String uid, String corpId, String moduleId, long lastWorkflowTimestamp) {
    // A 0 bound means the first page, so the bound becomes the current time and every row created
    // before now qualifies.
    if (lastWorkflowTimestamp == 0) {
      lastWorkflowTimestamp = System.currentTimeMillis();
    }
    List<WorkFlow> workflowList = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      String sqlWhere = WorkFlowCol.uid.toString() + " = ? " + " and " + WorkFlowCol.corpId + " " + " = ? " + " and "
          + WorkFlowCol.moduleId + " = ? " + " and " + WorkFlowCol.createtime + " < ? "
          + " and (" + WorkFlowCol.role + " & 2" + ") = 2";
      // Paging example: the first call with 0 returns up to ten rows created before now. If the
      // tenth has createtime T, calling again with T returns the next ten created strictly before
      // T. Because the test is a strict <, other rows that also have createtime exactly T are not
      // returned by that next call.
      cursor = db.query(Table.c_workflow.toString(), null, sqlWhere,
          new String[] { uid, corpId, moduleId, String.valueOf(lastWorkflowTimestamp) }, null, null, "createtime desc", "10");

      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          workflowList.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workflowList;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workflowList;
  }

  /**
   * Like getWorkFlowByIdArray, returns the listed workflows keyed by the decimal string of their
   * ids. Here each row also gets a section label from its leaveMeTimeStamp.
   */
  public HashMap<String, WorkFlow> getWorkflowInGrope(List<String> wfids) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    HashMap<String, WorkFlow> workFlowHashMap = new HashMap<String, WorkFlow>();
    String wfIdStr = joinEscapedIds(wfids);
    try {
      // The id list goes into the SQL as the escaped literals from joinEscapedIds rather than as
      // bound arguments, because SQLite binds one placeholder per value and the count varies.
      String sql = "select * from " + Table.c_workflow.toString() + " where " + WorkFlowCol.workFlowId + " in " + "(" + wfIdStr
          + ") " + "order by corpId,timestamp desc ";
      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));

          workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getLeaveMeTimeStamp()));
          workFlowHashMap.put(workflow.getWorkFlowId() + "", workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlowHashMap;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowHashMap;
  }

  /**
   * Deletes only the c_workflow row. Its events and target rows stay until deleteWorkflowEvent is
   * called for the same id. The result is true whenever the delete returns normally, whether or
   * not a row matched.
   */
  public boolean deleteWorkFlow(String workFlowId) {
    Boolean result = false;
    SQLiteDatabase db = getDatabase();
    db.delete(Table.c_workflow.toString(), WorkFlowCol.workFlowId.toString() + "=?", new String[] { workFlowId });
    result = true;
    closeDatabase();
    return result;
  }

  /*
   * update c_workflow set status=0,timestamp=0 where workFlowId=1
   */
  public void updateWorkFlow(long workflowId, int state, long timestamp) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set ";
      List<String> strList = new ArrayList<String>();
      // Each included column appends " =? ," and its argument, so the argument list stays in the
      // same order as the placeholders.
      if (state != -1) {
        sqlStr += WorkFlowCol.status.toString() + " =? ,";
        strList.add(String.valueOf(state));
      }
      if (timestamp != -1) {
        sqlStr += WorkFlowCol.timestamp.toString() + " =? ,";
        strList.add(String.valueOf(timestamp));
      }
      // Drops the trailing comma left by the last pair. For example, with state 1 and timestamp -1
      // the statement becomes update c_workflow set status =?  where workFlowId =? with arguments
      // [1, id].
      sqlStr = sqlStr.substring(0, sqlStr.length() - 1);
      sqlStr += " where " + WorkFlowCol.workFlowId.toString() + " =? ";
      strList.add(String.valueOf(workflowId));

      // When both values are -1 there is no pair to set, the statement is not valid SQL, and
      // SQLite's error lands in the catch, so the call returns with nothing changed.
      db.execSQL(sqlStr, strList.toArray());
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /*
   * 编辑oa，workFlow，同步更新content和attachment
   */
  public int updateWorkFlowContent(long wfId, String content, String attachment) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    if (!TextUtils.isEmpty(content)) {
      cv.put(WorkFlowCol.content.toString(), content);
    }
    if (!TextUtils.isEmpty(attachment)) {
      cv.put(WorkFlowCol.attatchement.toString(), attachment);
    }
    int row = db.update(Table.c_workflow.toString(), cv, WorkFlowCol.workFlowId + " = ? ", new String[] { wfId+"" });
    closeDatabase();
    return row;
  }
  
  
  
  /**
   * Unlike updateWorkFlowContent, the value is written as given, so an empty or null content
   * replaces whatever was stored. Returns the number of rows changed.
   */
  public int updateWorkFlowCancelContent(long wfId, String content) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    cv.put(WorkFlowCol.cancelContent.toString(), content);
    int row = db.update(Table.c_workflow.toString(), cv, WorkFlowCol.workFlowId + " = ? ", new String[] { wfId+"" });
    closeDatabase();
    return row;
  }
  
  
  /*
   * 更新以下isArchive
   */
  public void updateWorkFlowArchiveByNewStatus() {
    SQLiteDatabase db = getDatabase();
    try {
      long compareTime = Tools.getLastMondayZero();
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.isArchive + " = 1 where " + WorkFlowCol.status
          + " != 0" + " and " + WorkFlowCol.timestamp + " < ? ";

      // The cutoff is computed once before the update, so all rows are compared against the same
      // value.
      db.execSQL(sqlStr, new String[] { String.valueOf(compareTime) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /**
   * 获取所有的归档的workFlow
   * 
   * */

  public List<WorkFlow> getAllArchiveWorkflows() {
    List<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {

      // There is no ORDER BY, so rows come in whatever order SQLite returns them.
      String sql = "select * from " + Table.c_workflow.toString() + " where " + WorkFlowCol.isArchive + " = 1" 
      		+ " and "
            + "(" + WorkFlowCol.role + " & 2" + ") = 2";

      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }

  /*
   * 修改CheckSum
   */
  public void updateWorkFlowChecksum(long wfId, String checksum) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.checkSum + " = ? where " + WorkFlowCol.workFlowId
          + "= ? ";

      db.execSQL(sqlStr, new String[] { checksum, String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }

  }

  /*
   * 修改postOrder
   */
  public void updateWorkFlowPostOrder(long wfId, LinkedList<AssociateWfInfo> postoder) {
    SQLiteDatabase db = getDatabase();

    Type infosType = new TypeToken<LinkedList<AssociateWfInfo>>() {
    }.getType();
    Gson gson = ProviderFactory.getGson();
    // Serialization runs before the try block, so a Gson failure reaches the caller, while SQL
    // errors below are swallowed.
    String postOrderstr = gson.toJson(postoder, infosType);

    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.postOrder + " = ? where " + WorkFlowCol.workFlowId
          + "= ? ";

      db.execSQL(sqlStr, new String[] { postOrderstr, String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }
  
  /*
   * 设置isread状态
   */
  public void updateWorkFlowToRead(long wfId, int readState) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.isRead + " =? "
          + " where " + WorkFlowCol.workFlowId + " = ?";

      db.execSQL(sqlStr, new String[] { String.valueOf(readState), String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /**
   * 更新离开我方timestamp
   * 
   * @param timestamp
   */
  public void updateWorkFlowLeaveMeTimeStamp(long wfId, long timestamp) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.leaveMeTimeStamp + " = ? "
          + " where " + WorkFlowCol.workFlowId + " = ?";

      db.execSQL(sqlStr, new String[] { String.valueOf(timestamp), String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }
  
  /**
   * Sets sendTomeTimeStamp of one workflow. No query here sorts or filters by this column; it is
   * only read back into WorkFlow objects.
   */
  public void updateWorkFlowSendToMeTimeStamp(long wfId, long timestamp) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.sendTomeTimeStamp
          + " = ? " + " where " + WorkFlowCol.workFlowId + " = ?";

      db.execSQL(sqlStr, new String[] { String.valueOf(timestamp), String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }
  
  /*
   * 修改可处理状态
   */
  public void updateWorkFlowIsDealForMe(long wfId, int isDealForMe) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.isDealForMe + " = ? " + " where "
          + WorkFlowCol.workFlowId + " = ?";

      db.execSQL(sqlStr, new String[] { String.valueOf(isDealForMe), String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /**
   * Deletes all workflow rows of one corp. Event and target rows of those workflows are not
   * touched here.
   */
  public void deleteWorkFlowByCorpId(String corpId) {
    SQLiteDatabase db = getDatabase();
    try {
      db.delete(Table.c_workflow.toString(), WorkFlowCol.corpId + " = ?", new String[] { corpId });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }
  
  /**
   * Replaces the attatchement column of one workflow with the given value, even if it is empty.
   */
  public void updateWorkFlowAttachment(long wfId, String attachment) {
    SQLiteDatabase db = getDatabase();
    try {
      String sqlStr = "update " + Table.c_workflow.toString() + " set " + WorkFlowCol.attatchement + " =? " + " where "
          + WorkFlowCol.workFlowId + " = ?";

      db.execSQL(sqlStr, new String[] { attachment, String.valueOf(wfId) });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /**
   * Overwrites the whole role bit set with the given value. To change a single bit, read the role
   * first, as setIsObserver and saveWorkFlowAttendee do. Returns the number of rows changed.
   */
  public int setWorkFlowRoleById(long wfId, int role) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    cv.put(WorkFlowCol.role.toString(), role);
    int row = db.update(Table.c_workflow.toString(), cv, WorkFlowCol.workFlowId.toString() + " = ? ", new String[] { "" + wfId });
    closeDatabase();
    return row;
  }
  
  /**
   * Returns 0, meaning no bits set, both when the workflow has no row and when the query throws.
   */
  public int getWorkFlowRoleById(long wfId) {
    int role = 0;
    SQLiteDatabase db = getDatabase();
    String sql = "select " + WorkFlowCol.role + " from " + Table.c_workflow + " where " + WorkFlowCol.workFlowId + " = ? ";
    Cursor cursor=null;
    try {
      cursor = db.rawQuery(sql, new String[] { "" + wfId });
      if (cursor != null && cursor.moveToFirst()) {
        role = cursor.getInt(0);
      }
    } catch (Exception e) {
      return role;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return role;
  }

  /**
   * 获取所有只是我是关注人的流程
   * 
   * */
  public ArrayList<WorkFlow> getAllObservedWorkflow() {
    String sql = "select * from " + Table.c_workflow +" where " + "(" + WorkFlowCol.role + " & 1" + ") = 1" + " and " + "("
        + WorkFlowCol.role + " & 2" + ") != 2" + " and " + WorkFlowCol.isArchive + " = 0 " + " order by " + WorkFlowCol.timestamp
        + " desc";
    Cursor cursor = null;
    ArrayList<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase database = getDatabase();
    try {
      cursor = database.rawQuery(sql, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);
          
          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }
  
  
/**
 * 根据corpId 和 员工id 获取已完成的流程
 * 
 * */
  public ArrayList<WorkFlow> getFinishedWorkflowByStaffIdAndCorpId(String staffId, String corpId) {
    // The join yields one row per matching event. DISTINCT over the selected workflow columns
    // collapses a workflow reached through several such events into a single row.
    String sql = "select distinct c_workflow.workflowId,c_workflow.content,c_workflow.status,"
        + "c_workflow.corpId,c_workflow.createtime,c_workflow.timestamp,c_workflow.title,c_workflow.uid,c_workflow.moduleId,"
        + "c_workflow.sendTomeTimestamp," + "c_workflow.leaveMeTimestamp,c_workflow.isRead,c_workflow.checksum,"
        + "c_workflow.attatchement,c_workflow.isDealForMe,c_workflow.preOrder,"
        + "c_workflow.postOrder,c_workflow.role, associateRootId,  "+
         " cancelContent, printId,observers, c_workflow.channel, needDealAttendees, isArchive"+
        " from c_workflowEvent join " + "c_workflow "
        + "on c_workflow.workflowId = c_workflowEvent.workflowId "
        + "where ( eventType = 0 " + " or "
        + "eventType = 5" + " or eventType = 6 ) "
        + "and c_workflowEvent.uid = ?"
        + " and c_workflow.corpId = ? " + "and ((c_workflow."
        + WorkFlowCol.isArchive + " = 1 and c_workflow." + WorkFlowCol.timestamp+ " > ? ) " + " or ( c_workflow."+ WorkFlowCol.isArchive + " = 0 )) "
        + " and (c_workflow.role & 2) = 2"
        + " order by c_workflow.createtime desc";

    Cursor cursor = null;
    ArrayList<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    try {
      // Arguments follow the placeholders in order: event uid, workflow corpId, and the archive
      // cutoff as a decimal string.
      cursor = db.rawQuery(sql, new String[] { staffId, corpId , String.valueOf(Tools.getLastMondayZero())});
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }
  
/**
 * 根据corpId获取进行中的流程
 * 
 * */
  public ArrayList<WorkFlow> getProcessingWorkflowByStaffIdAndCorpId(String corpId) {

    String sql = 
        " select * from c_workflow "+
        " where "+
         " status = 0 "
        + "and " + "c_workflow.corpId = ? "
         + "and"+" (role & 2) = 2 "+
        " order by c_workflow.timestamp desc";

    Cursor cursor = null;
    ArrayList<WorkFlow> workFlows = new ArrayList<WorkFlow>();
    SQLiteDatabase db = getDatabase();
    try {
      cursor = db.rawQuery(sql, new String[] { corpId });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlow workflow = new WorkFlow();
          workflow.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.workFlowId.toString())));
          workflow.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.corpId.toString())));
          workflow.setModuleId(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.moduleId.toString())));
          workflow.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.content.toString())));
          workflow.setCreateTime(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.createtime.toString())));
          workflow.setStatus(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.status.toString())));
          workflow.setTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.timestamp.toString())));
          workflow.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowCol.title.toString())));
          workflow.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowCol.uid.toString())));
          workflow.setSendTomeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.sendTomeTimeStamp.toString())));
          workflow.setLeaveMeTimeStamp(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.leaveMeTimeStamp.toString())));
          workflow.setIsread(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isRead.toString())));
          workflow.setChecksum(cursor.getString(cursor.getColumnIndex(WorkFlowCol.checkSum.toString())));
          workflow.setAttachment(cursor.getString(cursor.getColumnIndex(WorkFlowCol.attatchement.toString())));
          workflow.setIsDealForMe(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isDealForMe.toString())));
          workflow.setPreOderString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.preOrder.toString())));
          workflow.setPostOdersString(cursor.getString(cursor.getColumnIndex(WorkFlowCol.postOrder.toString())));

          Gson gson = ProviderFactory.getGson();
          String observersString = cursor.getString(cursor.getColumnIndex(WorkFlowCol.observers.toString()));
          LinkedList<String> observers = gson.fromJson(observersString, new TypeToken<LinkedList<String>>() {
          }.getType());
          workflow.setObservers(observers);

          workflow.setRole(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.role.toString())));
          workflow.setAssociateRootId(cursor.getLong(cursor.getColumnIndex(WorkFlowCol.associateRootId.toString())));
          workflow.setCancelContent(cursor.getString(cursor.getColumnIndex(WorkFlowCol.cancelContent.toString())));
          workflow.setPrintId(cursor.getString(cursor.getColumnIndex(WorkFlowCol.printId.toString())));
          workflow.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.channel.toString())));
          workflow.setNeedDealAttendees(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.needDealAttendees.toString())));
          workflow.setIsArchive(cursor.getInt(cursor.getColumnIndex(WorkFlowCol.isArchive.toString())));
          
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          if (workflow.getTimeStamp() > Tools.getLastMondayZero()) {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(workflow.getTimeStamp()));
          } else {
            workflow.setSectionName(StringUtils.getDateStrFromLong2(0));
          }
          workFlows.add(workflow);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlows;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlows;
  }
  /*
   * 保存WorkFlowEvent
   * */

  // ********************** WorkFlowEvent相关接口 ***************************************

  public enum WorkFlowEventCol {
    /**
     * Column names of c_workflowEvent, used as ContentValues keys and in the where clauses below.
     * eventType holds WorkFlowEvent.getType(), and eventId holds WorkFlowEvent.getId().
     */
    workFlowId, uid, eventType, content, createtime, eventId, parentId, latestModifyTime, snapshot
  }

  /**
   * Writes one event and its target rows, then returns the event's row id from replace, or -1 on
   * failure. The target list must not be null, since it is iterated before anything is written.
   */
  public long saveWorkFlowEvent(WorkFlowEvent workFlowEvent) {
    ContentValues cv = new ContentValues();
    SQLiteDatabase db = getDatabase();
    cv.put(WorkFlowEventCol.content.toString(), workFlowEvent.getContent());
    cv.put(WorkFlowEventCol.eventType.toString(), workFlowEvent.getType());
    cv.put(WorkFlowEventCol.createtime.toString(), workFlowEvent.getCreatetime());
    cv.put(WorkFlowEventCol.uid.toString(), workFlowEvent.getUid());
    cv.put(WorkFlowEventCol.workFlowId.toString(), workFlowEvent.getWorkFlowId());
    cv.put(WorkFlowEventCol.eventId.toString(), workFlowEvent.getId());
    cv.put(WorkFlowEventCol.parentId.toString(), workFlowEvent.getParentId());
    cv.put(WorkFlowEventCol.latestModifyTime.toString(), workFlowEvent.getLatestModifyTime());
    cv.put(WorkFlowEventCol.snapshot.toString(), workFlowEvent.getSnapshotString());
    
    // Each target row is stamped with the event's workflow id, event id and type before saving, so
    // it can be found later by getAllEventTargetInfoById and counted by eventType.
    for (WfTargetInfo wfTargetInfo : workFlowEvent.getTargetInfo()) {
    	wfTargetInfo.setWfId(workFlowEvent.getWorkFlowId());
        wfTargetInfo.setEventId(workFlowEvent.getId());
        wfTargetInfo.setEventType(workFlowEvent.getType());
    }
    // The two-argument saveWfTargetInfo uses the handle already open and does not close it. Target
    // rows and the event row are therefore written inside this method's single
    // getDatabase/closeDatabase pair, targets first.
    saveWfTargetInfo(db, workFlowEvent.getTargetInfo());
    
    long rowId = db.replace(Table.c_workflowEvent.toString(), null, cv);
    closeDatabase();
    return rowId;
  }

  /**
   * 获取流程的所有事件，按eventId升序
   * 
   * @param workflowId
   * @return
   */
  public List<WorkFlowEvent> getWorkFlowEventByWorkFlowId(long workflowId) {
    List<WorkFlowEvent> wFlowEvents = new ArrayList<WorkFlowEvent>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      String sqlWhere = WorkFlowEventCol.workFlowId.toString() + " =?";
      cursor = db.query(Table.c_workflowEvent.toString(), null, sqlWhere, new String[] { workflowId + "" }, null, null, WorkFlowEventCol.eventId+" asc");
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlowEvent wfEvent = new WorkFlowEvent();
          wfEvent.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.workFlowId.toString())));
          wfEvent.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.content.toString())));
          wfEvent.setCreatetime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.createtime.toString())));
          wfEvent.setType(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.eventType.toString())));
          wfEvent.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.uid.toString())));
          wfEvent.setId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.eventId.toString())));
          wfEvent.setParentId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.parentId.toString())));
          wfEvent.setLatestModifyTime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.latestModifyTime.toString())));
          wfEvent.setSnapshotString(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.snapshot.toString())));

          // getAllEventTargetInfoById calls getDatabase and closeDatabase itself while this
          // method's cursor is still open. The loop therefore depends on how AccessObject handles
          // those nested calls. Since eventId is usually above 0, each event gets only its own
          // targets.
          LinkedList<WfTargetInfo> allUserTargetInfo = getAllEventTargetInfoById(workflowId, wfEvent.getId());
          wfEvent.setTargetInfo(allUserTargetInfo);
          wFlowEvents.add(wfEvent);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return wFlowEvents;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return wFlowEvents;
  }

  /**
   * Finds an event by eventId alone, across all workflows, and returns the first match or null.
   * The overload below also filters by workflow id.
   */
  public WorkFlowEvent getWorkFlowEventByEventId(long eventId) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    WorkFlowEvent wfEvent = null;
    try {
      String sqlWhere = WorkFlowEventCol.eventId.toString() + "=? ";
      cursor = db.query(Table.c_workflowEvent.toString(), null, sqlWhere, new String[] { String.valueOf(eventId) }, null, null,
          null, null);
      if (cursor != null && cursor.moveToFirst()) {
        wfEvent = new WorkFlowEvent();
        wfEvent.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.workFlowId.toString())));
        wfEvent.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.content.toString())));
        wfEvent.setCreatetime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.createtime.toString())));
        wfEvent.setType(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.eventType.toString())));
        wfEvent.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.uid.toString())));
        wfEvent.setId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.eventId.toString())));
        wfEvent.setParentId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.parentId.toString())));
        wfEvent.setLatestModifyTime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.latestModifyTime.toString())));
        wfEvent.setSnapshotString(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.snapshot.toString())));

        // Targets are looked up with the workflow id stored on the event row, since the caller
        // passed only the event id.
        LinkedList<WfTargetInfo> allUserTargetInfo = getAllEventTargetInfoById(
            wfEvent.getWorkFlowId(),
            eventId);
        wfEvent.setTargetInfo(allUserTargetInfo);
      }
    } catch (Exception e) {
      return wfEvent;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return wfEvent;
  }

  /**
   * Returns the first event with this parentId, sent by eventUid, within workflow wfid, or null
   * when none matches or the read throws.
   */
  public WorkFlowEvent getWorkFlowEventByParentId(long parentId, String eventUid, long wfid) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    WorkFlowEvent wfEvent = null;
    try {
      String sqlWhere = WorkFlowEventCol.parentId.toString() + "=? AND " + WorkFlowEventCol.uid.toString() + "=? AND "
          + WorkFlowEventCol.workFlowId.toString() + "=? ";
      cursor = db.query(Table.c_workflowEvent.toString(), null, sqlWhere, new String[] { String.valueOf(parentId), eventUid,
          String.valueOf(wfid) }, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        wfEvent = new WorkFlowEvent();
        wfEvent.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.workFlowId.toString())));
        wfEvent.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.content.toString())));
        wfEvent.setCreatetime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.createtime.toString())));
        wfEvent.setType(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.eventType.toString())));
        wfEvent.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.uid.toString())));
        wfEvent.setId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.eventId.toString())));
        wfEvent.setParentId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.parentId.toString())));
        wfEvent.setLatestModifyTime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.latestModifyTime.toString())));
        wfEvent.setSnapshotString(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.snapshot.toString())));

        LinkedList<WfTargetInfo> allUserTargetInfo = getAllEventTargetInfoById(wfEvent.getWorkFlowId(), wfEvent.getId());
        wfEvent.setTargetInfo(allUserTargetInfo);
      }
    } catch (Exception e) {
      return wfEvent;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return wfEvent;
  }
  
  /**
   * Same mapping as the single-argument overload, but the workflow id must also match, which
   * narrows the lookup when event ids repeat across workflows.
   */
  public WorkFlowEvent getWorkFlowEventByEventId(long workflowId, long eventId) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    WorkFlowEvent wfEvent = null;
    try {
      String sqlWhere = WorkFlowEventCol.workFlowId.toString() + " =? " + " AND " + WorkFlowEventCol.eventId.toString() + "=? ";
      cursor = db.query(Table.c_workflowEvent.toString(), null, sqlWhere, new String[] { String.valueOf(workflowId),
          String.valueOf(eventId) }, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        wfEvent = new WorkFlowEvent();
        wfEvent.setWorkFlowId(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.workFlowId.toString())));
        wfEvent.setContent(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.content.toString())));
        wfEvent.setCreatetime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.createtime.toString())));
        wfEvent.setType(cursor.getInt(cursor.getColumnIndex(WorkFlowEventCol.eventType.toString())));
        wfEvent.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.uid.toString())));
        wfEvent.setId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.eventId.toString())));
        wfEvent.setParentId(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.parentId.toString())));
        wfEvent.setLatestModifyTime(cursor.getLong(cursor.getColumnIndex(WorkFlowEventCol.latestModifyTime.toString())));
        wfEvent.setSnapshotString(cursor.getString(cursor.getColumnIndex(WorkFlowEventCol.snapshot.toString())));

        LinkedList<WfTargetInfo> allUserTargetInfo = getAllEventTargetInfoById(workflowId, eventId);
        wfEvent.setTargetInfo(allUserTargetInfo);
      }
    } catch (Exception e) {
      return wfEvent;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return wfEvent;
  }
  
  /**
   * Returns true when at least one event row has this workflow id and event id, and false when
   * none does or the query throws.
   */
  public Boolean existsOldWorkFlowEventForEventId(long wfId, long eventid) {
    Boolean isExist = false;

    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      String sqlWhere = WorkFlowEventCol.workFlowId.toString() + "=?  AND " + WorkFlowEventCol.eventId + "=? ";
      cursor = db.query(Table.c_workflowEvent.toString(), null, sqlWhere, new String[] { String.valueOf(wfId), String.valueOf(eventid) }, null, null, null,
          null);
      // moveToFirst returns true only when the cursor has a first row, which is the existence
      // test.
      isExist = cursor.moveToFirst();
    } catch (Exception e) {
      return isExist;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return isExist;
  }
  
  /**
   * Removes every event and every target row of the workflow, leaving its c_workflow row in place.
   * The two deletes are separate statements, not one transaction.
   */
  public void deleteWorkflowEvent(long wfId) {
    SQLiteDatabase db = getDatabase();
    db.execSQL("delete  from  " + Table.c_workflowEvent.toString() +
        " where  " + WorkFlowEventCol.workFlowId.toString() + "  =? ", new Object[] { String.valueOf(wfId) });
    
    db.execSQL("delete  from  " + Table.c_wfTargetInfo.toString() +
        " where  " + WorkFlowTargetInfoCol.wfId.toString() + "  =? ", new Object[] { String.valueOf(wfId) });
    closeDatabase();
  }


  /**
   * Removes one event of a workflow and its target rows, before an edited copy of it is saved.
   */
  public void deleteWorkflowEventForId(long wfId, long eventId) {
    SQLiteDatabase db = getDatabase();
    db.delete(Table.c_workflowEvent.toString(), WorkFlowEventCol.workFlowId + " = ? AND " + WorkFlowEventCol.eventId + " = ?",
        new String[] { String.valueOf(wfId), String.valueOf(eventId) });
    // Removing the event's target rows as well keeps getAllEventTargetInfoById from returning
    // targets of the deleted copy alongside those of the one saved next.
    db.delete(Table.c_wfTargetInfo.toString(), WorkFlowTargetInfoCol.wfId + " = ? AND " + WorkFlowTargetInfoCol.eventId + " = ?",
        new String[] { String.valueOf(wfId), String.valueOf(eventId) });
    closeDatabase();
  }

  /**
   * Marks the targets of an event as ended (isEnd) once a reply to it arrives.
   */
  public void updateWorkFlowEventIsEnd(long wfId, long eventId, int isEnd) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    cv.put(WorkFlowTargetInfoCol.isEnd.toString(), isEnd);
    // Every target row of that event gets the same isEnd value, whichever user it names. The
    // number of rows changed is not returned.
    db.update(Table.c_wfTargetInfo.toString(), cv, WorkFlowTargetInfoCol.wfId + " = ? AND " + WorkFlowTargetInfoCol.eventId + " = ?",
        new String[] { String.valueOf(wfId), String.valueOf(eventId) });
    closeDatabase();
  }

  /**
   * Links an event sent to one person (getTo) into the workflow's tree: the receiver becomes the
   * event's target, which getSubTreePath follows. A "0" receiver means none.
   */
  public void saveWorkFlowEventTreeNode(WorkFlowEvent event) {
    if (TextUtils.isEmpty(event.getTo()) || event.getTo().equals("0")) {
      return;
    }
    // The event's own type and timestamp are copied into the target row, so counts by eventType
    // and ordering by timestamp see it like any other target.
    WfTargetInfo targetInfo = new WfTargetInfo();
    targetInfo.setWfId(event.getWorkFlowId());
    targetInfo.setEventId(event.getId());
    targetInfo.setEventType(event.getType());
    targetInfo.setUid(event.getTo());
    targetInfo.setIsEnd(event.getIsEnd());
    targetInfo.setTimestamp(event.getTimeStamp());
    LinkedList<WfTargetInfo> targetInfos = new LinkedList<WfTargetInfo>();
    targetInfos.add(targetInfo);
    // The one-argument saveWfTargetInfo opens and closes the database itself, since this method
    // holds no handle.
    saveWfTargetInfo(targetInfos);
  }

  /**
   * The user takes part in the workflow (role bit 2) when the event is from or to the user.
   */
  public void saveWorkFlowAttendee(WorkFlowEvent event) {
    // The role's value-2 bit is OR-ed in, so other bits survive: role 1 becomes 3, role 4 becomes
    // 6, and role 2 stays 2. The check is skipped when the user is neither sender nor receiver.
    String myId = ProviderFactory.getRegProvider().getString("uid");
    if (myId.equals(event.getUid()) || myId.equals(event.getTo())) {
      int role = getWorkFlowRoleById(event.getWorkFlowId());
      setWorkFlowRoleById(event.getWorkFlowId(), role | 2);
      // setWorkFlowRoleById opens the database without closing it.
      closeDatabase();
    }
  }

  /**
   * 
   * 保存workflowModule 以及相关接口
   * 
   * @param wfModule
   * */

  public long saveWorkFlowModule(WorkFlowModule wfModule) {
    ContentValues cv = new ContentValues();
    SQLiteDatabase db = getDatabase();
    cv.put(WorkFlowModuleCol.corpId.toString(), wfModule.getCorpId());
    cv.put(WorkFlowModuleCol.mid.toString(), wfModule.getId() + "");
    cv.put(WorkFlowModuleCol.title.toString(), wfModule.getTitle());
    cv.put(WorkFlowModuleCol.summary.toString(), wfModule.getSummary());
    cv.put(WorkFlowModuleCol.form.toString(), wfModule.getForm());
    cv.put(WorkFlowModuleCol.reply.toString(), wfModule.getReply());
    cv.put(WorkFlowModuleCol.icon.toString(), wfModule.getIcon());
    cv.put(WorkFlowModuleCol.channel.toString(), wfModule.getChannel());
    cv.put(WorkFlowModuleCol.bgColor.toString(), wfModule.getBgColor());
    cv.put(WorkFlowModuleCol.moduleGroup.toString(), wfModule.getModuleGroup());
    cv.put(WorkFlowModuleCol.power.toString(), wfModule.getPowerString());
    cv.put(WorkFlowModuleCol.associateMids.toString(), wfModule.getAssociateMidsString());
    cv.put(WorkFlowModuleCol.allowStatistics.toString(), wfModule.getAllowStatistics());
    cv.put(WorkFlowModuleCol.actions.toString(), wfModule.getActions());
    cv.put(WorkFlowModuleCol.attachment.toString(), wfModule.getAttachment());
    cv.put(WorkFlowModuleCol.attachmentEdit.toString(), wfModule.getAttachmentEdit());
    cv.put(WorkFlowModuleCol.baseUrl.toString(), wfModule.getBaseUrl());
    cv.put(WorkFlowModuleCol.linkPage.toString(), wfModule.getLinkPageString());
    long rowId = db.replace(Table.c_workflowModule.toString(), null, cv);
    closeDatabase();
    return rowId;
  }

  /**
   * Returns the modules of one corp on channel 1, ordered by moduleGroup and then mid, both
   * ascending, with every WorkFlowModuleCol field mapped.
   */
  public List<WorkFlowModule> getWorkFlowModules(String corpId) {
    List<WorkFlowModule> workFlowModules = new ArrayList<WorkFlowModule>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      // 只取OA通道的模板
      String sqlWhere = WorkFlowModuleCol.corpId.toString() + " =? " + " and " + WorkFlowModuleCol.channel + " = 1 ";
      cursor = db.query(Table.c_workflowModule.toString(), null, sqlWhere, new String[] { corpId }, null, null,
          WorkFlowModuleCol.moduleGroup + " asc," + WorkFlowModuleCol.mid + " asc");
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlowModule workFlowModule = new WorkFlowModule();
          workFlowModule.setId(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.mid.toString())));
          workFlowModule.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.corpId.toString())));
          workFlowModule.setForm(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.form.toString())));
          workFlowModule.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.title.toString())));
          workFlowModule.setSummary(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.summary.toString())));
          workFlowModule.setReply(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.reply.toString())));
          workFlowModule.setIcon(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.icon.toString())));
          workFlowModule.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.channel.toString())));
          workFlowModule.setBgColor(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.bgColor.toString())));
          workFlowModule.setModuleGroup(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.moduleGroup.toString())));
          workFlowModule.setPowerString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.power.toString())));
          workFlowModule.setAssociateMidsString(
              cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.associateMids.toString())));
          workFlowModule.setAllowStatistics(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.allowStatistics.toString())));
          workFlowModule.setActions(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.actions.toString())));
          workFlowModule.setAttachment(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachment.toString())));
          workFlowModule.setAttachmentEdit(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachmentEdit.toString())));
          workFlowModule.setBaseUrl(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.baseUrl.toString())));
          workFlowModule.setLinkPageString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.linkPage.toString())));
          workFlowModules.add(workFlowModule);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlowModules;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowModules;
  }

  /**
   * Returns the module with this mid in this corp, or null. The same mid can exist in several
   * corps, hence the second condition.
   */
  public WorkFlowModule getWorkFlowModule(long id, String corpId) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    WorkFlowModule workFlowModule = null;
    try {
      String sqlWhere = WorkFlowModuleCol.mid.toString() + " = ? and " + WorkFlowModuleCol.corpId + " = ? ";
      cursor = db.query(Table.c_workflowModule.toString(), null, sqlWhere, new String[] { String.valueOf(id), corpId }, null,
          null, null);
      if (cursor != null && cursor.moveToFirst()) {
        workFlowModule = new WorkFlowModule();
        workFlowModule.setId(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.mid.toString())));
        workFlowModule.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.corpId.toString())));
        workFlowModule.setForm(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.form.toString())));
        workFlowModule.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.title.toString())));
        workFlowModule.setSummary(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.summary.toString())));
        workFlowModule.setReply(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.reply.toString())));
        workFlowModule.setIcon(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.icon.toString())));
        workFlowModule.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.channel.toString())));
        workFlowModule.setBgColor(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.bgColor.toString())));
        workFlowModule.setModuleGroup(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.moduleGroup.toString())));
        workFlowModule.setPowerString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.power.toString())));
        workFlowModule.setAssociateMidsString(
            cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.associateMids.toString())));
        workFlowModule.setAllowStatistics(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.allowStatistics.toString())));
        workFlowModule.setActions(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.actions.toString())));
        workFlowModule.setAttachment(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachment.toString())));
        workFlowModule.setAttachmentEdit(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachmentEdit.toString())));
        workFlowModule.setBaseUrl(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.baseUrl.toString())));
        workFlowModule.setLinkPageString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.linkPage.toString())));
      }
    } catch (Exception e) {
      return workFlowModule;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowModule;
  }
  
  /**
   * Looks up the module of a workflow by joining on mid = moduleId within the same corp. Only mid,
   * corpId, title, icon and bgColor are read. Every other WorkFlowModule field keeps whatever
   * default the object has, so this result is not a full module.
   */
  public WorkFlowModule getWorkFlowModuleBywfId(long wfid) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    WorkFlowModule workFlowModule = null;
    String sql = "select mid,c_workflowmodule.corpId,c_workflowmodule.title,icon,bgColor "
        + " from c_workflowModule join c_workflow on " + " mid = moduleId and c_workflowmodule.corpId = c_workflow.corpId "
        + " where c_workflow.workFlowId = ? ";
    try {
      cursor = db.rawQuery(sql, new String[] { "" + wfid });
      if (cursor != null && cursor.moveToFirst()) {
        workFlowModule = new WorkFlowModule();
        workFlowModule.setId(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.mid.toString())));
        workFlowModule.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.corpId.toString())));
        workFlowModule.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.title.toString())));
        workFlowModule.setIcon(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.icon.toString())));
        workFlowModule.setBgColor(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.bgColor.toString())));
      }
    } catch (Exception e) {
      return workFlowModule;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowModule;
  }

  /**
   * Deletes module rows of every corp. The overload below limits the delete to one corp.
   */
  public void deleteWorkFlowModule() {
    SQLiteDatabase db = getDatabase();
    try {
      db.delete(Table.c_workflowModule.toString(), null, null);
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /*
   * 根据企业，删除以下
   */
  public void deleteWorkFlowModule(String corpId) {
    SQLiteDatabase db = getDatabase();
    try {
      db.delete(Table.c_workflowModule.toString(), WorkFlowModuleCol.corpId + " = ?", new String[] { corpId });
    } catch (Exception e) {
      return;
    } finally {
      closeDatabase();
    }
  }

  /*
   * 置为不统计
   */
  public void setAllWorkflowModuleNotAllowStatistics() {
    String sql = "update c_workflowModule set allowStatistics = 0";
    SQLiteDatabase db = getDatabase();
    db.execSQL(sql);
    closeDatabase();
  }

  /*
   * 置为可统计
   */
  public void setWorkflowModuleAllowStatistics(String corpId, long moduleId) {
    String sql = "update c_workflowModule set allowStatistics = 1 where corpId = ? and mid = ?";
    SQLiteDatabase db = getDatabase();
    db.execSQL(sql, new String[] { corpId, ""+moduleId });
    closeDatabase();
  }

  /*
   * 统计counts
   */

  public int getStatisticsModulesCount(String corpId) {
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    String sql = "select count(*) number from c_workflowModule where corpId = ?";
    int count = 0;
    try {
      cursor = db.rawQuery(sql, new String[] { corpId });
      if (cursor != null && cursor.moveToFirst()) {
        // The count is read by position, so the alias number in the SQL plays no part.
        count = cursor.getInt(0);
      }
    } catch (Exception e) {
      if (cursor != null) {
        cursor.close();
      }
      return count;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return count;
  }

  /**
   * 
   * 获取当前用户使用的模板
   * 
   * @return
   */
  public List<WorkFlowModule> getIUsedWorkflowModules() {
    String sql = "SELECT mid,c_workflowmodule.title,icon,bgColor,c_workflowmodule.corpId,form,"
        + "c_workflowmodule.channel,c_workflowmodule.summary,reply,modulegroup,power,associateMids,allowStatistics,actions,c_workflowmodule.attachment,attachmentEdit,baseUrl,linkPage,count(moduleId)"
        + " from  c_workflow join c_workflowmodule on mid = moduleId and c_workflowmodule.corpId = c_workflow.corpId "
        + " join corp on c_workflowmodule.corpId = corp.id" + " where uid = ? and c_workflowmodule.channel = 1 "
        + " and (corp.corpPower & 16) = 16"
        + " group by moduleId,c_workflow.corpId order by count(moduleId) desc ";
    List<WorkFlowModule> workFlowModules = new ArrayList<WorkFlowModule>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      // The user id comes from the registration provider under key uid and fills the single uid
      // placeholder.
      String myeselfId = ProviderFactory.getRegProvider().getString("uid");
      cursor = db.rawQuery(sql, new String[] { myeselfId });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlowModule workFlowModule = new WorkFlowModule();
          workFlowModule.setId(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.mid.toString())));
          workFlowModule.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.corpId.toString())));
          workFlowModule.setForm(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.form.toString())));
          workFlowModule.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.title.toString())));
          workFlowModule.setSummary(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.summary.toString())));
          workFlowModule.setReply(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.reply.toString())));
          workFlowModule.setIcon(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.icon.toString())));
          workFlowModule.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.channel.toString())));
          workFlowModule.setBgColor(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.bgColor.toString())));
          workFlowModule.setModuleGroup(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.moduleGroup.toString())));
          workFlowModule.setPowerString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.power.toString())));
          workFlowModule.setAssociateMidsString(
              cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.associateMids.toString())));
          workFlowModule.setAllowStatistics(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.allowStatistics.toString())));
          workFlowModule.setActions(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.actions.toString())));
          workFlowModule.setAttachment(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachment.toString())));
          workFlowModule.setAttachmentEdit(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachmentEdit.toString())));
          workFlowModule.setBaseUrl(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.baseUrl.toString())));
          workFlowModule.setLinkPageString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.linkPage.toString())));
          workFlowModules.add(workFlowModule);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlowModules;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowModules;
  }

  /**
   * 
   * 获取当前用户所有支持的应用
   * 
   */
  public List<WorkFlowModule> getOAAllWorkflowModules() {
    String sql = "SELECT mid,title,icon,bgColor,corpId,form,c_workflowmodule.channel,c_workflowModule.summary,"
				+ "reply,modulegroup,power,associateMids,allowStatistics,actions,c_workflowmodule.attachment,attachmentEdit,baseUrl,linkPage"
				+ " from  c_workflowmodule join corp on c_workflowmodule.corpId = corp.id " + " where channel = 1"
				+ " and (corp.corpPower & 16) = 16" + " order by mid";
    List<WorkFlowModule> workFlowModules = new ArrayList<WorkFlowModule>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlowModule workFlowModule = new WorkFlowModule();
          workFlowModule.setId(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.mid.toString())));
          workFlowModule.setCorpId(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.corpId.toString())));
          workFlowModule.setForm(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.form.toString())));
          workFlowModule.setTitle(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.title.toString())));
          workFlowModule.setSummary(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.summary.toString())));
          workFlowModule.setReply(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.reply.toString())));
          workFlowModule.setIcon(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.icon.toString())));
          workFlowModule.setChannel(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.channel.toString())));
          workFlowModule.setBgColor(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.bgColor.toString())));
          workFlowModule.setModuleGroup(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.moduleGroup.toString())));
          workFlowModule.setPowerString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.power.toString())));
          workFlowModule.setAssociateMidsString(
              cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.associateMids.toString())));
          workFlowModule.setAllowStatistics(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.allowStatistics.toString())));
          workFlowModule.setActions(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.actions.toString())));
          workFlowModule.setAttachment(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachment.toString())));
          workFlowModule.setAttachmentEdit(cursor.getInt(cursor.getColumnIndex(WorkFlowModuleCol.attachmentEdit.toString())));
          workFlowModule.setBaseUrl(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.baseUrl.toString())));
          workFlowModule.setLinkPageString(cursor.getString(cursor.getColumnIndex(WorkFlowModuleCol.linkPage.toString())));
          workFlowModules.add(workFlowModule);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return workFlowModules;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return workFlowModules;
  }
  
  /**
   * 获取某个流程所有的处理人
   * */
  
  public List<String> getWorkflowProcessersByWorkflowId(String workflowId) {
    List<String> processers = new ArrayList<String>();
    Set<String> distinctProcessers = new HashSet<String>();
    SQLiteDatabase db = getDatabase();
    // 查询事件发起人与目标人
    String sql = "select " + WorkFlowEventCol.uid + " from " + Table.c_workflowEvent + " where " + WorkFlowEventCol.workFlowId
        + " = ? union select " + WorkFlowTargetInfoCol.uid + " from " + Table.c_wfTargetInfo + " where "
        + WorkFlowTargetInfoCol.wfId + " = ? " ;
    Cursor cursor = null;
    String myselfId = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext()).getString("uid");
    try {
      cursor = db.rawQuery(sql, new String[] { workflowId, workflowId });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          String staffId = cursor.getString(0);
          // A null staffId throws here. The empty catch then ends the loop, and the ids collected
          // up to that row are still returned.
          if (!staffId.equals(myselfId)) { // 不能加自己
            distinctProcessers.add(staffId);
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {} finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    // The list is filled from a HashSet, so its order is not defined and may differ between calls.
    if (distinctProcessers.size() > 0) {
      processers.addAll(distinctProcessers);
    }
    return processers;
  }
  
  /**
   * Returns distinct destination values from events of type 1, 2 or 3 joined to the corp's
   * workflows, where isend is 0 and isAttendees is 1. Any exception returns the values read so
   * far.
   */
  public List<String> getWorkflowProcessersByCorpId(String corpId) {
    List<String> processers = new ArrayList<String>();
    SQLiteDatabase db = getDatabase();
    String sql = "select distinct destination from c_workflowEvent join c_workflow"
        + " on c_workflow.workflowId = c_workflowEvent.workflowId"
        + " where isend = 0 and (eventType = 1  or eventType = 2 or eventType = 3)"
        + " and c_workflow.corpId = ?  and isAttendees = 1 ";
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] { corpId });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          processers.add(cursor.getString(0));
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return processers;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return processers;
  }

  /**
   * Returns distinct uids of users with a type 0, 5 or 6 event in the corp's workflows. Only
   * workflows marked isAttendees 1 count, and archived ones only when newer than the cutoff.
   */
  public List<String> getWorkflowFinishersByCorpId(String corpId) {
    List<String> finishers = new ArrayList<String>();
    SQLiteDatabase db = getDatabase();
    // The cutoff is computed once and bound as a decimal string for the archive test.
    String param = String.valueOf(Tools.getLastMondayZero());
    String sql = "select distinct c_workflowEvent.uid from c_workflowEvent join c_workflow"
        + " on c_workflow.workflowId = c_workflowEvent.workflowId"
        + " where ( eventType = 0  or eventType = 5 or eventType = 6 ) and c_workflow.corpId  = ? "
        + " and ((c_workflow.isArchive = 1 and c_workflow.timestamp > ?) or ( c_workflow.isArchive = 0 )) "
        + " and isAttendees = 1  ";
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] { corpId , param});
      if (cursor != null && cursor.moveToFirst()) {
        do {
          finishers.add(cursor.getString(0));
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return finishers;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return finishers;
  }

  /**
   * Returns the distinct creator uids of the corp's unarchived workflows marked isAttendees 1.
   */
  public List<String> getWorkflowCreaters(String corpId) {
    List<String> creaters = new ArrayList<String>();
    SQLiteDatabase db = getDatabase();
    String sql = "select  distinct uid from c_workflow "
        + " where corpId = ? and isArchive = 0  and isAttendees = 1 ";
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] {  corpId});
      if (cursor != null && cursor.moveToFirst()) {
        do {
          creaters.add(cursor.getString(0));
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return creaters;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return creaters;
  }
  /*
   * 以下删除所有数据
   */
  public void deleteAllWorkflow() {
    SQLiteDatabase db = getDatabase();
    db.delete(Table.c_workflow.toString(), null, null);
    db.delete(Table.c_workflowEvent.toString(), null, null);
    db.delete(Table.c_wfTargetInfo.toString(), null, null);
    closeDatabase();
  }
  
  /**
   * Returns true only when the stored status is 1, 2, 5 or 6. Status 0, any other value, a missing
   * row or a failed query all give false.
   */
  public boolean isWorkflowFinished(long workflowId) {
    boolean finished = false;
    String sql = "select " + WorkFlowCol.status + " from " + Table.c_workflow + " where " + WorkFlowCol.workFlowId + " = ?";
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] { workflowId + "" });
      if (cursor != null && cursor.moveToFirst()) {
        int statusNew = cursor.getInt(0);
        if (statusNew == 1 || statusNew == 2 || statusNew == 5 || statusNew == 6) {
          finished = true;
        }
      }
    } catch (Exception e) {
      return finished;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return finished;
  }
  
  /**
   * True when the value-2 bit is clear and the value-4 bit is set: role 4 or 5 gives true, role 6
   * or 1 gives false. The workflow must exist, since getWorkFlowById returns null for a missing
   * id.
   */
  public boolean isWorkflowObserverDelete(long workflowId) {
    boolean observerDelete = false;
    WorkFlow workflow = getWorkFlowById(workflowId);
    int role = workflow.getRole();
    if ((role & 2) != 2 && (role & 4) == 4) {
      observerDelete = true;
    }
    return observerDelete;
  }
  
  /**
   * 标记为流程参与人（isAttendees = 1）
   * 
   * @param workflowId
   */

  public void setIsAttendees(long workflowId) {
    SQLiteDatabase db = getDatabase();
    String sql = "update c_workflow set isAttendees = 1 where workFlowId = ?";
    db.execSQL(sql, new String[] { workflowId + "" });
    closeDatabase();
  }
  
  /**
   * The role is read by getWorkFlowRoleById, which opens and closes the database itself, before
   * this method opens it again for the update. The read and the write are two separate steps.
   */
  public void setIsNotObserver(long workflowId) {
    int role = getWorkFlowRoleById(workflowId);
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    // Role is a bit set. "& ~1" clears the value-1 bit, leaving the others, and "| 4"
    // then sets the value-4 bit. For example, role 3 becomes 2 | 4 = 6 and role 1 becomes 0 | 4 =
    // 4. isWorkflowObserverDelete reads that value-4 bit back.
    cv.put(WorkFlowCol.role.toString(), (role & ~1) | 4);
    db.update(Table.c_workflow.toString(), cv, WorkFlowCol.workFlowId.toString() + " = ? ",
        new String[] { "" + workflowId });
    
    closeDatabase();
  }
  
  /**
   * Adds only the value-1 bit and leaves the others, including the value-4 bit, as they are. For
   * example, role 4 becomes 5 and role 2 becomes 3.
   */
  public void setIsObserver(long workflowId) {
    int role = getWorkFlowRoleById(workflowId);
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    cv.put(WorkFlowCol.role.toString(), role | 1);
    db.update(Table.c_workflow.toString(), cv, WorkFlowCol.workFlowId.toString() + " = ? ",
        new String[] { "" + workflowId });
    
    closeDatabase();
  }
  /**
   * Stores the text as given. The list readers parse this column as a JSON array of strings, so
   * text in any other shape makes their read stop at that row.
   */
  public void updateObservers(String observers,long workflowId) {
    SQLiteDatabase db = getDatabase();
    String sql = "update c_workflow set observers = ? where workFlowId = ?";
    db.execSQL(sql, new String[] { observers, workflowId + "" });
    closeDatabase();
  }
  
  
  /**
   * 获取流程聊天组所有人
   * 
   * @param workflowId
   * @return
   */
  public List<String> getWorkFlowChatStaff(long workflowId) {
    Set<String> uidSet = new HashSet<String>();
    // getWorkFlowEventByWorkFlowId already attaches each event's target rows, so no further query
    // is needed here.
    List<WorkFlowEvent> wfEventList = getWorkFlowEventByWorkFlowId(workflowId); // 获取所有流程事件
    for (WorkFlowEvent event : wfEventList) {
      uidSet.add(event.getUid());
      
      LinkedList<WfTargetInfo> targetInfoList = event.getTargetInfo(); // 找目标
      for (WfTargetInfo targetInfo : targetInfoList) {
    	  uidSet.add(targetInfo.getUid());
      }
    }
    
    List<String> processers = new ArrayList<String>();
    String myId = ProviderFactory.getRegProvider().getString("uid");
    Iterator<?> it = uidSet.iterator();
    while (it.hasNext()) {
      String uid = it.next().toString();
      if (!uid.equals(myId)) {
        processers.add(uid);
      }
    }
    return processers;
  }
  
  
  /**
   * Deletes every target row of every workflow, leaving events and workflows in place.
   */
  public void clearWorkFlowTargetInfoTable() {
    SQLiteDatabase db = getDatabase();
    db.delete(Table.c_wfTargetInfo.toString(), null, null);
    closeDatabase();
  }
  
  /**
   * Writes each target with replace through the handle the caller passes and does not close it.
   * The caller owns opening and closing, as saveWorkFlowEvent does. An empty list writes nothing.
   */
  public void saveWfTargetInfo(SQLiteDatabase db, LinkedList<WfTargetInfo> wfTargetInfoList) {
    for (WfTargetInfo targetInfo : wfTargetInfoList) {
      ContentValues cv = new ContentValues();
      cv.put(WorkFlowTargetInfoCol.eventId.toString(), targetInfo.getEventId());
      cv.put(WorkFlowTargetInfoCol.eventType.toString(), targetInfo.getEventType());
      cv.put(WorkFlowTargetInfoCol.wfId.toString(), targetInfo.getWfId());
      cv.put(WorkFlowTargetInfoCol.isEnd.toString(), targetInfo.getIsEnd());
      cv.put(WorkFlowTargetInfoCol.state.toString(), targetInfo.getState());
      cv.put(WorkFlowTargetInfoCol.timestamp.toString(), targetInfo.getTimestamp());
      cv.put(WorkFlowTargetInfoCol.uid.toString(), targetInfo.getUid());
      
      // With replace, a target that conflicts on the table's keys replaces the stored row instead
      // of adding a second one.
      db.replace(Table.c_wfTargetInfo.toString(), null, cv);
    }
  }

  /**
   * 保存流程目标信息到数据库
   * @param wfTargetInfoList
   */
  public void saveWfTargetInfo(LinkedList<WfTargetInfo> wfTargetInfoList) {
    SQLiteDatabase db = getDatabase();
    saveWfTargetInfo(db, wfTargetInfoList);
    closeDatabase();
  }
  
  /**
   * With eventId above 0 only that event's targets are returned. With 0 or a negative value, every
   * target of the workflow is. For example, (wf 8, event 3) selects rows wfId 8 and eventId 3,
   * while (wf 8, 0) selects every row with wfId 8. Rows come sorted by uid.
   */
  public LinkedList<WfTargetInfo> getAllEventTargetInfoById(long wfId, long eventId) {
    SQLiteDatabase db = getDatabase();
    String sql = "select * from " + Table.c_wfTargetInfo + " where " + WorkFlowTargetInfoCol.wfId + " = ? ";
    String[] param = null;
    if (eventId > 0) {
      sql += " and " + WorkFlowTargetInfoCol.eventId + " = ? ";
      param = new String[] { wfId + "", eventId + "" };
    } else {
      param = new String[] { wfId + "" };
    }
    sql += " order by " + WorkFlowTargetInfoCol.uid + " asc";
    LinkedList<WfTargetInfo> targetInfoList = new LinkedList<WfTargetInfo>();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, param);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WfTargetInfo targetInfo = new WfTargetInfo();
          targetInfo.setWfId(cursor.getLong(cursor.getColumnIndex(WorkFlowTargetInfoCol.wfId.toString())));
          targetInfo.setEventId(cursor.getLong(cursor.getColumnIndex(WorkFlowTargetInfoCol.eventId.toString())));
          targetInfo.setEventType(cursor.getInt(cursor.getColumnIndex(WorkFlowTargetInfoCol.eventType.toString())));
          targetInfo.setUid(cursor.getString(cursor.getColumnIndex(WorkFlowTargetInfoCol.uid.toString())));
          targetInfo.setIsEnd(cursor.getInt(cursor.getColumnIndex(WorkFlowTargetInfoCol.isEnd.toString())));
          targetInfo.setState(cursor.getInt(cursor.getColumnIndex(WorkFlowTargetInfoCol.state.toString())));
          targetInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex(WorkFlowTargetInfoCol.timestamp.toString())));
          targetInfoList.add(targetInfo);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return targetInfoList;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return targetInfoList;
  }
  
  /**
   * Column names of c_wfTargetInfo, used as ContentValues keys and in the SQL that filters and
   * counts target rows.
   */
  public static enum WorkFlowTargetInfoCol {
    wfId,
    eventId,
    uid,
    isEnd,
    state,
    timestamp,
    eventType; //目标列表
  }
  
  /**
   * Updates one user's target row for an event. A negative isEnd or state, or a timestamp of 0 or
   * less, leaves that column unchanged. At least one value must pass its test, because Android's
   * update rejects empty values. The match is on eventId and uid only, not on the workflow id.
   */
  public void updateTargetInfoByEventIdAndUid(int isEnd, int state, long timestamp, long eventId, String uid) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    if (isEnd >= 0) {
      cv.put(WorkFlowTargetInfoCol.isEnd.toString(), isEnd);
    }
    if (state >= 0) {
      cv.put(WorkFlowTargetInfoCol.state.toString(), state);
    }
    if (timestamp > 0) {
      cv.put(WorkFlowTargetInfoCol.timestamp.toString(), timestamp);
    }
    db.update(Table.c_wfTargetInfo.toString(), cv, WorkFlowTargetInfoCol.eventId + " = ? AND "
        + WorkFlowTargetInfoCol.uid + " = ? ", new String[] { eventId + "", uid });
    closeDatabase();
  }
  
  /**
   * Sets state and/or timestamp on every target row of this user in the workflow, across all its
   * events. A negative state or a timestamp of 0 or less is skipped, and at least one must be
   * given.
   */
  public void updateTargetInfoStateAndTimestamp(long wfId, String uid, int state, long timestamp) {
    SQLiteDatabase db = getDatabase();
    ContentValues cv = new ContentValues();
    if (state >= 0) {
      cv.put(WorkFlowTargetInfoCol.state.toString(), state);
    }
    if (timestamp > 0) {
      cv.put(WorkFlowTargetInfoCol.timestamp.toString(), timestamp);
    }
    db.update(Table.c_wfTargetInfo.toString(), cv, WorkFlowTargetInfoCol.wfId + " = ? AND "
        + WorkFlowTargetInfoCol.uid + " = ? ", new String[] { wfId + "", uid });
    closeDatabase();
  }
  
  /**
   * Counts target rows of the workflow whose eventType is 0, 5 or 6, the same types the
   * finished-workflow queries use. Returns 0 on no rows or error.
   */
  public int getWorkFlowFinishCountBy(long wfId) {
    int count = 0;
    SQLiteDatabase db = getDatabase();
    String sql = "select count(*) from " + Table.c_wfTargetInfo + " where " + WorkFlowTargetInfoCol.wfId + " = ? AND "
        + WorkFlowTargetInfoCol.eventType + " IN (0, 5, 6)";
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] { wfId + "" });
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
    } catch (Exception e) {
      return count;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return count;
  }
  
  
  /**
   * Counts the workflow's target rows with eventType 6 only, which are a subset of what
   * getWorkFlowFinishCountBy counts.
   */
  public int getWorkFlowDisagreeCountBy(long wfId) {
    int count = 0;
    SQLiteDatabase db = getDatabase();
    String sql = "select count(*) from " + Table.c_wfTargetInfo + " where " + WorkFlowTargetInfoCol.wfId + " = ? AND "
        + WorkFlowTargetInfoCol.eventType + " = 6";
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] { wfId + "" });
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
    } catch (Exception e) {
      return count;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return count;
  }
  /**
   * replyInfo相关接口
   * 
   * 
   * */
  public enum WorkFlowReplyInfoCol {
    /**
     * Column names of c_wfReplyInfo. Reply texts are grouped by corpId, moduleId and operation,
     * and are ranked by timestamp and usedCount.
     */
    corpId, moduleId, operation, reply, timestamp, usedCount
  }
    
  /**
   * Trims the group first and then writes the new reply. With 30 stored replies for this corp,
   * module and operation, the oldest is removed before the insert, leaving 30 again. With 29
   * stored, nothing is removed and the group grows to 30.
   */
  public long saveReplyInfo(WorkFlowReplyInfo info) {
    // The trim opens and closes the database on its own before this method opens it for the
    // insert.
    delOverdueReplyInfo(info.getCorpId(), info.getModuleId(), info.getOperation());
    ContentValues cv = new ContentValues();
    SQLiteDatabase db = getDatabase();
    cv.put(WorkFlowReplyInfoCol.corpId.toString(), info.getCorpId());
    cv.put(WorkFlowReplyInfoCol.moduleId.toString(), info.getModuleId());
    cv.put(WorkFlowReplyInfoCol.operation.toString(), info.getOperation());
    cv.put(WorkFlowReplyInfoCol.reply.toString(), info.getReply());
    cv.put(WorkFlowReplyInfoCol.timestamp.toString(), info.getTimestamp());
    cv.put(WorkFlowReplyInfoCol.usedCount.toString(), info.getUsedCount());
    long rowId = db.replace(Table.c_wfReplyInfo.toString(), null, cv);
    closeDatabase();
    return rowId;
  }
  
  /**
   * Returns at most ten replies of the group, newest timestamp first, with usedCount breaking
   * ties. Each row is mapped by the WorkFlowReplyInfo cursor constructor.
   */
  public List<WorkFlowReplyInfo> getReplyInfo(String corpId, long mid, int operation) {
    List<WorkFlowReplyInfo> replyInfos = new ArrayList<>();
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    try {
      String sql = "select * from c_wfReplyInfo where corpId = ? and moduleId = ? and operation = ? " +
          " order by timestamp desc, usedCount desc limit 10";
      cursor = db.rawQuery(sql, new String[] { corpId, mid + "", operation + "" });
      if (cursor != null && cursor.moveToFirst()) {
        do {
          WorkFlowReplyInfo replyInfo = new WorkFlowReplyInfo(cursor);
          replyInfos.add(replyInfo);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      return replyInfos;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return replyInfos;
  }
  
  /**
   * Trims only when the group already holds 30 or more rows, and then removes the single oldest
   * reply text, so the following insert keeps the group near 30.
   */
  public void delOverdueReplyInfo(String corpId, long mid, int operation) {
    if (getReplyInfoCount(corpId, mid, operation) > 29) {
      deleteOldestInfo(corpId, mid, operation);
    }
  }
  
  /**
   * Counts stored replies of one corp, module and operation. Returns 0 when there are none or the
   * query throws.
   */
  public int getReplyInfoCount(String corpId, long mid, int operation) {
    int count = 0;
    SQLiteDatabase db = getDatabase();
    String sql = "select count(*) number from  c_wfReplyInfo where corpId = ? and moduleId = ? and operation = ? ";
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, new String[] { corpId, mid + "", operation + "" });
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
    } catch (Exception e) {
      return count;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    return count;
  }
  
  /**
   * Picks the row with the smallest timestamp in the group and deletes every row of the group with
   * that same reply text, which can be more than one row. The result is true once the method
   * finishes, whether or not anything was deleted or the query threw.
   */
  public boolean deleteOldestInfo(String corpId, long mid, int operation) {
    Boolean result = false;
    SQLiteDatabase db = getDatabase();
    Cursor cursor = null;
    String sql = "select * from " + Table.c_wfReplyInfo + " where corpId = ? and moduleId = ? and operation = ? " +
        " order by timestamp asc limit 1 ";
    try {
      cursor = db.rawQuery(sql, new String[] { corpId, mid + "", operation + "" });
      if (cursor != null && cursor.moveToFirst()) {
        // The chosen row is mapped first so its own corpId, moduleId, operation and reply supply
        // the delete's arguments.
        WorkFlowReplyInfo replyInfo = new WorkFlowReplyInfo(cursor);
        db.delete(Table.c_wfReplyInfo.toString(), WorkFlowReplyInfoCol.corpId.toString() + "=? and " +
            WorkFlowReplyInfoCol.moduleId.toString() + "=? and " + WorkFlowReplyInfoCol.operation.toString() + "=? and " +
            WorkFlowReplyInfoCol.reply.toString() + "=?",
           new String[] { replyInfo.getCorpId(), replyInfo.getModuleId() + "",
                replyInfo.getOperation() + "", replyInfo.getReply() });
      }
    } catch (Exception e) {} finally {
      if (cursor != null) {
        cursor.close();
      }
      closeDatabase();
    }
    result = true;
    return result;
  }
}
