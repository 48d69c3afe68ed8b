/*
 * Asks the camera for its device info with no parameters, decodes the data container into a
 * DeviceInfo as it arrives and hands it straight to the camera, which pulls out the supported
 * operation codes for its subclass.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.DeviceInfo;

import java.nio.ByteBuffer;

/**
 * GetDeviceInfo (0x1001); the dataset goes to the camera as it is decoded.
 */
public class GetDeviceInfoCommand extends Command {

    public GetDeviceInfoCommand(PtpCamera camera) {
        super(camera);
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1001);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        camera.onDeviceInfoReceived(new DeviceInfo(b, length));
    }
}
