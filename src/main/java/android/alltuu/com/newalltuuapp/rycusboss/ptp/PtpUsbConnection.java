package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ReadableByteChannel;

/**
 * The USB side of a PTP camera: bulk out for commands and data, bulk in for data and responses, the
 * interrupt in endpoint for events.
 *
 * Seam for runs without a USB device (the JVM and Robolectric have none): while {@link #seam} is set,
 * bulk out writes to it and bulk in reads from it, and {@link #eventSeam} stands for the interrupt
 * endpoint; a camera stand-in is on the other side. Only java.* types cross the seam. Endpoints may then
 * be null, and packet sizes are those of a high-speed bulk endpoint.
 */
public class PtpUsbConnection {

    private static final String TAG = "PtpUsbConnection";

    /** Bulk endpoints of a camera stand-in (see the class comment); null for a real device. */
    public static volatile ByteChannel seam;
    /** Interrupt endpoint of a camera stand-in; a read may wait a while and return 0 (no event). */
    public static volatile ReadableByteChannel eventSeam;

    private final UsbDeviceConnection connection;
    private final UsbEndpoint bulkOut;
    private final UsbEndpoint bulkIn;
    private final UsbEndpoint eventIn;
    private final int vendorId;
    private final int productId;

    public PtpUsbConnection(UsbDeviceConnection connection, UsbEndpoint bulkIn, UsbEndpoint bulkOut,
                            UsbEndpoint eventIn, int vendorId, int productId) {
        this.connection = connection;
        this.bulkIn = bulkIn;
        this.bulkOut = bulkOut;
        this.eventIn = eventIn;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getMaxPacketOutSize() {
        return bulkOut == null ? 512 : bulkOut.getMaxPacketSize();
    }

    public int getMaxPacketInSize() {
        return bulkIn == null ? 512 : bulkIn.getMaxPacketSize();
    }

    /** Sends length bytes; returns the count sent, or a negative number on failure. */
    public int bulkTransferOut(byte[] buffer, int length, int timeout) {
        ByteChannel s = seam;
        if (s != null) {
            try {
                return s.write(ByteBuffer.wrap(buffer, 0, length));
            } catch (IOException e) {
                Log.e(TAG, "bulk out: " + e);
                return -1;
            }
        }
        return connection.bulkTransfer(bulkOut, buffer, length, timeout);
    }

    /** Reads one transfer of at most length bytes into buffer from offset; returns the count or a negative number. */
    public int bulkTransferIn(byte[] buffer, int offset, int length, int timeout) {
        ByteChannel s = seam;
        if (s != null) {
            try {
                return s.read(ByteBuffer.wrap(buffer, offset, length));
            } catch (IOException e) {
                Log.e(TAG, "bulk in: " + e);
                return -1;
            }
        }
        return connection.bulkTransfer(bulkIn, buffer, offset, length, timeout);
    }

    /**
     * Waits up to timeout ms for an event container of the Sony camera (interrupt endpoint) and reads it
     * into buffer; returns the count, or 0 or less when none came.
     */
    public int bulkSonyTransferIn(byte[] buffer, int length, int timeout) {
        ReadableByteChannel s = eventSeam;
        if (s != null) {
            try {
                return s.read(ByteBuffer.wrap(buffer, 0, length));
            } catch (IOException e) {
                return -1;
            }
        }
        if (eventIn == null) {
            return -1;
        }
        return connection.bulkTransfer(eventIn, buffer, length, timeout);
    }

    public void close() {
        if (connection != null) {
            connection.close();
        }
    }
}
