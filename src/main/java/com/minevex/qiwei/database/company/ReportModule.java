/*
 * Holds one report form of a company as plain fields that Gson or the storage code fill through
 * the setters. The form's item list stays as raw JSON text in rule and is parsed only on demand by
 * FormatRuleItem, using the shared Gson instance from ProviderFactory. Nothing is cached, so each
 * call parses rule again and returns a new list.
 */
package com.minevex.qiwei.database.company;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.service.SyncReportModule;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A report form of a company: a row of c_reportModule. rule is the form's items as JSON; limit
 * (limitPerday) caps the reports a day, 0 for none.
 */
public class ReportModule {

    private long id;
    private String companyId;
    private String corpId;
    private String title;
    private int level;
    private String rule;
    /**
     * Gson reads and writes this field under the JSON key limitPerday, so renaming the Java field
     * leaves the JSON form unchanged, while changing the annotation breaks parsing of sync data.
     */
    @SerializedName("limitPerday")
    private int limit;
    private String rate;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The form's items parsed from rule; null when there is no rule.
     */
    public List<SyncReportModule.RuleItem> FormatRuleItem() {
        // The anonymous TypeToken subclass keeps the generic type List<RuleItem> at runtime, so
        // Gson builds RuleItem objects rather than maps; malformed JSON in rule makes fromJson
        // throw JsonSyntaxException, which this method does not catch.
        return ProviderFactory.getGson().fromJson(rule, new TypeToken<List<SyncReportModule.RuleItem>>() {
        }.getType());
    }
}
