// Part of the server stand-in (the app's server cannot be had): the logged-in user's own data and
// the push binding (sign set).
package com.minevex.qiwei.stub;

import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

final class UserApi implements Routes.Module {

    private static final String[] USER_FIELDS = {"id", "name", "phone", "gravatar", "signature", "gender"};
    private static final String[] SETTABLE = {"name", "signature", "gravatar"};

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.GetUserUrl, true, this::get);
        routes.api(QiWei.UserSetUrl, true, this::set);
        routes.api(QiWei.SignSetUrl, true, this::signSet);
    }

    private Reply get(Call call) {
        JsonObject info = call.state.users.get(call.userId).info;
        JsonObject data = new JsonObject();
        for (String f : USER_FIELDS) {
            if (info.has(f)) {
                data.add(f, info.get(f));
            }
        }
        return Reply.ok(data);
    }

    /**
     * {info: {name, signature, gravatar}}: the fields given are kept, so the next user sync and
     * every member's next message receive bring them. Answers the user's avatar URL.
     */
    private Reply set(Call call) {
        State.User user = call.state.users.get(call.userId);
        JsonObject info = call.obj("info");
        if (info != null) {
            for (String f : SETTABLE) {
                String v = Call.str(info, f);
                if (v != null) {
                    user.info.addProperty(f, v);
                }
            }
            user.updated = call.state.tick();
        }
        String gravatar = Call.str(user.info, "gravatar");
        return Reply.ok(gravatar == null ? "" : gravatar);
    }

    /** {key: push provider, sign: {channelId, userId: the device id}}. */
    private Reply signSet(Call call) {
        JsonObject sign = call.obj("sign");
        String deviceId = Call.str(sign, "userId");
        if (deviceId == null || deviceId.isEmpty()) {
            return Reply.error(Reply.ILLEGAL, "no_device_id");
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("key", call.str("key"));
        kept.addProperty("channelId", Call.str(sign, "channelId"));
        kept.addProperty("deviceId", deviceId);
        call.state.setPushSign(call.userId, kept);
        return Reply.ok();
    }
}
