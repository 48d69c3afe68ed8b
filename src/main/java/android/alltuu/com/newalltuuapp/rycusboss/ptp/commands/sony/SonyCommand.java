/*
 * Base of the Sony SDIO commands. It keeps the camera typed as SonyCamera for subclasses and gives
 * them an exec that runs the exchange and reports a busy reply (0x2019) to onDeviceBusy, so the
 * shown subclasses only supply their encoding and decoding.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;

/**
 * A command of Sony's SDIO extension (PC remote / transfer mode).
 */
public abstract class SonyCommand extends Command {

    protected final SonyCamera sonyCamera;

    public SonyCommand(SonyCamera camera) {
        super(camera);
        // The same object as camera, kept with its Sony type so subclasses need no cast.
        this.sonyCamera = camera;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true);
        }
    }
}
