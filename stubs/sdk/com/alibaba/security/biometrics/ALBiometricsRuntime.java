package com.alibaba.security.biometrics;

import com.alibaba.security.biometrics.build.Aa;

/*
 * Stand-in for the biometrics SDK classes that BaseBroadcastsActivity calls (com.alibaba.security, not served on
 * Maven Central): called members only, with the names as the activity calls them (nothing decoded). The tasks
 * the activity posts record that they ran, with their arguments, in hb's record list.
 */
public class ALBiometricsRuntime {
    public static Aa I_ABManager;
}
