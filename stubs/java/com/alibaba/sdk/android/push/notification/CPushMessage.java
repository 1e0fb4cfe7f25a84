// Stands in for the Alibaba push SDK (com.alibaba.sdk.android), which no package registry serves.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String content;

    public CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
