/*
 * A service that connects to a camera either over USB, through the PtpCamera subclasses and their
 * own worker, or over Wi-Fi, through a PtpSession. It reads thumbnails, whole photos for viewing
 * and photos queued for upload, and reports results to the screens through EventBus. Its own
 * camera reads run one at a time on cameraThread; USB reads are handed to the camera's worker
 * while cameraThread waits up to READ_TIMEOUT_S for the answer. The public static fields are state
 * shared by the screens, UploadService and this service. A repeating task moves photos from
 * downloadQueue into UploadService, and a one-second tick reports the upload speed.
 */
package android.alltuu.com.newalltuuapp.flash.camera;

import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.utils.FileUtils;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.common.utils.permissionUtil.IPermissionListener;
import android.alltuu.com.newalltuuapp.common.utils.permissionUtil.IUsbAttachListener;
import android.alltuu.com.newalltuuapp.common.utils.permissionUtil.PermissionUtils;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.event.BatteryEvent;
import android.alltuu.com.newalltuuapp.flash.event.CameraStateEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadBigPhotoEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumbnailEvent;
import android.alltuu.com.newalltuuapp.flash.event.ReadThumnailProgressEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadFailedEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadProgressEvent;
import android.alltuu.com.newalltuuapp.flash.event.UploadSpeedEvent;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpConnection;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpDataType;
import android.alltuu.com.newalltuuapp.flash.ptpip.PtpSession;
import android.alltuu.com.newalltuuapp.flash.ptpip.ptpip.PtpIpConnection;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.Camera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.EosCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.NikonCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpUsbConnection;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetDevicePropDescCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetObjectCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.RetrieveImageForGivePhotoAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.media.ExifInterface;
import android.view.View;

import com.blankj.utilcode.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Drives the camera for the flash-upload screens: opens it (USB or Wi-Fi), reads its thumbnails and whole
 * photos, and holds the flash state that the screens, the upload worker and the module share.
 */
public class CameraService extends Service implements Camera.CameraListener, Camera.RetrieveImageListener {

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
    /**
     * Photos from the moment they are queued until they finish or fail. The size of this list is
     * the count shown on the floating ball.
     */
    public static List<UploadPhotoInfoBeen> currentUploadList = new CopyOnWriteArrayList<>();
    public static List<UploadPhotoInfoBeen> uploadFailedList = new CopyOnWriteArrayList<>();
    /**
     * Photos waiting to be read from the camera. drainDownloadQueue handles index 0 on each run.
     */
    public static List<UploadPhotoInfoBeen> downloadQueue = new CopyOnWriteArrayList<>();
    public static List<Integer> storageIdList = new CopyOnWriteArrayList<>();
    /**
     * Handles of protected objects found while saving thumbnails. A full thumbnail read clears it
     * first.
     */
    public static List<Integer> ratingHandleList = new CopyOnWriteArrayList<>();
    /**
     * Handles whose thumbnail has been saved; each handle appears once.
     */
    public static List<Integer> localHandleList = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt by readAllThumbnails together with storageIdList: entry i holds the label of
     * storageIdList's entry i under the key itemName.
     */
    public static List<Map<String, String>> storageLabelList = new ArrayList<>();
    /**
     * Maps a handle to the thumbnail path saveThumbnail wrote. onObjectRemoved appends ~~deleted
     * to the path.
     */
    public static Map<Integer, String> handleFilePathMap = new ConcurrentHashMap<>();
    public static Map<Integer, String> handleCaptureDateMap = new ConcurrentHashMap<>();
    /**
     * Maps a handle to the object size the camera reports (objectCompressedSize).
     */
    public static Map<Integer, Integer> handleOriginalSizeMap = new ConcurrentHashMap<>();
    public static Map<String, Integer> handleProgressMap = new ConcurrentHashMap<>();

    /** Adds a photo to the uploading list; false when a photo of that handle is in it already. */
    public static boolean addCurrentUploadList(UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        // A linear check by handle string. Entries with a null handle never match, so a photo with
        // a null handle is always added.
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
            // Index 0 makes this the next photo drainDownloadQueue takes.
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
        // Every upload change also refreshes the two counts on the floating ball.
        showUploadsOnBall();
    }

    public static void notifyUploadFailedChanged(int sum) {
        EventBus.getDefault().post(new UploadFailedEvent(sum));
        showUploadsOnBall();
    }

    /** The floating ball follows the uploads: the count still uploading and the failed count (main thread). */
    static void showUploadsOnBall() {
        // A Handler on the main looper lets upload threads call this while the ball itself is
        // changed on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlbumFlashUploadBallManager ball = AlbumFlashUploadBallManager.getInstance(Utils.getApp());
                ball.setBallSum(currentUploadList.size());
                ball.setFailedSum(uploadFailedList.size());
            }
        });
    }

    /** Virtual property id of the battery level (PtpCamera.addPropertyMapping). */
    private static final int PROPERTY_BATTERY = 6;
    private static final int PTP_OK = 0x2001;
    /**
     * Device property code passed to GetDevicePropDescCommand once a USB session has started.
     */
    private static final int PTP_BATTERY_LEVEL = 0x5001;
    /** How long one camera read may take before it counts as failed. */
    private static final int READ_TIMEOUT_S = 60;
    /** Host id this app gives a camera over Wi-Fi. */
    private static final short[] WIFI_GUID = {0x43, 0x0D, 0x7E, 0x09, 0x19, 0x60, 0x45, 0x37, 0xBC, 0x58, 0x81, 0x73, 0xC0, 0x5C, 0xA0, 0x13};

    Context context;
    PermissionUtils permissionUtils;
    Handler mainHandler;
    /** All camera work (thumbnails, big photos, photos for upload) runs one after another on this thread. */
    ScheduledExecutorService cameraThread;
    /** The camera on USB, or null. */
    volatile PtpCamera camera;
    /** The camera over Wi-Fi, or null. */
    volatile PtpSession wifiSession;
    /**
     * True while the photo list screen is shown. When it is true, opening a camera reads
     * thumbnails, and a failed open tells the list -101.
     */
    boolean inPhotoList;
    /**
     * Total bytes this app had sent at the last tick. It is -1 until the first tick, which reports
     * 0.
     */
    long lastSentBytes = -1;
    /**
     * The speed text that was shown last, so an idle value that has not changed is not posted
     * again every second.
     */
    String lastSpeed = "";
    /**
     * Posts itself again every second on the main thread until onDestroy removes it.
     */
    final Runnable statusTick = new Runnable() {
        @Override
        public void run() {
            showUploadStatus();
            mainHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // A single thread, so the reads this service schedules on it (draining the queue,
        // thumbnails, big photos, Wi-Fi connects) never overlap.
        cameraThread = Executors.newSingleThreadScheduledExecutor();
        // photos chosen on the list are read from the camera here and handed to the upload worker
        startService(new Intent(this, UploadService.class));
        // The first run is after 1 s, and each later run starts 500 ms after the previous one
        // ends, so a slow camera read delays the next drain instead of stacking runs.
        cameraThread.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                drainDownloadQueue();
            }
        }, 1000, 500, TimeUnit.MILLISECONDS);
        mainHandler.postDelayed(statusTick, 1000);
        permissionUtils = new PermissionUtils();
        // PermissionUtils reports the result of the USB permission request and the cable being
        // plugged in or out. A grant opens the camera; any other answer reports the camera as
        // disconnected.
        permissionUtils.onCreate(this, new IPermissionListener() {
            @Override
            public void onPermissionGet(int permissionState) {
                IxvebexUtils.IxvebexLoggerD(TAG, "onPermissionGet:" + permissionState);
                if (permissionState == PermissionUtils.PERMISSIOM_ALLOW) {
                    usbState = 1;
                    openUsbCamera();
                } else {
                    // A refusal leaves usbState at 1, since the cable is in; any other answer that
                    // is not a grant sets it to 0.
                    usbState = permissionState == PermissionUtils.PERMISSIOM_REFUSED ? 1 : 0;
                    postCameraState(0);
                    if (inPhotoList) {
                        EventBus.getDefault().post(new ReadThumbnailEvent(-101, null));
                    }
                }
            }
        }, new IUsbAttachListener() {
            @Override
            public void onUsbAttached() {
                usbState = 1;
                // Plugging in asks for permission only when Wi-Fi mode is off and no USB camera is
                // open yet.
                if (!isCameraWifi && camera == null) {
                    permissionUtils.checkUsbPermission();
                }
            }

            @Override
            public void onUsbDetached() {
                usbState = 0;
                closeUsbCamera();
                postCameraState(0);
            }
        });
        // Tries the camera at once, so a camera that is already plugged in, or reachable over
        // Wi-Fi, connects without waiting for a plug event.
        connectCamera();
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(statusTick);
        closeUsbCamera();
        closeWifiCamera();
        permissionUtils.onDestroy();
        // shutdownNow interrupts cameraThread, so a read waiting in await or onUsbWorker ends with
        // an IOException.
        cameraThread.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind; its methods act on this service.
        return new FlashUploadBinder();
    }

    /** Opens the camera the settings name: USB (asks for the permission first) or Wi-Fi (PTP/IP). */
    void connectCamera() {
        // Opening over Wi-Fi blocks on the network, so it runs on cameraThread. For USB this only
        // asks for permission, and the camera is opened in onPermissionGet.
        if (isCameraWifi) {
            cameraThread.execute(new Runnable() {
                @Override
                public void run() {
                    openWifiCamera();
                }
            });
        } else if (camera == null) {
            permissionUtils.checkUsbPermission();
        }
    }

    boolean isConnected() {
        // A USB camera counts as connected only once its session is open, not merely once the
        // object exists.
        return isCameraWifi ? wifiSession != null : camera != null && camera.isSessionOpen();
    }

    void postCameraState(final int state) {
        // The event carries the state (1 connected, 0 not) together with the cable state. The ball
        // is changed on the main thread because callers include camera callbacks and worker
        // threads.
        EventBus.getDefault().post(new CameraStateEvent(state, usbState));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ballManager().changeBallConnected(state);
            }
        });
    }

    /** Once a second: the upload speed (bytes this app sent) for the list and the ball. */
    void showUploadStatus() {
        long sent = TrafficStats.getUidTxBytes(Process.myUid());
        // Counts the bytes sent since the previous tick; the first tick, or a counter that went
        // backwards, gives 0. Sending 2,000,000 more bytes than at the last tick gives 2,000,000
        // bytes per second before formatting.
        long perSecond = lastSentBytes < 0 || sent < lastSentBytes ? 0 : sent - lastSentBytes;
        lastSentBytes = sent;
        boolean uploading = !currentUploadList.isEmpty();
        // With nothing in the upload list the speed shows 0, whatever else the app has sent.
        String speed = IxvebexUtils.byte2FitMemorySize(uploading ? perSecond : 0) + "/s";
        // While uploading it posts on every tick; when idle it posts only when the text changes,
        // so the 0 is sent once.
        if (uploading || !speed.equals(lastSpeed)) {
            EventBus.getDefault().post(new UploadSpeedEvent(speed));
        }
        lastSpeed = speed;
        AlbumFlashUploadBallManager ball = ballManager();
        ball.setBallSpeed(speed);
        ball.ballWhatToShow(uploading ? 1 : 0);
    }

    AlbumFlashUploadBallManager ballManager() {
        return AlbumFlashUploadBallManager.getInstance(context);
    }

    // ---- USB

    /** The first attached camera of the three vendors, its bulk endpoints and the event endpoint. */
    void openUsbCamera() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        // Takes the first device whose vendor id is one of the three that the camera classes below
        // are chosen by; any other USB device is ignored.
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == 0x04A9 || d.getVendorId() == 0x04B0 || d.getVendorId() == 0x054C) {
                device = d;
                break;
            }
        }
        // No matching device and a failed openDevice are both reported as disconnected.
        UsbDeviceConnection connection = device == null ? null : usbManager.openDevice(device);
        if (connection == null) {
            postCameraState(0);
            return;
        }
        UsbEndpoint bulkIn = null, bulkOut = null, eventIn = null;
        // Stops after the first interface that has a bulk-in endpoint. All endpoints of that
        // interface are scanned, so its bulk-out and interrupt endpoints are picked up as well.
        for (int i = 0; i < device.getInterfaceCount() && bulkIn == null; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint e = usbInterface.getEndpoint(j);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (e.getDirection() == UsbConstants.USB_DIR_IN) {
                        bulkIn = e;
                    } else {
                        bulkOut = e;
                    }
                } else if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    eventIn = e;
                }
            }
            if (bulkIn != null) {
                // Claims the interface with force set, which detaches any kernel driver so this
                // connection can transfer on it.
                connection.claimInterface(usbInterface, true);
            }
        }
        vendorId = device.getVendorId();
        PtpUsbConnection ptpUsbConnection = new PtpUsbConnection(connection, bulkIn, bulkOut, eventIn,
                device.getVendorId(), device.getProductId());
        IxvebexUtils.IxvebexLoggerD(TAG, "openUsbCamera vendor:" + vendorId);
        // The vendor id picks the class: 0x054C builds SonyCamera, 0x04B0 builds NikonCamera, and
        // any other matched id builds EosCamera. Each calls back into this service as its
        // listener.
        if (vendorId == 0x054C) {
            camera = new SonyCamera(ptpUsbConnection, this, null);
        } else if (vendorId == 0x04B0) {
            camera = new NikonCamera(ptpUsbConnection, this, null);
        } else {
            camera = new EosCamera(ptpUsbConnection, this, null);
        }
    }

    void closeUsbCamera() {
        // The field is cleared before shutdown, so other threads see no camera while shutdown
        // runs.
        PtpCamera c = camera;
        camera = null;
        if (c != null) {
            c.shutdown();
        }
    }

    @Override
    public void onCameraStarted(Camera started) {
        IxvebexUtils.IxvebexLoggerD(TAG, "onCameraStarted");
        postCameraState(1);
        PtpCamera c = camera;
        if (c != null) {
            // Asks for the battery level's description once the session is up.
            c.execute(new GetDevicePropDescCommand(c, PTP_BATTERY_LEVEL));
        }
        // Thumbnails are read at once if the photo list is open or auto reading is on.
        if (inPhotoList || isAutoRead) {
            readThumbnails();
        }
    }

    @Override
    public void onCameraStopped(Camera stopped) {
        postCameraState(0);
    }

    @Override
    public void onError(String message) {
        IxvebexUtils.IxvebexLoggerD(TAG, "onError:" + message);
    }

    @Override
    public void onPropertyChanged(int property, int value) {
        if (property == PROPERTY_BATTERY) {
            // Only the battery property is reported, as a number followed by a percent sign.
            EventBus.getDefault().post(new BatteryEvent(value + "%"));
        }
    }

    @Override
    public void onPropertyDescChanged(int property, int[] values) {
    }

    @Override
    public void onLiveViewStarted() {
    }

    @Override
    public void onLiveViewData(LiveViewData data) {
    }

    @Override
    public void onLiveViewStopped() {
    }

    /** A new shot on the camera: its thumbnail joins the list (ReadThumbnailEvent 101). */
    @Override
    public void onObjectAdded(final int objectHandle) {
        // Runs on cameraThread because saveThumbnail blocks on the camera. A shot in a format
        // other than isAllowRaw saves nothing, so nothing is posted.
        cameraThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String file = saveThumbnail(objectHandle);
                    if (file != null) {
                        EventBus.getDefault().post(new ReadThumbnailEvent(101, file));
                    }
                } catch (IOException e) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "onObjectAdded:" + e);
                }
            }
        });
    }

    /** The thumbnail's path gets the "~~deleted" mark the list looks for. */
    @Override
    public void onObjectRemoved(int objectHandle) {
        String path = handleFilePathMap.get(objectHandle);
        if (path != null) {
            // The entry is kept but marked; the thumbnail file is left on disk.
            handleFilePathMap.put(objectHandle, path + "~~deleted");
        }
    }

    @Override
    public void onImageRetrieved(int objectHandle, String filePath, int orientation, int quality, String actId,
                                 String sepId, UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        IxvebexUtils.IxvebexLoggerD(TAG, "onImageRetrieved:" + objectHandle + "//" + filePath);
    }

    @Override
    public void onImageRetrievedForLookBigPhotoForGivePhoto(int objectHandle, String filePath, int orientation,
                                                            GivePhotoInfoBeen givePhotoInfoBeen, String error) {
        if (filePath == null) {
            IxvebexUtils.IxvebexLoggerD(TAG, "give photo:" + error);
        }
        // Handle 0 in the event tells the screen that the read failed.
        EventBus.getDefault().post(new ReadBigPhotoEvent(filePath == null ? 0 : objectHandle, filePath, orientation, givePhotoInfoBeen));
    }

    // ---- Wi-Fi (PTP/IP)

    void openWifiCamera() {
        // Any earlier session is dropped first, so reconnecting does not leave two sessions open.
        closeWifiCamera();
        PtpConnection connection = null;
        try {
            connection = new PtpConnection(new PtpIpConnection());
            // Both connect and openSession block, and an IOException from either ends in the
            // catch.
            connection.connect(new PtpIpConnection.PtpIpAddress(), new PtpIpConnection.PtpIpHostId(WIFI_GUID, "CameraHost", 1, 1));
            wifiSession = connection.openSession();
            IxvebexUtils.IxvebexLoggerD(TAG, "camera Wi-Fi connected");
            postCameraState(1);
            if (inPhotoList || isAutoRead) {
                readThumbnails();
            }
        } catch (IOException e) {
            IxvebexUtils.IxvebexLoggerD(TAG, "camera Wi-Fi:" + e);
            // The connection is closed here only when no session has taken it over; once
            // wifiSession is set, closeWifiCamera closes it.
            if (connection != null && wifiSession == null) {
                try {
                    connection.close();
                } catch (IOException closeError) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "close camera Wi-Fi:" + closeError);
                }
            }
            postCameraState(0);
            if (inPhotoList) {
                EventBus.getDefault().post(new ReadThumbnailEvent(-101, null));
            }
        }
    }

    void closeWifiCamera() {
        PtpSession session = wifiSession;
        // The field is cleared before the close, so readers see no session while the close runs.
        wifiSession = null;
        if (session != null) {
            try {
                session.getConnection().close();
            } catch (IOException e) {
                IxvebexUtils.IxvebexLoggerD(TAG, "close camera Wi-Fi:" + e);
            }
        }
    }

    // ---- reading from the camera (on cameraThread)

    /** Hands an action to the USB camera's worker and waits for what it offers to the returned queue. */
    <T> T onUsbWorker(final UsbRead<T> read) throws IOException {
        // A snapshot of the camera field, so a disconnect during the call cannot swap the camera
        // in the middle of the read.
        final PtpCamera c = camera;
        if (c == null) {
            throw new IOException("no camera");
        }
        final LinkedBlockingQueue<Object[]> result = new LinkedBlockingQueue<>();
        c.execute(new PtpAction() {
            @Override
            public void exec(PtpCamera.IO io) {
                Object value = null;
                try {
                    value = read.read(c, io);
                } finally {
                    // Added in finally so the waiting thread always gets an answer, with a null
                    // value if the read threw, instead of waiting for the full timeout.
                    result.add(new Object[]{value});
                }
            }

            @Override
            public void reset() {
            }
        });
        try {
            // No answer within READ_TIMEOUT_S counts as a failed read.
            Object[] value = result.poll(READ_TIMEOUT_S, TimeUnit.SECONDS);
            if (value == null) {
                throw new IOException("camera timed out");
            }
            // Unchecked cast; T is whatever type the given UsbRead returns.
            return (T) value[0];
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * One read that runs on the USB camera's worker with that worker's IO; its return value
     * becomes onUsbWorker's result.
     */
    interface UsbRead<T> {
        T read(PtpCamera camera, PtpCamera.IO io);
    }

    /** Storage id to label, usable slots only. */
    Map<Integer, String> readStorages() throws IOException {
        final Map<Integer, String> storages = new LinkedHashMap<>();
        if (isCameraWifi) {
            PtpSession session = wifiSession();
            for (PtpDataType.StorageID id : session.getStorageIDs()) {
                // Storage ids whose low byte is 0 are skipped, so 0x00010000 is dropped and
                // 0x00010001 is kept.
                if ((id.mValue & 0xFF) != 0) {
                    storages.put(id.mValue, session.getStorageInfo(id).volumeLabel);
                }
            }
            return storages;
        }
        final LinkedBlockingQueue<Boolean> done = new LinkedBlockingQueue<>();
        PtpCamera c = camera;
        if (c == null) {
            throw new IOException("no camera");
        }
        // USB storages arrive by callback on the camera's worker. The map is filled there and read
        // here only after onAllStoragesFound signals done, and handing off through the queue makes
        // the worker's puts visible to this thread.
        c.retrieveStorages(new StorageListener() {
            @Override
            public void onStorageFound(int storageId, String label) {
                storages.put(storageId, label);
            }

            @Override
            public void onAllStoragesFound() {
                done.add(true);
            }
        });
        await(done);
        return storages;
    }

    int[] readHandles(int storageId) throws IOException {
        if (isCameraWifi) {
            // Format code 0 asks for objects of every format; filtering by format happens later,
            // by file name, in saveThumbnail.
            PtpDataType.ObjectHandle[] handles = wifiSession().getObjectHandles(new PtpDataType.StorageID(storageId), new PtpDataType.ObjectFormatCode(0));
            int[] result = new int[handles.length];
            for (int i = 0; i < handles.length; i++) {
                result[i] = handles[i].mValue;
            }
            return result;
        }
        final LinkedBlockingQueue<int[]> done = new LinkedBlockingQueue<>();
        PtpCamera c = camera;
        if (c == null) {
            throw new IOException("no camera");
        }
        c.retrieveImageHandles(new StorageListener() {
            @Override
            public void onImageHandlesRetrieved(int[] objectHandles) {
                done.add(objectHandles);
            }
        }, storageId, 0);
        return await(done);
    }

    /** The object's info and thumbnail (null when it has none). */
    Object[] readInfo(final int handle) throws IOException {
        if (isCameraWifi) {
            PtpSession session = wifiSession();
            PtpDataType.ObjectHandle h = new PtpDataType.ObjectHandle(handle);
            ObjectInfo info = session.getObjectInfo(h);
            byte[] thumb = null;
            try {
                // A missing thumbnail is not an error; the object is still listed, and its
                // thumbnail file is left empty.
                thumb = session.getThumb(h);
            } catch (IOException e) {
                IxvebexUtils.IxvebexLoggerD(TAG, "no thumbnail:" + handle);
            }
            return new Object[]{info, thumb};
        }
        final LinkedBlockingQueue<Object[]> done = new LinkedBlockingQueue<>();
        PtpCamera c = camera;
        if (c == null) {
            throw new IOException("no camera");
        }
        c.retrieveImageInfo(new Camera.RetrieveImageInfoListener() {
            @Override
            public void onImageInfoRetrieved(int objectHandle, ObjectInfo objectInfo, byte[] thumbnail) {
                done.add(new Object[]{objectInfo, thumbnail});
            }
        }, handle);
        Object[] result = await(done);
        // USB reports a failed read as null info, which is turned into an exception here; a null
        // thumbnail is allowed.
        if (result[0] == null) {
            throw new IOException("no object info: " + handle);
        }
        return result;
    }

    /** Reads a whole object into IxvebexFilePath.FLASH_DOWNLAOD_PAHT + fileName; returns its path. */
    String readObject(final int handle, final String fileName) throws IOException {
        if (isCameraWifi) {
            byte[] bytes = wifiSession().getObject(new PtpDataType.ObjectHandle(handle));
            // Over Wi-Fi the whole object is held in memory and then written out; over USB,
            // GetObjectCommand writes the file and gives back its path.
            File file = new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT, fileName);
            write(file, bytes);
            return file.getAbsolutePath();
        }
        String path = onUsbWorker(new UsbRead<String>() {
            @Override
            public String read(PtpCamera c, PtpCamera.IO io) {
                GetObjectCommand command = new GetObjectCommand(c, handle, 6, fileName);
                io.handleCommand(command);
                // Only the PTP OK response counts. Any other code returns null, which becomes an
                // IOException below.
                return command.getResponseCode() == PTP_OK ? command.getFilePath() : null;
            }
        });
        if (path == null) {
            throw new IOException("GetObject failed: " + handle);
        }
        return path;
    }

    /**
     * A snapshot of the Wi-Fi session that throws IOException when none is open, so callers go
     * down their read-failure path.
     */
    PtpSession wifiSession() throws IOException {
        PtpSession session = wifiSession;
        if (session == null) {
            throw new IOException("camera Wi-Fi not connected");
        }
        return session;
    }

    /**
     * Shared wait for USB callbacks. No value within the timeout means no answer, and an
     * interrupt, as from shutdownNow, is rethrown as an IOException.
     */
    static <T> T await(LinkedBlockingQueue<T> queue) throws IOException {
        try {
            T value = queue.poll(READ_TIMEOUT_S, TimeUnit.SECONDS);
            if (value == null) {
                throw new IOException("camera timed out");
            }
            return value;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    static void write(File file, byte[] bytes) throws IOException {
        // Creates any missing parent folders; a null array leaves an empty file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    /** The format an object belongs to by its name: 0 JPG, 1 RAW, 2 video, -1 none of these. */
    static int formatOf(String fileName) {
        // Goes by the extension, ignoring case, and a null name counts as no format. For example,
        // photo.jpg gives 0, IMG.cr2 gives 1 and clip.avi gives -1.
        String name = fileName == null ? "" : fileName.toUpperCase(Locale.US);
        if (name.endsWith(".JPG") || name.endsWith(".JPEG")) {
            return 0;
        } else if (name.endsWith(".CR2") || name.endsWith(".NEF") || name.endsWith(".ARW")) {
            return 1;
        } else if (name.endsWith(".MOV") || name.endsWith(".MP4")) {
            return 2;
        }
        return -1;
    }

    /**
     * Writes one object's thumbnail as TEMP_FLASH_THUMBNAIL_PATH + storageId/isAllowRaw/handle~~captureDate~~name
     * when it is of the chosen format; returns its path, or null for an object of another format.
     */
    String saveThumbnail(int handle) throws IOException {
        Object[] read = readInfo(handle);
        ObjectInfo info = (ObjectInfo) read[0];
        // isAllowRaw doubles as the chosen format code, so an object is kept only when formatOf of
        // its name equals it.
        int format = isAllowRaw;
        if (formatOf(info.filename) != format) {
            return null;
        }
        // A missing or empty date becomes 0, so the name always has three parts separated by ~~.
        String captureDate = info.captureDate == null || info.captureDate.equals("") ? "0" : info.captureDate;
        // Storage 65537, format JPG, handle 42, no date and the name IMG_1.JPG give
        // .../65537/0/42~~0~~IMG_1.JPG.
        File file = new File(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH + info.storageId + "/" + format + "/"
                + handle + "~~" + captureDate + "~~" + info.filename);
        write(file, (byte[]) read[1]);
        handleFilePathMap.put(handle, file.getAbsolutePath());
        handleOriginalSizeMap.put(handle, info.objectCompressedSize);
        // The contains check keeps each handle once when a new shot or a re-read saves it again.
        if (!localHandleList.contains(handle)) {
            localHandleList.add(handle);
        }
        // a locked photo is one to upload in rating mode
        if (info.protectionStatus != 0 && !ratingHandleList.contains(handle)) {
            ratingHandleList.add(handle);
            // A single protected photo is enough to turn rating upload on.
            isRatingUpload = true;
        }
        return file.getAbsolutePath();
    }

    /** Reads the chosen card's thumbnails of the chosen format, with progress, then tells the list (100, or -101..-106). */
    void readThumbnails() {
        // Only one full read runs at a time; a call made while one is running is dropped. The flag
        // is cleared on cameraThread when the read ends.
        if (isReadingThumbnail) {
            return;
        }
        isReadingThumbnail = true;
        // Code 102 tells the list that a read has started.
        EventBus.getDefault().post(new ReadThumbnailEvent(102, null));
        cameraThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EventBus.getDefault().post(new ReadThumbnailEvent(readAllThumbnails(), null));
                } catch (IOException e) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "readThumbnails:" + e);
                    // A failure while the camera still counts as connected reports -106; otherwise
                    // -101 (not connected).
                    EventBus.getDefault().post(new ReadThumbnailEvent(isConnected() ? -106 : -101, null));
                } finally {
                    isReadingThumbnail = false;
                }
            }
        });
    }

    int readAllThumbnails() throws IOException {
        if (!isConnected()) {
            // Results: -101 when no camera is open, -102 when there are no usable storages, -103
            // when nothing of the chosen format was found, and 100 when thumbnails were saved.
            return -101;
        }
        Map<Integer, String> storages = readStorages();
        if (storages.isEmpty()) {
            return -102;
        }
        // Rebuilt in storage order, so index i of storageIdList and index i of storageLabelList
        // describe the same card.
        storageIdList.clear();
        storageLabelList.clear();
        int number = 1;
        for (Map.Entry<Integer, String> storage : storages.entrySet()) {
            storageIdList.add(storage.getKey());
            Map<String, String> item = new LinkedHashMap<>();
            // A card without a label is named by a fixed prefix followed by its 1-based position.
            String label = storage.getValue() == null || storage.getValue().equals("") ? "\u5361" + number : storage.getValue();
            item.put("itemName", label);
            storageLabelList.add(item);
            if (storage.getKey() == currentStorageId) {
                currentStorageLabel = label;
            }
            number++;
        }
        // If the chosen card is gone, the first card becomes current. get(0) relies on storages
        // not being empty, which was checked above.
        if (!storageIdList.contains(currentStorageId)) {
            currentStorageId = storageIdList.get(0);
            currentStorageLabel = storageLabelList.get(0).get("itemName");
        }
        String dir = IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH + currentStorageId + "/" + isAllowRaw + "/";
        // Old thumbnails for this card and format are removed first, so shots no longer on the
        // card do not stay in the list; folders of other cards and formats are kept.
        FileUtils.deleteDir(dir);
        // The rating state is rebuilt from this read.
        ratingHandleList.clear();
        isRatingUpload = false;
        int[] handles = readHandles(currentStorageId);
        int saved = 0;
        for (int i = 0; i < handles.length; i++) {
            if (saveThumbnail(handles[i]) != null) {
                saved++;
            }
            // Progress is posted after every object, whether or not it was saved: i+1 out of the
            // total.
            EventBus.getDefault().post(new ReadThumnailProgressEvent(i + 1, handles.length));
        }
        return saved == 0 ? -103 : 100;
    }

    /** Reads a whole photo for the big view as FLASH_DOWNLAOD_PAHT + "bigPhoto" (ReadBigPhotoEvent; handle 0 on failure). */
    void readBigPhoto(final int handle) {
        cameraThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same file name is used for every big photo, and the event carries the
                    // EXIF rotation so the viewer can turn the image.
                    String path = readObject(handle, "bigPhoto");
                    EventBus.getDefault().post(new ReadBigPhotoEvent(handle, path, orientationOf(path), null));
                } catch (IOException e) {
                    IxvebexUtils.IxvebexLoggerD(TAG, "loadBigPhoto:" + e);
                    EventBus.getDefault().post(new ReadBigPhotoEvent(0, null, 0, null));
                }
            }
        });
    }

    /**
     * Takes the first photo of downloadQueue while a camera is connected: reads it whole, compresses a JPG to
     * the chosen quality (100 keeps the original), fills in what the upload clients send, and queues it for
     * upload. A photo the camera can't give is tried three times, then counts as failed.
     */
    void drainDownloadQueue() {
        // Nothing is read while a clean-up runs, while no camera is open or while a thumbnail read
        // is busy; the photo simply waits for a later run.
        if (downloadQueue.isEmpty() || cleanning || !isConnected() || isReadingThumbnail) {
            return;
        }
        // Peeks rather than removes; the photo leaves the queue only once the outcome of this try
        // is known.
        UploadPhotoInfoBeen been = downloadQueue.get(0);
        try {
            prepareForUpload(been);
            downloadQueue.remove(been);
            // Photos marked first go to the head of the upload queue (type 0) and the others go to
            // the tail.
            UploadService.addUploadQueue(been.isFirst() ? 0 : 1, been);
        } catch (IOException | RuntimeException e) {
            IxvebexUtils.IxvebexLoggerD(TAG, "read photo " + been.getHandle() + ":" + e);
            // A failed photo moves to the tail so it does not hold up the rest of the queue. With
            // a count starting at 0, the first two failures requeue it and the third moves it from
            // the uploading list to the failed list.
            downloadQueue.remove(been);
            been.setFailCount(been.getFailCount() + 1);
            if (been.getFailCount() < 3) {
                downloadQueue.add(been);
            } else {
                currentUploadList.remove(been);
                uploadFailedList.add(been);
                notifyUploadFailedChanged(uploadFailedList.size());
                notifyUploadChanged(Integer.parseInt(been.getHandle()), -1, 0, false, 0);
            }
        }
    }

    void prepareForUpload(UploadPhotoInfoBeen been) throws IOException {
        int handle = Integer.parseInt(been.getHandle());
        long start = System.currentTimeMillis();
        // a Sony shot comes already read whole into the download folder
        boolean readBefore = been.getBigFilePath() != null && been.getBigFilePath().startsWith(IxvebexFilePath.FLASH_DOWNLAOD_PAHT)
                && new File(been.getBigFilePath()).exists();
        // The handle prefix keeps apart photos from different objects that have the same file
        // name.
        String original = readBefore ? been.getBigFilePath() : readObject(handle, handle + "_" + been.getFileName());
        long read = System.currentTimeMillis();
        int format = formatOf(been.getFileName());
        String big = original;
        // Only a JPG is recompressed, and not at quality 100; RAW, video and quality 100 upload
        // the file as read, so big stays equal to original.
        if (format == 0 && quality != 100) {
            big = IxvebexUtils.getBitmap(original, quality, context, isOldCompress, rocketMode);
        }
        long compressed = System.currentTimeMillis();
        been.setBigFilePath(big);
        // fileSize is the size of the file read from the camera and secondFileSize the size of
        // what will be uploaded; the two are equal when nothing was compressed.
        been.setFileSize(new File(original).length());
        been.setSecondFileSize(new File(big).length());
        been.setReadDuration(read - start);
        been.setCompressDuration(compressed - read);
        been.setIsAllowRaw(format < 0 ? 0 : format);
        been.setRocketMode(rocketMode);
        // Each photo gets a new UUID, which is also left in the shared static uuid.
        uuid = UUID.randomUUID().toString();
        been.setUuid(uuid);
        been.setTimestamp("" + timestampOf(original, been.getCaptureDate()));
        been.setRotate("" + orientationOf(original));
        int width = 0, height = 0;
        // For a JPG the size is taken from the file that will be uploaded, after compression, with
        // a bounds-only decode that loads no pixels.
        if (format == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(big, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        // For other formats, or a JPG whose size could not be read, the camera's object info gives
        // the size. A file that came already read skips this step and sends 0 by 0.
        if ((width <= 0 || height <= 0) && !readBefore) {
            ObjectInfo info = (ObjectInfo) readInfo(handle)[0];
            width = info.imagePixWidth;
            height = info.imagePixHeight;
        }
        been.setImageWidth("" + width);
        been.setImageHeight("" + height);
    }

    /** Degrees from the photo's EXIF orientation (0 when it has none). */
    static int orientationOf(String path) {
        try {
            // A missing file, no EXIF or unreadable EXIF all give 0.
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** When the photo was taken, in ms: EXIF DateTimeOriginal, else the camera's capture date, else now. */
    static long timestampOf(String path, String captureDate) {
        try {
            String exif = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (exif != null) {
                // EXIF dates use colons between the date parts. Both formats parse in the device's
                // default time zone.
                return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif).getTime();
            }
        } catch (Exception e) {
            IxvebexUtils.IxvebexLoggerD(TAG, "no EXIF time:" + path);
        }
        try {
            // The camera's capture date is expected in the compact form; a null date or the
            // placeholder 0 fails to parse and falls back to the current time.
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(captureDate).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** Storage listener whose unused callbacks do nothing. */
    abstract static class StorageListener implements Camera.StorageInfoListener {
        @Override
        public void onStorageFound(int storageId, String label) {
        }

        @Override
        public void onAllStoragesFound() {
        }

        @Override
        public void onImageHandlesRetrieved(int[] objectHandles) {
        }
    }

    /** What the screens ask of the camera. */
    public class FlashUploadBinder extends Binder {

        /** Reads the thumbnails again (card, format or mode changed); opens the camera first if it is not. */
        public void doReadCameraThumnail() {
            // When no camera is connected, thumbnails are read only after the connect, and only if
            // inPhotoList or isAutoRead is set at that moment.
            if (isConnected()) {
                readThumbnails();
            } else {
                connectCamera();
            }
        }

        public void loadBigPhoto(int handle) {
            // Runs on cameraThread, and the answer arrives as a ReadBigPhotoEvent.
            readBigPhoto(handle);
        }

        /** Reads one photo for give-photo; the answer is a ReadBigPhotoEvent carrying the bean. */
        public void loadBigPhotoForGivePhoto(final GivePhotoInfoBeen givePhotoInfoBeen) {
            PtpCamera c = camera;
            // A USB camera reads through its own action, which calls
            // onImageRetrievedForLookBigPhotoForGivePhoto when done. Wi-Fi, or having no USB
            // camera, reads on cameraThread and reports the same way, so with no camera at all the
            // answer is a failure.
            if (!isCameraWifi && c != null) {
                c.execute(new RetrieveImageForGivePhotoAction(c, CameraService.this, givePhotoInfoBeen.getHandle(), givePhotoInfoBeen));
                return;
            }
            cameraThread.execute(new Runnable() {
                @Override
                public void run() {
                    int handle = givePhotoInfoBeen.getHandle();
                    try {
                        // A failed read is reported with a null path, so the event carries handle
                        // 0, and the exception text is logged.
                        String path = readObject(handle, "Ixvebex_" + handle);
                        onImageRetrievedForLookBigPhotoForGivePhoto(handle, path, 0, givePhotoInfoBeen, "");
                    } catch (IOException e) {
                        onImageRetrievedForLookBigPhotoForGivePhoto(handle, null, 0, givePhotoInfoBeen, e.toString());
                    }
                }
            });
        }

        public void setBallVisibility(int visibility) {
            if (visibility == View.VISIBLE) {
                // the ball window is added the first time it is to be seen (overlay permission asked for there)
                ballManager().showFloatBall();
            }
            ballManager().setBallVisibility(visibility);
        }

        /** The photo list shows (true) or left (false); showing it reads the thumbnails when a camera is open. */
        public void setInPhotoList(boolean isInPhotoList) {
            // Leaving the list only clears the flag; a read that is already running carries on.
            inPhotoList = isInPhotoList;
            if (isInPhotoList) {
                doReadCameraThumnail();
            }
        }

        /** Drops the Wi-Fi connection and connects to the camera again. */
        public void reConnectCameraWifi() {
            // openWifiCamera closes any old session first, and it runs on cameraThread after any
            // reads queued before it.
            cameraThread.execute(new Runnable() {
                @Override
                public void run() {
                    openWifiCamera();
                }
            });
        }
    }
}
