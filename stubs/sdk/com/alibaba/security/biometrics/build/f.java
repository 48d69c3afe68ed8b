package com.alibaba.security.biometrics.build;

import android.os.Bundle;

import com.alibaba.security.biometrics.activity.BaseBroadcastsActivity;

/*
 * Stand-in for the biometrics SDK classes that BaseBroadcastsActivity calls (com.alibaba.security, not served on
 * Maven Central): called members only, with the names as the activity calls them (nothing decoded). The tasks
 * the activity posts record that they ran, with their arguments, in hb's record list.
 */
public class f implements Runnable {
    private final BaseBroadcastsActivity.FinishBiometricsBroadcast receiver;
    private final boolean value;

    public f(BaseBroadcastsActivity.FinishBiometricsBroadcast receiver, boolean value) {
        this.receiver = receiver;
        this.value = value;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("value", String.valueOf(value));
        hb.c().a("f", bundle);
    }
}
