/*
 * Stand-in for the QQ sign-in SDK (com.tencent.connect, not served by any registry): the session of a sign-in.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    void set(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
