/*
 * Holds one custom permission name as a constant in a nested permission class.
 */
package android.ixvebex.com.newalltuuapp;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String android = "getui.permission.GetuiService.com.ixvebex.android";

        public permission() {
        }
    }
}
