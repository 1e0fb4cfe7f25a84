// Stands in for the Alibaba push SDK (com.alibaba.sdk.android), which no package registry serves.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
