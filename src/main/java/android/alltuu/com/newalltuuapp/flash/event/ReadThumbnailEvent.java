package android.alltuu.com.newalltuuapp.flash.event;

/** Thumbnail reading: state 102 started, 100 one thumbnail written (file), 101 all done, negative = failed. */
public class ReadThumbnailEvent {

    private int state;
    private String file;

    public ReadThumbnailEvent(int state, String file) {
        this.state = state;
        this.file = file;
    }

    public int getState() {
        return state;
    }

    public String getFile() {
        return file;
    }
}
