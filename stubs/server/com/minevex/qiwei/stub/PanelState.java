// Part of the server stand-in (the app's server cannot be had): the dynamic panels of each corp
// (seed "dynamicPanels"), the work log forms they open (seed "worklogModules") and what is
// submitted to them: work logs (panel/save) and sign-ins (qiandao/save). A submission counts for
// its day (the period start it was written for; a sign-in for its time) and is received by the
// panel's statisticians and by everyone sharing a group with its author. Times are ms.
package com.minevex.qiwei.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PanelState {

    /** One submission: a work log (content: form and attachments) or a sign-in (location). */
    public static final class Data {
        public long id;
        public long panelId;
        public long moduleId;
        public String corpId;
        public String staffId;
        public long timestamp;
        public long start;
        public long end;
        public JsonObject content;
        public JsonObject location;

        /** The time it counts for. */
        public long day() {
            return start > 0 ? start : timestamp;
        }
    }

    public final List<JsonObject> panels = new ArrayList<>();
    public final List<JsonObject> modules = new ArrayList<>();
    public final List<Data> data = new ArrayList<>();
    /** panelId/corpId → when the panel (or a form of its corp) last changed. */
    private final Map<String, Long> changed = new HashMap<>();
    private long nextId = 1;

    private PanelState(State state) {
        long now = state.tick();
        for (JsonElement e : State.array(state.seed(), "dynamicPanels")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            panels.add(p);
            changed.put(key(p.get("panelId").getAsLong(), Call.str(p, "corpId")), now);
        }
        for (JsonElement e : State.array(state.seed(), "worklogModules")) {
            modules.add(e.getAsJsonObject().deepCopy());
        }
    }

    public static PanelState of(State state) {
        return state.part(PanelState.class, () -> new PanelState(state));
    }

    private static String key(long panelId, String corpId) {
        return panelId + "/" + corpId;
    }

    public JsonObject panel(long panelId, String corpId) {
        for (JsonObject p : panels) {
            if (p.get("panelId").getAsLong() == panelId && corpId != null && corpId.equals(Call.str(p, "corpId"))) {
                return p;
            }
        }
        return null;
    }

    public JsonObject module(long moduleId, String corpId) {
        for (JsonObject m : modules) {
            if (m.get("moduleId").getAsLong() == moduleId && corpId != null && corpId.equals(Call.str(m, "corpId"))) {
                return m;
            }
        }
        return null;
    }

    /** The corp's sign-in panel (its first page is the sign-in map), or null. */
    public JsonObject signPanel(String corpId) {
        for (JsonObject p : panels) {
            if (corpId != null && corpId.equals(Call.str(p, "corpId"))
                    && String.valueOf(Call.str(p, "firstPageUrl")).startsWith("qiv://dp/web/sign")) {
                return p;
            }
        }
        return null;
    }

    /** Marks a panel as changed (e.g. its title), so the next sync has its corp fetch it again. */
    public void touch(State state, long panelId, String corpId) {
        changed.put(key(panelId, corpId), state.tick());
    }

    public long changedAt(long panelId, String corpId) {
        Long t = changed.get(key(panelId, corpId));
        return t == null ? 0 : t;
    }

    public Data add(State state, long panelId, long moduleId, String corpId, String staffId, long start, long end) {
        Data d = new Data();
        d.id = nextId++;
        d.panelId = panelId;
        d.moduleId = moduleId;
        d.corpId = corpId;
        d.staffId = staffId;
        d.timestamp = state.tick();
        d.start = start;
        d.end = end;
        data.add(d);
        return d;
    }

    public Data data(long id) {
        for (Data d : data) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** The submissions to a panel of a corp counted for [start, end]; staffId null for everyone's. */
    public List<Data> counted(long panelId, String corpId, String staffId, long start, long end) {
        List<Data> list = new ArrayList<>();
        for (Data d : data) {
            if (d.panelId == panelId && d.corpId.equals(corpId) && (staffId == null || staffId.equals(d.staffId))
                    && d.day() >= start && d.day() <= end) {
                list.add(d);
            }
        }
        return list;
    }

    /** True when viewer receives what author submits to the panel: a statistician or a group mate. */
    public boolean receives(State state, JsonObject panel, String viewer, String author) {
        if (viewer.equals(author)) {
            return false;
        }
        for (JsonElement e : State.array(panel, "statisticians")) {
            if (viewer.equals(e.getAsString())) {
                return true;
            }
        }
        State.Corp corp = state.corps.get(Call.str(panel, "corpId"));
        for (State.Group g : corp.groups.values()) {
            boolean hasViewer = false;
            boolean hasAuthor = false;
            for (JsonElement s : State.array(g.info, "staffs")) {
                String id = Call.str(s.getAsJsonObject(), "id");
                hasViewer |= viewer.equals(id);
                hasAuthor |= author.equals(id);
            }
            if (hasViewer && hasAuthor) {
                return true;
            }
        }
        return false;
    }
}
