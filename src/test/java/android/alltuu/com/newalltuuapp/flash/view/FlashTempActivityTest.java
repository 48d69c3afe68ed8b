/*
 * Launching FlashTempActivity directly finishes it at once in both cases checked here. Whether it
 * also opens AlbumFlashUploadOneActivity depends on CameraService.sepId: with the value
 * FlashUploads.start leaves, the photo list is started; with "-2", nothing is started.
 */
package android.alltuu.com.newalltuuapp.flash.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The flash trampoline nothing in the app starts: what it does when an intent starts it. */
@RunWith(stubs.server.StubRunner.class)
public class FlashTempActivityTest {

    @Test
    public void itOpensTheUploadListOverHomeAndOnlyFinishesWhenNoSubAlbumIsChosen() {
        Application app = FlashUploads.start();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // HomeActivity's setup may start activities of its own, so they are cleared here; the
        // next-started check below then sees only what the trampoline launches.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(Robolectric.buildActivity(FlashTempActivity.class).setup().get().isFinishing());
        assertEquals(AlbumFlashUploadOneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The second launch reads this static, so it must be set between the two launches. The
        // order of these steps is what makes the two cases differ.
        CameraService.sepId = "-2";
        assertTrue(Robolectric.buildActivity(FlashTempActivity.class).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
