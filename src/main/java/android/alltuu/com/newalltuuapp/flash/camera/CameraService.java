package android.alltuu.com.newalltuuapp.flash.camera;

import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.event.UploadFailedEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadProgressEvent;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the camera for the flash-upload screens: opens it (USB or Wi-Fi), reads its thumbnails and whole
 * photos, and holds the flash state that the screens, the upload worker and the module share.
 */
public class CameraService extends Service {

    public static String TAG = "CameraService";

    /** Album and sub-album being uploaded to; sepId "-2" = none chosen. */
    public static String actId = "";
    public static String sepId = "-2";
    public static String uuid = "";
    public static String currentStorageLabel = "";
    public static int isNewOssPath;
    public static int isRetouch;
    /** Upload quality: 93 / 95 / 96 / 97 / 100. */
    public static int quality = 95;
    /** 0 manual, 1 auto (each new photo), 2 rating (rated or locked photos). */
    public static int uploadMode;
    /** 0 JPG, 1 RAW, 2 video. */
    public static int isAllowRaw;
    /** 0 = cable out. */
    public static int usbState;
    public static int vendorId;
    public static int currentStorageId;
    public static int photoSum;
    /** Filter of the photo list: 0 all, 1 uploaded, 2 not uploaded, 3 failed. */
    public static int currentPhotoChoosed;
    public static int rocketMode;
    public static int platformType;
    public static double latitude;
    public static double longitude;
    public static double altitude;
    public static boolean isAllowOriginal;
    public static boolean isOldCompress;
    public static boolean isAllowUploadRaw;
    public static boolean isAllowVideo;
    public static boolean isSony;
    public static boolean isSonyA7M3;
    public static boolean isCameraWifi;
    public static boolean isAutoRead;
    public static boolean isAutoReadSkip;
    public static boolean isGivingPhoto;
    public static boolean isRatingUpload;
    public static boolean isReadingThumbnail;
    public static boolean cleanning;
    public static boolean freeze;
    public static boolean readCamera;

    public static List<String> unUploadList = new CopyOnWriteArrayList<>();
    public static List<FlashUploadBeen> uploadFinishedList = new CopyOnWriteArrayList<>();
    public static List<UploadPhotoInfoBeen> currentUploadList = new CopyOnWriteArrayList<>();
    public static List<UploadPhotoInfoBeen> uploadFailedList = new CopyOnWriteArrayList<>();
    public static List<UploadPhotoInfoBeen> downloadQueue = new CopyOnWriteArrayList<>();
    public static List<Integer> storageIdList = new CopyOnWriteArrayList<>();
    public static List<Integer> ratingHandleList = new CopyOnWriteArrayList<>();
    public static List<Integer> localHandleList = new CopyOnWriteArrayList<>();
    public static List<Map<String, String>> storageLabelList = new ArrayList<>();
    public static Map<Integer, String> handleFilePathMap = new ConcurrentHashMap<>();
    public static Map<Integer, String> handleCaptureDateMap = new ConcurrentHashMap<>();
    public static Map<Integer, Integer> handleOriginalSizeMap = new ConcurrentHashMap<>();
    public static Map<String, Integer> handleProgressMap = new ConcurrentHashMap<>();

    /** Adds a photo to the uploading list; false when a photo of that handle is in it already. */
    public static boolean addCurrentUploadList(UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        for (UploadPhotoInfoBeen been : currentUploadList) {
            if (been.getHandle() != null && been.getHandle().equals(uploadPhotoInfoBeen.getHandle())) {
                return false;
            }
        }
        currentUploadList.add(uploadPhotoInfoBeen);
        return true;
    }

    /** Queues a photo for reading from the camera: type 0 at the head (upload first), 1 at the tail. */
    public static void addDownloadQueue(int type, UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        if (type == 0) {
            downloadQueue.add(0, uploadPhotoInfoBeen);
        } else {
            downloadQueue.add(uploadPhotoInfoBeen);
        }
    }

    /**
     * Tells the screens that an upload changed: state 0 done, 2 logged out, 103 progress, 104 removed
     * (photoId = its index), 105 queued, 106 fail count, 107 requeued, negative = failed.
     */
    public static void notifyUploadChanged(int handle, int state, int progress, boolean isHide, int photoId) {
        EventBus.getDefault().post(new UploadProgressEvent(handle, state, progress, isHide, photoId));
    }

    public static void notifyUploadFailedChanged(int sum) {
        EventBus.getDefault().post(new UploadFailedEvent(sum));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FlashUploadBinder();
    }

    /** What the screens ask of the camera. */
    public class FlashUploadBinder extends Binder {
    }
}
