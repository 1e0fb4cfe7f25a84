// Stands in for the Alibaba network SDK (anet.channel), which no package registry serves: the session
// center that the heartbeat alarm pings. The stand-in holds no network sessions, so a ping is
// only counted and logged.
package anet.channel;

import anet.channel.util.ALog;

public final class f {

    private static final f instance = new f();

    private volatile int pings;

    private f() {
    }

    public static f a() {
        return instance;
    }

    public void onPing() {
        pings++;
        ALog.a("ping " + pings, null, new Object[0]);
    }
}
