package android.alltuu.com.newalltuuapp.common;

import android.os.Environment;

/** The app's working directories (each ends with "/"). */
public class IxvebexFilePath {

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixvebex/";

    /**
     * Camera thumbnails, as &lt;storageId&gt;/&lt;isAllowRaw&gt;/&lt;handle&gt;~~&lt;captureDate&gt;~~&lt;name&gt;. The photo list
     * finds the storage id after the marker "&lt;second root's name&gt;flashthumbnail", so the directory carries it.
     */
    public static final String TEMP_FLASH_THUMBNAIL_PATH = ROOT
            + IxvebexFilePath.class.getPackage().getName().split("\\.")[1] + "flashthumbnail/";
    /** Whole photos read from the camera. */
    public static final String FLASH_DOWNLAOD_PAHT = ROOT + "flashdownload/";
    /** Compressed copies made for upload. */
    public static final String FLASH_COMPRESS_PAHT = ROOT + "flashcompress/";
    public static final String GIVE_PHOTO_LOG_PATH = ROOT + "givephotolog/";
}
