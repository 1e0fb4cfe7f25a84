// Part of the server stand-in (the app's server cannot be had): workflows (approvals). Submitting
// one makes its first event, sent to the receivers; each action moves it along (forward, agree,
// reject, reply, processing, cancel) and changes what the next message receive of everyone it
// concerns brings (workflow2, workflowEvent2, workflowModule, staticModules, workflowObserverEvent).
// An agreed distribution of an ad (module 1195) marks the ad accepted (MarketState).
// Also the fetch by id, observers, search and statistics over the stored workflows, a module's
// remote form values, and printing at a PC through the code its print page shows.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WorkflowApi implements Routes.Module {

    /** Where the modules' remote form items point (a module's baseUrl is root + "api/workflow"). */
    static final String FORM_REMOTE = "workflow/form/remote";
    /** The PC print page: without a query it shows a new code, with ?code= what was printed. */
    static final String PRINT_PAGE = "web/print";
    /** The address a print page's code holds: web/innerprint/<code>. */
    static final String PRINT_CODE = "web/innerprint";

    /** Codes WorkflowPrintActivity reads. */
    static final int CODE_USED_BY_OTHER = 1006;
    static final int CODE_INVALID = 1007;

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.WorkFlowUrl, true, this::operate);
        routes.api(QiWei.GetWorkFlowUrl, true, this::get);
        routes.api(QiWei.WorkFlowObserveUrl, true, this::observe);
        routes.api(QiWei.WorkFlowSearchUrl, true, this::search);
        routes.api(QiWei.WorkFlowCustomDetailUrl, true, this::searchDetail);
        routes.api(QiWei.WorkFlowStatisticsModuleUrl, true, this::statistics);
        routes.api(QiWei.WorkFlowStatisticsUrl, true, this::search);
        routes.api(QiWei.WorkFlowDetailUrl, true, this::searchDetail);
        routes.api(QiWei.WorkflowNewPrintUrl, true, this::print);
        routes.api(FORM_REMOTE, true, this::formRemote);
        routes.page(PRINT_PAGE, this::printPage);
        routes.rawPage(PRINT_CODE, this::printCode);
    }

    // ---- operate ----

    /** {type 41 create, 42 forward, 43 agree, 45 reply, 46 processing, 47 cancel, 48 end, 49 reject; corpId, targets, workflow}. */
    private Reply operate(Call call) {
        WorkflowState ws = WorkflowState.of(call.state);
        int type = (int) call.num("type", 0);
        JsonObject param = call.obj("workflow");
        if (param == null) {
            return Reply.error(Reply.ILLEGAL, "no_workflow");
        }
        long now = call.state.tick();
        if (type == 41) {
            return create(call, ws, param, now);
        }
        WorkflowState.Workflow wf = ws.workflows.get(num(param, "workflowId"));
        if (wf == null || !wf.relates(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_workflow");
        }
        if (wf.state != 0) {
            return Reply.error(Reply.ILLEGAL, "workflow_closed");
        }
        String me = call.userId;
        String text = Call.str(param, "content");
        List<WorkflowState.Event> added = new ArrayList<>();
        if (type == 47) {
            if (!wf.uid.equals(me)) {
                return Reply.error(Reply.ILLEGAL, "not_creator");
            }
            wf.state = 2;
            wf.cancelContent = text;
        } else if (type == 46) {
            // As the app marks it: every target of mine in the workflow is being handled.
            for (WorkflowState.Event e : wf.events) {
                WorkflowState.Target t = e.target(me);
                if (t != null) {
                    t.state = 1;
                    t.timestamp = now;
                    e.latestModifyTime = now;
                }
            }
        } else {
            WorkflowState.Event on = wf.event(num(param, "eventId"));
            WorkflowState.Target mine = on == null ? null : on.target(me);
            if (mine == null || mine.isEnd != 0) {
                return Reply.error(Reply.ILLEGAL, "not_your_turn");
            }
            WorkflowState.Event e;
            if (type == 42) {
                List<String> to = members(call, wf.corpId, call.body.get("targets"));
                if (to == null) {
                    return Reply.error(Reply.ILLEGAL, "no_targets");
                }
                e = ws.newEvent(wf, on.id, 1, me, text, now);
                for (String uid : to) {
                    e.targets.add(new WorkflowState.Target(uid, 0, 0, now));
                }
                mine.state = 1;
            } else if (type == 45) {
                // A reply keeps the to-do with me, at the progress given.
                e = ws.newEvent(wf, on.id, 2, me, text, now);
                e.targets.add(new WorkflowState.Target(me, 0, (int) num(param, "state"), now));
            } else if (type == 43 || type == 48 || type == 49) {
                e = ws.newEvent(wf, on.id, type == 43 ? 0 : type == 48 ? 5 : 6, me, text, now);
                e.targets.add(new WorkflowState.Target(me, 1, 1, now));
                mine.state = 1;
            } else {
                return Reply.error(Reply.ILLEGAL, "bad_type");
            }
            JsonObject snapshot = obj(param, "snapshot");
            e.snapshot = snapshot;
            mine.isEnd = 1;
            mine.timestamp = now;
            on.latestModifyTime = now;
            added.add(e);
            if ((type == 43 || type == 48 || type == 49) && !wf.anyOpen()) {
                wf.state = type == 43 ? 1 : type == 49 ? 6 : 5;
                if (type == 48) {
                    for (WorkflowState.Event ev : wf.events) {
                        if (ev.type == 6) {
                            wf.state = 6;
                        }
                    }
                }
                // An ad's distribution (module 1195) agreed: the ad it carries (type 4) is accepted.
                if (wf.state == 1 && wf.moduleId == 1195) {
                    for (JsonElement a : wf.attachment) {
                        MarketState.Ad ad = MarketState.of(call.state).ads.get(Call.str(a.getAsJsonObject(), "name"));
                        if (MarketState.intOf(a.getAsJsonObject(), "type") == 4 && ad != null
                                && ad.corpId().equals(wf.corpId) && ad.state() == MarketState.APPROVED) {
                            ad.info.addProperty("state", MarketState.OPERATOR_ACCEPTED);
                        }
                    }
                }
            }
        }
        wf.timestamp = now;
        return Reply.ok(answer(wf, added, now));
    }

    private Reply create(Call call, WorkflowState ws, JsonObject param, long now) {
        String corpId = call.str("corpId");
        State.Corp corp = call.state.corps.get(corpId);
        if (corp == null || !corp.staff.containsKey(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_in_corp");
        }
        long moduleId = num(param, "moduleId");
        JsonObject module = ws.module(corpId, moduleId);
        if (module == null) {
            return Reply.error(Reply.ILLEGAL, "no_such_module");
        }
        List<String> to = members(call, corpId, call.body.get("targets"));
        if (to == null) {
            return Reply.error(Reply.ILLEGAL, "no_targets");
        }
        JsonArray content = State.array(param, "content");
        Map<String, String> values = new LinkedHashMap<>();
        for (JsonElement c : content) {
            values.put(Call.str(c.getAsJsonObject(), "key"), Call.str(c.getAsJsonObject(), "value"));
        }
        for (JsonElement item : State.array(module.getAsJsonObject("module"), "form")) {
            String key = Call.str(item.getAsJsonObject(), "key");
            String v = values.get(key);
            if ("1".equals(Call.str(item.getAsJsonObject(), "required")) && (v == null || v.trim().isEmpty())) {
                return Reply.error(Reply.ILLEGAL, "required_empty");
            }
        }
        WorkflowState.Workflow wf = new WorkflowState.Workflow();
        wf.id = ws.nextWorkflowId();
        wf.corpId = corpId;
        wf.moduleId = moduleId;
        wf.uid = call.userId;
        wf.title = Call.str(param, "title");
        wf.content = content;
        wf.attachment = State.array(param, "attachment");
        wf.createTime = now;
        wf.timestamp = now;
        long associateId = num(param, "associateId");
        WorkflowState.Workflow pre = ws.workflows.get(associateId);
        if (pre != null && pre.relates(call.userId)) {
            wf.preorder = associate(pre);
            JsonObject post = associate(wf);
            pre.postorder.add(post);
            pre.timestamp = now;
        }
        WorkflowState.Event first = ws.newEvent(wf, 0, 1, call.userId, "", now);
        // The app builds a workflow's form from its events' snapshots, the first one holding it whole.
        first.snapshot = new JsonObject();
        first.snapshot.add("content", content);
        first.snapshot.add("attachment", wf.attachment);
        for (String uid : to) {
            first.targets.add(new WorkflowState.Target(uid, 0, 0, now));
        }
        wf.delivered.add(call.userId);
        ws.workflows.put(wf.id, wf);
        List<WorkflowState.Event> added = new ArrayList<>();
        added.add(first);
        return Reply.ok(answer(wf, added, now));
    }

    private static long num(JsonObject o, String key) {
        String v = Call.str(o, key);
        return v == null ? 0 : Long.parseLong(v);
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The ids given, when there are some and each is a member of the corp; else null. */
    private static List<String> members(Call call, String corpId, JsonElement ids) {
        State.Corp corp = call.state.corps.get(corpId);
        List<String> list = new ArrayList<>();
        if (ids == null || !ids.isJsonArray() || corp == null) {
            return null;
        }
        for (JsonElement e : ids.getAsJsonArray()) {
            if (!corp.staff.containsKey(e.getAsString())) {
                return null;
            }
            if (!list.contains(e.getAsString())) {
                list.add(e.getAsString());
            }
        }
        return list.isEmpty() ? null : list;
    }

    private static JsonObject associate(WorkflowState.Workflow wf) {
        JsonObject o = new JsonObject();
        o.addProperty("id", wf.id);
        o.addProperty("moduleId", wf.moduleId);
        o.addProperty("type", String.valueOf(wf.moduleId));
        o.addProperty("summary", wf.title);
        return o;
    }

    /** WorkFlowResponse's data: {id, timestamp, checksum, events}. */
    private static JsonObject answer(WorkflowState.Workflow wf, List<WorkflowState.Event> added, long now) {
        JsonObject data = new JsonObject();
        data.addProperty("id", wf.id);
        data.addProperty("timestamp", now);
        data.addProperty("checksum", wf.checksum());
        JsonArray events = new JsonArray();
        for (WorkflowState.Event e : added) {
            events.add(event(wf, e));
        }
        data.add("events", events);
        return data;
    }

    static JsonObject event(WorkflowState.Workflow wf, WorkflowState.Event e) {
        JsonObject o = new JsonObject();
        o.addProperty("wfId", wf.id);
        o.addProperty("id", e.id);
        o.addProperty("parentId", e.parentId);
        o.addProperty("type", e.type);
        o.addProperty("uid", e.uid);
        o.addProperty("content", e.content);
        o.addProperty("createtime", e.createtime);
        o.addProperty("latestModifyTime", e.latestModifyTime);
        JsonArray targets = new JsonArray();
        for (WorkflowState.Target t : e.targets) {
            JsonObject to = new JsonObject();
            to.addProperty("uid", t.uid);
            to.addProperty("isEnd", t.isEnd);
            to.addProperty("state", t.state);
            to.addProperty("timestamp", t.timestamp);
            targets.add(to);
        }
        o.add("targetInfo", targets);
        if (e.snapshot != null) {
            o.add("snapshot", e.snapshot);
        }
        return o;
    }

    /** The workflow's own fields, as workflow2 and the fetch by id send them. */
    private static JsonObject workflow(WorkflowState.Workflow wf, String preorderKey) {
        JsonObject o = new JsonObject();
        o.addProperty("id", wf.id);
        o.addProperty("moduleId", wf.moduleId);
        o.addProperty("corpId", wf.corpId);
        o.addProperty("uid", wf.uid);
        o.addProperty("title", wf.title);
        o.add("content", wf.content);
        o.addProperty("state", wf.state);
        o.addProperty("createTime", wf.createTime);
        o.addProperty("timestamp", wf.timestamp);
        o.addProperty("checksum", wf.checksum());
        if (wf.cancelContent != null) {
            o.addProperty("cancelContent", wf.cancelContent);
        }
        o.add("attachment", wf.attachment);
        JsonArray observers = new JsonArray();
        for (String uid : wf.observers) {
            observers.add(uid);
        }
        o.add("observers", observers);
        if (wf.preorder != null) {
            o.add(preorderKey, wf.preorder);
        }
        o.add("postorder", wf.postorder);
        return o;
    }

    // ---- the message receive's workflow sections ----

    /**
     * Adds what me's sync brings: the modules of their corps (on a first sync), the statistics
     * modules of the corps they manage (every sync: the app clears the flags of those not
     * listed), the workflows and events changed after since, and their observer changes.
     */
    static void sync(Call call, String me, long since, JsonObject data) {
        WorkflowState ws = WorkflowState.of(call.state);
        boolean full = since == 0;
        JsonArray modules = new JsonArray();
        JsonArray statistics = new JsonArray();
        for (State.Corp c : call.state.corpsOf(me)) {
            List<JsonObject> list = ws.modules.get(c.id());
            if (list == null) {
                continue;
            }
            if (full) {
                JsonArray ms = new JsonArray();
                for (JsonObject m : list) {
                    JsonObject out = m.deepCopy();
                    out.remove("summaries");
                    out.addProperty("baseUrl", call.server.root() + "api/workflow");
                    ms.add(out);
                }
                JsonObject o = new JsonObject();
                o.addProperty("corpId", c.id());
                o.add("modules", ms);
                modules.add(o);
            }
            if ((c.staff.get(me).info.get("roles").getAsInt() & 2) == 2) {
                JsonArray ids = new JsonArray();
                for (JsonObject m : list) {
                    if (State.array(m, "summaries").size() > 0) {
                        ids.add(m.get("id").getAsLong());
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("corpId", c.id());
                o.add("modules", ids);
                statistics.add(o);
            }
        }
        JsonArray workflows = new JsonArray();
        JsonArray events = new JsonArray();
        for (WorkflowState.Workflow wf : ws.workflows.values()) {
            if (!wf.relates(me)) {
                continue;
            }
            // The first time a user is sent a workflow it goes whole, with all its events.
            boolean whole = full || !wf.delivered.contains(me);
            if (whole || wf.timestamp > since) {
                JsonObject o = workflow(wf, "preorder");
                o.addProperty("role", wf.role(me));
                o.addProperty("opCode", whole ? 0 : 1);
                wf.delivered.add(me);
                workflows.add(o);
            }
            for (WorkflowState.Event e : wf.events) {
                if (whole || e.latestModifyTime > since) {
                    events.add(event(wf, e));
                }
            }
        }
        JsonArray observerEvents = new JsonArray();
        for (WorkflowState.ObserverEvent oe : ws.observerEvents) {
            if (oe.uid.equals(me) && oe.time > since) {
                JsonObject o = new JsonObject();
                o.addProperty("wfId", oe.wfId);
                o.addProperty("eventType", oe.eventType);
                observerEvents.add(o);
            }
        }
        if (modules.size() > 0) {
            data.add("workflowModule", modules);
        }
        data.add("staticModules", statistics);
        data.add("workflow2", workflows);
        data.add("workflowEvent2", events);
        data.add("workflowObserverEvent", observerEvents);
    }

    // ---- fetch, observers ----

    /** {id: [workflow ids]}: those the caller may see, whole, with all their events. */
    private Reply get(Call call) {
        WorkflowState ws = WorkflowState.of(call.state);
        JsonArray list = new JsonArray();
        for (JsonElement id : State.array(call.body, "id")) {
            WorkflowState.Workflow wf = ws.workflows.get(id.getAsLong());
            if (wf == null || !wf.relates(call.userId)) {
                continue;
            }
            JsonObject o = workflow(wf, "preOrder");
            JsonArray events = new JsonArray();
            for (WorkflowState.Event e : wf.events) {
                events.add(event(wf, e));
            }
            o.add("events", events);
            wf.delivered.add(call.userId);
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** {type 1 add, 0 remove; wfId; uids}. Anyone concerned may add observers; only the creator removes. */
    private Reply observe(Call call) {
        WorkflowState ws = WorkflowState.of(call.state);
        String wfId = call.str("wfId");
        WorkflowState.Workflow wf = wfId == null ? null : ws.workflows.get(Long.parseLong(wfId));
        if (wf == null || !wf.relates(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_workflow");
        }
        int type = (int) call.num("type", -1);
        if (type == 0 && !wf.uid.equals(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_creator");
        }
        if (type == 1 && members(call, wf.corpId, call.body.get("uids")) == null) {
            return Reply.error(Reply.ILLEGAL, "not_in_corp");
        }
        long now = call.state.tick();
        for (JsonElement e : State.array(call.body, "uids")) {
            String uid = e.getAsString();
            boolean changed = type == 1 ? wf.observers.add(uid) : type == 0 && wf.observers.remove(uid);
            if (changed) {
                ws.observerEvents.add(new WorkflowState.ObserverEvent(uid, wf.id, type, now));
            }
        }
        wf.timestamp = now;
        return Reply.ok();
    }

    // ---- search and statistics ----

    /**
     * The workflows the caller may see that match the body's filters, any of which may be
     * missing: corpId, moduleId (0 or -1 all), my 1 (created by the caller), key (in the title or a form
     * value), operator (staff who sent or received an event), st/et (created in [st, et)), uid
     * (the creator).
     */
    private static List<WorkflowState.Workflow> find(Call call) {
        String corpId = call.str("corpId");
        long moduleId = call.body.has("moduleId") ? Long.parseLong(call.str("moduleId")) : 0;
        String key = call.str("key");
        String uid = call.str("uid");
        long st = call.num("st", 0);
        long et = call.num("et", Long.MAX_VALUE);
        List<String> operators = new ArrayList<>();
        for (JsonElement e : State.array(call.body, "operator")) {
            operators.add(e.getAsString());
        }
        List<WorkflowState.Workflow> found = new ArrayList<>();
        for (WorkflowState.Workflow wf : WorkflowState.of(call.state).workflows.values()) {
            if (!wf.relates(call.userId) || (corpId != null && !corpId.equals(wf.corpId))
                    || (moduleId > 0 && wf.moduleId != moduleId)
                    || (call.num("my", 0) == 1 && !wf.uid.equals(call.userId))
                    || (uid != null && !uid.equals(wf.uid))
                    || wf.createTime < st || wf.createTime >= et) {
                continue;
            }
            if (key != null && !key.isEmpty() && !(wf.title != null && wf.title.contains(key))
                    && !String.valueOf(wf.values().values()).contains(key)) {
                continue;
            }
            boolean byOperator = operators.isEmpty();
            for (WorkflowState.Event e : wf.events) {
                for (String op : operators) {
                    byOperator |= e.uid.equals(op) && e.parentId != 0 || e.target(op) != null;
                }
            }
            if (byOperator) {
                found.add(wf);
            }
        }
        return found;
    }

    /** [{uid, count}]: the workflows found, counted by creator. */
    private Reply search(Call call) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (WorkflowState.Workflow wf : find(call)) {
            Integer n = counts.get(wf.uid);
            counts.put(wf.uid, n == null ? 1 : n + 1);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", Long.parseLong(e.getKey()));
            o.addProperty("count", e.getValue());
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** [{id, type (the module), uid, title, createtime, content}] of the workflows found. */
    private Reply searchDetail(Call call) {
        return Reply.ok(details(find(call)));
    }

    private static JsonArray details(List<WorkflowState.Workflow> found) {
        JsonArray list = new JsonArray();
        for (WorkflowState.Workflow wf : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", wf.id);
            o.addProperty("type", wf.moduleId);
            o.addProperty("uid", wf.uid);
            o.addProperty("title", wf.title);
            o.addProperty("createtime", wf.createTime);
            JsonArray content = new JsonArray();
            for (Map.Entry<String, String> v : wf.values().entrySet()) {
                JsonObject kv = new JsonObject();
                kv.addProperty("key", v.getKey());
                kv.addProperty("value", v.getValue());
                content.add(kv);
            }
            o.add("content", content);
            list.add(o);
        }
        return list;
    }

    /**
     * {type 1: the module's summaries; 2: per creator, the count of the module's workflows created
     * in [startTime, endTime) and the sums of the summary's keys; 3: those of one creator (uid)}.
     * Only for managers of the corp (roles bit 2), on modules that have summaries.
     */
    private Reply statistics(Call call) {
        String corpId = call.str("corpId");
        State.Corp corp = call.state.corps.get(corpId);
        State.Member member = corp == null ? null : corp.staff.get(call.userId);
        String moduleId = call.str("moduleId");
        JsonObject module = moduleId == null ? null : WorkflowState.of(call.state).module(corpId, Long.parseLong(moduleId));
        if (member == null || (member.info.get("roles").getAsInt() & 2) != 2 || module == null
                || State.array(module, "summaries").size() == 0) {
            return Reply.error(Reply.ILLEGAL, "no_statistics");
        }
        int type = (int) call.num("type", 0);
        if (type == 1) {
            JsonArray list = new JsonArray();
            for (JsonElement s : State.array(module, "summaries")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Call.str(s.getAsJsonObject(), "id"));
                o.addProperty("title", Call.str(s.getAsJsonObject(), "title"));
                list.add(o);
            }
            return Reply.ok(list);
        }
        JsonObject summary = null;
        for (JsonElement s : State.array(module, "summaries")) {
            if (Call.str(s.getAsJsonObject(), "id").equals(call.str("summaryId"))) {
                summary = s.getAsJsonObject();
            }
        }
        if (summary == null) {
            return Reply.error(Reply.ILLEGAL, "no_such_summary");
        }
        long st = call.num("startTime", 0);
        long et = call.num("endTime", Long.MAX_VALUE);
        String uid = call.str("uid");
        List<WorkflowState.Workflow> found = new ArrayList<>();
        for (WorkflowState.Workflow wf : WorkflowState.of(call.state).workflows.values()) {
            if (wf.corpId.equals(corpId) && wf.moduleId == Long.parseLong(moduleId)
                    && wf.createTime >= st && wf.createTime < et && (type != 3 || wf.uid.equals(uid))) {
                found.add(wf);
            }
        }
        if (type == 3) {
            return Reply.ok(details(found));
        }
        Map<String, List<WorkflowState.Workflow>> byStaff = new LinkedHashMap<>();
        for (WorkflowState.Workflow wf : found) {
            if (!byStaff.containsKey(wf.uid)) {
                byStaff.put(wf.uid, new ArrayList<WorkflowState.Workflow>());
            }
            byStaff.get(wf.uid).add(wf);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<WorkflowState.Workflow>> e : byStaff.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", e.getKey());
            o.addProperty("count", e.getValue().size());
            JsonArray sums = new JsonArray();
            for (JsonElement k : State.array(summary, "keys")) {
                double sum = 0;
                for (WorkflowState.Workflow wf : e.getValue()) {
                    try {
                        sum += Double.parseDouble(wf.values().get(k.getAsString()));
                    } catch (RuntimeException notANumber) {
                        // an empty or non-numeric value adds nothing
                    }
                }
                JsonObject kv = new JsonObject();
                kv.addProperty("key", k.getAsString());
                kv.addProperty("value", sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum));
                sums.add(kv);
            }
            o.add("details", sums);
            list.add(o);
        }
        return Reply.ok(list);
    }

    // ---- remote form values, printing ----

    /**
     * {corpId, moduleId, form: [{key, value}]}: for each item of the module (a workflow module or a
     * work log form) whose remote keys are all given and name a staff member of the corp, that
     * member's phone, as ["phone"].
     */
    private Reply formRemote(Call call) {
        String corpId = call.str("corpId");
        JsonObject module = WorkflowState.of(call.state).module(corpId, call.num("moduleId", 0));
        // a work log form (PanelState), whose remote items point here too, holds its items itself
        JsonObject form = module != null ? module.getAsJsonObject("module")
                : PanelState.of(call.state).module(call.num("moduleId", 0), corpId);
        State.Corp corp = call.state.corps.get(corpId);
        if (form == null || corp == null || !corp.staff.containsKey(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_module");
        }
        Map<String, String> given = new LinkedHashMap<>();
        for (JsonElement e : State.array(call.body, "form")) {
            // The app sends each value as the JSON text the item holds.
            given.put(Call.str(e.getAsJsonObject(), "key"), Call.str(e.getAsJsonObject(), "value"));
        }
        JsonArray answer = new JsonArray();
        for (JsonElement item : State.array(form, "form")) {
            JsonObject it = item.getAsJsonObject();
            JsonArray need = State.array(it, "remoteNeedKeys");
            if (Call.str(it, "remoteUrl") == null || need.size() != 1) {
                continue;
            }
            String name = given.get(need.get(0).getAsString());
            for (State.Member m : corp.staff.values()) {
                State.User u = call.state.users.get(m.userId);
                if (u != null && name != null && name.equals(Call.str(u.info, "name"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("key", Call.str(it, "key"));
                    JsonArray value = new JsonArray();
                    value.add(Call.str(u.info, "phone"));
                    o.add("value", value);
                    answer.add(o);
                }
            }
        }
        return Reply.ok(answer);
    }

    /** {type 2, id, qrCode}: prints the workflow on the PC page whose code was scanned. */
    private Reply print(Call call) {
        WorkflowState ws = WorkflowState.of(call.state);
        String qr = call.str("qrCode");
        String code = qr == null ? null : qr.substring(qr.lastIndexOf('/') + 1);
        WorkflowState.PrintCode pc = code == null ? null : ws.printCodes.get(code);
        if (pc == null) {
            return Reply.error(CODE_INVALID, "code_invalid");
        }
        if (pc.uid != null && !pc.uid.equals(call.userId)) {
            return Reply.error(CODE_USED_BY_OTHER, "code_used");
        }
        WorkflowState.Workflow wf = ws.workflows.get(call.num("id", 0));
        if (wf == null || !wf.relates(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_such_workflow");
        }
        pc.uid = call.userId;
        pc.workflowId = wf.id;
        return Reply.ok();
    }

    /**
     * web/innerprint/<code>: scanned by the app to print (header x-scan-action: 2) a redirect to
     * qiv://client/print/<code>; to any other reader a page saying to scan it with the app.
     */
    private void printCode(StubServer server, HttpExchange ex, String path) throws Exception {
        String code = path.startsWith(PRINT_CODE + "/") ? path.substring(PRINT_CODE.length() + 1) : "";
        boolean known;
        synchronized (server.state()) {
            known = WorkflowState.of(server.state()).printCodes.containsKey(code);
        }
        if (known && "2".equals(ex.getRequestHeaders().getFirst("x-scan-action"))) {
            server.log(ex.getRequestMethod() + " " + path + " -> 302 (scanned)");
            ex.getResponseHeaders().set("Location", "qiv://client/print/" + code);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        server.log(ex.getRequestMethod() + " " + path + " -> " + (known ? 200 : 404));
        StubServer.send(ex, known ? 200 : 404, "text/html", "HEAD".equals(ex.getRequestMethod()) ? ""
                : "<html><body><p>" + (known ? "请用企微扫描此二维码打印" : "二维码已失效") + "</p></body></html>");
    }

    /** The PC's page: a new code to scan, or (?code=) the workflow printed with it. */
    private String printPage(StubServer server, String query) {
        synchronized (server.state()) {
            return printPage(WorkflowState.of(server.state()), server.root(), query);
        }
    }

    private static String printPage(WorkflowState ws, String root, String query) {
        if (query == null || !query.startsWith("code=")) {
            String code = ws.newPrintCode();
            return "<html><body><p>扫码打印</p><p id=\"code\">" + root + PRINT_CODE + "/" + code
                    + "</p></body></html>";
        }
        WorkflowState.PrintCode pc = ws.printCodes.get(query.substring(5));
        if (pc == null) {
            return null;
        }
        WorkflowState.Workflow wf = ws.workflows.get(pc.workflowId);
        if (wf == null) {
            return "<html><body><p>等待扫码</p></body></html>";
        }
        StringBuilder sb = new StringBuilder("<html><body><h1>").append(wf.title).append("</h1>");
        for (Map.Entry<String, String> v : wf.values().entrySet()) {
            sb.append("<p>").append(v.getKey()).append(": ").append(v.getValue()).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }
}
