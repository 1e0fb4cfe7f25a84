// Part of the server stand-in (the app's server cannot be had): the app's latest version and its
// config items, as the seed's "version" and "appConfig" give them.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

final class AppApi implements Routes.Module {

    /** 5: the app is older than the seed version's "minVersion"; it must upgrade. */
    static final int TOO_OLD = 5;

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.CheckVersionUrl, false, this::checkVersion);
        routes.api(QiWei.AppConfigUrl, false, this::appConfig);
    }

    /** {type, version}: the latest version with its download address and change log. */
    private Reply checkVersion(Call call) {
        JsonObject data = call.state.version.deepCopy();
        String address = Call.str(data, "address");
        if (address != null) {
            data.addProperty("address", absolute(call, address));
        }
        return Reply.ok(data);
    }

    /** {timestamp}: the config items, when they changed after the caller's timestamp. */
    private Reply appConfig(Call call) {
        long since = call.num("timestamp", 0);
        long changed = call.state.appConfig.has("timestamp") ? call.state.appConfig.get("timestamp").getAsLong() : 0;
        JsonArray configs = new JsonArray();
        if (changed > since) {
            for (JsonElement e : State.array(call.state.appConfig, "configs")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String value = Call.str(item, "value");
                if (value != null) {
                    item.addProperty("value", absolute(call, value));
                }
                configs.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", Math.max(changed, since));
        data.add("configs", configs);
        return Reply.ok(data);
    }

    /**
     * True when the version in userAgent ("QiWei/2.5.2.3 (…)", Tools.getUserAgent) is below the
     * version's "minVersion"; every request then answers TOO_OLD except the version check, which
     * the upgrade prompt makes.
     */
    static boolean tooOld(State state, String path, String userAgent) {
        String min = Call.str(state.version, "minVersion");
        if (min == null || QiWei.CheckVersionUrl.equals(path) || userAgent == null || !userAgent.startsWith("QiWei/")) {
            return false;
        }
        String version = userAgent.substring("QiWei/".length()).split(" ")[0];
        return versionNumber(version) < versionNumber(min);
    }

    /** "2.5.2.3" as 2005002003: four parts of three digits, as the app compares versions. */
    private static long versionNumber(String version) {
        String[] parts = version.split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            String digits = i < parts.length ? parts[i].replaceAll("[^0-9]", "") : "";
            value = value * 1000 + (digits.isEmpty() ? 0 : Long.parseLong(digits) % 1000);
        }
        return value;
    }

    /** Seed addresses are relative to the server's root, e.g. "app/qiwei.apk". */
    private static String absolute(Call call, String url) {
        return url.contains("://") ? url : call.server.root() + url;
    }
}
