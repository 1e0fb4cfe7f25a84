/*
 * Schedules one-shot alarms that broadcast a command back to the nested Receiver when they fire,
 * and Receiver then calls f.a().onPing(). The synchronized getInstance creates the one instance
 * with the first Context passed in, and later contexts are ignored. Each schedule call reuses the
 * same PendingIntent, so a new call replaces any alarm still pending instead of adding a second
 * one. The static alarmScheduled flag is set by schedule and cleared by Receiver on every
 * broadcast it gets.
 */
package anet.channel.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import anet.channel.f;
import anet.channel.util.ALog;

import java.util.Calendar;

/**
 * 心跳管理器
 */
public final class HeartbeatManager {
    private static final int[] INTERVALS = {20, 65, 70};

    private static HeartbeatManager instance = null;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Context context;

    private static boolean alarmScheduled = false;
    private boolean enabled = false;

    private int index;

    private long lastTime;
    private int[] heartbeatCounts = new int[]{0, 0, 0};

    private HeartbeatManager(Context context) {
        try {
            this.context = context;
            index = 0;
            lastTime = System.currentTimeMillis();
            // If this throws, alarmManager stays null and schedule returns at once without setting
            // an alarm.
            alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable e) {
            ALog.b("HeartbeatManager", null, e, new Object[0]);
        }
    }

    public static synchronized HeartbeatManager getInstance(Context context) {
        if (instance == null) instance = new HeartbeatManager(context);
        return instance;
    }

    public final int getInterval() {
        // index is only ever set to 0, so this returns the first entry, 20.
        return INTERVALS[index];
    }


    public synchronized final void schedule(int interval) {
        if (alarmManager == null) return;
        if (lastTime < 0) {
            lastTime = System.currentTimeMillis();
        }
        if (pendingIntent == null) {
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("anetwork.channel.intent.action.COMMAND");
            intent.putExtra("command", 1);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        if (ALog.a(ALog.Level.D)) {
            ALog.a("heartbeat interval:" + interval + " ms", null, new Object[0]);
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar serves only as arithmetic here: the trigger is elapsedRealtime plus interval
        // milliseconds, e.g. 1,000,000 + 20,000 = 1,020,000, on the ELAPSED_REALTIME clock, which
        // does not wake a sleeping device.
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());
        calendar.add(Calendar.MILLISECOND, interval);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean exactSet = false;
            try {
                // From KitKat on, set() may be deferred, so setExact is tried first; if it throws,
                // the finally block falls back to set().
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(), pendingIntent);
                exactSet = true;
            } catch (Exception e) {
                ALog.c(e.toString(), null);
                e.printStackTrace();
            } finally {
                // KITKAT之前用的是API:set(int type, long triggerAtTime, PendingIntent operation);
                if (!exactSet) {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(), pendingIntent);
        }

        alarmScheduled = true;
    }

    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.a("[onReceive]", null, new Object[0]);
            // Cleared for any broadcast, before the action and command are checked.
            alarmScheduled = false;
            if ("anetwork.channel.intent.action.COMMAND".equals(intent.getAction())) {
                int command = intent.getIntExtra("command", -1);
                if (command == 1) {
                    f.a().onPing();
                }
            }
        }
    }
}
