/*
 * Fetches one photo from a Sony camera by running three commands in a fixed order: an event check,
 * an object-info request for the handle, and an object download that is given the info from the
 * step before. Each step runs only if the one before answered 8193. Every path ends in exactly one
 * onImageRetrieved call. On success the shared upload record is filled and the listener gets the
 * file path and quality. On any failure it gets a null path and quality 0.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.Camera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony.SonyCheckEventCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony.SonyGetObjectCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony.SonyGetObjectInfoCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

/**
 * 专门用于索尼照片读取操作的拍照Action
 * 可以设置 UploadPhotoInfoBeen 的信息
 */
public class RetrieveSonyImageAction implements PtpAction {
  private final PtpCamera camera;
  private final int objectHandle;
  private final Camera.RetrieveImageListener listener;
  /**
   * Passed to the listener only on success; every failure path reports 0 instead.
   */
  private int qualty;

  String actId;
  String sepId;

  /**
   * Filled in place on success, so it must be non-null whenever the download can succeed; on
   * failure it is passed back untouched.
   */
  UploadPhotoInfoBeen uploadPhotoInfoBeen;

  public RetrieveSonyImageAction(final PtpCamera camera, final Camera.RetrieveImageListener listener, int objectHandle, int qualty,
                                 String actId, String sepId, UploadPhotoInfoBeen uploadPhotoInfoBeen) {
    this.camera = camera;
    this.listener = listener;
    this.objectHandle = objectHandle;
    this.qualty = qualty;
    this.actId = actId;
    this.sepId = sepId;
    this.uploadPhotoInfoBeen = uploadPhotoInfoBeen;
  }

  @Override
  public void exec(final PtpCamera.IO io) {
    IxvebexUtils.IxvebexLoggerD("SonyInfo","开始普通读取...");
    // The cast requires the camera given to the constructor to be a SonyCamera, otherwise exec
    // throws ClassCastException before any command is sent. Decoding this check's reply also
    // updates the static SonyEventAction flags.
    SonyCheckEventCommand sonyCheckEventCommand = new SonyCheckEventCommand((SonyCamera) camera);
    // 检测一下相机状态
    io.handleCommand(sonyCheckEventCommand);
    // 8193 = OK
    if (sonyCheckEventCommand.getResponseCode() == 8193) {
      SonyGetObjectInfoCommand sonyGetObjectInfoCommand = new SonyGetObjectInfoCommand(camera, objectHandle);
      io.handleCommand(sonyGetObjectInfoCommand);
      // 获取照片信息
      if (sonyGetObjectInfoCommand.getResponseCode() == 8193) {
        // The download takes the object info from the request above, so that request must have
        // answered OK first.
        SonyGetObjectCommand getObject = new SonyGetObjectCommand(camera, objectHandle, sonyGetObjectInfoCommand.getObjectInfo());
        io.handleCommand(getObject);
        // 读取照片
        if (getObject.getResponseCode() == 8193) {
          if (getObject.filePath != null) {
            ObjectInfo objectInfo = sonyGetObjectInfoCommand.getObjectInfo();
            // The capture date is set to the fixed string "0" rather than taken from the object
            // info; size and name come from that info, and the path comes from the download.
            uploadPhotoInfoBeen.setCaptureDate("0");
            uploadPhotoInfoBeen.setOriginalSize(objectInfo.objectCompressedSize);
            uploadPhotoInfoBeen.setFileName(objectInfo.filename);
            uploadPhotoInfoBeen.setFilePath(getObject.filePath);
            // The listener fires with the path on a successful fetch with a non-null path. With a
            // null path, it is called with a null path instead.
            listener.onImageRetrieved(objectHandle, getObject.filePath, 0, qualty, actId, sepId, uploadPhotoInfoBeen);
          } else {
            IxvebexUtils.IxvebexLoggerD("SonyInfo", "exec: RetrieveSonyImageAction:filePath 为空");
            listener.onImageRetrieved(objectHandle, null, 0, 0, actId, sepId, uploadPhotoInfoBeen);
          }
        } else {
          IxvebexUtils.IxvebexLoggerD("SonyInfo", "exec: RetrieveSonyImageAction:读取照片失败了");
          listener.onImageRetrieved(objectHandle, null, 0, 0, actId, sepId, uploadPhotoInfoBeen);
        }
      } else {
        // When the info or event check fails, the listener is called with a null path.
        IxvebexUtils.IxvebexLoggerD("SonyInfo", "exec: RetrieveSonyImageAction:读取照片信息失败了");
        listener.onImageRetrieved(objectHandle, null, 0, 0, actId, sepId, uploadPhotoInfoBeen);
      }
    } else {
      IxvebexUtils.IxvebexLoggerD("SonyInfo", "exec: RetrieveSonyImageAction:sonyCheckEventCommand 失败了");
      listener.onImageRetrieved(objectHandle, null, 0, 0, actId, sepId, uploadPhotoInfoBeen);
    }
  }

  @Override
  public void reset() {
  }
}
