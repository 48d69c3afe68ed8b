/*
 * Decodes a PTP ObjectInfo dataset from a buffer in one pass, fixed-size fields first and the four
 * strings last, into public fields. toString formats a short summary of storage, format, size,
 * pixel size, name and capture date.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.model;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;

import java.nio.ByteBuffer;

/**
 * The PTP ObjectInfo dataset (GetObjectInfo, 0x1008).
 */
public class ObjectInfo {

    public int storageId;
    public int objectFormat;
    public int protectionStatus;
    /**
     * Kept as the raw 32-bit value; sizes of 0x80000000 and up appear negative in a Java int.
     */
    public int objectCompressedSize;
    public int thumbFormat;
    public int thumbCompressedSize;
    public int thumbPixWidth;
    public int thumbPixHeight;
    public int imagePixWidth;
    public int imagePixHeight;
    public int imageBitDepth;
    public int parentObject;
    public int associationType;
    public int associationDesc;
    public int sequenceNumber;
    public String filename;
    /** "YYYYMMDDThhmmss" as the camera gives it. */
    public String captureDate;
    public String modificationDate;
    public String keywords;

    /** Reads the dataset from b's position; length is the container's length. */
    public ObjectInfo(ByteBuffer b, int length) {
        storageId = b.getInt();
        // 16-bit codes are masked to stay non-negative, while the 32-bit fields such as sizes and
        // pixel counts are kept as raw ints.
        objectFormat = b.getShort() & 0xFFFF;
        protectionStatus = b.getShort() & 0xFFFF;
        objectCompressedSize = b.getInt();
        thumbFormat = b.getShort() & 0xFFFF;
        thumbCompressedSize = b.getInt();
        thumbPixWidth = b.getInt();
        thumbPixHeight = b.getInt();
        imagePixWidth = b.getInt();
        imagePixHeight = b.getInt();
        imageBitDepth = b.getInt();
        parentObject = b.getInt();
        associationType = b.getShort() & 0xFFFF;
        associationDesc = b.getInt();
        sequenceNumber = b.getInt();
        // The strings vary in length, so they can only be read after all fixed fields and in
        // exactly this order.
        filename = PacketUtil.readString(b);
        captureDate = PacketUtil.readString(b);
        modificationDate = PacketUtil.readString(b);
        keywords = PacketUtil.readString(b);
    }

    @Override
    public String toString() {
        // Ids and formats print in hex, e.g. a storageId of 65537 prints as 0x10001.
        return "ObjectInfo{storageId=0x" + Integer.toHexString(storageId) + ", format=0x" + Integer.toHexString(objectFormat)
                + ", size=" + objectCompressedSize + ", image=" + imagePixWidth + "x" + imagePixHeight
                + ", filename=" + filename + ", captureDate=" + captureDate + "}";
    }
}
