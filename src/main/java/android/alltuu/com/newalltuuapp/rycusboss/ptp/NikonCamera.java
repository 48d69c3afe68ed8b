/*
 * Specializes PtpCamera for Nikon. Property 6 maps to PTP property 0x5001, and the operation codes
 * from the device info are kept so that hasSupportForOperation can answer. Starting live view and
 * fetching a frame are queued as Nikon actions. Stopping live view is an inline queued action that
 * sends 0x9202 and reports the stop only when the camera answers OK.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.nikon.NikonGetLiveViewImageAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.nikon.NikonStartLiveViewAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.SimpleCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A Nikon camera (USB vendor 0x04B0): its vendor operations for storage ids and live view.
 */
public class NikonCamera extends PtpCamera {

    /** Set from the device info by the worker, which may run before this class's initializers: no initializer here. */
    private volatile Set<Integer> supportedOperations;

    public NikonCamera(PtpUsbConnection connection, Camera.CameraListener listener, Camera.WorkerListener workerListener) {
        super(connection, listener, workerListener);
        // battery level
        addPropertyMapping(6, 0x5001);
    }

    @Override
    public Integer getVendorId() {
        // 1200 is 0x04B0, the vendor id named in the class comment.
        return 1200;
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> operations) {
        // Written on the worker thread; the volatile field lets other threads see the new set.
        supportedOperations = operations;
    }

    public boolean hasSupportForOperation(int operation) {
        // Returns false until the device info has arrived, while the set is still null.
        return supportedOperations != null && supportedOperations.contains(operation);
    }

    @Override
    protected boolean isBulbCurrentShutterSpeed() {
        return false;
    }

    /** Live view came back after the restart that fetching a frame does. */
    public void onLiveViewRestarted() {
        // liveViewOpen is PtpCamera's state. This marks live view as open again and calls no
        // listener.
        liveViewOpen = true;
    }

    @Override
    public boolean isSettingPropertyPossible(int property) {
        return false;
    }

    @Override
    public void focus() {
    }

    @Override
    public void setLiveView(boolean enabled) {
        if (enabled) {
            queue.add(new NikonStartLiveViewAction(this));
        } else {
            // EndLiveView
            queue.add(new PtpAction() {
                @Override
                public void exec(PtpCamera.IO io) {
                    SimpleCommand end = new SimpleCommand(NikonCamera.this, 0x9202);
                    io.handleCommand(end);
                    // 0x2001 is the PTP OK response. On any other code no stop is reported, and
                    // the live-view state is left as it was.
                    if (end.getResponseCode() == 0x2001) {
                        onLiveViewStopped();
                    }
                }

                @Override
                public void reset() {
                }
            });
        }
    }

    @Override
    public void getLiveViewPicture(LiveViewData reuse) {
        // The given LiveViewData goes to the action; the frame arrives later, not during this
        // call.
        queue.add(new NikonGetLiveViewImageAction(this, reuse));
    }

    @Override
    public void setLiveViewAfArea(float posx, float posy) {
    }

    @Override
    public List<FocusPoint> getFocusPoints() {
        return Collections.emptyList();
    }

    @Override
    public void driveLens(int driveDirection, int pulses) {
    }
}
