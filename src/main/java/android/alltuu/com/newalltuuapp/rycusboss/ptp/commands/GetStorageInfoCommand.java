/*
 * Fetches the info dataset of one storage id and keeps the decoded StorageInfo for the caller to
 * read after the exchange; reset clears it so a rerun cannot show an older result.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.StorageInfo;

import java.nio.ByteBuffer;

/**
 * GetStorageInfo (0x1005) of one storage.
 */
public class GetStorageInfoCommand extends Command {

    private final int storageId;
    private StorageInfo storageInfo;

    public GetStorageInfoCommand(PtpCamera camera, int storageId) {
        super(camera);
        this.storageId = storageId;
    }

    /** Null until an answer was decoded. */
    public StorageInfo getStorageInfo() {
        return storageInfo;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
        storageInfo = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1005, storageId);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        // Set only when a data container arrives; retrieveStorages uses a null here to report an
        // empty label.
        storageInfo = new StorageInfo(b, length);
    }
}
