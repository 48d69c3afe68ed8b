package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;

import java.nio.ByteBuffer;

/**
 * Sony the third phase of SDIO Connect (0x9201), after the extended device info: PC mode is confirmed.
 */
public class SonySetPcModeCommandTwo extends SonyCommand {

    public SonySetPcModeCommandTwo(SonyCamera camera) {
        super(camera);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x9201, 3, 0, 0);
    }
}
