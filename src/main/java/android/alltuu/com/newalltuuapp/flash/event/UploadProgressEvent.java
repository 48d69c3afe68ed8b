/*
 * Immutable snapshot of one upload's change: a handle, a state code, a progress value, a hide flag
 * and a photo id. All are fixed at construction and read through getters.
 */
package android.alltuu.com.newalltuuapp.flash.event;

/** One upload's state change (see CameraService.notifyUploadChanged). */
public class UploadProgressEvent {

    private int handle;
    private int state;
    /**
     * Stored as given with no range check, so each consumer decides how to read and scale it.
     */
    private int progress;
    private boolean hide;
    private int photoId;

    public UploadProgressEvent(int handle, int state, int progress, boolean hide, int photoId) {
        this.handle = handle;
        this.state = state;
        this.progress = progress;
        this.hide = hide;
        this.photoId = photoId;
    }

    public int getHandle() {
        return handle;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isHide() {
        return hide;
    }

    public int getPhotoId() {
        return photoId;
    }
}
