package android.alltuu.com.newalltuuapp.rycusboss.ptp.model;

import android.graphics.Bitmap;

/**
 * One live-view frame; the same object may be passed again to be filled anew.
 */
public class LiveViewData {

    /** The frame as the camera sent it (JPEG). */
    public byte[] jpeg;
    public Bitmap bitmap;
    public int width;
    public int height;
}
