package com.minevex.qiwei;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a staff whose log-in (AuthActivtyTest) is done, i.e. the settings that
 * AuthActivty and the user sync leave (a token the stand-in issued, uid, phone, name, signature),
 * and the app started from its launcher as after that log-in.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(StubServer server, String userId) {
        JsonObject user = server.state().users.get(userId).info;
        RegProvider reg = ProviderFactory.getRegProvider();
        reg.setString("token", server.state().issueToken(userId));
        reg.setString("uid", userId);
        reg.setString("user_phone", user.get("phone").getAsString());
        reg.setString("user_name", user.get("name").getAsString());
        reg.setString("user_signature", user.get("signature").getAsString());
    }

    /** Signs in as userId and starts the app; returns the screen it settles on (MainActivity after the first sync). */
    public static Activity start(final AppHost host, StubServer server, String userId) throws Exception {
        as(server, userId);
        Application app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() != null && !host.top().getClass().getSimpleName().equals("StartUpActivity");
            }
        }, 20000);
        host.settle(800, 20000);
        return host.top();
    }
}
