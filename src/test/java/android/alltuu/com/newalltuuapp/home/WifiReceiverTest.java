/*
 * Checks the Wi-Fi receiver that the app registers at start, using Robolectric's shadow Wi-Fi and
 * connectivity managers. joined() fakes a connected broadcast for a given SSID. The test reads the
 * network callbacks the app registered and answers them by hand with shadow networks. It checks
 * which network the process is bound to and the static fields of IxvebexReactModule that the
 * receiver sets.
 */
package android.alltuu.com.newalltuuapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.flash.camera.CameraService;
import android.alltuu.com.newalltuuapp.flash.upload.FlashUploads;
import android.alltuu.com.newalltuuapp.reactnative.IxvebexReactModule;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi receiver the app's start registers: a camera card's network binds the app to cellular for the module. */
@RunWith(stubs.server.StubRunner.class)
public class WifiReceiverTest {

    /** Statics outlive the test in this sandbox: leave the app unbound, as it starts. */
    @After
    public void tearDown() {
        IxvebexReactModule.SDWifiSuccess = false;
        IxvebexReactModule.myNetWork = null;
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).bindProcessToNetwork(null);
    }

    private static List<ConnectivityManager.NetworkCallback> callbacks(ConnectivityManager cm) {
        // The copy lets callers remove entries, and it keeps the list unchanged when the app
        // registers or unregisters callbacks later.
        return new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
    }

    /**
     * Sets the SSID first because the receiver reads it from WifiManager when the broadcast
     * arrives. The looper idle at the end runs the receiver before the caller checks its effects.
     */
    private static void joined(Application app, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFlashAirNetworkBindsCellularAndGivesTheModuleTheWifiNetwork() {
        Application app = FlashUploads.start();
        CameraService.isCameraWifi = false;
        IxvebexReactModule.myNetWork = null;
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The module's context must exist before the receiver's work on a card network can reach
        // the module.
        assertNotNull("the module is not up", IxvebexReactModule.reactContext);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

        joined(app, "office-5G");
        // An ordinary SSID registers no network request.
        assertTrue(callbacks(cm).isEmpty());

        joined(app, "flashair_5a3c");
        // This SSID makes the receiver request one network, checked here as a single callback.
        assertEquals(1, callbacks(cm).size());
        ConnectivityManager.NetworkCallback cellularRequest = callbacks(cm).get(0);
        Network cellular = ShadowNetwork.newInstance(301);
        // Answering that request binds the process to the network given and marks the card Wi-Fi
        // as reached.
        cellularRequest.onAvailable(cellular);
        assertSame(cellular, cm.getBoundNetworkForProcess());
        assertTrue(IxvebexReactModule.SDWifiSuccess);
        // the module asked for the Wi-Fi network itself: the card is reached through it
        Network wifi = ShadowNetwork.newInstance(302);
        List<ConnectivityManager.NetworkCallback> wifiRequest = callbacks(cm);
        // Taking out the first request leaves exactly one callback: the module's own Wi-Fi
        // request, registered after the first one was answered.
        wifiRequest.remove(cellularRequest);
        assertEquals(1, wifiRequest.size());
        wifiRequest.get(0).onAvailable(wifi);
        assertSame(wifi, IxvebexReactModule.myNetWork);
        // the card's network joined again: the earlier cellular request is released, one stays
        joined(app, "flashair_5a3c");
        assertEquals(1, callbacks(cm).size());
        assertTrue(!callbacks(cm).contains(cellularRequest));
    }
}
