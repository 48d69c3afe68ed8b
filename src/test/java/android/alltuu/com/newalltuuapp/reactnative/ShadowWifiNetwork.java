package android.alltuu.com.newalltuuapp.reactnative;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Network.openConnection on the JVM: Android resolves names per network through libcore calls the JVM lacks,
 * so a connection bound to the Wi-Fi network opens as a plain one (through the run's proxy settings).
 */
@Implements(Network.class)
public class ShadowWifiNetwork extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
