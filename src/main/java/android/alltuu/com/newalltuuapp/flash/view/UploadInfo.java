package android.alltuu.com.newalltuuapp.flash.view;

/**
 * One sub-album of the per-category counts page: how many photos it holds, its id and name.
 */
public class UploadInfo {

    private int count;
    private int id;
    private String name;

    public UploadInfo(int count, int id, String name) {
        this.count = count;
        this.id = id;
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
