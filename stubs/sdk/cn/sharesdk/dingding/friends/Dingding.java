package cn.sharesdk.dingding.friends;

import cn.sharesdk.framework.Platform;

/*
 * Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central; no share or sign-in service is reached):
 * called members only. A platform works through its client app on the device: when that app is missing the
 * listener hears onError; sharing hands an ACTION_SEND intent to the app; reading the user asks the user to
 * authorise in a plain dialog.
 */
public class Dingding extends Platform {
    public static final String NAME = "Dingding";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getClientPackage() {
        return "com.alibaba.android.rimet";
    }
}
