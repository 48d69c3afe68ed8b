package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.ALBiometricsEventListener;

/*
 * Stand-in for the biometrics SDK classes that BaseBroadcastsActivity calls (com.alibaba.security, not served on
 * Maven Central): called members only, with the names as the activity calls them (nothing decoded). The tasks
 * the activity posts record that they ran, with their arguments, in hb's record list.
 */
public class Aa {
    private final ALBiometricsEventListener listener;

    public Aa(ALBiometricsEventListener listener) {
        this.listener = listener;
    }

    public ALBiometricsEventListener d() {
        return listener;
    }
}
