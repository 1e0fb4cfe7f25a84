// Part of the server stand-in (the app's server cannot be had): each corp's marketing (seed
// "market"): its ads (drafts, approved, accepted, sent), what was sent to whom (mass sends), campaigns,
// products, market cards, customer groups and customers, the traffic packages ordered and the
// posts written. Times are ms.
package com.minevex.qiwei.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MarketState {

    /**
     * Draft states as the app reads them; a sent ad is SENT. OPERATOR_ACCEPTED: the operator an
     * approved ad was distributed to (workflow module 1195) agreed to it.
     */
    public static final int DRAFT = 0;
    public static final int APPROVED = 2;
    public static final int OPERATOR_ACCEPTED = 3;
    public static final int SENT = 4;

    /** An ad: info is its wire form (id, corpId, title, text, cover, url, type, createtime, state, content …). */
    public static final class Ad {
        public final String author;
        public final JsonObject info;

        Ad(String author, JsonObject info) {
            this.author = author;
            this.info = info;
        }

        public String id() {
            return Call.str(info, "id");
        }

        public String corpId() {
            return Call.str(info, "corpId");
        }

        public int state() {
            return info.get("state").getAsInt();
        }
    }

    /** One ad sent to a corp's customers by sender. */
    public static final class Send {
        public String adId;
        public String corpId;
        public String sender;
        public long time;
        public final List<String> customers = new ArrayList<>();
        public int read;
        public boolean recalled;
    }

    /** A customer of a corp: info is its wire form; audited false while awaiting approval. */
    public static final class Customer {
        public final String corpId;
        public final JsonObject info;
        public final Set<String> groups = new LinkedHashSet<>();
        public boolean audited;
        public boolean removed;
        public long updated;

        Customer(String corpId, JsonObject info) {
            this.corpId = corpId;
            this.info = info;
        }

        public String id() {
            return Call.str(info, "customerId");
        }
    }

    /** A traffic package ordered: orderNO, corpId, userId, count, payType, money, paid. */
    public final List<JsonObject> orders = new ArrayList<>();
    /** Posts sent to a corp: corpId, userId, time, type, title, content. */
    public final List<JsonObject> posts = new ArrayList<>();
    public final Map<String, Ad> ads = new LinkedHashMap<>();
    public final List<Send> sends = new ArrayList<>();
    public final List<Customer> customers = new ArrayList<>();
    /** Per corp id: its market seed (unsold, minConsume, sendCost, campaigns, products, cards, groups). */
    public final Map<String, JsonObject> corps = new LinkedHashMap<>();
    public final JsonObject subject;
    /** When the customer groups were last changed: they come from the seed, there from the start. */
    public final long groupsUpdated = 1;
    private int nextId = 1;

    private MarketState(State state) {
        JsonObject market = state.seed().has("market") ? state.seed().getAsJsonObject("market") : new JsonObject();
        subject = market.has("subject") ? market.getAsJsonObject("subject").deepCopy() : new JsonObject();
        for (JsonElement e : State.array(market, "corps")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String corpId = Call.str(c, "corpId");
            for (JsonElement ce : State.array(c, "customers")) {
                JsonObject info = ce.getAsJsonObject().deepCopy();
                Customer customer = new Customer(corpId, info);
                for (JsonElement g : State.array(info, "groups")) {
                    customer.groups.add(g.getAsString());
                }
                customer.audited = info.get("audited").getAsBoolean();
                info.remove("groups");
                info.remove("audited");
                customer.updated = groupsUpdated;
                customers.add(customer);
            }
            c.remove("customers");
            corps.put(corpId, c);
        }
    }

    public static MarketState of(State state) {
        return state.part(MarketState.class, () -> new MarketState(state));
    }

    public String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** The corp's market seed, never null. */
    public JsonObject corp(String corpId) {
        JsonObject c = corpId == null ? null : corps.get(corpId);
        return c != null ? c : new JsonObject();
    }

    /** o's number under key; 0 when absent. */
    public static int intOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    public Customer customer(String corpId, String customerId) {
        for (Customer c : customers) {
            if (c.corpId.equals(corpId) && c.id().equals(customerId) && !c.removed) {
                return c;
            }
        }
        return null;
    }

    public JsonObject find(String corpId, String list, String key, String id) {
        for (JsonElement e : State.array(corp(corpId), list)) {
            if (id != null && id.equals(Call.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
