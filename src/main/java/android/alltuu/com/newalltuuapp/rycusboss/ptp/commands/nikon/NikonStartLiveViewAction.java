package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.nikon;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.NikonCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.SimpleCommand;

/**
 * Starts Nikon live view and polls device-ready up to 10 times at 300 ms intervals, calling
 * onLiveViewStarted on the first OK. A busy reply keeps polling. Any other code, a failed start,
 * or ten busy replies end the action without any callback, so the caller hears nothing in those
 * cases.
 */
public class NikonStartLiveViewAction implements PtpAction {
  private final NikonCamera camera;

  public NikonStartLiveViewAction(NikonCamera camera) {
    this.camera = camera;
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
          Thread.sleep(300);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        // The same command object is reused for every poll and reset before each send.
        deviceReady.reset();
        io.handleCommand(deviceReady);
        // 8217 = device busy
        if (deviceReady.getResponseCode() == 8217) {
          // keep waiting
        } else if (deviceReady.getResponseCode() == 8193) {
          camera.onLiveViewStarted();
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
