/*
 * Hosts the React Native UI. onCreate builds a ReactInstanceManager that loads the JS bundle from
 * the app assets and adds IxvebexReactPackage. It then starts MAIN_COMPONENT inside a
 * ReactRootView, which becomes the content view. The resume, pause and destroy callbacks pass the
 * activity to the manager, so the JS side follows this activity's lifecycle.
 */
package android.alltuu.com.newalltuuapp.home;

import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactPackage;
import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * 启动页：React Native 页面的宿主，注册 App 的原生模块
 */
public class HomeActivity extends BaseActivity {
    /**
     * JS 端注册的根组件名
     */
    public static final String MAIN_COMPONENT = "IxvebexApp";

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactRootView = new ReactRootView(this);
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new IxvebexReactPackage())
                .build();
        // The component name must match the one the JS side registers; null means no initial
        // props.
        mReactRootView.startReactApplication(mReactInstanceManager, MAIN_COMPONENT, null);
        setContentView(mReactRootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needs the manager that onCreate built, which Android's lifecycle order guarantees.
        mReactInstanceManager.onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactInstanceManager.onHostDestroy(this);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
