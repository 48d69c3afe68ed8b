package android.alltuu.com.newalltuuapp.flash.upload;

import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.ALBUM;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.SEP;
import static android.alltuu.com.newalltuuapp.flash.upload.FlashUploads.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.uploadutils.OSSKeyFactory;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.server.CameraBackend;
import stubs.server.OssStub;
import stubs.server.StubServer;

/** The upload worker the app's start starts: photos queued to it end in object storage and at the backend. */
@RunWith(stubs.server.StubRunner.class)
public class UploadServiceTest {
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");
    private final OssStub oss = StubServer.start().handler("OssStub");

    @Before
    public void setUp() {
        // Each test starts from a signed-in user, the fixed album, cleared lists and upload
        // records, and an idle worker.
        FlashUploads.start();
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    private static byte[] stored(File f) throws Exception {
        // Asserting first makes a missing object fail with a message rather than a
        // NullPointerException.
        assertNotNull("nothing stored", f);
        return Files.readAllBytes(f.toPath());
    }

    /**
     * The photo goes into the current list as CameraService adds it, then into the worker's queue;
     * an empty list is taken to mean the worker has finished with it.
     */
    private static void upload(UploadPhotoInfoBeen photo) throws Exception {
        CameraService.addCurrentUploadList(photo);
        UploadService.addUploadQueue(1, photo);
        await("upload of " + photo.getFileName(), () -> CameraService.currentUploadList.isEmpty());
    }

    @Test
    public void aQueuedJpegIsStoredUnderItsKeyConfirmedAndRecordedAsUploaded() throws Exception {
        UploadPhotoInfoBeen photo = FlashUploads.photo(101, "IMG_0101.JPG", 0);
        byte[] jpeg = bytes(photo.getBigFilePath());
        upload(photo);

        // The worker sets the photo ID on the bean from the backend's answer.
        int id = photo.getPhotoId();
        CameraBackend.Photo registered = backend.photos.get(id);
        assertNotNull("not registered by FLASH_UPLOAD", registered);
        // 64x48 is the size FlashUploads.photo gives the JPEG and records on the bean.
        assertEquals(ALBUM + "/" + SEP + "/64x48", registered.actId + "/" + registered.sepId + "/" + registered.width + "x" + registered.height);
        assertTrue("not confirmed", registered.sure);
        // old layout: put into the upload bucket, copied to the storage bucket
        String key = OSSKeyFactory.getOSSKey(ALBUM, id, OSSKeyFactory.FLASH_JPG_PHOTO_OSS_KEY);
        // The same key must hold the original JPEG bytes in both the upload bucket and the storage
        // bucket.
        assertArrayEquals(jpeg, stored(oss.object(API.getBucket(), key)));
        assertArrayEquals(jpeg, stored(oss.object(API.getStorageBucket(), key)));
        // The backend must receive the Base64 MD5 of the file's bytes.
        assertEquals(BinaryUtil.toBase64String(BinaryUtil.calculateMd5(jpeg)), registered.md5Str);
        // what the photo list reads to show it uploaded
        assertEquals(1, CameraService.uploadFinishedList.size());
        // The stored upload record is looked up by photo ID and must carry the camera handle.
        List<FlashUploadBeen> rows = DataSupport.where("photoId = ?", "" + id).find(FlashUploadBeen.class);
        assertEquals(1, rows.size());
        assertEquals(101, rows.get(0).getHandle());
        // The worker is idle again once its queue is drained.
        assertTrue(UploadService.idle);
    }

    @Test
    public void onTheNewPathARocketModePhotoGoesStraightToTheNewBucketAsWebp() throws Exception {
        // 1 selects the new storage path for this test; start sets it back to 0 for the next.
        CameraService.isNewOssPath = 1;
        UploadPhotoInfoBeen photo = FlashUploads.photo(104, "IMG_0104.JPG", 0);
        photo.setRocketMode(1); // as CameraService fills it from the module's rocketMode
        byte[] jpeg = bytes(photo.getBigFilePath());
        upload(photo);

        int id = photo.getPhotoId();
        // The rocket-mode flag is registered with the backend as the string "1".
        assertEquals("1", backend.photos.get(id).rocketMode);
        // The new bucket's key holds the JPEG bytes unchanged, although the key ends in .webp.
        assertArrayEquals(jpeg, stored(oss.object(API.getNewBucket(), "albums/album" + ALBUM + "/" + id + "-backup.webp")));
        // Nothing is written under the old layout's key for this photo.
        assertNull(oss.object(API.getBucket(), "ACT" + ALBUM + "/" + id + ".webp"));
    }

    @Test
    public void aRawFileGoesThumbnailFirstThenToItsRawKey() throws Exception {
        // The vendor ID is part of the raw file's key, so the same 1200 is passed to getRawOSSKey
        // below.
        CameraService.vendorId = 1200;
        // two dots in the name: the format is the text after the last one
        UploadPhotoInfoBeen photo = FlashUploads.photo(102, "DSC.0102.NEF", 1);
        byte[] raw = bytes(photo.getBigFilePath());
        byte[] thumb = bytes(photo.getFilePath());
        upload(photo);

        int id = photo.getPhotoId();
        assertTrue(backend.photos.get(id).sure);
        // The thumbnail is stored under the album's .jpg key and the raw file under its own raw
        // key, both in the storage bucket.
        assertArrayEquals(thumb, stored(oss.object(API.getStorageBucket(), "ACT" + ALBUM + "/" + id + ".jpg")));
        assertArrayEquals(raw, stored(oss.object(API.getStorageBucket(), OSSKeyFactory.getRawOSSKey(ALBUM, id, 1200))));
    }

    @Test
    public void aVideoGoesToItsPreviewKeyAndTheVideoPath() throws Exception {
        // isAllowRaw 2 builds a non-JPEG file named as a MOV video.
        UploadPhotoInfoBeen video = FlashUploads.photo(103, "MVI_0103.MOV", 2);
        byte[] mov = bytes(video.getBigFilePath());
        // Videos already reported are counted so the new report can be found by index.
        int videos = backend.videos.size();
        upload(video);

        // The preview key is built from the bean's UUID, uuid-103, and not from the photo ID.
        assertArrayEquals(mov, stored(oss.object(API.getStorageBucket(),
                "tmp/albums/album" + ALBUM + "/uuid-103-video-preview.mp4")));
        assertEquals(videos + 1, backend.videos.size());
        // The new report at the old count's index must name this video's UUID and album.
        assertEquals("uuid-103", backend.videos.get(videos).get("uuid"));
        assertEquals(ALBUM, backend.videos.get(videos).get("albumIdN"));
    }
}
