// Part of the server stand-in (the app's server cannot be had): contacts and corps outside the
// message receive. A manager (roles bit 2) imports phone contacts into a group of the corp: each
// becomes a user (a known phone keeps its user) and a member of the corp and the group, so the
// next message receive or contact sync brings them. A manager's corp edits are kept in the corp
// and come back in the next sync. The stand-alone contact and corp syncs answer the state as the
// message receive does; the QR codes are each corp's join link.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

import java.util.Arrays;
import java.util.List;

final class ContactApi implements Routes.Module {

    /** Not a manager of the corp named. */
    static final int NO_POWER = 2;
    /** The roles bit of a staff manager. */
    private static final int MANAGER = 2;
    /** Body keys of a corp edit that are no corp data. */
    private static final List<String> NOT_CORP_DATA = Arrays.asList("token", "corpId", "type");

    @Override
    public void register(Routes routes) {
        // ImportContactHttpRequest and RecommendSMSHttpRequest post to these literal paths.
        routes.api("importStaffs", true, this::importStaffs);
        routes.api("recommandSms", true, this::recommendSms);
        routes.api(QiWei.ContactsSyncUrl, true, this::contactSync);
        routes.api(QiWei.CorpSyncUrl, true, this::corpSync);
        routes.api(QiWei.SetStarUrl, true, this::setStar);
        routes.api(QiWei.GetQrCodesUrl, true, this::qrCodes);
        routes.api(QiWei.GetCorpQrCodeUrl, true, this::corpQrCode);
        routes.api(QiWei.ModifyCorpUrl, true, this::modifyCorp);
        routes.api(QiWei.ModifyCorpGiftUrl, true, this::modifyCorp);
        routes.api(QiWei.ModifyCorpLocationUrl, true, this::modifyCorp);
        routes.api(QiWei.LatestUseTime, true, this::latestUseTime);
    }

    /** {corpId, groupId, staffs: [{name, phone}]}. */
    private Reply importStaffs(Call call) {
        State state = call.state;
        State.Corp corp = state.corps.get(call.str("corpId"));
        State.Group group = corp == null ? null : corp.groups.get(call.num("groupId", -1));
        if (group == null) {
            return Reply.error(Reply.ILLEGAL, "no_group");
        }
        if (!manages(corp, call.userId)) {
            return Reply.error(NO_POWER, "no_power");
        }
        JsonArray groupStaffs = State.array(group.info, "staffs");
        for (JsonElement e : State.array(call.body, "staffs")) {
            String phone = Call.str(e.getAsJsonObject(), "phone");
            if (phone == null || phone.isEmpty()) {
                continue;
            }
            long now = state.tick();
            State.User user = state.userByPhone(phone);
            if (user == null) {
                JsonObject info = new JsonObject();
                info.addProperty("id", newUserId(state));
                info.addProperty("phone", phone);
                info.addProperty("name", Call.str(e.getAsJsonObject(), "name"));
                info.addProperty("gender", 0);
                info.addProperty("signature", "");
                info.addProperty("gravatar", "");
                user = new State.User(info);
                user.updated = now;
                state.users.put(user.id(), user);
            }
            if (!corp.staff.containsKey(user.id())) {
                JsonObject m = new JsonObject();
                m.addProperty("id", user.id());
                m.addProperty("roles", 1);
                m.addProperty("work", "");
                m.addProperty("joinTime", System.currentTimeMillis());
                State.Member member = new State.Member(user.id(), m);
                member.updated = now;
                corp.staff.put(user.id(), member);
                corp.updated = now;
            }
            boolean inGroup = false;
            for (JsonElement s : groupStaffs) {
                inGroup |= user.id().equals(Call.str(s.getAsJsonObject(), "id"));
            }
            if (!inGroup) {
                JsonObject s = new JsonObject();
                s.addProperty("id", user.id());
                s.addProperty("pos", groupStaffs.size() + 1);
                s.addProperty("work", "");
                groupStaffs.add(s);
                group.info.add("staffs", groupStaffs);
                group.updated = now;
            }
        }
        return Reply.ok();
    }

    /** {token}: the text of an invitation SMS, with where the app is downloaded. */
    private Reply recommendSms(Call call) {
        String address = Call.str(call.state.version, "address");
        return Reply.ok("我在用企微办公，邀请你加入我们的团队。下载地址：" + call.server.root() + (address == null ? "" : address));
    }

    /** {}: every group and staff of the caller's corps, as a first message receive has them. */
    private Reply contactSync(Call call) {
        JsonArray contacts = new JsonArray();
        for (State.Corp c : call.state.corpsOf(call.userId)) {
            contacts.add(SyncApi.groupsAndStaff(call.state, c, 0, true));
        }
        JsonObject data = new JsonObject();
        data.addProperty("starsOpCode", 0);
        data.add("stars", new JsonArray());
        data.add("data", contacts);
        return Reply.ok(data);
    }

    /** {}: the caller's corps, each with its member count and the caller's join time. */
    private Reply corpSync(Call call) {
        JsonArray corps = new JsonArray();
        for (State.Corp c : call.state.corpsOf(call.userId)) {
            JsonObject corp = c.info.deepCopy();
            corp.addProperty("members", c.staff.size());
            corp.add("joinTime", c.staff.get(call.userId).info.get("joinTime"));
            corps.add(corp);
        }
        return Reply.ok(corps);
    }

    /** The request names no staff (StarStaffSyncRequest has no fields): acknowledged. */
    private Reply setStar(Call call) {
        return Reply.ok();
    }

    /** {}: [{corpId, qrCode}] for each of the caller's corps. */
    private Reply qrCodes(Call call) {
        JsonArray list = new JsonArray();
        for (State.Corp c : call.state.corpsOf(call.userId)) {
            JsonObject o = new JsonObject();
            o.addProperty("corpId", c.id());
            o.addProperty("qrCode", qrCode(call, c));
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** {corpId, type: 4}: that corp's QR code, for a staff of it. */
    private Reply corpQrCode(Call call) {
        State.Corp corp = call.state.corps.get(call.str("corpId"));
        if (corp == null || !corp.staff.containsKey(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "no_corp");
        }
        return Reply.ok(qrCode(call, corp));
    }

    /**
     * {corpId, …}: a manager's edit of basic info, gift settings or location. Every other key of
     * the body is kept in the corp, which the next sync brings to its staff.
     */
    private Reply modifyCorp(Call call) {
        State.Corp corp = call.state.corps.get(call.str("corpId"));
        if (corp == null) {
            return Reply.error(Reply.ILLEGAL, "no_corp");
        }
        if (!manages(corp, call.userId)) {
            return Reply.error(NO_POWER, "no_power");
        }
        for (String key : call.body.keySet()) {
            if (!NOT_CORP_DATA.contains(key)) {
                corp.info.add(key, call.body.get(key));
            }
        }
        corp.updated = call.state.tick();
        return Reply.ok();
    }

    /** {}: when the caller last used the app, as far as the server saw: their last message sent. */
    private Reply latestUseTime(Call call) {
        long latest = 0;
        for (JsonObject m : call.state.messages) {
            JsonObject info = m.getAsJsonObject("info");
            if (call.userId.equals(Call.str(info, "from"))) {
                latest = Math.max(latest, info.get("timestamp").getAsLong());
            }
        }
        return Reply.ok(latest);
    }

    private static boolean manages(State.Corp corp, String userId) {
        State.Member m = corp.staff.get(userId);
        return m != null && (m.info.get("roles").getAsInt() & MANAGER) != 0;
    }

    /** A corp's QR code: its join link. */
    static String qrCode(Call call, State.Corp corp) {
        return call.server.root() + "web/join?corpId=" + corp.id();
    }

    private static String newUserId(State state) {
        long max = 0;
        for (String id : state.users.keySet()) {
            max = Math.max(max, Long.parseLong(id));
        }
        return String.valueOf(max + 1);
    }
}
