package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;

/**
 * Polls a Sony camera for events and pulls images according to the static flags that
 * SonyCheckEventCommand sets while decoding. After an OK event check, notRequest only logs.
 * readPhoto fetches info and then the object for handle -16383; when that succeeds, it clears the
 * flag and fetches handle -16382 the same way. Otherwise only handle -16382 is fetched. The static
 * fields are shared by every instance and by the check command, so their values carry over between
 * exec calls.
 */
public class SonyEventAction implements PtpAction {
    final SonyCamera camera;
    /**
     * Set on each decode of an event-check reply; while true, exec does nothing after the check
     * except log.
     */
    public static boolean notRequest = false;
    /**
     * Set true only by SonyCheckEventCommand and cleared only here after the -16383 download
     * answers OK, so a failed info or download request leaves it set and the next exec retries
     * that handle.
     */
    public static boolean readPhoto = false;
    public static int count = 0;


    public SonyEventAction(final SonyCamera camera) {
        this.camera = camera;
    }

    @Override
    public void exec(final PtpCamera.IO io) {
        SonyCheckEventCommand sonyCheckEventCommand = new SonyCheckEventCommand(camera);
        io.handleCommand(sonyCheckEventCommand);
        // 8193 = OK
        if (sonyCheckEventCommand.getResponseCode() == 8193) {
            // notRequest is tested first, so when both flags are true no image is fetched and
            // readPhoto stays set for a later call.
            if (notRequest) {
                IxvebexUtils.IxvebexLoggerD("SonyInfo", "索尼相机在看回放");
            } else if (readPhoto) {
                // 新探测到有照片了，需要把照片拉过来
                SonyGetObjectInfoCommand sonyGetObjectInfoCommand = new SonyGetObjectInfoCommand(camera, -16383);
                io.handleCommand(sonyGetObjectInfoCommand);
                // 获取照片信息
                if (sonyGetObjectInfoCommand.getResponseCode() == 8193) {
                    SonyGetObjectCommand getObject = new SonyGetObjectCommand(camera, -16383, sonyGetObjectInfoCommand.getObjectInfo());
                    io.handleCommand(getObject);
                    // 读取照片
                    if (getObject.getResponseCode() == 8193) {
                        IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyCheckEventCommand Add 成功");
                        readPhoto = false;
                        // After the -16383 object succeeds, this path goes on to the -16382 handle
                        // with the same steps as the plain branch below, so both handles are
                        // fetched in one call.
                        Command sonyGetObjectInfoCommand2 = new SonyGetObjectInfoCommand(camera, -16382);
                        io.handleCommand(sonyGetObjectInfoCommand2);
                        if (sonyGetObjectInfoCommand2.getResponseCode() == 8193) {
                            // For this handle the download gets null instead of the object info
                            // from the request above.
                            Command sonyGetObjectCommand = new SonyGetObjectCommand(camera, -16382, null);
                            io.handleCommand(sonyGetObjectCommand);
                            if (sonyGetObjectCommand.getResponseCode() == 8193) {
                                IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyCheckEventCommand 成功");
                            } else {
                                IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyGetObjectCommand 失败");
                            }
                        } else {
                            IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyGetObjectInfoCommand 失败");
                        }
                    } else {
                        IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyGetObjectCommand 失败");
                    }
                } else {
                    IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyGetObjectInfoCommand Add 失败");
                }
            } else {
                // 普通一次读取
                Command sonyGetObjectInfoCommand2 = new SonyGetObjectInfoCommand(camera, -16382);
                io.handleCommand(sonyGetObjectInfoCommand2);
                if (sonyGetObjectInfoCommand2.getResponseCode() == 8193) {
                    Command sonyGetObjectCommand = new SonyGetObjectCommand(camera, -16382, null);
                    io.handleCommand(sonyGetObjectCommand);
                    if (sonyGetObjectCommand.getResponseCode() == 8193) {
                        IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyCheckEventCommand 成功");
                    } else {
                        IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyGetObjectCommand SonyObjectHandleNormal 失败");
                    }
                } else {
                    IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyGetObjectInfoCommand SonyObjectHandleNormal 失败");
                }
            }
        } else {
            IxvebexUtils.IxvebexLoggerD("SonyInfo", "SonyCheckEventCommand 失败");
        }
    }


    @Override
    public void reset() {
    }
}
