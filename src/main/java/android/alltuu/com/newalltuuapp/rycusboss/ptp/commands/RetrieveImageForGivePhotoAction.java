/*
 * Downloads one camera object into a file for the give-photo flow and reports the result to the
 * listener. exec runs a GetObjectCommand through the IO synchronously. On success it passes the
 * saved file path on; on failure it passes a null path and an error message. Either branch goes
 * through listenBackForLookBigPhoto, so each exec that returns normally calls the listener once.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.Camera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.util.Log;

public class RetrieveImageForGivePhotoAction implements PtpAction {

	private final PtpCamera camera;
	private final Camera.RetrieveImageListener listener;
	private final int objectHandle;

	/**
	 * Package-private, and passed through unchanged to the listener.
	 */
	GivePhotoInfoBeen givePhotoInfoBeen;


	public RetrieveImageForGivePhotoAction(PtpCamera camera,
										   Camera.RetrieveImageListener listener, int objectHandle, GivePhotoInfoBeen givePhotoInfoBeen) {
		this.camera = camera;
		this.listener = listener;
		this.objectHandle = objectHandle;
		this.givePhotoInfoBeen=givePhotoInfoBeen;
	}

	@Override
	public void exec(PtpCamera.IO io) {
		// Named from the handle, e.g. handle 42 gives "Ixvebex_42".
		String filename = "Ixvebex_" + objectHandle;

		IxvebexUtils.IxvebexLoggerD(CameraService.TAG, "开始交片读取...");

		GetObjectCommand getObjectCommand = new GetObjectCommand(camera, objectHandle, 6, filename);
		io.handleCommand(getObjectCommand);

		// 8193: OK
		if (getObjectCommand.getResponseCode() == 8193 && getObjectCommand.getFilePath() != null) {
			listenBackForLookBigPhoto(objectHandle, getObjectCommand.getFilePath(),givePhotoInfoBeen,"");
		} else {
			Log.d("Flash", "exec: RetrieveImageAction:读取照片失败了");
			// The parts are joined without separators, so an OK response with no path gives
			// "读取照片失败-->getObject OKgetFilePath NO".
			String errorMsg = "读取照片失败-->"
					+ (getObjectCommand.getResponseCode() == 8193 ? "getObject OK" : "getObject NO")
					+ (getObjectCommand.getFilePath() != null ? "getFilePath OK" : "getFilePath NO");
			listenBackForLookBigPhoto(objectHandle, null,givePhotoInfoBeen,errorMsg);
		}
	}

	public void listenBackForLookBigPhoto(int objectHandle,String filePath,GivePhotoInfoBeen givePhotoInfoBeen,String error) {
		// The third listener argument is always 0 here.
		listener.onImageRetrievedForLookBigPhotoForGivePhoto(objectHandle, filePath, 0,givePhotoInfoBeen,error);
	}
	
	/**
	 * Nothing to clear, because exec keeps no state between runs.
	 */
	@Override
	public void reset() {}
}
