package com.igexin.sdk.message;

/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central): called members only. The push
 * channel is local: PushManager gives the device a client id and hands messages to the app's GTIntentService
 * through an Intent, as the SDK does; the push server's part (a transmitted message) is played by the start and
 * the tests through PushManager#receiveFromServer.
 */
public class GTNotificationMessage extends GTPushMessage {
    private final String title;
    private final String content;

    public GTNotificationMessage(String appid, String clientId, String pkgName, String title, String content) {
        super(appid, clientId, pkgName);
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
