package cn.sharesdk.framework;

import java.util.HashMap;

/*
 * Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central; no share or sign-in service is reached):
 * called members only. A platform works through its client app on the device: when that app is missing the
 * listener hears onError; sharing hands an ACTION_SEND intent to the app; reading the user asks the user to
 * authorise in a plain dialog.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
