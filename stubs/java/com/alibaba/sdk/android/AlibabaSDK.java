// Stands in for the Alibaba push SDK (com.alibaba.sdk.android), which no package registry serves:
// init always succeeds, and the push service's register gives a device id made on this machine
// (a random UUID kept for the process). Both report on the main thread, after the call returns,
// as the SDK does. Like the SDK, init loads the network plugins (anet.channel.b.g) and a register
// binds the device's push channel to the session center (anet.channel.f), which the heartbeat
// alarm (anet.channel.heartbeat.HeartbeatManager) pings.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anet.channel.b.g;
import anet.channel.f;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class AlibabaSDK {

    private static final String TAG = "AlibabaSDK";

    private static volatile boolean initialized;
    private static final CloudPushService pushService = new LocalCloudPushService();

    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                g.getInstance();
                initialized = true;
                Log.d(TAG, "init success");
                callback.onSuccess();
            }
        });
    }

    /**
     * Null until init has succeeded, and for any service other than CloudPushService.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (initialized && serviceClass == CloudPushService.class) {
            return (T) pushService;
        }
        return null;
    }

    private static class LocalCloudPushService implements CloudPushService {

        private static final String PROCESS_DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

        private volatile String deviceId;

        @Override
        public void register(final Context context, final CommonCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deviceId = PROCESS_DEVICE_ID;
                    f.a().bind(context, deviceId);
                    Log.d(TAG, "push registered, device id " + deviceId);
                    callback.onSuccess();
                }
            });
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * Nothing here binds an account, so there is nothing to undo beyond the log line.
         */
        @Override
        public void unbindAccount() {
            Log.d(TAG, "unbind account of device " + deviceId);
        }
    }
}
