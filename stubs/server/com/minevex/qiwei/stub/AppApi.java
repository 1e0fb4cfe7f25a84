// Part of the server stand-in (the app's server cannot be had): the app's latest version and its
// config items, as the seed's "version" and "appConfig" give them.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;

final class AppApi implements Routes.Module {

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

    /** Seed addresses are relative to the server's root, e.g. "app/qiwei.apk". */
    private static String absolute(Call call, String url) {
        return url.contains("://") ? url : call.server.root() + url;
    }
}
