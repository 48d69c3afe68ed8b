/*
 * Callback that PermissionUtils invokes with one of its PERMISSIOM_* codes.
 */
package android.alltuu.com.newalltuuapp.common.utils.permissionUtil;

public interface IPermissionListener {
    void onPermissionGet(int permissionState);
}
