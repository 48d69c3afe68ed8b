/*
 * Carries one whole photo read from the camera as a handle, a local file path, an orientation
 * value and a give-photo bean. All four are set once by the constructor and only read back through
 * the getters.
 */
package android.alltuu.com.newalltuuapp.flash.event;

import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;

/** A whole photo read from the camera: for the big view, or for give-photo with its bean. */
public class ReadBigPhotoEvent {

    private int handle;
    private String filePath;
    private int orientation;
    /**
     * Stored as given with no null check, so a reader of a big-view event must cope with a null
     * bean.
     */
    private GivePhotoInfoBeen givePhotoInfoBeen;

    public ReadBigPhotoEvent(int handle, String filePath, int orientation, GivePhotoInfoBeen givePhotoInfoBeen) {
        this.handle = handle;
        this.filePath = filePath;
        this.orientation = orientation;
        this.givePhotoInfoBeen = givePhotoInfoBeen;
    }

    public int getHandle() {
        return handle;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getOrientation() {
        return orientation;
    }

    public GivePhotoInfoBeen getGivePhotoInfoBeen() {
        return givePhotoInfoBeen;
    }
}
