package android.alltuu.com.newalltuuapp.flash.event;

/** Number of photos whose upload failed. */
public class UploadFailedEvent {

    private int sum;

    public UploadFailedEvent(int sum) {
        this.sum = sum;
    }

    public int getSum() {
        return sum;
    }
}
