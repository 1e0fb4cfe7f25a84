/*
 * Drives the salary pattern lock with real touch events on LockPatternView, and checks the stored
 * pattern against a SHA-1 built from the same dot indices through LockPatternUtils. Each test
 * resets the shared stub server, signs in staff 10001, and waits until the first sync has stored
 * two salary slips and listed the salary session; only after that does it open the lock. Test
 * state passes through the stored "salary_pattern" string: it is either preset before the lock
 * opens, or set by drawing. The tests then check the hint text, which screen ends up on top, the
 * token and the SalaryAO rows.
 */
package com.minevex.qiwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.SignedIn;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SalaryAO;
import com.minevex.qiwei.stub.AppHost;
import com.minevex.qiwei.stub.StubServer;
import com.minevex.qiwei.widget.LockPatternUtils;
import com.minevex.qiwei.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SalaryTest {

    /**
     * Dot indices run 0..8 row by row: Z traces the top row, the centre and the bottom row; L
     * traces the left column and then the bottom row.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};
    /**
     * L differs from Z, so drawing L against a stored Z is a wrong pattern.
     */
    private static final int[] L = {0, 3, 6, 7, 8};

    /**
     * Shared by every test; started once with start(0) and reset in setUp.
     */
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

    /** Slides a finger through the dots (0..8, row by row) of the lock on the screen. */
    private void draw(int... dots) throws Exception {
        LockPatternView lock = (LockPatternView) host.view("lockPatternView");
        // Each dot sits at the centre of one third of the view in each direction.
        float w = lock.getWidth() / 3f;
        float h = lock.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Column is d % 3 and row is d / 3; for dot 7 that is column 1, row 2, so the touch
            // lands at (1.5w, 2.5h).
            float x = (dots[i] % 3) * w + w / 2;
            float y = (dots[i] / 3) * h + h / 2;
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE, with event times t + i
            // that rise, so the view sees one continuous stroke.
            lock.onTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                // ACTION_UP at the last point, one millisecond after it, ends the gesture; without
                // it the pattern is never completed.
                lock.onTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the view's completion callbacks run before the caller reads the hint or the top
        // screen.
        host.step();
    }

    private static String sha1(int... dots) {
        List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
        for (int d : dots) {
            // Cell.of takes the row d / 3 and the column d % 3, the same mapping draw uses, so
            // sha1(Z) matches a drawn Z.
            cells.add(LockPatternView.Cell.of(d / 3, d % 3));
        }
        return LockPatternUtils.patternToSha1(cells);
    }

    private String hint() {
        return ((TextView) host.view("hintTextView")).getText().toString();
    }

    /** The first sync's slips stored and their session listed. */
    private MainActivity signInWithSlips() throws Exception {
        MainActivity main = (MainActivity) SignedIn.start(host, server, "10001");
        // Waits until the sync has stored exactly two slips; the tests that follow rely on that
        // count.
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return new SalaryAO(ProviderFactory.getConn()).getAllSalary().size() == 2;
            }
        }, 30000));
        assertTrue(ContactSupport.waitForRow(host, main.sessionFragment.getListView(), "工资条"));
        return main;
    }

    private MainActivity openSalarySession() throws Exception {
        MainActivity main = signInWithSlips();
        ContactSupport.clickRow(host, main.sessionFragment.getListView(), "工资条");
        // Opening the salary session has to show the lock first, never the slips directly.
        assertTrue(host.top() instanceof SalaryPasswordActivity);
        return main;
    }

    /**
     * The salary session asks for a new pattern the first time; the pattern
     * drawn twice alike is stored and the slips of the logged-in staff show, by corp.
     */
    @Test
    public void setPatternThenSlipsShow() throws Exception {
        openSalarySession();
        // With no stored pattern the lock takes a new one: Z, then nextDraw, then a confirmation;
        // L as the confirmation is rejected with password_new_different.
        draw(Z);
        host.click("nextDraw");
        draw(L);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_new_different), hint());
        // The second Z matches the first one, so nextDraw stores it and opens the slips.
        draw(Z);
        host.click("nextDraw");

        assertTrue(host.waitForTop(SalaryActivity.class, 30000));
        assertEquals(sha1(Z), ProviderFactory.getRegProvider().getString("salary_pattern"));
        String slips = ContactSupport.rows((ListView) host.top().findViewById(android.R.id.list));
        // The list holds slips of two corps, each with its own title and items.
        assertTrue(slips, slips.contains("青石贸易 2023年10月工资条"));
        assertTrue(slips, slips.contains("基本工资: 8000.00"));
        assertTrue(slips, slips.contains("远帆科技 2023年10月顾问费"));
    }

    /**
     * A wrong pattern is refused and the lock stays; the stored one opens the slips.
     * Reset asks for the stored pattern, then takes a new one twice.
     */
    @Test
    public void wrongPatternRefusedAndResetTakesNewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Presetting the hash makes the lock check against Z instead of asking for a new pattern.
        ProviderFactory.getRegProvider().setString("salary_pattern", sha1(Z));
        openSalarySession();
        draw(L);
        assertEquals(app.getString(R.string.password_different_with_stored), hint());
        assertTrue(host.top() instanceof SalaryPasswordActivity);
        draw(Z);
        assertTrue(host.waitForTop(SalaryActivity.class, 30000));

        // Reset mode first takes the stored pattern (Z), then the new one (L) twice before storing
        // it.
        host.launch(new Intent(app, SalaryPasswordActivity.class)
                .putExtra(SalaryPasswordActivity.PASSWORD_TYPE_EXTRA, SalaryPasswordActivity.PASSWORD_RESET));
        draw(Z);
        host.click("nextDraw");
        draw(L);
        host.click("nextDraw");
        draw(L);
        host.click("nextDraw");
        assertEquals(sha1(L), ProviderFactory.getRegProvider().getString("salary_pattern"));
    }

    /**
     * Five wrong patterns lock the salary out and sign the user out: the app lands on
     * the log-in screen with no token and no slips kept.
     */
    @Test
    public void fiveWrongPatternsSignOut() throws Exception {
        ProviderFactory.getRegProvider().setString("salary_pattern", sha1(Z));
        openSalarySession();
        // MAX_DRAW_COUNT wrong draws in a row give password_try_time_more and a dialog; its
        // positive button signs the user out.
        for (int i = 0; i < SalaryPasswordActivity.MAX_DRAW_COUNT; i++) {
            draw(L);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_try_time_more), hint());
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitForTop(AuthActivty.class, 30000));
        // Sign-out clears the token and deletes every stored slip.
        assertNull(ProviderFactory.getRegProvider().getString("token"));
        assertTrue(new SalaryAO(ProviderFactory.getConn()).getAllSalary().isEmpty());
    }

    /** The slips a sync brings are stored; deleting the salary session deletes them. */
    @Test
    public void syncedSlipsGoWithTheDeletedSession() throws Exception {
        MainActivity main = signInWithSlips();
        final SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
        // The salary session (sid -10000000003, type 5) counts the two synced slips as new
        // messages.
        assertEquals(2, new MessageAO(ProviderFactory.getConn()).getSessionBySidAndSessionType("-10000000003", 5).getNewMsgCount());

        ListView sessions = main.sessionFragment.getListView();
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            // Row texts split on newlines are taken to line up with adapter positions; each row
            // that matches gets a long click, which opens the session popup.
            if (ContactSupport.rows(sessions).split("\n")[i].contains("工资条")) {
                sessions.getOnItemLongClickListener().onItemLongClick(sessions,
                        sessions.getAdapter().getView(i, null, sessions), i, i);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sessionDeleteTextView).performClick();
        assertTrue(host.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return salaryAO.getAllSalary().isEmpty();
            }
        }, 30000));
    }
}
