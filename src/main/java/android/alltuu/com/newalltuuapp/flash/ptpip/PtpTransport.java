package android.alltuu.com.newalltuuapp.flash.ptpip;

import java.io.IOException;

/**
 * A way to a PTP responder (PTP/IP over TCP: ptpip.PtpIpConnection). It carries one transaction at a
 * time: the operation, its data to send if any, and the response with the data that came back.
 */
public interface PtpTransport {

    /** Where the responder is. */
    interface ResponderAddress {
    }

    /** Who the initiator (this app) says it is. */
    interface HostId {
    }

    /** The outcome of one transaction. */
    class Response {
        public final int code;
        public final int[] params;
        /** Data the responder sent; empty when none. */
        public final byte[] data;

        public Response(int code, int[] params, byte[] data) {
            this.code = code;
            this.params = params;
            this.data = data;
        }
    }

    void connect(ResponderAddress address, HostId hostId) throws IOException;

    /** dataOut is null when the operation sends no data. */
    Response transact(int operationCode, int transactionId, int[] params, byte[] dataOut) throws IOException;

    void close() throws IOException;
}
