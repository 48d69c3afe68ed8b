/*
 * Opens a PTP session with a Sony camera and runs its setup sequence, sending each command only
 * when the previous one answered 0x2001 (PTP OK). The order is OpenSession, GetDeviceInfo, PC
 * mode, extended event info, ext device info, queueing the event check, a second PC mode command
 * and ext device info again. Only when every step succeeds does camera.onSessionOpened run. A
 * failing step reports through onPtpError and shows a short toast saying the Sony camera failed to
 * open.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.SonyCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetDeviceInfoCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.OpenSessionCommand;

import com.blankj.utilcode.util.ToastUtils;

public class SonyOpenSessionAction implements PtpAction {

    final SonyCamera camera;

    public SonyOpenSessionAction(SonyCamera camera) {
        this.camera = camera;
    }


    @Override
    public void exec(PtpCamera.IO io) {
        Command cmd;

        cmd = new OpenSessionCommand(camera);
        io.handleCommand(cmd);
        // Each nested level tests the response of the command just sent, since cmd is reassigned
        // at every step.
        if(cmd.getResponseCode() == 0x2001) {
            cmd = new GetDeviceInfoCommand(camera);
            io.handleCommand(cmd);
            if(cmd.getResponseCode() == 0x2001) {
                cmd = new SonySetPcModeCommand(camera);
                io.handleCommand(cmd);
                if(cmd.getResponseCode() == 0x2001) {
                    cmd = new SonySetExtendedEventInfoCommand(camera);
                    io.handleCommand(cmd);
                    if(cmd.getResponseCode() == 0x2001) {
                        cmd = new SonyGetSDIOGetExtDeviceInfoCommand(camera);
                        io.handleCommand(cmd);
                        if(cmd.getResponseCode() == 0x2001) {
                            // The event check is queued before the second PC mode command and
                            // stays queued even if a later step fails.
                            camera.queueSonyEventCheck();
                            cmd = new SonySetPcModeCommandTwo(camera);
                            io.handleCommand(cmd);
                            if(cmd.getResponseCode() == 0x2001) {
                                cmd = new SonyGetSDIOGetExtDeviceInfoCommand(camera);
                                io.handleCommand(cmd);
                                if(cmd.getResponseCode() == 0x2001) {
                                    // trigger 'connected' event
                                    camera.onSessionOpened();
                                }else{
                                    camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                                    ToastUtils.showShort("索尼相机开启失败");
                                }
                            } else {
                                camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                                ToastUtils.showShort("索尼相机开启失败");
                            }
                        } else {
                            camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                            ToastUtils.showShort("索尼相机开启失败");
                        }
                    } else {
                        camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                        ToastUtils.showShort("索尼相机开启失败");
                    }
                } else {
                    camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                    ToastUtils.showShort("索尼相机开启失败");
                }
            } else {
                camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                ToastUtils.showShort("索尼相机开启失败");
            }
        } else {
            // 0x201E is the PTP Session Already Open response; the session is then treated as
            // opened at once and none of the Sony setup commands are sent.
            if(cmd.getResponseCode() == 0x201E) {
                camera.onSessionOpened();
            } else {
                camera.onPtpError("Couldn't open SONY CAMERA! Open session command failed with error code ");
                ToastUtils.showShort("索尼相机开启失败");
            }
        }
    }

    @Override
    public void reset() {

    }
}
