package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PacketUtil;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;

import com.blankj.utilcode.util.ToastUtils;

import java.nio.ByteBuffer;

/**
 * Sends the Sony event-check command and decodes its reply data into the two static flags on
 * SonyEventAction that steer what that action does next. exec sends the command itself through the
 * IO and reports a busy reply to the camera. decodeData runs on the returned bytes and sets
 * notRequest on every call, while readPhoto is only ever set to true here.
 */
public class SonyCheckEventCommand extends SonyCommand {

  private static final String TAG = "SonyCheckEventCommand";


  public SonyCheckEventCommand(SonyCamera camera) {
    super(camera);
  }

  @Override
  public void exec(final PtpCamera.IO io) {
    IxvebexUtils.IxvebexLoggerD("SonyInfo","SonyCheckEventCommand exec");
    io.handleCommand(this);
    // 8217 = device busy
    if (responseCode == 8217) {
      IxvebexUtils.IxvebexLoggerD("SonyInfo","onDeviceBusy");
      // The busy report passes false here, while the EOS action passes true for the same callback.
      camera.onDeviceBusy(this, false);
    }
    // 8193 = OK
    if (responseCode == 8193) {
      IxvebexUtils.IxvebexLoggerD("SonyInfo","SonyCheckEventCommand done");
    }
  }

  @Override
  public void encodeCommand(final ByteBuffer b) {
    // 37385: event check
    encodeCommand(b, 37385);
  }


  @Override
  protected void decodeData(final ByteBuffer b, final int length) {
    String hasPlayData = PacketUtil.hexDumpToString(b.array(), 0, length);

    IxvebexUtils.IxvebexLoggerD("SonyInfo\u00a0SonyCheckEventCommand","data ---" +
        " > "+hasPlayData);
    // The dump is split on a fixed byte pattern. notRequest becomes false only when the pattern is
    // present and the third space-separated token after it is "01"; in every other case it becomes
    // true.
    String[] hasPlayDataList = hasPlayData.split("00 00 01 21 d2 02 00 01 ");


    if(hasPlayDataList.length > 1){
      String getCode  = hasPlayDataList[1].split(" ")[2];
      if(getCode.equals("01")){
        SonyEventAction.notRequest = false;
      } else {
        SonyEventAction.notRequest = true;
      }
    } else {
      SonyEventAction.notRequest = true;
    }

    // 查找是否更新了照片
    String hasPhotoData = PacketUtil.hexDumpToString(b.array(), 0, length);
    IxvebexUtils.IxvebexLoggerD("SonyInfo\u00a0SonyCheckEventCommand","hasPhotoData ---" +
        " > "+hasPhotoData);
    // The same dump is searched for a second pattern. When the second token after it is "80", a
    // toast is shown and readPhoto is set, and it stays true until SonyEventAction clears it.
    String[] hasPhotoDataList = hasPhotoData.split("15 d2 04 00 00 01 00 00 ");
    if (hasPhotoDataList.length > 1) {
      String code = hasPhotoDataList[1].split(" ")[1];
      IxvebexUtils.IxvebexLoggerD("SonyInfo\u00a0SonyCheckEventCommand","code ---" +
          " > "+code);
      if(code.equals("80")){
        IxvebexUtils.IxvebexLoggerD("SonyInfo\u00a0SonyCheckEventCommand","拍照片啦");
        ToastUtils.showShort("检测到新照片");
        SonyEventAction.readPhoto = true;
      }
    }
  }
}
