/*
 * Checks that the status report service, started with the same intent the app's start gave it,
 * sends the backend the uploading and failed counts, the upload state, the album and sub-album,
 * and the signed-in user. FlashUploads.start supplies the captured intent and the cleared shared
 * state, which the test then fills before creating the service.
 */
package android.alltuu.com.newalltuuapp.flash.flashinfo;

import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.ALBUM;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.SEP;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

import stubs.server.CameraBackend;
import stubs.server.StubServer;

/** The status report the app's start starts: the upload counts and state reach the backend (first 2 s in). */
@RunWith(stubs.server.StubRunner.class)
public class IxvebexInfoServiceTest {
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");

    @Test
    public void reportsUploadingAndFailedCountsWithTheCameraState() throws Exception {
        FlashUploads.start();
        // start records the intent of the last IxvebexInfoService start it found among the started
        // services.
        assertNotNull("the app's start did not start IxvebexInfoService", FlashUploads.infoStart);
        // Two uploading photos, one failed and usbState 1 set the values the report must carry.
        CameraService.currentUploadList.add(new UploadPhotoInfoBeen());
        CameraService.currentUploadList.add(new UploadPhotoInfoBeen());
        CameraService.uploadFailedList.add(new UploadPhotoInfoBeen());
        CameraService.usbState = 1;
        // Reports already received are counted so the wait below ignores them.
        int before = backend.states.size();
        Robolectric.buildService(IxvebexInfoService.class, FlashUploads.infoStart).create();
        await("status report", () -> backend.states.size() > before);
        Map<String, String> report = backend.states.get(backend.states.size() - 1);
        // Two uploading, one failed, and an upload state of 2 expected with usbState 1.
        assertEquals("2/1/2", report.get("uploadingCount") + "/" + report.get("uploadFailCount") + "/" + report.get("uploadState"));
        assertEquals(ALBUM + "/" + SEP, report.get("albumIdN") + "/" + report.get("sepId"));
        // The expected user is the backend seed user whose token FlashUploads signs in with.
        assertEquals("501", report.get("user"));
    }
}
