// Stands in for the Alibaba network SDK (anet.channel), which no package registry serves: its log,
// written to android.util.Log under the tag "anet" (a(..) debug, c(..) warning, b(..) error).
package anet.channel.util;

import android.util.Log;

public class ALog {

    private static final String TAG = "anet";

    public enum Level {
        V, D, I, W, E
    }

    private static Level level = Level.D;

    public static boolean a(Level l) {
        return l.ordinal() >= level.ordinal();
    }

    public static void a(String msg, String seq, Object... args) {
        if (a(Level.D)) {
            Log.d(TAG, format(msg, seq, args));
        }
    }

    public static void c(String msg, String seq, Object... args) {
        if (a(Level.W)) {
            Log.w(TAG, format(msg, seq, args));
        }
    }

    public static void b(String msg, String seq, Throwable e, Object... args) {
        if (a(Level.E)) {
            Log.e(TAG, format(msg, seq, args), e);
        }
    }

    /**
     * args are key/value pairs appended to the message.
     */
    private static String format(String msg, String seq, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) {
            sb.append('[').append(seq).append("] ");
        }
        sb.append(msg);
        for (int i = 0; i + 1 < args.length; i += 2) {
            sb.append(' ').append(args[i]).append(':').append(args[i + 1]);
        }
        return sb.toString();
    }
}
