package cn.sharesdk.framework;

import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/*
 * Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central; no share or sign-in service is reached):
 * called members only. A platform works through its client app on the device: when that app is missing the
 * listener hears onError; sharing hands an ACTION_SEND intent to the app; reading the user asks the user to
 * authorise in a plain dialog.
 */
public class ShareSDK {
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) return new Wechat();
        if (WechatMoments.NAME.equals(name)) return new WechatMoments();
        if (Dingding.NAME.equals(name)) return new Dingding();
        return null;
    }
}
