// Stands in for the Alibaba network SDK (anet.channel), which no package registry serves: the plugin
// registry (name -> plugin class) that anet.channel.b.g instantiates. The stand-in ships no plugins.
package anet.channel.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class f {

    public static final Map<String, Class<? extends a>> a = new ConcurrentHashMap<String, Class<? extends a>>();

    private f() {
    }
}
