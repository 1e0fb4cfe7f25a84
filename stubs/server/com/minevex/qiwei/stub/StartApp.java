// The start host (Android itself cannot run here): starts the server stand-in, then the app in
// Robolectric as Android would (the Application from the manifest, then the launcher activity),
// follows the activities it starts and prints what is on the screen it lands on. With
// -Dqiwei.phone=<a seed phone number> it then logs in through the screen, printing each screen.
// Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dqiwei.phone=13800000001]
// (the default test run leaves this class out).
package com.minevex.qiwei.stub;

import android.app.Application;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(Integer.getInteger("qiwei.port", 0));
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.running();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        AppHost host = new AppHost(server);
        try {
            host.launch(launcher);
            host.settle(1000, 20000);
            System.out.println(host.screen());
            String phone = System.getProperty("qiwei.phone");
            if (phone != null && !phone.isEmpty()) {
                boolean in = host.logIn(phone, System.out::println);
                System.out.println(in ? "logged in as " + phone : "log-in did not finish");
            }
        } finally {
            host.close();
        }
    }
}
