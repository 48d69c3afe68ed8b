package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/*
 * Stand-in for React Native (com.facebook.react; the served 0.20.1 needs a native library and a JS engine that
 * the JVM lacks): called members only. The JS side is played by the start and the tests.
 */
public class ReactRootView extends FrameLayout {
    private String moduleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /** Starts the bridge; the JS component of this name would draw here (no JS engine: it stays empty). */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle launchOptions) {
        this.moduleName = moduleName;
        manager.createReactContextInBackground();
    }

    public String getJSModuleName() {
        return moduleName;
    }
}
