// Part of the server stand-in (the app's server cannot be had): the system mails of each corp
// (the seed's "mails" in the SystemMail wire form: mailId, corpId, sender, title, content,
// createtime, validtime; and those sent later), which message receive brings to the corp's staff.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class SystemMails {

    final List<JsonObject> mails = new ArrayList<>();

    static SystemMails of(final State state) {
        return state.part(SystemMails.class, () -> {
            SystemMails m = new SystemMails();
            for (JsonElement e : State.array(state.seed(), "mails")) {
                m.mails.add(e.getAsJsonObject().deepCopy());
            }
            return m;
        });
    }

    /** A mail to the staff of corpId, sent now; returns its wire form. */
    public static JsonObject send(State state, String corpId, String sender, String title, String content) {
        synchronized (state) {
            JsonObject mail = mail(state, corpId, sender, title, content);
            of(state).mails.add(mail);
            return mail;
        }
    }

    private static JsonObject mail(State state, String corpId, String sender, String title, String content) {
        JsonObject mail = new JsonObject();
        long now = state.tick();
        mail.addProperty("mailId", "mail-" + now);
        mail.addProperty("corpId", corpId);
        mail.addProperty("sender", sender);
        mail.addProperty("title", title);
        mail.addProperty("content", content);
        mail.addProperty("createtime", now);
        mail.addProperty("validtime", now + 30L * 24 * 3600 * 1000);
        return mail;
    }

    /** mails: those of me's corps created after since. */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        JsonArray out = new JsonArray();
        for (JsonObject m : of(state).mails) {
            State.Corp corp = state.corps.get(Call.str(m, "corpId"));
            if (corp != null && corp.staff.containsKey(me) && m.get("createtime").getAsLong() > since) {
                out.add(m.deepCopy());
            }
        }
        data.add("mails", out);
    }
}
