/*
 * Robolectric test that runs the app against a stub server and watches the shadow alarm manager to
 * check the heartbeat cycle. One StubServer is shared by the class and reset before each test,
 * while each test gets a fresh AppHost that is closed afterwards. The test waits for the first
 * alarm and checks it targets HeartbeatManager.Receiver. It then fires that alarm and waits for
 * the ping count to go up by one and for a different alarm to be scheduled.
 */
package anet.channel.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import anet.channel.f;

import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once per class, so each test relies on the reset in setUp to clear
        // what earlier tests left behind.
        server = StubServer.start(0);
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Once the push SDK has registered the device, its heartbeat alarm is set; when it
     * goes off the session center is pinged and the next heartbeat is set.
     */
    @Test
    public void pushRegistrationStartsTheHeartbeat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Registration happens in the background, so the test polls until an alarm appears or the
        // 5000 limit runs out, instead of checking once.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        }, 5000));
        final ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The saved intent inside the alarm's PendingIntent names the component the alarm would
        // start.
        assertEquals(HeartbeatManager.Receiver.class.getName(),
                shadowOf(first.operation).getSavedIntent().getComponent().getClassName());

        // The count is read before firing so the check below can demand exactly one more ping.
        final int pings = f.a().getPings();
        // Sending the PendingIntent stands for the alarm going off.
        first.operation.send();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Requiring a scheduled alarm other than first shows the receiver set a new
                // heartbeat rather than the old entry simply remaining.
                return f.a().getPings() == pings + 1 && alarms.peekNextScheduledAlarm() != null
                        && alarms.peekNextScheduledAlarm() != first;
            }
        }, 10000));
        assertNotSame(first, alarms.peekNextScheduledAlarm());
    }
}
