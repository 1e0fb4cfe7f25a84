// Stands in for the Alibaba push SDK's Huawei channel (com.alibaba.sdk.android), which no package
// registry serves: there is no Huawei channel here, so register does nothing.
package com.alibaba.sdk.android.push.register;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
