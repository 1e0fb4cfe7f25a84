// Part of the server stand-in (the app's server cannot be had): opening an account for a new team.
// The code is a sign-in service: instead of sending it, the stand-in prints it to its log (and
// keeps it in State), as log-in does.
package com.minevex.qiwei.stub;

import com.minevex.qiwei.QiWei;

final class TeamApi implements Routes.Module {

    @Override
    public void register(Routes routes) {
        // OpenAccountSendSmsHttpRequest posts to QiWei.OpenAccountUrl (see QiWei).
        routes.api(QiWei.OpenAccountUrl, false, this::sendCode);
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
}
