/*
 * Sets one Canon EOS property in two phases: encodeCommand sends the bare operation, and
 * encodeData sends a 12-byte block of size, property and value. After the reply, receivedRead
 * records the new value on the camera only when the response is OK, and exec reports a busy reply
 * to onDeviceBusy.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.eos;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.EosCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;

import java.nio.ByteBuffer;

/**
 * Canon EOS SetDevicePropValueEx (0x9110): the data is UINT32 size (12), UINT32 property, UINT32 value.
 * An OK reply updates the camera's copy of the property.
 */
public class EosSetPropertyCommand extends Command {

    private final int property;
    private final int value;

    public EosSetPropertyCommand(EosCamera camera, int property, int value) {
        super(camera);
        // Set in the constructor so the command is known to carry an outgoing data phase, which
        // encodeData builds.
        hasDataToSend = true;
        this.property = property;
        this.value = value;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true);
        }
    }

    @Override
    public void receivedRead(ByteBuffer b) {
        // The base handling runs first, so the check below sees the code it left in responseCode.
        super.receivedRead(b);
        if (responseCode == 0x2001) {
            // 6 is the UINT32 data type in the PTP numbering given in DevicePropDesc, matching the
            // 32-bit value sent.
            camera.onPropertyChanged(property, value, 6);
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x9110);
    }

    @Override
    public void encodeData(ByteBuffer b) {
        // The block is 12 bytes: the leading size field itself plus property and value, four bytes
        // each.
        encodeDataHeader(b, 12);
        b.putInt(12);
        b.putInt(property);
        b.putInt(value);
    }
}
