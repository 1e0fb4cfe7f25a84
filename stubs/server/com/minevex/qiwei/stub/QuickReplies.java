// Part of the server stand-in (the app's server cannot be had): each corp's quick replies (the
// seed's "quickReplies": [{corpId, replyId, replyText}], and those added later), which
// message receive brings to the corp's staff.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class QuickReplies {

    /** One reply (the app saves it on opCode 1). */
    static final class Item {
        final String corpId;
        final String replyId;
        final String text;
        long updated;

        Item(String corpId, String replyId, String text) {
            this.corpId = corpId;
            this.replyId = replyId;
            this.text = text;
        }
    }

    final List<Item> list = new ArrayList<>();

    static QuickReplies of(final State state) {
        return state.part(QuickReplies.class, () -> {
            QuickReplies q = new QuickReplies();
            for (JsonElement e : State.array(state.seed(), "quickReplies")) {
                JsonObject s = e.getAsJsonObject();
                q.put(state, Call.str(s, "corpId"), Call.str(s, "replyId"), Call.str(s, "replyText"));
            }
            return q;
        });
    }

    /** corpId's staff get a new quick reply. */
    public static void add(State state, String corpId, String replyId, String text) {
        synchronized (state) {
            of(state).put(state, corpId, replyId, text);
        }
    }

    private void put(State state, String corpId, String replyId, String text) {
        Item r = new Item(corpId, replyId, text);
        r.updated = state.tick();
        list.add(r);
    }

    /** replies (ReceivedCorpQuicklyReply): per corp of me, the replies changed after since. */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        JsonArray out = new JsonArray();
        for (State.Corp c : state.corpsOf(me)) {
            JsonArray replies = new JsonArray();
            for (Item r : of(state).list) {
                if (r.corpId.equals(c.id()) && r.updated > since) {
                    JsonObject o = new JsonObject();
                    o.addProperty("replyId", r.replyId);
                    o.addProperty("replyText", r.text);
                    o.addProperty("opCode", 1);
                    replies.add(o);
                }
            }
            if (replies.size() > 0) {
                JsonObject corp = new JsonObject();
                corp.addProperty("corpId", c.id());
                corp.add("replies", replies);
                out.add(corp);
            }
        }
        data.add("replies", out);
    }
}
