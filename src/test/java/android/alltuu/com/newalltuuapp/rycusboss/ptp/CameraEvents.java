/*
 * Turns every callback from the Camera listener interfaces, and a SonyHasPhotoEvent received
 * through EventBus, into an Object array whose element 0 is a name. The arrays go into a blocking
 * queue. Tests pass the instance as a listener and then await entries by name, in order. Waiting
 * for one name drops any entries of other names that come before it, so tests must await in the
 * order the callbacks arrive.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.alltuu.com.newalltuuapp.flash.event.SonyHasPhotoEvent;
import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Listener of the tests: every callback becomes an entry {name, values...} that a test awaits in order. */
public class CameraEvents implements Camera.CameraListener, Camera.StorageInfoListener, Camera.RetrieveImageInfoListener,
        Camera.RetrieveImageListener {

    /**
     * An unbounded LinkedBlockingQueue, so the camera side never blocks on add while a test polls.
     */
    final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

    /** The next entry called name (others before it are dropped). */
    Object[] await(String name) throws InterruptedException {
        // Robolectric's clock stands still: count polls instead (10 s in all)
        for (int i = 0; i < 100; ++i) {
            // Up to 100 polls of up to 100 ms each. An entry with another name is taken off the
            // queue and lost for good.
            Object[] e = queue.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && e[0].equals(name)) {
                return e;
            }
        }
        // Throws an AssertionError, so a missing callback fails the test and does not hang it.
        throw new AssertionError("no " + name);
    }

    /**
     * Tests also call this directly to mark steps of their own, such as "parts".
     */
    void add(Object... e) {
        queue.add(e);
    }

    @Override public void onCameraStarted(Camera camera) { add("started"); }
    @Override public void onCameraStopped(Camera camera) { add("stopped"); }
    @Override public void onError(String message) { add("error", message); }
    @Override public void onPropertyChanged(int property, int value) { add("property", property, value); }
    /**
     * The int[] is stored as one element, not spread out, because add takes Object varargs.
     */
    @Override public void onPropertyDescChanged(int property, int[] values) { add("desc", property, values); }
    @Override public void onLiveViewStarted() { add("liveView"); }
    @Override public void onLiveViewData(LiveViewData data) { add("frame", data); }
    @Override public void onLiveViewStopped() { add("liveViewStopped"); }
    @Override public void onObjectAdded(int objectHandle) { add("added", objectHandle); }
    @Override public void onObjectRemoved(int objectHandle) { add("removed", objectHandle); }
    @Override public void onStorageFound(int storageId, String label) { add("storage", storageId, label); }
    @Override public void onAllStoragesFound() { add("storagesDone"); }
    @Override public void onImageHandlesRetrieved(int[] objectHandles) { add("handles", objectHandles); }
    /**
     * The entry layout is {"info", handle, info, thumbnail}. Tests read indexes 2 and 3.
     */
    @Override public void onImageInfoRetrieved(int objectHandle, ObjectInfo info, byte[] thumbnail) { add("info", objectHandle, info, thumbnail); }
    /**
     * Keeps only the handle, file path and bean. Orientation, quality, actId and sepId are
     * dropped.
     */
    @Override public void onImageRetrieved(int objectHandle, String filePath, int orientation, int quality, String actId,
                                           String sepId, UploadPhotoInfoBeen bean) { add("retrieved", objectHandle, filePath, bean); }
    /**
     * The entry is {"givePhoto", handle, filePath, error}. A successful read has the error "".
     */
    @Override public void onImageRetrievedForLookBigPhotoForGivePhoto(int objectHandle, String filePath, int orientation,
                                                                    GivePhotoInfoBeen bean, String error) { add("givePhoto", objectHandle, filePath, error); }
    @Subscribe public void onSonyHasPhoto(SonyHasPhotoEvent e) { add("sonyPhoto", e); }
}
