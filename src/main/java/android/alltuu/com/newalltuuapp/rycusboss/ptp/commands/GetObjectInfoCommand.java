/*
 * Fetches the info dataset of one object handle and keeps the decoded ObjectInfo for the caller to
 * read once handleCommand returns; reset clears it so a rerun cannot show an older result.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import java.nio.ByteBuffer;

/**
 * GetObjectInfo (0x1008) of one object.
 */
public class GetObjectInfoCommand extends Command {

    private final int objectHandle;
    private ObjectInfo objectInfo;

    public GetObjectInfoCommand(PtpCamera camera, int objectHandle) {
        super(camera);
        this.objectHandle = objectHandle;
    }

    /** Null until an answer was decoded. */
    public ObjectInfo getObjectInfo() {
        return objectInfo;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
        objectInfo = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1008, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // Set only when a data container arrives; retrieveImageInfo uses a null here to skip the
        // thumbnail request.
        objectInfo = new ObjectInfo(b, length);
    }
}
