/*
 * Carries PTP transactions over PTP/IP using two TCP sockets to the same address and port. connect
 * must succeed first: it opens the command socket, sends the initiator's GUID, UTF-16LE name and
 * version, takes a connection number from the acknowledgement and uses it to bind a second, event
 * socket. transact then works on the command socket alone: it sends the operation request and any
 * outgoing data, then reads data packets until the operation response ends the transaction. packet
 * builds, send writes and receive reads every packet, all little-endian.
 */
package android.alltuu.com.newalltuuapp.flash.ptpip.ptpip;

import android.alltuu.com.newalltuuapp.flash.ptpip.PtpTransport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * PTP over TCP/IP (PTP/IP): a command/data connection and an event connection to the camera, each
 * opened with its init handshake. Packets are UINT32 length (header included), UINT32 type, payload.
 */
public class PtpIpConnection implements PtpTransport {

    /** The camera's address on its own Wi-Fi network; setting camera.wifi.host points elsewhere. */
    public static final String DEFAULT_HOST = "192.168.17.153";
    /** The PTP/IP port; setting camera.wifi.port points elsewhere. */
    public static final int DEFAULT_PORT = 15740;

    private static final int INIT_COMMAND_REQUEST = 1;
    private static final int INIT_COMMAND_ACK = 2;
    private static final int INIT_EVENT_REQUEST = 3;
    private static final int INIT_EVENT_ACK = 4;
    private static final int INIT_FAIL = 5;
    private static final int OPERATION_REQUEST = 6;
    private static final int OPERATION_RESPONSE = 7;
    private static final int START_DATA = 9;
    private static final int DATA = 10;
    private static final int END_DATA = 12;
    /**
     * Milliseconds, used both as the TCP connect timeout and as the read timeout, so a silent
     * camera makes receive throw after 10 seconds instead of blocking.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Both stay null until connect opens them; transact uses commandSocket and so needs a
     * successful connect first.
     */
    private Socket commandSocket;
    private Socket eventSocket;

    public static class PtpIpAddress implements PtpTransport.ResponderAddress {
        final InetAddress address;
        final int port;

        public PtpIpAddress(InetAddress address) {
            this.address = address;
            // Integer.getInteger returns DEFAULT_PORT when the system property is missing or is
            // not a number.
            this.port = Integer.getInteger("camera.wifi.port", DEFAULT_PORT);
        }

        /** The camera at the address of the setting camera.wifi.host (default DEFAULT_HOST). */
        public PtpIpAddress() throws IOException {
            this(InetAddress.getByName(System.getProperty("camera.wifi.host", DEFAULT_HOST)));
        }
    }

    public static class PtpIpHostId implements PtpTransport.HostId {
        /**
         * connect sends only the first 16 entries, each cut to its low byte, so the array needs at
         * least 16 entries.
         */
        final short[] guid;
        final String friendlyName;
        final int majorVersion;
        final int minorVersion;

        public PtpIpHostId(short[] guid, String friendlyName, int majorVersion, int minorVersion) {
            this.guid = guid;
            this.friendlyName = friendlyName;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }
    }

    @Override
    public void connect(ResponderAddress responderAddress, HostId id) throws IOException {
        PtpIpAddress address = (PtpIpAddress) responderAddress;
        PtpIpHostId hostId = (PtpIpHostId) id;
        commandSocket = open(address);
        // Payload: 16 GUID bytes, two bytes per UTF-16 unit of the name plus a two-byte
        // terminator, and a 4-byte version. For the name "App": 16 + 2 * 4 + 4 = 28 bytes, or 36
        // with the header.
        ByteBuffer init = packet(INIT_COMMAND_REQUEST, 16 + 2 * (hostId.friendlyName.length() + 1) + 4);
        for (int i = 0; i < 16; ++i) {
            init.put((byte) hostId.guid[i]);
        }
        init.put(hostId.friendlyName.getBytes(StandardCharsets.UTF_16LE)).putShort((short) 0);
        // Major goes in the high 16 bits and minor in the low 16, so 1 and 0 give 0x00010000; a
        // minor above 0xFFFF would spill into the major half.
        init.putInt(hostId.majorVersion << 16 | hostId.minorVersion);
        send(commandSocket, init);
        ByteBuffer ack = receive(commandSocket);
        // Absolute reads: receive returns the packet from index 0, so offset 4 is the type and
        // offset 8 is the first payload int.
        int type = ack.getInt(4);
        if (type != INIT_COMMAND_ACK) {
            // On INIT_FAIL the first payload int goes into the message; any other unexpected type
            // is reported by its number.
            throw new IOException(type == INIT_FAIL ? "camera refused the connection: " + ack.getInt(8) : "bad init answer " + type);
        }
        // The event connection presents this number so that the camera ties it to this command
        // connection.
        int connectionNumber = ack.getInt(8);
        eventSocket = open(address);
        send(eventSocket, packet(INIT_EVENT_REQUEST, 4).putInt(connectionNumber));
        if (receive(eventSocket).getInt(4) != INIT_EVENT_ACK) {
            throw new IOException("event connection refused");
        }
    }

    @Override
    public Response transact(int operationCode, int transactionId, int[] params, byte[] dataOut) throws IOException {
        // Payload: 4-byte data phase, 2-byte operation code, 4-byte transaction id and 4 bytes per
        // parameter. Two parameters give 18 bytes, or 26 with the header. params must not be null.
        ByteBuffer request = packet(OPERATION_REQUEST, 10 + 4 * params.length);
        // The data phase field is 1 when nothing follows the request and 2 when dataOut is sent
        // after it.
        request.putInt(dataOut == null ? 1 : 2).putShort((short) operationCode).putInt(transactionId);
        for (int p : params) {
            request.putInt(p);
        }
        send(commandSocket, request);
        if (dataOut != null) {
            // Announces the transaction and the total outgoing size as a 64-bit length: 4 + 8 = 12
            // payload bytes.
            send(commandSocket, packet(START_DATA, 12).putInt(transactionId).putLong(dataOut.length));
            // The whole buffer goes in this single END_DATA packet, with no DATA packets before
            // it; an empty array sends only the transaction id.
            send(commandSocket, packet(END_DATA, 4 + dataOut.length).putInt(transactionId).put(dataOut));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            ByteBuffer p = receive(commandSocket);
            int length = p.getInt(0);
            int type = p.getInt(4);
            if (type == DATA || type == END_DATA) {
                // Skips the 8-byte header and the 4-byte transaction id, so a DATA packet of
                // length 1012 adds 1000 bytes.
                data.write(p.array(), 12, length - 12);
            } else if (type == OPERATION_RESPONSE) {
                // The response holds 8 header bytes, a 2-byte code and a 4-byte transaction id, 14
                // in all, then the 4-byte parameters. A length of 22 gives (22 - 14) / 4 = 2
                // parameters.
                int[] responseParams = new int[(length - 14) / 4];
                p.position(14);
                for (int i = 0; i < responseParams.length; ++i) {
                    responseParams[i] = p.getInt();
                }
                // The mask reads the code as unsigned, so 0x8001 becomes 32769 rather than a
                // negative number. data is empty when no data packets came.
                return new Response(p.getShort(8) & 0xFFFF, responseParams, data.toByteArray());
            } else if (type != START_DATA) {
                throw new IOException("unexpected packet type " + type);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The null checks let close run after a connect that failed part way. The event socket is
        // closed before the command socket.
        if (eventSocket != null) {
            eventSocket.close();
        }
        if (commandSocket != null) {
            commandSocket.close();
        }
    }

    private static Socket open(PtpIpAddress address) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(address.address, address.port), TIMEOUT);
        s.setSoTimeout(TIMEOUT);
        // Turns off Nagle's algorithm so each small request leaves at once instead of waiting to
        // be merged with later writes.
        s.setTcpNoDelay(true);
        return s;
    }

    private static ByteBuffer packet(int type, int payloadLength) {
        // The capacity fits exactly the header plus the payload; putting more than payloadLength
        // bytes throws BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(8 + payloadLength).order(ByteOrder.LITTLE_ENDIAN);
        // The buffer comes back at position 8, ready for the caller's payload.
        b.putInt(8 + payloadLength).putInt(type);
        return b;
    }

    private static void send(Socket s, ByteBuffer packet) throws IOException {
        OutputStream out = s.getOutputStream();
        // Sends bytes 0 up to the current position, so every payload put must be done before send
        // is called.
        out.write(packet.array(), 0, packet.position());
        out.flush();
    }

    /** One whole packet, from index 0 of the buffer's array. */
    private static ByteBuffer receive(Socket s) throws IOException {
        // DataInputStream keeps no read-ahead, so a fresh wrapper on each call loses no bytes of
        // the next packet.
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] header = new byte[8];
        in.readFully(header);
        int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
        byte[] all = new byte[length];
        System.arraycopy(header, 0, all, 0, 8);
        // Reads exactly the rest of the packet; a stream that ends first throws EOFException.
        in.readFully(all, 8, length - 8);
        return ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
    }
}
