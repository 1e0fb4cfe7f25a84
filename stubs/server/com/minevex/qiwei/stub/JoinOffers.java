// Part of the server stand-in (the app's server cannot be had): the corps that invite a staff to
// join (the seed's "offers": [{corpId, userId}], those invited later, and TeamApi's joins), which
// message receive brings as newOffers.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class JoinOffers {

    /** One corp's invitation of one user: opCode 1 while pending, 2 once joined or withdrawn. */
    static final class Offer {
        final String corpId;
        final String userId;
        int opCode = 1;
        long updated;

        Offer(String corpId, String userId) {
            this.corpId = corpId;
            this.userId = userId;
        }
    }

    final List<Offer> list = new ArrayList<>();

    static JoinOffers of(final State state) {
        return state.part(JoinOffers.class, () -> {
            JoinOffers o = new JoinOffers();
            for (JsonElement e : State.array(state.seed(), "offers")) {
                JsonObject s = e.getAsJsonObject();
                o.add(state, Call.str(s, "corpId"), Call.str(s, "userId"));
            }
            return o;
        });
    }

    /** corpId invites userId: a pending offer. */
    public static void invite(State state, String corpId, String userId) {
        synchronized (state) {
            of(state).add(state, corpId, userId);
        }
    }

    private void add(State state, String corpId, String userId) {
        Offer offer = new Offer(corpId, userId);
        offer.updated = state.tick();
        list.add(offer);
    }

    /** newOffers (JoinNewOffer): me's offers changed after since; a full sync only the pending ones. */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        JsonArray out = new JsonArray();
        for (Offer o : of(state).list) {
            State.Corp corp = state.corps.get(o.corpId);
            if (!o.userId.equals(me) || corp == null || o.updated <= since || (since == 0 && o.opCode != 1)) {
                continue;
            }
            JsonObject offer = new JsonObject();
            offer.addProperty("corpId", o.corpId);
            offer.addProperty("name", Call.str(corp.info, "corpName"));
            offer.addProperty("logoUrl", Call.str(corp.info, "logo"));
            offer.addProperty("linkman", Call.str(corp.info, "linkman"));
            offer.addProperty("linkmobile", Call.str(corp.info, "linkmobile"));
            offer.addProperty("joinTime", o.updated);
            offer.addProperty("opCode", o.opCode);
            out.add(offer);
        }
        data.add("newOffers", out);
    }
}
