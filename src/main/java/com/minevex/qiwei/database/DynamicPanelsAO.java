/*
 * Persists four record kinds, namely panels, work log modules, location cache entries and panel
 * submissions, each in the SQLite table named by a Table constant, with column names taken from a
 * per-table column enum. Writes build ContentValues and call replace, update or delete; reads turn
 * each cursor row into a model through that model's cursor constructor. Every method that opens
 * the database with the inherited getDatabase calls closeDatabase before it returns, so calls
 * share no state beyond the connection given to the constructor. Most reads and updates catch
 * exceptions and return null, an empty collection or zero instead.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.database.dynamicpanels.DpPanelSubmit;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.database.dynamicpanels.LocationCache;
import com.minevex.qiwei.database.dynamicpanels.WorkLogModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DynamicPanelsAO extends AccessObject {

    /**
     * Each constant's toString is used verbatim as an SQL table name, so renaming a constant
     * changes which table is read and written.
     */
    public enum Table {
        dynamicPanels,
        workLogModule,
        locationCache,
        dynamicPanelSubmit
    }

    public DynamicPanelsAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    /**
     * Constant names double as ContentValues keys and WHERE column names, so they must match the
     * table's columns exactly.
     */
    public enum DynamicPanelsColumn {
        panelId, corpId, title, isRead, logoUrl, url, firstPageMenus, showType,
        firstPageUrl, detailMenus, detailUrl, actions, needOperation, firstPageParams, detailParams, submitExtra, statisticians
    }

    public long saveDynamicPanels(DynamicPanels panel) {
        ContentValues cv = new ContentValues();
        cv.put(DynamicPanelsColumn.panelId.toString(), panel.getPanelId());
        cv.put(DynamicPanelsColumn.corpId.toString(), panel.getCorpId());
        cv.put(DynamicPanelsColumn.title.toString(), panel.getTitle());
        cv.put(DynamicPanelsColumn.logoUrl.toString(), panel.getLogoUrl());
        cv.put(DynamicPanelsColumn.firstPageMenus.toString(), panel.getFirstPageMenus());
        cv.put(DynamicPanelsColumn.firstPageUrl.toString(), panel.getFirstPageUrl());
        cv.put(DynamicPanelsColumn.detailMenus.toString(), panel.getDetailMenus());
        cv.put(DynamicPanelsColumn.detailUrl.toString(), panel.getDetailUrl());
        cv.put(DynamicPanelsColumn.actions.toString(), panel.getActions());
        cv.put(DynamicPanelsColumn.needOperation.toString(), panel.getNeedOperation());
        cv.put(DynamicPanelsColumn.firstPageParams.toString(), panel.getFirstPageParams());
        cv.put(DynamicPanelsColumn.detailParams.toString(), panel.getDetailParams());
        cv.put(DynamicPanelsColumn.submitExtra.toString(), panel.getSubmitExtra());
        cv.put(DynamicPanelsColumn.statisticians.toString(), panel.getStatisticians());
        cv.put(DynamicPanelsColumn.isRead.toString(), panel.getIsRead());
        long rowId = 0;
        SQLiteDatabase db = this.getDatabase();
        // replace returns the new row id, or -1 if the insert fails; on a unique-key conflict the
        // old row is replaced wholesale, so isRead too comes from the passed panel.
        rowId = db.replace(Table.dynamicPanels.toString(), null, cv);
        this.closeDatabase();
        return rowId;
    }

    /**
     * Returns the number of rows changed: 0 when no panel has this corpId and panelId, and also 0
     * if update throws, because the exception is only printed.
     */
    public int updateDynamicPanelReadState(String corpId, long panelId, int readState){
        ContentValues cv = new ContentValues();
        cv.put(DynamicPanelsColumn.isRead.toString(),readState);
        int rows = 0;
        SQLiteDatabase db = this.getDatabase();
        try{
            // panelId becomes a bind string by concatenation, for example 42 becomes "42".
            rows =db.update(Table.dynamicPanels.toString(),cv,DynamicPanelsColumn.corpId.toString()+" = ? and "+DynamicPanelsColumn.panelId.toString()+" = ? ",new String[]{corpId,panelId+""});
        }catch(Exception e){
            e.printStackTrace();
        }
        this.closeDatabase();
        return rows;
    }

    public DynamicPanels getDynamicPanelByCorpId(long panelId, String corpId) {
        DynamicPanels dynamicPanels = null;
        // With panelId zero or negative, or corpId null, the database is never opened and null is
        // returned.
        if (panelId > 0 && corpId != null) {
            SQLiteDatabase db = this.getDatabase();
            String sql = "select * from dynamicPanels where panelId = ? and corpId = ?";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, new String[]{(panelId + ""), corpId});
                if (cursor != null) {
                    // Only the first matching row is read; any exception from the query or from
                    // building the model is swallowed and leaves the result null.
                    cursor.moveToFirst();
                    dynamicPanels = new DynamicPanels(cursor);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
                this.closeDatabase();
            }
        }
        return dynamicPanels;
    }

    public void deleteDynamicPanels(DynamicPanels panel) {
        // Deletion goes by panelId and corpId alone, so every row with that pair is removed
        // regardless of the panel's other fields.
        deleteDynamicPanelsByPanelIdAndCorpId(panel.getPanelId(), panel.getCorpId());
    }

    public void deleteDynamicPanelsByPanelIdAndCorpId(long panelId, String corpId) {
        SQLiteDatabase db = this.getDatabase();
        db.delete(Table.dynamicPanels.toString(), "panelId = ? and corpId = ?",
                new String[]{panelId + "", corpId});
        this.closeDatabase();
    }

    /**
     * panelId is matched without corpId, so the list can hold one entry per corp that has a panel
     * with this id; it is empty when nothing matches or on error.
     */
    public List<DynamicPanels> getAllPanelsByPanelId(long panelId) {
        SQLiteDatabase db = this.getDatabase();
        List<DynamicPanels> panels = new ArrayList<DynamicPanels>();
        String sql = "select * from dynamicPanels where panelId = ?  ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{panelId + ""});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DynamicPanels panel = new DynamicPanels(cursor);
                    panels.add(panel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            this.closeDatabase();
        }
        return panels;
    }

    public List<DynamicPanels> getAllDynamicPanelsByCorpId(String corpId) {
        SQLiteDatabase db = this.getDatabase();
        List<DynamicPanels> panels = new ArrayList<DynamicPanels>();
        String sql = "select * from " + Table.dynamicPanels + " where " + DynamicPanelsColumn.corpId + "  = ? ";
        Cursor cursor = null;
        try {
            // Concatenating with "" turns a null corpId into the text "null", so a null argument
            // searches for that literal string instead of failing when the argument is bound.
            cursor = db.rawQuery(sql, new String[]{corpId + ""});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DynamicPanels panel = new DynamicPanels(cursor);
                    panels.add(panel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
            this.closeDatabase();
        }
        return panels;
    }

    public enum WorkLogModuleColumn {
        moduleId, // 模块id
        corpId, // 企业id
        title, // 模块标题
        bgColor, // 背景色
        icoCode, // 图标code
        icon, // 图标url
        attachment, // 是否有附件
        form, // 表单json
        panelDataTimestampKey // 大表单最新更新时间戳对应的key
    }

    public long saveWorkLogModule(WorkLogModule module) {
        ContentValues cv = new ContentValues();
        cv.put(WorkLogModuleColumn.moduleId.toString(), module.getModuleId());
        cv.put(WorkLogModuleColumn.corpId.toString(), module.getCorpId());
        cv.put(WorkLogModuleColumn.title.toString(), module.getTitle());
        cv.put(WorkLogModuleColumn.bgColor.toString(), module.getBgColor());
        cv.put(WorkLogModuleColumn.icoCode.toString(), module.getIcoCode());
        cv.put(WorkLogModuleColumn.icon.toString(), module.getIcon());
        cv.put(WorkLogModuleColumn.panelDataTimestampKey.toString(), module.getPanelDataTimestampKey());
        Gson gson = ProviderFactory.getGson();
        // The form list is stored as one JSON text column; passing the explicit LinkedList of
        // ItemKeyValue type lets the shared Gson from ProviderFactory serialize the generic
        // element type.
        String formStr = gson.toJson(module.getForm(), new TypeToken<LinkedList<WorkFlowItem.ItemKeyValue>>() {
        }.getType());
        cv.put(WorkLogModuleColumn.form.toString(), formStr);
        cv.put(WorkLogModuleColumn.attachment.toString(), module.getAttachment());

        long rowId = 0;
        SQLiteDatabase db = this.getDatabase();
        rowId = db.replace(Table.workLogModule.toString(), null, cv);
        this.closeDatabase();
        return rowId;
    }

    public void deleteWorkLogModule(WorkLogModule module) {
        SQLiteDatabase db = this.getDatabase();
        // Only moduleId is matched, unlike the panel deletes, so rows with this moduleId go for
        // every corpId.
        db.delete(Table.workLogModule.toString(), "moduleId = ?", new String[]{module.getModuleId() + ""});
        this.closeDatabase();
    }

    public WorkLogModule getWorkLogModuleById(long moduleId) {
        SQLiteDatabase db = this.getDatabase();
        WorkLogModule module = null;
        String sql = "select * from workLogModule where moduleId = ?";
        // The query runs outside the try, so a failure there reaches the caller; a failure while
        // building the module is printed and yields null, as does an empty result.
        Cursor cursor = db.rawQuery(sql, new String[]{moduleId + ""});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    module = new WorkLogModule(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                this.closeDatabase();
            }
        } else {
            this.closeDatabase();
        }
        return module;
    }

    /**
     * Returns every panel for all corps, in whatever order SQLite yields, since no ORDER BY is
     * given.
     */
    public List<DynamicPanels> getAllPanels() {
        SQLiteDatabase db = this.getDatabase();
        List<DynamicPanels> panels = new ArrayList<DynamicPanels>();
        String sql = "select * from dynamicPanels ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        DynamicPanels panel = new DynamicPanels(cursor);
                        panels.add(panel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
                this.closeDatabase();
            }
        } else {
            this.closeDatabase();
        }
        return panels;
    }

    public enum LocationCacheColumn {
        uid, title, address, latitude, longitude, count, timestamp
    }

    public long saveLocationCache(LocationCache locationCache) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(LocationCacheColumn.uid.toString(), locationCache.getUid());
        cv.put(LocationCacheColumn.title.toString(), locationCache.getTitle());
        cv.put(LocationCacheColumn.address.toString(), locationCache.getAddress());
        cv.put(LocationCacheColumn.latitude.toString(), locationCache.getLatitude());
        cv.put(LocationCacheColumn.longitude.toString(), locationCache.getLongitude());
        cv.put(LocationCacheColumn.count.toString(), locationCache.getCount());
        cv.put(LocationCacheColumn.timestamp.toString(), locationCache.getTimestamp());
        // The result is the row id from replace, or -1 if the insert fails.
        long rowId = db.replace(Table.locationCache.toString(), null, cv);
        this.closeDatabase();
        return rowId;
    }

    public ArrayList<LocationCache> getAllLocationCache() {
        ArrayList<LocationCache> locationList = new ArrayList<LocationCache>();
        SQLiteDatabase db = this.getDatabase();
        // Sorting by timestamp descending puts the newest entry first, so index 0 has the largest
        // timestamp, the value getLocationCacheLatest also selects.
        String sql = "SELECT * FROM " + Table.locationCache + " ORDER BY " + LocationCacheColumn.timestamp + " DESC";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocationCache cache = new LocationCache(cursor);
                    locationList.add(cache);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            this.closeDatabase();
        }
        return locationList;
    }

    public LocationCache getLocationCacheLatest() {
        LocationCache locationCache = null;
        SQLiteDatabase db = this.getDatabase();
        // limit 1 after the descending sort keeps just the most recent entry; null is returned
        // when the table is empty or the query throws.
        String sql = "select * from " + Table.locationCache + " order by " + LocationCacheColumn.timestamp + " desc limit 1";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                locationCache = new LocationCache(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            this.closeDatabase();
        }
        return locationCache;
    }

    public enum DynamicPanelSubmitColumn {
        corpId, panelId, uid, isRead, timestamp
    }

    public long saveDynamicSubmit(DpPanelSubmit dpPanenlSubmit) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DynamicPanelSubmitColumn.corpId.toString(), dpPanenlSubmit.getCorpId());
        cv.put(DynamicPanelSubmitColumn.panelId.toString(), dpPanenlSubmit.getPanelId());
        cv.put(DynamicPanelSubmitColumn.uid.toString(), dpPanenlSubmit.getUid());
        cv.put(DynamicPanelSubmitColumn.timestamp.toString(), dpPanenlSubmit.getTimestamp());
        cv.put(DynamicPanelSubmitColumn.isRead.toString(), dpPanenlSubmit.getIsRead());

        // The returned value is the row id from replace, or -1 if the insert fails.
        long rows = db.replace(Table.dynamicPanelSubmit.toString(), null, cv);
        this.closeDatabase();
        return rows;
    }

    public HashMap<String, DpPanelSubmit> getAllDynamicSubmitList(String corpId, long panelId) {
        SQLiteDatabase db = this.getDatabase();
        HashMap<String, DpPanelSubmit> submitList = new HashMap<String, DpPanelSubmit>();
        Cursor cursor = null;
        String sql = "select * from " + Table.dynamicPanelSubmit + " where " + DynamicPanelSubmitColumn.corpId + " = ? and " + DynamicPanelSubmitColumn.panelId
                + " = ? ";
        try {
            cursor = db.rawQuery(sql, new String[]{corpId, panelId + ""});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DpPanelSubmit submit = new DpPanelSubmit(cursor);
                    // The map is keyed by uid, so when several rows share a uid the one read last
                    // wins; with rows "a", "b", "a" the map holds two entries, and without ORDER
                    // BY which "a" survives is not fixed.
                    submitList.put(submit.getUid(), submit);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            this.closeDatabase();
        }
        return submitList;
    }

    /**
     * Gives the first row matching corpId, panelId and uid together, or null when none match or
     * the query throws.
     */
    public DpPanelSubmit getDynamicSubmitByUid(String corpId, long panelId, String uid) {
        SQLiteDatabase db = this.getDatabase();
        DpPanelSubmit submit = null;
        Cursor cursor = null;
        String sql = "select * from " + Table.dynamicPanelSubmit + " where " + DynamicPanelSubmitColumn.corpId + " = ? and " + DynamicPanelSubmitColumn.panelId
                + " =? and " + DynamicPanelSubmitColumn.uid + " = ? ";
        try {
            cursor = db.rawQuery(sql, new String[]{corpId, panelId + "", uid});
            if (cursor != null && cursor.moveToFirst()) {
                submit = new DpPanelSubmit(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
            this.closeDatabase();
        }
        return submit;
    }

    public void setDynamicSubmitStateByUid(String corpId, long panelId, String uid, int state) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DynamicPanelSubmitColumn.isRead.toString(), state);
        try {
            // The state is written into the isRead column; the row count from update is discarded,
            // so callers cannot learn whether any submission matched.
            db.update(Table.dynamicPanelSubmit.toString(), cv, DynamicPanelSubmitColumn.corpId + " = ? AND " + DynamicPanelSubmitColumn.panelId + " = ? AND " + DynamicPanelSubmitColumn.uid
                    + " = ? ", new String[]{corpId, panelId + "", uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.closeDatabase();
    }

    /**
     * Each of the three deletes by corpId clears one table and prints failures instead of
     * propagating them, so removing all of a corp's data takes all three calls.
     */
    public void deleteAllDynamicPanelByCorpId(String corpId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            db.delete(Table.dynamicPanels.toString(), DynamicPanelsColumn.corpId.toString() + " = ? ", new String[]{corpId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    public void deleteAllDynamicPanelModuleByCorpId(String corpId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            db.delete(Table.workLogModule.toString(), WorkLogModuleColumn.corpId + " = ? ", new String[]{corpId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    public void deleteAllDynamicPanelSubmitByCorpId(String corpId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            db.delete(Table.dynamicPanelSubmit.toString(), DynamicPanelSubmitColumn.corpId + " = ? ", new String[]{corpId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    public void deleteAllWorkLogSubmit() {
        SQLiteDatabase db = this.getDatabase();
        // A null where clause deletes every submission row across all corps.
        db.delete(Table.dynamicPanelSubmit.toString(), null, null);
        this.closeDatabase();
    }

    public void deleteAllDynamicPanel() {
        SQLiteDatabase db = this.getDatabase();
        // A null where clause empties the panel table for all corps.
        db.delete(Table.dynamicPanels.toString(), null, null);
        this.closeDatabase();
    }

    public void deleteAllWorkLogModule() {
        SQLiteDatabase db = this.getDatabase();
        // A null where clause empties the work log module table for all corps.
        db.delete(Table.workLogModule.toString(), null, null);
        this.closeDatabase();
    }
}
