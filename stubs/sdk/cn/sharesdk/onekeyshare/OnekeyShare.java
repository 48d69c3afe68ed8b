package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/*
 * Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central; no share or sign-in service is reached):
 * called members only. A platform works through its client app on the device: when that app is missing the
 * listener hears onError; sharing hands an ACTION_SEND intent to the app; reading the user asks the user to
 * authorise in a plain dialog.
 */
public class OnekeyShare {
    private String platform;
    private String title;
    private String text;
    private String imageUrl;
    private String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Hands the share to the platform's client app. */
    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(platform);
        if (p == null || !p.isClientValid()) {
            ToastUtils.showShort("未安装客户端");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(p.getClientPackage()).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text + (url != null ? " " + url : ""))
                .putExtra("imageUrl", imageUrl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
