package com.igexin.sdk.message;

import java.io.Serializable;

/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central): called members only. The push
 * channel is local: PushManager gives the device a client id and hands messages to the app's GTIntentService
 * through an Intent, as the SDK does; the push server's part (a transmitted message) is played by the start and
 * the tests through PushManager#receiveFromServer.
 */
public class GTPushMessage implements Serializable {
    private final String appid;
    private final String clientId;
    private final String pkgName;

    public GTPushMessage(String appid, String clientId, String pkgName) {
        this.appid = appid;
        this.clientId = clientId;
        this.pkgName = pkgName;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPkgName() {
        return pkgName;
    }
}
