/*
 * Asks for the object handles of one storage, optionally filtered by object format, and keeps the
 * decoded array for the caller to read after the exchange; reset clears it so a rerun starts
 * empty.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

/**
 * GetObjectHandles (0x1007) of one storage, of one object format or of all (0), at every level.
 */
public class GetObjectHandlesCommand extends Command {

    private final int storageId;
    private final int objectFormat;
    private int[] objectHandles;

    public GetObjectHandlesCommand(PtpCamera camera, int storageId, int objectFormat) {
        super(camera);
        this.storageId = storageId;
        this.objectFormat = objectFormat;
    }

    /** Never null; empty before an answer was decoded. */
    public int[] getObjectHandles() {
        return objectHandles == null ? new int[0] : objectHandles;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
        objectHandles = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // The three parameters are the storage id, the object format and 0.
        encodeCommand(b, 0x1007, storageId, objectFormat, 0);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // The data is a UINT32 count followed by that many handles; e.g. a count of 2 and two
        // handles gives an array of length 2.
        objectHandles = PacketUtil.readU32Array(b);
    }
}
