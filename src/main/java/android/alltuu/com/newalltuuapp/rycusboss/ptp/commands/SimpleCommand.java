/*
 * Sends any given operation code with its parameter list through Command's shared encoder and
 * looks only at the response code afterwards. Any data the camera returns is not kept.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;

import java.nio.ByteBuffer;

/**
 * An operation with parameters only; its data, if any, is dropped.
 */
public class SimpleCommand extends Command {

    private final int operation;
    private final int[] params;

    public SimpleCommand(PtpCamera camera, int operation, int... params) {
        super(camera);
        this.operation = operation;
        this.params = params;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        // 0x2019 is the response exec treats as busy: the command itself is handed to onDeviceBusy
        // with true. Every other code is left in responseCode.
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true);
        }
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, operation, params);
    }
}
