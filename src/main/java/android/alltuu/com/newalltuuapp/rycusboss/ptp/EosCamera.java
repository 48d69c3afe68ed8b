/*
 * Specializes PtpCamera for one vendor. The constructor maps virtual property 6 to PTP property
 * 0x5001. Opening a session queues reads of the two live-view properties, and setLiveView queues
 * EosSetLiveViewAction. Like every request, these run later on the worker thread.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetDevicePropValueCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.eos.EosSetLiveViewAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A Canon EOS camera (USB vendor 0x04A9): live view through its EVF mode (0xD1B3) and output device
 * (0xD1B0) properties, written with SetDevicePropValueEx.
 */
public class EosCamera extends PtpCamera {

    public EosCamera(PtpUsbConnection connection, Camera.CameraListener listener, Camera.WorkerListener workerListener) {
        super(connection, listener, workerListener);
        // battery level
        addPropertyMapping(6, 0x5001);
    }

    /** Reads the live-view properties that EosSetLiveViewAction changes from their values. */
    @Override
    public void onSessionOpened() {
        super.onSessionOpened();
        // These run after super's own session work. They are only added to the queue here and run
        // later on the worker.
        queue.add(new GetDevicePropValueCommand(this, 0xD1B3, 6));
        queue.add(new GetDevicePropValueCommand(this, 0xD1B0, 6));
    }

    @Override
    public Integer getVendorId() {
        // 1193 is 0x04A9, the vendor id named in the class comment.
        return 1193;
    }

    @Override
    protected void onOperationCodesReceived(Set<Integer> operations) {
    }

    @Override
    protected boolean isBulbCurrentShutterSpeed() {
        return false;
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
        // Returns at once; the action does its work later on the worker thread.
        queue.add(new EosSetLiveViewAction(this, enabled));
    }

    @Override
    public void getLiveViewPicture(LiveViewData reuse) {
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
