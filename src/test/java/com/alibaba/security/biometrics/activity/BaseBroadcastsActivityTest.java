/*
 * Checks how BaseBroadcastsActivity reacts to its "restartBiometricsDetect" and
 * "finishBiometricsDetect" broadcasts. Each test compares the string form of hb.c().records and
 * the listener results collected in finished against expected text. setUp clears the records and
 * installs the listener on ALBiometricsRuntime.I_ABManager before the screen is built, so each
 * test starts from an empty log. send delivers a broadcast and drains the main looper, so the
 * receiver has run before the asserts.
 */
package com.alibaba.security.biometrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.security.biometrics.ALBiometricsRuntime;
import com.alibaba.security.biometrics.build.Aa;
import com.alibaba.security.biometrics.build.hb;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The biometrics base screen's two receivers, given their broadcasts. */
@RunWith(stubs.server.StubRunner.class)
public class BaseBroadcastsActivityTest {
    /**
     * Collects "result/ok" strings from the lambda passed to new Aa.
     */
    private final List<String> finished = new ArrayList<>();
    private ActivityController<BaseBroadcastsActivity> screen;

    @Before
    public void setUp() {
        // Cleared first so the string comparisons see only this test's entries.
        hb.c().records.clear();
        ALBiometricsRuntime.I_ABManager = new Aa((result, ok) -> finished.add(result + "/" + ok));
        screen = Robolectric.buildActivity(BaseBroadcastsActivity.class).setup();
    }

    private void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are dispatched on the main looper; without idling, the receiver would not
        // have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restartChoosesTheResultCodeFromTheErrorKind() {
        // Pairs of {error kind, expected code}: kind 0 gives 1057, 1 gives 1056, 2 gives 1071, and
        // 7 falls back to 1056.
        int[][] cases = {{0, 1057}, {1, 1056}, {2, 1071}, {7, 1056}};
        for (int[] c : cases) {
            Bundle data = new Bundle();
            data.putInt("KEY_ERROR_DETECT_K", c[0]);
            send(new Intent("restartBiometricsDetect").putExtra("data", data));
        }
        // No "data" extra at all also gives 1056, the fifth record.
        send(new Intent("restartBiometricsDetect"));
        // One "g" record per broadcast, in sending order, each carrying its code as "value".
        assertEquals("[g Bundle[{value=1057}], g Bundle[{value=1056}], g Bundle[{value=1071}], g Bundle[{value=1056}], g Bundle[{value=1056}]]",
                hb.c().records.toString());
    }

    @Test
    public void finishStatusZeroFinishesAndTellsTheListener() {
        send(new Intent("finishBiometricsDetect").putExtra("status", 0));
        // Status 0 finishes the screen, reports (1, true) to the listener and leaves one 10035
        // record with an empty bundle.
        assertTrue(screen.get().isFinishing());
        assertEquals("[1/true]", finished.toString());
        assertEquals("[10035 Bundle[{}]]", hb.c().records.toString());
    }

    @Test
    public void finishStatusOnePostsBothTasksAndStaysOpen() {
        send(new Intent("finishBiometricsDetect").putExtra("status", 1));
        // The "e" and "f" records are posted with a delay, so only moving the clock 300 ms makes
        // them appear; the screen stays open and the listener hears nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(screen.get().isFinishing());
        assertTrue(finished.isEmpty());
        assertEquals("[10035 Bundle[{}], e Bundle[{value=true}], f Bundle[{value=true}]]", hb.c().records.toString());
    }
}
