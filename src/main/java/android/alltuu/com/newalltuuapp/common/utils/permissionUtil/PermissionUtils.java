/*
 * Tracks USB device connections and USB access permission, and reports both through two listener
 * callbacks. onCreate has to run first: it gets the UsbManager, registers one receiver for the
 * app's own permission action and one for system attach/detach broadcasts, and builds the
 * PendingIntent used for permission requests. checkUsbPermission picks a device by vendor ID and
 * either reports PERMISSIOM_ALLOW at once or asks the system. In that second case the answer
 * arrives later at usbPermissionActionReceiver. onDestroy unregisters both receivers using the
 * context saved by onCreate.
 */
package android.alltuu.com.newalltuuapp.common.utils.permissionUtil;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Map;

public class PermissionUtils {
    /**
     * Codes passed to onPermissionGet. ALLOW_BUT_NO_DEVICE is only sent when the permission
     * broadcast reports a grant but carries no device, and NO_DEVICE covers both an empty device
     * list and no vendor match.
     */
    public static int PERMISSIOM_ALLOW = 1;                 //允许访问并且存在设备
    public static int PERMISSIOM_ALLOW_BUT_NO_DEVICE = 2;   //允许访问但是不存在设备
    public static int PERMISSIOM_REFUSED = 0;               //拒绝访问
    public static int PERMISSIOM_NO_DEVICE = -1;               //未连接设备

    private String TAG = "PermissionUtils";

    /**
     * Shared by the PendingIntent and the receiver's filter, so the system's permission reply is
     * routed back to usbPermissionActionReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    UsbManager usbManager;
    PendingIntent mPermissionIntent;

    IPermissionListener permissionListener;
    IUsbAttachListener usbAttachListener;
    Context context;

    /**
     * Must be called before checkUsbPermission, because usbManager and mPermissionIntent stay null
     * until here. Each call registers both receivers again, so it needs exactly one matching
     * onDestroy.
     */
    public void onCreate(Context context, IPermissionListener permissionListener, IUsbAttachListener usbAttachListener) {
        this.permissionListener = permissionListener;
        this.usbAttachListener = usbAttachListener;
        this.context = context;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(usbPermissionActionReceiver, filter);

        //监听otg插入 拔出
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(usbReceiver, usbFilter);

        // requestPermission fires this broadcast, adding EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED
        // to the intent.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                ACTION_USB_PERMISSION), 0);
    }

    //USB权限请求结果的广播
    private final BroadcastReceiver usbPermissionActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing grant extra defaults to false, so it is reported as
                    // PERMISSIOM_REFUSED.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            Log.d(TAG, "checkUsbPermission: 用户同意了我们的权限");
                            permissionListener.onPermissionGet(PERMISSIOM_ALLOW);
                        } else {
                            Log.d(TAG, "checkUsbPermission: 设备为空，链接出错");
                            permissionListener.onPermissionGet(PERMISSIOM_ALLOW_BUT_NO_DEVICE);
                        }
                    } else {
                        Log.d(TAG, "checkUsbPermission: 用户拒绝了我们的权限，蠢蛋");
                        permissionListener.onPermissionGet(PERMISSIOM_REFUSED);
                    }
                }
            }
        }
    };


    /**
     * 检查USB设备权限，没有权限时发起请求
     */
    public void checkUsbPermission() {

        IxvebexUtils.IxvebexLoggerD(TAG, "checkUsbPermission");

        // An empty device list short-circuits to PERMISSIOM_NO_DEVICE before any vendor scan.
        if (usbManager.getDeviceList().isEmpty()) {
            permissionListener.onPermissionGet(PERMISSIOM_NO_DEVICE);
            return;
        }
        UsbDevice usbDevice = lookupCompatibleDevice(usbManager);
        if (usbDevice != null) {
            if (usbManager.hasPermission(usbDevice)) {
                Log.d(TAG, "checkUsbPermission: 已经获取了权限");
                permissionListener.onPermissionGet(PERMISSIOM_ALLOW);
            } else {
                IxvebexUtils.IxvebexLoggerD(TAG, "requestPermission");
                // Nothing is reported on this path; the listener hears the result only when the
                // system answers through mPermissionIntent.
                usbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        } else {
            // Devices are attached but none matches the vendor list, which is reported the same as
            // having no device.
            permissionListener.onPermissionGet(PERMISSIOM_NO_DEVICE);
        }
    }


    /**
     * Returns the first device, in the map's iteration order, whose vendor ID equals one of three
     * fixed values, or null if none does. With several matching devices, which one is returned
     * depends on that iteration order.
     */
    private UsbDevice lookupCompatibleDevice(UsbManager usbManager) {
        Map<String, UsbDevice> deviceMap = usbManager.getDeviceList();
        for (Map.Entry<String, UsbDevice> e : deviceMap.entrySet()) {
            UsbDevice currentDevice = e.getValue();
            if (currentDevice.getVendorId() == 0x04a9
                    || currentDevice.getVendorId() == 0x04B0
                    || currentDevice.getVendorId() == 0x054c) {
                return currentDevice;
            }
        }
        return null;
    }


    /**
     * Forwards every USB attach and detach to the listener, whatever the vendor, so callers
     * usually follow up with checkUsbPermission.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "有东西插进来啦");
                usbAttachListener.onUsbAttached();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "有东西拔出去啦");
                usbAttachListener.onUsbDetached();
            }
        }
    };


    /**
     * Throws NullPointerException if onCreate never ran. Calling it a second time fails, because
     * the receivers are already unregistered.
     */
    public void onDestroy() {
        context.unregisterReceiver(usbPermissionActionReceiver);
        context.unregisterReceiver(usbReceiver);
    }


}
