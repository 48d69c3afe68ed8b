/*
 * Watches Wi-Fi broadcasts and, when the device joins a network flagged by
 * CameraService.isCameraWifi or whose SSID has one of two prefixes, requests a cellular network
 * and binds the whole app process to it. IxvebexReactModule.SDWifiSuccess is reset to false on
 * every connect and set true only after the binding succeeds. The outcome is reported through a
 * toast or a dialog. The cellular callback is kept in a static field, so each new request first
 * unregisters the previous one.
 */
package android.alltuu.com.newalltuuapp.home;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    private static final String TAG = "wifiReceiver";
    /**
     * The last dialog this receiver instance showed, checked so that a second dialog is not
     * stacked on one that is still open.
     */
    MaterialDialog materialDialog;
    /**
     * Static so it outlives a single receiver instance, which lets the next connect event
     * unregister the earlier network request before making a new one.
     */
    private static ConnectivityManager.NetworkCallback cellularCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        IxvebexUtils.IxvebexLoggerD(TAG, "onReceive WifiReceiver");
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            IxvebexUtils.IxvebexLoggerD(TAG, "wifi信号强度变化");
        }
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Only the DISCONNECTED and CONNECTED states are handled; any other state of this
            // NetworkInfo passes through without action.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                IxvebexUtils.IxvebexLoggerD(TAG, "wifi断开");
            } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo _wifiInfo = wifiManager.getConnectionInfo();
                // This SSID comes from the connection info and is replaced below by the saved
                // configuration's SSID when a configuration has the same network id; otherwise it
                // is kept.
                String ssid = _wifiInfo.getSSID();
                int networkId = _wifiInfo.getNetworkId();
                List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration config : networks) {
                    if (config.networkId == networkId) {
                        ssid = config.SSID;
                        break;
                    }
                }

                showToast("连接到网络 " + ssid);

                IxvebexReactModule.SDWifiSuccess = false;
                // Saved SSIDs for named networks are wrapped in double quotes, which is why both
                // prefixes start with a quote: "\"flashair01\"" matches, but flashair01 without
                // quotes would not.
                if (CameraService.isCameraWifi || ssid.startsWith("\"flashair") || ssid.startsWith("\"US")) {
                    // bindProcessToNetwork exists only from Android 6.0 (API 23), so older
                    // versions get a failure toast and no cellular request.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // The ConnectivityManager is obtained from the current top activity, not
                        // from the receiver's context.
                        final ConnectivityManager connectivityManager = (ConnectivityManager) ActivityUtils.getTopActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        // 设置需要的传输层能力
                        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        // 设置传输网络为蜂窝移动网络
                        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                        NetworkRequest request = builder.build();
                        if (connectivityManager != null) {
                            // Unregistering the earlier callback also releases its network
                            // request, so repeated connects leave only one request outstanding.
                            if (cellularCallback != null) {
                                connectivityManager.unregisterNetworkCallback(cellularCallback);
                            }
                            // requestNetwork asks the system to bring up mobile data with internet
                            // capability even while Wi-Fi is connected, and onAvailable runs once
                            // such a network is ready.
                            connectivityManager.requestNetwork(request, cellularCallback = new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(Network network) {
                                    super.onAvailable(network);
                                    try {
                                        IxvebexUtils.IxvebexLoggerD(TAG, "获取到对应网络开始强制移动数据上网");
                                        // After this call, every socket the process opens goes
                                        // over the cellular network rather than the joined Wi-Fi,
                                        // until the process binding is changed again.
                                        connectivityManager.bindProcessToNetwork(network);
                                        String msg = "移动数据模式开启成功，请点击闪传并选择对应模式进行传输操作（此模式下可能会出现其他APP无法连接的网络的情况，如微信等）";
                                        IxvebexReactModule.SDWifiSuccess = true;
                                        showDialog(msg);
                                        IxvebexReactModule.setWifiNetwork();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String msg = "移动数据模式开启失败，请尝试重启相机并重新连接WiFi，若不行，请尝试格式化存储卡";
                                        showToast(msg);
                                    }
                                }
                            });
                        } else {
                            String msg = "移动数据模式开启失败，请尝试重启APP和相机并重新连接WiFi，若不行，请尝试格式化存储卡";
                            showToast(msg);
                        }
                    } else {
                        String msg = "移动数据模式开启失败，你的系统版本过低，仅支持Android 6.0 以上版本";
                        showToast(msg);
                    }
                }
            }
        }
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // Defaults to DISABLED when the extra is missing; intermediate states such as enabling
            // or disabling are only logged by neither branch.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                IxvebexUtils.IxvebexLoggerD(TAG, "系统关闭wifi");
            } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                IxvebexUtils.IxvebexLoggerD(TAG, "系统开启wifi");
            }
        }
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    public void showDialog(String msg) {
        // While on camera Wi-Fi, the message appears as a short toast instead of a dialog.
        if (CameraService.isCameraWifi) {
            ToastUtils.showShort(msg);
        } else {
            // A dialog, attached to the top activity, opens only when none from this instance is
            // showing and IxvebexReactModule.isInWifiFlash is false.
            if ((materialDialog == null || !materialDialog.isShowing()) && !IxvebexReactModule.isInWifiFlash) {
                materialDialog = new MaterialDialog.Builder(ActivityUtils.getTopActivity()).title("移动数据已开启").content(msg).positiveText("确定").show();
            }
        }
    }
}
