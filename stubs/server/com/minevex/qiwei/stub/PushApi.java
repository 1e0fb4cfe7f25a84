// Part of the server stand-in (the app's server cannot be had): the push service. A device (the
// push SDK stand-in, on each heartbeat) pulls "push/pull?deviceId=…"; it gets one push message
// (XGPushCustomReceiver's PushMessage JSON, as {"content": …}) per chat message another staff
// wrote to the device's user (the user whose last sign set named the device) since its last pull.
// The first pull only marks where the device starts.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class PushApi implements Routes.Module {

    /** XGPushCustomReceiver's push types for a single, group, department and workflow chat. */
    private static final int SINGLE = 6;
    private static final int GROUP = 7;
    private static final int DEPARTMENT = 8;
    private static final int WORKFLOW_GROUP = 10;
    /** alarmType bits: 1 sound, 2 the description is the message text (Base64). */
    private static final int SOUND_AND_TEXT = 3;

    static final class Devices {
        /** device id -> the server clock of its last pull. */
        final Map<String, Long> pulled = new HashMap<>();
    }

    @Override
    public void register(Routes routes) {
        routes.page("push/pull", (server, query) -> pull(server, query));
    }

    private static String pull(StubServer server, String query) {
        String deviceId = query != null && query.startsWith("deviceId=") ? query.substring("deviceId=".length()) : null;
        State state = server.state();
        JsonArray out = new JsonArray();
        synchronized (state) {
            String me = null;
            for (State.User u : state.users.values()) {
                JsonObject sign = state.pushSign(u.id());
                if (sign != null && deviceId != null && deviceId.equals(Call.str(sign, "deviceId"))) {
                    me = u.id();
                }
            }
            if (me == null) {
                return out.toString();
            }
            Devices devices = state.part(Devices.class, Devices::new);
            Long since = devices.pulled.put(deviceId, state.tick());
            if (since == null) {
                return out.toString();
            }
            for (JsonObject m : state.messages) {
                JsonObject info = m.getAsJsonObject("info");
                String from = Call.str(info, "from");
                boolean toMe = me.equals(Call.str(m, "to"));
                for (JsonElement e : State.array(m, "members")) {
                    toMe |= me.equals(e.getAsString());
                }
                if (toMe && !me.equals(from) && info.get("timestamp").getAsLong() > since) {
                    JsonObject push = new JsonObject();
                    push.addProperty("content", message(state, m, from).toString());
                    out.add(push);
                }
            }
        }
        if (out.size() > 0) {
            server.log("push to device " + deviceId + ": " + out.size() + " message(s)");
        }
        return out.toString();
    }

    /** The PushMessage the app reads: chatType, corpId, title, sType, sid, description, alarmType. */
    private static JsonObject message(State state, JsonObject m, String from) {
        int chatType = m.get("chatType").getAsInt();
        String sid = Call.str(m, "sid");
        JsonObject info = m.getAsJsonObject("info");
        State.User sender = state.users.get(from);
        String name = sender == null ? from : Call.str(sender.info, "name");
        String text = info.has("content") ? name + ":" + Call.str(info, "content") : name;
        JsonObject push = new JsonObject();
        push.addProperty("chatType", String.valueOf(chatType));
        push.addProperty("corpId", Call.str(m, "corpId"));
        push.addProperty("title", name);
        push.addProperty("sType", String.valueOf(chatType == 11 ? GROUP : chatType == 12 ? DEPARTMENT
                : chatType == 13 ? WORKFLOW_GROUP : SINGLE));
        push.addProperty("sid", sid != null ? sid : from);
        push.addProperty("description", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        push.addProperty("alarmType", String.valueOf(SOUND_AND_TEXT));
        return push;
    }
}
