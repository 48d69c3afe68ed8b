/*
 * Application class that starts Tinker with all patch types enabled and hands the app's real
 * startup logic to MainApplicationLike.
 */
package android.ixvebex.com.newalltuuapp;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MainApplication extends TinkerApplication {
    public MainApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "android.ixvebex.com.newalltuuapp.MainApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
