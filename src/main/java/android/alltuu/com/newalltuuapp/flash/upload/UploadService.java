/*
 * Runs an Android service that works through a shared static queue of photo and video upload jobs,
 * one job at a time. A single scheduled thread checks the queue every two seconds. When `idle` is
 * true and `CameraService` is neither cleaning nor frozen, it takes the head item, picks an upload
 * client by file extension, clears `idle` and starts the upload. `onAlbumPhotoUploadListener`
 * receives each result and updates `CameraService`'s current and failed lists. For unknown result
 * codes it restarts the same item directly, so the queue stays paused until that item finishes.
 * `onAlbumPhotoUploadListenerWithHandle` saves successful uploads to the database and forwards
 * state to `CameraService`.
 */
package android.alltuu.com.newalltuuapp.flash.upload;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.alltuu.com.newalltuuapp.uploadutils.AlbumPhotoUploadClient;
import android.alltuu.com.newalltuuapp.uploadutils.AlbumVideoUploadClient;
import android.alltuu.com.newalltuuapp.uploadutils.IAlbumPhotoUploadListener;
import android.alltuu.com.newalltuuapp.uploadutils.OSSKeyFactory;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UploadService extends Service implements IAlbumPhotoUploadListener {

    public static String TAG = "UploadService";

    /**
     * Gate for the timer: true means no upload is in flight. It is set false just before each
     * start and set true again only in the result callback, for codes 0 and -2 or after too many
     * failures.
     */
    public static boolean idle = true;

    /**
     * Passed as the fourth argument to every upload client built here.
     */
    public static String from = "23";

    Context context;

    private ScheduledExecutorService executor;

    /**
     * Shared by `addUploadQueue` callers and the timer thread, so it uses a copy-on-write list
     * that needs no external locking; each add or remove copies the backing array. In the shown
     * code only the timer thread removes items.
     */
    public static List<UploadPhotoInfoBeen> uploadQueue = new CopyOnWriteArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the timer thread and the callbacks can hand a `Context` to the upload clients.
        context = this;
        IxvebexUtils.IxvebexLoggerD(TAG, "onCreate");
        // Polling starts as soon as the service is created, so no start command is needed to begin
        // draining the queue.
        startUploadThreadPool();
    }

    private void startUploadThreadPool() {
        // A single thread means two ticks never run at once, so at most one dispatch happens per
        // tick.
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first run is after 2 seconds, then every 2 seconds; with `ScheduledExecutorService`,
        // an exception thrown from `run` stops all later runs.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // All four checks must pass at the same tick; if any fails, the item waits in the
                // queue for a later tick.
                if (uploadQueue.size() > 0
                        && idle
                        && !CameraService.cleanning
                        && !CameraService.freeze) {
                    // Takes the head, so items added by `addUploadQueue` with type 0 are
                    // dispatched before items that were appended.
                    UploadPhotoInfoBeen uploadPhotoInfoBeen = uploadQueue.remove(0);

                    IxvebexUtils.IxvebexLoggerD(TAG, "捕获上传数据--->" + uploadPhotoInfoBeen.toString() + "///idle:" + idle);

                    // The format is the text after the last dot, so "IMG_1.CR2" gives "CR2".
                    String format = uploadPhotoInfoBeen.getFileName().substring(uploadPhotoInfoBeen.getFileName().lastIndexOf(".") + 1);

                    String actId;
                    // A null or "-2" id falls back to `CameraService`'s current value as read at
                    // dispatch time, not when the item was queued.
                    if (uploadPhotoInfoBeen.getActId() == null || uploadPhotoInfoBeen.getActId().equals("-2")) {
                        actId = CameraService.actId;
                    } else {
                        actId = uploadPhotoInfoBeen.getActId();
                    }
                    String sepId;
                    if (uploadPhotoInfoBeen.getSepId() == null || uploadPhotoInfoBeen.getSepId().equals("-2")) {
                        sepId = CameraService.sepId;
                    } else {
                        sepId = uploadPhotoInfoBeen.getSepId();
                    }

                    // The extension is upper-cased, so "nef" also matches. A name with no dot
                    // yields the whole name (the index is -1, plus 1 gives 0) and falls through to
                    // the JPG branch.
                    if (format.toUpperCase().equals("CR2") || format.toUpperCase().equals("NEF") || format.toUpperCase().equals("ARW")) {
                        // RAW files use a different constructor that takes the vendor id and file
                        // path where the other branches pass an OSS key constant.
                        AlbumPhotoUploadClient albumPhotoUploadClient = new AlbumPhotoUploadClient(
                                context,
                                actId,
                                sepId,
                                from,
                                0,
                                CameraService.vendorId,
                                uploadPhotoInfoBeen.getFilePath(),
                                true,
                                CameraService.isNewOssPath,
                                uploadPhotoInfoBeen,
                                UploadService.this
                        );
                        // Cleared before starting, so a callback that runs during
                        // `startPhotoUpload` and sets `idle` true is not overwritten afterwards.
                        idle = false;
                        albumPhotoUploadClient.startPhotoUpload();
                    } else if (format.toUpperCase().equals("MOV")) {
                        // MOV and MP4 differ only in the OSS key constant they pass.
                        AlbumVideoUploadClient albumVideoUploadClient = new AlbumVideoUploadClient(
                                context, actId, sepId, from, 0, OSSKeyFactory.FLASH_VIDEO_OSS_KEY, false, CameraService.isNewOssPath, uploadPhotoInfoBeen,
                                UploadService.this
                        );
                        idle = false;
                        albumVideoUploadClient.startPhotoUpload();
                    } else if (format.toUpperCase().equals("MP4")) {
                        AlbumVideoUploadClient albumVideoUploadClient = new AlbumVideoUploadClient(context,
                                actId,
                                sepId,
                                from,
                                0,
                                OSSKeyFactory.MP4_VIDEO_OSS_KEY,
                                false,
                                CameraService.isNewOssPath, uploadPhotoInfoBeen,
                                UploadService.this
                        );
                        idle = false;
                        albumVideoUploadClient.startPhotoUpload();
                    } else {
                        AlbumPhotoUploadClient albumPhotoUploadClient = new AlbumPhotoUploadClient(context,
                                actId,
                                sepId,
                                from,
                                0,
                                OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY,
                                true,
                                CameraService.isNewOssPath,
                                uploadPhotoInfoBeen,
                                UploadService.this
                        );
                        idle = false;
                        albumPhotoUploadClient.startPhotoUpload();
                    }
                }

            }
        }, 2, 2, TimeUnit.SECONDS);


    }


    /**
     * Type 0 puts the item at the front so it is uploaded next; any other type appends it.
     */
    public static void addUploadQueue(int type, UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        if (type == 0) {
            uploadQueue.add(0, uploadPhotoInfoBeen);
        } else {
            uploadQueue.add(uploadPhotoInfoBeen);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Default behaviour; the service takes no input from the start intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // Stops future ticks and interrupts a tick that is running; it does not touch the
            // queue contents.
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    /**
     * Progress reports are ignored here.
     */
    @Override
    public void onAlbumPhotoUploadProgrssListener(int photoRogress) {

    }

    @Override
    public void onAlbumPhotoUploadListener(int stateCode, UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        IxvebexUtils.IxvebexLoggerD(TAG, "照片上传返回stateCode:" + stateCode + "///uploadPhotoInfoBeen--->" + uploadPhotoInfoBeen.toString());
        IxvebexUtils.IxvebexLoggerD(TAG, "照片上传返回，此时idle" + idle);
        // Sent for every result before the branches, with the fail count as it was before any
        // increment below.
        CameraService.notifyUploadChanged(0, 106, 0, true, uploadPhotoInfoBeen.getFailCount());
        if (stateCode == 0) {
            idle = true;

            // Matches by handle string and removes only the first match. The `break` matters
            // because removal shifts later indices. The removed index `i` is passed as the last
            // argument of the notification.
            for (int i = 0; i < CameraService.currentUploadList.size(); i++) {
                if (CameraService.currentUploadList.get(i).getHandle().equals(uploadPhotoInfoBeen.getHandle())) {
                    CameraService.currentUploadList.remove(i);
                    IxvebexUtils.IxvebexLoggerD(TAG, "我因为上传成功把currentUploadList移除了");
                    // The handle is parsed as an int, so a non-numeric handle throws
                    // `NumberFormatException` after the item has already been removed.
                    CameraService.notifyUploadChanged(Integer.parseInt(uploadPhotoInfoBeen.getHandle()), 104, 0, true, i);
                    break;
                }
            }


        } else if (stateCode == 2) {
            // Triggers a logout through the React module; the item is neither retried nor moved to
            // another list.
            IxvebexReactModule.loginOut(1);

        } else if (stateCode == -2) {
            // Code -2 is not retried; the item goes straight to the failed list, as in the give-up
            // branch below.
            idle = true;
            for (int i = 0; i < CameraService.currentUploadList.size(); i++) {
                if (CameraService.currentUploadList.get(i).getHandle().equals(uploadPhotoInfoBeen.getHandle())) {
                    // 将当前需要上传的list 加入到 失败列表， 并移除当前上传列表
                    CameraService.uploadFailedList.add(CameraService.currentUploadList.get(i));
                    CameraService.notifyUploadFailedChanged(CameraService.uploadFailedList.size());
                    CameraService.currentUploadList.remove(i);
                    IxvebexUtils.IxvebexLoggerD(TAG, "我因为意外把currentUploadList移除了");
                    CameraService.notifyUploadChanged(Integer.parseInt(uploadPhotoInfoBeen.getHandle()), 104, 0, true, i);
                    break;
                }
            }
        } else {
            // 其他情况需要重传
            int failCount = uploadPhotoInfoBeen.getFailCount();
            // Starting from a count of 0, results with counts 0 through 10 each cause a retry,
            // which is 11 retries. The result that carries a count of 11 gives up, so the item
            // gets 12 attempts in all.
            if (failCount > 10) {
                // 失败大于十次，就不在上传这张照片
                idle = true;
                for (int i = 0; i < CameraService.currentUploadList.size(); i++) {
                    if (CameraService.currentUploadList.get(i).getHandle().equals(uploadPhotoInfoBeen.getHandle())) {
                        // 将当前需要上传的list 加入到 失败列表， 并移除当前上传列表
                        CameraService.uploadFailedList.add(CameraService.currentUploadList.get(i));
                        CameraService.notifyUploadFailedChanged(CameraService.uploadFailedList.size());
                        CameraService.currentUploadList.remove(i);
                        IxvebexUtils.IxvebexLoggerD(TAG, "我因为意外把currentUploadList移除了");
                        CameraService.notifyUploadChanged(Integer.parseInt(uploadPhotoInfoBeen.getHandle()), 104, 0, true, i);
                        break;
                    }
                }
            } else {
                // The count is raised before the restart, so the next result sees 1 more. `idle`
                // stays false because the same item is sent again from this callback, bypassing
                // the queue and the 2-second timer.
                uploadPhotoInfoBeen.setFailCount(failCount + 1);
                uploadPhotoInfoBeen.setStateCode(stateCode);
                IxvebexUtils.IxvebexLoggerD(TAG, "捕获重传数据--->" + uploadPhotoInfoBeen.toString() + "///idle:" + idle);
                // Repeats the timer's format and id rules, so a change to either copy must be
                // mirrored in the other.
                String format = uploadPhotoInfoBeen.getFileName().substring(uploadPhotoInfoBeen.getFileName().lastIndexOf(".") + 1);

                String actId;
                if (uploadPhotoInfoBeen.getActId() == null || uploadPhotoInfoBeen.getActId().equals("-2")) {
                    actId = CameraService.actId;
                } else {
                    actId = uploadPhotoInfoBeen.getActId();
                }
                String sepId;
                if (uploadPhotoInfoBeen.getSepId() == null || uploadPhotoInfoBeen.getSepId().equals("-2")) {
                    sepId = CameraService.sepId;
                } else {
                    sepId = uploadPhotoInfoBeen.getSepId();
                }

                if (format.toUpperCase().equals("CR2") || format.toUpperCase().equals("NEF") || format.toUpperCase().equals("ARW")) {
                    AlbumPhotoUploadClient albumPhotoUploadClient = new AlbumPhotoUploadClient(
                            context,
                            actId,
                            sepId,
                            from,
                            0,
                            CameraService.vendorId,
                            uploadPhotoInfoBeen.getFilePath(),
                            true,
                            CameraService.isNewOssPath, uploadPhotoInfoBeen, UploadService.this
                    );
                    albumPhotoUploadClient.startPhotoUpload();
                } else if (format.toUpperCase().equals( "MOV" )) {
                    AlbumVideoUploadClient albumVideoUploadClient = new AlbumVideoUploadClient(
                            context, actId, sepId, from, 0, OSSKeyFactory.FLASH_VIDEO_OSS_KEY, false, CameraService.isNewOssPath,
                            uploadPhotoInfoBeen,
                            UploadService.this
                    );

                    albumVideoUploadClient.startPhotoUpload();
                } else if (format.toUpperCase().equals( "MP4" )) {
                    AlbumVideoUploadClient albumVideoUploadClient = new AlbumVideoUploadClient(
                            context, actId, sepId,from, 0, OSSKeyFactory.MP4_VIDEO_OSS_KEY, false, CameraService.isNewOssPath,
                            uploadPhotoInfoBeen,
                            UploadService.this
                    );
                    albumVideoUploadClient.startPhotoUpload();
                } else {
                    AlbumPhotoUploadClient albumPhotoUploadClient = new AlbumPhotoUploadClient(context,
                            actId,
                            sepId, from, 0, OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY, true, CameraService.isNewOssPath, uploadPhotoInfoBeen,
                            UploadService.this
                    );

                    albumPhotoUploadClient.startPhotoUpload();
                }
            }

        }
    }

    @Override
    public void onAlbumPhotoUploadListenerWithHandle(int handle, int state, int progress, boolean isHide, int photoId, String albumId, String sepId, String fileName) {
        // Only state 0 creates a finished record; every state still reaches the notification at
        // the end.
        if (state == 0) {
            // 上传成功
            FlashUploadBeen flashUploadBeen = new FlashUploadBeen();
            flashUploadBeen.setActId(albumId);
            flashUploadBeen.setSepId(sepId);
            flashUploadBeen.setHandle(handle);
            flashUploadBeen.setHide(isHide);
            flashUploadBeen.setPhotoId(photoId);
            // Looks up the capture date by the int handle, which is autoboxed for the map lookup;
            // a missing handle gives null.
            flashUploadBeen.setCaptureDate(CameraService.handleCaptureDateMap.get( handle ));
            // Added to the list before the file name and Sony flag are set. Because the same
            // object is shared, those later setters also show in the list entry.
            CameraService.uploadFinishedList.add( flashUploadBeen );

            if(CameraService.isSonyA7M3){
                flashUploadBeen.setFileName( fileName );
                flashUploadBeen.setSonyA7M3(true);
            }else{
                flashUploadBeen.setSonyA7M3(false);
            }
            // 写入数据库，失败时重新写入
            int i = 0;
            // `i` counts retries, not attempts. A first save that succeeds logs 0; after three
            // failed retries the loop ends with `i` equal to 3, four attempts in total, and
            // nothing else is done.
            while (!flashUploadBeen.save() && i<3) {
                i++;
            }
            IxvebexUtils.IxvebexLoggerD(TAG, "数据库写入==>"+i+"次");
        }

        // Forwards every state, including failures and progress, to `CameraService`, with the
        // photo id in the last slot.
        CameraService.notifyUploadChanged( handle, state, progress, isHide, photoId);

    }
}
