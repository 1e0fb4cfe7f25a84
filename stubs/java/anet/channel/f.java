// Stands in for the Alibaba network SDK (anet.channel), which no package registry serves: the session
// center that the heartbeat alarm pings. It holds the push channel of one device (bound when the
// push service registers): each ping pulls the messages waiting for that device from the push
// server (the server root in the system property "qiwei.server", path "push/pull"), hands each to
// the app as the push SDK's MESSAGE_ACTION broadcast (extra "content") on the main thread, and
// schedules the next heartbeat.
package anet.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import anet.channel.heartbeat.HeartbeatManager;
import anet.channel.util.ALog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class f {

    /** The push SDK's broadcast action for a message (com.alibaba.sdk.android.push.MessageReceiver). */
    private static final String MESSAGE_ACTION = "com.alibaba.sdk.android.push.RECEIVE_MESSAGE";

    private static final f instance = new f();

    private volatile int pings;
    private volatile Context context;
    private volatile String deviceId;

    private f() {
    }

    public static f a() {
        return instance;
    }

    /** The push channel of deviceId starts: heartbeats from now on. */
    public void bind(Context context, String deviceId) {
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        HeartbeatManager heartbeat = HeartbeatManager.getInstance(this.context);
        heartbeat.schedule(heartbeat.getInterval() * 1000);
    }

    public int getPings() {
        return pings;
    }

    public void onPing() {
        pings++;
        ALog.a("ping " + pings, null, new Object[0]);
        final Context ctx = context;
        final String device = deviceId;
        if (ctx == null || device == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonArray pushes = pull(device);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (JsonElement e : pushes) {
                            Intent intent = new Intent(MESSAGE_ACTION);
                            intent.setPackage(ctx.getPackageName());
                            intent.putExtra("content", e.getAsJsonObject().get("content").getAsString());
                            ctx.sendBroadcast(intent);
                        }
                        HeartbeatManager heartbeat = HeartbeatManager.getInstance(ctx);
                        heartbeat.schedule(heartbeat.getInterval() * 1000);
                    }
                });
            }
        }, "anet-push").start();
    }

    /** The pushes waiting on the push server; none when it cannot be reached. */
    private static JsonArray pull(String device) {
        String root = System.getProperty("qiwei.server", "http://localhost:8080/");
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(root + "push/pull?deviceId="
                    + URLEncoder.encode(device, "UTF-8")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JsonParser().parse(out.toString("UTF-8")).getAsJsonArray();
        } catch (Exception e) {
            ALog.b("push pull failed", null, e, new Object[0]);
            return new JsonArray();
        }
    }
}
