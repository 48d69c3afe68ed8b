package android.alltuu.com.newalltuuapp.flash.event;

/** Camera connection state: state 1 = camera connected, 0 = not; usbState 0 = cable out. */
public class CameraStateEvent {

    private int state;
    private int usbState;

    public CameraStateEvent(int state, int usbState) {
        this.state = state;
        this.usbState = usbState;
    }

    public int getState() {
        return state;
    }

    public int getUsbState() {
        return usbState;
    }
}
