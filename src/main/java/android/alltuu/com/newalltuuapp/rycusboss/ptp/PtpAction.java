/*
 * One queued camera step, run with the camera's I/O and resettable.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

public interface PtpAction {

    public void exec(PtpCamera.IO io);

    void reset();

}
