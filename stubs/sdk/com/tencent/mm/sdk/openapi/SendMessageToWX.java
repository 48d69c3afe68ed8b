/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): a share service. Only the
 * members the app calls; no WeChat is reached. Requests handed to sendReq are kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
