// Part of the server stand-in (the app's server cannot be had): log-in. The SMS code is a sign-in
// service: instead of sending it, the stand-in prints it to its log (and keeps it in State).
package com.minevex.qiwei.stub;

import com.minevex.qiwei.QiWei;

final class LoginApi implements Routes.Module {

    /** AuthActivty: 105 = no such phone, 106 = wrong verify code. */
    static final int NO_PHONE = 105;
    static final int WRONG_CODE = 106;

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.LoginAuthUrl, false, this::auth);
        routes.api(QiWei.LoginVerifyCodeUrl, false, this::verifyCode);
    }

    /**
     * {id: phone, repeat: 0 first, 1 again, 2 voice}. Answers the MD5 of (code + SRC_STR); AuthActivty
     * only notes that a code was sent and leaves the typed code to verifyCode.
     */
    private Reply auth(Call call) {
        String phone = call.str("id");
        State.User user = call.state.userByPhone(phone);
        if (user == null) {
            return Reply.error(NO_PHONE, "no_such_phone");
        }
        String code = call.state.newCode(phone);
        call.server.log((call.num("repeat", 0) == 2 ? "voice call" : "SMS") + " to " + phone + ": code " + code);
        return Reply.ok(Wire.md5(code + QiWei.SRC_STR));
    }

    /** {id: phone, verifycode}: the right code gives a token bound to the phone's user. */
    private Reply verifyCode(Call call) {
        String phone = call.str("id");
        State.User user = call.state.userByPhone(phone);
        if (user == null || !call.state.takeCode(phone, call.str("verifycode"))) {
            return Reply.error(WRONG_CODE, "wrong_code");
        }
        return Reply.ok(call.state.issueToken(user.id()));
    }
}
