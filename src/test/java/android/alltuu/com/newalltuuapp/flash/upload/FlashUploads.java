package android.alltuu.com.newalltuuapp.flash.upload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.been.FlashUploadBeen;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.flashinfo.IxvebexInfoService;
import android.alltuu.com.newalltuuapp.givephoto.been.UploadPhotoInfoBeen;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.app.Application;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpUsbConnection;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.server.CameraStub;

/**
 * What the flash-upload tests share: the services the app's start asks for, created once per sandbox as the
 * system would (their worker threads live as long as the process), the signed-in photographer, photos as
 * CameraService hands them to the upload worker, and waiting while the main looper runs.
 */
public final class FlashUploads {
    /** Seed user of the backend stand-in (seed/camera.json) and its album and sub-albums. */
    public static final String TOKEN = "a1b2c3d4e5f60718";
    public static final String ALBUM = "8801", SEP = "8811";

    private static UploadService uploadService;
    /** The status report service's start, as the app's start asked for it (last start). */
    public static Intent infoStart;

    private FlashUploads() {
    }

    /** Signs in, clears the flash state and the upload record, and creates the upload worker the app started. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            if (uploadService == null && name.equals(UploadService.class.getName())) {
                uploadService = Robolectric.buildService(UploadService.class, next).create().get();
            } else if (name.equals(IxvebexInfoService.class.getName())) {
                infoStart = next;
            }
        }
        assertTrue("the app's start did not start UploadService", uploadService != null);
        // the worker keeps the context it was created with: sign in there too
        for (Context c : new Context[]{app, uploadService}) {
            c.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE).edit().putString("token", TOKEN).commit();
        }
        CameraService.actId = ALBUM;
        CameraService.sepId = SEP;
        CameraService.isNewOssPath = 0;
        CameraService.vendorId = 1193;
        CameraService.cleanning = false;
        CameraService.freeze = false;
        CameraService.currentUploadList.clear();
        CameraService.uploadFailedList.clear();
        CameraService.uploadFinishedList.clear();
        DataSupport.deleteAll(FlashUploadBeen.class);
        CameraService.downloadQueue.clear();
        CameraService.handleProgressMap.clear();
        UploadService.uploadQueue.clear();
        UploadService.idle = true;
        IxvebexReactModule.isInWifiFlash = false;
        return app;
    }

    public static Service uploadService() {
        return uploadService;
    }

    /** A photo read from the camera, filled as CameraService fills it before the upload (JPEG when the name says so). */
    public static UploadPhotoInfoBeen photo(int handle, String name, int isAllowRaw) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flash");
        dir.mkdirs();
        File big = new File(dir, handle + "_" + name);
        if (name.toUpperCase().endsWith(".JPG")) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            img.setRGB(handle % 64, 1, 0xFF8800);
            ImageIO.write(img, "jpg", big);
        } else {
            Files.write(big.toPath(), ("camera file " + handle + " " + name).getBytes());
        }
        File thumb = new File(dir, handle + "~~2026:05:01 10:00:00~~" + name + ".jpg");
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        UploadPhotoInfoBeen been = new UploadPhotoInfoBeen();
        been.setHandle("" + handle);
        been.setActId(ALBUM);
        been.setSepId(SEP);
        been.setFileName(name);
        been.setFilePath(thumb.getPath());
        been.setBigFilePath(big.getPath());
        been.setCaptureDate("2026:05:01 10:00:" + String.format("%02d", handle % 60));
        been.setTimestamp("" + (1777629600000L + handle));
        been.setImageWidth("64");
        been.setImageHeight("48");
        been.setRotate("0");
        been.setUuid("uuid-" + handle);
        been.setIsAllowRaw(isAllowRaw);
        been.setFileSize(big.length());
        CameraService.handleCaptureDateMap.put(handle, been.getCaptureDate());
        return been;
    }

    private static UsbDevice usbCamera;

    /** Plugs a Canon camera (the stand-in) into USB and creates CameraService, bound as the photo list binds it. */
    public static ServiceController<CameraService> plugIn(CameraStub camera) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PtpUsbConnection.seam = camera.usb();
        PtpUsbConnection.eventSeam = camera.usbEvents();
        usbCamera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04A9, 0x3218, 6, 1, 1, "Canon", "EOS",
                "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
        CameraService.isCameraWifi = false;
        CameraService.isAllowRaw = 0;
        CameraService.quality = 95;
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class),
                service.get().onBind(new Intent()));
        await("camera on", () -> AlbumFlashUploadBallManager.getInstance(app).getBallConnectedState() == 1);
        return service;
    }

    /** Unplugs it: the camera's worker ends its session before its USB seam goes. */
    public static void unplug(ServiceController<CameraService> service, CameraStub camera) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usbCamera);
        service.destroy();
        if (camera.operations.contains(0x1002)) {
            await("session closed", () -> camera.operations.contains(0x1003));
        }
        camera.close();
        PtpUsbConnection.seam = null;
        PtpUsbConnection.eventSeam = null;
    }

    /** Runs the main looper (Volley answers, EventBus main-thread events) until the condition holds. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out: " + what, done.getAsBoolean());
    }
}
