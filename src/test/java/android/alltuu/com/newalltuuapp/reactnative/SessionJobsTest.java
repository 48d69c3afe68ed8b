/*
 * These tests call the native module's session jobs through JsSide and check their effects on
 * SharedPreferences, CameraService statics, API.baseUrlFlag, started intents, toasts and
 * BaseActivity.materialDialog. The update check reads app version fields served by the
 * CameraBackend handler of StubServer. setUp waits for the dialog that HomeActivity shows at
 * launch, dismisses it and clears started intents, so each test sees only its own dialog and
 * intents. tearDown restores the shared statics and backend fields that some tests change.
 */
package android.alltuu.com.newalltuuapp.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.JsSide;
import stubs.server.CameraBackend;
import stubs.server.StubServer;

/** The jobs of the native module, called from the JS side of the launcher's React Native root. */
@RunWith(stubs.server.StubRunner.class)
public class SessionJobsTest {
    /**
     * A field initialiser, so it runs once for each test instance, before setUp.
     */
    private final CameraBackend backend = StubServer.start().handler("CameraBackend");
    private Application app;
    private HomeActivity home;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared so the wait below ends only on the dialog from this launch, not on one left by
        // an earlier test.
        BaseActivity.materialDialog = null;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        js = new JsSide(home);
        // The loop gives up after 500 idles. If no dialog ever appears, dismiss() on the next line
        // throws a NullPointerException.
        for (int i = 0; i < 500 && BaseActivity.materialDialog == null; i++) JsSide.idle();
        BaseActivity.materialDialog.dismiss();
        // Drops the launch's own intents, so getNextStartedActivity later returns only intents
        // caused by the job under test.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // These values are static or live in the backend, so they outlive a test. checkAppUpdate
        // and setServer change them.
        API.baseUrlFlag = 0;
        backend.setAppField("version", "\"1.2.0\"");
        backend.setAppField("versionMiddle", "2");
    }

    /**
     * The same prefs file the jobs write to, API.SP_NORMAL.
     */
    private SharedPreferences sp() {
        return app.getSharedPreferences(API.SP_NORMAL, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no toast was shown. For a toast with a custom view, it prefers the first
     * TextView found inside it, and otherwise falls back to ShadowToast's text.
     */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null) {
            TextView tv = findText(t.getView());
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first search in child order that returns the first TextView met, or null if there is
     * none.
     */
    private static TextView findText(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void setUserInfoStoresTheUserAndTellsBugly() throws Exception {
        // The arguments come out as grpId 21, id 501, pgId 301 and token, in that order. Bugly
        // gets the id as the string "501".
        js.call("setUserInfo", 21, 501, 301, "a1b2c3d4e5f60718");
        assertEquals(21, sp().getInt("grpId", 0));
        assertEquals(501, sp().getInt("id", 0));
        assertEquals(301, sp().getInt("pgId", 0));
        assertEquals("a1b2c3d4e5f60718", sp().getString("token", null));
        assertEquals("501", CrashReport.getUserId());
    }

    @Test
    public void loginOutClearsFlashStateAndPrefsAndRestartsHome() throws Exception {
        // Seeded state, so the test can tell that each part is reset.
        sp().edit().putString("token", "a1b2c3d4e5f60718").putInt("id", 501).commit();
        CameraService.actId = "77";
        CameraService.quality = 100;
        CameraService.handleFilePathMap.put(1, "/x.jpg");
        js.call("loginOut", 1);
        JsSide.idle();
        assertTrue(sp().getAll().isEmpty());
        assertEquals("-2", CameraService.actId);
        // After logout the quality is 95, not the seeded 100.
        assertEquals(95, CameraService.quality);
        assertTrue(CameraService.handleFilePathMap.isEmpty());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Masks out every flag but these two, so other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("您的登录已过期，请重新登录", toastText());
    }

    @Test
    public void setServerSwitchesTheBaseUrlAndLogsOut() throws Exception {
        sp().edit().putString("token", "a1b2c3d4e5f60718").commit();
        // Switching to server 1 sets the flag, clears the token and starts an activity, as a
        // logout does.
        js.call("setServer", 1);
        assertEquals(1, API.baseUrlFlag);
        assertNull(sp().getString("token", null));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, JsSide.await(js.call("getServer")).value);
        // With flag 1, the base URL contains "test-api". tearDown puts the flag back to 0.
        assertTrue(API.getBaseUrl().contains("test-api"));
    }

    @Test
    public void restartAppRelaunchesTheLauncher() throws Exception {
        js.call("restartApp");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void navigatePageOpensANamedScreenAndRejectsAMissingOne() throws Exception {
        JsSide.Answer ok = js.call("navigatePage", HomeActivity.class.getName());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A page that opens leaves the answer unsettled. Only a failure settles it.
        assertFalse(ok.settled);
        // A class name that does not exist rejects with code "fail", and nothing is started.
        JsSide.Answer missing = js.call("navigatePage", "android.alltuu.com.newalltuuapp.NoSuchPage");
        assertEquals("fail", missing.code);
        assertEquals("该页面不存在", missing.message);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitPageFinishesTheTopScreen() throws Exception {
        js.call("exitPage");
        assertTrue(home.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheDiskCache() throws Exception {
        // Seeds a real cache entry, so the null read after clearCache proves it was deleted.
        CacheDiskUtils.getInstance().put("albums", "[1,2,3]");
        js.call("clearCache");
        assertNull(CacheDiskUtils.getInstance().getString("albums"));
    }

    @Test
    public void checkAppUpdateShowsTheDialogOrSaysItIsNewest() throws Exception {
        js.call("checkAppUpdate");
        // Polls up to 500 idles until the dialog exists and is showing, because the check waits on
        // a backend reply.
        for (int i = 0; i < 500 && (BaseActivity.materialDialog == null || !BaseActivity.materialDialog.isShowing()); i++) JsSide.idle();
        assertTrue(BaseActivity.materialDialog.isShowing());
        // The backend defaults to version "1.2.0", and the dialog text names that version.
        assertTrue(BaseActivity.materialDialog.getContentView().getText().toString().contains("1.2.0版本更新"));
        BaseActivity.materialDialog.dismiss();

        // Lowered to "1.0.0" with versionMiddle 0, which gives the "newest" toast instead of the
        // dialog.
        backend.setAppField("version", "\"1.0.0\"");
        backend.setAppField("versionMiddle", "0");
        // Without this reset, toastText could return an earlier toast and end the wait too soon.
        ShadowToast.reset();
        js.call("checkAppUpdate");
        for (int i = 0; i < 500 && toastText() == null; i++) JsSide.idle();
        assertEquals("您的App已是最新版本", toastText());
        assertFalse(BaseActivity.materialDialog.isShowing());
    }
}
