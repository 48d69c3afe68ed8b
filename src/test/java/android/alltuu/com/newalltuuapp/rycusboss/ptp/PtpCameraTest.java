/*
 * Runs the PTP camera classes EosCamera and NikonCamera against CameraStub, reached through
 * PtpUsbConnection's static seam and eventSeam. plugIn makes a card of photos in a temporary
 * folder and installs the stub's USB ends. Each test then builds a camera and awaits its callbacks
 * through CameraEvents. unplug shuts the camera down and waits for "stopped" before clearing the
 * seams, so no camera thread is still using them when the next test starts.
 */
package android.alltuu.com.newalltuuapp.rycusboss.ptp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.alltuu.com.newalltuuapp.givephoto.been.GivePhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.GetPartialObjectCommand;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.commands.RetrieveImageForGivePhotoAction;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.LiveViewData;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.CameraStub;
import stubs.server.StubRunner;

/** The USB library against the camera stand-in, through PtpUsbConnection's seam. */
@RunWith(StubRunner.class)
public class PtpCameraTest {

    /**
     * A new folder for each test. The "card" folder under its root holds the photos the stub
     * serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CameraEvents events = new CameraEvents();
    private PtpCamera camera;

    /**
     * Sets the static seams, so any PtpUsbConnection built after this talks to this stub.
     */
    private CameraStub plugIn(String vendor) throws Exception {
        CameraStub stub = new CameraStub(CameraStub.makePhotos(tmp.newFolder("card"), 3), vendor);
        PtpUsbConnection.seam = stub.usb();
        PtpUsbConnection.eventSeam = stub.usbEvents();
        return stub;
    }

    private PtpUsbConnection connection(int vendorId) {
        // The four leading arguments are null. Only the vendor id and product id 0x0001 are given.
        return new PtpUsbConnection(null, null, null, null, vendorId, 0x0001);
    }

    @After
    public void unplug() throws Exception {
        // The wait for "stopped" comes before the seams are cleared, so shutdown can still reach
        // the stub.
        if (camera != null) {
            camera.shutdown();
            events.await("stopped");
        }
        PtpUsbConnection.seam = null;
        PtpUsbConnection.eventSeam = null;
    }

    @Test
    public void readsStoragesHandlesInfosThumbnailsAndPhotosOverUsb() throws Exception {
        CameraStub stub = plugIn("canon");
        File[] files = new File(tmp.getRoot(), "card").listFiles();
        // Sorted, so files[handle - 1] matches handle 1, 2, 3 in name order.
        Arrays.sort(files);
        camera = new EosCamera(connection(0x04A9), events, null);
        events.await("started");

        camera.retrieveStorages(events);
        assertArrayEquals(new Object[]{"storage", CameraStub.STORAGE_ID, "SLOT1"}, events.await("storage"));
        events.await("storagesDone");
        camera.retrieveImageHandles(events, CameraStub.STORAGE_ID, 0);
        // With format 0 all four handles come back. The 0xB101 filter below leaves only handle 4.
        assertArrayEquals(new int[]{1, 2, 3, 4}, (int[]) events.await("handles")[1]);
        camera.retrieveImageHandles(events, CameraStub.STORAGE_ID, 0xB101);
        assertArrayEquals(new int[]{4}, (int[]) events.await("handles")[1]);

        for (int handle = 1; handle <= 4; ++handle) {
            camera.retrieveImageInfo(events, handle);
            Object[] e = events.await("info");
            ObjectInfo info = (ObjectInfo) e[2];
            byte[] thumb = (byte[]) e[3];
            assertEquals(files[handle - 1].getName(), info.filename);
            assertEquals(files[handle - 1].length(), info.objectCompressedSize);
            // The minute field is handle - 1, zero-padded to two digits. For example, handle 3
            // gives "02" before the trailing "00".
            assertEquals(String.format("20200501T10%02d00", handle - 1), info.captureDate);
            assertEquals(info.thumbCompressedSize, thumb.length);
            // The first two thumbnail bytes, read big-endian, must be 0xFFD8, the JPEG start
            // marker.
            assertEquals(0xFFD8, (thumb[0] & 0xFF) << 8 | thumb[1] & 0xFF);
        }

        // a photo in two parts, as GetPartialObject reads them
        final byte[] photo = Files.readAllBytes(files[1].toPath());
        // For example, a length of 1001 gives a first part of 500 bytes at offset 0 and a second
        // part of 501 bytes at offset 500.
        final int half = photo.length / 2;
        final byte[] first = new byte[half], second = new byte[photo.length - half];
        // A custom PtpAction runs both reads on the camera's IO in one exec, then adds "parts" so
        // the test knows both finished.
        camera.execute(new PtpAction() {
            @Override
            public void exec(PtpCamera.IO io) {
                io.handleCommand(new GetPartialObjectCommand(camera, 2, 0, half, first));
                io.handleCommand(new GetPartialObjectCommand(camera, 2, half, second.length, second));
                events.add("parts");
            }

            @Override
            public void reset() {
            }
        });
        events.await("parts");
        assertArrayEquals(photo, concat(first, second));

        // live view: EVF mode on, then the output device's PC bit
        camera.setLiveView(true);
        events.await("liveView");
        assertEquals(1, stub.property(0xD1B3));
        assertEquals(3, stub.property(0xD1B0));
    }

    @Test
    public void givePhotoReadsOnePhoto() throws Exception {
        plugIn("canon");
        camera = new EosCamera(connection(0x04A9), events, null);
        events.await("started");
        // Handle 3 is read to a file whose bytes must match DSC00003.JPG on the card.
        camera.execute(new RetrieveImageForGivePhotoAction(camera, events, 3, new GivePhotoInfoBeen()));
        Object[] e = events.await("givePhoto");
        File card = new File(tmp.getRoot(), "card");
        assertArrayEquals(Files.readAllBytes(new File(card, "DSC00003.JPG").toPath()), Files.readAllBytes(new File((String) e[2]).toPath()));
        assertEquals("", e[3]);

        // Handle 99 fails, giving a null path and the error message checked below.
        camera.execute(new RetrieveImageForGivePhotoAction(camera, events, 99, new GivePhotoInfoBeen()));
        e = events.await("givePhoto");
        assertEquals(null, e[2]);
        assertEquals("读取照片失败-->getObject NOgetFilePath NO", e[3]);
    }

    @Test
    public void nikonLeftInSessionStartsAndShowsLiveView() throws Exception {
        CameraStub stub = plugIn("nikon");
        // The stub starts with a session already open, and the camera must still reach "started".
        stub.sessionLeftOpen = true;
        camera = new NikonCamera(connection(0x04B0), events, null);
        events.await("started");
        camera.retrieveStorages(events);
        assertEquals(CameraStub.STORAGE_ID, events.await("storage")[1]);
        // Checks that the stub received operation 0x9209 during the storage query.
        assertTrue("vendor storage ids", stub.operations.contains(0x9209));

        camera.setLiveView(true);
        events.await("liveView");
        // The frame callback carries LiveViewData, whose JPEG bytes must start with 0xFFD8.
        camera.getLiveViewPicture(new LiveViewData());
        LiveViewData frame = (LiveViewData) events.await("frame")[1];
        assertEquals(0xFFD8, (frame.jpeg[0] & 0xFF) << 8 | frame.jpeg[1] & 0xFF);
    }

    /**
     * Returns a new array, a's bytes followed by b's, used to rebuild the photo from its two
     * parts.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
