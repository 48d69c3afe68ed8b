/*
 * Calls the native module's methods from JS through JsSide, on a HomeActivity logged in with
 * setUserInfo. It checks promise results, emitted events and side effects against the
 * object-storage and card stubs and Robolectric's shadows. Most calls return a JsSide.Answer;
 * settle() idles until it resolves or rejects, and value, code and message then hold the outcome.
 * The ShadowWifiNetwork config and joinCardWifi hand the module networks for the card requests.
 * tearDown resets the statics the module keeps (Wi-Fi flash mode, quality, both network fields and
 * the process binding), so later tests start as the app does.
 */
package android.alltuu.com.newalltuuapp.reactnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.view.photolist.AlbumFlashUploadOneActivity;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import start.JsSide;
import stubs.server.FlashAirStub;
import stubs.server.OssStub;
import stubs.server.StubServer;

/** The native module's jobs for JS: uploads, flash settings and loop, the FlashAir card, media and share. */
@RunWith(stubs.server.StubRunner.class)
@Config(shadows = ShadowWifiNetwork.class)
public class IxvebexReactModuleTest {
    /**
     * The same token is given to setUserInfo and to uploadOSSWithToken.
     */
    private static final String TOKEN = "a1b2c3d4e5f60718";
    private final OssStub oss = StubServer.start().handler("OssStub");
    private final FlashAirStub card = StubServer.start().handler("FlashAirStub");
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        js = new JsSide(home);
        js.call("setUserInfo", 21, 501, 301, TOKEN);
    }

    /** Statics outlive the test in this sandbox: leave the Wi-Fi and quality as the app starts with them. */
    @After
    public void tearDown() throws Exception {
        js.call("setWifiFlash", 0);
        js.call("setQuality", 95);
        IxvebexReactModule.myNetWork = null;
        IxvebexReactModule.SDWifiSuccess = false;
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).bindProcessToNetwork(null);
    }

    private static JsSide.Answer settle(JsSide.Answer a) throws InterruptedException {
        // Idles up to 800 rounds and fails with "promise not settled" if the answer never resolves
        // or rejects.
        for (int i = 0; i < 800 && !a.settled; i++) {
            JsSide.idle();
        }
        assertTrue("promise not settled", a.settled);
        return a;
    }

    /** The text of the last toast (utilcode shows it in its own view). */
    public static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Reads the message TextView from the toast's own view when it has one; otherwise it falls
        // back to the text Robolectric recorded for the toast.
        android.widget.TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return v == null ? ShadowToast.getTextOfLatestToast() : v.getText().toString();
    }

    private File photo() {
        // The path is relative to the card stub's root.
        return card.file("DCIM/100__TSB/IMG_0001.JPG");
    }

    @Test
    public void uploadsPutTheFileInObjectStorageReportProgressAndRejectWithTheStorageMessage() throws Exception {
        byte[] bytes = Files.readAllBytes(photo().toPath());
        JsSide.Answer a = settle(js.call("uploadOSS", "8801", 7, API.getBucket(), "ACT8801/js-1.jpg", photo().getPath()));
        assertEquals("Success", a.value);
        assertArrayEquals(bytes, Files.readAllBytes(oss.object(API.getBucket(), "ACT8801/js-1.jpg").toPath()));
        // After a finished upload, the last ossProgress event reports "100".
        assertEquals("100", js.last("ossProgress").get("progress"));

        a = settle(js.call("uploadOSSWithId", "8801", 7, API.getStorageBucket(), "ACT8801/70009.jpg", photo().getPath(), "70009"));
        // This variant resolves with the id passed in, not with "Success".
        assertEquals("70009", a.value);
        assertNotNull(oss.object(API.getStorageBucket(), "ACT8801/70009.jpg"));

        a = settle(js.call("uploadOSSWithToken", "8801", 15, API.getNewBucket(), "albums/album8801/9-small", photo().getPath(), TOKEN));
        assertEquals("Success", a.value);
        assertNotNull(oss.object(API.getNewBucket(), "albums/album8801/9-small"));

        // the copy takes the key JS names from the upload bucket to the storage bucket
        a = settle(js.call("CopyheadFile", "8801", 7, "ACT8801/js-1.jpg", "ACT8801/"));
        assertEquals("Success", a.value);
        assertArrayEquals(bytes, Files.readAllBytes(oss.object(API.getStorageBucket(), "ACT8801/js-1.jpg").toPath()));
        a = settle(js.call("CopyheadFile", "8801", 7, "ACT8801/never-put.jpg", "ACT8801/"));
        // Copying a key that was never put rejects with code "msg".
        assertEquals("msg", a.code);

        oss.refuse("ACT8801/js-2.jpg");
        a = settle(js.call("uploadOSS", "8801", 7, API.getBucket(), "ACT8801/js-2.jpg", photo().getPath()));
        // The key is accepted right after the call so the refusal cannot leak into later uploads,
        // whatever the assertions find.
        oss.accept("ACT8801/js-2.jpg");
        assertEquals("msg", a.code);
        // The rejection message carries the refusal text from the object-storage stub.
        assertTrue(a.message, a.message.contains("refused by the stand-in"));
    }

    @Test
    public void flashSettingsAreStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
        // Each pair gives the JS setting name and the SharedPreferences key it writes.
        String[][] settings = {{"FlashCompatible", "isSony"}, {"FlashSonyA7M3", "isSonyA7M3"},
                {"FlashCameraWifi", "isCameraWifi"}, {"FlashAutoRead", "isAutoRead"}, {"FlashAutoReadSkip", "isAutoReadSkip"}};
        for (String[] s : settings) {
            for (int v : new int[]{0, 1}) {
                assertEquals("1", settle(js.call("set" + s[0], v)).value);
                assertEquals(s[0], v, settle(js.call("get" + s[0])).value);
                // The default passed is the opposite of v, so only a real write passes: for v = 1
                // the default is false, and reading true proves the value was stored.
                assertEquals(s[1], v == 1, sp.getBoolean(s[1], v != 1));
            }
        }
        // a new process starts with them unset; the start reads them back
        CameraService.isSony = CameraService.isSonyA7M3 = CameraService.isCameraWifi = false;
        CameraService.isAutoRead = CameraService.isAutoReadSkip = false;
        app.onCreate();
        for (String[] s : settings) {
            assertEquals(s[0], 1, settle(js.call("get" + s[0])).value);
            settle(js.call("set" + s[0], 0));
        }

        // the quality chosen from JS is the one the photo list opens with
        assertEquals("1", settle(js.call("setQuality", 96)).value);
        js.call("navigateFlashPage", "1001", "0", 0, 1, 1, 0, 1, 1, 0, 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        // Skips any other started activities until the photo list's intent appears.
        while (!AlbumFlashUploadOneActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        // The photo list binds CameraService, so a created service's binder is registered before
        // the page is built.
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class),
                service.get().onBind(new Intent()));
        Robolectric.buildActivity(AlbumFlashUploadOneActivity.class, page).setup().pause().stop().destroy();
        service.destroy();
        // Opening the page must copy the quality set from JS, 96, into CameraService.quality.
        assertEquals(96, CameraService.quality);

        js.call("setFlashUploadBallVisible", 0);
        // The set call is not settled; idling lets it run before the getter reads the value.
        JsSide.idle();
        assertEquals(0, settle(js.call("getFlashUploadBallVisible")).value);
        // The visibility is stored as an int under "isBallVisible"; -1 is the default, so reading
        // it means nothing was written.
        assertEquals(0, sp.getInt("isBallVisible", -1));
        js.call("setFlashUploadBallVisible", 1);
        JsSide.idle();
        assertEquals(1, settle(js.call("getFlashUploadBallVisible")).value);
    }

    @Test
    public void flashLoopAlternatesItsEventsUntilStopped() throws Exception {
        js.call("startFlashThread");
        // The loop emits events from its own thread, so the test polls real time, up to eight
        // seconds, for two events.
        long end = System.currentTimeMillis() + 8000;
        while (loopEvents().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        js.call("stopFlashThread");
        // The first two loop events alternate, starting with checkImageAdd.
        assertEquals("[checkImageAdd, flashUpload]", loopEvents().subList(0, 2).toString());
        int heard = loopEvents().size();
        // If the count is unchanged 3.5 seconds after stopping, no further loop events were sent.
        Thread.sleep(3500);
        assertEquals(heard, loopEvents().size());
    }

    private List<Object> loopEvents() {
        List<Object> names = new ArrayList<>();
        // Keeps only the two loop event names, in order of arrival.
        for (Object[] e : js.events) {
            if ("checkImageAdd".equals(e[0]) || "flashUpload".equals(e[0])) names.add(e[0]);
        }
        return names;
    }

    /** The host joins the card's Wi-Fi: WifiReceiver hears it and the system offers the networks asked for. */
    private void joinCardWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // This SSID is what makes WifiReceiver treat the network as the card's.
        shadowOf(info).setSSID("flashair_W04");
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        JsSide.idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int netId = 100;
        // Every registered callback is answered with a new network, ids counting up from 100. The
        // second round covers callbacks registered in reply to the first round, such as the
        // module's Wi-Fi request.
        for (int round = 0; round < 2; round++) {
            for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                cb.onAvailable(ShadowNetwork.newInstance(netId++));
            }
            JsSide.idle();
        }
    }

    @Test
    public void flashAirCardIsReadThroughTheWifiNetwork() throws Exception {
        // With both statics cleared, the first three calls find no network and reject with the
        // messages checked.
        IxvebexReactModule.myNetWork = null;
        IxvebexReactModule.SDWifiSuccess = false;
        assertEquals("失败", settle(js.call("checkWifi")).message);
        assertEquals("myNetWork为空，请确认是否插入了sim卡",
                settle(js.call("sendCgiCommand", "http://flashair.local/command.cgi?op=100&DIR=/DCIM/100__TSB")).message);
        assertEquals("myNetWork为空", settle(js.call("getFile", "DCIM/100__TSB/IMG_0002.JPG", "IMG_0002.JPG", "1", 0)).message);

        joinCardWifi();
        assertEquals("Success", settle(js.call("checkWifi")).value);
        String list = (String) settle(js.call("sendCgiCommand", "http://flashair.local/command.cgi?op=100&DIR=/DCIM/100__TSB")).value;
        // The card's listing must start with the WLANSD_FILELIST header and hold a
        // "directory,name," entry for the photo.
        assertTrue(list, list.startsWith("WLANSD_FILELIST") && list.contains("/DCIM/100__TSB,IMG_0002.JPG,"));

        File original = card.file("DCIM/100__TSB/IMG_0002.JPG");
        // The size passed is the original file's length, as a string.
        Map<String, Object> got = ((com.facebook.react.bridge.WritableMap) settle(js.call("getFile", "DCIM/100__TSB/IMG_0002.JPG",
                "IMG_0002.JPG", String.valueOf(original.length()), 0)).value).toHashMap();
        File compressed = new File((String) got.get("filePath"));
        assertTrue(compressed.isFile());
        // The file returned is a compressed copy at another path, and nothing is left at the plain
        // download path.
        assertFalse(compressed.getPath().equals(IxvebexFilePath.FLASH_DOWNLAOD_PAHT + "IMG_0002.JPG"));
        assertFalse(new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT + "IMG_0002.JPG").exists());
        assertEquals("IMG_0002.JPG", got.get("fileName"));
        assertEquals(String.valueOf(compressed.length()), got.get("fileSize"));
        // Orientation, size, timestamp and photoId -1 are the values expected for the card stub's
        // IMG_0002.JPG.
        assertEquals("6", got.get("orientation"));
        assertEquals("400", got.get("width"));
        assertEquals("300", got.get("height"));
        assertEquals("2021:06:01 08:31:15", got.get("timestamp"));
        assertEquals(-1, got.get("photoId"));

        Map<String, Object> whole = ((com.facebook.react.bridge.WritableMap) settle(js.call("getFileForAleta",
                "http://flashair.local/DCIM/100__TSB/IMG_0001.JPG", "IMG_0001.JPG")).value).toHashMap();
        String path = (String) whole.get("filePath");
        // Unlike getFile, this call saves the whole file unchanged at the download path.
        assertEquals(IxvebexFilePath.FLASH_DOWNLAOD_PAHT + "IMG_0001.JPG", path);
        assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals("320", whole.get("width"));

        // deletePhoto resolves with the path it removed.
        assertEquals(path, settle(js.call("deletePhoto", path)).value);
        assertFalse(new File(path).exists());
        // Downloads the file again so deleteSandBox has something to remove; the whole download
        // directory must then be gone.
        settle(js.call("getFileForAleta", "http://flashair.local/DCIM/100__TSB/IMG_0001.JPG", "IMG_0001.JPG"));
        js.call("deleteSandBox");
        assertFalse(new File(IxvebexFilePath.FLASH_DOWNLAOD_PAHT).exists());

        js.call("setWifiFlash", 1);
        // setWifiFlash is checked through the static isInWifiFlash, both on and off.
        assertTrue(IxvebexReactModule.isInWifiFlash);
        js.call("setWifiFlash", 0);
        assertFalse(IxvebexReactModule.isInWifiFlash);
    }

    @Test
    public void mediaIsSavedAndSharedToTheChosenPlatform() throws Exception {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        settle(js.call("uploadOSS", "8801", 7, API.getStorageBucket(), "ACT8801/dl.jpg", photo().getPath()));
        // The URL uses the storage bucket's object-storage host, and the image is saved under the
        // ixvebex folder of external storage.
        JsSide.Answer a = settle(js.call("downloadImage", "http://" + API.getStorageBucket() + ".oss-cn-hangzhou.aliyuncs.com/ACT8801/dl.jpg", "dl.jpg"));
        assertEquals(sd + "/ixvebex/dl.jpg", a.value);
        assertTrue(new File(sd + "/ixvebex/dl.jpg").length() > 0);

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The data URL carries the bytes in Base64; the decoded bytes are saved under the given
        // name at the root of external storage.
        a = settle(js.call("downloadImageWithBase64", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "b64.png"));
        assertEquals(sd + "/b64.png", a.value);
        assertArrayEquals(png, Files.readAllBytes(new File(sd + "/b64.png").toPath()));

        js.call("takeScreenShot");
        JsSide.idle();
        assertEquals("保存成功", lastToast());
        js.call("saveQrCode", "https://m.ixvebex.example/album/8801", "小周摄影", 300, 1);
        JsSide.idle();
        assertEquals("保存成功", lastToast());
        // The screenshot and the QR code each save one file, with the prefixes ixvebex_order and
        // ixvebex_qrcode, so exactly two must match.
        File[] saved = new File(sd).listFiles((d, n) -> n.startsWith("ixvebex_order") || n.startsWith("ixvebex_qrcode"));
        assertEquals(2, saved.length);

        for (String pkg : new String[]{"com.tencent.mm", "com.alibaba.android.rimet"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            // Installing these packages lets each share target one of them.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        // Share types 0 and 1 both go to com.tencent.mm, and type 2 goes to
        // com.alibaba.android.rimet.
        String[] clients = {"com.tencent.mm", "com.tencent.mm", "com.alibaba.android.rimet"};
        for (int type = 0; type < 3; type++) {
            js.call("share", type, "https://m.ixvebex.example/album/8801", "https://img.ixvebex.example/c.jpg", "毕业典礼", "来看照片");
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(clients[type], sent.getPackage());
            assertEquals("毕业典礼", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text sent is the description, a space, then the link.
            assertEquals("来看照片 https://m.ixvebex.example/album/8801", sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
