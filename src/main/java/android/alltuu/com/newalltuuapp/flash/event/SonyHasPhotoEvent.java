/*
 * Event describing a finished capture: file path, thumbnail path (tumbPath), file name, original
 * size in a long, and the camera handle. All fields are set by the constructor and can be replaced
 * through setters.
 */
package android.alltuu.com.newalltuuapp.flash.event;

public class SonyHasPhotoEvent {
    //拍照完成 之后的通知
    String filePath, tumbPath, fileName;
    long originalSize;
    int handle;

    public String getTumbPath() {
        return tumbPath;
    }

    public void setTumbPath(String tumbPath) {
        this.tumbPath = tumbPath;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public long getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(long originalSize) {
        this.originalSize = originalSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The first three parameters are all Strings, so passing them in the wrong order still
     * compiles and silently mislabels the paths.
     */
    public SonyHasPhotoEvent(String filePath, String tumbPath, String fileName, long originalSize, int handle) {
        this.filePath = filePath;
        this.tumbPath = tumbPath;
        this.fileName = fileName;
        this.originalSize = originalSize;
        this.handle = handle;
    }
}
