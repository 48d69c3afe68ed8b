package start;

import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.os.Looper;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the JS side of the camera app's React Native screens: calls the native module, hears its events. */
public class JsSide implements ReactContext.JSListener {
    public static final String MODULE = "IxvebexIntent";

    /** A call's promise as JS sees it. */
    public static class Answer {
        public volatile boolean settled;
        public volatile Object value;
        public volatile String code, message;
    }

    public final ReactContext context;
    /** Events heard, in order: {eventName, payload map}. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    public JsSide(HomeActivity home) {
        context = home.getReactInstanceManager().getCurrentReactContext();
        context.addJSListener(this);
    }

    @Override
    public void onCall(String method, Object[] args) {
        if ("emit".equals(method)) {
            Object data = args[1] instanceof WritableMap ? ((WritableMap) args[1]).toHashMap() : args[1];
            events.add(new Object[]{args[0], data});
        }
    }

    /** NativeModules.IxvebexIntent.method(args...) with a promise; the promise is settled later or never. */
    public Answer call(String method, Object... args) throws Exception {
        final Answer a = new Answer();
        List<Object> all = new ArrayList<>(Arrays.asList(args));
        all.add(new PromiseImpl(v -> {
            a.value = v[0];
            a.settled = true;
        }, v -> {
            a.code = (String) v[0];
            a.message = (String) v[1];
            a.settled = true;
        }));
        if (!context.callNative(MODULE, method, all.toArray())) {
            if (!context.callNative(MODULE, method, args)) throw new NoSuchMethodException(method);
        }
        return a;
    }

    /** Runs the main looper until the answer is settled (bounded). */
    public static Answer await(Answer a) throws InterruptedException {
        for (int i = 0; i < 500 && !a.settled; i++) {
            idle();
        }
        return a;
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** The payload of the last event of this name, or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> last(String eventName) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (eventName.equals(events.get(i)[0])) return (Map<String, Object>) events.get(i)[1];
        }
        return null;
    }
}
