/*
 * Shows a call overlay window above other apps and the lock screen, filled with the caller's name,
 * number, logo and staff company entries read from the local contact database. onCreate builds the
 * window parameters, inflates the view and adds it once. Each start command then either fills that
 * view through showIncallUI or removes it and stops the service. A tap toggles the company
 * section, and the window follows the finger once the vertical movement passes a small threshold.
 * Removal always goes through closeIncallUI, which also cancels the 30-second auto-close timer;
 * the tap, close and other actions, timer, phone-state and proximity callbacks all use it.
 */
package com.minevex.qiwei.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.StaffDetailCorpView;

import java.util.List;

public class FloatingWindowService extends Service implements SensorEventListener {

	public static final String TAG = "FloatingWindowService";

	public static final String ACTION_OPEN_OVERLAY = "com.minevex.qiwei.openoverlay";
	public static final String ACTION_CLOSE_OVERLAY = "com.minevex.qiwei.closeoverlay";

	/**
	 * Extra keys read by handleCommand; a staff state of 1 makes showIncallUI load the staff
	 * record by id for its logo, and any other value, including the default 0 when absent, shows
	 * the default logo.
	 */
	public static final String EXTRA_INCALL_NUMBER = "incall_number";
	public static final String EXTRA_INCALL_NAME = "incall_name";
	public static final String EXTRA_INCALL_LOGOURL = "incall_logo_url";
	public static final String EXTRA_INCALL_STAFF_STATE = "incall_staff_state";
	public static final String EXTRA_INCAL_STAFFID = "incall_staff_id";

	// 触摸事件偏移量
	private static final int MIN_MOVE_DISTANCE = 10;
	/**
	 * Upper bound on the proximity distance: onSensorChanged clamps the sensor's maximum range to
	 * this before comparing the reading.
	 */
	private static final int SESOR_MAX_DISTANCE = 5;

	private TelephonyManager telephony;

	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;

	/**
	 * Vertical distance in pixels since the last ACTION_DOWN, written by ACTION_MOVE and read by
	 * ACTION_UP to tell a tap from a drag.
	 */
	private int moveDistance = 0;
	private LinearLayout corpWorkContainer;
	private LinearLayout customerContainer;
	/**
	 * Set by showIncallUI; when false a tap forces the matching container hidden instead of
	 * toggling it. isCustomer is always false after showIncallUI.
	 */
	private boolean isStaff;
	private boolean isCustomer;

	// floating xml components
	private View mFloating;
	private TextView nameText;
	private TextView numberText;
	private RoundedLogoView staffImageView;

	private SensorManager sensorManager = null;
	private Sensor mProximiny = null;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		private int initialX;
		private int initialY;
		private float initialTouchX;
		private float initialTouchY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Window position and raw touch point at press time, so each move is applied as an
				// offset from where the drag began.
				initialX = wmParams.x;
				initialY = wmParams.y;
				initialTouchX = event.getRawX();
				initialTouchY = event.getRawY();
				moveDistance = 0;
				break;
			case MotionEvent.ACTION_UP:
				// Only vertical travel counts: moving 4 px down is a tap, moving 15 px down is a
				// drag, and a purely horizontal swipe of any length still counts as a tap.
				if (Math.abs(moveDistance) < MIN_MOVE_DISTANCE) {

					LinearLayout corpWorkContainer = (LinearLayout) mFloating.findViewById(R.id.corpWorkContainer);
					if (isStaff) {
						// Toggle: a visible container is hidden, a hidden one is shown.
						if (corpWorkContainer.getVisibility() != View.GONE && corpWorkContainer.getVisibility() != View.INVISIBLE) {
							corpWorkContainer.setVisibility(View.GONE);
						} else {
							corpWorkContainer.setVisibility(View.VISIBLE);
						}
					} else {
						corpWorkContainer.setVisibility(View.GONE);
					}

					if (isCustomer) {
						if (customerContainer.getVisibility() != View.GONE && customerContainer.getVisibility() != View.INVISIBLE) {
							customerContainer.setVisibility(View.GONE);
						} else {
							customerContainer.setVisibility(View.VISIBLE);
						}
					} else {
						customerContainer.setVisibility(View.GONE);
					}

					// A tap after the call has ended removes the overlay. Unlike the other close
					// paths, it does not stop the service.
					if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						// 空闲的时候，关闭ui
						closeIncallUI();
					}

				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: initialTouchY 300 and rawY 320 give 20, which is over 10, so both x and
				// y shift by the finger's deltas. Horizontal movement alone never starts a drag.
				moveDistance = (int) (event.getRawY() - initialTouchY);
				if (Math.abs(moveDistance) > MIN_MOVE_DISTANCE) {
					wmParams.x = initialX + (int) (event.getRawX() - initialTouchX);
					wmParams.y = initialY + (int) (event.getRawY() - initialTouchY);
					wm.updateViewLayout(mFloating, wmParams);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * 电话监听 通话中如果挂机则发送onCallStateChanged，idle
	 * 
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// WindowManager.removeView throws if the view is no longer attached, for example
				// after a tap already removed it, so the error is swallowed before the service
				// stops.
				if (null != mFloating) {
					try {
						closeIncallUI();
					} catch (Exception e) {
					}
					stopSelf();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// System-level window type so the overlay sits above other apps. Not focusable, so keys
		// and focus stay with the app underneath. The keyguard flags let it show over the lock
		// screen.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD;
		// Anchored at the top, full width and as tall as its content; the drag code changes only x
		// and y.
		wmParams.gravity = Gravity.TOP;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.TRANSLUCENT;
		// The view must be inflated before addView. If adding fails, the error is swallowed and
		// mFloating stays non-null but detached.
		inflateFloatingView();
		try {
			wm.addView(mFloating, wmParams);
			mFloating.bringToFront();
		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (null != mFloating) {
			mFloating.bringToFront();
		}
		handleCommand(intent, startId);
		// START_STICKY lets the system restart the service with a null intent, which handleCommand
		// ignores.
		return START_STICKY;
	}

	private void handleCommand(Intent intent, int startId) {
		if (intent != null) {
			// Only the open action shows the UI; the close action and any other action both remove
			// the view and stop the service.
			if (TextUtils.equals(intent.getAction(), ACTION_OPEN_OVERLAY)) {
				String number = intent.getStringExtra(EXTRA_INCALL_NUMBER);
				String name = intent.getStringExtra(EXTRA_INCALL_NAME);
				String staffId = intent.getStringExtra(EXTRA_INCAL_STAFFID);
				String logoUrl = intent.getStringExtra(EXTRA_INCALL_LOGOURL);
				int state = intent.getIntExtra(EXTRA_INCALL_STAFF_STATE, 0);
				showIncallUI(number, name, staffId, logoUrl, state);
			} else if (TextUtils.equals(intent.getAction(), ACTION_CLOSE_OVERLAY)) {
				try {
					closeIncallUI();
				} catch (Exception e) {
				}
				stopSelf();
			} else {
				try {
					closeIncallUI();
				} catch (Exception e) {
				}
				stopSelf();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The view may already have been removed by closeIncallUI, in which case removeView
		// throws, so the error is ignored.
		if (null != mFloating) {
			try {
				wm.removeView(mFloating);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void inflateFloatingView() {
		mFloating = LayoutInflater.from(getApplicationContext()).inflate(R.layout.incall, null);
		nameText = (TextView) mFloating.findViewById(R.id.incallName);
		numberText = (TextView) mFloating.findViewById(R.id.incallNumber);
		staffImageView = (RoundedLogoView) mFloating.findViewById(R.id.staffImageView);
		corpWorkContainer = (LinearLayout) mFloating.findViewById(R.id.corpWorkContainer);
		corpWorkContainer.setVisibility(View.GONE);
		customerContainer = (LinearLayout) mFloating.findViewById(R.id.customerContainer);
		customerContainer.setVisibility(View.GONE);

		mFloating.setOnTouchListener(touchListener);

	}

	/**
	 * Both fields are created when the service object is constructed, so the handler posts to that
	 * thread's looper. Only closeIncallUI cancels the pending runnable.
	 */
	Handler closeUiHandler = new Handler();
	Runnable closeUiAfterSomeTime = new Runnable() {
		@Override
		public void run() {
			try {
				closeIncallUI();
			} catch (Exception e) {
			}
			stopSelf();
		}
	};

	private void closeIncallUI() {
		if (null != mFloating) {
			// This can throw if the view is already detached, and then the timer is not cancelled;
			// every caller except the tap handler wraps this in a try.
			wm.removeView(mFloating);
		}
		closeUiHandler.removeCallbacks(closeUiAfterSomeTime);
	}

	private void showIncallUI(String number, String name, String staffId, String logoUrl, int state) {

		// Runs only while a call is ringing or active. With an idle phone the request changes
		// nothing and no auto-close timer is set.
		if (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {

			mFloating.bringToFront();

			if (state == 1) {
				ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
				Staff staff = contactAO.getStaffById(staffId);
				Tools.setStaffLogoView(staff, staffImageView);
			} else {
				staffImageView.setLogoRoundedViewImageByResId(R.drawable.default_logo);
			}

			// With an empty name, the title shows the number and the number line is hidden;
			// otherwise the name is the title and the number appears below it.
			nameText.setText(TextUtils.isEmpty(name) ? number : name);
			if (TextUtils.isEmpty(name)) {
				numberText.setVisibility(View.GONE);
			} else {
				numberText.setVisibility(View.VISIBLE);
				numberText.setText(number);
			}

			// show staff corp info
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			List<StaffDetailCorpInfo> corpInfos = contactAO.getStaffDetailCorpInfos(staffId);
			// Cleared first because the same view is reused across open requests; otherwise
			// entries from an earlier call would stay.
			corpWorkContainer.removeAllViews();
			for (StaffDetailCorpInfo info : corpInfos) {
				initCorpInfo(info, corpWorkContainer, staffId);
			}
			// Having at least one company entry makes the caller count as staff. The container
			// still stays hidden until a tap shows it.
			if (null != corpInfos && corpInfos.size() != 0) {
				isStaff = true;
			} else {
				corpWorkContainer.setVisibility(View.GONE);
				isStaff = false;
			}

			// The customer section is reset to hidden on every open, so a tap on a new call always
			// hides it.
			customerContainer.setVisibility(View.GONE);
			isCustomer = false;

			// close the ui automatically after a timeout
			closeUiHandler.postDelayed(closeUiAfterSomeTime, 30 * 1000);
		}
	}

	private void initCorpInfo(StaffDetailCorpInfo corpInfo, LinearLayout corpWorkContainer, String staffId) {
		StaffDetailCorpView corpView = new StaffDetailCorpView(this, true);
		corpView.setStaffCorpInfo(corpInfo, staffId);
		corpWorkContainer.addView(corpView);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			// values[0] is the proximity distance in centimetres. Example: a sensor with an 8 cm
			// range is clamped to 5, so a reading of 0 closes the UI and stops the service, while
			// a reading of 5 does not.
			float f_proximiny = event.values[0];
			float max = mProximiny.getMaximumRange();
			Log.d(TAG, "max: " + max + "IncallService proximiny: " + f_proximiny);
			if (max > SESOR_MAX_DISTANCE) {
				max = SESOR_MAX_DISTANCE;
			}
			if (f_proximiny < max) {
				try {
					Log.d(TAG, "close ui in sensor");
					closeIncallUI();
				} catch (Exception e) {
				}
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
