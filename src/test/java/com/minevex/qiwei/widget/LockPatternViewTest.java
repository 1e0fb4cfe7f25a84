/*
 * Drives LockPatternView with synthetic touches and checks how LockPatternUtils turns the result
 * into a string and a SHA-1 and compares it against a stored hash. The view is laid out at 300x300
 * so each dot's centre is at a known pixel. The listener keeps a copy of the last detected
 * pattern, and draw() returns it. Tests cover storing and checking a pattern, dots crossed in
 * between, each dot counting once, and input ignored once it is disabled.
 */
package com.minevex.qiwei.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockPatternViewTest {

    private LockPatternView view;
    /**
     * Copy of the last pattern passed to onPatternDetected. It keeps its old value when a draw
     * detects nothing, so a test sets it to null first.
     */
    private List<LockPatternView.Cell> detected;

    @Before
    public void setUp() {
        view = new LockPatternView(RuntimeEnvironment.getApplication());
        // 300x300: dot (row, column) sits at (column * 100 + 50, row * 100 + 50)
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected = new ArrayList<LockPatternView.Cell>(pattern);
            }
        });
    }

    /** Slides through the given dots (row, column pairs) and lets go. */
    private List<LockPatternView.Cell> draw(int... rowColumns) {
        long t = SystemClock.uptimeMillis();
        // The arguments are read in pairs, two ints per dot. The first pair sends DOWN and later
        // pairs send MOVE with increasing event times. After the last pair, an UP is sent at the
        // same spot. For example draw(0, 0, 2, 2) sends DOWN at (50, 50), MOVE at (250, 250) and
        // UP at (250, 250).
        for (int i = 0; i < rowColumns.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // x comes from the column and y from the row.
            float x = rowColumns[i + 1] * 100 + 50;
            float y = rowColumns[i] * 100 + 50;
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i + 2 >= rowColumns.length) {
                view.onTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // This may be a pattern from an earlier draw if this one detected none.
        return detected;
    }

    @Test
    public void salaryLockStoresAndVerifiesTheDrawnPattern() {
        // an L: down the left column, then along the bottom row (middle dots passed over)
        List<LockPatternView.Cell> pattern = draw(0, 0, 2, 0, 2, 2);
        // Cell index is row * 3 + column, so (2, 0) gives 6 and (2, 2) gives 8. The dots crossed
        // on the way, (1, 0) = 3 and (2, 1) = 7, are added as well.
        assertEquals("[0, 3, 6, 7, 8]", LockPatternUtils.patternToString(pattern));
        String stored = LockPatternUtils.patternToSha1(pattern);

        // A value of 1 means the same cells in the same order. Drawing every dot explicitly gives
        // the same list as the L with crossed dots.
        assertEquals(1, LockPatternUtils.checkPattern(draw(0, 0, 1, 0, 2, 0, 2, 1, 2, 2), stored));
        // same dots, other order
        assertEquals(0, LockPatternUtils.checkPattern(draw(2, 2, 2, 0, 0, 0), stored));
        assertEquals(-1, LockPatternUtils.checkPattern(pattern, ""));
    }

    @Test
    public void dotsCountOnceAndDisabledInputIsIgnored() {
        // back over the top row: each dot only once, the diagonal takes the centre
        assertEquals("[0, 1, 2, 4, 6]", LockPatternUtils.patternToString(draw(0, 0, 0, 2, 0, 0, 2, 0)));

        // Once input is disabled, the following touches produce no detection, so detected stays
        // null.
        view.disableInput();
        detected = null;
        draw(0, 0, 2, 2);
        assertEquals(null, detected);
    }
}
