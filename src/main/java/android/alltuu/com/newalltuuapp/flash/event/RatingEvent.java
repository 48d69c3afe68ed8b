package android.alltuu.com.newalltuuapp.flash.event;

/** A photo rated or locked on the camera (rating upload, mode 2). */
public class RatingEvent {

    private int handle;

    public RatingEvent(int handle) {
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }
}
