/*
 * Plain mutable holder: each field has a getter and setter pair, with no validation, no conversion
 * and no required order of calls, so each getter returns exactly what was last set. Numeric
 * primitives start at 0; the strings, originalSize and exifInfos start at null, and first starts
 * at false. Callers must treat those starting values as unset.
 */
package android.alltuu.com.newalltuuapp.givephoto.been;

import java.util.Map;

/**
 * One photo on its way from the camera to the album: the thumbnail and the whole file read from the camera,
 * what the upload clients send with it, and its upload state.
 */
public class UploadPhotoInfoBeen {

    /**
     * The handle is kept as a string here, while GivePhotoInfoBeen keeps it as an int, so it must
     * be converted when passed between them.
     */
    private String handle;
    private String actId;
    private String sepId;
    private String fileName;
    private String filePath;
    private String bigFilePath;
    /**
     * Date, timestamp, rotation and image size are all strings, stored as given without parsing.
     */
    private String captureDate;
    private String timestamp;
    private String rotate;
    private String imageWidth;
    private String imageHeight;
    private String uuid;
    private int photoId;
    private int failCount;
    private int stateCode;
    /**
     * Held as an int, not a boolean; no values are checked here.
     */
    private int isAllowRaw;
    private int rocketMode;
    private int uploadMode;
    /**
     * Boxed, so it stays null when never set; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer originalSize;
    private long currentTime;
    /**
     * fileSize and secondFileSize are separate longs, each 0 until set.
     */
    private long fileSize;
    private long secondFileSize;
    /**
     * The durations are stored as given; no unit is enforced here.
     */
    private long readDuration;
    private long compressDuration;
    /**
     * The setter keeps the caller's map itself, not a copy, so later changes to that map show
     * through getExifInfos.
     */
    private Map<String, Object> exifInfos;
    /**
     * Defaults to false. As a boolean, its getter is isFirst rather than getFirst.
     */
    private boolean first;

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBigFilePath() {
        return bigFilePath;
    }

    public void setBigFilePath(String bigFilePath) {
        this.bigFilePath = bigFilePath;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(String captureDate) {
        this.captureDate = captureDate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getIsAllowRaw() {
        return isAllowRaw;
    }

    public void setIsAllowRaw(int isAllowRaw) {
        this.isAllowRaw = isAllowRaw;
    }

    public int getRocketMode() {
        return rocketMode;
    }

    public void setRocketMode(int rocketMode) {
        this.rocketMode = rocketMode;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public Integer getOriginalSize() {
        // May return null; see the field.
        return originalSize;
    }

    public void setOriginalSize(Integer originalSize) {
        this.originalSize = originalSize;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSecondFileSize() {
        return secondFileSize;
    }

    public void setSecondFileSize(long secondFileSize) {
        this.secondFileSize = secondFileSize;
    }

    public long getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(long readDuration) {
        this.readDuration = readDuration;
    }

    public long getCompressDuration() {
        return compressDuration;
    }

    public void setCompressDuration(long compressDuration) {
        this.compressDuration = compressDuration;
    }

    public Map<String, Object> getExifInfos() {
        return exifInfos;
    }

    public void setExifInfos(Map<String, Object> exifInfos) {
        // Stores the reference as passed; passing null clears the EXIF data.
        this.exifInfos = exifInfos;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

}
