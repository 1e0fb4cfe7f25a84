package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.adapter.models.CircleMessageModel;
import com.minevex.qiwei.database.Circle.CircleBasicMessage;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.Circle.CircleMessage;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.Circle.CircleNewPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant's name is the literal SQLite table name, taken through toString(), so renaming a
 * constant renames the table every query here uses.
 */
public class CircleAO extends AccessObject {
    public enum Table {
        c_circle_message, c_circle_comment, c_circle_NewMsg,c_circle_NewMsgTip,
        // 成员圈子动态表: a staff's own posts with their state, beside the corp's list
        c_circle_staff_message

    }

    /**
     * Constant names are used verbatim as column names in queries and ContentValues keys, so they
     * must match the schema exactly.
     */
    public enum CircleMessageColumn {
        id, corpId, uid, type, content, state, createtime
    }

    public enum CircleCommentColumn {
        id, uid, postId, type, content, createtime, sayto
    }

    public enum CircleNewPostColumn {
        /**
         * A lastReadMsgTime of 0 marks a new-post notice as unread; any other value is the time it
         * was read.
         */
        corpId, uid, describe, createtime,lastReadMsgTime
    }

    public enum CircleNewMsgTipColumn {
        id, corpId, postId, senderId, type, content, isread, timestamp,commentId
    }

    /**
     * Values stored in the isread column of the tip table: 0 for unread, 1 for read.
     */
    private static final int noReaded = 0;
    private static final int readed = 1;

    /**
     * Page size for the message list queries; deleteCirclePost(String) inherits this bound too.
     */
    private static final int listCount = 10;

    public CircleAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    // delete all rows of the given table
    public boolean deleteTable(String tableName) {
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        String sql = "delete from " + tableName + ";";
        db.execSQL(sql);
        result = true;
        closeDatabase();
        return result;
    }

    // delete all data
    public void clearCircleAllData() {
        // Clears all four tables one by one, each in its own statement, with no shared
        // transaction.
        for (Table tableName : Table.values()) {
            deleteTable(tableName.toString());
        }
    }

    /**
     * Returns an empty CircleMessage, never null, when no row matches postId or the query fails,
     * so callers cannot tell "missing" from "found" by a null check.
     */
    public CircleMessage getCircleMessage(long postId){

        String limit = String.valueOf(1);
        Cursor cursor = null;
        CircleMessage circleMessage = new CircleMessage();
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.query(Table.c_circle_message.toString(),
                    null,
                    CircleMessageColumn.id.toString() + " =? ",
                    new String[] { String.valueOf(postId) }, null,
                    null, CircleMessageColumn.createtime.toString()+" desc", limit);

            // With a limit of 1 the loop runs at most once; it is kept in the same shape as the
            // list readers.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    circleMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    circleMessage.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    circleMessage.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    circleMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    circleMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    circleMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    circleMessage.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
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
        return  circleMessage;
    }

    /**
     * Runs one comment query per post, so one page of 10 posts costs 11 database round trips.
     */
    public List<CircleMessageModel> getCircleFullMessageListByCorpIdAndPostId(String corpId, long postId) {
        List<CircleMessage> circleList = getCircleMessageListByCorpIdAndPostId(corpId, postId);
        List<CircleMessageModel> list = new ArrayList<CircleMessageModel>();
        for (CircleMessage circleMessage : circleList) {
            List<CircleComment> commentList = getCircleCommentList(circleMessage.getId());

            CircleMessageModel circleMessageModel = new CircleMessageModel();
            circleMessageModel.setCircleMessage(circleMessage);
            circleMessageModel.setCommentList(commentList);
            list.add(circleMessageModel);
        }
        return list;
    }

    public List<CircleMessageModel> getCircleFullMessageListByCorpIdAndPostIdAndStaffId(String corpId, long postId,
            String staffId) {
            List<CircleMessage> circleList = getCircleMessageListByCorpIdAndPostIdAndStaffId(corpId, postId, staffId);
            List<CircleMessageModel> list = new ArrayList<CircleMessageModel>();
            for (CircleMessage circleMessage : circleList) {
                List<CircleComment> commentList = getCircleCommentList(circleMessage.getId());

                CircleMessageModel circleMessageModel = new CircleMessageModel();
                circleMessageModel.setCircleMessage(circleMessage);
                circleMessageModel.setCommentList(commentList);
                list.add(circleMessageModel);
            }
            return list;
    }

    /**
     * Finds stub posts whose content is still null, such as rows written by
     * saveCircleBasicMessage, older than postId. It returns up to 100 ids, newest first, so the
     * caller can fetch their content and fill it with updateCircleContentByPostId.
     */
    public List<Long> getSomeEmptyCircleMessageIds(String corpId, long postId) {
        List<Long> pIds = new ArrayList<Long>();
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.query(Table.c_circle_message.toString(),
                    null,
                    CircleMessageColumn.corpId.toString() + " =? AND " + CircleMessageColumn.id.toString() + " < ? and "
                            + CircleMessageColumn.content + " is null",
                    new String[] { corpId, String.valueOf(postId) }, null,
                    null, CircleMessageColumn.id.toString()+" desc", "100");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Long pid = cursor.getLong(cursor.getColumnIndex("id"));
                    pIds.add(pid);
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

        return pIds;
    }
    //    get circle message by postId
    public CircleMessageModel getCircleMsgModel(long postId){
        CircleMessage msg = getCircleMessage(postId);
        List<CircleComment> commentList = getCircleCommentList(postId);
        CircleMessageModel circleMessageModel = new CircleMessageModel();
        circleMessageModel.setCircleMessage(msg);
        circleMessageModel.setCommentList(commentList);
        return circleMessageModel;
    }

    /**
     * Pages by creation time: returns up to 10 posts created strictly before createTime, newest
     * first. Passing the current time gives the first page; passing the oldest createtime of a
     * page gives the next.
     */
    public List<CircleMessage> getCricleMessageList(String corpId, long createTime) {
        List<CircleMessage> list = new ArrayList<CircleMessage>();
        Cursor cursor = null;
        String limit = String.valueOf(listCount);
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.query(Table.c_circle_message.toString(),
                    null,
                    CircleMessageColumn.corpId.toString() + " =? AND "+CircleMessageColumn.createtime.toString()+" <? ",
                    new String[] { corpId,String.valueOf(createTime) }, null,
                    null, CircleMessageColumn.createtime.toString()+" desc", limit);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CircleMessage circleMessage = new CircleMessage();
                    circleMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    circleMessage.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    circleMessage.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    circleMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    circleMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    circleMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    circleMessage.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    list.add(circleMessage);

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
     * Pages by id rather than time: posts with id strictly below postId, highest id first, at most
     * 10. Pass the smallest id of the previous page to continue, or a value above every id to
     * start.
     */
    public List<CircleMessage> getCircleMessageListByCorpIdAndPostId(String corpId, long postId) {
        List<CircleMessage> list = new ArrayList<CircleMessage>();
        Cursor cursor = null;
        String limit = String.valueOf(listCount);
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.query(Table.c_circle_message.toString(),
                    null,
                    CircleMessageColumn.corpId.toString() + " =? AND " + CircleMessageColumn.id.toString() + " < ? ",
                    new String[] { corpId, String.valueOf(postId) }, null,
                    null, CircleMessageColumn.id.toString()+" desc", limit);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CircleMessage circleMessage = new CircleMessage();
                    circleMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    circleMessage.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    circleMessage.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    circleMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    circleMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    circleMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    circleMessage.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    list.add(circleMessage);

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
     * Same paging as getCircleMessageListByCorpIdAndPostId, further limited to posts whose uid
     * equals staffId.
     */
    public List<CircleMessage> getCircleMessageListByCorpIdAndPostIdAndStaffId(String corpId, long postId,
            String staffId) {
        List<CircleMessage> list = new ArrayList<CircleMessage>();
        Cursor cursor = null;
        String limit = String.valueOf(listCount);
        SQLiteDatabase db = getDatabase();
        try {
            cursor = db.query(Table.c_circle_message.toString(), null, CircleMessageColumn.corpId.toString()
                    + " =? AND " + CircleMessageColumn.id.toString() + " < ? and " + CircleMessageColumn.uid
                    + " = ? ", new String[] { corpId, String.valueOf(postId), staffId }, null, null, CircleMessageColumn.id
                    .toString() + " desc", limit);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CircleMessage circleMessage = new CircleMessage();
                    circleMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    circleMessage.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    circleMessage.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    circleMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    circleMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    circleMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    circleMessage.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    list.add(circleMessage);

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

    public long saveCircle(CircleMessage circle){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();

        cv.put(CircleMessageColumn.id.toString(), circle.getId());
        cv.put(CircleMessageColumn.corpId.toString(), circle.getCorpId());
        cv.put(CircleMessageColumn.uid.toString(), circle.getUid());
        cv.put(CircleMessageColumn.type.toString(), circle.getType());
        cv.put(CircleMessageColumn.content.toString(), circle.getContent());
        cv.put(CircleMessageColumn.state.toString(), circle.getState());
        cv.put(CircleMessageColumn.createtime.toString(), circle.getCreatetime());
        // replace inserts, or on a key conflict deletes the old row and inserts this one, so every
        // column is taken from the argument.
        long rowId = db.replace(Table.c_circle_message.toString(), null, cv);
        closeDatabase();
        return rowId;
    }


    /**
     * Stores only id, corpId and uid. Because replace deletes a conflicting row before inserting,
     * an existing post saved again this way loses its content, type, state and createtime. Content
     * stays null until updateCircleContentByPostId fills it.
     */
    public void saveCircleBasicMessage(CircleBasicMessage circle){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();

        cv.put(CircleMessageColumn.id.toString(), circle.id);
        cv.put(CircleMessageColumn.corpId.toString(), circle.corpId);
        cv.put(CircleMessageColumn.uid.toString(), circle.uid);
        db.replace(Table.c_circle_message.toString(), null, cv);
        closeDatabase();
    }

    public void updateCircleContentByPostId(long postId, String tContent){
        SQLiteDatabase db = getDatabase();
        StringBuilder sql = new StringBuilder().append("update ").append(Table.c_circle_message.toString()).append(" set ")
                .append(CircleMessageColumn.content.toString()).append(" = ? where ").append(CircleMessageColumn.id.toString())
                .append(" = ?");
        // postId is bound as text; SQLite's column affinity lets it still match an integer id
        // column.
        db.execSQL(sql.toString(), new Object[]{tContent, String.valueOf(postId)});
        closeDatabase();
    }

    /**
     * Removes the post together with its comments and its notification tips, so no tip is left
     * pointing at a deleted post.
     */
    public Boolean deleteCirclePost(long postId){
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_circle_message.toString(), CircleMessageColumn.id.toString() + "=?", new String[]{String.valueOf(postId)});
        db.delete(Table.c_circle_comment.toString(), CircleCommentColumn.postId.toString() + "=?", new String[]{String.valueOf(postId)});
        db.delete(Table.c_circle_NewMsgTip.toString(), CircleNewMsgTipColumn.postId.toString() + "=?", new String[]{String.valueOf(postId)});
        result = true;
        closeDatabase();
        return result;
    }

    public void deleteCirclePost(String corpId) {
        // Only the 10 newest posts of the corp, created before now, are found and deleted per
        // call, because getCricleMessageList returns one page.
        List<CircleMessage> list = getCricleMessageList(corpId,System.currentTimeMillis());
        for (CircleMessage message : list) {
            deleteCirclePost(message.getId());
        }
    }

    /**
     * All comments of the post, oldest first, with no limit.
     */
    public List<CircleComment> getCircleCommentList(long postId){
        List<CircleComment> list = new ArrayList<CircleComment>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.c_circle_comment.toString(),
                    null,
                    CircleCommentColumn.postId.toString() + " =? ",
                    new String[] { String.valueOf(postId) }, null,
                    null, " createtime asc ");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CircleComment circleComment = new CircleComment();
                    circleComment.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    circleComment.setPostId(cursor.getInt(cursor.getColumnIndex("postId")));
                    circleComment.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    circleComment.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    circleComment.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    circleComment.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    circleComment.setSayto(cursor.getString(cursor.getColumnIndex("sayto")));
                    list.add(circleComment);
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

    public long saveCircleComment(CircleComment circleCommnet){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(CircleCommentColumn.id.toString(), circleCommnet.getId());
        cv.put(CircleCommentColumn.postId.toString(), circleCommnet.getPostId());
        cv.put(CircleCommentColumn.uid.toString(), circleCommnet.getUid());
        cv.put(CircleCommentColumn.type.toString(), circleCommnet.getType());
        cv.put(CircleCommentColumn.content.toString(), circleCommnet.getContent());
        cv.put(CircleCommentColumn.createtime.toString(), circleCommnet.getCreatetime());
        cv.put(CircleCommentColumn.sayto.toString(), circleCommnet.getSayto());

        long rowId = db.replace(Table.c_circle_comment.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * Also removes tips tied to this comment through commentId, so the unread counts stop
     * including them.
     */
    public boolean deleteCircleComment(long commentId){
        boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_circle_comment.toString(), CircleCommentColumn.id.toString() + "=?", new String[]{String.valueOf(commentId)});
        db.delete(Table.c_circle_NewMsgTip.toString(), CircleNewMsgTipColumn.commentId.toString() + "=?", new String[]{String.valueOf(commentId)});
        result = true;
        closeDatabase();
        return result;
    }


    /* 圈子通知 */

//    save circle new msg
    public long saveCircleNewMsg(CircleNewPost circleNewPost) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();

        cv.put(CircleNewPostColumn.corpId.toString(), circleNewPost.getCorpId());
        cv.put(CircleNewPostColumn.uid.toString(), circleNewPost.getUid());
        cv.put(CircleNewPostColumn.describe.toString(), circleNewPost.getDescribe());
        cv.put(CircleNewPostColumn.createtime.toString(), circleNewPost.getCreatime());

        long rowId = db.replace(Table.c_circle_NewMsg.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    public CircleNewPost getCircleNewPost(String corpId){

        CircleNewPost circleNewPost = null;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;


        try {
            // The inner join with staff drops notices whose uid has no staff row, so such a notice
            // yields null even while getAllCircleNewPostNum still counts it.
            String sql = "SELECT m.uid, m.createtime,m.describe, s.name FROM c_circle_NewMsg m inner join staff s " +
                    "on m.uid = s.id where m.corpId = ? and lastReadMsgTime = ? ";

            // "0" selects unread notices only; if several exist, the first row the database
            // returns is used, since there is no ORDER BY.
            cursor = db.rawQuery(sql, new String[]{
                    corpId, "0"});
            if (cursor != null && cursor.moveToNext()) {
                circleNewPost = new CircleNewPost();
                circleNewPost.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                circleNewPost.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                circleNewPost.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
                circleNewPost.setPostUserName(cursor.getString(cursor.getColumnIndex("name")));
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        // Null when there is no unread notice or the query failed.
        return circleNewPost;
    }

    /**
     * Stamps readTime only on rows still at 0, so notices already read keep their first read time.
     * A readTime of 0 would leave them unread.
     */
    public void updateNewPostToReaded(String corpId, long readTime){
        SQLiteDatabase db = getDatabase();
        StringBuilder sql = new StringBuilder().append("update ").append(Table.c_circle_NewMsg.toString()).append(" set ")
                .append(CircleNewPostColumn.lastReadMsgTime.toString()).append(" =? where ").append(CircleNewPostColumn.corpId.toString())
                .append(" =? and ").append(CircleNewPostColumn.lastReadMsgTime).append(" = 0 ");
        db.execSQL(sql.toString(), new Object[]{readTime, corpId});
        closeDatabase();
    }

    // Tip
    public long saveCircleNewMsgTip(CircleNewMsgTip circleNewMsgTip) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();

        cv.put(CircleNewMsgTipColumn.id.toString(), circleNewMsgTip.getId());
        // isread is not written, so a saved tip gets the column default. Replacing an existing tip
        // does not carry over its earlier read state.
        cv.put(CircleNewMsgTipColumn.commentId.toString(), circleNewMsgTip.getCommentId());
        cv.put(CircleNewMsgTipColumn.postId.toString(), circleNewMsgTip.getPostId());
        cv.put(CircleNewMsgTipColumn.senderId.toString(), circleNewMsgTip.getSenderId());
        cv.put(CircleNewMsgTipColumn.type.toString(), circleNewMsgTip.getType());
        cv.put(CircleNewMsgTipColumn.content.toString(), circleNewMsgTip.getContent());
        cv.put(CircleNewMsgTipColumn.timestamp.toString(), circleNewMsgTip.getTimestamp());
        cv.put(CircleNewMsgTipColumn.corpId.toString(), circleNewMsgTip.getCorpId());

        long rowId = db.replace(Table.c_circle_NewMsgTip.toString(), null, cv);
        closeDatabase();
        return rowId;
    }


    /**
     * Always returns a non-null object: with no unread tips, the count stays 0 and senderId stays
     * unset. Both queries are filtered by the same isread value and corpId.
     */
    public CircleNewMsgTip getCircleNewMsgTip_NoRead(String corpId) {

        CircleNewMsgTip circleNewMsgTip = null;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        Cursor senderCursor = null;

        try {
            circleNewMsgTip = new CircleNewMsgTip();
            // SQLite table names are case-insensitive, so c_circle_newMsgTip here is the same
            // table as Table.c_circle_NewMsgTip.
            String sql_NewMsgCount = "select count(*) from c_circle_newMsgTip where "
                    + CircleNewMsgTipColumn.isread.toString() + " =? and corpId = ? ";

            cursor = db.rawQuery(sql_NewMsgCount, new String[]{
                    String.valueOf(noReaded), corpId});
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                circleNewMsgTip.setNewMsgCount(count);
            }

            // The sender of the most recent unread tip, by timestamp.
            String sql_lastPostUser = "select senderId  from c_circle_newMsgTip  where "
                    + CircleNewMsgTipColumn.isread.toString() + " =? and corpId = ?  order by timestamp desc  limit 1";

            senderCursor = db.rawQuery(sql_lastPostUser, new String[]{
                    String.valueOf(noReaded),corpId});
            if (senderCursor != null && senderCursor.moveToNext()) {
                String senderId = senderCursor.getString(0);
                circleNewMsgTip.setSenderId(senderId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (senderCursor != null) {
                senderCursor.close();
            }
            closeDatabase();
        }

        return circleNewMsgTip;

    }

    public void updateCircleNewMsgTipToReaded(String corpId){
        SQLiteDatabase db = getDatabase();
        StringBuilder sql = new StringBuilder().append("update ").append(Table.c_circle_NewMsgTip.toString()).append(" set ")
                .append(CircleNewMsgTipColumn.isread.toString()).append(" =? where ").append(CircleNewMsgTipColumn.corpId.toString())
                .append(" =? ");
        // Marks every tip of the corp as read, whatever its timestamp, including tips saved after
        // the list was shown.
        db.execSQL(sql.toString(), new Object[]{String.valueOf(readed), corpId});
        closeDatabase();
    }

//    all unread circle new msg num
    public int getAllCircleNewMsgTipNum(){
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count =0;
        String sql_NewMsgCount = "select count(*) from c_circle_newMsgTip where "
                + CircleNewMsgTipColumn.isread.toString() + " =? ";
        try {
            cursor = db.rawQuery(sql_NewMsgCount, new String[]{String.valueOf(noReaded)});
            if (cursor != null && cursor.moveToNext()) {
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

//  all unread circle new post num
    public int getAllCircleNewPostNum(){
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count =0;
        String sql_NewPostCount = "select count(*) from c_circle_NewMsg where "
                + CircleNewPostColumn.lastReadMsgTime.toString() + " = 0 ";
        try {
            cursor = db.rawQuery(sql_NewPostCount, null);
            if (cursor != null && cursor.moveToNext()) {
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
     * Pages tips by timestamp: up to 10 tips strictly older than timestamp, newest first. Pass the
     * oldest timestamp of a page to get the next one.
     */
    public List<CircleNewMsgTip> getTopTenCircleNewMsg(long timestamp, String corpId){
        List<CircleNewMsgTip> tips = new ArrayList<CircleNewMsgTip>();
        SQLiteDatabase db = getDatabase();

        // This query runs outside the try, so an error here is thrown to the caller and the
        // database stays open; errors while reading rows are swallowed and return the rows read so
        // far.
        Cursor cursor = db.query(Table.c_circle_NewMsgTip.toString(),
                null,
                CircleNewMsgTipColumn.timestamp + " < ? and " + CircleNewMsgTipColumn.corpId + " = ?",
                new String[] { String.valueOf(timestamp), corpId}, null,
                null, CircleNewMsgTipColumn.timestamp + " desc", " 10");

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CircleNewMsgTip tip = new CircleNewMsgTip();
                    tip.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    tip.setCommentId(cursor.getInt(cursor.getColumnIndex("commentId")));
                    tip.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                    tip.setPostId(cursor.getInt(cursor.getColumnIndex("postId")));
                    tip.setSenderId(cursor.getString(cursor.getColumnIndex("senderId")));
                    tip.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    tip.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    tip.setIsRead(cursor.getString(cursor.getColumnIndex("isread")));
                    tip.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));

                    tips.add(tip);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return tips;
    }

    public void deleteCircleNewPostByCorpId(String corpId){
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_circle_NewMsg.toString(), CircleNewPostColumn.corpId + " = ?", new String[]{corpId});
        closeDatabase();
    }

    public void deleteCircleNewMsgByCorpId(String corpId){
        SQLiteDatabase db = getDatabase();
        // The column name comes from CircleNewPostColumn, but the text is "corpId" in both enums,
        // so it matches the tip table's column.
        db.delete(Table.c_circle_NewMsgTip.toString(), CircleNewPostColumn.corpId + " = ?", new String[]{corpId});
        closeDatabase();
    }

    /**
     * The staff-list copy of a post, or null when there is none.
     */
    public CircleMessage getStaffCircleMessage(long postId) {
        CircleMessage circleMessage = null;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(Table.c_circle_staff_message.toString(), null,
                    CircleMessageColumn.id.toString() + " =? ", new String[] { String.valueOf(postId) },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                circleMessage = new CircleMessage();
                circleMessage.setId(cursor.getLong(cursor.getColumnIndex("id")));
                circleMessage.setCorpId(cursor.getString(cursor.getColumnIndex("corpId")));
                circleMessage.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                circleMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
                circleMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                circleMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
                circleMessage.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return circleMessage;
    }

    /**
     * Writes the staff-list copy of a post, replacing an older one.
     */
    public long saveStaffCircle(CircleMessage circle) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(CircleMessageColumn.id.toString(), circle.getId());
        cv.put(CircleMessageColumn.corpId.toString(), circle.getCorpId());
        cv.put(CircleMessageColumn.uid.toString(), circle.getUid());
        cv.put(CircleMessageColumn.type.toString(), circle.getType());
        cv.put(CircleMessageColumn.content.toString(), circle.getContent());
        cv.put(CircleMessageColumn.state.toString(), circle.getState());
        cv.put(CircleMessageColumn.createtime.toString(), circle.getCreatetime());
        long rowId = db.replace(Table.c_circle_staff_message.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * A modified post: only its content changes.
     */
    public void updateCirclePostContent(CircleMessage circle) {
        updateCircleContentByPostId(circle.getId(), circle.getContent());
    }
}
