package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

/**
 * One PTP operation. PtpCamera.IO sends the command container that encodeCommand writes (and the data
 * container of encodeData when hasDataToSend), then hands each container the camera sends back to
 * receivedRead: data goes to decodeData, the response sets the response code.
 *
 * USB container: UINT32 length (header included), UINT16 type (1 command, 2 data, 3 response, 4 event),
 * UINT16 operation or response code, UINT32 transaction id, then the parameters or the data.
 */
public abstract class Command implements PtpAction {

    protected static final String TAG = "Command";

    /** Length of the container header. */
    public static final int HEADER_SIZE = 12;

    protected final PtpCamera camera;
    protected int responseCode;
    protected int[] responseParams = new int[0];
    protected boolean hasDataToSend;
    private int operationCode;
    private int transactionId;

    public Command(PtpCamera camera) {
        this.camera = camera;
    }

    @Override
    public abstract void exec(PtpCamera.IO io);

    /** Writes the command container. */
    public abstract void encodeCommand(ByteBuffer b);

    /** Writes the data container of a command that sends data. */
    public void encodeData(ByteBuffer b) {
    }

    /**
     * b stands past the container header; b.array() holds the whole container and length is the
     * container's length, header included.
     */
    protected void decodeData(ByteBuffer b, int length) {
    }

    public boolean hasDataToSend() {
        return hasDataToSend;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int[] getResponseParams() {
        return responseParams;
    }

    public boolean hasResponseReceived() {
        return responseCode != 0;
    }

    /** Handles one container that came back; b.array() holds it whole, from index 0. */
    public void receivedRead(ByteBuffer b) {
        int length = b.getInt(0);
        int type = b.getShort(4) & 0xFFFF;
        int code = b.getShort(6) & 0xFFFF;
        b.position(HEADER_SIZE);
        if (type == 2) {
            decodeData(b, length);
        } else if (type == 3) {
            responseCode = code;
            int n = (length - HEADER_SIZE) / 4;
            responseParams = new int[n];
            for (int i = 0; i < n; ++i) {
                responseParams[i] = b.getInt();
            }
        }
    }

    @Override
    public void reset() {
        responseCode = 0;
        responseParams = new int[0];
    }

    protected void encodeCommand(ByteBuffer b, int code, int... params) {
        operationCode = code;
        transactionId = camera.nextTransactionId();
        b.putInt(HEADER_SIZE + 4 * params.length);
        b.putShort((short) 1);
        b.putShort((short) code);
        b.putInt(transactionId);
        for (int p : params) {
            b.putInt(p);
        }
    }

    /** Writes the header of the data container that follows the command; the payload is written after it. */
    protected void encodeDataHeader(ByteBuffer b, int payloadLength) {
        b.putInt(HEADER_SIZE + payloadLength);
        b.putShort((short) 2);
        b.putShort((short) operationCode);
        b.putInt(transactionId);
    }
}
