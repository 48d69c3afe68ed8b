package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.nikon;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.NikonCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Nikon GetLiveViewImage (0x9203): the data is a model-dependent header followed by a JPEG frame,
 * which is put into the given LiveViewData and handed to the camera as it is decoded.
 */
public class NikonGetLiveViewImageCommand extends Command {

    private final NikonCamera nikonCamera;
    private final LiveViewData data;

    public NikonGetLiveViewImageCommand(NikonCamera camera, LiveViewData data) {
        super(camera);
        this.nikonCamera = camera;
        this.data = data == null ? new LiveViewData() : data;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void reset() {
        super.reset();
        data.jpeg = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x9203);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        byte[] a = b.array();
        // the frame starts at the JPEG start-of-image marker FF D8 after the header
        for (int i = HEADER_SIZE; i < length - 1; ++i) {
            if ((a[i] & 0xFF) == 0xFF && (a[i + 1] & 0xFF) == 0xD8) {
                data.jpeg = Arrays.copyOfRange(a, i, length);
                data.bitmap = BitmapFactory.decodeByteArray(data.jpeg, 0, data.jpeg.length);
                if (data.bitmap != null) {
                    data.width = data.bitmap.getWidth();
                    data.height = data.bitmap.getHeight();
                }
                nikonCamera.onLiveViewReceived(data);
                return;
            }
        }
    }
}
