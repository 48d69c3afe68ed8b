package com.igexin.sdk.message;

/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central): called members only. The push
 * channel is local: PushManager gives the device a client id and hands messages to the app's GTIntentService
 * through an Intent, as the SDK does; the push server's part (a transmitted message) is played by the start and
 * the tests through PushManager#receiveFromServer.
 */
public class GTCmdMessage extends GTPushMessage {
    private final int action;

    public GTCmdMessage(String appid, String clientId, String pkgName, int action) {
        super(appid, clientId, pkgName);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
