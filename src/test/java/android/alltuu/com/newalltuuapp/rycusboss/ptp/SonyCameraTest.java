/*
 * Tests the USB camera driver SonyCamera against a CameraStub that serves a card of three photos
 * through the static PtpUsbConnection seams. Both tests call plugIn first. It builds the stub,
 * points the seams at it, registers CameraEvents on the EventBus and waits for "started". unplug
 * undoes this after each test, so the static seams do not carry into the next one. A shot is taken
 * by writing a new file onto the card and telling the stub; the test then awaits the events the
 * camera raises and compares the delivered bytes with the file.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.flash.event.SonyHasPhotoEvent;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.RetrieveSonyImageAction;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.CameraStub;
import stubs.server.StubRunner;

/** A Sony camera on USB: the SDIO set-up, a new shot read on request and found by the event polling. */
@RunWith(StubRunner.class)
public class SonyCameraTest {

    /**
     * Gives each test a fresh folder for the card, so shots from one test never appear on another
     * test's card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same object is the listener handed to SonyCamera and the EventBus subscriber; the tests
     * read the values returned by await by index.
     */
    private final CameraEvents events = new CameraEvents();
    private SonyCamera camera;
    private CameraStub stub;
    private File card;

    private void plugIn(boolean leftOpen) throws Exception {
        card = CameraStub.makePhotos(tmp.newFolder("card"), 3);
        stub = new CameraStub(card, "sony");
        // True makes the camera look already connected; the second test uses it to show that the
        // set-up operations are skipped.
        stub.sessionLeftOpen = leftOpen;
        // Starts in playback, where the polling reads nothing, so the first shot can only arrive
        // through an explicit RetrieveSonyImageAction.
        stub.playback = true;
        // Both seams must be set before the connection below is built.
        PtpUsbConnection.seam = stub.usb();
        PtpUsbConnection.eventSeam = stub.usbEvents();
        // The driver saves downloads and thumbnails into these folders, so they must exist before
        // the first shot.
        new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT).mkdirs();
        new File(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH).mkdirs();
        EventBus.getDefault().register(events);
        camera = new SonyCamera(new PtpUsbConnection(null, null, null, null, 0x054C, 0x0C34), events, null);
        // Waiting here makes stub.operations hold the full set-up sequence before any test reads
        // it.
        events.await("started");
    }

    @After
    public void unplug() throws Exception {
        EventBus.getDefault().unregister(events);
        // Shutdown is awaited before the seams are cleared, so the camera's threads never see a
        // null seam while stopping.
        camera.shutdown();
        events.await("stopped");
        PtpUsbConnection.seam = null;
        PtpUsbConnection.eventSeam = null;
    }

    private File shoot(int number) throws Exception {
        // The pattern pads to five digits, so number 5 gives "DSC00005.JPG", the name asserted on
        // the bean.
        File photo = new File(card, String.format("DSC%05d.JPG", number));
        CameraStub.writePhoto(photo, number);
        stub.shoot(photo);
        return photo;
    }

    @Test
    public void setsUpThenFetchesNewShots() throws Exception {
        plugIn(false);
        // The list is copied before subList, so the view covers a fixed snapshot rather than the
        // live list.
        assertEquals(Arrays.asList(0x1002, 0x1001, 0x9201, 0x9201, 0x9202, 0x9201, 0x9202), new ArrayList<>(stub.operations).subList(0, 7));
        assertArrayEquals(new Object[]{"property", 6, 80}, events.await("property"));

        // on request (the camera shows its playback screen, so the polling reads nothing)
        File first = shoot(5);
        UploadPhotoInfoBeen bean = new UploadPhotoInfoBeen();
        // The action's result is not returned; it comes back as the "sonyPhoto" and "retrieved"
        // events awaited next.
        camera.execute(new RetrieveSonyImageAction(camera, events, 0xFFFFC001, 100, "7", "-2", bean));
        SonyHasPhotoEvent announced = (SonyHasPhotoEvent) events.await("sonyPhoto")[1];
        // The handle equals the shot's number, 5.
        assertEquals(5, announced.getHandle());
        assertEquals(first.length(), announced.getOriginalSize());
        Object[] retrieved = events.await("retrieved");
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File((String) retrieved[2]).toPath()));
        // The action also fills the bean it was given with the card's file name.
        assertEquals("DSC00005.JPG", bean.getFileName());

        // found by the polling once the camera is back in shooting mode
        stub.playback = false;
        File second = shoot(6);
        announced = (SonyHasPhotoEvent) events.await("sonyPhoto")[1];
        assertEquals("DSC00006.JPG", announced.getFileName());
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(announced.getFilePath()).toPath()));
    }

    @Test
    public void sessionLeftOpenCountsAsConnectedWithoutSetUp() throws Exception {
        plugIn(true);
        // With the session left open, 0x9201 is never sent, although the normal set-up sends it
        // three times.
        assertFalse(stub.operations.contains(0x9201));
    }
}
