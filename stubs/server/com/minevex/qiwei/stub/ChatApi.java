// Part of the server stand-in (the app's server cannot be had): chat. Sending a message (text,
// picture, voice note, file) stores it in State.messages, from which every receiver's next message
// receive brings it (SyncApi); the group chat operations (create 11, rename 12, add 13, quit 15,
// powers 16, remove 17) change the chat groups kept here, which reach the members' next receive as
// grpResultList (the group as it now is), grpEventList (its notice lines) and grpKickList (for
// those removed). The history endpoints answer pages of what was sent, oldest first; the no-push
// endpoint keeps each user's muted sessions.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatApi implements Routes.Module {

    /** Local session ids of department chats and workflow discussions carry these offsets. */
    static final long DEPARTMENT_OFFSET = 40000000000L;
    static final long WORKFLOW_OFFSET = 50000000000L;
    /** Messages in one history page. */
    static final int HISTORY_PAGE = 15;
    /** A group operation on a group the caller is not in, or that does not exist. */
    static final int NOT_IN_GROUP = 1401;
    /** Powers changed by someone who did not create the group. */
    static final int NOT_CREATOR = 1402;

    /** A group chat: its wire form is the group result the app reads. */
    static final class Group {
        String sid;
        String corpId;
        String title;
        String from;
        int authorPower;
        long createtime;
        long updated;
        final List<String> attendees = new ArrayList<>();

        JsonObject wire() {
            JsonObject o = new JsonObject();
            o.addProperty("sid", sid);
            o.addProperty("corpId", corpId);
            o.addProperty("title", title);
            o.addProperty("from", from);
            o.addProperty("authorPower", authorPower);
            o.addProperty("createtime", createtime);
            JsonArray a = new JsonArray();
            for (String id : attendees) {
                a.add(Long.parseLong(id));
            }
            o.add("attendees", a);
            return o;
        }
    }

    /** A group's notice line, for the members then in it except the one who caused it. */
    static final class Event {
        String sid;
        String corpId;
        String content;
        long timestamp;
        String actor;
        final Set<String> members = new HashSet<>();
    }

    /** What the chat keeps beside State.messages. */
    static final class Chats {
        long nextGroupSid = 30000001L;
        final Map<String, Group> groups = new LinkedHashMap<>();
        final List<Event> events = new ArrayList<>();
        /** user id: (group sid: when they were removed). */
        final Map<String, Map<String, Long>> kicked = new HashMap<>();
        /** Messages to customers (one-to-one with a corp id): no staff's receive brings them. */
        final List<JsonObject> customerMessages = new ArrayList<>();
        /** user id: the session ids they muted. */
        final Map<String, Set<String>> noPush = new HashMap<>();
    }

    static Chats chats(State state) {
        return state.part(Chats.class, Chats::new);
    }

    /** True when the user turned the session's notifications off (for a push stand-in to skip it). */
    static boolean muted(State state, String userId, String sid) {
        Set<String> muted = chats(state).noPush.get(userId);
        return muted != null && muted.contains(sid);
    }

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.SendMessageUrl, true, this::send);
        routes.api(QiWei.StaffOldMessageHistoryUrl, true, this::staffHistory);
        routes.api(QiWei.GetCustomerMessageUrl, true, this::customerHistory);
        routes.api(QiWei.GetWorkFlowMessageUrl, true, this::workflowHistory);
        routes.api(QiWei.NoSessionPushUrl, true, this::noPush);
    }

    /**
     * One URL for a message ({to, corpId, type, chatType, grpType, content…}), a group chat
     * operation ({msgType, sid, corpId, title, to, targets, authorPower, needSaveMessage}) and the
     * older group chart call (an empty body).
     */
    private Reply send(Call call) {
        if (call.body.has("msgType")) {
            return groupOperation(call);
        }
        if (!call.body.has("type")) {
            return groupChart(call);
        }
        return message(call);
    }

    // ---- messages ----

    private Reply message(Call call) {
        State state = call.state;
        int type = (int) call.num("type", 0);
        int chatType = (int) call.num("chatType", 1);
        String to = call.str("to");
        String corpId = call.str("corpId");
        if (to == null || to.isEmpty()) {
            return Reply.error(Reply.ILLEGAL, "no_receiver");
        }
        JsonArray items = new JsonArray();
        if (call.body.get("content") != null && call.body.get("content").isJsonArray()) {
            items = call.body.getAsJsonArray("content");
        } else {
            JsonObject one = new JsonObject();
            one.addProperty("unique", call.str("suuid"));
            one.addProperty("content", call.str("content"));
            one.addProperty("localPath", call.str("localPath"));
            items.add(one);
        }
        long timestamp = state.tick();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            m.addProperty("chatType", chatType);
            m.addProperty("corpId", corpId == null || corpId.isEmpty() ? "0" : corpId);
            m.addProperty("groupId", 0);
            m.addProperty("workflowId", 0);
            JsonObject info = new JsonObject();
            info.addProperty("from", call.userId);
            info.addProperty("timestamp", timestamp);
            info.addProperty("unique", Call.str(item, "unique"));
            info.addProperty("channel", 0);
            fillContent(state, type % 30, item, call.num("length", 0), info);
            m.add("info", info);
            if (chatType == 11) {
                Group g = chats(state).groups.get(to);
                if (g == null || !g.attendees.contains(call.userId)) {
                    return Reply.error(NOT_IN_GROUP, "not_in_group");
                }
                m.add("members", ids(g.attendees));
                m.addProperty("sid", to);
            } else if (chatType == 12) {
                State.Group department = department(state, corpId, Long.parseLong(to));
                if (department == null) {
                    return Reply.error(Reply.ILLEGAL, "no_department");
                }
                JsonArray members = new JsonArray();
                for (JsonElement s : State.array(department.info, "staffs")) {
                    members.add(s.getAsJsonObject().get("id").getAsString());
                }
                m.add("members", members);
                m.addProperty("groupId", Long.parseLong(to));
                m.addProperty("sid", String.valueOf(DEPARTMENT_OFFSET + Long.parseLong(to)));
            } else if (chatType == 13) {
                // A workflow's discussion goes to everyone the workflow concerns, who have it.
                WorkflowState.Workflow wf = WorkflowState.of(state).workflows.get(Long.parseLong(to));
                if (wf == null || !wf.relates(call.userId)) {
                    return Reply.error(Reply.ILLEGAL, "no_workflow");
                }
                List<String> members = new ArrayList<>();
                for (String id : state.users.keySet()) {
                    if (wf.relates(id)) {
                        members.add(id);
                    }
                }
                m.add("members", ids(members));
                m.addProperty("corpId", wf.corpId);
                m.addProperty("workflowId", Long.parseLong(to));
                m.addProperty("sid", String.valueOf(WORKFLOW_OFFSET + Long.parseLong(to)));
            } else if (corpId != null && !corpId.isEmpty()) {
                m.addProperty("to", to);
                chats(state).customerMessages.add(m);
                continue;
            } else {
                m.addProperty("to", to);
            }
            state.messages.add(m);
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", timestamp);
        return Reply.ok(data);
    }

    /** The info keys the app's sync reads for each kind: 1 text, 2 picture, 3 voice note, 5 file. */
    private static void fillContent(State state, int kind, JsonObject item, long length, JsonObject info) {
        String content = Call.str(item, "content");
        String url = Call.str(item, "url");
        if (kind == 1) {
            info.addProperty("content", content == null ? "" : content);
        } else if (kind == 2) {
            byte[] bytes = uploaded(state, url);
            info.addProperty("url", url);
            info.addProperty("thumb", bytes == null ? "" : Base64.getEncoder().encodeToString(bytes));
        } else if (kind == 3) {
            byte[] bytes = uploaded(state, content);
            info.addProperty("url", content);
            info.addProperty("length", length);
            info.addProperty("data", bytes == null ? "" : Base64.getEncoder().encodeToString(bytes));
        } else if (kind == 5) {
            byte[] bytes = uploaded(state, url);
            info.addProperty("url", url);
            info.addProperty("fileName", Call.str(item, "localPath"));
            info.addProperty("fileSize", String.valueOf(bytes == null ? 0 : bytes.length));
        }
    }

    /** The bytes of a file uploaded to the stand-in (kept by CircleApi), by its address; null when unknown. */
    private static byte[] uploaded(State state, String url) {
        if (url == null) {
            return null;
        }
        try {
            String name = URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
            return CircleApi.circle(state).files.get(name);
        } catch (Exception e) {
            return null;
        }
    }

    private static State.Group department(State state, String corpId, long groupId) {
        State.Corp corp = state.corps.get(corpId);
        return corp == null ? null : corp.groups.get(groupId);
    }

    private static JsonArray ids(List<String> list) {
        JsonArray a = new JsonArray();
        for (String id : list) {
            a.add(id);
        }
        return a;
    }

    // ---- history ----

    /** {sid, type (1 a staff's chat, 3 a group's, 4 a department's), timestamp (0: the latest)}. */
    private Reply staffHistory(Call call) {
        final String sid = call.str("sid");
        final String me = call.userId;
        int type = (int) call.num("type", 1);
        List<JsonObject> chat = new ArrayList<>();
        for (JsonObject m : call.state.messages) {
            int chatType = m.get("chatType").getAsInt();
            String from = Call.str(m.getAsJsonObject("info"), "from");
            boolean match;
            if (type == 3) {
                match = chatType == 11 && sid.equals(Call.str(m, "sid"));
            } else if (type == 4) {
                long groupId = Long.parseLong(sid);
                if (groupId > DEPARTMENT_OFFSET) {
                    groupId -= DEPARTMENT_OFFSET;
                }
                match = chatType == 12 && m.get("groupId").getAsLong() == groupId;
            } else {
                String to = Call.str(m, "to");
                match = chatType == 1 && "0".equals(Call.str(m, "corpId"))
                        && ((me.equals(from) && sid.equals(to)) || (sid.equals(from) && me.equals(to)));
            }
            if (match) {
                chat.add(m);
            }
        }
        return Reply.ok(page(chat, call.num("timestamp", 0), type == 1 ? sid : null));
    }

    /** {sid: the customer, timestamp}. */
    private Reply customerHistory(Call call) {
        String sid = call.str("sid");
        List<JsonObject> chat = new ArrayList<>();
        for (JsonObject m : chats(call.state).customerMessages) {
            String from = Call.str(m.getAsJsonObject("info"), "from");
            if (sid.equals(Call.str(m, "to")) || sid.equals(from)) {
                chat.add(m);
            }
        }
        return Reply.ok(page(chat, call.num("timestamp", 0), sid));
    }

    /** {workflowId, timestamp}. */
    private Reply workflowHistory(Call call) {
        long workflowId = call.num("workflowId", 0);
        List<JsonObject> chat = new ArrayList<>();
        for (JsonObject m : call.state.messages) {
            if (m.get("chatType").getAsInt() == 13 && m.get("workflowId").getAsLong() == workflowId) {
                chat.add(m);
            }
        }
        return Reply.ok(page(chat, call.num("timestamp", 0), null));
    }

    /**
     * The last HISTORY_PAGE messages before timestamp (all when 0), oldest first, in their wire
     * form; info.sid is the chat's (peer, when given) or the message's own.
     */
    private static JsonArray page(List<JsonObject> chat, long before, String peer) {
        List<JsonObject> earlier = new ArrayList<>();
        for (JsonObject m : chat) {
            if (before == 0 || m.getAsJsonObject("info").get("timestamp").getAsLong() < before) {
                earlier.add(m);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : earlier.subList(Math.max(0, earlier.size() - HISTORY_PAGE), earlier.size())) {
            JsonObject o = m.deepCopy();
            String sid = peer != null ? peer : Call.str(m, "sid");
            o.remove("to");
            o.remove("members");
            o.remove("sid");
            o.getAsJsonObject("info").addProperty("sid", sid);
            if (!o.getAsJsonObject("info").has("channel")) {
                // The history reader needs the channel the message came by (0: the app).
                o.getAsJsonObject("info").addProperty("channel", 0);
            }
            out.add(o);
        }
        return out;
    }

    // ---- mute ----

    /** {sid, type: 1 no push for the session, 2 push again}. */
    private Reply noPush(Call call) {
        String sid = call.str("sid");
        Set<String> muted = chats(call.state).noPush.get(call.userId);
        if (muted == null) {
            muted = new HashSet<>();
            chats(call.state).noPush.put(call.userId, muted);
        }
        if (call.num("type", 0) == 1) {
            muted.add(sid);
        } else {
            muted.remove(sid);
        }
        return Reply.ok();
    }

    // ---- group chats ----

    private Reply groupOperation(Call call) {
        State state = call.state;
        Chats chats = chats(state);
        int op = (int) call.num("msgType", 0);
        String me = call.userId;
        String myName = state.name(me);
        if (op == 11) {
            Group g = new Group();
            g.sid = String.valueOf(chats.nextGroupSid++);
            g.corpId = call.str("corpId");
            g.from = me;
            g.authorPower = (int) call.num("authorPower", 0);
            g.createtime = state.tick();
            List<String> names = new ArrayList<>();
            for (String id : uids(call)) {
                if (!g.attendees.contains(id)) {
                    g.attendees.add(id);
                    if (!id.equals(me)) {
                        names.add(state.name(id));
                    }
                }
            }
            if (!g.attendees.contains(me)) {
                g.attendees.add(0, me);
            }
            String title = call.str("title");
            g.title = title == null || title.isEmpty() ? myName + "、" + String.join("、", names) : title;
            chats.groups.put(g.sid, g);
            return groupAnswer(state, g, me, myName + "邀请" + String.join("、", names) + "加入了群聊");
        }
        Group g = chats.groups.get(call.str("sid"));
        if (g == null || !g.attendees.contains(me)) {
            return Reply.error(NOT_IN_GROUP, "not_in_group");
        }
        if (op == 12) {
            g.title = call.str("title");
            return groupAnswer(state, g, me, myName + "修改群名为\"" + g.title + "\"");
        } else if (op == 13) {
            List<String> names = new ArrayList<>();
            for (String id : uids(call)) {
                if (!g.attendees.contains(id)) {
                    g.attendees.add(id);
                    names.add(state.name(id));
                }
            }
            return groupAnswer(state, g, me, myName + "邀请" + String.join("、", names) + "加入了群聊");
        } else if (op == 15) {
            Reply reply = groupAnswer(state, g, me, myName + "退出了群聊");
            g.attendees.remove(me);
            return reply;
        } else if (op == 16) {
            if (!me.equals(g.from)) {
                return Reply.error(NOT_CREATOR, "not_creator");
            }
            g.authorPower = (int) call.num("authorPower", 0);
            g.updated = state.tick();
            return Reply.ok();
        } else if (op == 17) {
            if (!me.equals(g.from)) {
                return Reply.error(NOT_CREATOR, "not_creator");
            }
            List<String> names = new ArrayList<>();
            JsonElement targets = call.body.get("targets");
            for (JsonElement t : targets != null && targets.isJsonArray() ? targets.getAsJsonArray() : new JsonArray()) {
                String id = t.getAsString();
                if (g.attendees.remove(id)) {
                    names.add(state.name(id));
                    Map<String, Long> kicks = chats.kicked.get(id);
                    if (kicks == null) {
                        kicks = new HashMap<>();
                        chats.kicked.put(id, kicks);
                    }
                    kicks.put(g.sid, state.tick());
                }
            }
            return groupAnswer(state, g, me, myName + "将" + String.join("、", names) + "移出了群聊");
        }
        return Reply.error(Reply.ILLEGAL, "unknown_operation");
    }

    private static List<String> uids(Call call) {
        List<String> ids = new ArrayList<>();
        JsonElement to = call.body.get("to");
        for (JsonElement u : to != null && to.isJsonArray() ? to.getAsJsonArray() : new JsonArray()) {
            String uid = Call.str(u.getAsJsonObject(), "uid");
            if (uid != null) {
                ids.add(uid);
            }
        }
        return ids;
    }

    /**
     * The group changed: its notice goes to the members (and those it concerned) but the actor,
     * who stores it from this answer {grp, event}.
     */
    private static Reply groupAnswer(State state, Group g, String actor, String notice) {
        Event event = new Event();
        event.sid = g.sid;
        event.corpId = g.corpId;
        event.content = notice;
        event.timestamp = state.tick();
        event.actor = actor;
        event.members.addAll(g.attendees);
        for (Map.Entry<String, Map<String, Long>> k : chats(state).kicked.entrySet()) {
            if (k.getValue().containsKey(g.sid)) {
                event.members.add(k.getKey());
            }
        }
        chats(state).events.add(event);
        g.updated = event.timestamp;
        JsonObject e = new JsonObject();
        e.addProperty("message", notice);
        e.addProperty("timestamp", event.timestamp);
        JsonObject data = new JsonObject();
        data.add("grp", g.wire());
        data.add("event", e);
        return Reply.ok(data);
    }

    /** The group chart call carries nothing but the token: it answers the caller's latest group. */
    private Reply groupChart(Call call) {
        Group latest = null;
        for (Group g : chats(call.state).groups.values()) {
            if (g.attendees.contains(call.userId)) {
                latest = g;
            }
        }
        if (latest == null) {
            return Reply.ok();
        }
        JsonObject data = new JsonObject();
        data.add("grp", latest.wire());
        return Reply.ok(data);
    }

    /**
     * The message receive's group parts for me since the timestamp (everything when 0): the
     * groups I am in that changed, the notices I did not cause, and the groups I was removed from.
     */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        Chats chats = chats(state);
        JsonArray results = new JsonArray();
        for (Group g : chats.groups.values()) {
            if (g.attendees.contains(me) && (since == 0 || g.updated > since || g.createtime > since)) {
                results.add(g.wire());
            }
        }
        JsonArray events = new JsonArray();
        for (Event e : chats.events) {
            if (e.timestamp > since && e.members.contains(me) && !me.equals(e.actor)) {
                JsonObject o = new JsonObject();
                o.addProperty("sid", e.sid);
                o.addProperty("corpId", e.corpId);
                o.addProperty("content", e.content);
                o.addProperty("timestamp", e.timestamp);
                events.add(o);
            }
        }
        JsonArray kicks = new JsonArray();
        Map<String, Long> mine = chats.kicked.get(me);
        if (mine != null) {
            for (Map.Entry<String, Long> k : mine.entrySet()) {
                if (k.getValue() > since) {
                    JsonObject o = new JsonObject();
                    o.addProperty("sid", k.getKey());
                    kicks.add(o);
                }
            }
        }
        data.add("grpResultList", results);
        data.add("grpEventList", events);
        data.add("grpKickList", kicks);
    }
}
