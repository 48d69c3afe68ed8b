package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.eos;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.EosCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

/**
 * Turns Canon EOS live view on or off by writing two camera properties in order: first the EVF
 * mode, only when it differs from the wanted 1 or 0, then the output-device bit mask. A busy reply
 * to either write passes the action to onDeviceBusy, and any other non-OK reply raises a warning.
 * Only an OK on the output-device write reports live view as started or stopped.
 */
public class EosSetLiveViewAction implements PtpAction {
  private final EosCamera camera;
  private final boolean enabled;

  public EosSetLiveViewAction(EosCamera camera, boolean enabled) {
    this.camera = camera;
    this.enabled = enabled;
  }

  @Override
  public void exec(final PtpCamera.IO io) {
    // 53683: EVF mode property
    int evfMode = camera.getPtpProperty(53683);

    // && binds tighter than ||, so the write is skipped when the mode already matches; for
    // example, enabling with mode 1 goes straight to the output device.
    if (!enabled && evfMode != 0 || enabled && evfMode != 1) {
      EosSetPropertyCommand setEvfMode =
          new EosSetPropertyCommand(camera, 53683, enabled ? 1 : 0);
      io.handleCommand(setEvfMode);
      // 8217 = device busy, 8193 = OK
      if (setEvfMode.getResponseCode() == 8217) {
        camera.onDeviceBusy(this, true);
        return;
      } else if (setEvfMode.getResponseCode() != 8193) {
        camera.onPtpWarning("Couldn't open live view");
        return;
      }
    }

    // 53680: output device property
    int outputDevice = camera.getPtpProperty(53680);

    if (enabled) {
      // Only the bit with value 2 changes and the others are kept: 1 becomes 3 when enabling, and
      // 3 becomes 1 when disabling.
      outputDevice |= 2;
    } else {
      outputDevice &= ~2;
    }

    EosSetPropertyCommand setOutputDevice =
        new EosSetPropertyCommand(camera, 53680, outputDevice);
    io.handleCommand(setOutputDevice);
    if (setOutputDevice.getResponseCode() == 8217) {
      camera.onDeviceBusy(this, true);
      return;
    } else if (setOutputDevice.getResponseCode() == 8193) {
      if (!enabled) {
        camera.onLiveViewStopped();
      } else {
        camera.onLiveViewStarted();
      }
    } else {
      camera.onPtpWarning("Couldn't open live view");
    }
  }

  @Override
  public void reset() {
  }
}
