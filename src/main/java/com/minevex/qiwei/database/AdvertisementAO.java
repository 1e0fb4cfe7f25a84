/*
 * Stores advertisement messages in the advertisement table of the app's SQLite database and reads
 * them back as Advertisement objects. Every method gets the connection through getDatabase and
 * calls closeDatabase when done, so each call is a self-contained round trip. Saving writes a
 * whole row with replace, both readers map the columns back with the same field mapping, and the
 * remaining methods update a status or delete by message id or corp id.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.database.advertisement.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告、消息
 */
public class AdvertisementAO extends AccessObject {

    public AdvertisementAO(ResetableDatabaseConnection helper) {
        super(helper);
    }

    /**
     * Constant names double as column names through toString, so renaming a constant renames the
     * column that every query uses.
     */
    public enum AdvertisementColumn {
        adId,       //消息id
        title,      //消息标题
        adContent,  //消息内容
        cover,      //消息图片
        url,        //广告的url
        corpId,     //广告所属集体
        showType,   //为企业号还是为个人号
        sendTime,   //消息发送时间
        status,     //消息的状态
        adType,    //广告消息 1草稿箱，2已发送
        sendCount,  //发送数量
        receiveCount,
        validDay,//有效期
    }

    /**
     * The single constant's name is the table name.
     */
    public enum Table {
        advertisement
    }

    //保存广告数据
    public long saveAdvertisement(Advertisement ad) {
        // Maps the object's fields onto columns; note that state goes into the status column and
        // text into adContent.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        cv.put(AdvertisementColumn.adId.toString(), ad.getAdId());
        cv.put(AdvertisementColumn.title.toString(), ad.getTitle());
        cv.put(AdvertisementColumn.cover.toString(), ad.getCover());
        cv.put(AdvertisementColumn.url.toString(), ad.getUrl());
        cv.put(AdvertisementColumn.corpId.toString(), ad.getCorpId());
        cv.put(AdvertisementColumn.showType.toString(), ad.getShowType());
        cv.put(AdvertisementColumn.status.toString(), ad.getState());
        cv.put(AdvertisementColumn.adType.toString(), ad.getAdType());
        // A present send state supplies both counters; otherwise sendCount takes the plain count
        // only when it is positive, so -3 or 0 stores 0, and receiveCount is 0.
        if (ad.getSendState() != null) {
            cv.put(AdvertisementColumn.sendCount.toString(), ad.getSendState().getCount());
            cv.put(AdvertisementColumn.receiveCount.toString(), ad.getSendState().getReceive());
        } else {
            if (ad.getSendcount() > 0)
                cv.put(AdvertisementColumn.sendCount.toString(),ad.getSendcount());
            else
                cv.put(AdvertisementColumn.sendCount.toString(), 0);
            cv.put(AdvertisementColumn.receiveCount.toString(), 0);
        }
        cv.put(AdvertisementColumn.adContent.toString(), ad.getText());
        // A zero send time falls back to the create time, so sendtime 0 with createtime 1700
        // stores 1700; only one time column exists.
        long time = ad.getSendtime() > 0 ? ad.getSendtime() :  ad.getCreatetime();
        cv.put(AdvertisementColumn.sendTime.toString(), time);
        cv.put(AdvertisementColumn.validDay.toString(), ad.getValidDay());
        // replace inserts the row, first removing any row that conflicts on a unique constraint,
        // and returns the new row id, or -1 when the write fails.
        long rowid = db.replace(Table.advertisement.toString(), null, cv);
        closeDatabase();
        return rowid;
    }

    //删除消息
    public void deleteAdvertisement(String adId) {
        SQLiteDatabase db = getDatabase();
        // Removes every row with that adId; an id with no row deletes nothing and reports nothing.
        db.delete(Table.advertisement.toString(),AdvertisementColumn.adId.toString()+" = ?",  new String[] {adId});
        closeDatabase();
    }


    //根据adId查找消息
    public Advertisement getAdvertisementById(String adid) {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        // Starts as an empty object, so a missing id or a swallowed query error returns a blank
        // Advertisement rather than null.
        Advertisement adv = new Advertisement();
        try {
            String selection = AdvertisementColumn.adId + "  =? ";
            cur = db.query(Table.advertisement.toString(), null, selection, new String[]{adid}, null, null, null);
            // Only the first matching row is read.
            if (cur != null && cur.moveToFirst()) {
                adv = new Advertisement();
                adv.setAdId(cur.getString(cur.getColumnIndex("adId")));
                adv.setTitle(cur.getString(cur.getColumnIndex("title")));
                adv.setText(cur.getString(cur.getColumnIndex("adContent")));
                adv.setUrl(cur.getString(cur.getColumnIndex("url")));
                adv.setCover(cur.getString(cur.getColumnIndex("cover")));
                adv.setCorpId(cur.getString(cur.getColumnIndex("corpId")));
                adv.setShowType(cur.getInt(cur.getColumnIndex("showType")));
                adv.setState(cur.getInt(cur.getColumnIndex("status")));
                adv.setAdType(cur.getInt(cur.getColumnIndex("adType")));
                int sendCount = cur.getInt(cur.getColumnIndex("sendCount"));
                int receiveCount = cur.getInt(cur.getColumnIndex("receiveCount"));
                // Counters always come back wrapped in a send state, so saving the object again
                // takes the first branch of saveAdvertisement.
                Advertisement.AdvertisementState state = new Advertisement.AdvertisementState();
                state.setCount(sendCount);
                state.setReceive(receiveCount);
                adv.setSendState(state);
                long time = cur.getLong(cur.getColumnIndex("sendTime"));
                adv.setSendtime(time);
                // Both times get the stored sendTime, since saving kept only one of them.
                adv.setCreatetime(time);
                adv.setValidDay(cur.getLong(cur.getColumnIndex("validDay")));
            }

        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
            closeDatabase();
        }
        return adv;
    }



    //根据corpId查找草稿
    public List<Advertisement> getAllDrafsByCorpId(String corpId) {
        List<Advertisement> advers = new ArrayList<Advertisement>();
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        try {
            String where = AdvertisementColumn.corpId +" = ? and " +
                            AdvertisementColumn.adType +" = ? ";
            // adType 1 selects drafts, as the column note says, and rows come newest first by
            // sendTime.
            cur = db.query(Table.advertisement.toString(), null, where , new String[]{corpId, String.valueOf(1)}, null, null, AdvertisementColumn.sendTime + " desc");
            if (cur != null && cur.moveToFirst()) {
                do {
                    Advertisement adv = new Advertisement();
                    adv.setAdId(cur.getString(cur.getColumnIndex("adId")));
                    adv.setTitle(cur.getString(cur.getColumnIndex("title")));
                    adv.setText(cur.getString(cur.getColumnIndex("adContent")));
                    adv.setUrl(cur.getString(cur.getColumnIndex("url")));
                    adv.setCover(cur.getString(cur.getColumnIndex("cover")));
                    adv.setCorpId(cur.getString(cur.getColumnIndex("corpId")));
                    adv.setShowType(cur.getInt(cur.getColumnIndex("showType")));
                    adv.setState(cur.getInt(cur.getColumnIndex("status")));
                    adv.setAdType(cur.getInt(cur.getColumnIndex("adType")));
                    int sendCount = cur.getInt(cur.getColumnIndex("sendCount"));
                    int receiveCount = cur.getInt(cur.getColumnIndex("receiveCount"));
                    Advertisement.AdvertisementState state = new Advertisement.AdvertisementState();
                    state.setCount(sendCount);
                    state.setReceive(receiveCount);
                    adv.setSendState(state);
                    long time = cur.getLong(cur.getColumnIndex("sendTime"));
                    adv.setSendtime(time);
                    adv.setCreatetime(time);
                    adv.setValidDay(cur.getLong(cur.getColumnIndex("validDay")));
                    advers.add(adv);
                }while (cur.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
            closeDatabase();
        }
        return advers;
    }

    //更新消息的状态
    public void updateAdvertisementStatus(String adid, int status) {
        SQLiteDatabase db = getDatabase();
        try {
            // Table and column names are built from the enums, while the values go in as bound
            // arguments.
            String strSql = "update " + Table.advertisement +
                    " set "+AdvertisementColumn.status+" = ? where "+AdvertisementColumn.adId+" = ? ";
            db.execSQL(strSql, new String[]{String.valueOf(status), adid});
        } catch (Exception e) {
            // The finally block still runs and closes the connection before the method returns.
            return;
        } finally {
            closeDatabase();
        }

    }


    /**
     * Returns true whenever delete completes, whether or not any row matched; the row count that
     * delete returns is ignored.
     */
    public boolean deleteAdvertisementByCorpId(String corpId) {
        boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.advertisement.toString(),AdvertisementColumn.corpId.toString()+" = ?",  new String[] {corpId});
        result = true;
        closeDatabase();
        return result;
    }


}
