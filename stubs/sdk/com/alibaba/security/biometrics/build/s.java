package com.alibaba.security.biometrics.build;

/*
 * Stand-in for the biometrics SDK classes that BaseBroadcastsActivity calls (com.alibaba.security, not served on
 * Maven Central): called members only, with the names as the activity calls them (nothing decoded). The tasks
 * the activity posts record that they ran, with their arguments, in hb's record list.
 */
public class s {
    public int value = -1;

    public s a() {
        return this;
    }

    public void a(int value) {
        this.value = value;
    }
}
