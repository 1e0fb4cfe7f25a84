// Part of the server stand-in (the app's server cannot be had): marketing, customers and purchases
// (MarketState). Ads are saved as drafts, fetched, deleted, approved and sent to the corp's
// customers (all of them or some groups, "0" those in none), which uses the corp's traffic and
// shows in the send history (per corp, per manager); campaigns, products and market cards are
// read; a traffic package is ordered (and stays unpaid: payment is the billing service's); new
// subscribers are approved or refused and customers edited, and the message receive brings each
// staff their corps' customers (subscriberSync) as they changed. The pages the marketing screens
// load: an ad, its send page, a campaign, the pay history, traffic statistics and marketing effects.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;

import static com.minevex.qiwei.stub.PublicationApi.esc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

final class MarketApi implements Routes.Module {

    /** Role bits of a staff in a corp: bit 1 buys and edits, 0x400 a marketing manager. */
    private static final int CAN_BUY = 1;
    private static final int MARKET_MANAGER = 0x400;
    /** Corp power bit of marketing. */
    private static final int MARKET_POWER = 0x20;
    private static final int PAGE_SIZE = 10;
    /** BuyFlowActivity's code for "may not buy". */
    private static final int NO_RIGHT_BUY = 905;
    private static final String AD_PAGE = "web/adv/preview";

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.AdvertisementSaveUrl, true, this::saveAd);
        routes.api(QiWei.AdvertisementDetailUrl, true, this::adDetail);
        routes.api(QiWei.AdvertisementDeleteUrl, true, this::deleteAd);
        routes.api(QiWei.AdvertisementAuditAgreeUrl, true, this::approveAd);
        routes.api(QiWei.AdvertisementSendUrl, true, this::sendAd);
        routes.api(QiWei.MassHistoryUrl, true, this::massHistory);
        routes.api(QiWei.GetManagerUrl, true, this::managers);
        routes.api(QiWei.GetManagerSendHistoryUrl, true, this::managerHistory);
        routes.api(QiWei.GetcorpactivitysUrl, true, call -> list(call, "campaigns"));
        routes.api(QiWei.GetCorpProductsUrl, true, this::products);
        routes.api(QiWei.GetMarketCardUrl, true, this::cards);
        routes.api(QiWei.GetMarketCorpCardUrl, true, this::card);
        routes.api(QiWei.GetCorpBalanceUrl, true, this::balance);
        routes.api(QiWei.GetCorpAvailableBalanceUrl, true, this::availableBalance);
        routes.api(QiWei.GetCorpSubjectsUrl, true, call -> Reply.ok(MarketState.of(call.state).subject));
        routes.api(QiWei.AddOrderUrl, true, this::addOrder);
        routes.api(QiWei.CustomerAuditUrl, true, this::auditCustomer);
        routes.api(QiWei.ModifyCustomerInfoUrl, true, this::modifyCustomer);
        routes.api(QiWei.SendPostUrl, true, this::sendPost);
        routes.page(AD_PAGE, (server, query) -> adPage(server.state(), param(query, "id")));
        routes.page("web/" + QiWei.payHistoryPreviewUrl.replace("?", ""), MarketApi::payHistoryPage);
        routes.page("web/" + QiWei.traficStaticUrl.replace("?", ""), (server, query) -> monthPage(server, query, true));
        routes.page("web/" + QiWei.MarketingEffectsUrl.replace("?", ""), (server, query) -> monthPage(server, query, false));
        routes.rawPage("web/" + QiWei.mmsSendUrl.substring(0, QiWei.mmsSendUrl.length() - 1), (server, ex, path) -> send(ex, sendPage(server.state(), path)));
        routes.rawPage("web/market/products", (server, ex, path) -> picture(ex, path));
        // QiWei.MarketCampaignPreviewUrl's path (a whole address, read only once the server runs)
        routes.rawPage("web/campaign/preview",
                (server, ex, path) -> send(ex, campaignPage(server.state(), path)));
    }

    // ---- sync ----

    /**
     * subscriberSync of the message receive: per corp of me, its customer groups with their
     * members (on the first sync) and the customers changed since (opCode 1; 2 when refused or
     * removed), the approved ones under subscribers, those awaiting approval under
     * unAuditSubscribers.
     */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        MarketState ms = MarketState.of(state);
        JsonArray corps = new JsonArray();
        for (State.Corp c : state.corpsOf(me)) {
            JsonArray groups = new JsonArray();
            if (ms.groupsUpdated > since) {
                for (JsonElement e : State.array(ms.corp(c.id()), "groups")) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    g.addProperty("opCode", 1);
                    JsonArray members = new JsonArray();
                    for (MarketState.Customer k : ms.customers) {
                        if (k.corpId.equals(c.id()) && !k.removed && k.groups.contains(Call.str(g, "id"))) {
                            JsonObject r = new JsonObject();
                            r.addProperty("customerId", k.id());
                            r.addProperty("opCode", 1);
                            members.add(r);
                        }
                    }
                    g.add("subscribers", members);
                    groups.add(g);
                }
            }
            JsonArray audited = new JsonArray();
            JsonArray waiting = new JsonArray();
            for (MarketState.Customer k : ms.customers) {
                if (k.corpId.equals(c.id()) && k.updated > since && !(k.removed && since == 0)) {
                    JsonObject o = k.info.deepCopy();
                    o.addProperty("opCode", k.removed ? 2 : 1);
                    (k.audited ? audited : waiting).add(o);
                }
            }
            if (groups.size() + audited.size() + waiting.size() > 0) {
                JsonObject corp = new JsonObject();
                corp.addProperty("corpId", c.id());
                corp.addProperty("dataType", since == 0 ? 0 : 1);
                corp.add("categorys", groups);
                corp.add("subscribers", audited);
                corp.add("unAuditSubscribers", waiting);
                corps.add(corp);
            }
        }
        JsonObject sync = new JsonObject();
        sync.addProperty("dataType", since == 0 ? 0 : 1);
        sync.addProperty("timestamp", state.tick());
        sync.add("data", corps);
        data.add("subscriberSync", sync);
    }

    // ---- ads ----

    /** {type 1, id ("0": new), corpId, title, content}: the draft as it now is. */
    private Reply saveAd(Call call) {
        String corpId = call.str("corpId");
        JsonArray content = State.array(call.body, "content");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        if (content.size() == 0) {
            return Reply.error(Reply.ILLEGAL, "empty_content");
        }
        MarketState ms = MarketState.of(call.state);
        String id = call.str("id");
        MarketState.Ad ad = id == null || id.isEmpty() || id.equals("0") ? null : ms.ads.get(id);
        if (ad == null) {
            if (id != null && !id.isEmpty() && !id.equals("0")) {
                return Reply.error(Reply.ILLEGAL, "no_draft");
            }
            id = ms.newId("ad");
            ad = new MarketState.Ad(call.userId, new JsonObject());
            ad.info.addProperty("id", id);
            ad.info.addProperty("corpId", corpId);
            ad.info.addProperty("type", 1);
            ad.info.addProperty("url", call.server.root() + AD_PAGE + "?id=" + id);
            ms.ads.put(id, ad);
        } else if (!corpId.equals(ad.corpId()) || ad.state() == MarketState.SENT) {
            return Reply.error(Reply.ILLEGAL, "no_draft");
        }
        ad.info.addProperty("title", call.str("title"));
        ad.info.add("content", content);
        ad.info.addProperty("text", frame(content, 1, "context"));
        String cover = frame(content, 2, "url");
        ad.info.addProperty("cover", cover != null ? cover : frame(content, 6, "url"));
        ad.info.addProperty("createtime", call.state.tick());
        ad.info.addProperty("state", MarketState.DRAFT);
        return Reply.ok(ad.info);
    }

    /** The first frame's value under key among those of type type, or null. */
    private static String frame(JsonArray content, int type, String key) {
        for (JsonElement e : content) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                return Call.str(e.getAsJsonObject(), key);
            }
        }
        return null;
    }

    /** The ad uuid names, when it is of a corp of the caller. */
    private static MarketState.Ad ad(Call call) {
        MarketState.Ad ad = MarketState.of(call.state).ads.get(call.str("uuid"));
        return ad != null && roles(call, ad.corpId()) >= 0 ? ad : null;
    }

    private Reply adDetail(Call call) {
        MarketState.Ad ad = ad(call);
        return ad == null ? Reply.error(Reply.ILLEGAL, "no_ad") : Reply.ok(ad.info);
    }

    private Reply deleteAd(Call call) {
        MarketState.Ad ad = ad(call);
        if (ad == null) {
            return Reply.error(Reply.ILLEGAL, "no_ad");
        }
        MarketState.of(call.state).ads.remove(ad.id());
        return Reply.ok();
    }

    /** A draft waiting for approval is approved: {uuid, state}. */
    private Reply approveAd(Call call) {
        MarketState.Ad ad = ad(call);
        if (ad == null || ad.state() != MarketState.DRAFT) {
            return Reply.error(Reply.ILLEGAL, "not_waiting");
        }
        ad.info.addProperty("state", MarketState.APPROVED);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", ad.id());
        data.addProperty("state", MarketState.APPROVED);
        return Reply.ok(data);
    }

    /**
     * {type 2, draftId, corpId, validDay, target {isAll, categorys}}: an approved draft goes to the
     * corp's approved customers (all, or those of the groups named; "0": in no group), each of
     * whom uses sendCost of the corp's traffic. The sent ad.
     */
    private Reply sendAd(Call call) {
        MarketState ms = MarketState.of(call.state);
        MarketState.Ad ad = ms.ads.get(call.str("draftId"));
        JsonObject target = call.obj("target");
        if (ad == null || roles(call, ad.corpId()) < 0 || ad.state() != MarketState.APPROVED || target == null) {
            return Reply.error(Reply.ILLEGAL, "not_approved");
        }
        Set<String> categories = new LinkedHashSet<>();
        for (JsonElement e : State.array(target, "categorys")) {
            categories.add(e.getAsString());
        }
        boolean all = target.has("isAll") && target.get("isAll").getAsInt() == 1;
        MarketState.Send send = new MarketState.Send();
        for (MarketState.Customer k : ms.customers) {
            if (k.corpId.equals(ad.corpId()) && k.audited && !k.removed && (all
                    || (k.groups.isEmpty() ? categories.contains("0") : !Collections.disjoint(k.groups, categories)))) {
                send.customers.add(k.id());
            }
        }
        State.Corp corp = call.state.corps.get(ad.corpId());
        int cost = send.customers.size() * MarketState.intOf(ms.corp(ad.corpId()), "sendCost");
        int balance = MarketState.intOf(corp.info, "balance");
        if (send.customers.isEmpty() || balance - MarketState.intOf(ms.corp(ad.corpId()), "unsold") < cost) {
            return Reply.error(Reply.ILLEGAL, send.customers.isEmpty() ? "no_target" : "no_traffic");
        }
        corp.info.addProperty("balance", balance - cost);
        corp.updated = call.state.tick();
        send.adId = ad.id();
        send.corpId = ad.corpId();
        send.sender = call.userId;
        send.time = call.state.tick();
        ms.sends.add(0, send);
        ad.info.addProperty("state", MarketState.SENT);
        ad.info.addProperty("sendtime", send.time);
        ad.info.addProperty("validDay", call.num("validDay", 30));
        JsonObject state = new JsonObject();
        state.addProperty("receive", 0);
        state.addProperty("count", send.customers.size());
        ad.info.add("sendState", state);
        return Reply.ok(ad.info);
    }

    /** {type 6, corpId, pageIndex}: one page of the corp's sends, newest first. */
    private Reply massHistory(Call call) {
        String corpId = call.str("corpId");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        return Reply.ok(page(call, corpId, null, false));
    }

    /** {corpId, managerId, pageIndex}: one page of what the manager sent. */
    private Reply managerHistory(Call call) {
        String corpId = call.str("corpId");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        return Reply.ok(page(call, corpId, call.str("managerId"), true));
    }

    private static JsonObject page(Call call, String corpId, String sender, boolean managerForm) {
        MarketState ms = MarketState.of(call.state);
        List<MarketState.Send> sends = new ArrayList<>();
        for (MarketState.Send s : ms.sends) {
            if (s.corpId.equals(corpId) && (sender == null || sender.equals(s.sender)) && ms.ads.containsKey(s.adId)) {
                sends.add(s);
            }
        }
        int from = (int) Math.max(0, (call.num("pageIndex", 1) - 1) * PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(sends.size(), from + PAGE_SIZE); i++) {
            MarketState.Send s = sends.get(i);
            JsonObject ad = ms.ads.get(s.adId).info;
            JsonObject o = new JsonObject();
            o.addProperty("title", Call.str(ad, "title"));
            o.addProperty(managerForm ? "summary" : "text", Call.str(ad, "text"));
            o.addProperty("cover", Call.str(ad, "cover"));
            o.addProperty(managerForm ? "adUrl" : "url", Call.str(ad, "url"));
            o.addProperty("createtime", s.time);
            o.addProperty(managerForm ? "sendCount" : "submitCount", s.customers.size());
            o.addProperty("readCount", s.read);
            if (!managerForm) {
                o.addProperty("recall", s.recalled ? 1 : 0);
            }
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.add("data", list);
        return data;
    }

    /** {corpId}: the corp's marketing managers. */
    private Reply managers(Call call) {
        String corpId = call.str("corpId");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        JsonArray list = new JsonArray();
        for (State.Member m : call.state.corps.get(corpId).staff.values()) {
            if ((m.info.get("roles").getAsInt() & MARKET_MANAGER) != 0) {
                JsonObject user = call.state.users.get(m.userId).info;
                JsonObject o = new JsonObject();
                o.addProperty("id", m.userId);
                o.add("name", user.get("name"));
                o.add("gender", user.get("gender"));
                o.add("gravatar", user.get("gravatar"));
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    // ---- campaigns, products, cards ----

    /** {corpId}: the corp's seed list of that name, newest first when timed. */
    private Reply list(Call call, String name) {
        String corpId = call.str("corpId");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : State.array(MarketState.of(call.state).corp(corpId), name)) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> Long.compare(b.has("timestamp") ? b.get("timestamp").getAsLong() : 0,
                a.has("timestamp") ? a.get("timestamp").getAsLong() : 0));
        return Reply.ok(list);
    }

    /** {corpId}: the corp's products, their covers as addresses. */
    private Reply products(Call call) {
        String corpId = call.str("corpId");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : State.array(MarketState.of(call.state).corp(corpId), "products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonArray covers = new JsonArray();
            for (JsonElement c : State.array(p, "cover")) {
                covers.add(call.server.root() + "web/" + c.getAsString());
            }
            p.add("cover", covers);
            list.add(p);
        }
        return Reply.ok(list);
    }

    /** A card as the app has it: its QR code's address as url. */
    private static JsonObject card(Call call, JsonObject card) {
        JsonObject o = card.deepCopy();
        o.addProperty("url", call.server.root() + "web/market/card?id=" + Call.str(card, "id"));
        return o;
    }

    /** The card is the team's or the caller's own. */
    private static boolean mine(Call call, JsonObject card) {
        String manager = Call.str(card, "targetManager");
        return "0".equals(manager) || call.userId.equals(manager);
    }

    /** {type 1, corpId}: the team's cards and the caller's own. */
    private Reply cards(Call call) {
        String corpId = call.str("corpId");
        if (roles(call, corpId) < 0) {
            return Reply.error(Reply.ILLEGAL, "not_member");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : State.array(MarketState.of(call.state).corp(corpId), "cards")) {
            if (mine(call, e.getAsJsonObject())) {
                list.add(card(call, e.getAsJsonObject()));
            }
        }
        return Reply.ok(list);
    }

    /** {type 2, corpId, id}: one card as it now is. */
    private Reply card(Call call) {
        String corpId = call.str("corpId");
        JsonObject card = MarketState.of(call.state).find(corpId, "cards", "id", call.str("id"));
        if (roles(call, corpId) < 0 || card == null || !mine(call, card)) {
            return Reply.error(Reply.ILLEGAL, "no_card");
        }
        return Reply.ok(card(call, card));
    }

    // ---- traffic and orders ----

    /** {type 5, corpId}: the corp's traffic, for those who may buy it. */
    private Reply balance(Call call) {
        String corpId = call.str("corpId");
        if (!canBuy(call, corpId)) {
            return Reply.error(NO_RIGHT_BUY, "no_right_buy");
        }
        State.Corp corp = call.state.corps.get(corpId);
        JsonObject market = MarketState.of(call.state).corp(corpId);
        JsonObject data = new JsonObject();
        data.addProperty("balance", MarketState.intOf(corp.info, "balance"));
        data.addProperty("totalRecharge", corp.info.has("totalRecharge") ? corp.info.get("totalRecharge").getAsDouble() : 0);
        data.addProperty("staffCount", corp.staff.size());
        data.addProperty("giftCount", MarketState.intOf(corp.info, "giftCount"));
        data.addProperty("minConsume", MarketState.intOf(market, "minConsume"));
        data.addProperty("unsold", MarketState.intOf(market, "unsold"));
        return Reply.ok(data);
    }

    /** The traffic the caller's marketing corps can still use, and how many sends that makes. */
    private Reply availableBalance(Call call) {
        MarketState ms = MarketState.of(call.state);
        int available = 0;
        int sends = 0;
        for (State.Corp c : call.state.corpsOf(call.userId)) {
            if ((MarketState.intOf(c.info, "roles") & MARKET_POWER) != 0) {
                int left = MarketState.intOf(c.info, "balance") - MarketState.intOf(ms.corp(c.id()), "unsold");
                available += left;
                sends += left / Math.max(1, MarketState.intOf(ms.corp(c.id()), "sendCost"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("availableBalance", available);
        data.addProperty("availableSendCount", sends);
        return Reply.ok(data);
    }

    /** {corpId, payType, count}: the order, kept unpaid until the billing service says otherwise. */
    private Reply addOrder(Call call) {
        String corpId = call.str("corpId");
        MarketState ms = MarketState.of(call.state);
        long count = call.num("count", 0);
        if (!canBuy(call, corpId) || count < 1 || count > MarketState.intOf(ms.subject, "maxCount")) {
            return Reply.error(Reply.ILLEGAL, "no_order");
        }
        JsonObject subject = ms.subject.getAsJsonObject("baseSubject");
        JsonObject order = new JsonObject();
        order.addProperty("orderNO", new SimpleDateFormat("yyyyMMdd").format(new Date()) + ms.newId("Q"));
        order.addProperty("corpId", corpId);
        order.addProperty("userId", call.userId);
        order.addProperty("count", count);
        order.addProperty("payType", call.num("payType", 0));
        order.addProperty("money", subject.get("money").getAsDouble() * count);
        order.addProperty("time", call.state.tick());
        order.addProperty("paid", false);
        ms.orders.add(order);
        JsonObject data = new JsonObject();
        data.add("subInfo", subject);
        data.add("orderNO", order.get("orderNO"));
        return Reply.ok(data);
    }

    // ---- customers and posts ----

    /** {corpId, subsIds, names, audit}: audit 0 approves the new subscribers, 2 refuses them. */
    private Reply auditCustomer(Call call) {
        String corpId = call.str("corpId");
        long audit = call.num("audit", -1);
        if (roles(call, corpId) < 0 || (audit != 0 && audit != 2)) {
            return Reply.error(Reply.ILLEGAL, "no_audit");
        }
        MarketState ms = MarketState.of(call.state);
        for (JsonElement e : State.array(call.body, "subsIds")) {
            MarketState.Customer k = ms.customer(corpId, e.getAsString());
            if (k == null || k.audited) {
                return Reply.error(Reply.ILLEGAL, "not_waiting");
            }
        }
        for (JsonElement e : State.array(call.body, "subsIds")) {
            MarketState.Customer k = ms.customer(corpId, e.getAsString());
            k.audited = audit == 0;
            k.removed = audit == 2;
            k.updated = call.state.tick();
        }
        return Reply.ok();
    }

    /** {type 2, corpId, subsId, name, mobile, remark, score}. */
    private Reply modifyCustomer(Call call) {
        String corpId = call.str("corpId");
        MarketState.Customer k = MarketState.of(call.state).customer(corpId, call.str("subsId"));
        if (roles(call, corpId) < 0 || k == null) {
            return Reply.error(Reply.ILLEGAL, "no_customer");
        }
        k.info.addProperty("customerName", call.str("name"));
        k.info.addProperty("mobile", call.str("mobile"));
        k.info.addProperty("remark", call.str("remark"));
        k.info.addProperty("score", call.num("score", 0));
        k.updated = call.state.tick();
        return Reply.ok();
    }

    /** {corpId, content {type, title, content}}: kept as the corp's post. */
    private Reply sendPost(Call call) {
        String corpId = call.str("corpId");
        JsonObject content = call.obj("content");
        if (roles(call, corpId) < 0 || content == null) {
            return Reply.error(Reply.ILLEGAL, "no_post");
        }
        JsonObject post = content.deepCopy();
        post.addProperty("corpId", corpId);
        post.addProperty("userId", call.userId);
        post.addProperty("time", call.state.tick());
        MarketState.of(call.state).posts.add(post);
        return Reply.ok();
    }

    private static boolean canBuy(Call call, String corpId) {
        int roles = roles(call, corpId);
        return roles >= 0 && (roles & CAN_BUY) != 0;
    }

    /** The caller's roles in the corp; -1 when not in it. */
    private static int roles(Call call, String corpId) {
        State.Corp c = corpId == null ? null : call.state.corps.get(corpId);
        State.Member m = c == null ? null : c.staff.get(call.userId);
        return m == null ? -1 : m.info.get("roles").getAsInt();
    }

    // ---- pages ----

    private static String adPage(State state, String id) {
        synchronized (state) {
            MarketState.Ad ad = MarketState.of(state).ads.get(id);
            if (ad == null) {
                return null;
            }
            StringBuilder sb = head(Call.str(ad.info, "title"));
            for (JsonElement e : State.array(ad.info, "content")) {
                JsonObject f = e.getAsJsonObject();
                int type = f.get("type").getAsInt();
                if (type == 2 || type == 6) {
                    sb.append("<img src=\"").append(esc(Call.str(f, "url"))).append("\">");
                }
                if (type == 4) {
                    sb.append("<video src=\"").append(esc(Call.str(f, "url"))).append("\" controls></video>");
                }
                String text = type == 1 ? Call.str(f, "context") : Call.str(f, "title");
                if (text != null) {
                    sb.append(type == 3 ? "<h2>" : "<p>").append(esc(text)).append(type == 3 ? "</h2>" : "</p>");
                }
            }
            return sb.append("</body></html>").toString();
        }
    }

    /** web/mms/send/<id>.html: where the ad is sent from, with the corp's customer groups. */
    private static String sendPage(State state, String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        synchronized (state) {
            MarketState ms = MarketState.of(state);
            MarketState.Ad ad = ms.ads.get(file.replace(".html", ""));
            if (ad == null) {
                return null;
            }
            StringBuilder sb = head("群发：" + Call.str(ad.info, "title"));
            sb.append("<p>").append(esc(Call.str(ad.info, "text"))).append("</p><form><ul>");
            for (JsonElement e : State.array(ms.corp(ad.corpId()), "groups")) {
                sb.append("<li><label><input type=\"checkbox\" name=\"categorys\" value=\"")
                        .append(esc(Call.str(e.getAsJsonObject(), "id"))).append("\">")
                        .append(esc(Call.str(e.getAsJsonObject(), "name"))).append("</label></li>");
            }
            return sb.append("</ul><button>发送</button></form></body></html>").toString();
        }
    }

    /** web/campaign/preview/<id>: the campaign. */
    private static String campaignPage(State state, String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        synchronized (state) {
            for (JsonObject c : MarketState.of(state).corps.values()) {
                for (JsonElement e : State.array(c, "campaigns")) {
                    JsonObject campaign = e.getAsJsonObject();
                    if (id.equals(Call.str(campaign, "id"))) {
                        return head(Call.str(campaign, "title")).append("<p>")
                                .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(campaign.get("timestamp").getAsLong())))
                                .append("</p></body></html>").toString();
                    }
                }
            }
            return null;
        }
    }

    /** web/pay/history?corpId=: the corp's orders and whether each is paid. */
    private static String payHistoryPage(StubServer server, String query) {
        String corpId = param(query, "corpId");
        synchronized (server.state()) {
            StringBuilder sb = head("购买记录").append("<table>");
            for (JsonObject o : MarketState.of(server.state()).orders) {
                if (o.get("corpId").getAsString().equals(corpId)) {
                    sb.append("<tr><td>").append(esc(Call.str(o, "orderNO"))).append("</td><td>")
                            .append(o.get("count").getAsLong()).append("</td><td>")
                            .append(String.format("%.2f", o.get("money").getAsDouble())).append("</td><td>")
                            .append(o.get("paid").getAsBoolean() ? "已支付" : "未支付").append("</td></tr>");
                }
            }
            return sb.append("</table></body></html>").toString();
        }
    }

    /**
     * ?corpId=&month=yyyyMM: traffic statistics (the month's sends, customers reached, traffic
     * used, what is left) or marketing effects (each send of the month, reached and read).
     */
    private static String monthPage(StubServer server, String query, boolean traffic) {
        String corpId = param(query, "corpId");
        String month = param(query, "month");
        State state = server.state();
        synchronized (state) {
            State.Corp corp = corpId == null ? null : state.corps.get(corpId);
            if (corp == null || month == null) {
                return null;
            }
            MarketState ms = MarketState.of(state);
            SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
            StringBuilder rows = new StringBuilder();
            int sends = 0;
            int reached = 0;
            for (MarketState.Send s : ms.sends) {
                if (s.corpId.equals(corpId) && yyyyMM.format(new Date(s.time)).equals(month) && ms.ads.containsKey(s.adId)) {
                    sends++;
                    reached += s.customers.size();
                    rows.append("<tr><td>").append(esc(Call.str(ms.ads.get(s.adId).info, "title"))).append("</td><td>")
                            .append(s.customers.size()).append("</td><td>").append(s.read).append("</td></tr>");
                }
            }
            String title = (traffic ? "流量使用统计 " : "营销效果 ") + month;
            StringBuilder sb = head(title);
            if (traffic) {
                sb.append("<p>发送 ").append(sends).append(" 次，送达 ").append(reached).append(" 人，用流量 ")
                        .append(reached * MarketState.intOf(ms.corp(corpId), "sendCost")).append("M，余 ")
                        .append(MarketState.intOf(corp.info, "balance")).append("M</p>");
            } else {
                sb.append("<table>").append(rows).append("</table>");
            }
            return sb.append("</body></html>").toString();
        }
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h1>").append(esc(title)).append("</h1>");
    }

    private static String param(String query, String key) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A product's cover: a small JPEG of a colour of its own. */
    private static void picture(HttpExchange ex, String path) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, jpeg.size());
        try (OutputStream os = ex.getResponseBody()) {
            jpeg.writeTo(os);
        }
    }

    /** Answers a raw page: the HTML, or 404 when html is null. */
    private static void send(HttpExchange ex, String html) throws Exception {
        StubServer.send(ex, html != null ? 200 : 404, "text/html", html != null ? html : "<html><body>not found</body></html>");
    }
}
