package android.alltuu.com.newalltuuapp.flash.event;

/** Current upload speed, formatted for display. */
public class UploadSpeedEvent {

    private String speed;

    public UploadSpeedEvent(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }
}
