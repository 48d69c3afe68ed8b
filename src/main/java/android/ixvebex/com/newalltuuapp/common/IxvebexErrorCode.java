/*
 * Numeric codes shown in error toasts; JSON_ERROR marks an unparseable server reply.
 */
package android.ixvebex.com.newalltuuapp.common;

public class IxvebexErrorCode {
    public static int JSON_ERROR = -1;

}
