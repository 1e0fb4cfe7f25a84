// Part of the server stand-in (the app's server cannot be had): salary slips. The seed's "salary"
// section holds each slip with the staff it is for (staffId, stand-in bookkeeping) and its wire
// form (batchId, corpId, title, createtime, data: the categories with their key/value lines).
// The message receive brings a staff the slips of their corps made after the caller's timestamp.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SalaryData {

    private SalaryData() {
    }

    /** me's slips of corps me belongs to, made after since, in their wire form. */
    static JsonArray since(State state, String me, long since) {
        JsonArray list = new JsonArray();
        for (JsonElement e : State.array(state.seed(), "salary")) {
            JsonObject slip = e.getAsJsonObject();
            State.Corp corp = state.corps.get(Call.str(slip, "corpId"));
            if (me.equals(Call.str(slip, "staffId")) && corp != null && corp.staff.containsKey(me)
                    && slip.get("createtime").getAsLong() > since) {
                JsonObject out = slip.deepCopy();
                out.remove("staffId");
                list.add(out);
            }
        }
        return list;
    }
}
