/*
 * Reads one device property from a PTP camera and reports its value. exec passes the command to
 * the IO, which sends the request built by encodeCommand and feeds any data phase to decodeData.
 * After that, exec checks the response code: a busy reply is reported as busy, and an OK reply
 * pushes the decoded value to the camera.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

public class GetDevicePropValueCommand extends Command {

    private final int property;
    private final int datatype;
    /**
     * Set by decodeData; left unchanged when datatype matches no handled code.
     */
    private int value;

    public GetDevicePropValueCommand(PtpCamera camera, int property, int dataType) {
        super(camera);
        this.property = property;
        this.datatype = dataType;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);

        // 8217: device busy
        if (responseCode == 8217) {
            camera.onDeviceBusy(this, true);
        }
        // 8193: OK
        if (responseCode == 8193) {
            camera.onPropertyChanged(property, value, 0);
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 4117: GetDevicePropValue
        encodeCommand(b, 4117, property);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
    	// 1: int8, 2: uint8, 3: int16, 4: uint16, 5: int32, 6: uint32
    	if (datatype == 1) {
    		byte val = b.get();
    		value = (int)val;
    		
    	} else if (datatype == 2) {
    		// The mask makes the byte unsigned, so 0xFF gives 255 instead of -1.
    		value = (int)b.get() & 0xFF;
    		
    	} else if (datatype == 4) {
    		// The mask gives 0xFFFF as 65535.
    		value = (int)b.getShort() & 0xFFFF;
    		
    	} else if (datatype == 3) {
    		// Kept signed, so 0xFFFF gives -1.
    		value = (int)b.getShort();
    		
    	} else if (datatype == 5 || datatype == 6) {
    		// A uint32 is stored in a signed int, so values above 2147483647 read as negative.
    		value = b.getInt();
    	}
    }
}
