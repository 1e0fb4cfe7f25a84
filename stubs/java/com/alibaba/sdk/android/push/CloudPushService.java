// Stands in for the Alibaba push SDK (com.alibaba.sdk.android), which no package registry serves.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    /**
     * Null until register has succeeded.
     */
    String getDeviceId();

    void unbindAccount();
}
