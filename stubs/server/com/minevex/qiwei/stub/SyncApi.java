// Part of the server stand-in (the app's server cannot be had): message receive, the logged-in
// staff's sync, in the shape MessageReceiveResponseHandler reads: the corps they belong to
// (corpBind, corps), those corps' groups and staff (staffSync), and their chat messages (msgList,
// from which the app makes the sessions). A first sync (timestamp 0) brings everything; later ones
// bring what changed after the caller's timestamp, which is the "timestamp" of its last answer.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

final class SyncApi implements Routes.Module {

    /** Group opCode bits: 1 new or changed, 4 position, 8 members (the staffs list). */
    private static final int GROUP_ALL = 1 | 4 | 8;
    private static final String[] STAFF_USER_FIELDS = {"id", "name", "phone", "pinyin", "gender", "signature", "gravatar", "email"};

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.ReceiveMessageUrl, true, this::receive);
    }

    /** {token, timestamp, init}. */
    private Reply receive(Call call) {
        State state = call.state;
        String me = call.userId;
        long since = call.num("timestamp", 0);
        boolean full = since == 0;

        JsonArray corpBind = new JsonArray();
        JsonArray corps = new JsonArray();
        JsonArray contacts = new JsonArray();
        for (State.Corp c : state.corpsOf(me)) {
            State.Member mine = c.staff.get(me);
            JsonObject bind = new JsonObject();
            bind.addProperty("corpId", c.id());
            bind.add("roles", mine.info.get("roles"));
            bind.add("joinTime", mine.info.get("joinTime"));
            bind.addProperty("inactive", 0);
            bind.addProperty("qrCode", ContactApi.qrCode(call, c));
            corpBind.add(bind);
            if (full || c.updated > since || mine.updated > since) {
                JsonObject corp = c.info.deepCopy();
                corp.addProperty("members", c.staff.size());
                corps.add(corp);
            }
            // a corp joined since (or my place in it changed) comes whole
            JsonObject groupAndStaff = groupsAndStaff(state, c, since, full || mine.updated > since);
            if (groupAndStaff != null) {
                contacts.add(groupAndStaff);
            }
        }
        JsonObject staffSync = new JsonObject();
        staffSync.addProperty("starsOpCode", 0);
        staffSync.add("stars", new JsonArray());
        staffSync.add("data", contacts);

        JsonObject data = new JsonObject();
        data.addProperty("timestamp", state.tick());
        data.addProperty("latestReqtime", since);
        data.addProperty("init", 0);
        data.addProperty("reReceive", 0);
        data.add("corpBind", corpBind);
        data.add("corps", corps);
        data.add("staffSync", staffSync);
        data.add("grpResultList", new JsonArray());
        data.add("grpEventList", new JsonArray());
        data.add("grpKickList", new JsonArray());
        data.add("msgList", messages(state, me, since));
        WorkflowApi.sync(call, me, since, data);
        PanelApi.addToReceive(state, me, since, data);
        ChatApi.addToReceive(state, me, since, data);
        data.add("salary", SalaryData.since(state, me, since));
        CircleApi.addToReceive(state, me, since, data);
        MarketApi.addToReceive(state, me, since, data);
        JoinOffers.addToReceive(state, me, since, data);
        QuickReplies.addToReceive(state, me, since, data);
        SystemMails.addToReceive(state, me, since, data);
        PublicationApi.addToReceive(call.server, state, me, since, data);
        SettingsApi.addToReceive(state, me, data);
        return Reply.ok(data);
    }

    /**
     * One corp's groups and staff: all of them with dataType 0 (the app replaces the corp's
     * contacts) on a full sync, else only those changed after since (dataType 1), or null.
     */
    static JsonObject groupsAndStaff(State state, State.Corp c, long since, boolean full) {
        JsonArray groups = new JsonArray();
        for (State.Group g : c.groups.values()) {
            if (full || g.updated > since) {
                JsonObject group = g.info.deepCopy();
                group.addProperty("corpId", c.id());
                group.addProperty("opCode", GROUP_ALL);
                group.addProperty("members", State.array(g.info, "staffs").size());
                groups.add(group);
            }
        }
        JsonArray staffs = new JsonArray();
        for (State.Member m : c.staff.values()) {
            State.User u = state.users.get(m.userId);
            if (u != null && (full || m.updated > since || u.updated > since)) {
                JsonObject staff = new JsonObject();
                for (String f : STAFF_USER_FIELDS) {
                    if (u.info.has(f)) {
                        staff.add(f, u.info.get(f));
                    }
                }
                for (String f : m.info.keySet()) {
                    staff.add(f, m.info.get(f));
                }
                staff.addProperty("opCode", 1);
                staffs.add(staff);
            }
        }
        if (!full && groups.size() == 0 && staffs.size() == 0) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("dataType", full ? 0 : 1);
        o.addProperty("corpId", c.id());
        o.addProperty("groupCount", groups.size());
        o.add("groups", groups);
        o.addProperty("staffCount", staffs.size());
        o.add("staffs", staffs);
        return o;
    }

    /**
     * The messages me sent or received after since; those me sent only in a first sync (since 0),
     * as their phone stored them when sending them. A message names its receivers by "to" (one
     * user, a single chat) or "members"; its session id is its "sid", else (single chat) the other
     * party's id.
     */
    private static JsonArray messages(State state, String me, long since) {
        JsonArray list = new JsonArray();
        for (JsonObject m : state.messages) {
            JsonObject info = m.getAsJsonObject("info");
            String from = Call.str(info, "from");
            String to = Call.str(m, "to");
            boolean mine = me.equals(from) || me.equals(to);
            for (JsonElement e : State.array(m, "members")) {
                mine |= me.equals(e.getAsString());
            }
            if (!mine || info.get("timestamp").getAsLong() <= since || since > 0 && me.equals(from)) {
                continue;
            }
            JsonObject out = m.deepCopy();
            out.remove("to");
            out.remove("members");
            out.remove("sid");
            String sid = Call.str(m, "sid");
            out.getAsJsonObject("info").addProperty("sid", sid != null ? sid : me.equals(from) ? to : from);
            list.add(out);
        }
        return list;
    }
}
