/*
 * Parses a PTP DeviceInfo dataset field by field in the order the standard lays it out, each read
 * moving b's position forward, and keeps the results in public fields. Arrays and strings come
 * through PacketUtil, and toString summarizes the device identity and the counts of operations and
 * properties.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.model;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;

import java.nio.ByteBuffer;

/**
 * The PTP DeviceInfo dataset (GetDeviceInfo, 0x1001).
 */
public class DeviceInfo {

    public int standardVersion;
    public int vendorExtensionId;
    public int vendorExtensionVersion;
    public String vendorExtensionDesc;
    public int functionalMode;
    public int[] operationsSupported;
    public int[] eventsSupported;
    public int[] devicePropertiesSupported;
    public int[] captureFormats;
    public int[] imageFormats;
    public String manufacture;
    public String model;
    public String deviceVersion;
    public String serialNumber;

    /** Reads the dataset from b's position; length is the container's length. */
    public DeviceInfo(ByteBuffer b, int length) {
        // 16-bit fields are masked with 0xFFFF so values above 0x7FFF stay positive, e.g. 0x9110
        // reads as 37136 instead of a negative short.
        standardVersion = b.getShort() & 0xFFFF;
        vendorExtensionId = b.getInt();
        vendorExtensionVersion = b.getShort() & 0xFFFF;
        // Strings and arrays vary in length, so every later read depends on the earlier ones; this
        // order is the dataset's order and must not change.
        vendorExtensionDesc = PacketUtil.readString(b);
        functionalMode = b.getShort() & 0xFFFF;
        operationsSupported = PacketUtil.readU16Array(b);
        eventsSupported = PacketUtil.readU16Array(b);
        devicePropertiesSupported = PacketUtil.readU16Array(b);
        captureFormats = PacketUtil.readU16Array(b);
        imageFormats = PacketUtil.readU16Array(b);
        manufacture = PacketUtil.readString(b);
        model = PacketUtil.readString(b);
        deviceVersion = PacketUtil.readString(b);
        serialNumber = PacketUtil.readString(b);
    }

    @Override
    public String toString() {
        // Vendor extension id is shown in hex, and the arrays are reduced to their lengths to keep
        // the summary short.
        return "DeviceInfo{" + manufacture + " " + model + " " + deviceVersion + ", serial " + serialNumber
                + ", vendorExtension 0x" + Integer.toHexString(vendorExtensionId) + ", "
                + operationsSupported.length + " operations, " + devicePropertiesSupported.length + " properties}";
    }
}
