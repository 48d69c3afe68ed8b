/*
 * LitePal record, since it extends DataSupport, describing one photo handled by the flash upload
 * flow. It holds the camera handle, photoId, capture date, actId, sepId, a hidden flag, the file
 * name and the isSonyA7M3 flag. isEqual matches a record to an UploadPhotoInfoBeen by actId,
 * handle and capture date only.
 */
package android.alltuu.com.newalltuuapp.flash.been;

import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;

import org.litepal.crud.DataSupport;

public class FlashUploadBeen extends DataSupport {
    private int handle, photoId;
    private String captureDate, actId, sepId;
    private boolean isHide;
    private String fileName;
    private boolean isSonyA7M3;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getSepId() {
        return sepId;
    }

    public void setSepId(String sepId) {
        this.sepId = sepId;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSonyA7M3() {
        return isSonyA7M3;
    }

    public void setSonyA7M3(boolean sonyA7M3) {
        isSonyA7M3 = sonyA7M3;
    }

    @Override
    public String toString() {
        return "FlashUploadBeen{" +
                "handle=" + handle +
                ", captureDate='" + captureDate + '\'' +
                ", actId='" + actId + '\'' +
                ", sepId='" + sepId + '\'' +
                ", isHide=" + isHide +
                ", photoId=" + photoId +
                ", fileName='" + fileName + '\'' +
                ", isSonyA7M3=" + isSonyA7M3 +
                '}';
    }

    /**
     * Compares handle as decimal text, so handle 12 matches only "12". It throws
     * NullPointerException when this record's actId or captureDate is null, while nulls on the
     * other bean just give false. photoId, sepId, fileName and the flags are ignored.
     */
    public boolean isEqual(UploadPhotoInfoBeen uploadPhotoInfoBeen) {
        return actId.equals(uploadPhotoInfoBeen.getActId())
                && ("" + handle).equals(uploadPhotoInfoBeen.getHandle())
                && captureDate.equals(uploadPhotoInfoBeen.getCaptureDate());
    }
}
