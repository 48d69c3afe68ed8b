/*
 * Requests the thumbnail of one object handle with GetThumb and keeps the payload of the data
 * phase as raw bytes. exec hands the exchange to the IO, decodeData stores the bytes, and reset
 * clears them so a reused command reads null until a new answer arrives.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

/**
 * GetThumb (0x100A): the object's thumbnail as the camera keeps it (JPEG for photos).
 */
public class GetThumbCommand extends Command {

    private final int objectHandle;
    private byte[] thumbnail;

    public GetThumbCommand(PtpCamera camera, int objectHandle) {
        super(camera);
        this.objectHandle = objectHandle;
    }

    /** Null until an answer was decoded. */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
        thumbnail = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x100A, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // length counts the container header too, so the thumbnail gets length minus HEADER_SIZE
        // bytes, read from b's current position.
        thumbnail = new byte[length - HEADER_SIZE];
        b.get(thumbnail);
    }
}
