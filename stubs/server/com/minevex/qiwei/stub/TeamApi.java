// Part of the server stand-in (the app's server cannot be had): teams. Opening an account for a
// new team (name check, code, the corp made with its opener as manager) and the corps that invite
// a staff (join offers: confirmed directly, or by phone verification), and the account-opening and
// service agreement pages. The code is a sign-in
// service: instead of sending it, the stand-in prints it to its log (and keeps it in State), as
// log-in does.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

final class TeamApi implements Routes.Module {

    /** CreateTeamActivity and TeamVertifyActivity: 1106 = the corp name is taken. */
    static final int NAME_TAKEN = 1106;
    /** No pending offer of that corp for the caller. */
    static final int NO_OFFER = 1107;

    @Override
    public void register(Routes routes) {
        // OpenAccountSendSmsHttpRequest posts to QiWei.OpenAccountUrl and OpenAccountHttpRequest
        // to QiWei.OpenAccountSendSmsUrl (see QiWei).
        routes.api(QiWei.OpenAccountUrl, false, this::sendCode);
        routes.api(QiWei.OpenAccountSendSmsUrl, false, this::openAccount);
        routes.api(QiWei.CheckTeamNameUrl, false, this::checkName);
        routes.api(QiWei.DirectJoinCorpUrl, true, this::directJoin);
        routes.api(QiWei.JoinCorpGetDetailUrl, true, this::joinDetail);
        routes.api(QiWei.JoinCorpVerifyPhoneurl, true, this::joinVerifyPhone);
        routes.api(QiWei.JoinCorpVerifyCodeUrl, true, this::joinVerifyCode);
        routes.page("web/account/open", (server, query) -> "<html><head><title>创建团队</title></head><body>"
                + "<p>在企微中创建团队：填写公司名称、地址、联系人并上传证件。</p></body></html>");
        routes.page("web/accountpact", (server, query) -> "<html><head><title>开户协议</title></head><body>"
                + "<h3>企微开户协议</h3><p>开户即表示同意以团队名义使用企微的各项服务。</p></body></html>");
        routes.page("web/pact", (server, query) -> "<html><head><title>服务协议</title></head><body>"
                + "<h3>企微服务协议</h3><p>使用企微即表示同意遵守本协议的各项条款。</p></body></html>");
    }

    /**
     * {type: 3 SMS, 4 voice call; phone}. Answers the MD5 of (code + SRC_STR), which
     * TeamVertifyActivity compares with the typed code.
     */
    private Reply sendCode(Call call) {
        String phone = call.str("phone");
        if (phone == null || phone.isEmpty()) {
            return Reply.error(LoginApi.NO_PHONE, "no_phone");
        }
        String code = call.state.newCode(phone);
        call.server.log((call.num("type", 3) == 4 ? "voice call" : "SMS") + " to " + phone + ": code " + code);
        return Reply.ok(Wire.md5(code + QiWei.SRC_STR));
    }

    /** {type, accountname}: free names answer 0, a name some corp has NAME_TAKEN. */
    private Reply checkName(Call call) {
        return taken(call.state, call.str("accountname")) ? Reply.error(NAME_TAKEN, "name_taken") : Reply.ok();
    }

    private static boolean taken(State state, String name) {
        for (State.Corp c : state.corps.values()) {
            if (name != null && name.trim().equals(Call.str(c.info, "corpName"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * OpenAccountRequest {accountname, address, link, linkmobile, licenseimage, myname, myphone,
     * verifyCode}: the code sent to myphone opens the account: a new corp with a root group, its
     * opener (the user of that phone, made if new) its manager. Answers {token, corpId, groupId};
     * the opener's next message receive brings the corp.
     */
    private Reply openAccount(Call call) {
        State state = call.state;
        String phone = call.str("myphone");
        if (phone == null || !state.takeCode(phone, call.str("verifyCode"))) {
            return Reply.error(LoginApi.WRONG_CODE, "wrong_code");
        }
        String name = call.str("accountname");
        if (name == null || name.trim().isEmpty() || taken(state, name)) {
            return Reply.error(NAME_TAKEN, "name_taken");
        }
        long now = state.tick();
        State.User user = state.userByPhone(phone);
        if (user == null) {
            JsonObject info = new JsonObject();
            info.addProperty("id", String.valueOf(nextId(state.users.keySet(), 10001)));
            info.addProperty("phone", phone);
            info.addProperty("name", call.str("myname"));
            info.add("pinyin", new JsonArray());
            info.addProperty("gender", 0);
            info.addProperty("signature", "");
            info.addProperty("gravatar", "");
            user = new State.User(info);
            user.updated = now;
            state.users.put(user.id(), user);
        }
        String corpId = String.valueOf(nextId(state.corps.keySet(), 7001));
        JsonObject info = new JsonObject();
        info.addProperty("corpId", corpId);
        info.addProperty("corpName", name.trim());
        info.addProperty("shortName", name.trim());
        info.addProperty("summary", "");
        info.addProperty("logo", "");
        info.addProperty("sloganLogo", "");
        info.addProperty("linkman", call.str("link"));
        info.addProperty("linkmobile", call.str("linkmobile"));
        info.addProperty("address", call.str("address"));
        info.addProperty("licenseimage", call.str("licenseimage"));
        info.addProperty("groupMaxNumber", 50);
        State.Corp corp = new State.Corp(info);
        corp.updated = now;
        long groupId = Long.parseLong(corpId) * 100 + 1;
        JsonObject group = new JsonObject();
        group.addProperty("id", groupId);
        group.addProperty("name", name.trim());
        group.add("pinyin", new JsonArray());
        group.addProperty("parentId", 0);
        group.addProperty("pos", 1);
        group.addProperty("logoUrl", "");
        group.add("staffs", new JsonArray());
        State.Group root = new State.Group(group);
        root.updated = now;
        corp.groups.put(groupId, root);
        state.corps.put(corpId, corp);
        join(state, corp, user.id(), 3);
        call.server.log("account opened: corp " + corpId + " " + name.trim() + " by " + user.id());

        JsonObject data = new JsonObject();
        data.addProperty("token", state.issueToken(user.id()));
        data.addProperty("corpId", corpId);
        data.addProperty("groupId", String.valueOf(groupId));
        return Reply.ok(data);
    }

    /** userId joins corp with roles (bit 2: staff manager), in its first (root) group. */
    static void join(State state, State.Corp corp, String userId, int roles) {
        long now = state.tick();
        JsonObject m = new JsonObject();
        m.addProperty("id", userId);
        m.addProperty("roles", roles);
        m.addProperty("work", "");
        m.addProperty("joinTime", System.currentTimeMillis());
        State.Member member = new State.Member(userId, m);
        member.updated = now;
        corp.staff.put(userId, member);
        for (State.Group g : corp.groups.values()) {
            JsonObject s = new JsonObject();
            s.addProperty("id", userId);
            s.addProperty("pos", State.array(g.info, "staffs").size() + 1);
            s.addProperty("work", "");
            if (!g.info.has("staffs")) {
                g.info.add("staffs", new JsonArray());
            }
            g.info.getAsJsonArray("staffs").add(s);
            g.updated = now;
            break;
        }
        corp.updated = now;
    }

    private static long nextId(Iterable<String> ids, long first) {
        long max = first - 1;
        for (String id : ids) {
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException e) {
                // not a number: not one of ours
            }
        }
        return max + 1;
    }

    /** The caller's pending offer of corpId (or the first pending one when corpId is null). */
    private static JoinOffers.Offer pending(State state, String userId, String corpId) {
        for (JoinOffers.Offer o : JoinOffers.of(state).list) {
            if (o.opCode == 1 && o.userId.equals(userId) && (corpId == null || corpId.equals(o.corpId))
                    && state.corps.containsKey(o.corpId)) {
                return o;
            }
        }
        return null;
    }

    /** The offer is taken up: the caller joins its corp; the offer is gone in the next sync. */
    private static State.Corp accept(State state, JoinOffers.Offer offer) {
        State.Corp corp = state.corps.get(offer.corpId);
        if (!corp.staff.containsKey(offer.userId)) {
            join(state, corp, offer.userId, 1);
        }
        offer.opCode = 2;
        offer.updated = state.tick();
        return corp;
    }

    /** {token, corpId}: NeedJoinCorpsActivity confirms an offer. */
    private Reply directJoin(Call call) {
        JoinOffers.Offer offer = pending(call.state, call.userId, call.str("corpId"));
        if (offer == null) {
            return Reply.error(NO_OFFER, "no_offer");
        }
        accept(call.state, offer);
        return Reply.ok();
    }

    /** {} with the token: the corp of the caller's first pending offer, in the Corp wire form. */
    private Reply joinDetail(Call call) {
        JoinOffers.Offer offer = pending(call.state, call.userId, null);
        if (offer == null) {
            return Reply.error(NO_OFFER, "no_offer");
        }
        JsonObject corp = call.state.corps.get(offer.corpId).info.deepCopy();
        corp.addProperty("members", call.state.corps.get(offer.corpId).staff.size());
        return Reply.ok(corp);
    }

    /** {}: a code to the caller's phone, to join that corp; answers MD5(code + SRC_STR) as log-in does. */
    private Reply joinVerifyPhone(Call call) {
        if (pending(call.state, call.userId, null) == null) {
            return Reply.error(NO_OFFER, "no_offer");
        }
        String phone = Call.str(call.state.users.get(call.userId).info, "phone");
        String code = call.state.newCode(phone);
        call.server.log("SMS to " + phone + ": code " + code);
        return Reply.ok(Wire.md5(code + QiWei.SRC_STR));
    }

    /** {}: after the code (checked by the app) the caller joins; answers {token, corpId, groupId}. */
    private Reply joinVerifyCode(Call call) {
        JoinOffers.Offer offer = pending(call.state, call.userId, null);
        if (offer == null) {
            return Reply.error(NO_OFFER, "no_offer");
        }
        State.Corp corp = accept(call.state, offer);
        JsonObject data = new JsonObject();
        data.addProperty("token", call.state.issueToken(call.userId));
        data.addProperty("corpId", corp.id());
        data.addProperty("groupId", corp.groups.isEmpty() ? "" : String.valueOf(corp.groups.keySet().iterator().next()));
        return Reply.ok(data);
    }
}
