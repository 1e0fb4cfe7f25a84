// Part of the server stand-in (the app's server cannot be had): a staff's own settings and
// account: the do-not-disturb period (kept per user, brought by message receive), a new phone
// number (its code is a sign-in service: printed to the log, as log-in does), the crash logs
// the app uploads, the welcome page and the workflow operations file the app config names.
package com.minevex.qiwei.stub;

import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SettingsApi implements Routes.Module {

    /** UpdatePhoneActivity: 1502 = the phone belongs to another account, 1503 = wrong code. */
    static final int PHONE_TAKEN = 1502;
    static final int WRONG_CODE = 1503;

    static final class Settings {
        /** user id -> DisturbSetData {open, start, end, sids} as last set. */
        final Map<String, JsonObject> disturb = new HashMap<>();
        /** The crash reports received (CrashRequest's fields). */
        final List<JsonObject> crashes = new ArrayList<>();
    }

    static Settings settings(State state) {
        return state.part(Settings.class, Settings::new);
    }

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.DisturbSettingUrl, true, this::disturb);
        routes.api(QiWei.UpdatePhoneUrl, true, this::updatePhone);
        routes.api(QiWei.CrashLogUrl, false, this::crashLog);
        // The app config's "workflow_operate" file: the server's copy of the operations table.
        routes.page("app/config/workflowOpFile.json", (server, query) -> new String(
                Files.readAllBytes(Paths.get("src/main/assets/workflowOpFile.json")), StandardCharsets.UTF_8));
        // WelcomePageActivity closes when the page goes to qiv://welcome.
        routes.page("web/welcome", (server, query) -> "<html><head><title>欢迎使用企微</title></head><body>"
                + "<p>消息、通讯录、圈子和工作，一个应用全搞定。</p><a href=\"qiv://welcome\">开始使用</a></body></html>");
    }

    /** {token, data: {open, start, end}}: kept; the user's next full sync brings it back. */
    private Reply disturb(Call call) {
        JsonObject data = call.obj("data");
        if (data == null) {
            return Reply.error(Reply.ILLEGAL, "no_data");
        }
        JsonObject kept = data.deepCopy();
        JsonObject before = settings(call.state).disturb.get(call.userId);
        if (!kept.has("sids") && before != null && before.has("sids")) {
            kept.add("sids", before.get("sids"));
        }
        settings(call.state).disturb.put(call.userId, kept);
        return Reply.ok();
    }

    /**
     * {type 1: newPhone, repeat (2 voice)}: a code to the new phone, answered as MD5(code +
     * SRC_STR). {type 2: newPhone, checkCode}: the account moves to the new phone; every member's
     * next sync brings it.
     */
    private Reply updatePhone(Call call) {
        String phone = call.str("newPhone");
        State.User other = call.state.userByPhone(phone);
        if (phone == null || phone.isEmpty()) {
            return Reply.error(8, "no_phone");
        }
        if (other != null && !other.id().equals(call.userId)) {
            return Reply.error(PHONE_TAKEN, "phone_taken");
        }
        if (call.num("type", 1) == 1) {
            String code = call.state.newCode(phone);
            call.server.log((call.num("repeat", 0) == 2 ? "voice call" : "SMS") + " to " + phone + ": code " + code);
            return Reply.ok(Wire.md5(code + QiWei.SRC_STR));
        }
        if (!call.state.takeCode(phone, call.str("checkCode"))) {
            return Reply.error(WRONG_CODE, "wrong_code");
        }
        State.User user = call.state.users.get(call.userId);
        user.info.addProperty("phone", phone);
        user.updated = call.state.tick();
        return Reply.ok();
    }

    /** CrashRequest {id, version, isBeta, osVersion, timestamp, content, app, token}: kept. */
    private Reply crashLog(Call call) {
        if (call.str("content") == null) {
            return Reply.error(Reply.ILLEGAL, "no_content");
        }
        settings(call.state).crashes.add(call.body.deepCopy());
        call.server.log("crash report from " + call.str("id") + " (" + call.str("version") + ")");
        return Reply.ok();
    }

    /** dontDisturb: the user's do-not-disturb setting, when one was set. */
    static void addToReceive(State state, String me, JsonObject data) {
        JsonObject disturb = settings(state).disturb.get(me);
        if (disturb != null) {
            data.add("dontDisturb", disturb.deepCopy());
        }
    }
}
