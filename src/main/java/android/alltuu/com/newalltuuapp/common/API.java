package android.alltuu.com.newalltuuapp.common;

/**
 * The backend's addresses: base URLs (switched by {@link #baseUrlFlag}), the paths the app signs and calls,
 * and the object storage endpoint and buckets.
 */
public class API {

    /** Name of the app's shared preferences file. */
    public static final String SP_NORMAL = "ixvebex_sp";
    /** The "from" value every signed request carries. */
    public static final String CLIENT_FROM_ANDROID = "android";

    /** Server switch (setServer): 0 the release server, 1 the test server. */
    public static int baseUrlFlag = 0;

    public static final String GET_NEW_OSS_AUTH = "/rest/v3/app/oss/auth/";
    public static final String POST_APP_UPDATE = "/rest/v3/app/update/";
    public static final String GET_ALL_GIVEPHOTO_HANDLE = "/rest/v3/app/give/handles/";
    public static final String GET_ALL_GIVEPHOTO_HANDLE_FOR_WIFI = "/rest/v3/app/give/wifi/handles/";
    public static final String FLASH_UPLOAD = "/rest/v3/app/flash/upload/";
    public static final String PHOTO_SURE_UPLOAD = "/rest/v3/app/photo/sure/";
    public static final String HIDEIMAGE = "/rest/v3/app/photo/display/";
    public static final String FLASH_CHECK_STATE = "/rest/v3/app/flash/state/";

    public static String getBaseUrl() {
        return baseUrlFlag == 1 ? "https://test-api.ixvebex.example" : "https://api.ixvebex.example";
    }

    /** Base of the web pages the app opens. */
    public static String getBaseUrlV() {
        return baseUrlFlag == 1 ? "https://test-m.ixvebex.example" : "https://m.ixvebex.example";
    }

    public static String getEndpoint() {
        return "http://oss-cn-hangzhou.aliyuncs.com";
    }

    /** Bucket photos are first put in (old layout), copied from there to the storage bucket. */
    public static String getBucket() {
        return "ixvebex-upload";
    }

    public static String getStorageBucket() {
        return "ixvebex-storage";
    }

    /** Bucket of the new object layout. */
    public static String getNewBucket() {
        return "ixvebex-albums";
    }
}
