/*
 * Runs AlbumFlashUploadOneActivity over a USB camera whose traffic goes through PtpUsbConnection's
 * static seams to a CameraStub. Before each test, plugIn makes a three-photo card, registers a
 * UsbDevice with the shadow UsbManager and resets the CameraService statics to the album's
 * settings. It then creates and binds the service and waits for the floating ball to report a
 * connection, and only after that does a test open the list. unplug reverses these steps. until is
 * the polling helper shared with the Wi-Fi test, and uploadedBefore saves the local record through
 * which a thumbnail counts as uploaded.
 */
package android.alltuu.com.newalltuuapp.flash.view.photolist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.view.WebviewActivity;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.alltuu.com.newalltuuapp.flash.upload.UploadService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpUsbConnection;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.Application;
import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.litepal.crud.DataSupport;
import org.junit.Before;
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
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.concurrent.Callable;

import start.JsSide;
import stubs.server.CameraStub;
import stubs.server.StubRunner;

/** The USB photo list (AlbumFlashUploadOneActivity with CameraService) against the camera stand-in. */
@RunWith(StubRunner.class)
public class FlashPhotoListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced on each plugIn, which lets the vendor test unplug and plug in again with another
     * card.
     */
    private CameraStub stub;
    private ServiceController<CameraService> service;
    private ActivityController<AlbumFlashUploadOneActivity> screen;
    private UsbDevice usbCamera;

    @Before
    public void plugInCamera() throws Exception {
        // This is the camera every test starts with; aSonyShotJoinsTheListAndIsQueued swaps it for
        // another.
        plugIn("canon", 0x04A9);
    }

    /**
     * The seams are static and route PtpUsbConnection's USB and event traffic to this stub.
     * Because they are global, unplug must clear them.
     */
    private void plugIn(String vendor, int vendorId) throws Exception {
        stub = new CameraStub(CameraStub.makePhotos(tmp.newFolder(vendor), 3), vendor);
        PtpUsbConnection.seam = stub.usb();
        PtpUsbConnection.eventSeam = stub.usbEvents();
        // Only vendorId and the vendor string differ between the two cameras used here; the
        // product id and the other fields are fixed.
        usbCamera = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x0C34, 6, 1, 1, vendor, "camera",
                "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        Application app = RuntimeEnvironment.getApplication();
        // The true flag grants permission for the device, so the service can open it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
        // the album as the module's navigateFlashPage opens it
        CameraService.actId = "1001";
        CameraService.sepId = "0";
        CameraService.isCameraWifi = false;
        CameraService.quality = 95;
        CameraService.isAllowRaw = 0;
        CameraService.uploadMode = 1;
        CameraService.rocketMode = 0;
        CameraService.isSony = false;
        CameraService.isSonyA7M3 = false;
        // The upload lists and queues are static and outlive a test, so they are cleared here,
        // together with UploadService's queue. Otherwise an earlier test's photos would reach the
        // next one.
        CameraService.cleanning = false;
        CameraService.uploadFailedList.clear();
        CameraService.currentUploadList.clear();
        CameraService.downloadQueue.clear();
        UploadService.uploadQueue.clear();
        // Deletes every saved upload record so no photo starts out as uploaded.
        DataSupport.deleteAll(FlashUploadBeen.class);
        // The service is created directly and its binder registered for bindService. When the
        // activity binds to CameraService, it receives this very instance.
        service = Robolectric.buildService(CameraService.class).create();
        IBinder binder = service.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class), binder);
        // the camera is on before the list opens
        until(() -> AlbumFlashUploadBallManager.getInstance(app).getBallConnectedState() == 1);
    }

    @After
    public void unplug() throws Exception {
        // screen stays null when a test never opened the list or failed before doing so.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usbCamera);
        service.destroy();
        // the camera's worker ends its session before its USB seam goes
        if (stub.operations.contains(0x1002)) {
            until(() -> stub.operations.contains(0x1003));
        }
        stub.close();
        // Cleared so no later test reaches the closed stub through the static seams.
        PtpUsbConnection.seam = null;
        PtpUsbConnection.eventSeam = null;
    }

    /**
     * Opens the list directly with fixed extras for album 1001, sub-album 0, which match the
     * statics set in plugIn.
     */
    private AlbumFlashUploadOneActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumFlashUploadOneActivity.class)
                .putExtra("actid", "1001").putExtra("sepid", "0")
                .putExtra("isOrigin", false).putExtra("isRaw", true).putExtra("isVideo", true)
                .putExtra("isRetouch", 0).putExtra("isNewOssPath", 1).putExtra("isOldCompress", false);
        screen = Robolectric.buildActivity(AlbumFlashUploadOneActivity.class, intent).setup();
        return screen.get();
    }

    /** The photo of this thumbnail was uploaded to the album before: the list knows it by handle and capture date. */
    static String uploadedBefore(String thumbnail, int photoId) {
        // Thumbnail names read handle~~captureDate~~fileName, so split gives the handle at index 0
        // and the capture date at index 1. For example, "7~~d~~DSC00001.JPG" yields handle 7 and
        // capture date "d".
        String[] name = new File(thumbnail).getName().split("~~");
        FlashUploadBeen uploaded = new FlashUploadBeen();
        uploaded.setActId("1001");
        uploaded.setHandle(Integer.parseInt(name[0]));
        uploaded.setCaptureDate(name[1]);
        uploaded.setPhotoId(photoId);
        // The record must actually be stored by LitePal, or the thumbnail re-read would find no
        // match.
        assertTrue(uploaded.save());
        // Returns the handle as text; the Wi-Fi test compares it with the handle of the queued
        // photo.
        return name[0];
    }

    /**
     * Each round first runs pending main-looper work, so results posted by background workers
     * reach the views, then checks the condition and sleeps 10 ms. 6000 rounds give roughly a
     * minute of sleeping before the AssertionError.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void listsTheCamerasPhotosAsThumbnailsWithTheCounters() throws Exception {
        // JS opens the album's flash page through the module
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the loop below can tell when HomeActivity shows its dialog.
        BaseActivity.materialDialog = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs JS work up to 500 times until a dialog has appeared. The dialog is then dismissed
        // before the module is called.
        for (int i = 0; i < 500 && BaseActivity.materialDialog == null; i++) JsSide.idle();
        BaseActivity.materialDialog.dismiss();
        shadowOf(app).clearNextStartedActivities();
        // The first two arguments are album 1001 and sub-album 0, the same values plugIn puts in
        // the statics.
        new JsSide(home).call("navigateFlashPage", "1001", "0", 0, 1, 1, 0, 1, 1, 0, 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumFlashUploadOneActivity.class.getName(), page.getComponent().getClassName());
        // Built from the intent the module started, so its extras come from the JS call rather
        // than from open.
        screen = Robolectric.buildActivity(AlbumFlashUploadOneActivity.class, page).setup();
        final AlbumFlashUploadOneActivity list = screen.get();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        // The "/3" total and the "(3)" chosen count both come from the three photos on the card.
        assertEquals("/3", list.photoSumText.getText().toString());
        assertEquals("(3)", list.choosePhotoNumtext.getText().toString());
        assertEquals(3, list.photoList.getAdapter().getItemCount());
        assertEquals("\u5df2\u8fde\u63a5", list.cameraStateText.getText().toString());
        for (String file : list.photoFileList) {
            String[] parts = new File(file).getName().split("~~");
            // Thumbnails are kept under the temp thumbnail path, then the storage id, then folder
            // 0. The raw choice in the format test reads folder 1 instead.
            assertTrue(file, file.startsWith(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH + CameraStub.STORAGE_ID + "/0/"));
            assertTrue(parts[2], parts[2].endsWith(".JPG"));
            assertTrue(new File(file).length() > 0);
        }
    }

    private static ListView popupList() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the upload-setting popup and taps the view with the given id inside it.
     */
    private static void chooseSetting(AlbumFlashUploadOneActivity list, int id) {
        list.chooseUploadSettingText.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Lays the list out at 1080x1920 so the RecyclerView binds holders for the rows that fit, then
     * returns the row at that position.
     */
    private static View row(AlbumFlashUploadOneActivity list, int position) {
        list.photoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.photoList.layout(0, 0, 1080, 1920);
        return list.photoList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filtersUploadedNotUploadedAndFailedPhotos() throws Exception {
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        // Marks the first thumbnail's photo as uploaded with id 77, then re-reads the thumbnails
        // so the list matches it by handle and capture date.
        uploadedBefore(list.photoFileList.get(0), 77);
        list.flashUploadBinder.doReadCameraThumnail();
        // The single match moves into uploadFinishedList, so the success counter reads "1".
        until(() -> CameraService.uploadFinishedList.size() == 1 && !list.loadingDialog.isShowing());
        assertEquals("1", list.photoSuccessSum.getText().toString());

        list.choosePhotoLayout.performClick();
        // The counts below fix the popup order: 0 all, 1 uploaded, 2 not uploaded, 3 failed.
        popupList().performItemClick(null, 1, 1);
        assertEquals("\u5df2\u4e0a\u4f20", list.choosePhototext.getText().toString());
        assertEquals(1, list.photoList.getAdapter().getItemCount());
        list.choosePhotoLayout.performClick();
        popupList().performItemClick(null, 2, 2);
        assertEquals("(2)", list.choosePhotoNumtext.getText().toString());
        // the two not uploaded, under the "upload all" header
        assertEquals(3, list.photoList.getAdapter().getItemCount());
        list.choosePhotoLayout.performClick();
        popupList().performItemClick(null, 3, 3);
        // No upload failed, so the failed filter shows nothing.
        assertEquals(0, list.photoList.getAdapter().getItemCount());
        list.choosePhotoLayout.performClick();
        popupList().performItemClick(null, 0, 0);
        assertEquals(3, list.photoList.getAdapter().getItemCount());
    }

    @Test
    public void formatAndQualityChoicesReadTheirOwnPhotos() throws Exception {
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        chooseSetting(list, R.id.photo_size_raw);
        until(() -> list.photoFileList.size() == 1 && !list.loadingDialog.isShowing());
        // The raw file comes from folder 1 under the storage id and ends in .ARW; the card holds
        // exactly one.
        assertTrue(list.photoFileList.get(0).contains("/" + CameraStub.STORAGE_ID + "/1/"));
        assertTrue(list.photoFileList.get(0).endsWith(".ARW"));
        assertEquals("\u8bbe\u7f6e(R/Z)", list.chooseUploadSettingText.getText().toString());
        // no video on the card: the empty tip
        chooseSetting(list, R.id.photo_size_video);
        until(() -> list.photoFileList.isEmpty() && list.tipLayout.getVisibility() == View.VISIBLE);
        chooseSetting(list, R.id.photo_size_high);
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        // Choosing high raises quality to 97 from the 95 that plugIn set.
        assertEquals(97, CameraService.quality);
        assertEquals("\u8bbe\u7f6e(G/Z)", list.chooseUploadSettingText.getText().toString());
        // the original is a privilege this album lacks: its page opens instead
        chooseSetting(list, R.id.photo_size_original);
        // Quality stays at 97 because the original option opened a page instead of changing the
        // setting.
        assertEquals(97, CameraService.quality);
        assertEquals(WebviewActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensATappedPhotoInTheBigView() throws Exception {
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        View item = row(list, 1);
        String name = ((TextView) item.findViewById(R.id.item_name)).getText().toString();
        item.findViewById(R.id.item_photo).performClick();
        until(() -> list.lookBigPhotoDialog != null && list.lookBigPhotoDialog.isShowing());
        // The big view writes the photo to a fixed file named bigPhoto in the download folder. Its
        // bytes must equal the card's original, which shows the whole file was read and not the
        // thumbnail.
        byte[] shown = Files.readAllBytes(new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT + "bigPhoto").toPath());
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "canon/" + name).toPath()), shown);
    }

    @Test
    public void showsBatteryAndCableOutAsTheyHappen() throws Exception {
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        // A battery change on the camera must reach the label as a percentage.
        stub.setBattery(55);
        until(() -> list.batteryText.getText().toString().equals("55%"));
        // The detach broadcast carries no device, yet it is enough for the screen to show its
        // unplugged-cable text.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        until(() -> list.cameraStateText.getText().toString().equals("\u7ebf\u672a\u63d2\u597d"));
    }

    @Test
    public void aChosenPhotoIsReadWholeCompressedAndQueuedForUpload() throws Exception {
        // Set before open so the queued photo records rocket mode 1.
        CameraService.rocketMode = 1;
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        View item = row(list, 0);
        String name = ((TextView) item.findViewById(R.id.item_name)).getText().toString();
        // Tapping the row's button queues the photo. currentUploadList has its entry at once,
        // before the background read finishes.
        item.findViewById(R.id.item_btn).performClick();
        final UploadPhotoInfoBeen been = CameraService.currentUploadList.get(0);
        // read from the camera, then handed to the upload worker's queue
        until(() -> CameraService.downloadQueue.isEmpty() && been.getImageHeight() != null);
        File original = new File(tmp.getRoot(), "canon/" + name);
        assertEquals(name, been.getFileName());
        // getFileSize is the length of the original, while getSecondFileSize is the length of the
        // copy that will be uploaded.
        assertEquals(original.length(), been.getFileSize());
        assertEquals(new File(been.getBigFilePath()).length(), been.getSecondFileSize());
        // quality 95: a compressed copy goes up, not the original read into the download folder
        assertTrue(been.getSecondFileSize() > 0 && !been.getBigFilePath().startsWith(IxvebexFilePath.FLASH_DOWNLAOD_PAHT));
        // taken on the camera at the EXIF time of the photo
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(new ExifInterface(original.getPath())
                .getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)).getTime(), Long.parseLong(been.getTimestamp()));
        assertTrue(Integer.parseInt(been.getImageWidth()) > 0 && Integer.parseInt(been.getImageHeight()) > 0);
        assertEquals("0", been.getRotate());
        assertEquals(0, been.getIsAllowRaw());
        assertEquals(1, been.getRocketMode());
        assertTrue(been.getUuid().length() > 0);
        // the upload speed appears in the top bar while it uploads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of simulated main-looper time, the speed label shows a rate ending in
        // "B/s".
        assertTrue(list.networkSpeedText.getText().toString().endsWith("B/s"));
    }

    @Test
    public void switchesToTheOtherMemoryCard() throws Exception {
        // With secondCard set, the stub reports a second storage; the list still starts on the
        // first one, SLOT1.
        stub.secondCard = true;
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        assertEquals("SLOT1", list.chooseStorageText.getText().toString());
        list.chooseStorageText.performClick();
        // Item 1 picks the second card, which is empty, so the empty tip appears and
        // currentStorageId changes.
        popupList().performItemClick(null, 1, 1);
        until(() -> list.photoFileList.isEmpty() && list.tipLayout.getVisibility() == View.VISIBLE);
        assertEquals(CameraStub.SECOND_STORAGE_ID, CameraService.currentStorageId);
        assertEquals("SLOT2", list.chooseStorageText.getText().toString());
        list.chooseStorageText.performClick();
        popupList().performItemClick(null, 0, 0);
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        // Picking item 0 brings the thumbnails back from the first storage id.
        assertTrue(list.photoFileList.get(0).startsWith(IxvebexFilePath.TEMP_FLASH_THUMBNAIL_PATH + CameraStub.STORAGE_ID + "/0/"));
    }

    @Test
    public void aSonyShotJoinsTheListAndIsQueued() throws Exception {
        // Unplugs the camera from @Before and plugs in the other vendor's; @After will then unplug
        // this second camera.
        unplug();
        CameraService.isSony = true;
        plugIn("sony", 0x054C);
        // plugIn resets isSony to false, so it has to be set again before the list opens.
        CameraService.isSony = true;
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        File photo = new File(tmp.getRoot(), "sony/DSC00009.JPG");
        CameraStub.writePhoto(photo, 9);
        // shoot announces the file as a new capture. The list grows to four, and the photo heads
        // the upload queue.
        stub.shoot(photo);
        until(() -> list.photoFileList.size() == 4);
        assertEquals("/4", list.photoSumText.getText().toString());
        final UploadPhotoInfoBeen been = CameraService.currentUploadList.get(0);
        assertEquals("DSC00009.JPG", been.getFileName());
        // the shot read by the Sony chain goes on to the upload worker without another read
        until(() -> CameraService.downloadQueue.isEmpty() && been.getImageHeight() != null);
        assertEquals(photo.length(), been.getFileSize());
        // No photo failed along the way.
        assertTrue(CameraService.uploadFailedList.isEmpty());
    }

    @Test
    public void aPhotoLockedOnTheCameraIsQueuedInRatingMode() throws Exception {
        // locked marks the file as protected on the camera; rating mode, uploadMode 2, then queues
        // only that file.
        stub.locked.add("DSC00002.JPG");
        final AlbumFlashUploadOneActivity list = open();
        until(() -> list.photoFileList.size() == 3 && !list.loadingDialog.isShowing());
        chooseSetting(list, R.id.upload_mode_rating);
        until(() -> CameraService.currentUploadList.size() == 1 && !list.loadingDialog.isShowing());
        assertEquals(2, CameraService.uploadMode);
        assertEquals("DSC00002.JPG", CameraService.currentUploadList.get(0).getFileName());
        for (int i = 0; i < 3; i++) {
            View item = row(list, i);
            boolean locked = ((TextView) item.findViewById(R.id.item_name)).getText().toString().equals("DSC00002.JPG");
            assertEquals(locked ? "\u4e0a\u4f20\u4e2d" : "\u672a\u4e0a\u4f20",
                    ((TextView) item.findViewById(R.id.item_upload_state)).getText().toString());
        }
    }
}
