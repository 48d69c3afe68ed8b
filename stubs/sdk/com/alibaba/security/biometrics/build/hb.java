package com.alibaba.security.biometrics.build;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the biometrics SDK classes that BaseBroadcastsActivity calls (com.alibaba.security, not served on
 * Maven Central): called members only, with the names as the activity calls them (nothing decoded). The tasks
 * the activity posts record that they ran, with their arguments, in hb's record list.
 */
public class hb {
    private static final hb INSTANCE = new hb();
    /** "id bundle" of each record, in order. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    public static hb c() {
        return INSTANCE;
    }

    public void a(String id, Bundle bundle) {
        records.add(id + " " + bundle);
    }
}
