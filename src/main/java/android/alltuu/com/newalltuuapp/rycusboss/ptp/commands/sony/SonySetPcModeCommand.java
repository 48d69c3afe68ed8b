package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;

import java.nio.ByteBuffer;

/**
 * Sony the first phase of SDIO Connect (0x9201): the camera enters PC mode.
 */
public class SonySetPcModeCommand extends SonyCommand {

    public SonySetPcModeCommand(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x9201, 1, 0, 0);
    }
}
