/*
 * Downloads one object by handle and writes its bytes to a named file while the data container is
 * decoded; a busy camera makes it run again from the queue.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands;

import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * GetObject (0x1009): stores the object's bytes as they come in IxvebexFilePath.FLASH_DOWNLAOD_PAHT +
 * fileName; getFilePath() is null until that file is written.
 */
public class GetObjectCommand extends Command {

    private final int objectHandle;
    /** The caller's tag for the read, logged with it. */
    private final int mode;
    private final String fileName;
    private String filePath;

    public GetObjectCommand(PtpCamera camera, int objectHandle, int mode, String fileName) {
        super(camera);
        this.objectHandle = objectHandle;
        this.mode = mode;
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
        // The rerun writes the same file name again, replacing what an earlier run left.
        if (responseCode == 0x2019) {
            camera.onDeviceBusy(this, true);
        }
    }

    @Override
    public void reset() {
        super.reset();
        filePath = null;
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, 0x1009, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer b, int length) {
        File dir = new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
        // The result of mkdirs is not checked; if the folder is missing, FileOutputStream throws,
        // the error is logged and filePath stays null.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes straight from the array, skipping the 12-byte header; e.g. a 1036-byte
            // container writes 1024 bytes, and an existing file is overwritten.
            out.write(b.array(), HEADER_SIZE, length - HEADER_SIZE);
            filePath = file.getAbsolutePath();
            Log.d(TAG, "GetObject " + objectHandle + " (mode " + mode + ") -> " + filePath);
        } catch (IOException e) {
            Log.e(TAG, "GetObject " + objectHandle + ": " + e);
        }
    }
}
