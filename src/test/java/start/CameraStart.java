package start;

import static org.robolectric.Shadows.shadowOf;

import android.alltuu.com.newalltuuapp.common.API;
import android.alltuu.com.newalltuuapp.getui.IxvebexIntentService;
import android.alltuu.com.newalltuuapp.home.HomeActivity;
import android.app.Application;
import android.content.Intent;
import android.ixvebex.com.newalltuuapp.BaseActivity;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // the update check of BaseActivity.onResume: its answer arrives while the main looper runs
        for (int i = 0; i < 500 && BaseActivity.materialDialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ReactRootView root = (ReactRootView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ReactContext react = home.getReactInstanceManager().getCurrentReactContext();
        System.out.println("launcher: " + home.getClass().getSimpleName() + ", React Native root component: "
                + root.getJSModuleName());
        System.out.println("native modules: " + react.getNativeModuleNames());
        if (!react.getNativeModuleNames().isEmpty()) {
            // the JS side: signs the seed photographer in, asks the server switch, hears the push client id
            JsSide js = new JsSide(home);
            js.call("setUserInfo", 21, 501, 301, "a1b2c3d4e5f60718");
            System.out.println("JS setUserInfo -> stored token " + app.getSharedPreferences(API.SP_NORMAL, 0).getString("token", null));
            System.out.println("JS getServer -> " + JsSide.await(js.call("getServer")).value);
            Intent push;
            while ((push = shadowOf(app).getNextStartedService()) != null
                    && !IxvebexIntentService.class.getName().equals(push.getComponent().getClassName())) {
            }
            if (push != null) {
                Robolectric.buildService(IxvebexIntentService.class, push).create().startCommand(0, 1);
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
}
