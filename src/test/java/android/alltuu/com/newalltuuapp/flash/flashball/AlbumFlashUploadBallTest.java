package android.alltuu.com.newalltuuapp.flash.flashball;

import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.ALBUM;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import start.JsSide;

/** The floating upload ball: shown and hidden by the camera service's binder and the JS side, it counts the uploads; a tap opens the photo list. */
@RunWith(stubs.server.StubRunner.class)
public class AlbumFlashUploadBallTest {

    /** A touch at screen x (rawX), y 100, at the ball's own top left corner. */
    private static void drag(View ball, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 100, 0);
        e.offsetLocation(-x, -100);
        ball.dispatchTouchEvent(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBallCountsTheUploadsAndATapOpensThePhotoList() throws Exception {
        FlashUploads.start();
        // the manager keeps its first context for the process: start from none, as a new process does
        ReflectionHelpers.setStaticField(AlbumFlashUploadBallManager.class, "manager", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlbumFlashUploadBallManager.getInstance(home); // as the photo list first asks for it
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class).create();
        try {
            CameraService.FlashUploadBinder binder = (CameraService.FlashUploadBinder) service.get().onBind(new Intent());
            // leaving the photo list shows the ball again
            binder.setBallVisibility(View.VISIBLE);
            AlbumFlashUploadBall ball = null;
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (v instanceof AlbumFlashUploadBall) ball = (AlbumFlashUploadBall) v;
            }
            assertNotNull("the ball is not on screen", ball);
            TextView sum = ball.findViewById(R.id.album_flashupload_ball_sum);

            UploadPhotoInfoBeen photo = FlashUploads.photo(301, "IMG_0301.JPG", 0);
            CameraService.addCurrentUploadList(photo);
            UploadService.addUploadQueue(1, photo);
            await("the ball counts the upload", () -> "1".equals(sum.getText().toString()));
            await("the ball counts it done", () -> CameraService.currentUploadList.isEmpty() && "0".equals(sum.getText().toString()));

            binder.setBallVisibility(View.GONE);
            assertEquals(View.GONE, ball.getVisibility());
            // the JS side's switch shows it again
            new JsSide(home).call("setFlashUploadBallVisible", 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, ball.getVisibility());
            // a drag along one axis moves the ball and opens nothing
            drag(ball, MotionEvent.ACTION_DOWN, 100);
            drag(ball, MotionEvent.ACTION_MOVE, 160);
            drag(ball, MotionEvent.ACTION_UP, 160);
            assertNull(shadowOf(home).getNextStartedActivity());
            ball.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(AlbumFlashUploadOneActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ALBUM, next.getStringExtra("actid"));
        } finally {
            service.destroy();
        }
    }
}
