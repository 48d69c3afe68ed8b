package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import java.util.List;

/**
 * A camera driven over PTP. Every request is queued and runs on the camera's worker thread; the
 * listeners are called on that thread.
 */
public interface Camera {

    interface CameraListener {

        /** The session is open; the camera takes requests. */
        void onCameraStarted(Camera camera);

        void onCameraStopped(Camera camera);

        void onError(String message);

        /** A property, by its virtual id (see PtpCamera.addPropertyMapping), has this value now. */
        void onPropertyChanged(int property, int value);

        /** The values a property, by its virtual id, may take. */
        void onPropertyDescChanged(int property, int[] values);

        void onLiveViewStarted();

        void onLiveViewData(LiveViewData data);

        void onLiveViewStopped();

        /** The camera reported a new object (a photo just taken). */
        void onObjectAdded(int objectHandle);

        void onObjectRemoved(int objectHandle);
    }

    interface WorkerListener {

        void onWorkerStarted();

        void onWorkerEnded();
    }

    interface StorageInfoListener {

        /** Once per usable storage (ids whose low byte is 0 are empty slots and left out). */
        void onStorageFound(int storageId, String label);

        void onAllStoragesFound();

        /** The handles of retrieveImageHandles; empty when the camera refused. */
        void onImageHandlesRetrieved(int[] objectHandles);
    }

    interface RetrieveImageInfoListener {

        /** objectInfo is null when the camera refused; thumbnail is null when it has none. */
        void onImageInfoRetrieved(int objectHandle, ObjectInfo objectInfo, byte[] thumbnail);
    }

    interface RetrieveImageListener {

        /** A photo read for upload (filePath null when the read failed). */
        void onImageRetrieved(int objectHandle, String filePath, int orientation, int quality, String actId, String sepId,
                              UploadPhotoInfoBeen uploadPhotoInfoBeen);

        /** A photo read for give-photo: filePath, or null with the error text. */
        void onImageRetrievedForLookBigPhotoForGivePhoto(int objectHandle, String filePath, int orientation,
                                                         GivePhotoInfoBeen givePhotoInfoBeen, String error);
    }

    class FocusPoint {
        public int id;
        public float posx;
        public float posy;
        public float radius;
    }

    Integer getVendorId();

    boolean isSessionOpen();

    /** Closes the session and ends the worker. */
    void shutdown();

    /** Queues an action for the worker thread. */
    void execute(PtpAction action);

    void retrieveStorages(StorageInfoListener listener);

    /** objectFormat 0 lists every object. */
    void retrieveImageHandles(StorageInfoListener listener, int storageId, int objectFormat);

    /** The object's info and its thumbnail (GetThumb). */
    void retrieveImageInfo(RetrieveImageInfoListener listener, int objectHandle);

    /** The last value of a property, by its virtual id; 0 when not known. */
    int getProperty(int property);

    boolean isSettingPropertyPossible(int property);

    void focus();

    void setLiveView(boolean enabled);

    void getLiveViewPicture(LiveViewData reuse);

    void setLiveViewAfArea(float posx, float posy);

    List<FocusPoint> getFocusPoints();

    void driveLens(int driveDirection, int pulses);
}
