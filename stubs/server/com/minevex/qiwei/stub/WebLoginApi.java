// Part of the server stand-in (the app's server cannot be had): log-in to the web version, asked for
// by a browser and decided on the phone. The browser's web/login page either shows a QR code (its
// text a link web/qrlogin/<code>, which answers a scan by the app, x-scan-action: 1, with a
// redirect to qiv://client/login/<code>) that the phone confirms (qrcode/validate), or, given
// ?phone=, asks that staff's phone, which approves or refuses it (client/login). Until then the
// log-in is pending; web/login/state?code=<code> shows what was decided.
package com.minevex.qiwei.stub;

import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebLoginApi implements Routes.Module {

    static final String LOGIN_PAGE = "web/login";
    static final String QR_PAGE = "web/qrlogin";

    /** One browser's log-in: by QR code (userId set when confirmed) or asked for one staff. */
    static final class Login {
        final String code;
        final boolean byQr;
        String userId;
        /** pending, confirmed (QR), approved or refused. */
        String state = "pending";

        Login(String code, boolean byQr) {
            this.code = code;
            this.byQr = byQr;
        }
    }

    static final class Logins {
        final Map<String, Login> byCode = new LinkedHashMap<>();
    }

    static Logins of(State state) {
        return state.part(Logins.class, Logins::new);
    }

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.QrCodeValidateUrl, true, this::validate);
        routes.api(QiWei.WebLoginUrl, true, this::decide);
        routes.rawPage(LOGIN_PAGE, this::loginPage);
        routes.rawPage(QR_PAGE, this::qrPage);
    }

    /** {token, type, qrcode}: the caller confirms the pending QR log-in of that code. */
    private Reply validate(Call call) {
        Login login = of(call.state).byCode.get(call.str("qrcode"));
        if (login == null || !login.byQr || !"pending".equals(login.state)) {
            return Reply.error(2, "二维码已失效，请刷新网页后重新扫描");
        }
        login.userId = call.userId;
        login.state = "confirmed";
        return Reply.ok();
    }

    /** {token, agree}: the caller's oldest pending log-in is approved (agree 1) or refused (2). */
    private Reply decide(Call call) {
        long agree = call.num("agree", 0);
        for (Login login : of(call.state).byCode.values()) {
            if (!login.byQr && "pending".equals(login.state) && call.userId.equals(login.userId)
                    && (agree == 1 || agree == 2)) {
                login.state = agree == 1 ? "approved" : "refused";
                return Reply.ok();
            }
        }
        return Reply.error(2, "没有待确认的网页登录");
    }

    /**
     * web/login: a new QR log-in (the page shows its code's link); web/login?phone=<phone>: a log-in
     * asked for that staff; web/login/state?code=<code>: the log-in's state and, once decided, whose.
     */
    private void loginPage(StubServer server, HttpExchange ex, String path) throws Exception {
        State state = server.state();
        String query = ex.getRequestURI().getQuery();
        String body;
        synchronized (state) {
            Logins logins = of(state);
            if (path.equals(LOGIN_PAGE + "/state")) {
                Login login = query != null && query.startsWith("code=") ? logins.byCode.get(query.substring(5)) : null;
                State.User user = login == null || login.userId == null ? null : state.users.get(login.userId);
                body = login == null ? null : "<p id=\"state\">" + login.state + "</p><p id=\"user\">"
                        + (user == null || login.state.equals("pending") ? "" : PublicationApi.esc(Call.str(user.info, "name")))
                        + "</p>";
            } else if (!path.equals(LOGIN_PAGE)) {
                body = null;
            } else if (query != null && query.startsWith("phone=")) {
                State.User user = state.userByPhone(query.substring(6));
                Login login = user == null ? null : add(state, logins, false);
                if (login != null) {
                    login.userId = user.id();
                }
                body = login == null ? null : "<p id=\"code\">" + login.code + "</p><p>请在手机上确认登录</p>";
            } else {
                Login login = add(state, logins, true);
                body = "<p id=\"code\">" + login.code + "</p><p id=\"qr\">" + server.root() + QR_PAGE + "/" + login.code
                        + "</p><p>请用企微扫描二维码登录</p>";
            }
        }
        server.log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (body == null ? 404 : 200));
        StubServer.send(ex, body == null ? 404 : 200, "text/html", body == null ? "<html><body>not found</body></html>"
                : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>企微网页版登录</title></head><body>" + body
                + "</body></html>");
    }

    private static Login add(State state, Logins logins, boolean byQr) {
        Login login = new Login(Long.toString(state.tick(), 36), byQr);
        logins.byCode.put(login.code, login);
        return login;
    }

    /**
     * web/qrlogin/<code>: scanned by the app (header x-scan-action: 1) a redirect to
     * qiv://client/login/<code>; to any other reader a page saying to scan it with the app.
     */
    private void qrPage(StubServer server, HttpExchange ex, String path) throws Exception {
        String code = path.startsWith(QR_PAGE + "/") ? path.substring(QR_PAGE.length() + 1) : "";
        boolean known;
        synchronized (server.state()) {
            known = of(server.state()).byCode.containsKey(code);
        }
        if (known && "1".equals(ex.getRequestHeaders().getFirst("x-scan-action"))) {
            server.log(ex.getRequestMethod() + " " + path + " -> 302 (scanned)");
            ex.getResponseHeaders().set("Location", "qiv://client/login/" + code);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        server.log(ex.getRequestMethod() + " " + path + " -> " + (known ? 200 : 404));
        StubServer.send(ex, known ? 200 : 404, "text/html", "HEAD".equals(ex.getRequestMethod()) ? ""
                : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>企微</title></head><body><p>"
                + (known ? "请用企微扫描此二维码" : "二维码已失效") + "</p></body></html>");
    }
}
