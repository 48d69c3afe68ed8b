/*
 * Drives the upload-list screen, AlbumFlashUploadTwoActivity, under Robolectric against the
 * camera, backend and object-storage stubs. Each test first fills the static lists and queues of
 * CameraService and UploadService, then opens the screen. It lays the window out at a fixed size
 * so the RecyclerView binds its rows, reads row texts or clicks row buttons, and checks how the
 * shared queues change. The CameraService.freeze and UploadService.idle flags hold the background
 * worker so the list can be inspected before the worker empties it. A test then waits with
 * FlashUploads.await until the lists drain.
 */
package android.alltuu.com.newalltuuapp.flash.view.uploadlist;

import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.ALBUM;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubs.server.CameraBackend;
import stubs.server.CameraStub;
import stubs.server.OssStub;
import stubs.server.StubServer;

/** The upload list (from the photo list): the uploading tab follows the worker, the failure tab retries. */
@RunWith(stubs.server.StubRunner.class)
public class UploadListTest {
    /**
     * The backend stub's photo records are read at the end of a test to check how many photos were
     * registered and in what order.
     */
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");
    /**
     * Calling refuse or accept on a key makes later puts to that key fail or succeed until the
     * other call is made.
     */
    private final OssStub oss = StubServer.start().handler("OssStub");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open(); the list and row helpers below look views up in this activity, so open() must
     * run before them.
     */
    private AlbumFlashUploadTwoActivity screen;

    @Before
    public void setUp() {
        FlashUploads.start();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the layout pass that
        // follows is what makes the rows exist.
        screen = Robolectric.buildActivity(AlbumFlashUploadTwoActivity.class).setup().get();
        layout();
    }

    private RecyclerView list(int id) {
        RecyclerView list = screen.findViewById(id);
        // A wrong id fails here with a clear assertion rather than as a null pointer at the first
        // row lookup.
        assertNotNull(list);
        return list;
    }

    private void layout() {
        // Idling the main looper first runs any adapter updates that were posted. The measure and
        // layout at 1080x1920 then create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private String row(RecyclerView list, int position, int id) {
        // Lays out again before each read, so a row whose data just changed is rebound before its
        // text is taken. The position must fit on screen or the holder lookup gives null.
        layout();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static UploadPhotoInfoBeen queued(int handle) throws Exception {
        // The handle also builds the file name: for example, 201 gives "IMG_0201.JPG".
        UploadPhotoInfoBeen photo = FlashUploads.photo(handle, "IMG_0" + handle + ".JPG", 0);
        // The photo is added both as a row of the current upload list and as an entry in the
        // upload queue, so the worker can upload it.
        CameraService.addCurrentUploadList(photo);
        UploadService.addUploadQueue(1, photo);
        return photo;
    }

    @Test
    public void theUploadingTabFollowsTheWorkerAndUploadFirstJumpsTheQueue() throws Exception {
        CameraService.freeze = true; // the worker waits while the list is opened
        UploadService.idle = false; // and while an upload runs: until the camera's photo below is read
        // Created in this order, the three photos take rows 0 to 2, so the camera photo added next
        // lands in row 3.
        UploadPhotoInfoBeen first = queued(201), second = queued(202), third = queued(203);
        // still to be read from the camera (plugged in after the clicks)
        UploadPhotoInfoBeen waiting = FlashUploads.photo(1, "DSC00001.JPG", 0);
        CameraService.addCurrentUploadList(waiting);
        CameraService.addDownloadQueue(1, waiting);
        open();
        RecyclerView list = list(R.id.upload_success_list);
        // The four rows are the three queued photos plus the one still to be read from the camera.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("IMG_0203.JPG", row(list, 2, R.id.item_name));
        assertEquals("等待上传", row(list, 2, R.id.upload_state));

        // The row button moves that photo to the head of the upload queue and changes its state
        // text; both are checked at once, before any background work.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.button).performClick();
        assertSame(third, UploadService.uploadQueue.get(0));
        assertEquals("优先上传中", row(list, 2, R.id.upload_state));
        // For a photo not yet read, the same button puts it at the head of the camera's download
        // queue instead.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.button).performClick();
        assertSame(waiting, CameraService.downloadQueue.get(0));

        // once read, the photo chosen first goes ahead of those queued; rows leave the list as they finish
        CameraStub camera = new CameraStub(CameraStub.makePhotos(tmp.newFolder("card"), 1), "canon");
        // plugIn starts CameraService with this camera. unplug sits in the finally block so a
        // failed wait does not leave the service and camera connected.
        ServiceController<CameraService> service = FlashUploads.plugIn(camera);
        try {
            // Uploads stay held until the camera photo has reached the upload queue, so all four
            // photos compete for order only after this point.
            await("read", () -> UploadService.uploadQueue.contains(waiting));
            UploadService.idle = true;
            await("all uploaded", () -> CameraService.currentUploadList.isEmpty());
        } finally {
            FlashUploads.unplug(service, camera);
        }
        // The ordering relies on the backend giving rising ids as photos register. waiting < third
        // < first < second shows the sequence: the photo read from the camera, then the clicked
        // row, then the rest in queue order.
        assertTrue(waiting.getPhotoId() < third.getPhotoId() && third.getPhotoId() < first.getPhotoId()
                && first.getPhotoId() < second.getPhotoId());
        layout();
        assertEquals(0, list.getAdapter().getItemCount());
        // Once the list is empty, the screen shows its empty-list tip.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flash_upload_list_tip_layout).getVisibility());
    }

    @Test
    public void aRemovedRowRefreshesTheRowsAfterIt() throws Exception {
        CameraService.freeze = true;
        // Photos 211, 213 and 214 are rows only. Only 212 is also in the upload queue, so
        // unfreezing uploads just that row.
        CameraService.addCurrentUploadList(FlashUploads.photo(211, "IMG_0211.JPG", 0));
        UploadPhotoInfoBeen b = queued(212);
        CameraService.addCurrentUploadList(FlashUploads.photo(213, "IMG_0213.JPG", 0));
        CameraService.addCurrentUploadList(FlashUploads.photo(214, "IMG_0214.JPG", 0));
        open();
        RecyclerView list = list(R.id.upload_success_list);
        // The worker is released only after the screen has bound all four rows, so the removal is
        // seen as a change to a shown list.
        CameraService.freeze = false;
        // The list shrinks from 4 to 3 when 212 finishes and its row is removed.
        await("second row uploaded", () -> CameraService.currentUploadList.size() == 3);
        layout();
        assertTrue(b.getPhotoId() > 0);
        // the photo list records each handle's progress as the events arrive (AlbumFlashUploadOneActivity)
        CameraService.handleProgressMap.put("214", 50);
        // After the removal, 214 moved from row 3 to row 2. The checks show that the shifted row
        // displays its own name, progress and state.
        CameraService.notifyUploadChanged(214, 103, 50, false, 0);
        assertEquals("IMG_0214.JPG", row(list, 2, R.id.item_name));
        assertEquals("50%", row(list, 2, R.id.item_progress));
        assertEquals("正在上传", row(list, 2, R.id.upload_state));
    }

    @Test
    public void aRefusedPhotoShowsInTheFailureTabAndRetryReadsAndUploadsIt() throws Exception {
        CameraStub camera = new CameraStub(CameraStub.makePhotos(tmp.newFolder("card"), 1), "canon");
        ServiceController<CameraService> service = FlashUploads.plugIn(camera);
        // The record count is taken before the upload so the end of the test can check that
        // exactly one registration was added.
        int registered = backend.photos.size();
        // The key repeats the one the upload is about to use, "ACT" + ALBUM + "/" + the next photo
        // id + ".jpg", so the refusal hits this photo's upload.
        String key = "ACT" + ALBUM + "/" + backend.nextPhotoId() + ".jpg";
        oss.refuse(key);
        try {
            // the camera's first photo, as the photo list hands it to CameraService (handle 1)
            UploadPhotoInfoBeen photo = FlashUploads.photo(1, "DSC00001.JPG", 0);
            CameraService.addCurrentUploadList(photo);
            CameraService.addDownloadQueue(1, photo);
            open();
            // The worker gives up on the refused put and moves the photo to the failed list, which
            // the failure count on screen then shows.
            await("given up", () -> CameraService.uploadFailedList.size() == 1);
            layout();
            assertEquals("1", ((TextView) screen.findViewById(R.id.failure_sum)).getText().toString());
            screen.findViewById(R.id.go_to_failurefragment_text).performClick();
            // The tab switch goes through the main looper; idling lets it take effect before the
            // title and the failure list are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("错误列表", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
            RecyclerView failed = list(R.id.upload_failure_list);
            assertEquals("DSC00001.JPG", row(failed, 0, R.id.item_name));

            // The key is accepted before retrying so the second attempt can succeed.
            oss.accept(key);
            failed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.upload_restart).performClick();
            // The retry click moves the photo from the failed list back into the current upload
            // list before any waiting, so both checks run straight after the click.
            assertEquals(0, CameraService.uploadFailedList.size());
            assertSame(photo, CameraService.currentUploadList.get(0));
            // read from the camera again and uploaded
            await("retried", () -> CameraService.currentUploadList.isEmpty());
            // The backend's record for the photo must be marked sure after the retried upload.
            assertTrue(backend.photos.get(photo.getPhotoId()).sure);
            // each try resumed at the refused step: the photo was registered once
            assertEquals(registered + 1, backend.photos.size());
            assertNotNull(oss.object(API.getStorageBucket(), key));
        } finally {
            // Accepting again in finally means a refusal left by a failed assertion does not reach
            // later tests.
            oss.accept(key);
            FlashUploads.unplug(service, camera);
        }
    }
}
