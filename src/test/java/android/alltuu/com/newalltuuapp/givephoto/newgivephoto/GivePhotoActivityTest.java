/*
 * Runs the give-photo screen under Robolectric from start to finish. The camera stub is wired in
 * through the PTP connection seams and a USB device reported as attached. A CameraService is
 * created, waited on until it reports a USB state, and bound to the app. JS then logs in and opens
 * the page through JsSide. Each test opens a different album id; whether photos are delivered,
 * none match, or the list has expired depends on what the backend stub holds for that album. Tests
 * wait on the screen's tip or the last toast. tearDown closes the camera and clears the static
 * handle maps and seams, so the next test's camera starts fresh.
 */
package android.alltuu.com.newalltuuapp.givephoto.newgivephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModuleTest;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpUsbConnection;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import start.JsSide;
import stubs.server.CameraBackend;
import stubs.server.CameraStub;
import stubs.server.OssStub;
import stubs.server.StubServer;

/** Give-photo, opened from JS for a seeded album, against the camera, backend and object storage stand-ins. */
@RunWith(stubs.server.StubRunner.class)
public class GivePhotoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CameraBackend backend = StubServer.start().handler("CameraBackend");
    private final OssStub oss = StubServer.start().handler("OssStub");
    private CameraStub camera;
    private File card;
    private ServiceController<CameraService> service;
    private ActivityController<GivePhotoActivity> screen;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        // Three photos are put on the card; the delivery test later expects two of them, DSC00001
        // and DSC00003.
        card = CameraStub.makePhotos(tmp.newFolder("card"), 3);
        camera = new CameraStub(card, "canon");
        // Both seams send PTP commands and events to the camera stub instead of a real USB link.
        PtpUsbConnection.seam = camera.usb();
        PtpUsbConnection.eventSeam = camera.usbEvents();
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04A9, 0x3218, 6, 1, 1, "Canon", "EOS",
                "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The second argument grants permission for the device, so the service can open it without
        // a permission prompt.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        // the phone has room for the originals (2 GB free)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // These settings select a USB camera with raw files off before the service is created and
        // reads them.
        CameraService.isCameraWifi = false;
        CameraService.isAllowRaw = 0;
        service = Robolectric.buildService(CameraService.class).create();
        // Binding to CameraService now returns this instance's binder, so the screens opened later
        // talk to the same service the test created and later destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class),
                service.get().onBind(new Intent()));
        // Continues only once the service has noticed the USB camera, so the page does not open
        // before a camera exists.
        until(() -> CameraService.usbState != 0);
        js = new JsSide(Robolectric.buildActivity(HomeActivity.class).setup().get());
        js.call("setUserInfo", 21, 501, 301, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // Runs only when the test opened a give-photo screen.
            screen.pause().stop().destroy();
        }
        service.destroy();
        camera.close();
        // the camera's handles outlive this test in the sandbox: forget them as a new camera would
        CameraService.localHandleList.clear();
        CameraService.handleFilePathMap.clear();
        CameraService.handleOriginalSizeMap.clear();
        CameraService.handleCaptureDateMap.clear();
        PtpUsbConnection.seam = null;
        PtpUsbConnection.eventSeam = null;
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // Polls up to 3000 idle rounds. The final call after the loop gives a clear "timed out"
        // failure instead of a silent pass.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            JsSide.idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** JS opens the give-photo page of an album; the screen starts with the intent it sent. */
    private GivePhotoActivity open(String albumId) throws Exception {
        js.call("navigateGivePhotoPage", albumId, 0, 0);
        // Robolectric records the started activity but does not launch it, so the intent is taken
        // from the started-activity list and the screen is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GivePhotoActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(GivePhotoActivity.class, intent).setup();
        return screen.get();
    }

    private List<CameraBackend.Photo> given(String albumId) {
        List<CameraBackend.Photo> list = new ArrayList<>();
        for (CameraBackend.Photo p : backend.photos.values()) {
            // Counts only photos that are marked sure, belong to this album, and have from equal
            // to "13".
            if (p.sure && albumId.equals(p.actId) && "13".equals(p.from)) list.add(p);
        }
        return list;
    }

    @Test
    public void deliversExactlyTheListedPhotosWhoseTimeMatches() throws Exception {
        GivePhotoActivity page = open("9101");
        TextView tip = page.findViewById(R.id.camera_tip);
        until(() -> "交片已完成".equals(tip.getText().toString()));
        List<CameraBackend.Photo> given = given("9101");
        // Only two of the three card photos are on the album's list, so DSC00002 must not be
        // delivered.
        assertEquals(2, given.size());
        for (CameraBackend.Photo p : given) {
            String name = com.google.gson.JsonParser.parseString(p.info).getAsJsonObject().get("name").getAsString();
            assertTrue(name, name.equals("DSC00001.JPG") || name.equals("DSC00003.JPG"));
            // Each stored object, under "GIVE/ACT9101/" + record id + ".jpg", must match the card
            // file byte for byte, so the original is uploaded unchanged.
            assertArrayEquals(Files.readAllBytes(new File(card, name).toPath()),
                    Files.readAllBytes(oss.object(API.getStorageBucket(), "GIVE/ACT9101/" + p.id + ".jpg").toPath()));
        }
        assertEquals("2张", ((TextView) page.findViewById(R.id.give_photo_succeed)).getText().toString());
        assertEquals(backend.givenNames("9101").size(), 2);
    }

    @Test
    public void aListWithNoPhotoOfTheCameraUploadsNothing() throws Exception {
        GivePhotoActivity page = open("9102");
        TextView tip = page.findViewById(R.id.camera_tip);
        // Waits on the start of the message, then checks the whole text once it has appeared.
        until(() -> tip.getText().toString().startsWith("查找完毕"));
        assertEquals("查找完毕，当前相机中没有需要交片的照片，请确认所插入存储卡是否正确", tip.getText().toString());
        assertEquals(0, given("9102").size());
    }

    @Test
    public void anExpiredListShowsTheExpiryMessage() throws Exception {
        open("9103");
        // The expired list produces only a toast, so the test waits on the last toast's text.
        until(() -> "当前登录可能已过期，请重新登录".equals(IxvebexReactModuleTest.lastToast()));
    }
}
