/*
 * Pushes messages through the PushManager of the push SDK and runs the service the SDK starts,
 * IxvebexIntentService, by hand, because Robolectric does not run started services itself. A
 * HomeActivity wrapped in JsSide records the events JS would receive. Results show up either as a
 * "notification" event for JS or as the notification with id 11. Tests that send a message clear
 * the started services first, so runPushService handles the intent that this message caused.
 */
package android.alltuu.com.newalltuuapp.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import start.JsSide;

/** Push messages through the Getui stand-in, and the click on the notification they make. */
@RunWith(stubs.server.StubRunner.class)
public class PushTest {
    private Application app;
    private JsSide js;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        js = new JsSide(Robolectric.buildActivity(HomeActivity.class).setup().get());
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the push service for the next intent the push channel started (as Android would). */
    private void runPushService() throws Exception {
        Intent intent;
        // The empty loop drops any other services that were started. If none of them is the push
        // service, the loop ends with intent null and the assertion below fails.
        while ((intent = shadowOf(app).getNextStartedService()) != null
                && !IxvebexIntentService.class.getName().equals(intent.getComponent().getClassName())) {
        }
        assertNotNull(intent);
        // Builds the service with the found intent and delivers it once, as the system would after
        // startService.
        Robolectric.buildService(IxvebexIntentService.class, intent).create().startCommand(0, 1);
    }

    private void awaitNotification() throws InterruptedException {
        // Up to 300 idle rounds are allowed, but the loop stops as soon as notification 11 has
        // been posted.
        for (int i = 0; i < 300 && shadowOf(nm).getNotification(11) == null; i++) JsSide.idle();
    }

    @Test
    public void clientIdReachesJsAsNotificationType3() throws Exception {
        // No message is sent first, so the intent handled here is the push-service intent already
        // started when the app came up in setUp.
        runPushService();
        for (int i = 0; i < 300 && js.last("notification") == null; i++) JsSide.idle();
        Map<String, Object> event = js.last("notification");
        assertEquals("3", event.get("type"));
        assertEquals(PushManager.getInstance().getClientid(app), event.get("clientId"));
    }

    @Test
    public void transmittedPayloadBecomesANotificationWhoseClickReachesJs() throws Exception {
        shadowOf(app).clearStartedServices();
        // The params field is itself a JSON string, escaped inside the payload; JS is expected to
        // receive it unescaped.
        String payload = "{\"data\":{\"title\":\"相册有新照片\",\"content\":\"毕业典礼上传了12张\",\"type\":\"1\","
                + "\"url\":\"/album/7\",\"params\":\"{\\\"albumId\\\":7}\"}}";
        PushManager.getInstance().receiveFromServer("task-1", "msg-1", payload.getBytes(StandardCharsets.UTF_8));
        runPushService();
        awaitNotification();
        Notification n = shadowOf(nm).getNotification(11);
        assertEquals("相册有新照片", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("毕业典礼上传了12张", n.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent stands for a tap on the notification; the resulting event
        // must carry the type, url and params from the payload.
        n.contentIntent.send();
        JsSide.idle();
        Map<String, Object> event = js.last("notification");
        assertEquals("1", event.get("type"));
        assertEquals("/album/7", event.get("url"));
        assertEquals("{\"albumId\":7}", event.get("params"));
    }

    @Test
    public void aPayloadMissingAFieldShowsNothing() throws Exception {
        shadowOf(app).clearStartedServices();
        // Cancelling first ensures that a notification 11 left from earlier cannot be taken for
        // one made by this payload.
        nm.cancelAll();
        PushManager.getInstance().receiveFromServer("task-2", "msg-2",
                "{\"data\":{\"title\":\"t\",\"content\":\"c\"}}".getBytes(StandardCharsets.UTF_8));
        runPushService();
        // The loop runs a fixed 30 rounds because nothing should appear to end it early.
        for (int i = 0; i < 30; i++) JsSide.idle();
        assertNull(shadowOf(nm).getNotification(11));
    }
}
