/*
 * Unlike the Tencent SDK, whose dialog loads its captcha challenge from Tencent's service in a web
 * view, this stub shows a local four-character code, compared ignoring case and surrounding
 * spaces, and makes its ticket and randstr from random values.
 */
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Stand-in for the Tencent captcha SDK's dialog (not served on Maven Central; no captcha service is reached): a
 * plain dialog showing a random code to type. "验证" with the right code tells the listener
 * {ret:0, ticket, appid, randstr}; a wrong code {ret:-1001, info}; "关闭" {ret:-1}.
 */
public class TCaptchaDialog extends Dialog {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final String appId;
    private final TCaptchaVerifyListener listener;
    private final String code;
    private final EditText input;

    /**
     * jsonString is ignored here, while the SDK reads its captcha options from it.
     */
    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String jsonString) {
        super(context);
        this.appId = appId;
        this.listener = listener;
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        code = sb.toString();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView codeView = new TextView(context);
        codeView.setText(code);
        input = new EditText(context);
        Button verify = new Button(context);
        verify.setText("验证");
        Button close = new Button(context);
        close.setText("关闭");
        layout.addView(codeView);
        layout.addView(input);
        layout.addView(verify);
        layout.addView(close);
        setContentView(layout);
        setTitle("安全验证");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("ret", -1, "info", "closed");
            }
        });
    }

    /** The code shown to the user. */
    public String getCode() {
        return code;
    }

    private void verify() {
        if (code.equalsIgnoreCase(input.getText().toString().trim())) {
            answer("ret", 0, "ticket", "t03" + UUID.randomUUID().toString().replace("-", ""), "appid", appId,
                    "randstr", "@" + Long.toString(System.nanoTime() & 0xffffff, 36));
        } else {
            answer("ret", -1001, "info", "验证失败");
        }
    }

    private void answer(Object... kv) {
        dismiss();
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                json.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        if (listener != null) listener.onVerifyCallback(json);
    }
}
