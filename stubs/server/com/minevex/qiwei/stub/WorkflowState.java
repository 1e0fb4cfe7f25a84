// Part of the server stand-in (the app's server cannot be had): the workflows (approvals). Each
// corp's workflow modules come from the seed's "workflowModules"; the workflows made from them,
// their events (a tree: type 1 sends to targets who must act, 2 a reply that keeps the to-do,
// 0 agree, 5 agree and end, 6 reject) and the PC print codes are kept here. Times are ms.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WorkflowState {

    /** One receiver of an event; isEnd 0 while they still have to act. */
    public static final class Target {
        public final String uid;
        public int isEnd;
        public int state;
        public long timestamp;

        Target(String uid, int isEnd, int state, long timestamp) {
            this.uid = uid;
            this.isEnd = isEnd;
            this.state = state;
            this.timestamp = timestamp;
        }
    }

    public static final class Event {
        public long id;
        public long parentId;
        public int type;
        public String uid;
        public String content;
        public long createtime;
        public long latestModifyTime;
        public final List<Target> targets = new ArrayList<>();
        public JsonObject snapshot;

        public Target target(String uid) {
            for (Target t : targets) {
                if (t.uid.equals(uid)) {
                    return t;
                }
            }
            return null;
        }
    }

    public static final class Workflow {
        public long id;
        public String corpId;
        public long moduleId;
        public String uid;
        public String title;
        public JsonArray content;
        public JsonArray attachment;
        /** 0 in progress, 1 agreed, 2 cancelled, 5 ended, 6 rejected. */
        public int state;
        public long createTime;
        public long timestamp;
        public String cancelContent;
        public final Set<String> observers = new LinkedHashSet<>();
        public JsonObject preorder;
        public final JsonArray postorder = new JsonArray();
        public final List<Event> events = new ArrayList<>();
        /** Users whose app already holds the whole workflow (a sync then sends only its state). */
        final Set<String> delivered = new HashSet<>();

        public Event event(long eventId) {
            for (Event e : events) {
                if (e.id == eventId) {
                    return e;
                }
            }
            return null;
        }

        /** The creator, an author or receiver of an event, or an observer. */
        public boolean relates(String userId) {
            if (uid.equals(userId) || observers.contains(userId)) {
                return true;
            }
            for (Event e : events) {
                if (e.uid.equals(userId) || e.target(userId) != null) {
                    return true;
                }
            }
            return false;
        }

        /** The app's role bits: 2 creator or participant, 1 observer. */
        public int role(String userId) {
            int role = observers.contains(userId) ? 1 : 0;
            if (uid.equals(userId)) {
                role |= 2;
            }
            for (Event e : events) {
                if (e.uid.equals(userId) || e.target(userId) != null) {
                    role |= 2;
                }
            }
            return role;
        }

        public boolean anyOpen() {
            for (Event e : events) {
                for (Target t : e.targets) {
                    if (t.isEnd == 0) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The form as it stands: the submitted values (the first event's snapshot), each replaced
         * by the last later snapshot that changed it (as the app merges them).
         */
        public Map<String, String> values() {
            Map<String, String> values = new LinkedHashMap<>();
            for (JsonElement e : content) {
                values.put(Call.str(e.getAsJsonObject(), "key"), Call.str(e.getAsJsonObject(), "value"));
            }
            for (Event e : sortedEvents()) {
                if (e.snapshot != null) {
                    for (JsonElement c : State.array(e.snapshot, "content")) {
                        String key = Call.str(c.getAsJsonObject(), "key");
                        if (values.containsKey(key)) {
                            values.put(key, Call.str(c.getAsJsonObject(), "value"));
                        }
                    }
                }
            }
            return values;
        }

        List<Event> sortedEvents() {
            List<Event> sorted = new ArrayList<>(events);
            Collections.sort(sorted, new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    return Long.compare(a.id, b.id);
                }
            });
            return sorted;
        }

        /**
         * As the app computes it from its stored copy: md5 of id, state, then per event (by id)
         * its id and its targets' uid, isEnd, state and timestamp (by uid).
         */
        public String checksum() {
            StringBuilder sb = new StringBuilder().append(id).append(state);
            for (Event e : sortedEvents()) {
                sb.append(e.id);
                List<Target> targets = new ArrayList<>(e.targets);
                Collections.sort(targets, new Comparator<Target>() {
                    @Override
                    public int compare(Target a, Target b) {
                        return a.uid.compareTo(b.uid);
                    }
                });
                for (Target t : targets) {
                    sb.append(t.uid).append(t.isEnd).append(t.state).append(t.timestamp);
                }
            }
            return Wire.md5(sb.toString());
        }
    }

    /** A code a PC print page shows; bound to the user and workflow that printed with it. */
    public static final class PrintCode {
        public String uid;
        public long workflowId;
    }

    /** A change of observers for the next sync of the user concerned (eventType 1 added, 0 removed). */
    static final class ObserverEvent {
        final String uid;
        final long wfId;
        final int eventType;
        final long time;

        ObserverEvent(String uid, long wfId, int eventType, long time) {
            this.uid = uid;
            this.wfId = wfId;
            this.eventType = eventType;
            this.time = time;
        }
    }

    private final State state;
    /** corpId to its modules in wire form. */
    public final Map<String, List<JsonObject>> modules = new LinkedHashMap<>();
    public final Map<Long, Workflow> workflows = new LinkedHashMap<>();
    public final Map<String, PrintCode> printCodes = new LinkedHashMap<>();
    final List<ObserverEvent> observerEvents = new ArrayList<>();
    private long nextWorkflowId = 1000;
    private long nextEventId = 1;

    WorkflowState(State state) {
        this.state = state;
        for (JsonElement c : State.array(state.seed(), "workflowModules")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement m : State.array(c.getAsJsonObject(), "modules")) {
                list.add(m.getAsJsonObject().deepCopy());
            }
            modules.put(Call.str(c.getAsJsonObject(), "corpId"), list);
        }
    }

    public static WorkflowState of(State state) {
        return state.part(WorkflowState.class, () -> new WorkflowState(state));
    }

    public JsonObject module(String corpId, long moduleId) {
        List<JsonObject> list = modules.get(corpId);
        if (list != null) {
            for (JsonObject m : list) {
                if (m.get("id").getAsLong() == moduleId) {
                    return m;
                }
            }
        }
        return null;
    }

    long nextWorkflowId() {
        return ++nextWorkflowId;
    }

    Event newEvent(Workflow wf, long parentId, int type, String uid, String content, long now) {
        Event e = new Event();
        e.id = nextEventId++;
        e.parentId = parentId;
        e.type = type;
        e.uid = uid;
        e.content = content == null ? "" : content;
        e.createtime = now;
        e.latestModifyTime = now;
        wf.events.add(e);
        return e;
    }

    public String newPrintCode() {
        String code = Wire.md5(state.tick() + ":" + printCodes.size()).substring(0, 16);
        printCodes.put(code, new PrintCode());
        return code;
    }
}
