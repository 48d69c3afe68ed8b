/*
 * Two Robolectric tests that boot the app's launcher HomeActivity and print what it shows. start
 * runs the main looper until BaseActivity's static materialDialog is set or 500 rounds pass. If
 * native modules are registered, it then plays the JS side through JsSide and starts the push
 * service so that its "notification" event can be heard. flashPage puts a CameraStub's USB
 * connections into PtpUsbConnection's static seams and a USB device into the shadow UsbManager
 * before any activity starts. It then opens the flash page from JS, binds CameraService by hand
 * and waits for the photo grid to fill.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.R;
import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.flashball.AlbumFlashUploadBallManager;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.getui.IxvebexIntentService;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.alltuu.com.newalltuuapp.rycusboss.ptp.PtpUsbConnection;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import stubs.server.CameraStub;

/**
 * Starts the camera-upload app under Robolectric with the stand-ins running: the manifest's Application
 * (MainApplication, whose Tinker loader creates MainApplicationLike), then the launcher HomeActivity, and prints
 * what it shows. Run: mvn -B -q -o test -Dtest=CameraStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(stubs.server.StubRunner.class)
public class CameraStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        // setup() takes the activity through create, start, postCreate and resume, so the update
        // check in onResume has already been sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // the update check of BaseActivity.onResume: its answer arrives while the main looper runs
        for (int i = 0; i < 500 && BaseActivity.materialDialog == null; i++) {
            // Each round runs every due main-looper task and then sleeps 10 ms so background
            // threads can post their answers. After 500 rounds the test goes on with or without a
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Assumes the first child of the content view is the ReactRootView; any other view makes
        // this cast throw.
        ReactRootView root = (ReactRootView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // The module names printed below are the ones the activity's ReactInstanceManager
        // registered from its packages when it created this context.
        ReactContext react = home.getReactInstanceManager().getCurrentReactContext();
        System.out.println("launcher: " + home.getClass().getSimpleName() + ", React Native root component: "
                + root.getJSModuleName());
        System.out.println("native modules: " + react.getNativeModuleNames());
        if (!react.getNativeModuleNames().isEmpty()) {
            // the JS side: signs the seed photographer in, asks the server switch, hears the push client id
            JsSide js = new JsSide(home);
            // JsSide appends a promise to these four arguments and calls with five; only if that
            // call fails does it retry with the four alone.
            js.call("setUserInfo", 21, 501, 301, "a1b2c3d4e5f60718");
            // Null here means setUserInfo stored no token.
            System.out.println("JS setUserInfo -> stored token " + app.getSharedPreferences(API.SP_NORMAL, 0).getString("token", null));
            // await idles up to 500 rounds, so an answer that never settles prints null.
            System.out.println("JS getServer -> " + JsSide.await(js.call("getServer")).value);
            Intent push;
            // The loop has an empty body because the condition does the work: it drains recorded
            // service starts until it reaches the push service's intent, or null when none is
            // left.
            while ((push = shadowOf(app).getNextStartedService()) != null
                    && !IxvebexIntentService.class.getName().equals(push.getComponent().getClassName())) {
            }
            if (push != null) {
                // Creates the service and delivers the intent with flags 0 and start id 1, as the
                // system would.
                Robolectric.buildService(IxvebexIntentService.class, push).create().startCommand(0, 1);
                // Waits up to 300 rounds; null is printed if no "notification" event arrived.
                for (int i = 0; i < 300 && js.last("notification") == null; i++) JsSide.idle();
                System.out.println("JS heard notification " + js.last("notification"));
            }
        }
        if (BaseActivity.materialDialog != null) {
            System.out.println("dialog: " + BaseActivity.materialDialog.getTitleView().getText() + " / "
                    + BaseActivity.materialDialog.getContentView().getText());
        } else {
            System.out.println("dialog: none");
        }
    }

    /** The JS side opens an album's flash page with the camera stand-in on USB; prints the photo list. */
    @Test
    public void flashPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three photos on the card; the grid wait further down stops at this count.
        File card = CameraStub.makePhotos(Files.createTempDirectory("camera-card").toFile(), 3);
        CameraStub camera = new CameraStub(card, "canon");
        // The seams are static and are set before any activity starts, so every PTP connection
        // made later goes to this CameraStub.
        PtpUsbConnection.seam = camera.usb();
        PtpUsbConnection.eventSeam = camera.usbEvents();
        // The final true grants the app permission for the device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(new UsbDevice.Builder(
                "/dev/bus/usb/001/002", 0x04A9, 0x3218, 6, 1, 1, "Canon", "EOS", "1.0", new UsbConfiguration[0], "1",
                false, false, false, false, false).build(new IUsbSerialReader.Default()), true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric records the page's startActivity instead of launching it, so the test finds
        // the intent among the started activities.
        new JsSide(home).call("navigateFlashPage", "1001", "0", 0, 1, 1, 0, 1, 1, 0, 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        while (page != null && !AlbumFlashUploadOneActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        // the list binds CameraService, which the app's bindService would create
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class).create();
        // Every bindService for this component now receives this binder, so the page talks to the
        // service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class),
                service.get().onBind(new Intent()));
        // Waits up to 500 rounds for the ball's connected state to reach 1.
        for (int i = 0; i < 500 && AlbumFlashUploadBallManager.getInstance(app).getBallConnectedState() != 1; i++) JsSide.idle();
        ActivityController<AlbumFlashUploadOneActivity> list = Robolectric.buildActivity(AlbumFlashUploadOneActivity.class, page).setup();
        RecyclerView grid = list.get().findViewById(R.id.album_flashupload_photo_list);
        TextView sum = list.get().findViewById(R.id.flashupload_photosum);
        // Waits up to 1000 rounds for the adapter to hold the three photos.
        for (int i = 0; i < 1000 && grid.getAdapter().getItemCount() < 3; i++) JsSide.idle();
        System.out.println("flash page: " + list.get().getClass().getSimpleName() + ", camera "
                + ((TextView) list.get().findViewById(R.id.camera_state_text)).getText() + ", photos " + sum.getText());
        // handleFilePathMap is static; its values are thumbnail paths and only their file names
        // are printed.
        for (String thumbnail : CameraService.handleFilePathMap.values()) {
            System.out.println("  " + new File(thumbnail).getName());
        }
        // Tearing down the page and then the service lets the app close its camera session.
        list.pause().stop().destroy();
        service.destroy();
        // Waits up to 300 rounds for the camera to receive operation 0x1003 before the seams are
        // removed.
        for (int i = 0; i < 300 && !camera.operations.contains(0x1003); i++) JsSide.idle();
        // Clearing the static seams keeps later tests from reaching this camera.
        PtpUsbConnection.seam = null;
        PtpUsbConnection.eventSeam = null;
    }
}
