/*
 * Plain mutable holder with only getters and setters. Fields start at 0 or null until set, and
 * nothing here checks or converts them.
 */
package android.alltuu.com.newalltuuapp.givephoto.been;

/** One photo of an album's to-deliver list: its camera handle, name and the server's capture timestamp. */
public class GivePhotoInfoBeen {

    private int handle;
    private long timestamp;
    private String fileName;
    /**
     * Only stored here; it starts at 0.
     */
    private int failCount;
    /**
     * Width and height are kept as strings and are not parsed here.
     */
    private String width;
    private String height;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

}
