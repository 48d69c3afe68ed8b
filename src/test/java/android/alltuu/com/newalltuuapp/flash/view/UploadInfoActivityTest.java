/*
 * Adds two photos to sub-album 8812 of the shared test album in the backend, one confirmed and one
 * not, then opens UploadInfoActivity. Each sub-album row's text is compared with a count the test
 * takes from the same backend map, so the expectation follows whatever the backend already holds.
 * Tapping back must start the photo list for the album and CameraService.sepId, and this page must
 * finish.
 */
package android.alltuu.com.newalltuuapp.flash.view;

import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.ALBUM;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.CameraBackend;
import stubs.server.StubServer;

/** The counts page (from the photo list): each sub-album's confirmed uploads, as the backend counts them. */
@RunWith(stubs.server.StubRunner.class)
public class UploadInfoActivityTest {
    /**
     * This is the handler of the shared stub server. Its photos map is what the activity's
     * requests read, so entries put here show up on screen.
     */
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");

    /**
     * Counts photos that are confirmed (sure), in ALBUM and in the given sub-album; unconfirmed
     * photos and other albums are skipped. The seeded pair adds exactly 1 to the count for "8812",
     * because only the i == 0 photo is sure.
     */
    private int confirmed(String sep) {
        int n = 0;
        for (CameraBackend.Photo p : backend.photos.values()) if (p.sure && ALBUM.equals(p.actId) && sep.equals(p.sepId)) n++;
        return n;
    }

    @Test
    public void showsEachSubAlbumsCountAndLeadsBackToThePhotoList() throws Exception {
        Application app = FlashUploads.start();
        // The back intent is expected to carry this value as sepid, and the 8812 row is the one
        // expected to show textView4.
        CameraService.sepId = "8812";
        for (int i = 0; i < 2; i++) { // a confirmed photo in 终点 and one never confirmed
            CameraBackend.Photo p = new CameraBackend.Photo();
            // The id is derived from the map's size so each put gets a new key. With 5 photos
            // already present, the first gets 60005; the map then holds 6, so the second gets
            // 60006.
            p.id = 60000 + backend.photos.size();
            p.actId = ALBUM;
            p.sepId = "8812";
            p.sure = i == 0;
            backend.photos.put(p.id, p);
        }
        UploadInfoActivity screen = Robolectric.buildActivity(UploadInfoActivity.class).setup().get();
        RecyclerView seps = screen.findViewById(R.id.sep_list);
        // The counts arrive asynchronously, so the test polls until the adapter holds three rows
        // rather than asserting at once.
        await("counts", () -> seps.getAdapter().getItemCount() == 3);
        assertEquals("春季校园马拉松", ((TextView) screen.findViewById(R.id.album_name)).getText().toString());
        // The decor view is measured and laid out at 1080x1920 so the RecyclerView binds its view
        // holders. Without a layout pass, findViewHolderForAdapterPosition has nothing to return.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View end = seps.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("终点", ((TextView) end.findViewById(R.id.textView2)).getText().toString());
        // The expected text is built from the backend count rather than a fixed number. Confirmed
        // photos already present in 8812 therefore don't break the check.
        assertEquals("已上传" + confirmed("8812") + "张", ((TextView) end.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.VISIBLE, end.findViewById(R.id.textView4).getVisibility());
        View start = seps.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已上传" + confirmed("8811") + "张", ((TextView) start.findViewById(R.id.textView3)).getText().toString());
        // Of the two rows checked, only 8812's shows textView4; the 8811 row at position 0 has it
        // GONE.
        assertEquals(View.GONE, start.findViewById(R.id.textView4).getVisibility());

        // Back leads forward to the photo list, carrying the album and sub-album as extras, and
        // finishes this page.
        screen.findViewById(R.id.back).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumFlashUploadOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ALBUM, next.getStringExtra("actid"));
        assertEquals("8812", next.getStringExtra("sepid"));
        assertTrue(screen.isFinishing());
    }
}
