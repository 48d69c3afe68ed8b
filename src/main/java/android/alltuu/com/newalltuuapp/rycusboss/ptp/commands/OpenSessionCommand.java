package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

/**
 * OpenSession (0x1002) with session id 1. Run as an action, it then reads the device info and reports
 * the session open; "session already open" (0x201E) counts as open, as SonyOpenSessionAction has it.
 */
public class OpenSessionCommand extends Command {

    public OpenSessionCommand(PtpCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode == 0x2001 || responseCode == 0x201E) {
            io.handleCommand(new GetDeviceInfoCommand(camera));
            camera.onSessionOpened();
        } else {
            camera.onPtpError("Couldn't open session, error code 0x" + Integer.toHexString(responseCode));
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1002, 1);
    }
}
