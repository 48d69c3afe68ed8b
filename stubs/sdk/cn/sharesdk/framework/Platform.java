package cn.sharesdk.framework;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.Utils;

import java.util.HashMap;

/*
 * Stand-in for ShareSDK (cn.sharesdk, not served on Maven Central; no share or sign-in service is reached):
 * called members only. A platform works through its client app on the device: when that app is missing the
 * listener hears onError; sharing hands an ACTION_SEND intent to the app; reading the user asks the user to
 * authorise in a plain dialog.
 */
public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private PlatformActionListener listener;

    public abstract String getName();

    /** Package of the platform's client app. */
    public abstract String getClientPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        try {
            Utils.getApp().getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Reads the signed-in user (account null = the authorising user): nickname and an id kept per app. */
    public void showUser(String account) {
        if (!isClientValid()) {
            if (listener != null) listener.onError(this, ACTION_USER_INFOR, new Throwable(getName() + "ClientNotExistException"));
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        final EditText nickname = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(getName() + " 授权").setView(nickname)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nickname.getText().toString();
                        HashMap<String, Object> res = new HashMap<>();
                        res.put("nickname", name);
                        res.put("openid", EncryptUtils.encryptMD5ToString(Utils.getApp().getPackageName() + "/" + name).toLowerCase());
                        if (listener != null) listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                }).show();
    }
}
