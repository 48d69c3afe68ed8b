/*
 * Tells React Native which native code this app adds: a new IxvebexReactModule, bound to the given
 * context, each time modules are requested, and no view managers.
 */
package android.alltuu.com.newalltuuapp.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App 的 React Native 包：注册原生模块 IxvebexReactModule（JS 端名 "IxvebexIntent"）
 */
public class IxvebexReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new IxvebexReactModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom native views are exposed, so the list stays empty.
        return Collections.emptyList();
    }
}
