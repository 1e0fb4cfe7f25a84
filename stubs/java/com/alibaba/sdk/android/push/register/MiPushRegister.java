// Stands in for the Alibaba push SDK's Xiaomi channel (com.alibaba.sdk.android), which no package
// registry serves: there is no Xiaomi channel here, so both calls do nothing.
package com.alibaba.sdk.android.push.register;

import android.app.Application;
import android.content.Context;

public class MiPushRegister {

    public static void register(Application application, String appId, String appKey) {
    }

    public static void unregister(Context context) {
    }
}
