/*
 * Reads a PTP StorageInfo dataset in order: three 16-bit codes, two 64-bit byte counts, a 32-bit
 * image count and two strings. toString prints description, label, type and free space against
 * capacity.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.model;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;

import java.nio.ByteBuffer;

/**
 * The PTP StorageInfo dataset (GetStorageInfo, 0x1005).
 */
public class StorageInfo {

    public int storageType;
    public int filesystemType;
    public int accessCapability;
    public long maxCapacity;
    public long freeSpaceInBytes;
    public int freeSpaceInImages;
    public String storageDescription;
    public String volumeLabel;

    /** Reads the dataset from b's position; length is the container's length. */
    public StorageInfo(ByteBuffer b, int length) {
        storageType = b.getShort() & 0xFFFF;
        filesystemType = b.getShort() & 0xFFFF;
        accessCapability = b.getShort() & 0xFFFF;
        // Both byte counts are 64-bit and kept in longs, so card sizes beyond 4 GiB fit.
        maxCapacity = b.getLong();
        freeSpaceInBytes = b.getLong();
        freeSpaceInImages = b.getInt();
        storageDescription = PacketUtil.readString(b);
        volumeLabel = PacketUtil.readString(b);
    }

    @Override
    public String toString() {
        return "StorageInfo{" + storageDescription + " (" + volumeLabel + "), type " + storageType
                + ", free " + freeSpaceInBytes + " of " + maxCapacity + " bytes}";
    }
}
