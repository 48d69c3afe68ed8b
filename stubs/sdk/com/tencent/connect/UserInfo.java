/*
 * Stand-in for the QQ sign-in SDK (com.tencent.connect, not served by any registry): the signed-in user's
 * profile. Answers from the device's QQ user of this run (QQAuth.signedInUser); an invalid session gets an error.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (token == null || token.getAccessToken() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(100030, "no session", "not signed in"));
                }
            });
            return;
        }
        String[] user = QQAuth.signedInUser();
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("nickname", user[0]);
            values.put("gender", user[1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        QQAuth.answer(listener, values);
    }
}
