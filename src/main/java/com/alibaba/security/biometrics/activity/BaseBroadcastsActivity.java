/*
 * Base activity that listens for two in-app broadcasts, "restartBiometricsDetect" and
 * "finishBiometricsDetect", for as long as it is alive. It registers both receivers in onCreate
 * and unregisters them in onDestroy. The null checks on the two public fields make repeated
 * register and unregister calls harmless. The restart receiver turns the error kind in its "data"
 * bundle into a result code and posts task g to the UI thread. The finish receiver reads "status"
 * and either finishes the activity and reports to the manager's listener, or posts tasks e and f.
 */
package com.alibaba.security.biometrics.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.ALBiometricsRuntime;
import com.alibaba.security.biometrics.build.Aa;
import com.alibaba.security.biometrics.build.e;
import com.alibaba.security.biometrics.build.f;
import com.alibaba.security.biometrics.build.g;
import com.alibaba.security.biometrics.build.hb;
import com.alibaba.security.biometrics.build.s;
import com.alibaba.security.biometrics.build.x;
import com.alibaba.security.biometrics.util.HandlerUtils;
import com.alibaba.security.common.log.Logging;

public class BaseBroadcastsActivity extends Activity {

    public static final String TAG = "BaseBroadcastsActivity";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterBroadcasts in onDestroy, so the receivers live only as long as the
        // activity.
        registerBroadcasts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcasts();
    }

    /**
     * Registers the restart and finish receivers if not registered yet.
     */
    public void registerBroadcasts() {
        // A non-null field means the receiver is already registered, so a second call does not
        // register a duplicate.
        if (restartBroadcast == null) {
            restartBroadcast = new RestartBiometricsBroadcast();
            IntentFilter filter = new IntentFilter("restartBiometricsDetect");
            registerNotExported(restartBroadcast, filter);
        }
        if (finishBroadcast == null) {
            finishBroadcast = new FinishBiometricsBroadcast();
            IntentFilter filter = new IntentFilter("finishBiometricsDetect");
            registerNotExported(finishBroadcast, filter);
        }
    }

    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from Android 13,
     * before that behind the app's signature permission.
     */
    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Senders must hold the package-prefixed permission, and the null handler means
            // onReceive runs on the main thread.
            registerReceiver(receiver, filter, getPackageName() + ".permission.BIOMETRICS_BROADCAST", null);
        }
    }

    /**
     * Unregisters the restart and finish receivers.
     */
    public void unregisterBroadcasts() {
        if (restartBroadcast != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the null check and the reset below keep repeated calls safe.
            unregisterReceiver(restartBroadcast);
            // Clearing the field lets registerBroadcasts register a new receiver later.
            restartBroadcast = null;
        }
        if (finishBroadcast != null) {
            unregisterReceiver(finishBroadcast);
            finishBroadcast = null;
        }
    }

    /**
     * Non-null only while registered.
     */
    public RestartBiometricsBroadcast restartBroadcast;

    public FinishBiometricsBroadcast finishBroadcast;

    public class RestartBiometricsBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action as well as the filter, and ignores a null intent.
            boolean isStart = intent != null
                    && TextUtils.equals(intent.getAction(), "restartBiometricsDetect");
            if (isStart) {
                Bundle data = intent.getBundleExtra("data");
                Logging.d(TAG, "[restartAction] start ... --data: " + data);

                // Map the detection error kind to the result code for the restart task
                int resultCode = 1056;
                // With no data or no key, the default of 1056 stays. For example, a kind of 0
                // gives 1057, 2 gives 1071, and 1 or any other value gives 1056.
                if (data != null && data.containsKey("KEY_ERROR_DETECT_K")) {
                    Logging.d(TAG, " ... data.getInt(KEY_ERROR_DETECT_K)=" + data.getInt("KEY_ERROR_DETECT_K"));
                    if (data.getInt("KEY_ERROR_DETECT_K") == 1) {
                        resultCode = 1056;
                    } else if (data.getInt("KEY_ERROR_DETECT_K") == 0) {
                        resultCode = 1057;
                    } else if (data.getInt("KEY_ERROR_DETECT_K") == 2) {
                        resultCode = 1071;
                    } else {
                        resultCode = 1056;
                    }
                }

                x.b(s.class).a().a(0);
                // The chosen code is handed to g together with this receiver, and g runs on the UI
                // thread.
                HandlerUtils.runOnUiThread(new g(this, resultCode));

                Logging.d(TAG, "[restartAction] ... end");
            }
        }
    }

    public class FinishBiometricsBroadcast extends BroadcastReceiver {
        /**
         * Gives the tasks posted by this receiver access to the manager's listener.
         */
        public static ALBiometricsEventListener accessManagerListener(FinishBiometricsBroadcast broadcast) {
            return broadcast.getManagerListener();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isStart = intent != null
                    && TextUtils.equals(intent.getAction(), "finishBiometricsDetect");
            if (isStart) {
                // A missing "status" defaults to 0 and takes the immediate-finish path.
                int endStatus = intent.getIntExtra("status", 0);
                Bundle data = intent.getBundleExtra("data");
                Logging.d(TAG, "[finishAction] start ... --endStatus: " + endStatus + " data: " + data);
                // finish() only schedules the activity's destruction, so the listener is still
                // told onFinish(1, true) right after, provided a manager listener exists.
                if (endStatus == 0) {
                    finish();
                    ALBiometricsEventListener listener = getManagerListener();
                    if (listener != null) {
                        listener.onFinish(1, true);
                    }
                } else if (endStatus == 2 ||
                        endStatus == 1) {
                    // Status 1 means success and 2 means failure. e runs on the UI thread now and
                    // f runs 300 ms later, both with the same flag. Any other status only logs and
                    // makes the hb call below.
                    boolean isSuccess = endStatus == 1;
                    HandlerUtils.runOnUiThread(new e(this, isSuccess));
                    HandlerUtils.runOnUiThreadDelayed(new f(this, isSuccess), 300);
                }
                // Runs for every matching intent whatever its status, always with an empty bundle.
                hb.c().a("10035", new Bundle());
                Logging.d(TAG, "[finishAction] ... end");
            }
        }

        /**
         * Returns the event listener of the current manager, or null if there is none.
         */
        private ALBiometricsEventListener getManagerListener() {
            // Read from the static runtime field at each call, so the listener is the current
            // manager's, or null when no manager is set.
            Aa biometricsManager = ALBiometricsRuntime.I_ABManager;
            return biometricsManager != null ? biometricsManager.d() : null;
        }
    }
}
