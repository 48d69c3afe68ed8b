package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;

import java.nio.ByteBuffer;

/**
 * Sony the second phase of SDIO Connect (0x9201): the camera reports its extended events.
 */
public class SonySetExtendedEventInfoCommand extends SonyCommand {

    public SonySetExtendedEventInfoCommand(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x9201, 2, 0, 0);
    }
}
