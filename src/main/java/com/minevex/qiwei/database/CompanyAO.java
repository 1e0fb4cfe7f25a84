/*
 * Stores and reads three related SQLite tables: companies, their report modules, and the report
 * entries filed under those modules. The Table and *Col enums supply the table and column names,
 * because each constant's name is used as the SQL identifier. Every public method opens the
 * connection with getDatabase, runs one statement or query, and calls closeDatabase before
 * returning, so callers need no particular call order. Writes go through replace, so saving an
 * object whose key collides with an existing row overwrites that row. List queries filter on
 * several corporation IDs by building an IN clause with inPlaceholders and buildArgs, then copy
 * each cursor row into a new model object.
 */
package com.minevex.qiwei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.company.Company;
import com.minevex.qiwei.database.company.ReportData;
import com.minevex.qiwei.database.company.ReportModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompanyAO extends AccessObject {

    /**
     * Each constant's name is used verbatim, through toString, as a table name in SQL, so renaming
     * a constant changes the table it addresses.
     */
    public static enum Table {
        c_company, // 公司基本数据表
        c_reportModule, // 汇报模块数据表
        c_reportData    // 汇报数据表
    }

    /**
     * Column names of c_company; the constant names are the SQL identifiers, so they must match
     * the schema exactly.
     */
    public static enum CompanyCol {
        companyId,        // 公司ID
        name,           // 公司名称
        corpId,           // 企业ID
        logoUrl,    // 企业标识
        createtime,        // 公司创建时间
        alias,              // 别名
        level,     // 级别
        state         // 状态
    }

    /**
     * Column names of c_reportModule. companyId and corpId are spelled the same as in CompanyCol,
     * which lets queries on this table use either enum for those two columns.
     */
    public static enum ReportModuleCol {
        Id, // 汇报模块id
        companyId,       // 公司ID
        corpId,          // 企业ID
        title,          // 标题
        level,    // 汇报级别
        rule,  // 汇报规则
        limitPerday,  // 每天汇报数量限制
        rate,
        state         // 状态
    }

    /**
     * Column names of c_reportData. reportId holds the Id of the c_reportModule row an entry
     * belongs to, and getReportDataCount matches it against a module Id.
     */
    public static enum ReportDataCol {
        Id, // id
        reportId, // 汇报模块id
        companyId,       // 公司ID
        corpId,          // 企业ID
        userId,           // 用户id
        data,          // 汇报内容
        reportDate, // 汇报日期
        createtime,              // 创建时间
        state,         // 状态
        dataType,
        title
    }

    /**
     * The connection is handed to AccessObject, whose getDatabase and closeDatabase every method
     * here wraps its work in.
     */
    public CompanyAO(ResetableDatabaseConnection conn) {
        super(conn);
    }

    /**
     * Builds the placeholder list for an SQL IN clause: one "?" per value joined by commas, so
     * three values give "?,?,?" and an empty list gives an empty string. Only the size of the list
     * is used; buildArgs binds the values separately.
     */
    private static String inPlaceholders(List<String> values) {
        return TextUtils.join(",", Collections.nCopies(values.size(), "?"));
    }

    /**
     * Orders bind arguments to match the queries below: first, then every corporation ID in list
     * order, then rest. For corpIds [a, b], first c and rest "1", the result is [c, a, b, "1"],
     * which lines up with "companyId = ? and corpId in (?,?) and dataType = ?". String.valueOf
     * turns a null element into the text "null".
     */
    private static String[] buildArgs(List<String> corpIds, String first, String... rest) {
        List<String> args = new ArrayList<String>();
        args.add(first);
        for (String corpId : corpIds) {
            args.add(String.valueOf(corpId));
        }
        Collections.addAll(args, rest);
        return args.toArray(new String[args.size()]);
    }

    /**
     * 创建或更新公司信息
     *
     * @return rowId
     */
    public long saveCompany(Company company) {
        // Every CompanyCol column is filled from the object, so the stored row mirrors the whole
        // Company rather than a subset of it.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();

        cv.put(CompanyCol.companyId.toString(), company.getCompanyId());
        cv.put(CompanyCol.name.toString(), company.getName());
        cv.put(CompanyCol.corpId.toString(), company.getCorpId());
        cv.put(CompanyCol.createtime.toString(), company.getCreatetime());
        cv.put(CompanyCol.logoUrl.toString(), company.getLogo());
        cv.put(CompanyCol.alias.toString(), company.getAlias());
        cv.put(CompanyCol.level.toString(), company.getLevel());
        cv.put(CompanyCol.state.toString(), company.getState());

        // replace inserts the row, or deletes an existing row that collides with it on a unique or
        // primary-key constraint and inserts this one instead. It returns the new row ID, or -1 on
        // error.
        long rowId = db.replace(Table.c_company.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * 删除公司信息
     */
    public boolean deleteCorpByCompanyId(String corpId, String companyId) {
        // result becomes true as soon as delete returns, whatever number of rows matched, so true
        // does not mean a row existed.
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        // Only rows matching both corpId and companyId go; the same company stored under other
        // corporations stays.
        db.delete(Table.c_company.toString(), CompanyCol.corpId.toString() + " = ? and " + CompanyCol.companyId.toString() + " = ?",
                new String[]{corpId, companyId});
        result = true;
        closeDatabase();
        return result;
    }

    /**
     * Removes every company row of the given corporation, leaving its report modules and report
     * data in their own tables.
     */
    public boolean deleteCompanyByCorp(String corpId) {
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_company.toString(), CompanyCol.corpId.toString() + " = ?", new String[]{corpId});
        result = true;
        closeDatabase();
        return result;
    }

    public List<Company> getAllCompany() {
        SQLiteDatabase db = getDatabase();
        Company company = null;
        Cursor cursor = null;
        List<Company> companies = new ArrayList<Company>();

        try {
            // distinct applies to the three selected columns together. Rows repeating the same
            // companyId, name and logoUrl, such as one company stored under two corporations,
            // yield a single entry. corpId, level and the other fields stay unset on the returned
            // objects.
            String sql = "select distinct " + CompanyCol.companyId + "," + CompanyCol.name
                    + "," + CompanyCol.logoUrl + "" + " from "
                    + Table.c_company.toString();
            // The statement has no placeholders, so no bind arguments are passed.
            cursor = db.rawQuery(sql, null);
            // moveToFirst is false on an empty result, which skips the do-while and returns an
            // empty list.
            if (cursor.moveToFirst()) {
                do {
                    company = new Company();
                    company.setCompanyId(cursor
                            .getString(cursor
                                    .getColumnIndex(CompanyCol.companyId +
                                            "")));
                    company.setName(cursor.getString(cursor.getColumnIndex(CompanyCol.name + "")));
                    company.setLogo(cursor.getString(cursor
                            .getColumnIndex(CompanyCol.logoUrl + "")));
                    companies.add(company);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller receives the companies read
            // before the failure.
            e.printStackTrace();
        } finally {
            // Closing in finally runs on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return companies;
    }

    /**
     * 创建或更新汇报模块信息
     *
     * @return rowId
     */
    public long saveReportModule(ReportModule reportModule) {
        // The object's Id is written as given rather than generated here, so the caller decides
        // the Id the module is stored under.
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();

        cv.put(ReportModuleCol.Id.toString(), reportModule.getId());
        cv.put(ReportModuleCol.companyId.toString(),
                reportModule.getCompanyId());
        cv.put(ReportModuleCol.corpId.toString(), reportModule.getCorpId());
        cv.put(ReportModuleCol.title.toString(), reportModule.getTitle());
        cv.put(ReportModuleCol.level.toString(), reportModule.getLevel());
        cv.put(ReportModuleCol.rule.toString(), reportModule.getRule());
        // The model's limit goes into the limitPerday column; getReportModule reads it back from
        // the same column into setLimit.
        cv.put(ReportModuleCol.limitPerday.toString(), reportModule.getLimit());
        cv.put(ReportModuleCol.rate.toString(), reportModule.getRate());
        cv.put(ReportModuleCol.state.toString(), reportModule.getState());

        // Same replace rule as saveCompany: a colliding row is swapped out, and the result is the
        // row ID or -1.
        long rowId = db.replace(Table.c_reportModule.toString(), null, cv);
        closeDatabase();
        return rowId;
    }

    /**
     * 查询报告模块
     */
    public ReportModule getReportModule(long moduleId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ReportModule reportModule = null;
        try {
            // Only the first matching row is read; if no row has this Id, the method returns null.
            String sqlWhere = ReportModuleCol.Id.toString() + " =? ";
            // A null projection selects every column, which the getColumnIndex lookups below
            // depend on.
            cursor = db.query(Table.c_reportModule.toString(), null, sqlWhere, new String[]{String.valueOf(moduleId)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The object is assigned before its fields are copied. A failure part-way
                    // through, caught by the empty catch, therefore returns it partly filled
                    // rather than null.
                    reportModule = new ReportModule();
                    reportModule.setId(cursor.getLong(cursor.getColumnIndex(ReportModuleCol.Id + "")));
                    reportModule.setCompanyId(cursor.getString(cursor.getColumnIndex(ReportModuleCol.companyId + "")));
                    reportModule.setCorpId(cursor.getString(cursor.getColumnIndex(ReportModuleCol.corpId + "")));
                    reportModule.setTitle(cursor.getString(cursor.getColumnIndex(ReportModuleCol.title + "")));
                    reportModule.setLevel(cursor.getInt(cursor.getColumnIndex(ReportModuleCol.level + "")));
                    reportModule.setRule(cursor.getString(cursor.getColumnIndex(ReportModuleCol.rule + "")));
                    reportModule.setLimit(cursor.getInt(cursor.getColumnIndex(ReportModuleCol.limitPerday + "")));
                    reportModule.setRate(cursor.getString(cursor.getColumnIndex(ReportModuleCol.rate + "")));
                    reportModule.setState(cursor.getInt(cursor.getColumnIndex(ReportModuleCol.state + "")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return reportModule;
    }

    /**
     * 获取所有汇报模块
     */
    public List<ReportModule> getReportModulesByCompanyId(String companyId,
                                                          List<String> corpIds) {
        SQLiteDatabase db = getDatabase();
        List<ReportModule> reportModules = new ArrayList<ReportModule>();
        Cursor cursor = null;
        // corpIds must not be null, since inPlaceholders calls size on it before the try begins.
        String corpIdStr = inPlaceholders(corpIds);
        try {
            // The filter uses CompanyCol names, which spell the same columns in c_reportModule.
            // Results come grouped by corpId in ascending order.
            String sql = "select * from " + Table.c_reportModule.toString()
                    + " where " + CompanyCol.companyId + " = ? and  "
                    + CompanyCol.corpId + " in(" + corpIdStr
                    + ") order by " + CompanyCol.corpId + " ";

            // companyId binds to the first placeholder and the corporation IDs fill the IN list,
            // in the order buildArgs produces.
            cursor = db.rawQuery(sql, buildArgs(corpIds, companyId));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReportModule reportModule = new ReportModule();
                        reportModule.setId(cursor.getLong(cursor
                                .getColumnIndex(ReportModuleCol.Id + "")));
                        reportModule
                                .setCompanyId(cursor.getString(cursor
                                        .getColumnIndex(ReportModuleCol.companyId
                                                + "")));
                        reportModule.setCorpId(cursor.getString(cursor
                                .getColumnIndex(ReportModuleCol.corpId + "")));
                        reportModule
                                .setTitle(cursor.getString(cursor
                                        .getColumnIndex(ReportModuleCol.title
                                                + "")));
                        reportModule
                                .setLevel(cursor
                                        .getInt(cursor
                                                .getColumnIndex(ReportModuleCol.level
                                                        + "")));
                        reportModule
                                .setRule(cursor
                                        .getString(cursor
                                                .getColumnIndex(ReportModuleCol.rule
                                                        + "")));
                        reportModule
                                .setLimit(cursor
                                        .getInt(cursor
                                                .getColumnIndex(ReportModuleCol.limitPerday
                                                        + "")));
                        reportModule.setRate(cursor.getString(cursor
                                .getColumnIndex(ReportModuleCol.rate + "")));
                        reportModule.setState(cursor.getInt(cursor
                                .getColumnIndex(ReportModuleCol.state + "")));
                        reportModules.add(reportModule);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // On an empty result this is an empty list; on a swallowed error it holds the modules read
        // before it. It is never null.
        return reportModules;
    }

    /**
     * 删除报告模块
     */
    public boolean deleteReportModule(long moduleId) {
        // Removes one module by Id. Report entries in c_reportData that point at it through
        // reportId are left in place.
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_reportModule.toString(),
                ReportModuleCol.Id.toString() + " = ?",
                new String[]{String.valueOf(moduleId)});
        result = true;
        closeDatabase();
        return result;
    }

    /**
     * 删除报告模块
     */
    public boolean deleteReportModuleByCorpId(String corpId) {
        // Removes every module of the corporation across all of its companies.
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_reportModule.toString(),
                ReportModuleCol.corpId.toString() + " = ?",
                new String[]{corpId});
        result = true;
        closeDatabase();
        return result;

    }

    /**
     * 删除报告模块
     */
    public boolean deleteReportModule(String corpId, String companyId) {
        // Narrower than the corpId-only variant, because both corpId and companyId must match.
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(
                Table.c_reportModule.toString(),
                ReportModuleCol.corpId.toString() + " = ? and "
                        + ReportModuleCol.companyId.toString() + " = ?",
                new String[]{corpId, companyId});
        result = true;
        closeDatabase();
        return result;

    }

    /**
     * 创建或更新汇报内容信息
     *
     * @return rowId
     */
    public long saveReportData(ReportData reportData) {
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = getDatabase();
        // Every ReportDataCol column is written, including the caller's Id.
        cv.put(ReportDataCol.Id.toString(), reportData.getId());
        cv.put(ReportDataCol.reportId.toString(), reportData.getReportId());
        cv.put(ReportDataCol.companyId.toString(), reportData.getCompanyId());
        cv.put(ReportDataCol.corpId.toString(), reportData.getCorpId());
        cv.put(ReportDataCol.userId.toString(), reportData.getUserId());
        cv.put(ReportDataCol.data.toString(), reportData.getData());
        cv.put(ReportDataCol.reportDate.toString(),
                reportData.getReportDate());
        cv.put(ReportDataCol.createtime.toString(),
                reportData.getCreatetime());
        cv.put(ReportDataCol.state.toString(), reportData.getState());
        cv.put(ReportDataCol.dataType.toString(), reportData.getDataType());
        cv.put(ReportDataCol.title.toString(), reportData.getTitle());

        // Same replace rule as saveCompany: a colliding row is swapped out, and the result is the
        // row ID or -1.
        long rowId = db.replace(Table.c_reportData.toString(), null, cv);
        closeDatabase();
        return rowId;

    }

    /**
     * 查询报告内容
     */
    public ReportData getReportData(long reportDataId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        ReportData reportData = null;
        try {
            // Lookup by Id; the method returns null when no row matches.
            String sqlWhere = ReportDataCol.Id.toString() + " =? ";
            cursor = db.query(Table.c_reportData.toString(), null, sqlWhere,
                    new String[]{String.valueOf(reportDataId)}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The getLong and getInt reads match the types the setters take: Id, reportId
                    // and createtime as long, state and dataType as int.
                    reportData = new ReportData();
                    reportData.setId(cursor.getLong(cursor.getColumnIndex(ReportDataCol.Id + "")));
                    reportData.setReportId(cursor.getLong(cursor.getColumnIndex(ReportDataCol.reportId + "")));
                    reportData.setCompanyId(cursor.getString(cursor.getColumnIndex(ReportDataCol.companyId + "")));
                    reportData.setCorpId(cursor.getString(cursor.getColumnIndex(ReportDataCol.corpId + "")));
                    reportData.setUserId(cursor.getString(cursor.getColumnIndex(ReportDataCol.userId + "")));
                    reportData.setData(cursor.getString(cursor.getColumnIndex(ReportDataCol.data + "")));
                    reportData.setReportDate(cursor.getString(cursor.getColumnIndex(ReportDataCol.reportDate + "")));
                    reportData.setCreatetime(cursor.getLong(cursor.getColumnIndex(ReportDataCol.createtime + "")));
                    reportData.setState(cursor.getInt(cursor.getColumnIndex(ReportDataCol.state + "")));
                    reportData.setDataType(cursor.getInt(cursor.getColumnIndex(ReportDataCol.dataType + "")));
                    reportData.setTitle(cursor.getString(cursor.getColumnIndex(ReportDataCol.title + "")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return reportData;
    }

    /**
     * 查询报告内容
     */
    public List<ReportData> getReportData(int type, String companyId,
                                          List<String> corpIds) {
        SQLiteDatabase db = getDatabase();
        List<ReportData> reportDatas = new ArrayList<ReportData>();
        Cursor cursor = null;
        // As in the module query, corpIds must be non-null because its size is read outside the
        // try.
        String corpIdStr = inPlaceholders(corpIds);
        try {
            // Rows come grouped by corpId ascending. Within a corporation the newest reportDate
            // comes first, and entries of the same date come newest createtime first.
            String sql = "select * from " + Table.c_reportData.toString()
                    + " where " + ReportDataCol.companyId + " = ? and  "
                    + ReportDataCol.corpId + " in (" + corpIdStr + ") and "
                    + ReportDataCol.dataType + " = ? " + "order by "
                    + ReportDataCol.corpId + "," + ReportDataCol.reportDate
                    + " desc," + ReportDataCol.createtime + " desc ";
            // Bind order is companyId, each corporation ID, then type as text, matching the
            // placeholders left to right. For example, corpIds [a, b] give [companyId, a, b,
            // type].
            cursor = db.rawQuery(sql, buildArgs(corpIds, companyId,
                    String.valueOf(type)));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReportData reportData = new ReportData();
                        reportData.setId(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.Id + "")));
                        reportData.setReportId(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.reportId + "")));
                        reportData
                                .setCompanyId(cursor.getString(cursor
                                        .getColumnIndex(ReportDataCol.companyId
                                                + "")));
                        reportData.setCorpId(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.corpId + "")));
                        reportData.setUserId(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.userId + "")));
                        reportData.setData(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.data + "")));
                        reportData
                                .setReportDate(cursor.getString(cursor
                                        .getColumnIndex(ReportDataCol.reportDate
                                                + "")));
                        reportData.setCreatetime(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.createtime + "")));
                        reportData.setState(cursor.getInt(cursor
                                .getColumnIndex(ReportDataCol.state + "")));
                        reportData.setDataType(cursor.getInt(cursor
                                .getColumnIndex(ReportDataCol.dataType + "")));
                        reportData.setTitle(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.title + "")));
                        reportDatas.add(reportData);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // The list is empty when nothing matches, and partial if a read failed and was swallowed.
        return reportDatas;
    }

    /**
     * 查询指定时间段内报告内容
     */
    public List<ReportData> getReportData(int type, String companyId,
                                          String startDateStr, String endDateStr, List<String> corpIds) {
        SQLiteDatabase db = getDatabase();
        List<ReportData> reportDatas = new ArrayList<ReportData>();
        Cursor cursor = null;
        String corpIdStr = inPlaceholders(corpIds);
        try {
            // Both date bounds are inclusive, and reportDate is compared against the bound string
            // values. The ordering is the same as in the type-only query.
            String sql = "select * from "
                    + Table.c_reportData.toString()
                    + " where "
                    + ReportDataCol.companyId
                    + " = ? and  "
                    + ReportDataCol.corpId
                    + " in (" + corpIdStr + ") and "
                    + ReportDataCol.dataType
                    + " = ? and "
                    + ReportDataCol.reportDate
                    + " >= ? and "
                    + ReportDataCol.reportDate
                    + "  <= ? " + "order by " + ReportDataCol.corpId
                    + "," + ReportDataCol.reportDate + " desc,"
                    + ReportDataCol.createtime + " desc ";
            // Arguments are companyId, the corporation IDs, type, startDateStr and endDateStr, in
            // the same order as the placeholders. A start bound greater than the end bound selects
            // nothing.
            cursor = db
                    .rawQuery(
                            sql,
                            buildArgs(corpIds, companyId, String.valueOf(type),
                                    startDateStr, endDateStr));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row is mapped as in the other list queries. A column absent from
                        // the result would make getColumnIndex return -1 and the read throw, and
                        // the empty catch ends the loop there.
                        ReportData reportData = new ReportData();
                        reportData.setId(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.Id + "")));
                        reportData.setReportId(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.reportId + "")));
                        reportData
                                .setCompanyId(cursor.getString(cursor
                                        .getColumnIndex(ReportDataCol.companyId
                                                + "")));
                        reportData.setCorpId(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.corpId + "")));
                        reportData.setUserId(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.userId + "")));
                        reportData.setData(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.data + "")));
                        reportData
                                .setReportDate(cursor.getString(cursor
                                        .getColumnIndex(ReportDataCol.reportDate
                                                + "")));
                        reportData.setCreatetime(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.createtime + "")));
                        reportData.setState(cursor.getInt(cursor
                                .getColumnIndex(ReportDataCol.state + "")));
                        reportData.setDataType(cursor.getInt(cursor
                                .getColumnIndex(ReportDataCol.dataType + "")));
                        reportData.setTitle(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.title + "")));
                        reportDatas.add(reportData);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return reportDatas;
    }

    /**
     * 查询指定日期的报告内容
     */
    public List<ReportData> getReportData(int type, String companyId,
                                          String dateStr, List<String> corpIds) {
        SQLiteDatabase db = getDatabase();
        List<ReportData> reportDatas = new ArrayList<ReportData>();
        Cursor cursor = null;
        String corpIdStr = inPlaceholders(corpIds);
        try {
            // This is an exact match on reportDate, so dateStr must be in the same form as the
            // stored values. Since every row shares that date, the order reduces to corpId, then
            // newest createtime first.
            String sql = "select * from "
                    + Table.c_reportData.toString()
                    + " where "
                    + ReportDataCol.companyId
                    + " = ? and  "
                    + ReportDataCol.corpId
                    + " in (" + corpIdStr + ") and "
                    + ReportDataCol.dataType
                    + " = ?  and "
                    + ReportDataCol.reportDate
                    + "  = ? " + "order by " + ReportDataCol.corpId
                    + "," + ReportDataCol.reportDate + " desc,"
                    + ReportDataCol.createtime + " desc ";
            // dateStr binds last, after companyId, the corporation IDs and the type.
            cursor = db.rawQuery(
                    sql,
                    buildArgs(corpIds, companyId, String.valueOf(type),
                            dateStr));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReportData reportData = new ReportData();
                        reportData.setId(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.Id + "")));
                        reportData.setReportId(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.reportId + "")));
                        reportData
                                .setCompanyId(cursor.getString(cursor
                                        .getColumnIndex(ReportDataCol.companyId
                                                + "")));
                        reportData.setCorpId(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.corpId + "")));
                        reportData.setUserId(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.userId + "")));
                        reportData.setData(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.data + "")));
                        reportData
                                .setReportDate(cursor.getString(cursor
                                        .getColumnIndex(ReportDataCol.reportDate
                                                + "")));
                        reportData.setCreatetime(cursor.getLong(cursor
                                .getColumnIndex(ReportDataCol.createtime + "")));
                        reportData.setState(cursor.getInt(cursor
                                .getColumnIndex(ReportDataCol.state + "")));
                        reportData.setDataType(cursor.getInt(cursor
                                .getColumnIndex(ReportDataCol.dataType + "")));
                        reportData.setTitle(cursor.getString(cursor
                                .getColumnIndex(ReportDataCol.title + "")));
                        reportDatas.add(reportData);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return reportDatas;
    }

    /**
     * Counts the entries of one module in one corporation that have the given data type and report
     * date. If the query fails, the exception is swallowed and the result is 0.
     */
    public int getReportDataCount(int type, long moduleId, String dateStr,
                                  String copId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        int count = 0;
        ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
        // count(*) returns exactly one row, aliased number, so the value is read by column index
        // 0.
        String sql = "select count(*) number from "
                + Table.c_reportData.toString() + " where "
                + ReportDataCol.reportId + " = ? and  " + ReportDataCol.corpId
                + "  = " + "? " + "and " + ReportDataCol.dataType
                + " = ?  and " + ReportDataCol.reportDate + " = ? ";
        try {
            // Argument order follows the placeholders: moduleId against reportId, then copId, type
            // and dateStr.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(moduleId),
                    copId, String.valueOf(type), dateStr});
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
     * 删除报告内容
     */
    public boolean deleteReportData(long reportDataId) {
        // Removes one entry by Id. Like the other deletes, it reports true once delete returns,
        // whether or not a row matched.
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_reportData.toString(),
                ReportDataCol.Id.toString() + " = ?",
                new String[]{String.valueOf(reportDataId)});
        result = true;
        closeDatabase();
        return result;

    }

    /**
     * Removes every report entry of the corporation, across all data types and companies.
     */
    public boolean deleteReportData(String corpId) {
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_reportData.toString(),
                ReportDataCol.corpId.toString() + " = ?",
                new String[]{corpId});
        result = true;
        closeDatabase();
        return result;
    }

    /**
     * Both corpId and companyId must match, so other companies' entries in the same corporation
     * remain.
     */
    public boolean deleteReportData(String corpId, String companyId) {
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(
                Table.c_reportData.toString(),
                ReportDataCol.corpId.toString() + " = ? and "
                        + ReportDataCol.companyId.toString() + " = ?",
                new String[]{corpId, companyId});
        result = true;
        closeDatabase();
        return result;
    }

    /**
     * Empties c_company only; modules and report data remain. deleteAllCompany clears all three
     * tables.
     */
    public void deleteCompanyInfos() {
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_company.toString(), null, null);
        closeDatabase();
    }

    /**
     * Empties c_reportModule; report data that pointed at those modules through reportId remains.
     */
    public void deleteReportModuleInfos() {
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_reportModule.toString(), null, null);
        closeDatabase();
    }

    /**
     * Removes only the entries of one data type, in every company and corporation; other types
     * stay.
     */
    public boolean deleteReportDataInfos(int type) {
        Boolean result = false;
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_reportData.toString(),
                ReportDataCol.dataType.toString() + " = ?",
                new String[]{String.valueOf(type)});
        result = true;
        closeDatabase();
        return result;
    }

    /**
     * Clears all three tables in turn: company rows first, then modules, then report data.
     */
    public void deleteAllCompany() {
        SQLiteDatabase db = getDatabase();
        db.delete(Table.c_company.toString(), null, null);
        db.delete(Table.c_reportModule.toString(), null, null);
        db.delete(Table.c_reportData.toString(), null, null);
        closeDatabase();
    }

}
