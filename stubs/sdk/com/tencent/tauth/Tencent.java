/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth, not served by any registry): a sign-in service. No QQ
 * account is reached: login signs in the device's QQ user of this run (QQAuth.signedInUser) and answers on the
 * main thread, as the QQ client would hand back to the app.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQAuth auth;

    private Tencent(QQAuth auth) {
        this.auth = auth;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(QQAuth.createInstance(appId, context));
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return auth.login(activity, scope, listener);
    }

    public QQToken getQQToken() {
        return auth.getQQToken();
    }
}
