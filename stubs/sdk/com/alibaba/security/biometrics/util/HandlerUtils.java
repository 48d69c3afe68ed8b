package com.alibaba.security.biometrics.util;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the biometrics SDK classes that BaseBroadcastsActivity calls (com.alibaba.security, not served on
 * Maven Central): called members only, with the names as the activity calls them (nothing decoded). The tasks
 * the activity posts record that they ran, with their arguments, in hb's record list.
 */
public class HandlerUtils {
    public static void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnUiThreadDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
