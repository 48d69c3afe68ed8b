/*
 * Wraps raw 32-bit PTP values in separate classes so storage ids, object handles and format codes
 * cannot be passed in each other's place. Each class holds one final int.
 */
package android.alltuu.com.newalltuuapp.flash.ptpip;

/**
 * PTP values with their own type.
 */
public class PtpDataType {

    public static class StorageID {
        public final int mValue;

        public StorageID(int value) {
            mValue = value;
        }
    }

    public static class ObjectHandle {
        public final int mValue;

        public ObjectHandle(int value) {
            mValue = value;
        }
    }

    /** 0 stands for every format. */
    public static class ObjectFormatCode {
        public final int mValue;

        public ObjectFormatCode(int value) {
            mValue = value;
        }
    }
}
