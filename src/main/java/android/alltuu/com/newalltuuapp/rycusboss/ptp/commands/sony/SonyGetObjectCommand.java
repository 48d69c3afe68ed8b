/*
 * Downloads one object from a Sony camera over PTP and, for one special handle, saves it as a
 * photo, makes a compressed copy and announces both over EventBus. The command encodes a GetObject
 * (0x1009) request for the handle given at construction. When the camera's data phase arrives,
 * decodeData writes the payload to the download folder, compresses it into the thumbnail folder
 * and posts a SonyHasPhotoEvent. The caller must supply the ObjectInfo beforehand, because its
 * filename and compressed size name the files and fill the event.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.sony;

import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.utils.IxvebexUtils;
import android.alltuu.com.newalltuuapp.flash.event.SonyHasPhotoEvent;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpCamera;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.Command;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileResult;
import com.zxy.tiny.core.CompressKit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class SonyGetObjectCommand extends Command {

    private static final String TAG = SonyGetObjectCommand.class.getSimpleName();

    private final int objectHandle;

    /**
     * Must be non-null and carry a filename before decodeData runs for the special handle.
     */
    public ObjectInfo objectInfo;
    /**
     * Absolute path of the saved photo, or null until a write has succeeded.
     */
    public String filePath;


    public SonyGetObjectCommand(PtpCamera camera, int objectHandle, ObjectInfo mObjectInfo) {
        super(camera);
        this.objectHandle = objectHandle;
        objectInfo = mObjectInfo;
    }


    @Override
    public void exec(PtpCamera.IO io) {
        // handleCommand sends the request and feeds any data phase to decodeData; 0x2019 is the
        // PTP Device Busy response, which is passed on to camera.onDeviceBusy.
        io.handleCommand(this);
        if(responseCode == 0x2019)
            camera.onDeviceBusy(this, true);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        // 0x1009 is the PTP GetObject operation, with the handle as its single parameter.
        encodeCommand(b, 0x1009, objectHandle);
    }

    @Override
    protected void decodeData(ByteBuffer b, int dataLen) {

        IxvebexUtils.IxvebexLoggerD("SonyInfo","SonyGetObjectCommand decodeData");
        // Only this handle is saved; data arriving for any other handle is dropped.
        if (objectHandle == 0xffffc001) {  //读取照片时候拿到
            filePath = null;
            // The id is the digits of the base name, e.g. "DSC01234.JPG" gives "DSC01234", then
            // "01234", then 1234; the base name must hold at least one digit or parseInt throws
            // NumberFormatException.
            String[] splitName = objectInfo.filename.split("\\.");
            String fileName = splitName[0];
            String regEx = "[^0-9]";
            Pattern compile = Pattern.compile(regEx);
            Matcher matcher = compile.matcher(fileName);
            int handleId = Integer.parseInt(matcher.replaceAll("").trim());
            IxvebexUtils.IxvebexLoggerD("SonyInfo","SonyGetObjectCommand handle-->" + handleId);

            String photoName = new File(objectInfo.filename).getName();
            // With the example above the file is named "1234~~0~~DSC01234.JPG", and the compressed
            // copy reuses that same name in the thumbnail folder.
            File photofile = new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT + handleId + "~~0~~" + photoName);
            File FLASH_DOWNLAOD_PAHT = new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT);
            // mkdir creates only the last folder level, so the parent folders must already exist.
            if (!FLASH_DOWNLAOD_PAHT.exists() || !FLASH_DOWNLAOD_PAHT.isDirectory()){
                FLASH_DOWNLAOD_PAHT.mkdir();
            }
            File TEMP_FLASH_THUMBNAIL_PATH = new File(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH);
            if (!TEMP_FLASH_THUMBNAIL_PATH.exists() || !TEMP_FLASH_THUMBNAIL_PATH.isDirectory()){
                TEMP_FLASH_THUMBNAIL_PATH.mkdir();
            }
            try (FileOutputStream fos = new FileOutputStream(photofile);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {


                /*
                把传来的文件从二进制转成照片文件保存
                 */

                bos.write(b.array(), HEADER_SIZE, dataLen - HEADER_SIZE);
                bos.flush();

                // The payload starts after the HEADER_SIZE container header, so dataLen minus
                // HEADER_SIZE bytes are written, and filePath is set only after the write and
                // flush succeed.
                filePath = photofile.getAbsolutePath();

                IxvebexUtils.IxvebexLoggerD("SonyInfo","exec: RetrieveSonyImageAction:读取照片成功了");
                String compressPhotoPath;
                // This is a static setting, so it applies to every later compression in the
                // process, not just this one.
                CompressKit.DEFAULT_MAX_COMPRESS_SIZE = 100 ;
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.outfile = IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH+handleId+"~~0~~"+photoName;

                FileResult result = Tiny.getInstance().source(filePath).asFile().withOptions(options).compressSync();
                // On failure the original file stands in for the compressed one, so the event
                // always carries a readable path.
                if (result.success){
                    compressPhotoPath = result.outfile ;
                    IxvebexUtils.IxvebexLoggerD("SonyInfo","exec: RetrieveSonyImageAction:压缩成功" );

                }else {
                    compressPhotoPath = filePath;
                    IxvebexUtils.IxvebexLoggerD("SonyInfo","exec: RetrieveSonyImageAction:压缩失败" );
                }

                EventBus.getDefault().post(new SonyHasPhotoEvent(filePath,compressPhotoPath,objectInfo.filename,objectInfo.objectCompressedSize,handleId));

            } catch (IOException e) {
                // Nothing is posted on this path, and filePath stays null when the write itself
                // failed.
                IxvebexUtils.IxvebexLoggerD("SonyInfo","SonyGetObjectCommand IOException");  //读取照片失败
                e.printStackTrace();
            }

        }
    }
}
