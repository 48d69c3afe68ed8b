package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.nikon;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.NikonCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.SimpleCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;

/**
 * Starts Nikon live view and polls the device-ready command until the camera stops answering busy.
 * It then reports a restart and fetches one live-view frame into the reused LiveViewData. Nothing
 * is reported when the start fails, when ready returns a code other than busy or OK, or when all
 * ten polls come back busy.
 */
public class NikonGetLiveViewImageAction implements PtpAction {
  private final NikonCamera camera;
  private final LiveViewData reuse;

  public NikonGetLiveViewImageAction(NikonCamera camera, LiveViewData reuse) {
    this.camera = camera;
    this.reuse = reuse;
  }

  @Override
  public void exec(final PtpCamera.IO io) {
    // 37377: start live view
    SimpleCommand simpleCmd = new SimpleCommand(camera, 37377);
    io.handleCommand(simpleCmd);

    // 8193 = OK
    if (simpleCmd.getResponseCode() == 8193) {
      // 37064: device ready
      SimpleCommand deviceReady = new SimpleCommand(camera, 37064);

      // Wait up to 3 seconds for the camera to become ready
      for (int i = 0; i < 10; i++) {
        try {
          // If the thread is interrupted, the flag is restored here, so each later sleep in this
          // loop throws at once and the remaining polls run without the 300 ms pause.
          Thread.sleep(300);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        // One command object serves every poll, so it is reset before each resend.
        deviceReady.reset();
        io.handleCommand(deviceReady);
        // 8217 = device busy
        if (deviceReady.getResponseCode() == 8217) {
          // keep waiting
        } else if (deviceReady.getResponseCode() == 8193) {
          camera.onLiveViewRestarted();
          io.handleCommand(new NikonGetLiveViewImageCommand(camera, reuse));
          return;
        } else {
          return;
        }
      }
      // Device busy after 10 retries
    }
  }

  @Override
  public void reset() {
  }
}
