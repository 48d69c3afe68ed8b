/*
 * These tests call the native module's SDK bridges through JsSide, using a HomeActivity that is
 * built again before each test. They check the GrowingIO user id and tracked events, the
 * TCaptchaDialog round that resolves or rejects, and getWeixinData, which rejects until a package
 * named com.tencent.mm is installed. They also check navigateMiniProgram, which starts nothing. In
 * each captcha round the test opens the dialog, fills its form, then awaits the Answer that was
 * parked in a one-slot array.
 */
package android.alltuu.com.newalltuuapp.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.react.bridge.WritableMap;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.captchasdk.TCaptchaDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import start.JsSide;

/** The SDK bridges of the native module, called from the JS side. */
@RunWith(stubs.server.StubRunner.class)
public class SdkBridgesTest {
    /**
     * Rebuilt in setUp, so no test sees another test's bridge state.
     */
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    @Test
    public void growingSetsTheUserAndTracksEvents() throws Exception {
        // Both calls go through the bridge; the asserts then read the result back from the
        // GrowingIO singleton.
        js.call("GrowingSetUserId", "501");
        js.call("GrowingTrack", "flash_upload_open");
        assertEquals("501", GrowingIO.getInstance().getUserId());
        assertTrue(GrowingIO.getInstance().getTrackedEvents().contains("flash_upload_open"));
    }

    /**
     * The Answer goes into answer[0] because the method already returns the dialog, and the caller
     * awaits it only after clicking.
     */
    private TCaptchaDialog openCaptcha(JsSide.Answer[] answer) throws Exception {
        answer[0] = js.call("showTCaptchaDialog");
        // JsSide.idle() runs before the lookup, because getLatestDialog is read only after it.
        JsSide.idle();
        return (TCaptchaDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This assumes a fixed layout: the content view's first child is a LinearLayout whose child 1
     * is the EditText. The button is picked by its child index within that form.
     */
    private static void answerCaptcha(TCaptchaDialog dialog, String text, int button) {
        LinearLayout form = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(text);
        ((Button) form.getChildAt(button)).performClick();
    }

    @Test
    public void captchaResolvesTicketAppidRandstrOrRejects() throws Exception {
        JsSide.Answer[] a = new JsSide.Answer[1];
        TCaptchaDialog dialog = openCaptcha(a);
        // Typing the dialog's own getCode() and pressing child 2 resolves with a map of appid,
        // ticket and randstr.
        answerCaptcha(dialog, dialog.getCode(), 2);
        Map<String, Object> map = ((WritableMap) JsSide.await(a[0]).value).toHashMap();
        assertEquals("YOUR_TCAPTCHA_APP_ID", map.get("appid"));
        assertTrue(((String) map.get("ticket")).length() > 10);
        assertTrue(((String) map.get("randstr")).startsWith("@"));

        dialog = openCaptcha(a);
        // Wrong text with the same button rejects with code "error" and the message checked below.
        answerCaptcha(dialog, "????", 2);
        assertEquals("error", JsSide.await(a[0]).code);
        assertEquals("验证失败", a[0].message);

        dialog = openCaptcha(a);
        // Empty text with child 3 rejects, and the message becomes "1000".
        answerCaptcha(dialog, "", 3);
        assertEquals("1000", JsSide.await(a[0]).message);
    }

    @Test
    public void weixinDataNeedsTheClientThenGivesTheAuthorisedUser() throws Exception {
        JsSide.Answer a = js.call("getWeixinData");
        // With no com.tencent.mm package installed, the call rejects at once.
        assertEquals("错误", JsSide.await(a).message);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package with the shadow PackageManager, so the next call gets past the
        // client check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        a = js.call("getWeixinData");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("小周");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsSide.idle();
        Map<String, Object> user = ((WritableMap) JsSide.await(a).value).toHashMap();
        assertEquals("小周", user.get("nickname"));
        // Only the openid's length, 32 characters, is pinned, not its value.
        assertEquals(32, ((String) user.get("openid")).length());
    }

    @Test
    public void miniProgramWithoutTheClientOpensNothing() throws Exception {
        // No com.tencent.mm package is installed here.
        JsSide.Answer a = js.call("navigateMiniProgram", "wx0", "gh_albums", "pages/album?id=7", 2);
        JsSide.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The answer stays unsettled, so the bridge neither resolves nor rejects in this case.
        assertFalse(a.settled);
    }
}
