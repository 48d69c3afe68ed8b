package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reading of PTP datasets (little-endian arrays and strings) and hex dumps of packets.
 */
public class PacketUtil {

    /** A PTP array of UINT32: a UINT32 count, then the elements. */
    public static int[] readU32Array(ByteBuffer b) {
        int len = b.getInt();
        int[] a = new int[len];
        for (int i = 0; i < len; ++i) {
            a[i] = b.getInt();
        }
        return a;
    }

    /** A PTP array of UINT16: a UINT32 count, then the elements. */
    public static int[] readU16Array(ByteBuffer b) {
        int len = b.getInt();
        int[] a = new int[len];
        for (int i = 0; i < len; ++i) {
            a[i] = b.getShort() & 0xFFFF;
        }
        return a;
    }

    /** A PTP string: a UINT8 count of UTF-16LE characters including the closing null, then the characters. */
    public static String readString(ByteBuffer b) {
        int len = b.get() & 0xFF;
        if (len == 0) {
            return "";
        }
        byte[] chars = new byte[len * 2];
        b.get(chars);
        return new String(chars, 0, (len - 1) * 2, StandardCharsets.UTF_16LE);
    }

    /** Writes a PTP string (see readString). */
    public static void writeString(ByteBuffer b, String s) {
        if (s.isEmpty()) {
            b.put((byte) 0);
            return;
        }
        b.put((byte) (s.length() + 1));
        b.put(s.getBytes(StandardCharsets.UTF_16LE));
        b.putShort((short) 0);
    }

    /** The int's four bytes, most significant first. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static void logHexdump(String tag, byte[] a, int length) {
        Log.d(tag, hexDumpToString(a, 0, Math.min(length, a.length)));
    }

    /**
     * One line: the offset as a label ("00000006:"), then each byte as two lowercase hex digits, all
     * separated by single spaces.
     */
    public static String hexDumpToString(byte[] a, int offset, int len) {
        StringBuilder sb = new StringBuilder(10 + len * 3);
        sb.append(String.format("%08x:", offset));
        for (int i = offset; i < offset + len; ++i) {
            sb.append(' ');
            sb.append(Character.forDigit((a[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(a[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
