/*
 * Runs a pattern-lock screen that creates, checks or replaces a pattern kept under the
 * "salary_pattern" key of the RegProvider store. onCreate fixes passwordType and uiStep. The
 * LockPatternView listener then hands each finished drawing to a per-mode handler. The Next button
 * handlers advance uiStep and call updateControlsText to relabel the screen. The handlers share
 * firstPattern, secondPattern, storedPattern and drawCount, and a new pattern is written to the
 * store only from the last Next step, after its second drawing matched the first. The starter
 * receives RESULT_OK on success, RESULT_CANCELED on back, and another code after too many failed
 * checks.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.widget.LockPatternUtils;
import com.minevex.qiwei.widget.LockPatternView;

import java.util.List;

/**
 * Pattern lock screen for the salary slip. Mode is chosen in onCreate: new when nothing is stored,
 * verify when a pattern exists, reset when one exists and the starter asks for it with
 * PASSWORD_TYPE_EXTRA. In reset mode step 1 checks the stored pattern, step 2 takes the new one
 * and step 3 confirms it.
 */
public class SalaryPasswordActivity extends BaseActivity {

	private TextView hintTextView;

	private Button reDraw;

	private Button nextDraw;

	private LockPatternView lockPatternView;

	/**
	 * Current step of the flow, from FIRST_UI to THIRD_UI; NEW mode uses the first two steps,
	 * RESET uses all three, and VERIFY stays on the first.
	 */
	private int uiStep = 0;

	/**
	 * One of PASSWORD_NEW, PASSWORD_RESET or PASSWORD_VERIFY, fixed in onCreate and branched on by
	 * the listener and every button handler.
	 */
	private int passwordType;

	// three different password type
	public static final int PASSWORD_NEW = 1;

	public static final int PASSWORD_RESET = 2;

	public static final int PASSWORD_VERIFY = 3;

	public static final String PASSWORD_TYPE_EXTRA = "password_type_extra";

	/**
	 * Counts drawings started against the stored pattern (VERIFY, or RESET at step 1), including
	 * ones later rejected as too short; processVerifyPattern locks the screen once it reaches
	 * MAX_DRAW_COUNT on a failed check.
	 */
	private int drawCount = 0;

	/**
	 * String from LockPatternUtils.patternToSha1 for the first drawing of a new pattern; the
	 * confirming drawing is checked against it.
	 */
	private String firstPattern;

	/**
	 * patternToSha1 string of the confirming drawing; this is the value the last Next step writes
	 * to the store.
	 */
	private String secondPattern;

	/**
	 * Value read from the store in onCreate; null or blank means no pattern is set yet.
	 */
	private String storedPattern;

	public static final int MAX_DRAW_COUNT = 5;

	/**
	 * Drawings with fewer cells are rejected before any mode handling, e.g. a 4-cell pattern only
	 * shows an error.
	 */
	public static final int MIN_PATTERN_SIZE = 5;

	public static final int FIRST_UI = 1;

	public static final int SECOND_UI = 2;

	public static final int THIRD_UI = 3;

	public static final String EXCEED_MAX_DRAW_COUNT = "exceed_max_draw_count";

	public static final int RESULT_EXCEED = 103;

	private Toolbar toolbar;

	private TextView titleTextView;

	private RegProvider regProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salary_password);
		initToolbar();
		regProvider = ProviderFactory.getRegProvider();
		storedPattern = regProvider.getString("salary_pattern");
		// A blank stored value forces NEW mode whatever the intent asks. The extra defaults to
		// PASSWORD_VERIFY, so a missing extra or any value other than PASSWORD_RESET, even
		// PASSWORD_NEW, leads to verification.
		if (storedPattern == null || storedPattern.trim().length() == 0)
			passwordType = PASSWORD_NEW;
		else if (getIntent().getIntExtra(PASSWORD_TYPE_EXTRA, PASSWORD_VERIFY) == PASSWORD_RESET)
			passwordType = PASSWORD_RESET;
		else
			passwordType = PASSWORD_VERIFY;

		hintTextView = (TextView) findViewById(R.id.hintTextView);
		reDraw = (Button) findViewById(R.id.reDraw);
		nextDraw = (Button) findViewById(R.id.nextDraw);
		lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);

		// Must be set before the listener is attached and before updateControlsText, since both
		// branch on uiStep.
		uiStep = FIRST_UI;

		lockPatternView.setOnPatternListener(patternListener);

		updateControlsText();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		titleTextView = (TextView) toolbar
				.findViewById(R.id.chatTitleTextView);
		titleTextView.setText("工资条密码");

		View rightChatLatestTimes = toolbar
				.findViewById(R.id.chatLatestUseTime);
		rightChatLatestTimes.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Called only when the lockout dialog is dismissed; it reports the exceed result to the
	 * starter and closes the screen.
	 */
	private void clearInfo() {
		setResult(MainActivity.RESULT_SALARY_PASSWORD_EXCEED);
		finish();
	}

	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			hintTextView.setText(R.string.password_start_draw_pattern);
			// Counting at pattern start means every attempt on the stored pattern counts, even one
			// that onPatternDetected then rejects for size.
			if ((passwordType == PASSWORD_VERIFY || (passwordType == PASSWORD_RESET))
					&& (uiStep == FIRST_UI))
				drawCount++;
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// Short drawings stop here, so they never reach the lockout check and never advance a
			// step.
			if (pattern.size() < MIN_PATTERN_SIZE) {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				hintTextView
						.setText(R.string.password_pattern_size_less);
				return;
			}

			switch (passwordType) {
			case PASSWORD_NEW:
				processNewPattern(pattern);
				break;

			case PASSWORD_RESET:
				processResetPattern(pattern);
				break;

			case PASSWORD_VERIFY:
				processVerifyPattern(pattern);
				break;
			}
		}

		// Step 1 only records the drawing and enables Next. Step 2 compares the new drawing with
		// firstPattern: checkPattern returning 1 is a match, 0 is a mismatch, and any other result
		// just clears the grid. On a match, input is locked and Next, whose handler saves
		// secondPattern, becomes available.
		private void processNewPattern(List<LockPatternView.Cell> pattern) {
			switch (uiStep) {
			case SalaryPasswordActivity.FIRST_UI:
				firstPattern = LockPatternUtils.patternToSha1(pattern);
				hintTextView
						.setText(R.string.password_pattern_save_first);
				nextDraw.setEnabled(true);
				break;

			case SalaryPasswordActivity.SECOND_UI:
				secondPattern = LockPatternUtils.patternToSha1(pattern);
				int result = LockPatternUtils.checkPattern(pattern,
						firstPattern);
				if (result == 1) {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					// Input stays disabled so the confirmed drawing cannot be replaced before
					// saving, and reDraw is hidden for the same reason.
					lockPatternView.disableInput();
					hintTextView
							.setText(R.string.password_confirm);
					reDraw.setVisibility(View.GONE);
					nextDraw.setEnabled(true);
				} else if (result == 0) {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					hintTextView
							.setText(R.string.password_new_different);
				} else
					lockPatternView.clearPattern();
				break;
			}
		}

		// Step 1 reuses the verify logic, which in RESET mode does not finish the activity. Step 2
		// records the new pattern the way NEW step 1 does, and step 3 confirms it against
		// firstPattern.
		private void processResetPattern(List<LockPatternView.Cell> pattern) {
			switch (uiStep) {
			case SalaryPasswordActivity.FIRST_UI:
				processVerifyPattern(pattern);
				break;

			case SalaryPasswordActivity.SECOND_UI:
				firstPattern = LockPatternUtils.patternToSha1(pattern);
				hintTextView
						.setText(R.string.password_pattern_save_first);
				nextDraw.setEnabled(true);
				break;

			case SalaryPasswordActivity.THIRD_UI:
				secondPattern = LockPatternUtils.patternToSha1(pattern);
				int result = LockPatternUtils.checkPattern(pattern,
						firstPattern);
				if (result == 1) {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					lockPatternView.disableInput();
					hintTextView
							.setText(R.string.password_confirm);
					nextDraw.setEnabled(true);
					// updateControlsText hid Next on entering step 3, so it is shown again here
					// and relabelled as Save.
					nextDraw.setVisibility(View.VISIBLE);
					nextDraw.setText(getString(R.string.password_save));
					reDraw.setVisibility(View.GONE);
				} else if (result == 0) {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					hintTextView
							.setText(R.string.password_new_different);
				} else
					lockPatternView.clearPattern();
				break;
			}
		}

		// Used by VERIFY directly and by RESET at step 1. Only VERIFY finishes on success; RESET
		// instead locks the grid and enables Next to move on to step 2.
		private void processVerifyPattern(List<LockPatternView.Cell> pattern) {
			int result = LockPatternUtils.checkPattern(pattern, storedPattern);
			if (result == 1) {
				if (passwordType == PASSWORD_VERIFY) {
					setResult(RESULT_OK);
					finish();
					return;
				} else {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					lockPatternView.disableInput();
					hintTextView
							.setText(R.string.password_same_with_stored);
					nextDraw.setEnabled(true);
					reDraw.setVisibility(View.GONE);
				}
			} else if (result == 0) {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				hintTextView
						.setText(R.string.password_different_with_stored);
			} else
				lockPatternView.clearPattern();

			// Checked after every full-size attempt. With drawCount 5 and a wrong pattern the
			// screen locks, while a correct pattern at any count still passes because result is 1.
			if (drawCount >= MAX_DRAW_COUNT
					&& result != 1) {
				hintTextView.setText(R.string.password_try_time_more);
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.disableInput();
				reDraw.setEnabled(false);
				AlertDialog dialog = Dialogs
						.textAlert(
								SalaryPasswordActivity.this,
								getString(R.string.password_exceed_max_draw_count),
								null);
				// Not cancelable, so back or an outside tap does not close it; whatever does
				// dismiss it triggers clearInfo and the exceed result.
				dialog.setCancelable(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						clearInfo();
					}
				});
				dialog.show();
			}
		}

	};

	private void updateControlsText() {
		// Next is disabled on every call, so a step only offers Next after its handler enables it
		// for a valid drawing.
		nextDraw.setEnabled(false);
		switch (passwordType) {
		case PASSWORD_NEW:
			hintTextView.setText(R.string.password_first_draw);
			reDraw.setText(R.string.password_redraw);
			if (uiStep == FIRST_UI)
				nextDraw.setText(R.string.msg_next);

			if (uiStep == SECOND_UI) {
				hintTextView.setText(R.string.password_second_draw);
				nextDraw.setText(R.string.password_save);
			}
			break;

		case PASSWORD_RESET:

			if ((uiStep == FIRST_UI) || (uiStep == SECOND_UI)) {
				reDraw.setText(R.string.password_redraw);
				nextDraw.setText(R.string.msg_next);
			}

			if (uiStep == FIRST_UI)
				hintTextView
						.setText(R.string.password_reset_first_draw);

			if (uiStep == SECOND_UI) {
				// A successful step 1 hid reDraw, so step 2 shows it again.
				reDraw.setVisibility(View.VISIBLE);
				hintTextView.setText(R.string.password_first_draw);
			}

			if (uiStep == THIRD_UI) {
				hintTextView.setText(R.string.password_second_draw);
				// Next stays hidden until the confirming drawing matches; processResetPattern then
				// reveals it as Save.
				nextDraw.setVisibility(View.GONE);
			}

			break;

		case PASSWORD_VERIFY:
			hintTextView.setText(R.string.password_verify);
			reDraw.setText(R.string.password_redraw);
			nextDraw.setText(R.string.password_verify);
			// Both buttons are hidden because a correct drawing finishes the activity directly.
			nextDraw.setVisibility(View.GONE);
			reDraw.setVisibility(View.GONE);
			break;
		}
	}

	private void passwordNewNextDraw() {

		switch (uiStep) {
		case SalaryPasswordActivity.FIRST_UI:
			lockPatternView.clearPattern();
			uiStep++;
			updateControlsText();
			break;

		case SalaryPasswordActivity.SECOND_UI:
			// Reachable only after processNewPattern matched the confirmation and enabled Next, so
			// secondPattern holds the confirmed drawing.
			regProvider.setString("salary_pattern", secondPattern);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private void passwordResetNextDraw() {
		switch (uiStep) {
		case SalaryPasswordActivity.FIRST_UI:
		case SalaryPasswordActivity.SECOND_UI:
			lockPatternView.clearPattern();
			// enableInput undoes the disableInput called after a successful check at steps 1 and
			// 2.
			lockPatternView.enableInput();
			uiStep++;
			updateControlsText();
			break;

		case SalaryPasswordActivity.THIRD_UI:

			regProvider.setString("salary_pattern", secondPattern);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	public void onReDrawClick(View v) {
		// Next is disabled first, so moving on always needs a fresh valid drawing.
		nextDraw.setEnabled(false);
		lockPatternView.enableInput();
		switch (passwordType) {
		case PASSWORD_NEW:
			lockPatternView.clearPattern();
			updateControlsText();
			break;

		case PASSWORD_RESET:
			// Parsed as (step 1 and drawCount below MAX_DRAW_COUNT) or a later step. At step 1
			// with drawCount 5 nothing is cleared; at steps 2 and 3 the grid is always cleared.
			if (((uiStep == FIRST_UI) && (drawCount < MAX_DRAW_COUNT) || (uiStep > FIRST_UI))) {
				lockPatternView.clearPattern();
				updateControlsText();
			}
			break;

		case PASSWORD_VERIFY:
			if (drawCount <= MAX_DRAW_COUNT)
				lockPatternView.clearPattern();
			break;
		}

	}

	public void onNextDrawClick(View v) {
		switch (passwordType) {
		case PASSWORD_NEW:
			passwordNewNextDraw();
			break;

		case PASSWORD_RESET:
			passwordResetNextDraw();
			break;

		// Nothing to do here, since VERIFY hides Next and finishes by itself once the pattern
		// matches.
		case PASSWORD_VERIFY:

			break;
		}
	}

	public void onGoBackClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The back key is consumed here and reports RESULT_CANCELED before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

}
