/*
 * Drives AlbumFlashUploadOneActivity end to end against the stub backend, the object store stub
 * and a CameraStub plugged into CameraService through FlashUploads. open sets the upload mode,
 * makes a card with the given number of photos, plugs the camera in and waits until the list holds
 * them all. Each test then checks every finished upload twice: its confirmation flag on the
 * backend and its stored object in the bucket. unplug takes the screen down first and then
 * releases the service and camera.
 */
package android.alltuu.com.newalltuuapp.flash.view.photolist;

import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.ALBUM;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.SEP;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import stubs.server.CameraBackend;
import stubs.server.CameraStub;
import stubs.server.OssStub;
import stubs.server.StubServer;

/** Uploads chosen on the USB photo list: all photos not uploaded; in auto mode a new shot, then hidden and shown. */
@RunWith(stubs.server.StubRunner.class)
public class FlashAutoUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Both handlers come from the server that StubServer.start returns. The tests read them to see
     * what the app actually sent.
     */
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");
    private final OssStub oss = StubServer.start().handler("OssStub");
    /**
     * camera, service and screen are set only by open and released in unplug, so every test must
     * call open before anything else.
     */
    private CameraStub camera;
    private ServiceController<CameraService> service;
    private ActivityController<AlbumFlashUploadOneActivity> screen;

    @After
    public void unplug() throws Exception {
        // The activity goes through pause, stop and destroy before FlashUploads.unplug releases
        // the service and camera.
        screen.pause().stop().destroy();
        FlashUploads.unplug(service, camera);
    }

    /**
     * Lays the list out 4000 pixels tall so more rows get bound, then returns the row whose
     * item_name equals name. Rows without an item_name view are passed over. If no row matches, an
     * AssertionError is thrown.
     */
    private View row(AlbumFlashUploadOneActivity list, String name) {
        list.photoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.photoList.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.photoList.getAdapter().getItemCount(); i++) {
            View item = list.photoList.findViewHolderForAdapterPosition(i).itemView;
            TextView itemName = item.findViewById(R.id.item_name);
            if (itemName != null && name.equals(itemName.getText().toString())) return item;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the label of the row's action button; the auto test watches it flip between "隐藏" and
     * "显示".
     */
    private static String button(View row) {
        return ((TextView) row.findViewById(R.id.item_btn)).getText().toString();
    }

    /** The photo list of the album in this upload mode, over a camera with count photos. */
    private File open(int uploadMode, int count) throws Exception {
        Application app = FlashUploads.start();
        File card = CameraStub.makePhotos(tmp.newFolder("card"), count);
        camera = new CameraStub(card, "canon");
        // Set before plugIn so the service starts in this mode. The upload-all test uses 0 and the
        // new-shot test uses 1.
        CameraService.uploadMode = uploadMode;
        service = FlashUploads.plugIn(camera);
        screen = Robolectric.buildActivity(AlbumFlashUploadOneActivity.class, new Intent(app, AlbumFlashUploadOneActivity.class)
                .putExtra("actid", ALBUM).putExtra("sepid", SEP).putExtra("isNewOssPath", 0)).setup();
        AlbumFlashUploadOneActivity list = screen.get();
        // The list loads asynchronously. It counts as ready only when photoFileList holds all
        // count photos and the loading dialog is closed.
        await("photos listed", () -> list.photoFileList.size() == count && !list.loadingDialog.isShowing());
        return card;
    }

    @Test
    public void uploadAllSendsEveryPhotoNotUploadedYet() throws Exception {
        open(0, 2);
        AlbumFlashUploadOneActivity list = screen.get();
        // Opens the filter popup and picks item 2, the not-uploaded filter, the same position
        // FlashPhotoListTest uses for that filter.
        list.choosePhotoLayout.performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
        list.uploadAllBtn.performClick();
        // The card has two photos and none was uploaded before, so two finished entries mean every
        // photo was sent.
        await("all uploaded", () -> CameraService.uploadFinishedList.size() == 2);
        for (FlashUploadBeen done : CameraService.uploadFinishedList) {
            assertTrue(backend.photos.get(done.getPhotoId()).sure);
            // Objects are keyed "ACT" + album + "/" + photo id + ".jpg" in the storage bucket;
            // photo 42 would be "ACT" + ALBUM + "/42.jpg".
            assertNotNull(oss.object(API.getStorageBucket(), "ACT" + ALBUM + "/" + done.getPhotoId() + ".jpg"));
        }
        // With everything uploaded, the not-uploaded filter has nothing left, so its counter reads
        // "(0)".
        assertEquals("(0)", list.choosePhotoNumtext.getText().toString());
    }

    @Test
    public void aNewShotIsUploadedInAutoModeAndItsRowHidesAndShowsIt() throws Exception {
        File card = open(1, 2);
        AlbumFlashUploadOneActivity list = screen.get();
        File shot = new File(card, "DSC00009.JPG");
        // Writes a new photo onto the card and announces it, as the camera would for a fresh shot.
        // In mode 1 it is uploaded without any tap.
        CameraStub.writePhoto(shot, 9);
        camera.announce(shot);
        await("new shot uploaded", () -> CameraService.uploadFinishedList.size() == 1);
        int id = CameraService.uploadFinishedList.get(0).getPhotoId();
        CameraBackend.Photo registered = backend.photos.get(id);
        assertTrue(registered.sure);
        File stored = oss.object(API.getStorageBucket(), "ACT" + ALBUM + "/" + id + ".jpg");
        assertNotNull(stored);
        // The md5 registered with the backend must equal the Base64 MD5 of the bytes the object
        // store received, which ties the registration to the stored file.
        assertEquals(BinaryUtil.toBase64String(BinaryUtil.calculateMd5(Files.readAllBytes(stored.toPath()))), registered.md5Str);
        // The new shot joins the two photos listed at open.
        assertEquals(3, list.photoFileList.size());

        // The button label changes only after the list refreshes, so the test waits for it.
        await("row shows it uploaded", () -> button(row(list, "DSC00009.JPG")).equals("隐藏"));
        row(list, "DSC00009.JPG").findViewById(R.id.item_btn).performClick();
        // Each tap toggles the photo's display flag on the backend. The flag and the label update
        // separately, so the wait checks both.
        await("hidden", () -> registered.display == 0 && button(row(list, "DSC00009.JPG")).equals("显示"));
        row(list, "DSC00009.JPG").findViewById(R.id.item_btn).performClick();
        await("shown", () -> registered.display == 1 && button(row(list, "DSC00009.JPG")).equals("隐藏"));
    }
}
