// Part of the server stand-in (the app's server cannot be had): company business reports. A report
// written for a company's report form (report/send) is kept with the id and time the server gives
// it; the writer must be the caller and a member of the report's corp, and the title and report
// day must be filled in.
package com.minevex.qiwei.stub;

import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

import java.util.ArrayList;
import java.util.List;

final class ReportApi implements Routes.Module {

    /** The reports written, in their request form plus id and createtime. */
    static final class Reports {
        final List<JsonObject> all = new ArrayList<>();
    }

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.SendReportUrl, true, this::send);
    }

    static List<JsonObject> reports(State state) {
        return state.part(Reports.class, Reports::new).all;
    }

    /** {id, reportId, corpId, companyId, userId, title, reportDate, data}: {id, createtime}. */
    private Reply send(Call call) {
        State.Corp corp = call.str("corpId") == null ? null : call.state.corps.get(call.str("corpId"));
        if (corp == null || !corp.staff.containsKey(call.userId) || !call.userId.equals(call.str("userId"))) {
            return Reply.error(Reply.ILLEGAL, "not_a_member");
        }
        if (isEmpty(call.str("title")) || isEmpty(call.str("reportDate"))) {
            return Reply.error(Reply.ILLEGAL, "empty_report");
        }
        List<JsonObject> all = reports(call.state);
        JsonObject report = call.body.deepCopy();
        report.remove("token");
        report.addProperty("id", all.size() + 1);
        report.addProperty("createtime", call.state.tick());
        all.add(report);
        JsonObject data = new JsonObject();
        data.add("id", report.get("id"));
        data.add("createtime", report.get("createtime"));
        return Reply.ok(data);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
