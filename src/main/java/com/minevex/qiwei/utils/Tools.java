/*
 * Gathers static helpers that the rest of the app calls without an instance. A synchronized list
 * records open activities; logout finishes them, drops the shared share and subordinate state,
 * wipes the database and settings, then restarts at the start screen. The wire crypto derives an
 * AES key from a timestamp through MD5, encrypts with AES/CBC using that key's bytes for both key
 * and IV, and signs body plus timestamp with MD5. File helpers place every path under one app
 * folder that prefers external storage. Time-text, expression, session, contact and bitmap helpers
 * read the application context and database connection from ProviderFactory.
 */
package com.minevex.qiwei.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.StartUpActivity;
import com.minevex.qiwei.database.AppAO;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.contact.StaffUnderMe;
import com.minevex.qiwei.database.message.AppInfo;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.service.PushService;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the whole app: the open activities, log-out, the wire crypto, local
 * file paths, bitmaps, time texts, share hand-over and contact helpers.
 */
public class Tools {

    private static final String TAG = "Tools";

    /**
     * Server icon code ("icon-fa-globe") to the id of the string holding its FontAwesome glyph
     * (R.string.icon_fa_globe). Built from every R.string named icon_fa_*.
     */
    public static final HashMap<String, Integer> FontMap = new HashMap<String, Integer>();

    static {
        // Reflection over the R.string fields runs once at class load. A field named icon_fa_<x>
        // is stored under icon-fa-<x> with underscores turned to dashes, e.g. icon_fa_arrow_up
        // gives the key icon-fa-arrow-up; substring(8) skips the eight chars of "icon_fa_".
        for (Field field : R.string.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("icon_fa_")) {
                try {
                    // getInt(null) reads the static id. A field that cannot be read is logged and
                    // left out, so getAweFontString falls back to the globe for its code.
                    FontMap.put("icon-fa-" + name.substring(8).replace('_', '-'), field.getInt(null));
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "font map " + name, e);
                }
            }
        }
    }

    /**
     * Content shared from other apps, kept until it has been handed to a chat, the circle or a
     * workflow.
     */
    public static String[] mShareImages;
    public static String mShareString;
    /**
     * Cleared together with the other two share fields, though hasShareInfo does not look at it.
     */
    public static String mShareType;

    /**
     * logout sets it to null so no finished activity stays referenced from here.
     */
    public static Activity mainActivity;

    /**
     * Subordinates per corp id, filled by SyncService.
     */
    public static HashMap<String, StaffUnderMe> staffUnderMeList = new HashMap<String, StaffUnderMe>();

    /**
     * Every method here locks on this list itself before touching it, since LinkedList has no
     * locking of its own.
     */
    private static final List<Activity> activities = new LinkedList<Activity>();

    // ---------------------------------------------------------------- activities

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            // The contains check keeps each activity at most once, so a repeated call for the same
            // activity adds nothing.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            // Removing an activity that is not in the list changes nothing.
            activities.remove(activity);
        }
    }

    /**
     * A copy, so the caller may finish activities while walking it.
     */
    public static List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities);
        }
    }

    public static void closeAllActivity() {
        // Walks the copy from getActivities, so the lock is not held while finish() runs and a
        // removeActivity triggered by finishing cannot change the list being walked.
        for (Activity activity : getActivities()) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        synchronized (activities) {
            // Empties the list afterwards, also for activities that did not remove themselves when
            // finishing.
            activities.clear();
        }
    }

    /**
     * Logs out: closes every screen, wipes the database and every setting, drops the cached
     * share and subordinate data, then goes back to the start screen, which asks for a log-in
     * because no token is left.
     */
    public static void logout(Context context) {
        // The application context is used so the restart below does not depend on an activity that
        // is being finished; the passed context is the fallback when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Order matters: screens close first, the database and settings are wiped next, and the
        // restart comes last, so the start screen reads the emptied settings.
        closeAllActivity();
        mainActivity = null;
        clearShareInfo();
        staffUnderMeList.clear();
        NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes the push notification so nothing from the old account stays in the status
            // bar.
            notificationManager.cancel(PushService.NOTIFICATION_ID);
        }
        ProviderFactory.getConn().clearDatabase();
        ProviderFactory.getRegProvider(appContext).clear();
        Intent intent = new Intent(appContext, StartUpActivity.class);
        // NEW_TASK is required when starting from an application context; CLEAR_TASK drops any
        // activity still left in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    // ---------------------------------------------------------------- share info

    public static void clearShareInfo() {
        mShareImages = null;
        mShareString = null;
        mShareType = null;
    }

    public static boolean hasShareInfo() {
        // Shared text or at least one image counts; an empty array or empty text does not.
        return !TextUtils.isEmpty(mShareString) || (mShareImages != null && mShareImages.length > 0);
    }

    // ---------------------------------------------------------------- device and network

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 11dp at density 1.5 is 16.5, plus 0.5
        // gives 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable() {
        // Before ProviderFactory has the application context, getActiveNetwork gets null and this
        // reports no network.
        NetworkInfo info = getActiveNetwork(ProviderFactory.getApplicationContext());
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 mobile data, 2 Wi-Fi or wired.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        int type = info.getType();
        // Any other connected type, mobile data among them, gives 1.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return 2;
        }
        return 1;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both yield null, which callers here read as
        // offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static String getVersionName() {
        Context context = ProviderFactory.getApplicationContext();
        if (context != null) {
            try {
                // Flag 0 asks only for the basic package info; any failure, or a null versionName,
                // falls back to "0".
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.versionName != null) {
                    return info.versionName;
                }
            } catch (Exception e) {
                Log.d(TAG, "no version name", e);
            }
        }
        return "0";
    }

    /**
     * "QiWei/<version> (Android <release>; <model>)"; a new install changes it.
     */
    public static String getUserAgent() {
        // Built anew on every call; getImageFromUrl sends it as the User-Agent header.
        return "QiWei/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isBeta() {
        // Lowercased with Locale.US so "1.2.0-Beta" matches in every device locale, including ones
        // with special casing rules.
        return getVersionName().toLowerCase(Locale.US).contains("beta");
    }

    /**
     * "0.1.0.133" gives 1000133: every part takes three digits, four parts.
     */
    public static long getVersionForLong(String version) {
        long value = 0;
        // Null gives no parts, so the result is 0; the text is trimmed and split on literal dots.
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                // Non-digits in a part are dropped, so "133beta" reads as 133 and a part of
                // letters only as 0.
                String digits = parts[i].replaceAll("[^0-9]", "");
                if (digits.length() > 0) {
                    // Only the last three digits of a part are kept so it fits its base-1000 slot:
                    // "1234" gives 234.
                    part = Long.parseLong(digits) % 1000;
                }
            }
            // Parts after the fourth are ignored and missing ones count 0: "2.1" gives 2001000000.
            value = value * 1000 + part;
        }
        return value;
    }

    /**
     * Starts SyncService with the given action.
     */
    public static void startServiceByAction(String action) {
        Context context = ProviderFactory.getApplicationContext();
        Intent intent = new Intent(action);
        // setClass makes the intent explicit, so the action reaches only SyncService.
        intent.setClass(context, SyncService.class);
        context.startService(intent);
    }

    /**
     * Shows the message for a failed request: 1 no usable answer (network, time-out or bad
     * data), 2 another failure, any other value a server code with the message the server sent.
     */
    public static void showReturnErrorCode(Activity activity, int code) {
        // No dialog for a missing or finishing activity, since a dialog needs a live window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message;
        if (code == 1) {
            message = activity.getString(R.string.msg_bad_net);
        } else if (code == 2) {
            message = activity.getString(R.string.msg_general_exception);
        } else {
            // For a server code the text is the stored setting http_return_error_msg, which this
            // class never writes; when it is empty the generic text gets the code appended, e.g.
            // 403 gives "<generic> (403)".
            message = ProviderFactory.getRegProvider(activity).getString("http_return_error_msg");
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.msg_general_exception) + " (" + code + ")";
            }
        }
        Dialogs.textAlert(activity, message, null).show();
    }

    // ---------------------------------------------------------------- wire crypto

    /**
     * UTC seconds.
     */
    public static long getUTCTimeZoneTimestamp() {
        // Epoch seconds do not depend on the zone; integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String toMD5(String text) {
        try {
            // MD5 and UTF-8 are required on every Java platform, so the checked exceptions are
            // rethrown unchecked; a null text also ends as IllegalStateException.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAESKey(long timestamp) {
        // The key is the 32-char hex MD5 of the timestamp's decimal digits followed by
        // QiWei.SRC_STR; 32 ASCII chars are exactly the 32 bytes aesCipher needs for AES-256.
        return toMD5(timestamp + QiWei.SRC_STR);
    }

    /**
     * Base64 (no line breaks) of AES/CBC/PKCS5Padding over the UTF-8 text. The key's 32 ASCII
     * bytes are the AES-256 key and its first 16 the IV.
     */
    public static String AES256CBCEncrypt(String key, String plain) {
        try {
            // Any failure, such as a key that is not 16, 24 or 32 bytes long or shorter than the
            // 16-byte IV, surfaces as IllegalStateException.
            byte[] encrypted = aesCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String AES256CBCDecEncrypt(String key, String base64) {
        try {
            // Base64.DEFAULT decoding accepts line breaks, so it reads the NO_WRAP output of
            // AES256CBCEncrypt as well as wrapped text; a padding or key failure surfaces as
            // IllegalStateException.
            byte[] plain = aesCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher aesCipher(int mode, String key) throws Exception {
        // US-ASCII gives one byte per char, so a hex key of 32 chars becomes 32 key bytes.
        byte[] keyBytes = key.getBytes("US-ASCII");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is fixed by the key's first 16 bytes, so the other side must derive it the same
        // way from the same key.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }

    public static String getAESSign(String aesBody, long timestamp, String key) {
        // MD5 over the encrypted body, the timestamp digits and the key joined in that order; the
        // receiving side must rebuild the same string.
        return toMD5(aesBody + timestamp + key);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a signed byte into 0 to 255 so negative bytes print as two
            // hex digits: (byte) -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- times

    /**
     * Values below 1e11 are taken as seconds.
     */
    private static long toMillis(long time) {
        // 1e11 milliseconds is only about three years past the epoch while 1e11 seconds lies
        // thousands of years ahead, so 1457400000 is read as seconds and becomes 1457400000000;
        // zero and negatives pass unchanged.
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }

    private static String format(String pattern, long time) {
        // Converts on its own, so callers may pass seconds or milliseconds; Locale.CHINA makes
        // names such as the EEEE weekday come out in Chinese.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(toMillis(time)));
    }

    /**
     * type 1, for lists: "HH:mm" today, "昨天", the weekday within a week, "MM-dd" this year, else
     * "yyyy-MM-dd". type 2, for posts and events: "刚刚", "N分钟前", "今天 HH:mm", "昨天 HH:mm",
     * "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". Other types: "yyyy-MM-dd HH:mm".
     */
    public static String getFriendlyTimeStr(long time, int type) {
        long millis = toMillis(time);
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Counts calendar days, not 24-hour spans: 23:50 yesterday seen at 00:10 is already 1 day
        // back.
        int days = StringUtils.daysBetween(then, now);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (type == 1) {
            if (days == 0) {
                return format("HH:mm", millis);
            }
            if (days == 1) {
                return "昨天";
            }
            // days > 1 keeps future times, which give negative days, out of the weekday branch, so
            // they fall through to the date.
            if (days > 1 && days < 7) {
                return format("EEEE", millis);
            }
            return format(sameYear ? "MM-dd" : "yyyy-MM-dd", millis);
        }
        if (type == 2) {
            // Measured against the same now as days; a negative diff, a future time, skips both
            // relative forms.
            long diff = now.getTimeInMillis() - millis;
            if (diff >= 0 && diff < 60 * 1000L) {
                return "刚刚";
            }
            if (diff >= 0 && diff < 60 * 60 * 1000L) {
                // Whole minutes, rounded down: 59 minutes 59 seconds gives "59分钟前".
                return diff / (60 * 1000L) + "分钟前";
            }
            // Past one hour the text switches to clock time even on the same day.
            if (days == 0) {
                return "今天 " + format("HH:mm", millis);
            }
            if (days == 1) {
                return "昨天 " + format("HH:mm", millis);
            }
            return format(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", millis);
        }
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * The same for a time given as text: a number, or "yyyy-MM-dd HH:mm:ss"; other text comes
     * back as it is.
     */
    public static String getFriendlyTimeStr(String time, int type) {
        // Null and empty give "", while text that cannot be parsed comes back unchanged.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // A plain number goes to the long overload, where toMillis decides between seconds and
            // milliseconds.
            return getFriendlyTimeStr(Long.parseLong(time.trim()), type);
        } catch (NumberFormatException e) {
            try {
                // Text that is not a number is tried as "yyyy-MM-dd HH:mm:ss" in the device time
                // zone; any parse failure returns the input.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim());
                return getFriendlyTimeStr(date.getTime(), type);
            } catch (Exception pe) {
                return time;
            }
        }
    }

    /**
     * "HH:mm:ss" today, "MM-dd HH:mm:ss" this year, else "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeStrSecondFormat(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(toMillis(time));
        if (StringUtils.daysBetween(then, now) == 0) {
            // The raw time is passed because format applies toMillis itself.
            return format("HH:mm:ss", time);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm:ss", time);
        }
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getTimeStrLongFormat(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Today at local midnight; the callers below shift it by whole days.
     */
    private static Calendar todayZero() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Milliseconds of 00:00 on the Monday of last week.
     */
    public static long getLastMondayZero() {
        Calendar calendar = todayZero();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 counts days since
        // Monday: Monday (2) gives 0, Sunday (1) gives 6, Saturday (7) gives 5.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Back to this week's Monday, then seven days more: on a Wednesday (4) that is 2 + 7 = 9
        // days back.
        calendar.add(Calendar.DAY_OF_MONTH, -sinceMonday - 7);
        return calendar.getTimeInMillis();
    }

    /**
     * Milliseconds of 00:00 seven days ago.
     */
    public static long getBeforeSevendayZero() {
        Calendar calendar = todayZero();
        // Adding calendar days keeps the result at 00:00 even across a daylight-saving change,
        // which subtracting 7 × 24 hours would not.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return calendar.getTimeInMillis();
    }

    public static long getThreeMonthAgo() {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day; a month add clamps the day to the target month's length,
        // so the 31st can land on the 30th or the end of February.
        calendar.add(Calendar.MONTH, -3);
        return calendar.getTimeInMillis();
    }

    // ---------------------------------------------------------------- sessions

    /**
     * Chat type of a message to the type of its session: 1 single chat → 0, 11 group chat → 1,
     * 12 department → 9, 13 workflow → 8.
     */
    public static int getSessionTypeByChatType(int chatType) {
        switch (chatType) {
            case 11:
                return 1;
            case 12:
                return 9;
            case 13:
                return 8;
            default:
                // Every unknown chat type counts as a single chat, session type 0.
                return 0;
        }
    }

    public static int getChatTypeBySessionType(int sessionType) {
        switch (sessionType) {
            case 1:
                return 11;
            case 9:
                return 12;
            case 8:
                return 13;
            default:
                // Every session type other than 1, 9 and 8, including 0 and the column types 2 and
                // 3, maps to chat type 1.
                return 1;
        }
    }

    /**
     * The fixed notice session (sid -10000000001, type 2) with the newest notice.
     */
    public static Session getPublicationSession() {
        return getColumnSession(-10000000001L, 2, R.string.tab_publishInfo);
    }

    /**
     * The fixed work report session (sid -10000000002, type 3) with the newest report.
     */
    public static Session getReportSession() {
        return getColumnSession(-10000000002L, 3, R.string.tab_reportInfo);
    }

    private static Session getColumnSession(long columnId, int sessionType, int titleId) {
        // The session is built fresh on each call from the column's newest item instead of being
        // read from a session row.
        Session session = new Session();
        session.setSid(String.valueOf(columnId));
        session.setSessionType(sessionType);
        // Fixed values for a column session: corp "-1", no users, last message type 1, not sticky,
        // empty content until a title is found.
        session.setCorpId("-1");
        session.setUsers("");
        session.setLastMsgType(1);
        session.setIsSticky(0);
        session.setLastContent("");
        Context context = ProviderFactory.getApplicationContext();
        session.setTitle(context.getString(titleId));
        AppAO appAO = new AppAO(ProviderFactory.getConn());
        AppInfo latest = appAO.getLatestAppInfoByColumnId(columnId);
        if (latest != null) {
            // Without any item the timestamp keeps the Session default and the content stays "".
            session.setLastTimestamp(latest.getSendtime());
            try {
                // The item's content is parsed as a JSON object and its title becomes the shown
                // content; content that is not a JSON object, or a title that is not a plain
                // value, is logged and leaves the content "".
                JsonElement title = new JsonParser().parse(latest.getContent()).getAsJsonObject().get("title");
                if (title != null && !title.isJsonNull()) {
                    session.setLastContent(title.getAsString());
                }
            } catch (Exception e) {
                Log.d(TAG, "column content is no JSON", e);
            }
        }
        // The unread count is read even when the column has no latest item.
        session.setNewMsgCount(appAO.getUnreadAppInfoCount(columnId));
        return session;
    }

    // ---------------------------------------------------------------- contacts

    public static void setStaffLogoView(Staff staff, RoundedLogoView logoView) {
        // Checks run in this order: no staff, a corp id containing "_customer", a non-zero state
        // with or without logo URL; a staff with state 0 gets the default logo.
        if (staff == null) {
            logoView.setLogoRoundedViewImageByResId(R.drawable.default_logo);
        } else if (staff.getCorpId() != null && staff.getCorpId().contains("_customer")) {
            logoView.setLogoRoundedViewImageByResId(R.drawable.customer_default_img);
        } else if (staff.getState() != 0) {
            if (TextUtils.isEmpty(staff.getLogoUrl())) {
                // Without a logo URL the view builds a logo from name, gender and id.
                logoView.setLogoRoundedViewByGenderAndUid(staff.getName(), staff.getGender(), staff.getId());
            } else {
                // default_logo is passed as the placeholder for the URL image.
                logoView.setLogoRoundedViewImageByUrl(staff.getLogoUrl(), R.drawable.default_logo);
            }
        } else {
            logoView.setLogoRoundedViewImageByResId(R.drawable.default_logo);
        }
    }

    /**
     * Appends "id," for the group and every group below it.
     */
    public static void getAllMyGroupChildInfo(StringBuffer groupBuf, ContactAO contactAO, long groupId) {
        // Preorder: a group's id comes before those of its subgroups, so group 1 with children 2
        // and 3 gives "1,2,3,"; a group reached twice is appended twice.
        groupBuf.append(groupId).append(",");
        for (Group child : contactAO.getSubGroups(groupId)) {
            getAllMyGroupChildInfo(groupBuf, contactAO, child.getId());
        }
    }

    /**
     * Adds the staff of the group and of every group below it to staffList, each staff once;
     * groupBuf collects the groups walked as "id,".
     */
    public static void getAllChildInfo(StringBuffer groupBuf, List<Staff> staffList, ContactAO contactAO,
                                       String corpId, long groupId) {
        groupBuf.append(groupId).append(",");
        try {
            // A failure reading one group's staff is logged and the walk still goes on into its
            // subgroups.
            for (Staff staff : contactAO.getStaffListByGroupId(String.valueOf(groupId), corpId)) {
                boolean known = false;
                // Linear search by id, so a staff found in several groups is added once, at the
                // place first met.
                for (Staff added : staffList) {
                    if (added.getId().equals(staff.getId())) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    staffList.add(staff);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "staff of group " + groupId, e);
        }
        // Subgroups are read outside the try, so an error there ends the whole walk with an
        // exception.
        for (Group child : contactAO.getSubGroups(groupId)) {
            getAllChildInfo(groupBuf, staffList, contactAO, corpId, child.getId());
        }
    }

    /**
     * Ids of my groups in the corp and of the groups below them.
     */
    public static List<Long> getGroupIdsUnderMe(String corpId) {
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        String groups = null;
        // The in-memory map filled by SyncService is tried first, then the database row for the
        // corp.
        StaffUnderMe staffUnderMe = staffUnderMeList.get(corpId);
        if (staffUnderMe == null) {
            staffUnderMe = contactAO.getStaffUnderMeByCorpId(corpId);
        }
        if (staffUnderMe != null) {
            groups = staffUnderMe.getGroups();
        }
        // With no stored group list the ids are rebuilt by walking all my groups in the corp and
        // their subgroups.
        if (TextUtils.isEmpty(groups)) {
            StringBuffer groupBuf = new StringBuffer();
            for (Group group : contactAO.getAllMyGroupInCorp(corpId)) {
                getAllMyGroupChildInfo(groupBuf, contactAO, group.getId());
            }
            groups = groupBuf.toString();
        }
        List<Long> ids = new ArrayList<Long>();
        // The stored text is either "1,2" or the JSON array ["1","2"].
        for (String id : groups.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (id.length() > 0) {
                // A piece that is not a number throws NumberFormatException to the caller; the
                // contains check drops duplicates and keeps first-seen order.
                Long value = Long.valueOf(id);
                if (!ids.contains(value)) {
                    ids.add(value);
                }
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- schema, expressions, icons

    /**
     * "qiv://staff/detail/12" gives {"staff", "detail", "12"}; text without "qiv://" gives null.
     */
    public static String[] parseQivSchema(String schemaUrl) {
        String qivStr = "qiv://";
        if (!TextUtils.isEmpty(schemaUrl) && schemaUrl.startsWith(qivStr)) {
            return schemaUrl.substring(schemaUrl.lastIndexOf(qivStr) + qivStr.length()).split("/");
        }
        return null;
    }

    /**
     * The glyph of a server icon code; an unknown code gives the globe.
     */
    public static String getAweFontString(String iconCode) {
        Integer id = FontMap.get(iconCode);
        if (id == null) {
            id = FontMap.get("icon-fa-globe");
        }
        Context context = ProviderFactory.getApplicationContext();
        // Empty text when even the globe is missing from FontMap or the application context is not
        // set.
        if (id == null || context == null) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * Evaluates + - * / and brackets ( [ { over numbers and the keys of values, e.g. "(a+b)*2"
     * with a=1, b=2 gives 6. A key may stand in brackets ("{a}") or marks ("#a#"); an unknown
     * name, a value that is no number, a syntax error or a division by zero count as 0.
     */
    public static double getExpressionValue(String expression, Map<String, String> values) {
        if (TextUtils.isEmpty(expression)) {
            return 0;
        }
        try {
            double result = new ExpressionParser(expression, values).parse();
            // NaN and infinity, e.g. from 1/0, come back as 0.
            return Double.isNaN(result) || Double.isInfinite(result) ? 0 : result;
        } catch (RuntimeException e) {
            // Parser errors such as a missing operand, a missing bracket or leftover tokens land
            // here and give 0.
            Log.d(TAG, "expression " + expression, e);
            return 0;
        }
    }

    /**
     * Recursive descent: sum handles + and -, product * and /, factor signs, brackets and
     * operands, so * and / bind tighter and each level is left-associative: "8-2-1" gives 5.
     */
    private static class ExpressionParser {
        /**
         * The constructor fills tokens once; pos is the index of the next unread token.
         */
        private final List<String> tokens = new ArrayList<String>();
        private final Map<String, String> values;
        private int pos;

        ExpressionParser(String expression, Map<String, String> values) {
            this.values = values;
            StringBuilder word = new StringBuilder();
            for (int i = 0; i < expression.length(); i++) {
                char c = expression.charAt(i);
                // Operators, the three bracket kinds and whitespace end a word; everything else,
                // digits, letters, '.', ',' and '#', joins it, so "#a#" and "1,000" stay single
                // tokens.
                if (Character.isWhitespace(c) || "+-*/()[]{}".indexOf(c) >= 0) {
                    if (word.length() > 0) {
                        tokens.add(word.toString());
                        word.setLength(0);
                    }
                    // Whitespace only separates; operators and brackets become one-char tokens.
                    if (!Character.isWhitespace(c)) {
                        tokens.add(String.valueOf(c));
                    }
                } else {
                    word.append(c);
                }
            }
            if (word.length() > 0) {
                tokens.add(word.toString());
            }
        }

        double parse() {
            double value = sum();
            // Tokens left after a full sum mean trailing text, e.g. "1 2" or "(1))", which fails
            // the whole expression.
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(pos));
            }
            return value;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private double sum() {
            double value = product();
            while ("+".equals(peek()) || "-".equals(peek())) {
                // The operator is consumed before the right operand is read, and only the matching
                // branch of the ternary runs, so product() is called once per step.
                value = tokens.get(pos++).equals("+") ? value + product() : value - product();
            }
            return value;
        }

        private double product() {
            double value = factor();
            while ("*".equals(peek()) || "/".equals(peek())) {
                // Division by zero gives infinity or NaN here, which getExpressionValue turns into
                // 0.
                value = tokens.get(pos++).equals("*") ? value * factor() : value / factor();
            }
            return value;
        }

        private double factor() {
            String token = peek();
            if (token == null) {
                throw new IllegalArgumentException("missing operand");
            }
            pos++;
            // Unary minus recurses into factor, so "--3" gives 3 and "-2*3" negates only the 2
            // before multiplying.
            if (token.equals("-")) {
                return -factor();
            }
            if (token.equals("+")) {
                return factor();
            }
            // Any opening kind may be closed by any closing kind, so "(1+2]" is accepted; "{a}" is
            // parsed as a bracketed name.
            if (token.length() == 1 && "([{".indexOf(token.charAt(0)) >= 0) {
                double value = sum();
                String close = peek();
                // The next token must be a single ), ] or }, otherwise the bracket counts as
                // missing.
                if (close == null || close.length() != 1 || ")]}".indexOf(close.charAt(0)) < 0) {
                    throw new IllegalArgumentException("missing bracket");
                }
                pos++;
                return value;
            }
            return operand(token);
        }

        private double operand(String token) {
            // Lookup order: the exact token, then the token stripped of leading and trailing chars
            // other than letters, digits and _ ("#a#" gives "a"), then the token itself read as a
            // number.
            String value = lookUp(token);
            if (value == null) {
                String name = token.replaceAll("^[^\\p{L}\\p{N}_]+|[^\\p{L}\\p{N}_]+$", "");
                value = lookUp(name);
                if (value == null) {
                    value = token;
                }
            }
            try {
                // Commas are removed first, so a value "1,200" reads as 1200; text that is still
                // not a number counts as 0.
                return Double.parseDouble(value.replace(",", "").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private String lookUp(String name) {
            // A null map makes every name unknown.
            return values == null ? null : values.get(name);
        }
    }

    // ---------------------------------------------------------------- files and folders

    /**
     * The app's folder: under its external files dir when that is mounted, else under its
     * internal files dir. Null before the app context is set.
     */
    private static File getRootFolder() {
        Context context = ProviderFactory.getApplicationContext();
        if (context == null) {
            return null;
        }
        File base = null;
        // External files are used only when storage is mounted; getExternalFilesDir can still
        // return null, which falls back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        // Every path helper below lives in the QiWei subfolder of that base.
        return new File(base, "QiWei");
    }

    private static String getFolder(String name) {
        File root = getRootFolder();
        if (root == null) {
            return null;
        }
        // Each call creates the subfolder when missing, so a path from the getters can be written
        // to directly.
        File folder = new File(root, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * True when there is storage for the app's files: the external one mounted, or the internal
     * files dir.
     */
    public static boolean ExistSDCard() {
        // getRootFolder is non-null whenever the application context is set, so after start-up
        // this returns true.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || getRootFolder() != null;
    }

    public static String getCachedFolder() {
        return getFolder("cache");
    }

    public static String getTempFolder() {
        return getFolder("temp");
    }

    public static void clearTempDirectory() {
        String temp = getTempFolder();
        if (temp != null) {
            // Deletes everything inside temp but keeps the temp folder itself.
            deleteChildren(new File(temp));
        }
    }

    private static void deleteChildren(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Folders are emptied first because File.delete removes only empty folders.
                    deleteChildren(child);
                }
                child.delete();
            }
        }
    }

    /**
     * Deletes the downloaded install packages (*.apk) in the app's folders.
     */
    public static void deleteAllInstallFile() {
        String[] folders = {getCachedFolder(), getTempFolder()};
        for (String folder : folders) {
            // A missing folder or a failed listing gives null and is skipped; only files directly
            // in each folder are checked.
            File[] files = folder == null ? null : new File(folder).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static String pathIn(String folderName, String fileName) {
        String folder = getFolder(folderName);
        // Null when the application context is not set, which passes on to every path getter
        // below.
        return folder == null ? null : folder + File.separator + fileName;
    }

    /**
     * The local mirror of an image the image loader fetched.
     */
    public static String getCachedImagePath(String uri) {
        // Named by the MD5 hex of the uri, so any uri maps to a fixed-length name that is valid as
        // a file name.
        return pathIn("images", toMD5(uri));
    }

    public static String getHttpImageMediumPath(String url) {
        return pathIn("images", toMD5(url) + "_m.qivI");
    }

    public static String getLogoImagePath(String url) {
        // Shares the logo folder with getNameUserIdGenderLogoImagePath; the two differ only in
        // what is hashed.
        return pathIn("logo", toMD5(url) + ".png");
    }

    public static String getNameUserIdGenderLogoImagePath(String userName, int userGender, String userId) {
        // The "|" separators keep name "a1" with gender 0 apart from name "a" with gender 10,
        // which would hash the same text without them.
        return pathIn("logo", toMD5(userName + "|" + userGender + "|" + userId) + ".png");
    }

    public static String getMessageAndImageSavedFilePath(String sid, String fileName) {
        // Each session gets its own subfolder under message.
        return pathIn("message" + File.separator + sid, fileName);
    }

    /**
     * A picture keeps the app's own ".qivI" ending: "a.jpg" gives ".../workflow/a.qivI".
     */
    public static String getWorkFlowTypeImagePath(String fileName) {
        String name = fileName;
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves names that start with a dot unchanged, and only picture endings are
        // replaced, so "a.pdf" keeps its name.
        if (dot > 0 && isPic(name.substring(dot))) {
            name = name.substring(0, dot) + ".qivI";
        }
        return pathIn("workflow", name);
    }

    public static String getQiweiGalleryPath(String fileName) {
        return pathIn("gallery", fileName);
    }

    /**
     * ".../circle/<corp>/<message>/<md5 of url>.thumb.qivI"; without ".thumb" it names the full
     * image.
     */
    public static String getCircleThumbImaegPath(String url, String messageId, String corpId) {
        // Nested by corp, then message, so the images of one message share a folder.
        return pathIn("circle" + File.separator + corpId + File.separator + messageId, toMD5(url) + ".thumb.qivI");
    }

    public static String getPublishPath(String fileName) {
        return pathIn("publish", fileName);
    }

    public static String getBlurImagePath(String url) {
        return pathIn("blur", toMD5(url) + ".png");
    }

    public static String getWorkflowAttachmentFilePath(String fileName) {
        return pathIn("attachment", fileName);
    }

    /**
     * The local file when it exists, else the URL.
     */
    public static String getRealFilepath(String url, String localPath) {
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return "file://" + localPath;
        }
        return url;
    }

    /**
     * The thumbnail of a server image: ".thumb" before the file ending, "a/b.jpg" gives
     * "a/b.thumb.jpg".
     */
    public static String getThumbUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The query is set aside so the dot search sees only the path: "a/b.jpg?x=1" gives
        // "a/b.thumb.jpg?x=1".
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        String rest = query >= 0 ? url.substring(query) : "";
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        // A name already holding ".thumb" is returned unchanged, so repeated calls do not stack
        // it.
        if (name.contains(".thumb")) {
            return url;
        }
        int dot = name.lastIndexOf('.');
        // A name without an ending, or one starting with a dot, gets ".thumb" appended: "a/b"
        // gives "a/b.thumb".
        String thumbName = dot > 0 ? name.substring(0, dot) + ".thumb" + name.substring(dot) : name + ".thumb";
        return path.substring(0, slash + 1) + thumbName + rest;
    }

    /**
     * True for picture endings, with or without the dot: jpg, jpeg, png, gif, bmp, webp and the
     * app's qivI.
     */
    public static boolean isPic(String extension) {
        if (extension == null) {
            return false;
        }
        // Trimmed and lowercased first, so ".JPG" and " png" match; "qivi" is the app's ".qivI" in
        // lowercase.
        String ext = extension.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp") || ext.equals("qivi");
    }

    public static boolean isDrawableImage(String path) {
        if (TextUtils.isEmpty(path) || path.lastIndexOf('.') < 0) {
            return false;
        }
        // Only the text from the last dot on is checked: "x/a.b.png" checks ".png".
        return isPic(path.substring(path.lastIndexOf('.')));
    }

    public static boolean isvalidUrl(String url) {
        // Surrounding whitespace is ignored; the remaining text must match the platform's web URL
        // pattern as a whole.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    public static void saveBytesToFile(byte[] bytes, String path) {
        if (bytes == null || TextUtils.isEmpty(path)) {
            return;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Parent folders are created so any path under the app folder can be written.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
        } finally {
            // Closed in finally even after a failed write; errors are logged and not thrown.
            close(out);
        }
    }

    public static void copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "copy " + from + " to " + to, e);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The file's bytes; null when it cannot be read to the end.
     */
    public static byte[] fileTobytes(File file) throws FileNotFoundException {
        // Opened outside the try so a missing file throws FileNotFoundException to the caller,
        // while a failure mid-read is logged and gives null.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "read " + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static String getStringFromFile(String path) {
        try {
            byte[] bytes = fileTobytes(new File(path));
            // A missing file and a failed read both give null.
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lowercase hex MD5 of the file, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB blocks so large files are hashed without being loaded whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // Same lowercase hex form as toMD5, so the two results can be compared.
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * A size in bytes as text: "512B", "1.5KB", "2.3MB", "1.1GB".
     */
    public static String getFileFormatSize(String bytes) {
        double size;
        try {
            // Null or non-numeric text gives "0B".
            size = Double.parseDouble(bytes.trim());
        } catch (Exception e) {
            return "0B";
        }
        if (size < 1024) {
            // Below 1024 the count is shown whole, without decimals.
            return (long) size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = -1;
        // Divides by 1024 until below 1024 or at TB: 1536 gives 1.5KB, 2411724 gives 2355.2 then
        // 2.3MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * Downloads url to path; true when the whole file arrived.
     */
    public static Boolean getImageFromUrl(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return false;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // The download goes to a .tmp file beside the target and is renamed only when complete, so
        // a broken download does not overwrite an existing file.
        File temp = new File(path + ".tmp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", getUserAgent());
            // Any final answer other than 200 gives false before any file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (temp.getParentFile() != null) {
                temp.getParentFile().mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            copy(in, out);
            // Closed before the rename so every byte is flushed; setting out to null keeps finally
            // from closing it again.
            out.close();
            out = null;
            File target = new File(path);
            // The old target is removed first; the result is whatever renameTo reports.
            target.delete();
            return temp.renameTo(target);
        } catch (IOException e) {
            Log.d(TAG, "download " + url, e);
            // A failed transfer removes the partial .tmp file.
            temp.delete();
            return false;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches a corp logo into the logo cache that RoundedLogoView reads, unless it is there.
     */
    public static void getCorpLogoFromUrl(String url, String corpId) {
        fetchLogo(url, "corp " + corpId);
    }

    /**
     * Fetches a staff avatar (its thumbnail) into the logo cache, unless it is there.
     */
    public static void getUserGravatarFromUrl(String url, String staffId) {
        fetchLogo(url, "staff " + staffId);
    }

    private static void fetchLogo(String url, String owner) {
        // Only URLs starting with "http" are fetched; other text is ignored.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        String path = getLogoImagePath(url);
        // Skips the download when the cached file exists; the thumbnail URL is fetched but stored
        // under the hash of the full URL, so getLogoImagePath(url) finds it.
        if (path != null && !new File(path).exists() && !getImageFromUrl(getThumbUrl(url), path)) {
            Log.d(TAG, "no logo for " + owner);
        }
    }

    /**
     * The file path behind a shared uri: a file uri's path, a media row's data column, or else a
     * copy of the content in the temp folder.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the media DATA column; a provider without it throws or returns
            // no row, and either way the content is copied below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && !TextUtils.isEmpty(cursor.getString(column))) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "no data column for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // The millisecond prefix keeps two shares with the same last segment from overwriting
            // each other; slashes are replaced so the name stays one file name.
            String name = uri.getLastPathSegment() == null ? "shared" : uri.getLastPathSegment().replace('/', '_');
            String path = getTempFolder() + File.separator + System.currentTimeMillis() + "_" + name;
            in = context.getContentResolver().openInputStream(uri);
            // A provider may hand back no stream, which gives null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(path);
            copy(in, out);
            return path;
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri, e);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies the database file to the cache folder (a test aid).
     */
    public static void copyDatabase(Context context) {
        // Looks the database file up by the name qiwei.db.
        copyForTest(context, context.getDatabasePath("qiwei.db").getAbsolutePath(), "qiwei.db");
    }

    /**
     * Copies the settings file to the cache folder (a test aid).
     */
    public static void copyRegProvider(Context context) {
        // The settings file is taken from shared_prefs/registry.xml in the app's data folder.
        String prefs = context.getApplicationInfo().dataDir + File.separator + "shared_prefs" + File.separator
                + "registry.xml";
        copyForTest(context, prefs, "registry.xml");
    }

    private static void copyForTest(Context context, String from, String name) {
        String to = getCachedFolder() + File.separator + name;
        copyFile(from, to);
        // The toast shows the destination path so the copy can be found.
        Toast.makeText(context, to, Toast.LENGTH_LONG).show();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end; each block writes only the bytes actually read, so short
        // reads are handled.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are only logged, so the finally blocks that call this do not
                // throw from it.
                closeable.close();
            } catch (IOException e) {
                Log.d(TAG, "close", e);
            }
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Saves the bitmap (PNG for a ".png" path, else JPEG) and recycles it.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        saveBitmapToFileNotRecycle(bitmap, path);
        // Checked again because the bitmap may have come in already recycled; the caller must not
        // use it after this call.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void saveBitmapToFileNotRecycle(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The format follows the path ending only; PNG is lossless and ignores the quality,
            // JPEG uses 90.
            if (path.toLowerCase(Locale.US).endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            Log.e(TAG, "save bitmap " + path, e);
        } finally {
            close(out);
        }
    }

    /**
     * Draws the view into a new bitmap, measuring and laying it out first if it has no size
     * yet; null when it has none.
     */
    public static Bitmap convertViewToBitmap(Context context, View view) {
        // A view not laid out yet reports a size of 0 and is measured and laid out here.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A fixed positive layout width is used exactly; MATCH_PARENT (-1), WRAP_CONTENT (-2)
            // or no params measure unbounded, taking the size the view asks for.
            int widthSpec = params != null && params.width > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            // Still no size after measuring gives null instead of a bitmap with no pixels.
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The canvas draws straight into the new bitmap, which the caller then owns.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A new bitmap of at most 720 pixels on the longer side (a copy when it is smaller).
     */
    public static Bitmap getMediumBitmap(Bitmap bitmap) {
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= 720) {
            // Copies even when small, so the caller can recycle the result apart from the source;
            // a null config falls back to ARGB_8888.
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        // The longer side goes to 720 keeping the aspect: 1440x1080 gives 720x540.
        float scale = 720f / max;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes the file sampled down to about width x height; 0 for either means the screen
     * size.
     */
    public static Bitmap readBitmapAutoSize(String path, int width, int height) {
        if (width <= 0 || height <= 0) {
            Context context = ProviderFactory.getApplicationContext();
            // Without an application context 1080x1920 is used.
            width = context == null ? 1080 : context.getResources().getDisplayMetrics().widthPixels;
            height = context == null ? 1920 : context.getResources().getDisplayMetrics().heightPixels;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only outWidth and outHeight without decoding pixels; an unreadable
        // file leaves them at -1, so sample stays 1 and the second decode gives null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the next halving still reaches the target in width or height:
        // 4000x3000 with target 1080x1920 gives sample 2 (2000x1500), because 4000/4 = 1000 is
        // below 1080 and 3000/4 = 750 below 1920.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Separate x and y scales, so the result is newWidth x newHeight and the aspect may
        // change.
        matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // decodeStream gives null for data that is not an image; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d(TAG, "no asset " + fileName, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Shows the image at url, or the resource when url is empty (also while loading and on
     * failure).
     */
    public static void setImageViewImage(ImageView imageView, String url, int resId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(resId);
        } else {
            // The resource stands in for the loading, empty-uri and failure states on the options
            // from ProviderFactory.
            ProviderFactory.getImageLoader().displayImage(url, imageView,
                    ProviderFactory.getImageSelectOptionsBuilder().showImageOnLoading(resId)
                            .showImageForEmptyUri(resId).showImageOnFail(resId).build());
        }
    }

    /**
     * Prepares a picture for upload: the picture halved only while the half still reaches 1280
     * pixels wide or high (so up to twice that), at savedPath, and its thumbnail of at most 200
     * pixels at thumbPath, both JPEG. srcPath is read when the picture's uri gives no image.
     */
    public static boolean prepareSendImage(ContextWrapper context, PhotoUpload photoUpload, String savedPath,
                                           String thumbPath, String srcPath) {
        Bitmap big = null;
        try {
            // The first try decodes through the PhotoUpload at 1280; any failure falls back to
            // srcPath.
            big = photoUpload.getThumbnailImage(context, 1280f);
        } catch (Exception e) {
            Log.d(TAG, "decode " + photoUpload.getOriginalPhotoUri(), e);
        }
        if (big == null && !TextUtils.isEmpty(srcPath)) {
            big = readBitmapAutoSize(srcPath, 1280, 1280);
        }
        if (big == null) {
            return false;
        }
        // The thumbnail scale caps the longer side at 200 and never enlarges: 1280x960 gives
        // 0.15625, so 200x150.
        float scale = Math.min(1f, 200f / Math.max(big.getWidth(), big.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(big, Math.max(1, Math.round(big.getWidth() * scale)),
                Math.max(1, Math.round(big.getHeight() * scale)), true);
        // Both are saved before any recycling, since the thumbnail is made from big.
        saveBitmapToFileNotRecycle(big, savedPath);
        saveBitmapToFileNotRecycle(thumb, thumbPath);
        // createScaledBitmap can hand back the source itself when the size does not change, so the
        // thumbnail is recycled only when it is a separate bitmap.
        if (thumb != big) {
            thumb.recycle();
        }
        big.recycle();
        // Success is judged by both files existing, as the save calls return nothing.
        return new File(savedPath).exists() && new File(thumbPath).exists();
    }

    public static Bitmap createQrCodeBitimap(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of one module keeps a thin quiet zone; the UTF-8 hint lets non-ASCII
            // content be encoded.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Each matrix cell becomes one black or white pixel of the 400x400 size the
                    // writer scaled to.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "qr code", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- location

    /**
     * [latitude, longitude] from the picture's EXIF, or null when it has none.
     */
    public static List<Float> getImageGps(String path) {
        try {
            float[] latLong = new float[2];
            // getLatLong fills decimal degrees, south and west negative, and returns false when
            // the EXIF has no GPS tags.
            if (new ExifInterface(path).getLatLong(latLong)) {
                List<Float> location = new ArrayList<Float>();
                location.add(latLong[0]);
                location.add(latLong[1]);
                return location;
            }
        } catch (IOException e) {
            Log.d(TAG, "no exif in " + path, e);
        }
        return null;
    }

    /**
     * Great-circle distance in metres.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // Haversine formula on a sphere; note the parameters come longitude first, then latitude.
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 2·atan2(√a, √(1−a)) is the central angle, and times the 6378137 m radius it gives
        // metres: one degree of latitude comes to about 111319 m.
        return 6378137.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
