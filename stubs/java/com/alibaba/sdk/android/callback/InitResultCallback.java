// Stands in for the Alibaba push SDK (com.alibaba.sdk.android), which no package registry serves.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
