package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native (com.facebook.react; the served 0.20.1 needs a native library and a JS engine that
 * the JVM lacks): called members only. The JS side is played by the start and the tests.
 */
public class ReactInstanceManager {
    private final Application application;
    private final String jsMainModuleName;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentContext;
    private Activity currentActivity;

    private ReactInstanceManager(Builder b) {
        application = b.application;
        jsMainModuleName = b.jsMainModuleName;
        packages = b.packages;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Creates the context and registers every package's native modules under their names (the bridge's start). */
    public void createReactContextInBackground() {
        if (currentContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage p : packages) {
            for (NativeModule m : p.createNativeModules(context)) {
                context.registerModule(m);
            }
        }
        currentContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentContext;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public static class Builder {
        private Application application;
        private String jsMainModuleName;
        private String bundleAssetName;
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /** The JS bundle in the app's assets; the stand-in loads no JS. */
        public Builder setBundleAssetName(String name) {
            this.bundleAssetName = name;
            return this;
        }

        public Builder setJSMainModuleName(String name) {
            this.jsMainModuleName = name;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
