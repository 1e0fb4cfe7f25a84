// Part of the server stand-in (the app's server cannot be had): dynamic panels (PanelState). The
// message receive names each panel of the caller's corps (panelDataSentCount: corps whose panel
// changed to fetch again, corps with new submissions the caller receives); panel/module answers the
// panels and work log forms of the corps asked for; work logs and sign-ins are saved; the panel's
// data is answered per staff, counted per group, listed as who submitted when, and shown on the
// sign-in map. The panel pages (app/panel/home, web/panel/detail) list the submissions for the
// parameters the app's web views pass in "params".
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minevex.qiwei.QiWei;

import static com.minevex.qiwei.stub.PublicationApi.esc;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PanelApi implements Routes.Module {

    static final String SIGN_INFO = "sign";
    static final String HOME_PAGE = "app/panel/home";
    static final String DETAIL_PAGE = "web/panel/detail";
    /** Seed keys the stand-in keeps for itself, not sent with a panel. */
    private static final String[] OWN_KEYS = {"cityName", "lat", "lng"};

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.GetPanelModuleUrl, true, this::module);
        routes.api(QiWei.SavePanelDataUrl, true, this::save);
        routes.api(QiWei.SaveQianDaoUrl, true, this::saveSignIn);
        routes.api(QiWei.GetSubmitInfoUrl, true, this::submitInfo);
        routes.api(QiWei.GetPanelDataCountUrl, true, this::count);
        routes.api(QiWei.GetCorpPanelDataUrl, true, call -> corpData(call, false));
        routes.api(QiWei.GetTodayPanelDataUrl, true, call -> corpData(call, true));
        routes.api(QiWei.GetPanelDataUrl, true, this::panelData);
        routes.api(QiWei.GetWebAttachmentUrl, true, this::attachment);
        routes.api(SIGN_INFO, true, this::signInfo);
        routes.page(HOME_PAGE, (server, query) -> page(server, query, false));
        routes.page(DETAIL_PAGE, (server, query) -> page(server, query, true));
    }

    // ---- sync ----

    /** panelDataSentCount of the message receive: one entry per panel of me's corps that has news. */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        PanelState ps = PanelState.of(state);
        Map<Long, JsonObject> out = new LinkedHashMap<>();
        for (State.Corp c : state.corpsOf(me)) {
            for (JsonObject p : ps.panels) {
                if (!c.id().equals(Call.str(p, "corpId"))) {
                    continue;
                }
                long panelId = p.get("panelId").getAsLong();
                JsonObject e = out.get(panelId);
                if (e == null) {
                    e = new JsonObject();
                    e.addProperty("panelId", panelId);
                    e.addProperty("latestDataTimestamp", 0);
                    e.addProperty("summary", Call.str(p, "title"));
                    e.add("submitUpdateCorps", new JsonArray());
                    e.add("pUCorpIds", new JsonArray());
                    out.put(panelId, e);
                }
                long changed = ps.changedAt(panelId, c.id());
                if (since == 0 || changed > since) {
                    e.getAsJsonArray("pUCorpIds").add(c.id());
                }
                e.addProperty("latestDataTimestamp", Math.max(e.get("latestDataTimestamp").getAsLong(), changed));
                for (PanelState.Data d : ps.data) {
                    if (d.panelId != panelId || !d.corpId.equals(c.id())
                            || !(d.staffId.equals(me) || ps.receives(state, p, me, d.staffId))) {
                        continue;
                    }
                    if (d.timestamp >= e.get("latestDataTimestamp").getAsLong()) {
                        e.addProperty("latestDataTimestamp", d.timestamp);
                        e.addProperty("summary", state.name(d.staffId) + ":" + title(ps, d));
                        e.addProperty("operator", d.staffId);
                    }
                    if (d.timestamp > since && !contains(e.getAsJsonArray("submitUpdateCorps"), c.id())) {
                        e.getAsJsonArray("submitUpdateCorps").add(c.id());
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject e : out.values()) {
            if (since == 0 || e.getAsJsonArray("pUCorpIds").size() > 0 || e.getAsJsonArray("submitUpdateCorps").size() > 0) {
                list.add(e);
            }
        }
        data.add("panelDataSentCount", list);
    }

    /** {panelDatas: [{panelId, corpIds}]}: those corps' panels and all their work log forms. */
    private Reply module(Call call) {
        PanelState ps = PanelState.of(call.state);
        JsonArray panels = new JsonArray();
        JsonArray modules = new JsonArray();
        Set<String> corps = new LinkedHashSet<>();
        for (JsonElement e : State.array(call.body, "panelDatas")) {
            long panelId = e.getAsJsonObject().get("panelId").getAsLong();
            for (JsonElement c : State.array(e.getAsJsonObject(), "corpIds")) {
                JsonObject p = ps.panel(panelId, c.getAsString());
                if (p != null && call.state.member(c.getAsString(), call.userId)) {
                    JsonObject o = p.deepCopy();
                    for (String k : OWN_KEYS) {
                        o.remove(k);
                    }
                    o.addProperty("opCode", 1);
                    panels.add(o);
                    corps.add(c.getAsString());
                }
            }
        }
        for (JsonObject m : ps.modules) {
            if (corps.contains(Call.str(m, "corpId"))) {
                JsonObject o = m.deepCopy();
                o.addProperty("opCode", 1);
                modules.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("dynamicPanels", panels);
        data.add("dynamicModule", modules);
        return Reply.ok(data);
    }

    // ---- saving ----

    /** A work log: {corpId, panelId, moduleId, panelDataStartTimestamp, panelDataEndTimestamp, content}. */
    private Reply save(Call call) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        JsonObject module = ps.module(call.num("moduleId", 0), corpId);
        JsonObject content = call.obj("content");
        if (!call.state.member(corpId, call.userId) || ps.panel(call.num("panelId", 0), corpId) == null || module == null || content == null) {
            return Reply.error(Reply.ILLEGAL, "no_such_panel");
        }
        for (JsonElement item : State.array(module, "form")) {
            JsonObject f = item.getAsJsonObject();
            if ("1".equals(Call.str(f, "required")) && value(content, Call.str(f, "key")).isEmpty()) {
                return Reply.error(Reply.ILLEGAL, "required_empty");
            }
        }
        PanelState.Data d = ps.add(call.state, call.num("panelId", 0), module.get("moduleId").getAsLong(), corpId,
                call.userId, call.num("panelDataStartTimestamp", 0), call.num("panelDataEndTimestamp", 0));
        d.content = content;
        return Reply.ok(d.id);
    }

    /** A sign-in: {corpId, location}, kept on the corp's sign-in panel at the time it is made. */
    private Reply saveSignIn(Call call) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        JsonObject panel = ps.signPanel(corpId);
        JsonObject location = call.obj("location");
        if (!call.state.member(corpId, call.userId) || panel == null || location == null
                || Call.str(location, "latitude") == null || Call.str(location, "longitude") == null) {
            return Reply.error(Reply.ILLEGAL, "no_location");
        }
        PanelState.Data d = ps.add(call.state, panel.get("panelId").getAsLong(), 0, corpId, call.userId, 0, 0);
        d.location = location;
        d.content = new JsonObject();
        return Reply.ok(d.id);
    }

    // ---- reading ----

    /** {corpId, panelId, timestamp}: the latest submission after timestamp of each staff the caller sees. */
    private Reply submitInfo(Call call) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        long panelId = call.num("panelId", 0);
        JsonObject panel = ps.panel(panelId, corpId);
        Map<String, Long> latest = new LinkedHashMap<>();
        for (PanelState.Data d : ps.data) {
            if (panel != null && d.panelId == panelId && d.corpId.equals(corpId) && d.timestamp > call.num("timestamp", 0)
                    && (d.staffId.equals(call.userId) || ps.receives(call.state, panel, call.userId, d.staffId))) {
                latest.put(d.staffId, Math.max(d.timestamp, latest.containsKey(d.staffId) ? latest.get(d.staffId) : 0));
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Long> e : latest.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("corpId", corpId);
            o.addProperty("panelId", panelId);
            o.addProperty("uid", e.getKey());
            o.addProperty("isRead", e.getKey().equals(call.userId) ? 1 : 0);
            o.addProperty("timestamp", e.getValue());
            list.add(o);
        }
        return Reply.ok(list);
    }

    /**
     * {corpId, panelId, startTimestamp, endTimestamp, groupIds}: per group, each staff's count in the
     * range and each sub group's total. Group 0 stands for everyone whose submissions the caller
     * receives.
     */
    private Reply count(Call call) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        long panelId = call.num("panelId", 0);
        JsonObject panel = ps.panel(panelId, corpId);
        State.Corp corp = call.state.corps.get(corpId);
        if (panel == null || !call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_panel");
        }
        long start = call.num("startTimestamp", 0);
        long end = call.num("endTimestamp", Long.MAX_VALUE);
        JsonArray list = new JsonArray();
        for (JsonElement g : State.array(call.body, "groupIds")) {
            long groupId = g.getAsLong();
            List<String> staff = new ArrayList<>();
            JsonArray subGroups = new JsonArray();
            if (groupId == 0) {
                for (String id : corp.staff.keySet()) {
                    if (ps.receives(call.state, panel, call.userId, id)) {
                        staff.add(id);
                    }
                }
            } else if (corp.groups.containsKey(groupId)) {
                staff.addAll(staffOf(corp.groups.get(groupId)));
                for (State.Group sub : corp.groups.values()) {
                    if (sub.info.get("parentId").getAsLong() == groupId) {
                        int n = 0;
                        for (String id : subtree(corp, sub)) {
                            n += ps.counted(panelId, corpId, id, start, end).size();
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("groupId", String.valueOf(sub.id()));
                        o.addProperty("count", n);
                        subGroups.add(o);
                    }
                }
            }
            JsonArray info = new JsonArray();
            for (String id : staff) {
                JsonObject o = new JsonObject();
                o.addProperty("staffId", id);
                o.addProperty("count", ps.counted(panelId, corpId, id, start, end).size());
                o.addProperty("groupId", String.valueOf(groupId));
                info.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("groupId", groupId);
            o.add("dataInfo", info);
            o.add("subGroups", subGroups);
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** {corpId, panelId, startTimestamp, endTimestamp, uid}: [{staffId, panelDatas}] (today's only if today). */
    private Reply corpData(Call call, boolean today) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        long panelId = call.num("panelId", 0);
        JsonObject panel = ps.panel(panelId, corpId);
        if (panel == null || !call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_panel");
        }
        long start = today ? todayStart() : call.num("startTimestamp", 0);
        long end = today ? todayStart() + 86400000L - 1 : call.num("endTimestamp", Long.MAX_VALUE);
        Map<String, JsonArray> byStaff = new LinkedHashMap<>();
        for (PanelState.Data d : visible(call, ps, panel, call.str("uid"), start, end)) {
            if (!byStaff.containsKey(d.staffId)) {
                byStaff.put(d.staffId, new JsonArray());
            }
            byStaff.get(d.staffId).add(info(d));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byStaff.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("staffId", e.getKey());
            o.add("panelDatas", e.getValue());
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** {corpId, panelId, staffId, startTimestamp, endTimestamp}: that staff's submissions. */
    private Reply panelData(Call call) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        JsonObject panel = ps.panel(call.num("panelId", 0), corpId);
        if (panel == null || !call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_panel");
        }
        String staffId = call.str("staffId") != null ? call.str("staffId") : call.userId;
        JsonArray list = new JsonArray();
        for (PanelState.Data d : visible(call, ps, panel, staffId, call.num("startTimestamp", 0),
                call.num("endTimestamp", Long.MAX_VALUE))) {
            list.add(info(d));
        }
        return Reply.ok(list);
    }

    /** {panelDataId}: the submission with its images. */
    private Reply attachment(Call call) {
        PanelState ps = PanelState.of(call.state);
        PanelState.Data d = ps.data(call.num("panelDataId", 0));
        JsonObject panel = d == null ? null : ps.panel(d.panelId, d.corpId);
        if (panel == null || !(d.staffId.equals(call.userId) || ps.receives(call.state, panel, call.userId, d.staffId))) {
            return Reply.error(Reply.ILLEGAL, "no_such_data");
        }
        JsonObject o = info(d);
        o.remove("staffId");
        o.addProperty("staffId", Long.parseLong(d.staffId));
        JsonObject content = new JsonObject();
        content.add("attachments", State.array(d.content, "attachments"));
        content.add("form", State.array(d.content, "form"));
        o.add("panelContent", content);
        return Reply.ok(o);
    }

    /** {type, corpId, st, et}: the corp's sign-ins in the range, who has not signed and the map centre. */
    private Reply signInfo(Call call) {
        PanelState ps = PanelState.of(call.state);
        String corpId = call.str("corpId");
        JsonObject panel = ps.signPanel(corpId);
        if (panel == null || !call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_sign_panel");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        Set<String> signed = new LinkedHashSet<>();
        for (PanelState.Data d : ps.counted(panel.get("panelId").getAsLong(), corpId, null, call.num("st", 0),
                call.num("et", Long.MAX_VALUE))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(d.id));
            o.addProperty("staffId", d.staffId);
            o.addProperty("name", call.state.name(d.staffId));
            o.addProperty("time", format.format(new Date(d.timestamp)));
            o.addProperty("adname", Call.str(d.location, "address"));
            JsonArray position = new JsonArray();
            position.add(Call.str(d.location, "longitude"));
            position.add(Call.str(d.location, "latitude"));
            o.add("position", position);
            list.add(o);
            signed.add(d.staffId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cityName", Call.str(panel, "cityName"));
        data.addProperty("lat", Call.str(panel, "lat"));
        data.addProperty("lng", Call.str(panel, "lng"));
        data.addProperty("submitCount", signed.size());
        data.addProperty("notSubmitCount", call.state.corps.get(corpId).staff.size() - signed.size());
        data.add("submitDatas", list);
        return Reply.ok(data);
    }

    // ---- pages ----

    /**
     * The panel's home page (the submissions of the range the caller sees) or a staff's page (the
     * detail: that staff's submissions), for params {token, corpId, panelId, startTimestamp,
     * endTimestamp[, uid, pageType]}. Images link to qiv://dynamicImage/<dataId>&<index>, which the
     * app opens in its image viewer.
     */
    private static String page(StubServer server, String query, boolean detail) {
        JsonObject params = params(query);
        State state = server.state();
        String user = params == null || Call.str(params, "token") == null ? null : state.userOfToken(Call.str(params, "token"));
        if (user == null) {
            return null;
        }
        PanelState ps = PanelState.of(state);
        JsonObject panel = ps.panel(params.get("panelId").getAsLong(), Call.str(params, "corpId"));
        if (panel == null || !state.corps.get(Call.str(panel, "corpId")).staff.containsKey(user)) {
            return null;
        }
        long start = params.has("startTimestamp") ? params.get("startTimestamp").getAsLong() : 0;
        long end = params.has("endTimestamp") ? params.get("endTimestamp").getAsLong() : Long.MAX_VALUE;
        String staffId = detail ? Call.str(params, "uid") : null;
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(Call.str(panel, "title")))
                .append("</title><script>function selectStaffCallback(staffs) {"
                        + " document.getElementById('picked').textContent = JSON.stringify(staffs); }</script></head><body>");
        sb.append("<h1>").append(esc(Call.str(panel, "title")));
        if (staffId != null) {
            sb.append(" · ").append(esc(state.name(staffId)));
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        sb.append("</h1><p class=\"range\">").append(day.format(new Date(start))).append(" ~ ")
                .append(day.format(new Date(Math.min(end, 253402300799000L)))).append("</p><ul>");
        int n = 0;
        for (PanelState.Data d : visible(null, ps, panel, staffId, start, end)) {
            if (!(d.staffId.equals(user) || ps.receives(state, panel, user, d.staffId))) {
                continue;
            }
            n++;
            sb.append("<li data-id=\"").append(d.id).append("\"><a href=\"qiv://staff/").append(d.staffId).append("\">")
                    .append(esc(state.name(d.staffId))).append("</a> ").append(esc(title(ps, d))).append("<dl>");
            for (JsonElement f : State.array(d.content, "form")) {
                sb.append("<dt>").append(esc(Call.str(f.getAsJsonObject(), "key"))).append("</dt><dd>")
                        .append(esc(Call.str(f.getAsJsonObject(), "value"))).append("</dd>");
            }
            if (d.location != null) {
                sb.append("<dt>位置</dt><dd>").append(esc(Call.str(d.location, "name"))).append(' ')
                        .append(esc(Call.str(d.location, "address"))).append("</dd>");
            }
            sb.append("</dl>");
            JsonArray images = State.array(d.content, "attachments");
            for (int i = 0; i < images.size(); i++) {
                sb.append("<a class=\"image\" href=\"qiv://dynamicImage/").append(d.id).append('&').append(i).append("\">")
                        .append(esc(Call.str(images.get(i).getAsJsonObject(), "name"))).append("</a>");
            }
            sb.append("</li>");
        }
        sb.append("</ul><p class=\"count\">").append(n).append("</p><p id=\"picked\"></p></body></html>");
        return sb.toString();
    }

    // ---- helpers ----

    /** The submissions of a panel in the range (one staff's, or all) that the caller may see (no caller: all). */
    private static List<PanelState.Data> visible(Call call, PanelState ps, JsonObject panel, String staffId, long start, long end) {
        List<PanelState.Data> list = new ArrayList<>();
        for (PanelState.Data d : ps.counted(panel.get("panelId").getAsLong(), Call.str(panel, "corpId"), staffId, start, end)) {
            if (call == null || d.staffId.equals(call.userId) || ps.receives(call.state, panel, call.userId, d.staffId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** A submission in the PanelDataInfo wire form. */
    private static JsonObject info(PanelState.Data d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("panelId", d.panelId);
        o.addProperty("moduleId", d.moduleId);
        o.addProperty("corpId", d.corpId);
        o.addProperty("staffId", d.staffId);
        o.addProperty("timestamp", d.timestamp);
        o.addProperty("panelDataStartTimestamp", d.start);
        o.addProperty("panelDataEndTimestamp", d.end);
        o.add("panelContent", d.content);
        if (d.location != null) {
            o.add("location", d.location);
        }
        return o;
    }

    private static JsonObject params(String query) {
        if (query == null) {
            return null;
        }
        int i = query.indexOf("params=");
        try {
            return i < 0 ? null : new JsonParser().parse(query.substring(i + 7)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String value(JsonObject content, String key) {
        for (JsonElement e : State.array(content, "form")) {
            String k = Call.str(e.getAsJsonObject(), "key");
            if (k != null && (k.equals(key) || (k.endsWith("...") && key.startsWith(k.substring(0, k.length() - 3))))) {
                String v = Call.str(e.getAsJsonObject(), "value");
                return v == null ? "" : v.trim();
            }
        }
        return "";
    }

    private static List<String> staffOf(State.Group g) {
        List<String> ids = new ArrayList<>();
        for (JsonElement s : State.array(g.info, "staffs")) {
            ids.add(Call.str(s.getAsJsonObject(), "id"));
        }
        return ids;
    }

    private static Set<String> subtree(State.Corp corp, State.Group g) {
        Set<String> ids = new LinkedHashSet<>(staffOf(g));
        for (State.Group sub : corp.groups.values()) {
            if (sub.info.get("parentId").getAsLong() == g.id()) {
                ids.addAll(subtree(corp, sub));
            }
        }
        return ids;
    }

    private static String title(PanelState ps, PanelState.Data d) {
        JsonObject m = ps.module(d.moduleId, d.corpId);
        return m != null ? Call.str(m, "title") : d.location != null ? "签到" : "";
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) {
            if (s.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static long todayStart() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
