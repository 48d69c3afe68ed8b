package android.alltuu.com.newalltuuapp.flash.ptpip;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.DeviceInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PTP initiator over a transport: connect, open the session, read the device info, close.
 */
public class PtpConnection {

    private final PtpTransport transport;
    private int transactionId;
    private PtpSession session;

    public PtpConnection(PtpTransport transport) {
        this.transport = transport;
    }

    public void connect(PtpTransport.ResponderAddress address, PtpTransport.HostId hostId) throws IOException {
        transport.connect(address, hostId);
    }

    /**
     * OpenSession (0x1002) with session id 1; "session already open" (0x201E) gives the session that is
     * open, as the USB side has it.
     */
    public PtpSession openSession() throws IOException {
        transactionId = 0;
        PtpTransport.Response r = transport.transact(0x1002, transactionId++, new int[]{1}, null);
        if (r.code != 0x2001 && r.code != 0x201E) {
            throw new IOException("OpenSession failed: 0x" + Integer.toHexString(r.code));
        }
        session = new PtpSession(this);
        return session;
    }

    public DeviceInfo getDeviceInfo() throws IOException {
        return new DeviceInfo(transact(0x1001, null), 0);
    }

    /** Closes the session if one is open, then the transport. */
    public void close() throws IOException {
        try {
            if (session != null) {
                session = null;
                transact(0x1003, null);
            }
        } finally {
            transport.close();
        }
    }

    /** Runs one operation, one at a time; returns its data (little-endian) or throws on a response other than OK. */
    synchronized ByteBuffer transact(int operationCode, byte[] dataOut, int... params) throws IOException {
        PtpTransport.Response r = transport.transact(operationCode, nextTransactionId(), params, dataOut);
        if (r.code != 0x2001) {
            throw new IOException("operation 0x" + Integer.toHexString(operationCode) + " failed: 0x" + Integer.toHexString(r.code));
        }
        return ByteBuffer.wrap(r.data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private synchronized int nextTransactionId() {
        return transactionId++;
    }
}
