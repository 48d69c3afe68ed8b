/*
 * Asks the camera for its storage IDs and keeps them for getStorageIds. Nikon cameras that support
 * the vendor operation use it, and all others use the standard one. Each decoded ID whose last
 * byte from PacketUtil.intToByteArray is zero is replaced by -1.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.NikonCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

public class GetStorageIdsCommand extends Command {

	private int[] storageIds;

	public int[] getStorageIds() {
		// Never returns null, so callers get an empty array before decoding.
		return (storageIds == null) ? new int[0] : storageIds;
	}

	
	public GetStorageIdsCommand(PtpCamera camera) {
		super(camera);
	}

	
	@Override
	public void exec(PtpCamera.IO io) {
		io.handleCommand(this);
	}
	
	
	@Override
	public void encodeCommand(ByteBuffer b) {
		// 1200: Nikon vendor id; 37385: Nikon vendor storage-ids operation, 4100: GetStorageIDs
		if (camera.getVendorId().intValue() == 1200 &&
				((NikonCamera) camera).hasSupportForOperation(37385)){
			super.encodeCommand(b, 37385);
		}
		else{
			super.encodeCommand(b, 4100);
		}
	}
	

	@Override
	protected void decodeData(ByteBuffer b, int length) {
		storageIds = PacketUtil.readU32Array(b);

		// Ids whose last byte is zero are marked as invalid (-1)
		if (storageIds.length == 0) {
			storageIds = new int[0];
		} else {
			for (int i=0 ; i<storageIds.length ; i++) {
				byte[] bx = PacketUtil.intToByteArray(storageIds[i]);
				// Logs the four bytes of each id as a hexdump.
				PacketUtil.logHexdump(TAG, bx, 4);
				if (bx[bx.length - 1] == 0) {
					// Callers see -1 for such slots instead of the raw id.
					storageIds[i] = -1; 
				}
			}
		}
	}
}
