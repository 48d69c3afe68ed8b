/*
 * Checks the update dialog that HomeActivity's base screen shows after it asks the backend stub
 * for an update when it resumes. Tests wait for the static BaseActivity.materialDialog to be set,
 * then read its title, text and buttons. setUp clears that static. tearDown puts the backend's
 * floorVersion back to "1.0.0", so the forced-update setting does not carry into other tests.
 */
package android.alltuu.com.newalltuuapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.CameraBackend;
import stubs.server.StubServer;

/** The launcher: the update check its base screen sends on resume, answered by the backend stand-in. */
@RunWith(stubs.server.StubRunner.class)
public class HomeActivityTest {
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");

    @Before
    public void setUp() {
        BaseActivity.materialDialog = null;
    }

    @After
    public void tearDown() {
        backend.setAppField("floorVersion", "\"1.0.0\"");
    }

    static void awaitDialog() throws InterruptedException {
        // Allows up to 500 rounds of a main-looper idle plus a 10 ms sleep, about five seconds.
        // The sleep gives the update request, answered off the main thread, time to return.
        for (int i = 0; i < 500 && BaseActivity.materialDialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no update dialog", BaseActivity.materialDialog);
    }

    @Test
    public void launcherOffersTheNewerVersionTheBackendAnswers() throws Exception {
        // The call count is taken first so only calls made by this launch are searched.
        int before = backend.calls.size();
        Robolectric.buildActivity(HomeActivity.class).setup();
        awaitDialog();
        assertTrue(backend.calls.subList(before, backend.calls.size()).contains("POST /rest/v3/app/update/ 100"));
        assertEquals("版本更新", BaseActivity.materialDialog.getTitleView().getText().toString());
        assertTrue(BaseActivity.materialDialog.getContentView().getText().toString().contains("1.2.0版本更新"));
        // a newer middle version only offers the update: it can be turned down
        assertEquals("取消", BaseActivity.materialDialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
    }

    @Test
    public void aFloorVersionAboveTheInstalledOneForcesTheUpdate() throws Exception {
        // Raising the floor above the installed version must turn the offer into a forced update.
        backend.setAppField("floorVersion", "\"1.1.0\"");
        Robolectric.buildActivity(HomeActivity.class).setup();
        awaitDialog();
        // In forced mode the cancel button is hidden.
        assertFalse(BaseActivity.materialDialog.getActionButton(DialogAction.NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        // A back press must not dismiss a forced update dialog.
        BaseActivity.materialDialog.onBackPressed();
        assertTrue(BaseActivity.materialDialog.isShowing());
    }
}
