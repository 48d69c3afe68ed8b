package android.alltuu.com.newalltuuapp.flash.ptpip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.alltuu.com.newalltuuapp.flash.ptpip.ptpip.PtpIpConnection;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.model.ObjectInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.CameraStub;
import stubs.server.StubRunner;

/** PTP/IP to the camera stand-in on camera.wifi.host (127.0.0.1 in the runs). */
@RunWith(StubRunner.class)
public class PtpIpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 16-value GUID sent as part of the host identity on each connect.
     */
    private static final short[] GUID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void readsStoragesHandlesInfosThumbnailsAndPhotos() throws Exception {
        File[] files = CameraStub.makePhotos(tmp.newFolder("card"), 3).listFiles();
        // The loop below pairs handles with files by index, so the files are sorted by name.
        Arrays.sort(files);
        CameraStub stub = new CameraStub(tmp.getRoot().toPath().resolve("card").toFile(), "sony");
        stub.listenPtpIp();
        try {
            PtpConnection connection = new PtpConnection(new PtpIpConnection());
            connection.connect(new PtpIpConnection.PtpIpAddress(InetAddress.getByName(System.getProperty("camera.wifi.host"))),
                    new PtpIpConnection.PtpIpHostId(GUID, "CameraHost", 1, 1));
            PtpSession session = connection.openSession();
            assertEquals("Sony", session.getConnection().getDeviceInfo().manufacture);
            PtpDataType.StorageID[] ids = session.getStorageIDs();
            assertEquals(CameraStub.STORAGE_ID, ids[0].mValue);
            assertEquals("SLOT1", session.getStorageInfo(ids[0]).volumeLabel);
            // Filtering by format code 0xB101 must list only one object, whose filename is
            // DSC00004.ARW.
            PtpDataType.ObjectHandle[] raw = session.getObjectHandles(ids[0], new PtpDataType.ObjectFormatCode(0xB101));
            assertEquals(1, raw.length);
            assertEquals("DSC00004.ARW", session.getObjectInfo(raw[0]).filename);

            // Format code 0 must list all four objects on the storage.
            PtpDataType.ObjectHandle[] all = session.getObjectHandles(ids[0], new PtpDataType.ObjectFormatCode(0));
            assertEquals(4, all.length);
            for (int i = 0; i < all.length; ++i) {
                ObjectInfo info = session.getObjectInfo(all[i]);
                assertEquals(files[i].getName(), info.filename);
                assertEquals(files[i].length(), info.objectCompressedSize);
                // The thumbnail's byte count must equal the size the object info declares.
                assertEquals(info.thumbCompressedSize, session.getThumb(all[i]).length);
                // The whole object must match the file on disk byte for byte.
                assertArrayEquals(Files.readAllBytes(files[i].toPath()), session.getObject(all[i]));
            }
            // The first connection is closed before the second opens.
            connection.close();

            // a camera whose session was left open is used as it is
            stub.sessionLeftOpen = true;
            connection = new PtpConnection(new PtpIpConnection());
            // This time the no-argument address is used.
            connection.connect(new PtpIpConnection.PtpIpAddress(), new PtpIpConnection.PtpIpHostId(GUID, "CameraHost", 1, 1));
            // The storage ID read on the first connection is reused, so it must be the same on the
            // second.
            assertEquals(4, connection.openSession().getObjectHandles(ids[0], new PtpDataType.ObjectFormatCode(0)).length);
            connection.close();
        } finally {
            stub.close();
        }
    }
}
