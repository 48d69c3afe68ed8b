/*
 * Asks the camera for the PTP ObjectInfo dataset (operation 0x1008) of one handle and keeps the
 * parsed result for the caller. The handle is fixed at construction, exec runs the request,
 * decodeData parses the reply, and getObjectInfo returns it afterwards.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import java.nio.ByteBuffer;

public class SonyGetObjectInfoCommand extends Command {
    private final String TAG = SonyGetObjectInfoCommand.class.getSimpleName();

    // param
    private final int outObjectHandle;

    // result
    private ObjectInfo inObjectInfo;

    public SonyGetObjectInfoCommand(PtpCamera camera, int objectHandle) {
        super(camera);
        this.outObjectHandle = objectHandle;
    }

    /**
     * Null until a data phase has been decoded, and null again after reset.
     */
    public ObjectInfo getObjectInfo() {
        return inObjectInfo;
    }

    @Override
    public void exec(final PtpCamera.IO io) {
        io.handleCommand(this);
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true);
        }
        if (inObjectInfo!=null){
        }

    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so a reused command never returns the previous object's info.
        inObjectInfo = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1008, outObjectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer b, int dataLen) {
        inObjectInfo = new ObjectInfo(b, dataLen);
        // Only this handle's parsed info is logged.
        if (outObjectHandle == 0xffffc001){
            IxvebexUtils.IxvebexLoggerD("SonyInfo ObjectInfo", inObjectInfo.toString());
        }
    }


}
