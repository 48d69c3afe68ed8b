/*
 * Builds OSS object key strings from an album id, a handle and a type code, in two layouts. The
 * older layout uses "GIVE/ACT", "ACT" and "RAW/ACT" prefixes; the newer one puts every key under
 * "albums/album<actId>/" with a suffix marking its role. getOSSKey and getNewOSSKey choose the
 * path by the type constants declared here, while the two raw methods choose the file extension by
 * a vendor id. All four methods return null for a code they do not list, so callers must check the
 * result.
 */
package android.alltuu.com.newalltuuapp.uploadutils;

import android.alltuu.com.newalltuuapp.flash.camera.CameraService;

public class OSSKeyFactory {
    /**
     * Type codes passed as osskey. No constant has the value 2, so 2 falls through every switch
     * and yields null.
     */
    public static final int GIVE_PHOTO_OSS_KEY = 0;
    public static final int FLASH_JPG_PHOTO_OSS_KEY = 1;
    public static final int FLASH_VIDEO_OSS_KEY = 3;
    public static final int MP4_VIDEO_OSS_KEY = 4;
    public static final int TUMBNAIL_OSS_KEY = 5;
    public static final int FLASH_WEBP_PHOTO_OSS_KEY = 6;

    /**
     * Example: actId "12", handleId 7 and FLASH_JPG_PHOTO_OSS_KEY give "ACT12/7.jpg";
     * TUMBNAIL_OSS_KEY gives the same key in this layout.
     */
    public static String getOSSKey(String actId, int handleId, int osskey) {
        String OSSKey = null;
        switch (osskey) {
            case GIVE_PHOTO_OSS_KEY:
                OSSKey = "GIVE/ACT" + actId + "/" + handleId + ".jpg";
                break;
            case FLASH_JPG_PHOTO_OSS_KEY:
                OSSKey = "ACT" + actId + "/" + handleId + ".jpg";
                break;
            case FLASH_VIDEO_OSS_KEY:
            case MP4_VIDEO_OSS_KEY:
                // Both video codes ignore handleId and read the static CameraService.uuid, so the
                // key depends on camera session state at call time.
                OSSKey = "tmp/albums/album" + actId + "/" + CameraService.uuid + "-video-preview.mp4";
                break;
            case TUMBNAIL_OSS_KEY:
                OSSKey = "ACT" + actId + "/" + handleId + ".jpg";
                break;
            case FLASH_WEBP_PHOTO_OSS_KEY:
                OSSKey = "ACT" + actId + "/" + handleId + ".webp";//闪传webp格式
                break;
        }
        return OSSKey;
    }

    /**
     * 新OSS路径
     */
    public static String getNewOSSKey(String actId, int handleId, int osskey) {
        String OSSKey = null;
        switch (osskey) {
            case GIVE_PHOTO_OSS_KEY:
                OSSKey = "albums/album" + actId + "/" + handleId + "-give.jpg";
                break;
            case FLASH_JPG_PHOTO_OSS_KEY:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.jpg";
                break;
            case FLASH_WEBP_PHOTO_OSS_KEY:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.webp";//闪传webp格式
                break;
            case MP4_VIDEO_OSS_KEY:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.mp4";
                break;
            case FLASH_VIDEO_OSS_KEY:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.mov";
                break;
            case TUMBNAIL_OSS_KEY://缩略图
                OSSKey = "albums/album" + actId + "/" + handleId + "-small.jpg";
                break;
        }
        return OSSKey;
    }

    /**
     * Maps vendorId to the raw extension: 1193→CR2, 1356→ARW, 1200→NEF, e.g. "RAW/ACT12/7.NEF" for
     * actId "12", handle 7 and vendor 1200.
     */
    public static String getRawOSSKey(String actId, int handleId, int vendorId) {
        String OSSKey = null;
        switch (vendorId) {
            case 1193:
                OSSKey = "RAW/ACT" + actId + "/" + handleId + ".CR2";
                break;
            case 1356:
                OSSKey = "RAW/ACT" + actId + "/" + handleId + ".ARW";
                break;
            case 1200:
                OSSKey = "RAW/ACT" + actId + "/" + handleId + ".NEF";
                break;
        }
        return OSSKey;
    }

    /**
     * 新OSS路径
     */
    public static String getNewRawOSSKey(String actId, int handleId, int vendorId) {
        String OSSKey = null;
        switch (vendorId) {
            case 1193:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.cr2";
                break;
            case 1356:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.arw";
                break;
            case 1200:
                OSSKey = "albums/album" + actId + "/" + handleId + "-backup.nef";
                break;
        }
        return OSSKey;
    }
}
