package android.alltuu.com.newalltuuapp.rycusboss.ptp.model;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;

import java.nio.ByteBuffer;

/**
 * The PTP DevicePropDesc dataset (GetDevicePropDesc, 0x1014), for the integer data types 1-8.
 */
public class DevicePropDesc {

    public int code;
    /** PTP data type: 1 INT8, 2 UINT8, 3 INT16, 4 UINT16, 5 INT32, 6 UINT32, 7 INT64, 8 UINT64, 0xFFFF string. */
    public int datatype;
    public boolean readOnly;
    public int factoryDefault;
    public int currentValue;
    /** The allowed values: the enumeration, or the range from minimum to maximum by step. */
    public int[] description = new int[0];

    /** Reads the dataset from b's position; length is the container's length. */
    public DevicePropDesc(ByteBuffer b, int length) {
        code = b.getShort() & 0xFFFF;
        datatype = b.getShort() & 0xFFFF;
        readOnly = b.get() == 0;
        factoryDefault = readValue(b, datatype);
        currentValue = readValue(b, datatype);
        int formFlag = b.get() & 0xFF;
        if (formFlag == 1) {
            int min = readValue(b, datatype);
            int max = readValue(b, datatype);
            int step = readValue(b, datatype);
            if (step > 0 && max >= min) {
                description = new int[(max - min) / step + 1];
                for (int i = 0; i < description.length; ++i) {
                    description[i] = min + step * i;
                }
            }
        } else if (formFlag == 2) {
            int count = b.getShort() & 0xFFFF;
            description = new int[count];
            for (int i = 0; i < count; ++i) {
                description[i] = readValue(b, datatype);
            }
        }
    }

    /** One value of the given PTP data type (strings give 0). */
    public static int readValue(ByteBuffer b, int datatype) {
        switch (datatype) {
            case 1:
                return b.get();
            case 2:
                return b.get() & 0xFF;
            case 3:
                return b.getShort();
            case 4:
                return b.getShort() & 0xFFFF;
            case 5:
            case 6:
                return b.getInt();
            case 7:
            case 8:
                return (int) b.getLong();
            default:
                PacketUtil.readString(b);
                return 0;
        }
    }
}
