/*
 * Stand-in for the QQ sign-in SDK (com.tencent.connect, not served by any registry): a sign-in service. No QQ
 * account is reached. The QQ user signed in on the device is read from the settings qq.nickname and qq.gender
 * (system properties); its openid is derived from the app id and the nickname, so one user keeps one openid.
 * Answers come on the main thread, as the QQ client would hand back to the app.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    /** The device's QQ user: {nickname, gender}. */
    public static String[] signedInUser() {
        return new String[]{System.getProperty("qq.nickname", "QQ用户"), System.getProperty("qq.gender", "男")};
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String openId = UUID.nameUUIDFromBytes((token.getAppId() + "/" + signedInUser()[0]).getBytes())
                .toString().replace("-", "").toUpperCase();
        token.set(openId, UUID.randomUUID().toString().replace("-", ""));
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", token.getOpenId());
            values.put("access_token", token.getAccessToken());
            values.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, values);
        return 0;
    }

    public void logout(Context context) {
        token.set(null, null);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Hands a result to the listener on the main thread. */
    public static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
