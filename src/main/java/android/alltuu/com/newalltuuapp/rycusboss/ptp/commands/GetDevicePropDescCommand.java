/*
 * Asks for the description of one PTP property code; the data container is decoded during the
 * exchange, but the camera hears of it only after an OK response.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.DevicePropDesc;

import java.nio.ByteBuffer;

/**
 * GetDevicePropDesc (0x1014); an OK description goes to camera.onPropertyDescChanged.
 */
public class GetDevicePropDescCommand extends Command {

    private final int property;
    private DevicePropDesc devicePropDesc;

    public GetDevicePropDescCommand(PtpCamera camera, int property) {
        super(camera);
        this.property = property;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        // Busy (0x2019) requeues this same object, which is why reset clears the decoded
        // description; any other code, or OK without data, reports nothing.
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true);
        } else if (responseCode == 0x2001 && devicePropDesc != null) {
            camera.onPropertyDescChanged(property, devicePropDesc);
        }
    }

    @Override
    public void reset() {
        super.reset();
        devicePropDesc = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1014, property);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        devicePropDesc = new DevicePropDesc(b, length);
    }
}
