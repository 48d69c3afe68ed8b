package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;

import java.nio.ByteBuffer;

/**
 * Sony SDIO GetExtDeviceInfo (0x9202) for protocol version 0xC8: UINT16 version, then the array of
 * the vendor property codes the camera reports.
 */
public class SonyGetSDIOGetExtDeviceInfoCommand extends SonyCommand {

    private int version;
    private int[] propertyCodes = new int[0];

    public SonyGetSDIOGetExtDeviceInfoCommand(SonyCamera camera) {
        super(camera);
    }

    public int getVersion() {
        return version;
    }

    public int[] getPropertyCodes() {
        return propertyCodes;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x9202, 0xC8);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        version = b.getShort() & 0xFFFF;
        propertyCodes = PacketUtil.readU16Array(b);
    }
}
