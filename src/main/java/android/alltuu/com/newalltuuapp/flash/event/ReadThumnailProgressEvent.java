/*
 * Immutable pair of counts reporting how far thumbnail reading has come.
 */
package android.alltuu.com.newalltuuapp.flash.event;

/** Thumbnail reading progress: current of total. */
public class ReadThumnailProgressEvent {

    private int current;
    /**
     * Nothing ties current to total, so zero or current above total pass through as given.
     */
    private int total;

    public ReadThumnailProgressEvent(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
