/*
 * Turns the session's PTP operations into typed results. Each method sends one operation through
 * PtpConnection.transact, which numbers transactions, runs one at a time and throws IOException on
 * any response other than OK. The returned little-endian data is then parsed into storage ids,
 * handles or info models, or handed back as raw bytes. A session is meant to be used after
 * openSession and before the connection is closed.
 */
package android.alltuu.com.newalltuuapp.flash.ptpip;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.StorageInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The open session of a PtpConnection: storages, object handles, object infos, thumbnails and objects.
 */
public class PtpSession {

    private final PtpConnection connection;

    /**
     * Package-private, so callers outside the package get a session from PtpConnection.openSession
     * rather than building one.
     */
    PtpSession(PtpConnection connection) {
        this.connection = connection;
    }

    public PtpConnection getConnection() {
        return connection;
    }

    public PtpDataType.StorageID[] getStorageIDs() throws IOException {
        // GetStorageIDs sends no parameters; its data is a PTP array of unsigned 32-bit ids, read
        // here into plain ints.
        int[] ids = PacketUtil.readU32Array(connection.transact(0x1004, null));
        PtpDataType.StorageID[] result = new PtpDataType.StorageID[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            result[i] = new PtpDataType.StorageID(ids[i]);
        }
        return result;
    }

    public StorageInfo getStorageInfo(PtpDataType.StorageID id) throws IOException {
        // The storage id is the operation's only parameter, and StorageInfo parses the reply from
        // offset 0.
        return new StorageInfo(connection.transact(0x1005, null, id.mValue), 0);
    }

    /** The handles of one storage's objects of one format (0: all), at every level. */
    public PtpDataType.ObjectHandle[] getObjectHandles(PtpDataType.StorageID id, PtpDataType.ObjectFormatCode format) throws IOException {
        int[] handles = PacketUtil.readU32Array(connection.transact(0x1007, null, id.mValue, format.mValue, 0));
        PtpDataType.ObjectHandle[] result = new PtpDataType.ObjectHandle[handles.length];
        for (int i = 0; i < handles.length; ++i) {
            result[i] = new PtpDataType.ObjectHandle(handles[i]);
        }
        return result;
    }

    public ObjectInfo getObjectInfo(PtpDataType.ObjectHandle handle) throws IOException {
        return new ObjectInfo(connection.transact(0x1008, null, handle.mValue), 0);
    }

    /**
     * The whole object arrives in one data phase and is kept fully in memory, so large files cost
     * their full size in heap.
     */
    public byte[] getObject(PtpDataType.ObjectHandle handle) throws IOException {
        return bytes(connection.transact(0x1009, null, handle.mValue));
    }

    public byte[] getThumb(PtpDataType.ObjectHandle handle) throws IOException {
        return bytes(connection.transact(0x100A, null, handle.mValue));
    }

    /**
     * Returns the buffer's backing array itself, which is the response data as received. No copy
     * is made, and the little-endian order set by transact plays no part here.
     */
    private static byte[] bytes(ByteBuffer b) {
        return b.array();
    }
}
