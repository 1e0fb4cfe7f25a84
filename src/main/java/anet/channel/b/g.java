/*
 * Builds one shared instance on the first getInstance call. It creates an object from each class
 * in f.a by its no-argument constructor and stores it under the same key, logging and skipping any
 * that throw.
 */
package anet.channel.b;

import anet.channel.util.ALog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件管理
 */
public final class g {
    private ConcurrentHashMap<String, a> pluginMap = new ConcurrentHashMap<String, a>();

    private g() {
        for (Map.Entry<String, Class<? extends a>> e : f.a.entrySet()) {
            try {
                a p = e.getValue().newInstance();
                pluginMap.put(e.getKey(), p);
            } catch (Exception e2) {
                ALog.b("instantiate plugin failed.", null, e2, new Object[0]);
            }
        }
    }

    public static g getInstance() {
        return Holder.instance;
    }

    public <T extends a> T getPlugin(String name) {
        // An unknown name gives null, and the unchecked cast fails only where the caller assigns
        // the result to a wrong type.
        return (T) pluginMap.get(name);
    }

    private static final class Holder {
        static g instance = new g();

        private Holder() {
        }
    }
}
