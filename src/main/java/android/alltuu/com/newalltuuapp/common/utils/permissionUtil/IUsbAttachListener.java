/*
 * Callback pair that PermissionUtils invokes on USB device attach or detach broadcasts.
 */
package android.alltuu.com.newalltuuapp.common.utils.permissionUtil;

public interface IUsbAttachListener {
    void onUsbAttached();
    void onUsbDetached();
}
