/*
 * Debug logging switch, set once at class load from whether the app is debuggable.
 */
package android.ixvebex.com.newalltuuapp.common;

import com.blankj.utilcode.util.AppUtils;

public class IxvebexConstant {

    public static boolean IxvebexAppLog = AppUtils.isAppDebug();
}
