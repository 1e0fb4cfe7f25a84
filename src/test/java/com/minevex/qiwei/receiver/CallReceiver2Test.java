/*
 * Sends phone-state broadcasts while keeping Robolectric's telephony shadow in the same call
 * state, and finds the caller-ID overlay among the views added to the window manager by looking
 * for R.id.incallName. Signed in as 10001, the test checks that an unknown number adds no overlay,
 * that a colleague's number adds one showing name, number and corp, and that an idle state removes
 * it.
 */
package com.minevex.qiwei.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.ContactSupport;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallReceiver2Test {

    private static StubServer server;
    private AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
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

    /** The caller-ID overlay on the screen, or null. */
    private static View overlay() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's window manager shadow lists the views added through addView, which is
        // where an overlay window shows up.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.incallName) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The incoming number may be null, as in the idle broadcast, which carries only a state.
     */
    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /**
     * A call from a colleague's number shows the overlay with their name, number and
     * corp; when the call ends it goes. A number that is no colleague's shows nothing.
     */
    @Test
    public void incomingCallFromColleagueShowsOverlay() throws Exception {
        ContactSupport.signIn(host, server, "10001");
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The call state is set on the shadow as well as broadcast, so code that queries
        // TelephonyManager sees the same ringing state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13912345678"));
        // An absence cannot be waited for, so the host is given time to settle before checking
        // that no overlay appeared.
        host.settle(300, 5000);
        assertEquals(null, overlay());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13800000002"));
        // Waits for the name as well as the view, so the check does not pass on an overlay whose
        // text is not filled in yet.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return overlay() != null
                        && "周明远".equals(((TextView) overlay().findViewById(R.id.incallName)).getText().toString());
            }
        }, 30000));
        assertEquals("13800000002", ((TextView) overlay().findViewById(R.id.incallNumber)).getText().toString());
        assertEquals("青石贸易", ((TextView) overlay().findViewById(R.id.corpNameTextView)).getText().toString());

        // Idle takes no number, matching the null number in the idle broadcast.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return overlay() == null;
            }
        }, 30000));
    }
}
