/*
 * Runs the Wi-Fi variant of the photo list, AlbumFlashUploadOneForCameraWifiActivity, with
 * CameraService connecting over PTP/IP to a CameraStub listening locally. openWifiList does the
 * whole setup: it makes the card, starts the listener, sets the statics, binds the service, waits
 * for the connection and opens the list with three photos. turnOff undoes that setup. until and
 * uploadedBefore are shared with FlashPhotoListTest. One test counts operation 0x1002 to detect
 * the reconnect, and the other checks that re-upload moves a finished photo back into the queue.
 */
package android.alltuu.com.newalltuuapp.flash.view.photolist;

import static android.alltuu.com.newalltuuapp.flash.view.photolist.FlashPhotoListTest.until;
import static android.alltuu.com.newalltuuapp.flash.view.photolist.FlashPhotoListTest.uploadedBefore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.litepal.crud.DataSupport;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;

import stubs.server.CameraStub;
import stubs.server.StubRunner;

/** The camera Wi-Fi photo list (PTP/IP to the camera stand-in on 127.0.0.1) and its reconnect. */
@RunWith(StubRunner.class)
public class FlashWifiPhotoListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The stub, service and screen are set only by openWifiList, so each test calls it first.
     */
    private CameraStub stub;
    private ServiceController<CameraService> service;
    private ActivityController<AlbumFlashUploadOneForCameraWifiActivity> screen;

    @After
    public void turnOff() throws Exception {
        // The stub is closed and isCameraWifi reset in finally. Even if the screen or service
        // teardown throws, or screen is still null, later tests find the listener gone and the USB
        // path selected.
        try {
            screen.pause().stop().destroy();
            service.destroy();
        } finally {
            stub.close();
            CameraService.isCameraWifi = false;
        }
    }

    private AlbumFlashUploadOneForCameraWifiActivity openWifiList() throws Exception {
        stub = new CameraStub(CameraStub.makePhotos(tmp.newFolder("card"), 3), "nikon");
        // The stub listens before the service is created, so the service can reach it on its first
        // connect.
        stub.listenPtpIp();
        // isCameraWifi is set before the service is built, because it is what puts CameraService
        // on the Wi-Fi path.
        CameraService.isCameraWifi = true;
        CameraService.isAllowRaw = 0;
        CameraService.currentUploadList.clear();
        CameraService.downloadQueue.clear();
        // Deletes the saved upload records so no photo starts out as uploaded.
        DataSupport.deleteAll(FlashUploadBeen.class);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CameraService.class).create();
        // Registers this instance's binder, so the activity's bindService receives this very
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class),
                service.get().onBind(new Intent()));
        until(() -> AlbumFlashUploadBallManager.getInstance(app).getBallConnectedState() == 1);
        Intent intent = new Intent(app, AlbumFlashUploadOneForCameraWifiActivity.class)
                .putExtra("actid", "1001").putExtra("sepid", "0").putExtra("isRaw", false);
        screen = Robolectric.buildActivity(AlbumFlashUploadOneForCameraWifiActivity.class, intent).setup();
        final AlbumFlashUploadOneForCameraWifiActivity list = screen.get();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        return list;
    }

    @Test
    public void listsThePhotosOverPtpIpAndReconnects() throws Exception {
        final AlbumFlashUploadOneForCameraWifiActivity list = openWifiList();
        assertEquals("/3", list.photoSumText.getText().toString());
        assertEquals("\u5df2\u8fde\u63a5", list.cameraStateText.getText().toString());

        // Counts 0x1002 in a copy of the recorded operations taken now. Exactly one more after the
        // tap shows the reconnect happened.
        int sessions = Collections.frequency(new ArrayList<>(stub.operations), 0x1002);
        list.isCameraWifiTip.performClick();
        until(() -> Collections.frequency(new ArrayList<>(stub.operations), 0x1002) == sessions + 1
                && list.cameraStateText.getText().toString().equals("\u5df2\u8fde\u63a5"));
        // After the reconnect, the storage ids are read again and include the stub's.
        assertTrue(CameraService.storageIdList.contains(CameraStub.STORAGE_ID));
    }

    @Test
    public void anUploadedPhotoIsUploadedAgain() throws Exception {
        final AlbumFlashUploadOneForCameraWifiActivity list = openWifiList();
        // Saves a record with photo id 78 for the first thumbnail; the handle returned here later
        // identifies that photo in the queue.
        String handle = uploadedBefore(list.photoFileList.get(0), 78);
        list.flashUploadBinder.doReadCameraThumnail();
        until(() -> CameraService.uploadFinishedList.size() == 1 && !list.loadingDialog.isShowing());
        // Each of the three positions is laid out, and its item_btn_reupload is tapped wherever it
        // is visible. Only the photo recorded as uploaded is expected to show that button.
        for (int i = 0; i < 3; i++) {
            list.photoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.photoList.layout(0, 0, 1080, 1920);
            View again = list.photoList.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_btn_reupload);
            if (again.getVisibility() == View.VISIBLE) {
                again.performClick();
            }
        }
        // Re-upload takes the photo out of uploadFinishedList and puts it at the head of
        // currentUploadList under the same handle.
        assertTrue(CameraService.uploadFinishedList.isEmpty());
        assertEquals(handle, CameraService.currentUploadList.get(0).getHandle());
    }
}
